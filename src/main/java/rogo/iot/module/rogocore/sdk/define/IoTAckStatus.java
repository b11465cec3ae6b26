package rogo.iot.module.rogocore.sdk.define;

/**
 * Status passed to AckStatusCallback.onStatus.
 */
public enum IoTAckStatus {
    /** the message was delivered (MQTT type 11) */
    Delivered,
    /** the device replied with success (type 14) */
    RepliedStatusSuccess,
    /** the device replied with failure (type 15) */
    RepliedStatusFailure,
    /** no reply before the timeout */
    Timeout,
    /** the timeout passed and the message is being retried */
    Retry,
    /** the request was refused because of its input */
    FailureByInput
}
