package rogo.iot.module.rogocore.sdk.handler;

/**
 * Scenes, schedules and automations. Nothing calls it yet; its methods come with the jobs that use it.
 */
public interface SmartFeatureHandler {
}
