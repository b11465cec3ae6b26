/*
 * Adds a byte payload with sequence and total counters to a config message, for commands whose
 * data goes in one array. These with* setters return CfgPayloadMessage, so they must be chained
 * before the base CfgMessage ones.
 */
package jalvelix;

public abstract class CfgPayloadMessage extends CfgMessage {
    private int sequence, total;
    private byte[] payload;

    public CfgPayloadMessage(CfgCommand type) {
        super(type);
    }

    public CfgPayloadMessage withSequence(int sequence) {
        this.sequence = sequence;
        return this;
    }

    public CfgPayloadMessage withTotal(int total) {
        this.total = total;
        return this;
    }

    /**
     * Keeps the caller's array itself, not a copy, so later changes to it show in the message;
     * null is stored as given.
     */
    public CfgPayloadMessage withPayload(byte[] payload) {
        this.payload = payload;
        return this;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
