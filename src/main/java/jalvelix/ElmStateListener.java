package jalvelix;

import rogo.iot.module.rogocore.basesdk.entity.IoTElmStateBlock;

public interface ElmStateListener {

    void onElmStateChanged(int devId, IoTElmStateBlock elmStateBlock);

    void onInfoChanged(String info);

    void onSyncDone();

}
