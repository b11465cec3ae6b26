/*
 * A smart schedule entity adding an endpoint, a partner string, a SmartCmdSet and a
 * LabelConfigPayload; the last two pass through SmartCmdSetConverter and ScheduleInfoConverter
 * instead of being stored as plain columns.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

import rogo.iot.module.platform.dao.DaoEntity;
import rogo.iot.module.platform.dao.DaoField;
import rogo.iot.module.platform.dao.DaoFieldConverter;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTSmartSchedule;

@DaoEntity(tableName = "RogoSmartSchedule")
public class SmartSchedule extends IoTSmartSchedule {

    @SerializedName("endpoint")
    @DaoField("endpoint")
    private String endpoint;

    @SerializedName("partner")
    @DaoField("partner")
    private String partner;

    /**
     * SmartCmdSet carries its own smid and cmds keys inside this one field.
     */
    @SerializedName("cmd")
    @DaoField("cmd")
    @DaoFieldConverter(SmartCmdSetConverter.class)
    private SmartCmdSet cmd;

    @SerializedName("extraInfo")
    @DaoField("extraInfo")
    @DaoFieldConverter(ScheduleInfoConverter.class)
    private LabelConfigPayload extraInfo;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public SmartCmdSet getCmd() {
        return cmd;
    }

    public void setCmd(SmartCmdSet cmd) {
        this.cmd = cmd;
    }

    public LabelConfigPayload getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(LabelConfigPayload extraInfo) {
        this.extraInfo = extraInfo;
    }
}
