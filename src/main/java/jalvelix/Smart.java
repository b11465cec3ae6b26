/*
 * A smart entity that adds an integer smart id, serialized and stored under smid; an absent value
 * reads as 0.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

import rogo.iot.module.platform.dao.DaoEntity;
import rogo.iot.module.platform.dao.DaoField;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTSmart;

@DaoEntity(tableName = "RogoSmart")
public class Smart extends IoTSmart {

    @SerializedName("smid")
    @DaoField("smid")
    private int smartId;

    public int getSmartId() {
        return smartId;
    }

    public void setSmartId(int smartId) {
        this.smartId = smartId;
    }
}
