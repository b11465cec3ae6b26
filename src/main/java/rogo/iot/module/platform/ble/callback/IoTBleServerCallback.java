/*
 * Callback through which the platform's GATT server reports the connection progress of peers and
 * notification events. The server asks the SDK for the bytes to answer read requests and for a
 * status on write requests.
 */
package rogo.iot.module.platform.ble.callback;

import java.util.UUID;

public interface IoTBleServerCallback {
    void onConnecting(String deviceAddress);

    void onConnected(String deviceAddress);

    void onDisconnecting(String deviceAddress);

    void onDisconnected(String deviceAddress);

    void onNotificationSent();

    void onNotificationEnableStatus(String deviceAddress, UUID characteristicUuid, boolean enable);

    /**
     * The returned bytes form the response to this read request.
     */
    byte[] getResponseReadRequest(UUID characteristicUuid, int requestId, byte[] value);

    /**
     * The returned boolean is the status reported for this write request.
     */
    boolean onWriteRequestStatus(UUID characteristicUuid, int requestId, byte[] value);
}
