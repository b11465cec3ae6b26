package jalvelix;

import rogo.iot.module.rogocore.sdk.define.IoTEventNotify;

/**
 * Hands out requests to be sent with a token, and receives events that carry no payload.
 */
public abstract class CloudSyncListener {

    public abstract void requestWithToken(DataCallback dataCallback);

    public abstract void onEventOnly(IoTEventNotify event, String uuid);
}
