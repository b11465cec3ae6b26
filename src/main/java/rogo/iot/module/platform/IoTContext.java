package rogo.iot.module.platform;

/**
 * Opaque platform context (an Android Context or similar), handed to transports.
 */
public interface IoTContext {
}
