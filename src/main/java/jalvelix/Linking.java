/*
 * A linking entity in table RogoLinking that adds one extra-info field, a CredentialsPayload
 * persisted through CloudInfoConverter and serialized under extraInfo.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

import rogo.iot.module.platform.dao.DaoEntity;
import rogo.iot.module.platform.dao.DaoField;
import rogo.iot.module.platform.dao.DaoFieldConverter;
import rogo.iot.module.rogocore.sdk.entity.IoTLinking;

@DaoEntity(tableName = "RogoLinking", version = 2)
public class Linking extends IoTLinking {

    @SerializedName("extraInfo")
    @DaoField("extraInfo")
    @DaoFieldConverter(CloudInfoConverter.class)
    private CredentialsPayload extraInfo;

    public CredentialsPayload getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(CredentialsPayload extraInfo) {
        this.extraInfo = extraInfo;
    }
}
