package rogo.iot.module.rogocore.sdk.handler;

/**
 * Control of devices, rooms and locations. Nothing calls it yet; its methods come with the jobs that use it.
 */
public interface ControlHandler {
}
