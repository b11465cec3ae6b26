/*
 * The calls fall into two kinds: hub-facing tests and queries, which answer through
 * TypedAckCallback or not at all, and adds and syncs, which answer through RequestCallback,
 * ValueCallback or SuccessStatusCallback.
 */
package rogo.iot.module.rogocore.sdk.handler;

import java.util.Collection;

import jalvelix.DeviceEntity;
import jalvelix.IrData;
import jalvelix.IrRemote;
import jalvelix.TypedAckCallback;
import jalvelix.ValueCallback;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;

/**
 * Learning and testing IR remotes through a hub, adding IR devices and syncing IR remote data.
 */
public interface ConfigIrDeviceHandler {
    void requestDeviceStatus(String uuid, TypedAckCallback r);

    void testIrRemote(String uuid, String code0, String code1, TypedAckCallback r);

    /**
     * This call and the AC variant take no callback, so the caller cannot learn how the device
     * responded; the AC form carries an int array where this one carries a single long value.
     */
    void testIrProtocol(String uuid, int protocol, long value);

    void testIrProtocolAc(String uuid, int protocol, int[] values);

    void queryIrTimer(TypedAckCallback callback);

    void addIrDevice(DeviceEntity defaultDevice, Collection<IrData> irData, RequestCallback<DeviceEntity> callback);

    void loadRemote(String eventId, ValueCallback<IrRemote> vc);

    void syncUserIrRemotes(int mfr, int rid, int type, SuccessStatusCallback cb);

    void syncIrRemoteLib(int mfr, int rid, SuccessStatusCallback cb);

    void syncAllIrRemotes(SuccessStatusCallback cb);
}
