package rogo.iot.module.rogocore.sdk.entity;

/**
 * Connection info of an IP camera, kept in the device's config payload. No member is read yet.
 */
public class IoTIpCameraInfo {
}
