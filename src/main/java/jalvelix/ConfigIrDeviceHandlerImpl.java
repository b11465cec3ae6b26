/*
 * Passes each IR handler call to the RogoSmartService it was built with. Device status, remote and
 * protocol tests, timer queries and adding IR devices go to the service itself. Loading a remote
 * and the three sync calls go to the cloud object the service returns from getCloud(). Apart from
 * the service reference, the class keeps no state, so call order is whatever the service and cloud
 * require.
 */
package jalvelix;

import java.util.Collection;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;
import rogo.iot.module.rogocore.sdk.handler.ConfigIrDeviceHandler;

/**
 * The SDK's IR device handler: hub commands go to the app service, remote data to its cloud.
 */
public class ConfigIrDeviceHandlerImpl implements ConfigIrDeviceHandler {
    /**
     * The only state: every call goes through this reference.
     */
    private final RogoSmartService service;

    public ConfigIrDeviceHandlerImpl(RogoSmartService service) {
        this.service = service;
    }

    @Override
    public void requestDeviceStatus(String uuid, TypedAckCallback r) {
        service.requestDeviceStatus(uuid, r);
    }

    @Override
    public void testIrRemote(String uuid, String code0, String code1, TypedAckCallback r) {
        service.testIrRemote(uuid, code0, code1, r);
    }

    /**
     * No callback, so nothing about the test's outcome comes back through this handler; the AC
     * variant below is the same.
     */
    @Override
    public void testIrProtocol(String uuid, int protocol, long value) {
        service.testIrProtocol(uuid, protocol, value);
    }

    @Override
    public void testIrProtocolAc(String uuid, int protocol, int[] values) {
        service.testIrProtocolAc(uuid, protocol, values);
    }

    @Override
    public void queryIrTimer(TypedAckCallback callback) {
        service.queryIrTimer(callback);
    }

    @Override
    public void addIrDevice(DeviceEntity defaultDevice, Collection<IrData> irData, RequestCallback<DeviceEntity> callback) {
        service.addIrDevice(defaultDevice, irData, callback);
    }

    /**
     * getCloud() is called on each request rather than stored, so whatever cloud object the
     * service holds at that moment is used.
     */
    @Override
    public void loadRemote(String eventId, ValueCallback<IrRemote> vc) {
        service.getCloud().loadRemote(eventId, vc);
    }

    @Override
    public void syncUserIrRemotes(int mfr, int rid, int type, SuccessStatusCallback cb) {
        service.getCloud().syncUserIrRemotes(mfr, rid, type, cb);
    }

    @Override
    public void syncIrRemoteLib(int mfr, int rid, SuccessStatusCallback cb) {
        service.getCloud().syncIrRemoteLib(mfr, rid, cb);
    }

    @Override
    public void syncAllIrRemotes(SuccessStatusCallback cb) {
        service.getCloud().syncAllIrRemotes(cb);
    }
}
