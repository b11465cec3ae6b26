package rogo.iot.module.platform.entity;

/**
 * OS information of a device, words 1 and 2 of its state 45056.
 */
public class IoTOsInfo {
    /**
     * There are no getters; values are only set through the constructor.
     */
    private int osType;
    private int osVersion;

    public IoTOsInfo(int osType, int osVersion) {
        this.osType = osType;
        this.osVersion = osVersion;
    }
}
