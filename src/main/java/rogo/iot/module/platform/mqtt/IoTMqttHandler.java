package rogo.iot.module.platform.mqtt;

/**
 * Platform MQTT client, one per application.
 */
public interface IoTMqttHandler {
    /**
     * The callback receives connect errors, subscribe errors, state changes and arriving messages.
     */
    void setCallback(IoTMqttCallback callback);

    void connect(String clientId, String serverUri, String userName, String password, String region);

    boolean isReady();

    void checkKeepConnection();

    boolean subcribeTopic(String topic);

    boolean unsubcribeTopic(String topic);

    void unsubcribeAllTopic();

    /**
     * highPriority is never a retained flag.
     */
    boolean publishMsg(String topic, byte[] payload, boolean highPriority);

    void disconnect();

    void close();
}
