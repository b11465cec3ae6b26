/*
 * Unsubscribe config message fixed to CfgUnsubcribe, carrying one integer address that stays zero
 * until set, like SubscribeMessage.
 */
package jalvelix;

public class UnsubscribeMessage extends CfgMessage {
    private int address;

    public UnsubscribeMessage() {
        super(CfgCommand.CfgUnsubcribe);
    }

    public UnsubscribeMessage withAddress(int address) {
        this.address = address;
        return this;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }
}
