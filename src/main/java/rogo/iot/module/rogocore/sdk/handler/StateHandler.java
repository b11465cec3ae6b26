package rogo.iot.module.rogocore.sdk.handler;

/**
 * Device states and sensor logs. Nothing calls it yet; its methods come with the jobs that use it.
 */
public interface StateHandler {
}
