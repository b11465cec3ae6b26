/*
 * Device operations on top of the cloud base class. Most methods send one request through
 * sendRequest and, on success, mirror the reply into the local DAO and device cache, call the
 * caller's callback, run checkNeedSyncAssistant and emit an IoTEventNotify event. The update
 * methods need the device to be in the DAO already; otherwise they fail with code -1 without
 * sending anything. addDeviceInternal and syncDevice first clear any local device that has the
 * same MAC, using removeDeviceData. removeDeviceData deletes the device's related rows and ends by
 * calling the onDeviceSynced hook. syncDevices and syncProductModels replace whole tables.
 */
package jalvelix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;
import rogo.iot.module.rogocore.sdk.define.IoTEventNotify;
import rogo.iot.module.rogocore.sdk.entity.IoTElementInfo;

public abstract class CloudDbDevice extends CloudIrDataDb {

    /**
     * Pairs a device with its IR keys so getGson() can serialize both into one
     * AddDeviceIrLearnRequest body.
     */
    private class DeviceWithKeys {
        private DeviceEntity device;
        private Collection<IrData> keys;

        public DeviceWithKeys(DeviceEntity device, Collection<IrData> irData) {
            this.device = device;
            this.keys = irData;
        }

        public DeviceEntity getDevice() {
            return device;
        }

        public void setDevice(DeviceEntity device) {
            this.device = device;
        }

        public Collection<IrData> getKeys() {
            return keys;
        }

        public void setKeys(Collection<IrData> keys) {
            this.keys = keys;
        }
    }

    private final String TAG = "CloudDbDevice";

    @Override
    public void clearLocalData() {
        super.clearLocalData();
    }

    public void addDevice(DeviceEntity device, @NotNull ValueCallback<DeviceEntity> callback) {
        // Option 0 is passed through unchanged to AddDevicesRequest.
        addDeviceInternal(device, 0, callback);
    }

    public void addDeviceInternal(DeviceEntity device, int option, @NotNull ValueCallback<DeviceEntity> callback) {
        // Both the endpoint and the cdev normalisation below change the caller's own DeviceEntity
        // before it is serialized. Example: a cdev of 5 is sent as 255, while PRESERVED_CDEV and
        // 11 are kept.
        device.setEndpoint(getEndpoint());
        // Any other cdev value is sent as 255
        if (device.getCdev() != CdevConstants.PRESERVED_CDEV && device.getCdev() != 11) {
            device.setCdev(255);
        }
        String json = getGson().toJson(device);

        // The single device is wrapped as a one-element JSON array, and only the first device of
        // the reply is used.
        sendRequest(new AddDevicesRequest("[" + json + "]", option) {
            @Override
            protected void onResponse(ArrayList<DeviceEntity> devices) {
                DeviceEntity deviceEntry = devices.get(0);

                DeviceEntity old = AppDao.getDao().getRemoveItem(DeviceEntity.class, "mac", deviceEntry.getMac());
                // Whatever getRemoveItem returns for this MAC is passed to removeDeviceData before
                // the new entry is stored, even when it has the same uuid. removeDeviceData does
                // nothing for null.
                removeDeviceData(old);

                AppDao.getDao().insertOrReplace(deviceEntry);
                AppDao.cacheDevice(deviceEntry);
                callback.onValue(deviceEntry);

                // The location id is passed as homeId and the group id as roomId. Only the device
                // type and a non-null location id affect whether a sync is asked.
                checkNeedSyncAssistant(deviceEntry.getDevType(), deviceEntry.getLocationId(), deviceEntry.getGroupId());
                onEventOnly(IoTEventNotify.EDC, deviceEntry.getUuid());
            }

            @Override
            protected void onError(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    /**
     * Unlike addDeviceInternal, this path neither normalises cdev nor clears an older device with
     * the same MAC. It does set the endpoint on the caller's device.
     */
    public void addDeviceWithKeys(DeviceEntity device, Collection<IrData> keys, @NotNull ValueCallback<DeviceEntity> callback) {
        device.setEndpoint(getEndpoint());
        DeviceWithKeys deviceKeys = new DeviceWithKeys(device, keys);
        sendRequest(new AddDeviceIrLearnRequest(getGson().toJson(deviceKeys)) {
            @Override
            protected void onResponse(DeviceEntity deviceEntity) {
                // Builds the IR remote record from the server reply. rid comes from the short
                // address and mfr from the manufacturer.
                IrRemote entity = new IrRemote();
                entity.setUuid(deviceEntity.getUuid());
                entity.setUserId(getUserId());
                entity.setRid(deviceEntity.getShortAddr());
                entity.setMfr(deviceEntity.getManufacturer());
                entity.setType(deviceEntity.getDevType());
                entity.setCreatedAt(deviceEntity.getCreatedAt());
                entity.setUpdatedAt(deviceEntity.getUpdatedAt());

                // Key ids follow the iteration order of keys. For example, keys with irKey 3 and 7
                // give [3, 7]. Each IrData row is stored as it is read.
                int[] irIds = new int[keys.size()];
                int i = 0;
                for (IrData item : keys) {
                    AppDao.getDao().insertOrReplace(item);
                    irIds[i++] = item.getIrKey();
                }

                entity.setKeys(irIds);
                AppDao.getDao().insertOrReplace(entity);
                AppDao.getDao().insertOrReplace(deviceEntity);
                AppDao.cacheDevice(deviceEntity);
                callback.onValue(deviceEntity);

                checkNeedSyncAssistant(deviceEntity.getDevType(), deviceEntity.getLocationId(), deviceEntity.getGroupId());
                onEventOnly(IoTEventNotify.EDC, deviceEntity.getUuid());
            }

            @Override
            protected void onError(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    /**
     * Five tables are cleaned by the device uuid, each under its own column name. onDeviceSynced
     * runs only after all removals, and a null device does nothing.
     */
    public void removeDeviceData(DeviceEntity device) {
        if (device != null) {
            AppDao.removeDevice(device);

            AppDao.getDao().removeItem(LogSensor.class, "devId", device.getUuid());
            AppDao.getDao().removeItem(SmartCmd.class, "targetId", device.getUuid());
            AppDao.getDao().removeItem(SmartTriggerRecord.class, "devId", device.getUuid());
            AppDao.getDao().removeItem(SmartSchedule.class, "ownerId", device.getUuid());
            AppDao.getDao().removeItem(GroupMember.class, "deviceId", device.getUuid());

            onDeviceSynced(device);
        }
    }

    /**
     * Called by removeDeviceData once a device's local rows are gone.
     */
    protected abstract void onDeviceSynced(DeviceEntity device);

    public void deleteDevice(String uuid, ValueCallback<DeviceEntity> callback) {
        sendRequest(new DeleteDeviceRequest(uuid) {

            @Override
            protected void onResult(String result) {
                ILogR.D(TAG, "deleteDevice 1");
                DeviceEntity entity = AppDao.getDao().getRemoveItem(DeviceEntity.class, "uuid", uuid);
                // When the device is not stored locally, the method stops here: the callback is
                // not called and no event is sent.
                if (entity == null) {
                    ILogR.D(TAG, "deleteDevice success but rogodevice not exist");
                    return;
                }
                ILogR.D(TAG, "deleteDevice 2");
                removeDeviceData(entity);
                ILogR.D(TAG, "deleteDevice 3");
                // Uses the deleted entity's type and location, read from the record just removed.
                checkNeedSyncAssistant(entity.getDevType(), entity.getLocationId(), entity.getGroupId());
                // The IR remote row is removed only for cdev 11 or protocolCtl 10.
                if (entity.getCdev() == 11 || entity.getProtocolCtl() == 10) {
                    AppDao.getDao().removeItem(IrRemote.class, "uuid", entity.getUuid());
                }
                ILogR.D(TAG, "deleteDevice 4");
                if (callback != null)
                    callback.onValue(entity);
                ILogR.D(TAG, "deleteDevice 5");
                onEventOnly(IoTEventNotify.EDD, entity.getUuid());
                ILogR.D(TAG, "deleteDevice 6");
            }

            @Override
            protected void onError(int errCode, String errMsg) {
                // A 400 reply is treated as already deleted, with a null result. A null callback
                // is allowed on both paths.
                if (errCode == 400) {
                    this.onResult(null);
                } else if (callback != null) {
                    callback.onFailure(errCode, errMsg);
                }
            }
        });
    }

    public void updateDeviceInfo(String uuid, String label, HashMap<Integer, String> elementLabels, ValueCallback<DeviceEntity> callback) {
        // Fails with -1 before any lookup or request when there is nothing to update.
        if (label == null && elementLabels == null) {
            callback.onFailure(-1, "label & element label is null");
            return;
        }

        DeviceEntity deviceEntity = AppDao.getDao().getItem(DeviceEntity.class, "uuid", uuid);
        if (deviceEntity != null) {
            // Partial entity holding only uuid and label. Element labels are added to it below
            // only when there are some.
            DeviceEntity updateEntity = new DeviceEntity(uuid, label);
            HashMap<Integer, IoTElementInfo> mappings = deviceEntity.getElementInfos();
            // A missing map is created and attached to the stored entity, so the later
            // insertOrReplace saves it.
            if (mappings == null) {
                mappings = new HashMap<>();
                deviceEntity.setElementInfos(mappings);
            }
            if (elementLabels != null && elementLabels.size() > 0) {
                // New labels are merged into the stored device's map and the whole merged map is
                // sent. Example: stored {1:"A", 2:"B"} with elementLabels {2:"X", 3:"Y"} sends
                // {1:"A", 2:"X", 3:"Y"}. The map is changed before the request, but it is
                // persisted only on success.
                for (Map.Entry<Integer, String> item : elementLabels.entrySet()) {
                    if (!mappings.containsKey(item.getKey())) {
                        mappings.put(item.getKey(), new IoTElementInfo());
                    }
                    IoTElementInfo element = mappings.get(item.getKey());
                    element.setLabel(item.getValue());
                }

                updateEntity.setElementInfos(mappings);
            }

            ILogR.D("updateDeviceInfo: ", getGson().toJson(updateEntity));
            sendRequest(new UpdateDeviceRequest(getGson().toJson(updateEntity)) {

                @Override
                protected void onResult(String result) {
                    // A null label, when only element labels were sent, keeps the stored one.
                    if (label != null)
                        deviceEntity.setLabel(label);
                    deviceEntity.setUpdatedAt(getUtcTimeString());
                    AppDao.getDao().insertOrReplace(deviceEntity);
                    callback.onValue(deviceEntity);

                    checkNeedSyncAssistant(deviceEntity.getDevType(), deviceEntity.getLocationId(), deviceEntity.getGroupId());
                    onEventOnly(IoTEventNotify.EDU, deviceEntity.getUuid());
                }

                @Override
                protected void onError(int errCode, String errMsg) {
                    callback.onFailure(errCode, errMsg);
                }
            });
        } else {
            callback.onFailure(-1, "updateDeviceInfo:error:device not exist in Db:" + uuid);
        }
    }

    public void updateDeviceLabel(String uuid, String label, String labelPinyin, ValueCallback<DeviceEntity> callback) {
        // labelPinyin is passed on as desc, with no field named for update.
        updateDeviceLabelAndDesc(uuid, label, labelPinyin, null, callback);
    }

    public void updateDeviceLabelAndDesc(String uuid, String label, String desc, String needUpdateField, ValueCallback<DeviceEntity> callback) {
        DeviceEntity deviceEntity = AppDao.getDao().getItem(DeviceEntity.class, "uuid", uuid);
        // The update only runs for a stored device; otherwise the callback gets failure -1.
        if (deviceEntity != null) {
            sendRequest(new UpdateDeviceRequest(getGson().toJson(new DeviceEntity(uuid, label, desc, needUpdateField))) {

                @Override
                protected void onResult(String result) {
                    // The local record takes label exactly as given; desc is sent to the server
                    // but not stored locally.
                    deviceEntity.setLabel(label);
                    deviceEntity.setUpdatedAt(getUtcTimeString());
                    AppDao.getDao().insertOrReplace(deviceEntity);
                    callback.onValue(deviceEntity);

                    checkNeedSyncAssistant(deviceEntity.getDevType(), deviceEntity.getLocationId(), deviceEntity.getGroupId());
                    onEventOnly(IoTEventNotify.EDU, deviceEntity.getUuid());
                }

                @Override
                protected void onError(int errCode, String errMsg) {
                    callback.onFailure(errCode, errMsg);
                }
            });
        } else {
            callback.onFailure(-1, "updateDeviceLabelAndDesc:error:device not exist in Db:" + uuid);
        }
    }

    public void updateDeviceGroup(String uuid, String groupId, ValueCallback<DeviceEntity> callback) {
        DeviceEntity deviceEntity = AppDao.getDao().getItem(DeviceEntity.class, "uuid", uuid);
        if (deviceEntity != null) {
            try {
                // The body holds only uuid and groupId. JSONObject.put declares JSONException; if
                // one is thrown here it is only logged and the callback is never called.
                JSONObject obj = new JSONObject();
                obj.put("uuid", uuid);
                obj.put("groupId", groupId);
                sendRequest(new UpdateDeviceRequest(obj.toString()) {

                    @Override
                    protected void onResult(String result) {
                        deviceEntity.setGroupId(groupId);
                        deviceEntity.setUpdatedAt(getUtcTimeString());
                        AppDao.getDao().insertOrReplace(deviceEntity);
                        callback.onValue(deviceEntity);

                        // Runs after the group id is updated, so the assistant check sees the new
                        // group.
                        checkNeedSyncAssistant(deviceEntity.getDevType(), deviceEntity.getLocationId(), deviceEntity.getGroupId());
                        onEventOnly(IoTEventNotify.EDU, deviceEntity.getUuid());
                    }

                    @Override
                    protected void onError(int errCode, String errMsg) {
                        callback.onFailure(errCode, errMsg);
                    }
                });
            } catch (Exception e) {
                ILogR.E(TAG, e);
            }
        } else {
            callback.onFailure(-1, "updateDeviceGroup:error:device not exist in Db:" + uuid);
        }
    }

    public void updateDeviceExtra(String uuid, DeviceConfigPayload extra, ValueCallback<DeviceEntity> callback) {
        DeviceEntity deviceEntity = AppDao.getDao().getItem(DeviceEntity.class, "uuid", uuid);
        if (deviceEntity != null) {
            sendRequest(new UpdateDeviceRequest(getGson().toJson(new DeviceEntity(uuid, extra))) {

                @Override
                protected void onResult(String result) {
                    // The extra info is stored locally only after the server accepts it.
                    deviceEntity.setExtraInfo(extra);
                    deviceEntity.setUpdatedAt(getUtcTimeString());
                    AppDao.getDao().insertOrReplace(deviceEntity);
                    callback.onValue(deviceEntity);
                    checkNeedSyncAssistant(deviceEntity.getDevType(), deviceEntity.getLocationId(), deviceEntity.getGroupId());
                    onEventOnly(IoTEventNotify.EDU, deviceEntity.getUuid());
                }

                @Override
                protected void onError(int errCode, String errMsg) {
                    callback.onFailure(errCode, errMsg);
                }
            });
        } else {
            ILogR.D(TAG, "updateDeviceExtra:error:device not exist in Db:" + uuid);
            callback.onFailure(-1, "updateDeviceExtra:error:device not exist in Db:" + uuid);
        }
    }

    public void syncDevice(String uuid, int index, ValueCallback<DeviceEntity> callback) {
        ILogR.E(TAG, "syncDevice", uuid);
        sendRequest(new GetDeviceRequest(uuid) {
            @Override
            protected void onResponse(DeviceEntity deviceEntry) {
                DeviceEntity old = AppDao.getDao().getRemoveItem(DeviceEntity.class, "mac", deviceEntry.getMac());
                // Related rows are cleared only when a different uuid holds the same MAC. A record
                // with the same uuid is simply overwritten by insertOrReplace below.
                if (old != null && !old.getUuid().equals(deviceEntry.getUuid())) {
                    removeDeviceData(old);
                }
                AppDao.getDao().insertOrReplace(deviceEntry);
                AppDao.cacheDevice(deviceEntry);
                // These protocols also need their IR remote record synced
                switch (deviceEntry.getProtocolCtl()) {
                    case 8:
                    case 10:
                        // For protocols 8 and 10 the caller hears back only after addIrRemote
                        // finishes. A failure there is reported even though the device row is
                        // already stored.
                        CloudDbDevice.this.addIrRemote(deviceEntry.getUuid(), deviceEntry.getShortAddr(), deviceEntry.getManufacturer(),
                                deviceEntry.getManufacturer(), deviceEntry.getCreatedAt(), deviceEntry.getUpdatedAt()
                                , new ValueCallback<IrRemote>() {
                                    @Override
                                    public void onValue(IrRemote value) {
                                        if (callback != null) callback.onValue(deviceEntry);
                                    }

                                    @Override
                                    public void onFailure(int errCode, String errMsg) {
                                        if (callback != null)
                                            callback.onFailure(errCode, errMsg);
                                    }
                                });
                        break;
                    default:
                        if (callback != null)
                            callback.onValue(deviceEntry);
                }
            }

            @Override
            protected void onError(int errCode, String errMsg) {
                // A null callback is allowed here as on the success path.
                if (callback != null)
                    callback.onFailure(errCode, errMsg);
            }
        });
    }

    /**
     * Guards syncDevices. A call made while a sync is running returns at once and its callback is
     * never called.
     */
    private boolean syncing = false;

    public void syncDevices(SuccessStatusCallback callback) {
        ILogR.E(TAG, "syncDevices");
        if (syncing) {
            return;
        }
        syncing = true;
        sendRequest(new GetDevicesRequest() {
            @Override
            protected void onResponse(ArrayList<DeviceEntity> deviceEntries) {
                // The device table is cleared first, so devices missing from the reply disappear
                // locally. Rows in other tables stay, and onDeviceSynced is not called for them.
                AppDao.getDao().clearDb(DeviceEntity.class);
                for (DeviceEntity entry : deviceEntries) {
                    AppDao.getDao().insertOrReplace(entry);
                    AppDao.cacheDevice(entry);
                }

                syncing = false;
                callback.onSuccess();
            }

            @Override
            protected void onError(int errCode, String errMsg) {
                syncing = false;
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    public void syncProductModels(boolean isDevelopment, SuccessStatusCallback callback) {
        sendRequest(new GetProductModelsRequest(isDevelopment) {
            @Override
            protected void onResponse(Collection<ProductModel> models) {
                // Replaces the whole ProductModel table with the reply. A null callback is allowed
                // on both paths.
                AppDao.getDao().clearDb(ProductModel.class);
                for (ProductModel item : models) {
                    AppDao.getDao().insertOrReplace(item);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            protected void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure(errCode, errMsg);
                }
            }
        });
    }
}
