/*
 * Reads return collections, or an Object, directly; changes answer later through RequestCallback
 * or SuccessStatus. Most calls are keyed by a device uuid string.
 */
package rogo.iot.module.rogocore.sdk.handler;

import java.util.Collection;
import java.util.HashMap;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.callback.SuccessStatus;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;

/**
 * Devices of the current location: reads from the local database, changes through the cloud.
 */
public interface DeviceHandler {
    void updateDeviceLabel(String uuid, String label, HashMap<Integer, String> map, RequestCallback<IoTDevice> callback);

    Collection<IoTDevice> getAll();

    Collection<IoTDevice> getUserDevices();

    Collection<IoTDevice> getByGroup(String group);

    Collection<IoTDevice> getByControlable();

    Collection<IoTDevice> getBySupportAutomation();

    /**
     * delete answers with a Boolean, whereas forceDelete answers with the IoTDevice.
     */
    void delete(String uuid, RequestCallback<Boolean> callback);

    void forceDelete(String uuid, RequestCallback<IoTDevice> callback);

    void deleteElementDevice(String devUuid, int element, RequestCallback<IoTDevice> callback);

    void setDeviceGroup(String devUuid, String groupUuid, RequestCallback<IoTDevice> callback);

    Collection<IoTDevice> getSubDevices(String rootUuid);

    void checkNewFirmVersion(String uuid, RequestCallback<Boolean> callback);

    void requestOta(String uuid, RequestCallback<Boolean> callback);

    Collection<IoTDevice> getLinkedDevice(String uuid);

    void setLinkedDevices(String uuid, String[] children, SuccessStatus callback);

    /**
     * The return type is Object rather than IoTDevice; CameraTest casts the result to IoTDevice
     * and reads back the same uuid.
     */
    Object get(String uuid);
}
