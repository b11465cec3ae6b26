package rogo.iot.module.platform.ble.callback;

/**
 * Answers of the mesh proxy connection. Connection states as IoTBleConnectionCallback: 2
 * connected, 4 disconnected. Statuses: STATUS_SUCCESS, STATUS_ALREADY_PROVISIONED (identify
 * only) or STATUS_FAILURE.
 */
public interface IoTMeshProxyConnectionCallback {
    /**
     * onIdentified may return STATUS_ALREADY_PROVISIONED; every other answer is SUCCESS or FAILURE
     * only.
     */
    int STATUS_SUCCESS = 0;
    int STATUS_ALREADY_PROVISIONED = 1;
    int STATUS_FAILURE = 2;

    /**
     * Uses the same state codes as IoTBleConnectionCallback: 2 connected, 4 disconnected.
     */
    void onConnectionStateChange(int newState);

    void onIdentified(int status);

    /** The node's element addresses (from the unicast address on) and its device key. */
    void onProvisioned(int status, int[] elements, byte[] devKey);

    /**
     * Answers getComposition with the node's element count and firmware.
     */
    void onComposition(int status, int elementCount, int firmware);

    /**
     * command echoes the name passed to sendConfig.
     */
    void onConfigStatus(String command, int status);
}
