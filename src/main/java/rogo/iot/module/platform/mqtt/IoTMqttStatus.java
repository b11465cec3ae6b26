/*
 * States an MQTT connection moves through, as reported to IoTMqttCallback.
 */
package rogo.iot.module.platform.mqtt;

public enum IoTMqttStatus {
    Connected, Reconnecting, ConnectionLost
}
