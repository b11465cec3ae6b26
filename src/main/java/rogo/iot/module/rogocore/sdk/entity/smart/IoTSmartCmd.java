/*
 * Holds the commands one smart sends to one target: smartId names the smart, target and targetId
 * name the receiver, and cmds maps element numbers to IoTTargetCmd entries. The DaoFieldConverter
 * annotation names SmartElmCmdConverter to store that map. cfm starts at 0, rises by one per
 * increaseCfm call and can be reset through setCfm.
 */
package rogo.iot.module.rogocore.sdk.entity.smart;

import java.util.HashMap;

import rogo.iot.module.platform.dao.DaoFieldConverter;
import rogo.iot.module.rogocore.basesdk.dao.converters.SmartElmCmdConverter;
import rogo.iot.module.rogocore.sdk.entity.IoTBaseEntity;

/**
 * The commands a smart sends to one target (target 1 = a device): element to command. cfm counts
 * the confirmed sends to the device.
 */
public class IoTSmartCmd extends IoTBaseEntity {
    private String uuid;
    private String smartId;
    private int target;
    private String targetId;
    /**
     * A plain int with no meaning fixed in this class.
     */
    private int filter;
    @DaoFieldConverter(SmartElmCmdConverter.class)
    private HashMap<Integer, IoTTargetCmd> cmds;
    private int cfm;
    private String updatedAt;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSmartId() {
        return smartId;
    }

    public void setSmartId(String smartId) {
        this.smartId = smartId;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public HashMap<Integer, IoTTargetCmd> getCmds() {
        return cmds;
    }

    public void setCmds(HashMap<Integer, IoTTargetCmd> cmds) {
        this.cmds = cmds;
    }

    public int getCfm() {
        return cfm;
    }

    public void setCfm(int cfm) {
        this.cfm = cfm;
    }

    /**
     * Not synchronized, so callers on several threads must coordinate; after 2147483647 increments
     * from 0 it wraps to a negative value, as int arithmetic does.
     */
    public void increaseCfm() {
        cfm++;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
