package rogo.iot.module.rogocore.sdk.entity;

/**
 * Common base of the SDK's stored entities; declares no members.
 */
public class IoTBaseEntity {
}
