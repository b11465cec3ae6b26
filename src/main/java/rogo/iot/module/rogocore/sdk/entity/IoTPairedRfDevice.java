/*
 * Records one freshly paired RF device: the seven-argument constructor sets every field once and
 * the class has only getters. The attrs array is the exception, since it is kept and returned as
 * the caller's array and its contents can still change.
 */
package rogo.iot.module.rogocore.sdk.entity;

/**
 * An RF device that a hub has just paired: its address, type, names and attributes.
 */
public class IoTPairedRfDevice {
    /**
     * Taken as given; the constructor checks no range.
     */
    private int address;
    private int deviceType;
    private int model;
    private String name;
    private String typeName;
    private int status;
    /**
     * Shared with the caller, so edits after construction show through getAttrs.
     */
    private int[] attrs;

    public IoTPairedRfDevice(int address, int deviceType, int model, String name, String typeName, int status,
                             int[] attrs) {
        this.address = address;
        this.deviceType = deviceType;
        this.model = model;
        this.name = name;
        this.typeName = typeName;
        this.status = status;
        this.attrs = attrs;
    }

    public int getAddress() {
        return address;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getStatus() {
        return status;
    }

    public int[] getAttrs() {
        return attrs;
    }
}
