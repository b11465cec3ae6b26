package jalvelix;

import rogo.iot.module.rogocore.basesdk.entity.IoTElmStateBlock;

/**
 * Listener for IoTElmStateBlock changes per elementId, info changes per devId, and sync
 * completion.
 */
public interface ElmStateListener {

    void onElmStateChanged(int elementId, IoTElmStateBlock elmStateBlock);

    void onInfoChanged(String devId);

    void onSyncDone();

}
