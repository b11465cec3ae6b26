package rogo.iot.module.rogocore.sdk.callback;

import rogo.iot.module.rogocore.sdk.define.IoTEventNotify;

/**
 * Entity events and data syncs. Registered callbacks are keyed by getId().
 */
public interface SmartSdkEventCallback {
    String getId();

    void onCloudConnectionReady(boolean isLocalMode);

    /**
     * event uses the IoTEventNotify codes, and entityUuid names the entity created, updated or
     * deleted.
     */
    void onEvent(IoTEventNotify event, String entityUuid);

    void onEventAppAction(IoTEventNotify event, String entityUuid);

    void onEntityDataSynced(int entityType);

    void onAllDataResyned();
}
