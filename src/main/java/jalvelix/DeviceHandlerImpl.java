/*
 * Serves device queries and changes for the current location. Read methods look up DeviceEntity
 * rows in the database from AppDao.getDao() and return them as IoTDevice. Label, group,
 * linked-device, delete and element changes go through the service or its cloud client and answer
 * through the caller's callback. Several of these write paths read the device again by uuid on
 * success, so the caller gets the database copy rather than the reply object. getAll is limited to
 * the service's location id, and getByControlable and getBySupportAutomation filter that list in
 * memory.
 */
package jalvelix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.callback.SuccessStatus;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.handler.DeviceHandler;

/**
 * Adapts device operations onto RogoSmartService and the shared database from AppDao; reads
 * query the database directly and only the write paths go through the service.
 */
public class DeviceHandlerImpl implements DeviceHandler {

    private final String logTag = "DeviceHandler";
    /**
     * Set once in the constructor; it supplies the location id that scopes getAll, the cloud
     * client, and the add, remove, bind and firmware requests.
     */
    private RogoSmartService deviceCenter;
    public DeviceHandlerImpl(RogoSmartService deviceCenter) {
        this.deviceCenter = deviceCenter;
    }

    @Override
    public void updateDeviceLabel(String uuid, String label, HashMap<Integer, String> map, RequestCallback<IoTDevice> callback) {
        // The cloud reply's uuid is only used to look the device up again through getDeviceByUuid,
        // so the callback receives the stored IoTDevice and not the DeviceEntity returned by the
        // cloud.
        deviceCenter.getCloud().updateDeviceInfo(uuid, label, map, new ValueCallback<DeviceEntity>() {
            @Override
            public void onValue(DeviceEntity item) {
                callback.onSuccess(getDeviceByUuid(item.getUuid()));
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }
        });
    }

    public IoTDevice getDeviceByUuid(String uuid) {
        // Single-row lookup on the "uuid" column, mapped from DeviceEntity to IoTDevice; the write
        // paths and get both rely on it.
        return AppDao.getDao().getItem(DeviceEntity.class,IoTDevice.class,"uuid",uuid);
    }

    @Override
    public Collection<IoTDevice> getAll() {
        ILogR.D(logTag,"getAll", deviceCenter.getLocationId());
        // Only rows whose locationId equals the service's current location are returned, while
        // getUserDevices returns every stored device regardless of location.
        return AppDao.getDao().getItems(DeviceEntity.class,IoTDevice.class,"locationId", deviceCenter.getLocationId());
    }

    @Override
    public Collection<IoTDevice> getUserDevices() {
        return AppDao.getDao().getAll(DeviceEntity.class,IoTDevice.class);
    }

    @Override
    public Collection<IoTDevice> getByGroup(String group) {
        ILogR.D(logTag,"getByGroup", group);
        // The group argument is matched against the groupId column exactly as given.
        return AppDao.getDao().getItems(DeviceEntity.class,IoTDevice.class,"groupId",group);
    }

    @Override
    public Collection<IoTDevice> getByControlable() {
        // A fresh list is built on each call from getAll, so only devices in the current location
        // can appear.
        ArrayList<IoTDevice> result = new ArrayList<>();
        for(IoTDevice dev: getAll()) {
            if(dev.isControlable()) {
                result.add(dev);
            }
        }
        return result;
    }

    @Override
    public Collection<IoTDevice> getBySupportAutomation() {
        ArrayList<IoTDevice> result = new ArrayList<>();
        for (IoTDevice dev : getAll()) {
            // A device qualifies when its devType is in the listed set; otherwise its features
            // decide. For example, devType 3 is added at once, while a devType outside the set
            // with features {37} is added through hasAutomationFeature.
            switch (dev.getDevType()) {
                case 3:
                case 4:
                case 21:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                    result.add(dev);
                    break;
                default:
                    if (hasAutomationFeature(dev.getFeatures()))
                        result.add(dev);
            }
        }
        return result;
    }

    /**
     * Returns true at the first feature in the accepted set, which is the devType set plus 37; a
     * null or empty array gives false.
     */
    private boolean hasAutomationFeature(int[] features) {
        if (features == null) return false;
        for(int f: features) {
            switch (f) {
                case 3:
                case 4:
                case 21:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 37:
                    return true;
            }
        }
        return false;
    }

    @Override
    public void delete(String uuid, RequestCallback<Boolean> callback) {
        // Calls requestDeviceAdd with false for this uuid; on success the caller gets true and the
        // returned entity is ignored, while failures pass through with their code and message.
        deviceCenter.requestDeviceAdd(uuid, false, new RequestCallback<DeviceEntity>() {
            public void onDeviceSuccess(DeviceEntity item) {
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onSuccess(DeviceEntity object) {
                onDeviceSuccess(object);
            }
        });
    }

    @Override
    public void forceDelete(String uuid, RequestCallback<IoTDevice> callback) {
        // Same request as delete, but success is reported to the caller as a null IoTDevice.
        deviceCenter.requestDeviceAdd(uuid, false, new RequestCallback<DeviceEntity>() {
            public void onDeviceSuccess(DeviceEntity item) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onSuccess(DeviceEntity object) {
                onDeviceSuccess(object);
            }
        });
    }

    @Override
    public void deleteElementDevice(String devUuid, int element, RequestCallback<IoTDevice> callback) {
        // When no device has this uuid, the caller gets code -1, as in setDeviceGroup.
        DeviceEntity device = AppDao.getDao().getItem(DeviceEntity.class,"uuid",devUuid);
        if(device!=null) {
            // The whole stored entity and the element number go to the service, and the entity it
            // returns is handed to the caller unchanged.
            deviceCenter.removeElementDevice(device, element, new RequestCallback<DeviceEntity>() {
                public void onDeviceSuccess(DeviceEntity item) {
                    callback.onSuccess(item);
                }

                @Override
                public void onFailure(int code, String message) {
                    callback.onFailure(code, message);
                }

                @Override
                public void onSuccess(DeviceEntity object) {
                    onDeviceSuccess(object);
                }
            });
        } else {
            callback.onFailure(-1, "not found this device");
        }
    }

    @Override
    public void setDeviceGroup(String devUuid, String groupUuid, RequestCallback<IoTDevice> callback) {
        // Both the device and the target group must exist in the database; if either is missing,
        // the caller gets code -1 and no request is sent.
        DeviceEntity device = AppDao.getDao().getItem(DeviceEntity.class,"uuid",devUuid);
        Group group = AppDao.getDao().getItem(Group.class,"uuid",groupUuid);
        if(device!=null && group!=null) {
            // protocolCtl chooses the path: the listed values update the group through the cloud,
            // and any other value binds the group through the service.
            switch (device.getProtocolCtl()) {
                case 4:
                case 5:
                case 33:
                case 240:
                case 241:
                case 0xEF:
                    deviceCenter.getCloud().updateDeviceGroup(device.getUuid(), group.getUuid(), new ValueCallback<DeviceEntity>() {
                        @Override
                        public void onValue(DeviceEntity item) {
                            callback.onSuccess(getDeviceByUuid(item.getUuid()));
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            callback.onFailure(code, message);
                        }
                    });
                    break;
                default:
                    // bindGroup reports only a boolean, so on success the device is read again
                    // from the database by uuid, and failure is mapped to code -1.
                    deviceCenter.bindGroup(device, group, (success)->{
                        if (success)
                            callback.onSuccess(getDeviceByUuid(device.getUuid()));
                        else
                            callback.onFailure(-1, "failure");
                    });
            }
        } else {
            callback.onFailure(-1, "not found thid device");
        }
    }

    @Override
    public Collection<IoTDevice> getSubDevices(String rootUuid) {
        // Returns the stored devices whose rootUuid column equals the given root.
        return AppDao.getDao().getItems(DeviceEntity.class,IoTDevice.class,"rootUuid",rootUuid);
    }

    @Override
    public void checkNewFirmVersion(String uuid, RequestCallback<Boolean> callback) {
        // Passes 0 as the second argument and hands the caller's callback straight to the service.
        deviceCenter.getFirmwareVersion(uuid, 0, callback);
    }

    @Override
    public void requestOta(String uuid, RequestCallback<Boolean> callback) {
        deviceCenter.checkFirmwareVersion(uuid, callback);
    }

    @Override
    public Collection<IoTDevice> getLinkedDevice(String uuid) {
        ArrayList<IoTDevice> result = new ArrayList<>();
        DeviceEntity device = AppDao.getDao().getItem(DeviceEntity.class, "uuid", uuid);
        // A missing device, extra info or id list each give an empty list. Ids that no longer
        // resolve to a device are skipped, so the result can be shorter than the stored list.
        if (device != null && device.getExtraInfo() != null && device.getExtraInfo().getLinkedDeviceIds() != null) {
            for (String id : device.getExtraInfo().getLinkedDeviceIds()) {
                IoTDevice linked = getDeviceByUuid(id);
                if (linked != null) {
                    result.add(linked);
                }
            }
        }
        return result;
    }

    @Override
    public void setLinkedDevices(String uuid, String[] children, SuccessStatus callback) {
        // The new id list is written into the locally loaded entity's extra info before the cloud
        // call, and an empty DeviceConfigPayload is created first when none exists.
        DeviceEntity device = AppDao.getDao().getItem(DeviceEntity.class, "uuid", uuid);
        if (device == null) {
            callback.onStatus(false);
            return;
        }
        if (device.getExtraInfo() == null) {
            device.setExtraInfo(new DeviceConfigPayload());
        }
        device.getExtraInfo().setLinkedDeviceIds(children);
        // Only the outcome reaches the caller; the failure code and message are dropped.
        deviceCenter.getCloud().updateDeviceExtra(device.getUuid(), device.getExtraInfo(), new ValueCallback<DeviceEntity>() {
            @Override
            public void onValue(DeviceEntity n) {
                callback.onStatus(true);
            }

            @Override
            public void onFailure(int code, String error) {
                callback.onStatus(false);
            }
        });
    }

    @Override
    public Object get(String uuid) {
        // Same lookup as getDeviceByUuid, returned as Object.
        return getDeviceByUuid(uuid);
    }
}
