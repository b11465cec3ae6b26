/*
 * Reports each stage of connecting to a mesh device, or a failure with code and message.
 */
package rogo.iot.module.rogocore.sdk.callback;

public interface ConnectMeshDeviceCallback {
    void onConnecting();

    void onConnected();

    void onDeviceIdentifiedAndReadyForSetup();

    void onConnectionFailure(int errorCode, String message);
}
