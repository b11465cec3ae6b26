/*
 * Extends the general setup input with the same five air-con option arrays that IoTElementInfo
 * carries. Each array stays null until set and is kept as the caller's array.
 */
package rogo.iot.module.rogocore.sdk.entity.devInfo;

import rogo.iot.module.rogocore.sdk.entity.SetupDeviceInfo;

/**
 * Setup info of a Wi-Fi air conditioner: its fan, mode and temperature options.
 */
public class SetupWileAcDeviceInfo extends SetupDeviceInfo {
    /**
     * Set independently of modes and the other arrays; no length match is enforced.
     */
    private int[] fans;
    private int[] modes;
    private int[] fanAllowIn;
    private int[] tempAllowIn;
    /**
     * Nothing checks that it holds two values or that they are in order.
     */
    private int[] tempRange;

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
