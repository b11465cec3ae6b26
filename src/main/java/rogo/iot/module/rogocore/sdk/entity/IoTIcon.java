package rogo.iot.module.rogocore.sdk.entity;

/**
 * An icon entry; no member is read yet.
 */
public class IoTIcon extends IoTBaseEntity {
}
