package rogo.iot.module.rogocore.sdk.handler;

/**
 * Rooms (groups) of the current location and their members. Nothing calls it yet; its methods come with the jobs that use it.
 */
public interface GroupHandler {
}
