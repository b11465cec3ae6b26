/*
 * Subscribe config message fixed to CfgSubcribe, carrying one integer address that stays zero
 * until set.
 */
package jalvelix;

public class SubscribeMessage extends CfgMessage {
    private int address;

    public SubscribeMessage() {
        super(CfgCommand.CfgSubcribe);
    }

    public SubscribeMessage withAddress(int address) {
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
