/*
 * Mutable holder that pairs a device UUID with its next address. It is built with both values and
 * changed through setters, and as a StateBase it can be passed wherever that type is expected.
 */
package jalvelix;

public class DeviceNextAddress extends StateBase {
    private String deviceUuid;
    private int nextAddress;

    public DeviceNextAddress(String deviceUuid, int nextAddress) {
        this.deviceUuid = deviceUuid;
        this.nextAddress = nextAddress;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public int getNextAddress() {
        return nextAddress;
    }

    public void setNextAddress(int nextAddress) {
        this.nextAddress = nextAddress;
    }
}
