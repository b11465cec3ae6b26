package rogo.iot.module.rogocore.sdk.handler;

/**
 * Linked third-party services. Nothing calls it yet; its methods come with the jobs that use it.
 */
public interface ThirdPartyHandler {
}
