/*
 * Plain data holder for a USB accessory: its mac, product id, type, usb info and the radio
 * networks it serves, each set and read through accessors.
 */
package rogo.iot.module.platform.entity;

public class IoTAccessoryUsbDevice {
    private String mac;
    private String productId;
    private int type;
    /**
     * The setter stores the caller's array itself, so later changes to that array show through
     * getRadioNwkProxyUsbs.
     */
    private IoTRadioNwkProxyUsb[] radioNwkProxyUsbs;
    private IoTUsbInfo usbInfo;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public IoTRadioNwkProxyUsb[] getRadioNwkProxyUsbs() {
        return radioNwkProxyUsbs;
    }

    public void setRadioNwkProxyUsbs(IoTRadioNwkProxyUsb[] radioNwkProxyUsbs) {
        this.radioNwkProxyUsbs = radioNwkProxyUsbs;
    }

    public IoTUsbInfo getUsbInfo() {
        return usbInfo;
    }

    public void setUsbInfo(IoTUsbInfo usbInfo) {
        this.usbInfo = usbInfo;
    }
}
