/*
 * Stores one sensor log row for a device element, keyed by the two DaoPrimary fields devId and
 * sortId. The two-argument constructor fills that key and the remaining fields come through
 * setters; sortId has no setter, so only that constructor gives it a value.
 */
package rogo.iot.module.rogocore.sdk.entity;

import rogo.iot.module.platform.dao.DaoPrimary;

/**
 * One sensor log record of a device, keyed by (devId, sortId = timestamp).
 */
public class IoTLogSensor extends IoTBaseEntity {
    /**
     * Together with sortId this forms the key, so two rows for the same devId need different
     * sortId values.
     */
    @DaoPrimary
    private String devId;
    @DaoPrimary
    private long sortId;
    private int elm;
    private int attr;
    private int cp;
    private int pp;
    private int year;
    private int day;
    /**
     * Stored as the caller's array, not copied.
     */
    private int[] data;

    public IoTLogSensor() {
    }

    public IoTLogSensor(String devId, long sortId) {
        this.devId = devId;
        this.sortId = sortId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getElm() {
        return elm;
    }

    public void setElm(int elm) {
        this.elm = elm;
    }

    public void setAttr(int attr) {
        this.attr = attr;
    }

    public void setCp(int cp) {
        this.cp = cp;
    }

    public void setPp(int pp) {
        this.pp = pp;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int[] getData() {
        return data;
    }

    public void setData(int[] data) {
        this.data = data;
    }
}
