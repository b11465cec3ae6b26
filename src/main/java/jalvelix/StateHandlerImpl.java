/*
 * Implements the SDK's state handler. State lookups read synchronously from the static AppDao,
 * while change notifications and pings are forwarded unchanged to a RogoSmartService. Only the
 * service reference is kept.
 */
package jalvelix;

import java.util.Collection;

import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTObjState;
import rogo.iot.module.rogocore.sdk.handler.StateHandler;

/**
 * The SDK's state handler: the cached state comes from the database, requests go through the app
 * service.
 */
public class StateHandlerImpl implements StateHandler {
    private final RogoSmartService service;

    public StateHandlerImpl(RogoSmartService service) {
        this.service = service;
    }

    /**
     * Does not touch the service at all, so it answers from AppDao even when the service is busy.
     * The result for an unknown uuid is whatever AppDao returns.
     */
    @Override
    public IoTObjState getObjStateByUuid(String uuid) {
        return AppDao.getObjStateByUuid(uuid);
    }

    /**
     * The device ids and account go to the service as passed, without a copy or any check.
     */
    @Override
    public void notifyDevicesChanged(Collection<String> deviceIds, int account) {
        service.notifyDevicesChanged(deviceIds, account);
    }

    @Override
    public void pingDevices(Collection<IoTDevice> devices, int interval) {
        service.pingDevices(devices, interval);
    }

    @Override
    public void pingLogSensorDevice(String id, int sdLock, int sdBcMax, int powerLine, int dropOut) {
        service.pingLogSensorDevice(id, sdLock, sdBcMax, powerLine, dropOut);
    }
}
