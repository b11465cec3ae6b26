/*
 * Data holder for one network interface reported by a device. Its number, type, status, auth,
 * strength, data and IPv4 bytes are filled in one by one through setters.
 */
package rogo.iot.module.platform.entity;

/**
 * One network interface reported by a device.
 */
public class IoTOsNwkInterface {
    private int infNo;
    private int infType;
    private int status;
    private int auth;
    private int strength;
    /**
     * Both arrays are stored by reference, so later changes to the caller's arrays show in this
     * object.
     */
    private byte[] data;
    private byte[] ipV4;

    public void setInfNo(int infNo) {
        this.infNo = infNo;
    }

    public void setInfType(int infType) {
        this.infType = infType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setIpV4(byte[] ipV4) {
        this.ipV4 = ipV4;
    }
}
