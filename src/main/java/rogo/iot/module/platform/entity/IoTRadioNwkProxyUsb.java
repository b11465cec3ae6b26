package rogo.iot.module.platform.entity;

/**
 * A radio network served through a USB accessory (3 = zigbee).
 */
public class IoTRadioNwkProxyUsb {
    /**
     * 3 stands for zigbee; no other values are listed.
     */
    private int radioNwkType;

    public int getRadioNwkType() {
        return radioNwkType;
    }

    public void setRadioNwkType(int radioNwkType) {
        this.radioNwkType = radioNwkType;
    }
}
