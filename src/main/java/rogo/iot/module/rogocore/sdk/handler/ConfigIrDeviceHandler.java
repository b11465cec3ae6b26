package rogo.iot.module.rogocore.sdk.handler;

/**
 * Learning and testing IR remotes. Nothing calls it yet; its methods come with the jobs that use it.
 */
public interface ConfigIrDeviceHandler {
}
