package rogo.iot.module.rogocore.sdk.handler;

/**
 * Homes (locations) of the user. Nothing calls it yet; its methods come with the jobs that use it.
 */
public interface LocationHandler {
}
