/*
 * A smart command entity adding an array of extra string arguments, serialized and stored under
 * extra; it is null until set, and the setter keeps the given array itself.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

import rogo.iot.module.platform.dao.DaoEntity;
import rogo.iot.module.platform.dao.DaoField;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTSmartCmd;

@DaoEntity(tableName = "RogoSmartCmd", version = 2)
public class SmartCmd extends IoTSmartCmd {

    @SerializedName("extra")
    @DaoField("extra")
    private String[] extraArgs;

    public String[] getExtraArgs() {
        return extraArgs;
    }

    public void setExtraArgs(String[] extraArgs) {
        this.extraArgs = extraArgs;
    }
}
