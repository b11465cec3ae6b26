/*
 * An IR remote entity that keeps its own uuid primary key in step with the base remote uuid;
 * irCodes travel in JSON under ircs but carry @DaoIgnore, which leaves them out of the DAO
 * mapping.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

import rogo.iot.module.platform.dao.DaoEntity;
import rogo.iot.module.platform.dao.DaoField;
import rogo.iot.module.platform.dao.DaoIgnore;
import rogo.iot.module.platform.dao.DaoPrimary;
import rogo.iot.module.rogocore.sdk.entity.IoTIrRemote;

@DaoEntity(tableName = "RogoIrRemote")
public class IrRemote extends IoTIrRemote {

    @SerializedName("uuid")
    @DaoField("uuid")
    @DaoPrimary
    private String uuid;

    @SerializedName("ircs")
    @DaoIgnore
    private String irCodes;

    @SerializedName("userId")
    @DaoField("userId")
    private String userId;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Writes both the base value and uuid; setUuid alone changes only uuid.
     */
    @Override
    public void setRemoteUuid(String remoteUuid) {
        super.setRemoteUuid(remoteUuid);
        this.uuid = remoteUuid;
    }

    public String getIrCodes() {
        return irCodes;
    }

    public void setIrCodes(String irCodes) {
        this.irCodes = irCodes;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
