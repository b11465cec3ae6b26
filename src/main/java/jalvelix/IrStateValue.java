/*
 * Carries an eid, device type, IR protocol info and element ids, with the flag from StateBase. The
 * constructors set only eid and element ids; devType stays 0 and protocolInfo null until their
 * setters are called, and the no-argument constructor leaves eid 0 and elementIds null.
 */
package jalvelix;

import rogo.iot.module.rogocore.sdk.entity.IoTIrProtocolInfo;

public class IrStateValue extends StateBase {
    private int eid;
    private int devType;
    private IoTIrProtocolInfo protocolInfo;
    private int[] elementIds;

    public IrStateValue() {
    }

    public IrStateValue(int eid) {
        this.eid = eid;
    }

    public IrStateValue(int eid, int[] elementIds) {
        this.eid = eid;
        this.elementIds = elementIds;
    }

    public int getEid() {
        return eid;
    }

    public void setEid(int eid) {
        this.eid = eid;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public IoTIrProtocolInfo getProtocolInfo() {
        return protocolInfo;
    }

    public void setProtocolInfo(IoTIrProtocolInfo protocolInfo) {
        this.protocolInfo = protocolInfo;
    }

    public int[] getElementIds() {
        return elementIds;
    }

    public void setElementIds(int[] elementIds) {
        this.elementIds = elementIds;
    }
}
