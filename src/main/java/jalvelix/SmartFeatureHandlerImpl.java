/*
 * Implements the SDK's scene, schedule and automation handler by forwarding every call, with its
 * arguments and callback as they are, to one RogoSmartService. Creating and renaming a smart go to
 * the object returned by the service's getCloud(). Deleting, binding and unbinding commands and
 * triggers, schedules, and command sync or removal go to the service itself. The class keeps no
 * state besides the service reference. Results and failures therefore reach the caller's callback
 * from whichever object handles the call.
 */
package jalvelix;

import java.util.HashMap;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.rogocore.sdk.handler.SmartFeatureHandler;

/**
 * The SDK's scene, schedule and automation handler: smarts go through the service's cloud, their
 * commands, schedules and triggers through the service.
 */
public class SmartFeatureHandlerImpl implements SmartFeatureHandler {
    /**
     * Set once in the constructor and never null-checked. A null service makes the first call on
     * this handler throw a NullPointerException.
     */
    private final RogoSmartService service;

    public SmartFeatureHandlerImpl(RogoSmartService service) {
        this.service = service;
    }

    /**
     * The cloud object is fetched from the service on each call rather than stored in this
     * handler.
     */
    @Override
    public void addSmart(Smart smObj, ValueCallback<Smart> vc) {
        service.getCloud().addSmart(smObj, vc);
    }

    @Override
    public void renameSmart(String smartId, String smartName, ValueCallback<Smart> vc) {
        service.getCloud().renameSmart(smartId, smartName, vc);
    }

    /**
     * Deletion goes through the service, not its cloud as addSmart and renameSmart do. The Boolean
     * result comes back through the RequestCallback.
     */
    @Override
    public void deleteSmart(String uuid, RequestCallback<Boolean> callback) {
        service.deleteSmart(uuid, callback);
    }

    @Override
    public void bindSmartCmd(Smart smart, SmartCmd cmd, RequestCallback<SmartCmd> callback) {
        service.bindSmartCmd(smart, cmd, callback);
    }

    @Override
    public void unboundSmartCmd(Smart smart, SmartCmd cmd, RequestCallback<SmartCmd> callback) {
        service.unboundSmartCmd(smart, cmd, callback);
    }

    /**
     * The date and weekday arguments are not checked here, so the service sees exactly what the
     * caller passed.
     */
    @Override
    public void bindSmartSchedule(Smart smart, int date, int[] weekday, ValueCallback<SmartSchedule> callback) {
        service.bindSmartSchedule(smart, date, weekday, callback);
    }

    /**
     * Takes the same arguments as bindSmartSchedule plus mainDevId and smartIdMaps. The map is
     * handed over as the same instance the caller passed.
     */
    @Override
    public void bindSmartDeviceSchedule(Smart smart, int date, int[] weekday, String mainDevId,
                                        HashMap<Integer, int[]> smartIdMaps, ValueCallback<SmartSchedule> callback) {
        service.bindSmartDeviceSchedule(smart, date, weekday, mainDevId, smartIdMaps, callback);
    }

    @Override
    public void updateSmartSchedule(Smart smart, SmartSchedule smartTimer, ValueCallback<SmartSchedule> callback) {
        service.updateSmartSchedule(smart, smartTimer, callback);
    }

    @Override
    public void getSmartSchedule(String timerId, ValueCallback<SmartSchedule> callback) {
        service.getSmartSchedule(timerId, callback);
    }

    /**
     * Both the new trigger and the one it replaces go to the service in a single call.
     */
    @Override
    public void bindSmartTrigger(Smart smart, SmartTriggerRecord trigger, SmartTriggerRecord oldTrigger, ValueCallback<SmartTriggerRecord> callback) {
        service.bindSmartTrigger(smart, trigger, oldTrigger, callback);
    }

    @Override
    public void unboundSmartTrigger(Smart smart, SmartTriggerRecord record, RequestCallback<SmartTriggerRecord> callback) {
        service.unboundSmartTrigger(smart, record, callback);
    }

    /**
     * syncSmartCmd and removeSmartCmd take no callback, so the caller gets no result or failure
     * back from these two calls.
     */
    @Override
    public void syncSmartCmd(Smart smart) {
        service.syncSmartCmd(smart);
    }

    @Override
    public void removeSmartCmd(Smart smart) {
        service.removeSmartCmd(smart);
    }
}
