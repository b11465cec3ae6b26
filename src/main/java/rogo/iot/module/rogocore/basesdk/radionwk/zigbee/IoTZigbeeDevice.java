/*
 * Plain holder of one Zigbee device's identity and descriptors, with no logic of its own. The
 * constructor fixes the network address, the IEEE address bytes and the device type, which have
 * getters but no setters. Name, manufacturer, status and the other descriptors are filled in
 * afterwards through setters. Manufacturer code, device version, profile id and endpoints can be
 * set but are not read back by any code in this class.
 */
package rogo.iot.module.rogocore.basesdk.radionwk.zigbee;

/**
 * A Zigbee device a hub paired without a known product model: IEEE address, short address and the
 * descriptors the hub reported.
 */
public class IoTZigbeeDevice {
    private int nwkAddr;
    private byte[] ieeeAddr;
    private int deviceType;
    private String name;
    private String manufacturer;
    private int manufacturerCode;
    private int deviceVersion;
    private int profileId;
    private int status;
    private IoTZigbeeEndpoint[] endpoints;

    public IoTZigbeeDevice() {
    }

    public IoTZigbeeDevice(int nwkAddr, byte[] ieeeAddr, int deviceType) {
        this.nwkAddr = nwkAddr;
        // Stores the caller's array itself, so later writes into that array show through
        // getIeeeAddr.
        this.ieeeAddr = ieeeAddr;
        this.deviceType = deviceType;
    }

    public int getNwkAddr() {
        return nwkAddr;
    }

    public byte[] getIeeeAddr() {
        return ieeeAddr;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setManufacturerCode(int manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public void setDeviceVersion(int deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setEndpoints(IoTZigbeeEndpoint[] endpoints) {
        this.endpoints = endpoints;
    }
}
