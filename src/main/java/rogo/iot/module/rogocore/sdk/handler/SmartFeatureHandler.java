/*
 * The bind methods each take an existing Smart. Commands and triggers have unbound counterparts,
 * and schedules have an update call. Results come back through ValueCallback or RequestCallback,
 * except for syncSmartCmd and removeSmartCmd, which take no callback.
 */
package rogo.iot.module.rogocore.sdk.handler;

import java.util.HashMap;

import jalvelix.Smart;
import jalvelix.SmartCmd;
import jalvelix.SmartSchedule;
import jalvelix.SmartTriggerRecord;
import jalvelix.ValueCallback;
import rogo.iot.module.platform.callback.RequestCallback;

/**
 * Scenes, schedules and automations: kept in the cloud and sent to the devices that run them.
 */
public interface SmartFeatureHandler {
    void addSmart(Smart smObj, ValueCallback<Smart> vc);

    void renameSmart(String smartId, String smartName, ValueCallback<Smart> vc);

    void deleteSmart(String uuid, RequestCallback<Boolean> callback);

    void bindSmartCmd(Smart smart, SmartCmd cmd, RequestCallback<SmartCmd> callback);

    void unboundSmartCmd(Smart smart, SmartCmd cmd, RequestCallback<SmartCmd> callback);

    void bindSmartSchedule(Smart smart, int date, int[] weekday, ValueCallback<SmartSchedule> callback);

    /**
     * Takes the arguments of bindSmartSchedule plus a main device id and a map from Integer to
     * int[].
     */
    void bindSmartDeviceSchedule(Smart smart, int date, int[] weekday, String mainDevId,
                                 HashMap<Integer, int[]> smartIdMaps, ValueCallback<SmartSchedule> callback);

    void updateSmartSchedule(Smart smart, SmartSchedule smartTimer, ValueCallback<SmartSchedule> callback);

    void getSmartSchedule(String timerId, ValueCallback<SmartSchedule> callback);

    /**
     * Takes two SmartTriggerRecord values but answers with one.
     */
    void bindSmartTrigger(Smart smart, SmartTriggerRecord value, SmartTriggerRecord value2, ValueCallback<SmartTriggerRecord> callback);

    void unboundSmartTrigger(Smart smart, SmartTriggerRecord record, RequestCallback<SmartTriggerRecord> callback);

    void syncSmartCmd(Smart smart);

    void removeSmartCmd(Smart smart);
}
