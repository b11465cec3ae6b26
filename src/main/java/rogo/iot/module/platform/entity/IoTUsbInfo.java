/*
 * Holds what is known about one USB device: its id, product and vendor numbers, which can only be
 * set, and a product name, the one field that can be read back.
 */
package rogo.iot.module.platform.entity;

public class IoTUsbInfo {
    private int usbId;
    private int productId;
    private int vendorId;
    private String productName;

    public void setUsbId(int usbId) {
        this.usbId = usbId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
