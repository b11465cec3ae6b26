package rogo.iot.module.platform.mqtt;

/**
 * Callbacks of the platform MQTT client, installed through IoTMqttHandler.setCallback.
 */
public interface IoTMqttCallback {
    void onConnectError(String cause);

    void onSubcribeError(String topic);

    void onMessageArrive(String topic, byte[] payload);

    /**
     * Called with Connected after every (re)connect and with ConnectionLost when the link drops.
     */
    void onMqttStateChange(IoTMqttStatus status);
}
