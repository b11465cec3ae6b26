/*
 * Records what starts one smart, tied to it by smartId and watching device devId. The main event
 * is described by elm, condition and value, the optional second event by the matching Ext fields,
 * and the time limits by timeCfg and timeJob. IoTReverseOnOff, IoTSmartNotification and
 * IoTSmartMotionNotDetected extend it with one extra field each. All arrays are kept and returned
 * as the caller's objects, and cfm starts at 0 and rises by one per increaseCfm call.
 */
package rogo.iot.module.rogocore.sdk.entity.smart;

import rogo.iot.module.rogocore.sdk.entity.IoTBaseEntity;

/**
 * What starts a smart: an event (value) on an element of a device under a condition, optionally
 * joined with a second event (the *Ext fields) and limited by time settings. cfm counts the
 * confirmed sends to the device.
 */
public class IoTSmartTrigger extends IoTBaseEntity {
    private String uuid;
    private String smartId;
    private String devId;
    /**
     * type and otherType are independent ints; this class gives no meaning to either and both
     * start at 0.
     */
    private int type;
    private int otherType;
    private int elm;
    /**
     * Shares the 0 default with elm, so an unset second element cannot be told apart from element
     * 0.
     */
    private int elmExt;
    private int condition;
    private int conditionExt;
    /**
     * Held by reference: a caller who edits the array after setValue changes this trigger, and the
     * same holds for valueExt.
     */
    private int[] value;
    private int[] valueExt;
    /**
     * Both time arrays stay null until set; nothing here checks their length or contents.
     */
    private int[] timeCfg;
    private int[] timeJob;
    /**
     * Starts at 0 and only increaseCfm or setCfm change it.
     */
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

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOtherType() {
        return otherType;
    }

    public void setOtherType(int otherType) {
        this.otherType = otherType;
    }

    public int getElm() {
        return elm;
    }

    public void setElm(int elm) {
        this.elm = elm;
    }

    public int getElmExt() {
        return elmExt;
    }

    public void setElmExt(int elmExt) {
        this.elmExt = elmExt;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public int getConditionExt() {
        return conditionExt;
    }

    public void setConditionExt(int conditionExt) {
        this.conditionExt = conditionExt;
    }

    public int[] getValue() {
        return value;
    }

    public void setValue(int[] value) {
        this.value = value;
    }

    public int[] getValueExt() {
        return valueExt;
    }

    public void setValueExt(int[] valueExt) {
        this.valueExt = valueExt;
    }

    public int[] getTimeCfg() {
        return timeCfg;
    }

    public void setTimeCfg(int[] timeCfg) {
        this.timeCfg = timeCfg;
    }

    public int[] getTimeJob() {
        return timeJob;
    }

    public void setTimeJob(int[] timeJob) {
        this.timeJob = timeJob;
    }

    public int getCfm() {
        return cfm;
    }

    public void setCfm(int cfm) {
        this.cfm = cfm;
    }

    /**
     * Same counting as IoTSmartCmd: not synchronized, and it wraps to a negative value past
     * 2147483647.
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
