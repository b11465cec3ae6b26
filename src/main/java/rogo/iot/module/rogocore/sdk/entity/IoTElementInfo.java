/*
 * Holds the description of one device element as plain fields, filled through setters or the
 * attrs-only constructor and read back through matching getters. Nothing is checked or defaulted:
 * arrays stay null until set, devType starts at 0 and label at null. Each array is stored and
 * returned as the same object the caller passed, not a copy, so changing that array later changes
 * what this object holds.
 */
package rogo.iot.module.rogocore.sdk.entity;

/**
 * Description of one element of a device: its attributes, type, label and settings. Air-con
 * elements also carry their fan, mode and temperature options.
 */
public class IoTElementInfo {
    /**
     * Filled by both the one-argument constructor and setAttrs; the no-argument constructor leaves
     * it null.
     */
    private int[] attrs;
    private int devType;
    private String label;
    private int[] setting;
    private boolean device;
    /**
     * The five air-con option arrays from here down are set independently; nothing checks that
     * their lengths agree or that tempRange is ordered.
     */
    private int[] fans;
    private int[] modes;
    private int[] fanAllowIn;
    private int[] tempAllowIn;
    private int[] tempRange;

    public IoTElementInfo() {
    }

    public IoTElementInfo(int[] attrs) {
        this.attrs = attrs;
    }

    public int[] getAttrs() {
        return attrs;
    }

    public void setAttrs(int[] attrs) {
        this.attrs = attrs;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int[] getSetting() {
        return setting;
    }

    public void setSetting(int[] setting) {
        this.setting = setting;
    }

    public void setDevice(boolean device) {
        this.device = device;
    }

    public int[] getFans() {
        return fans;
    }

    public void setFans(int[] fans) {
        this.fans = fans;
    }

    public int[] getModes() {
        return modes;
    }

    public void setModes(int[] modes) {
        this.modes = modes;
    }

    public int[] getFanAllowIn() {
        return fanAllowIn;
    }

    public void setFanAllowIn(int[] fanAllowIn) {
        this.fanAllowIn = fanAllowIn;
    }

    public int[] getTempAllowIn() {
        return tempAllowIn;
    }

    public void setTempAllowIn(int[] tempAllowIn) {
        this.tempAllowIn = tempAllowIn;
    }

    public int[] getTempRange() {
        return tempRange;
    }

    public void setTempRange(int[] tempRange) {
        this.tempRange = tempRange;
    }
}
