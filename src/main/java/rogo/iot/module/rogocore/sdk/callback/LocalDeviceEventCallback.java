package rogo.iot.module.rogocore.sdk.callback;

/**
 * Radio network events of the host device the SDK runs on. Keyed by getId().
 */
public interface LocalDeviceEventCallback {
    /**
     * Must stay the same for the life of the callback, since it is the key.
     */
    String getId();

    void onZigbeeReady(boolean ready);

    void onMeshReady(boolean ready);

    void onNewZbExternalDevice(String deviceName);
}
