/*
 * Pairs two device elements for a stair-switch smart, an owner and an extension, under the smart
 * named by smartId. Unlike IoTSmart it does not extend IoTBaseEntity and has only plain accessors.
 */
package rogo.iot.module.rogocore.sdk.entity.smart;

/**
 * View of a stair-switch smart: the owner element and the extension element that switch together.
 */
public class IoTSmartStairSwitch {
    private String smartId;
    private String devIdOwner;
    /**
     * Elements are plain ints with 0 as both the default and a valid-looking value, so an unset
     * element cannot be told apart from element 0; the same holds for elmExt.
     */
    private int elmOwner;
    private String devIdExt;
    private int elmExt;

    public String getSmartId() {
        return smartId;
    }

    public void setSmartId(String smartId) {
        this.smartId = smartId;
    }

    public String getDevIdOwner() {
        return devIdOwner;
    }

    public void setDevIdOwner(String devIdOwner) {
        this.devIdOwner = devIdOwner;
    }

    public int getElmOwner() {
        return elmOwner;
    }

    public void setElmOwner(int elmOwner) {
        this.elmOwner = elmOwner;
    }

    public String getDevIdExt() {
        return devIdExt;
    }

    public void setDevIdExt(String devIdExt) {
        this.devIdExt = devIdExt;
    }

    public int getElmExt() {
        return elmExt;
    }

    public void setElmExt(int elmExt) {
        this.elmExt = elmExt;
    }
}
