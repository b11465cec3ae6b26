package jalvelix;

/**
 * Two callbacks: a status change as an int plus name, and received data as seven strings.
 */
public interface DataCallback {
    void onStatusChanged(int rawValue, String name);
    void onDataReceived(String rawId, String rawData, String rawType, String devId, String devAddress,
                        String virAddress, String uniqueId);
}
