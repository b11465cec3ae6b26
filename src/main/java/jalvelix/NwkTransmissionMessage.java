/*
 * Network transmission config message carrying a transmit count and a transmit interval, both zero
 * until set, with the CfgNwkTransmittion type fixed by the constructor.
 */
package jalvelix;

public class NwkTransmissionMessage extends CfgMessage {
    private int transmitCount, transmitInterval;
    public NwkTransmissionMessage() {
        super(CfgCommand.CfgNwkTransmittion);
    }

    /**
     * Returns NwkTransmissionMessage, so chain these before the base with* methods, which return
     * CfgMessage.
     */
    public NwkTransmissionMessage withTransmitCount(int transmitCount) {
        this.transmitCount = transmitCount;
        return this;
    }

    public NwkTransmissionMessage withTransmitInterval(int transmitInterval) {
        this.transmitInterval = transmitInterval;
        return this;
    }

    public int getTransmitCount() {
        return transmitCount;
    }

    public void setTransmitCount(int transmitCount) {
        this.transmitCount = transmitCount;
    }

    public int getTransmitInterval() {
        return transmitInterval;
    }

    public void setTransmitInterval(int transmitInterval) {
        this.transmitInterval = transmitInterval;
    }
}
