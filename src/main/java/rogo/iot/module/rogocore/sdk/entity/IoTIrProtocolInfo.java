/*
 * Holds one detected IR protocol, filled field by field through setters since the class declares
 * no constructor.
 */
package rogo.iot.module.rogocore.sdk.entity;

import java.util.ArrayList;

/**
 * An IR protocol a device detected: protocol id, manufacturer, device type and attributes.
 */
public class IoTIrProtocolInfo {
    private int irp;
    private int manufacturer;
    private int deviceType;
    /**
     * Stored and returned as the caller's array, not a copy.
     */
    private int[] attrs;
    /**
     * The list is kept as given, so later changes to it or its arrays show through here.
     */
    private ArrayList<int[]> attrInfos;

    public int getIrp() {
        return irp;
    }

    public void setIrp(int irp) {
        this.irp = irp;
    }

    public int getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(int manufacturer) {
        this.manufacturer = manufacturer;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int[] getAttrs() {
        return attrs;
    }

    public void setAttrs(int[] attrs) {
        this.attrs = attrs;
    }

    public void setAttrInfos(ArrayList<int[]> attrInfos) {
        this.attrInfos = attrInfos;
    }
}
