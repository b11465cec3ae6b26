/*
 * Mutable holder of a name, address, type string and integer channel that extends StateBase. It is
 * either built empty and filled through the setters, or filled at once by the four-argument
 * constructor.
 */
package jalvelix;

public class ConfigEntry extends StateBase {

    private String name;
    private String address;
    private String type;
    private int channel;

    /**
     * Leaves every field at its Java default: null strings and channel 0.
     */
    public ConfigEntry() {}
    
    public ConfigEntry(String name, String address, String type, int channel) {
        this.name = name;
        this.address = address;
        this.type = type;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
