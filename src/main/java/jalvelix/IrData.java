/*
 * A stored IR data entry with Gson and DAO keys on every field: a uuid and an integer key, both
 * marked @DaoPrimary, the IR payload under ird, and a user id.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

import rogo.iot.module.platform.dao.DaoEntity;
import rogo.iot.module.platform.dao.DaoField;
import rogo.iot.module.platform.dao.DaoPrimary;

@DaoEntity(tableName = "RogoIrData")
public class IrData {

    @SerializedName("uuid")
    @DaoField("uuid")
    @DaoPrimary
    private String uuid;

    /**
     * The JSON and column key is key, not irKey; a missing value reads as 0.
     */
    @SerializedName("key")
    @DaoField("key")
    @DaoPrimary
    private int irKey;

    @SerializedName("ird")
    @DaoField("ird")
    private String irData;

    @SerializedName("userId")
    @DaoField("userId")
    private String userId;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getIrKey() {
        return irKey;
    }

    public void setIrKey(int irKey) {
        this.irKey = irKey;
    }

    public String getIrData() {
        return irData;
    }

    public void setIrData(String irData) {
        this.irData = irData;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
