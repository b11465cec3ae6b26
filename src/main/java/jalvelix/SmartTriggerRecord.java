/*
 * Smart trigger stored in the RogoSmartTrigger DAO table, with an extra mix int that combines a
 * modification status with a running counter.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

import rogo.iot.module.platform.dao.DaoEntity;
import rogo.iot.module.platform.dao.DaoField;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTSmartTrigger;

@DaoEntity(tableName = "RogoSmartTrigger", version = 2)
public class SmartTriggerRecord extends IoTSmartTrigger {

    @SerializedName("mix")
    @DaoField("mix")
    private int mix;

    public int getMix() {
        return mix;
    }

    public void setMix(int mix) {
        this.mix = mix;
    }

    public void updateMix(int modifiedStatus) {
        // Reads the counter from bytes 2 and 3 of mix, adds one and recombines it with
        // modifiedStatus, so each call raises the counter by one.
        int last = getMixCounter() + 1;
        mix = ByteUtil.combineShortToInt(modifiedStatus, last);
    }

    private int getMixCounter() {
        byte[] mixData = ByteUtil.intToBytes(mix);
        return ByteUtil.getUShort(mixData[2], mixData[3]);
    }
}
