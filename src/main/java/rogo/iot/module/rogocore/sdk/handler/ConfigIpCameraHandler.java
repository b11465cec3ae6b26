package rogo.iot.module.rogocore.sdk.handler;

/**
 * IP cameras. Nothing calls it yet; its methods come with the jobs that use it.
 */
public interface ConfigIpCameraHandler {
}
