package rogo.iot.module.rogocore.basesdk.entity;

/**
 * Extra information the cloud keeps for a user. No member is read yet.
 */
public class IoTUserExtraInfo {
}
