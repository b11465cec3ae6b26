package rogo.iot.module.rogocore.sdk.service3rd;

/**
 * Credentials of a third-party service; no handler provides any yet.
 */
public class IoTService3rdAuthInfo {
}
