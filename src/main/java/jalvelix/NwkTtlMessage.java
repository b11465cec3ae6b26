/*
 * Config message fixed to CfgNwkTTl that carries one TTL value, zero until set.
 */
package jalvelix;

public class NwkTtlMessage extends CfgMessage {
    private int ttl;

    public NwkTtlMessage() {
        super(CfgCommand.CfgNwkTTl);
    }

    public NwkTtlMessage withTtl(int ttl) {
        this.ttl = ttl;
        return this;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }
}
