/*
 * Mutable base for configuration messages: a command type plus index, flags, status, count, a
 * timestamp and a retry counter, all plain fields with no checks. Subclasses fix the type through
 * the one-argument constructor and add their own fields. Each with* method sets one field and
 * returns the same object so calls can be chained.
 */
package jalvelix;

public abstract class CfgMessage {
    /**
     * All four start at zero and take any int value, negative included.
     */
    private int index, flags, status, count;
    private long timeMillis;
    private int retries;
    private CfgCommand type;

    /**
     * Leaves type null and every number at zero until set.
     */
    public CfgMessage() {
    }

    public CfgMessage(CfgCommand type) {
        this.type = type;
    }

    /**
     * Retries is not among the arguments and stays zero until withRetries, withRetryCount or
     * setRetries.
     */
    public CfgMessage(int index, int flags, int status, int count, CfgCommand type, long timeMillis) {
        this.index = index;
        this.flags = flags;
        this.status = status;
        this.count = count;
        this.type = type;
        this.timeMillis = timeMillis;
    }

    /**
     * The result is typed as CfgMessage, so subclass with* calls must come first: new
     * NwkTtlMessage().withTtl(3).withIndex(1) compiles, while withIndex(1).withTtl(3) does not.
     */
    public CfgMessage withIndex(int index) {
        this.index = index;
        return this;
    }

    public CfgMessage withFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public CfgMessage withStatus(int status) {
        this.status = status;
        return this;
    }

    public CfgMessage withCount(int count) {
        this.count = count;
        return this;
    }

    public CfgMessage withRetries(int retries) {
        this.retries = retries;
        return this;
    }

    public CfgMessage withTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }
    /**
     * No lower bound: at zero retries this gives -1, so check getRetries before counting down.
     */
    public void decrementRetries() {
        this.retries--;
    }

    /**
     * Sets the same field as withRetries.
     */
    public CfgMessage withRetryCount(int retryCount) {
        this.retries = retryCount;
        return this;
    }

    public CfgCommand getType() {
        return type;
    }

    public void setType(CfgCommand type) {
        this.type = type;
    }
}
