/*
 * Mutable holder of a name, address and integer channel that extends StateBase. Unlike
 * ConfigEntry, it has no type field and no no-argument constructor, so every instance gets all
 * three values when created.
 */
package jalvelix;

public class NameAddressEntry extends StateBase {

    private String name;
    private String address;
    private int channel;

    public NameAddressEntry(String name, String address, int channel) {
        this.name = name;
        this.address = address;
        this.channel = channel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
