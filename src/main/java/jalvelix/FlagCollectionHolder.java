/*
 * Adds a collection of integer addresses to the on/off flag of FlagHolder.
 */
package jalvelix;

import java.util.Collection;

public class FlagCollectionHolder extends FlagHolder {
    /**
     * Stored as passed, not copied; it may be null.
     */
    private Collection<Integer> addresses;

    public FlagCollectionHolder(boolean enabled, Collection<Integer> addresses) {
        super(enabled);
        this.addresses = addresses;
    }

    public Collection<Integer> getAddresses() {
        return addresses;
    }

    public void setAddresses(Collection<Integer> addresses) {
        this.addresses = addresses;
    }
}
