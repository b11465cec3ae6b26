package jalvelix;

import rogo.iot.module.rogocore.sdk.define.IoTEventNotify;

/**
 * Receives product changes and events that carry no payload.
 */
public abstract class CloudSyncListener {

    public abstract void onProductChanged(DataCallback dataCallback);

    public abstract void onEventOnly(IoTEventNotify deleted, String uuid);
}
