/*
 * Keeps the local DAO in step with cloud records and reports every change to the SyncEventSink
 * given at construction. Pushed events enter through handleEvent, which either drops a local
 * record or refetches one entity through fetch methods inherited from CloudLinkingDb. The pull
 * path needs checkSync first: it compares the cloud's SyncInfo list with the stored one, deletes
 * entities the cloud no longer lists and fills pendingChanges with new or stale ones.
 * syncPendingChanges then fetches those one per thread. syncCloudEntities instead fetches every
 * entity type in a fixed order, and pendingChanges is the state the check and the download chain
 * share.
 */
package jalvelix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.jetbrains.annotations.NotNull;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.dao.DaoEntity;
import rogo.iot.module.rogocore.basesdk.callback.CompleteTaskCallback;
import rogo.iot.module.rogocore.sdk.SmartSdk;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;
import rogo.iot.module.rogocore.sdk.define.IoTEventNotify;
import rogo.iot.module.rogocore.sdk.entity.IoTBaseEntity;

/**
 * Fetch and list-sync calls such as syncDevice, loadSmart or syncLinkings are not defined here and
 * come from the superclass; this class only chooses which to call and turns their callbacks into
 * sink events.
 */
public class CloudSyncManager extends CloudLinkingDb {
    /**
     * Tag for every ILogR call in this class.
     */
    private final String logTag = "CloudCoreApi";
    private final SyncEventSink eventSink;
    /**
     * Epoch milliseconds of the last check that passed the throttle in checkSync; while it is 0
     * the five-minute window never applies.
     */
    private long lastCheckTime = 0;
    /**
     * Created once with the manager, so getCloudSession always returns this same instance.
     */
    private final CloudSession cloudSession = new CloudSession();

    /**
     * Outbound side of the manager: entity events with their object, events without payload,
     * device and description changes, and token requests all leave through one implementation of
     * this interface.
     */
    public interface SyncEventSink {
        void onEvent(String id, IoTEventNotify event, Object obj);
        void requestWithToken(DataCallback callback);
        void onDeviceChanged(DeviceEntity device);
        void onDescriptionChanged(String deviceUuid, String desc);
        void onEventOnly(String deviceUuid, IoTEventNotify event);
    }

    /**
     * The sink must be non-null, since every notify path calls it without a check.
     */
    public CloudSyncManager(SyncEventSink eventSink) {
        this.eventSink = eventSink;
    }

    /**
     * Superclass hook for a synced device, forwarded unchanged to the sink's onDeviceChanged.
     */
    @Override
    protected void onDeviceSynced(DeviceEntity device) {
        eventSink.onDeviceChanged(device);
    }
    // Checks rebuild it and download chains drain it on their own threads, so it is a concurrent
    // deque.
    ConcurrentLinkedDeque<SyncInfo> pendingChanges = new ConcurrentLinkedDeque<>();

    /**
     * Routes a pushed notification by its IoTEventNotify value to the handler for that entity
     * kind, passing the entity id from getId. For its delete value a handler changes the DAO at
     * once and reports immediately; for other values it refetches, and the sink event comes from
     * the fetch callback.
     */
    public void handleEvent(EventNotification event) {

        final String uuid = event.getId();
        final IoTEventNotify notify = event.getEvent();
        // Values without a case are ignored.
        switch (notify) {
            case EDD:
            case EDU:
            case EDC:
                handleDeviceEvent(uuid, notify, event.getFromId());
                break;
            case EGD:
            case EGC:
            case EGU:
                handleGroupEvent(uuid, notify, event.getFromId());
                break;
            case EMGU:
            case EMGD:
                handleMeshGroupEvent(uuid, notify, event.getFromId());
                break;
            case ELC:
            case ELU:
            case ELD:

                handleLocationEvent(uuid, notify, event.getFromId());
                break;
            case ESCD:
            case ESCC:
            case ESCU:

                handleSceneControlEvent(uuid, notify, event.getFromId());
                break;
            case EIRD:
            case EIRC:
            case EIRU:

                handleIrEvent(uuid, notify, event.getFromId());
                break;
            case ESMC:
            case ESMU:
            case ESMD:

                handleSmartEvent(uuid, notify, event.getFromId());
                break;
            case ESMCC:
            case ESMCU:
            case ESMCD:

                handleSmartCommandEvent(uuid, notify, event.getFromId());
                break;
            case ESTEC:
            case ESTEU:
            case ESTED:
                handleSmartTriggerEvent(uuid, notify, event.getFromId());
                break;
            case EUXU:
                // EUXU has no single entity to refetch: user info is synced as a whole and then
                // reported with the current user id and info; on failure only a log line is
                // written.
                requestSyncUserInfo(new SuccessStatusCallback() {
                    @Override
                    public void onSuccess() {
                        notifyEvent(IoTEventNotify.EUXU, getUserId(), getUserInfo());
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        ILogR.D(logTag, "syncUserExtraData failure", i, s);
                    }
                });
                break;
            case ELIEC:
            case ELIED:
            case ELIEU:

                handleLinkingEvent(uuid, notify, event.getFromId());
                break;
        }
    }

    /**
     * For EDD the device is taken out of the DAO and its data cleared locally without a network
     * call; every other value refetches the device and reports it with the same notify value it
     * arrived with.
     */
    private void handleDeviceEvent(final String uuid, final IoTEventNotify notify, String fromId) {
        if (notify == IoTEventNotify.EDD) {
            // A null result skips both the cleanup and the event.
            final DeviceEntity device = AppDao.getDao().getRemoveItem(DeviceEntity.class, "uuid", uuid);
            if (device != null) {
                removeDeviceData(device);
                // An IrRemote stored under the same uuid is removed too, but only for devices with
                // cdev 11 or protocolCtl 10 and only when such a row exists.
                if ((device.getCdev() == 11 || device.getProtocolCtl() == 10) && AppDao.getDao().getItem(IrRemote.class, "uuid", uuid) != null) {
                    AppDao.getDao().removeItem(IrRemote.class, "uuid", uuid);
                }

                notifyEvent(notify, uuid, device);
            }
            return;
        }
        // The fetched device reaches the sink only through onValue; failures are logged and
        // produce no event.
        syncDevice(uuid, 0, new ValueCallback<DeviceEntity>() {
            @Override
            public void onValue(DeviceEntity device) {
                notifyEvent(notify, uuid, device);

                // Only a description of exactly six characters is forwarded to
                // onDescriptionChanged, after the entity event; a null one or one of five
                // characters is not.
                if (device.getDesc() != null && device.getDesc().length() == 6) {
                    eventSink.onDescriptionChanged(device.getUuid(), device.getDesc());
                }

            }

            @Override
            public void onFailure(int code, String desc) {
                ILogR.E(logTag, code + ":" + "checkSyncDevice:error:" + desc);
            }
        });
    }

    /**
     * Same pattern as devices: EGD removes the row, runs AppDao.removeGroup on it and reports only
     * a group that existed; other values refetch the group and report it, while fetch failures
     * send nothing.
     */
    private void handleGroupEvent(final String uuid, final IoTEventNotify notify, String fromId) {
        if (notify == IoTEventNotify.EGD) {
            final Group group = AppDao.getDao().getRemoveItem(Group.class, "uuid", uuid);

            if (group != null) {
                AppDao.removeGroup(group);
                notifyEvent(notify, uuid, group);
            }
            return;
        }
        getGroup(uuid, new ValueCallback<Group>() {
            @Override
            public void onValue(Group group) {
                notifyEvent(notify, uuid, group);
            }

            @Override
            public void onFailure(int code, String error) {

            }
        });
    }

    /**
     * ELD only drops the row from the DAO, with no further cleanup, and reports it if it existed;
     * the other location values refetch it.
     */
    private void handleLocationEvent(final String uuid, final IoTEventNotify notify, String fromId) {

        if (notify == IoTEventNotify.ELD) {
            Location location = AppDao.getDao().getRemoveItem(Location.class, "uuid", uuid);
            if (location != null) {
                notifyEvent(notify, uuid, location);
            }
            return;
        }

        ILogR.D(logTag, "handlerLocationEventMessage");
        loadLocation(uuid, new ValueCallback<Location>() {
            @Override
            public void onValue(Location location) {
                notifyEvent(notify, uuid, location);
            }

            @Override
            public void onFailure(int code, String error) {

            }
        });
    }

    /**
     * Has no delete branch: ESCD, ESCC and ESCU all refetch the schedule, and the sink hears of it
     * only when loadSchedule succeeds.
     */
    protected void handleSceneControlEvent(final String uuid, final IoTEventNotify notify, String fromId) {
        loadSchedule(uuid, new ValueCallback<SmartSchedule>() {
            @Override
            public void onValue(SmartSchedule schedule) {
                notifyEvent(notify, uuid, schedule);
            }

            @Override
            public void onFailure(int code, String error) {
            }
        });
    }

    /**
     * Unlike devices and groups, the EMGD branch reports the event even when nothing was stored,
     * in which case the sink receives a null object.
     */
    protected void handleMeshGroupEvent(final String uuid, final IoTEventNotify notify, String fromId) {

        if (notify == IoTEventNotify.EMGD) {
            GroupMember groupMember = AppDao.getDao().getRemoveItem(GroupMember.class, "uuid", uuid);
            notifyEvent(notify, uuid, groupMember);
            return;
        }

        getGroupMember(uuid, new ValueCallback<GroupMember>() {
            @Override
            public void onValue(GroupMember groupMember) {
                notifyEvent(notify, uuid, groupMember);
            }

            @Override
            public void onFailure(int code, String error) {

            }
        });
    }

    protected void handleSmartEvent(final String uuid, final IoTEventNotify notify, String fromId) {
        if (notify == IoTEventNotify.ESMD) {
            // Records that point at this smart through smartId or ownerId are removed before the
            // smart itself, and the event is sent even when the smart row is null.
            AppDao.getDao().removeItem(SmartTriggerRecord.class, "smartId", uuid);
            AppDao.getDao().removeItem(SmartCmd.class, "smartId", uuid);
            AppDao.getDao().removeItem(SmartSchedule.class, "ownerId", uuid);
            Smart smart = AppDao.getDao().getRemoveItem(Smart.class, "uuid", uuid);
            notifyEvent(notify, uuid, smart);
            return;
        }

        loadSmart(uuid, new ValueCallback<Smart>() {
            @Override
            public void onValue(Smart smart) {
                notifyEvent(notify, uuid, smart);
            }

            @Override
            public void onFailure(int code, String error) {

            }
        });

    }

    /**
     * ESTED removes the trigger row and reports it, null or not; other values refetch the single
     * trigger.
     */
    protected void handleSmartTriggerEvent(final String uuid, final IoTEventNotify notify, String fromId) {
        if (notify == IoTEventNotify.ESTED) {
            SmartTriggerRecord trigger = AppDao.getDao().getRemoveItem(SmartTriggerRecord.class, "uuid", uuid);
            notifyEvent(notify, uuid, trigger);
        } else {
            loadSmartTrigger(uuid, new ValueCallback<SmartTriggerRecord>() {
                @Override
                public void onValue(SmartTriggerRecord trigger) {
                    notifyEvent(notify, uuid, trigger);
                }

                @Override
                public void onFailure(int code, String error) {
                }
            });
        }
    }

    /**
     * Same shape as triggers: ESMCD removes locally and reports even a null command, other values
     * refetch one command by uuid.
     */
    protected void handleSmartCommandEvent(final String uuid, final IoTEventNotify notify, String fromId) {
        if (notify == IoTEventNotify.ESMCD) {
            SmartCmd cmd = AppDao.getDao().getRemoveItem(SmartCmd.class, "uuid", uuid);
            notifyEvent(notify, uuid, cmd);
        } else {
            loadSmartCmd(uuid, new ValueCallback<SmartCmd>() {
                @Override
                public void onValue(SmartCmd smartCmd) {
                    notifyEvent(notify, uuid, smartCmd);
                }

                @Override
                public void onFailure(int code, String error) {
                }
            });
        }
    }

    /**
     * ELIED removes and reports the single linking. Other values do not fetch that linking alone
     * but resync the whole linking list, and this method sends no event for them; success and
     * failure are only logged.
     */
    protected void handleLinkingEvent(final String uuid, final IoTEventNotify notify, String fromId) {
        if (notify == IoTEventNotify.ELIED) {
            Linking linking = AppDao.getDao().getRemoveItem(Linking.class, "uuid", uuid);
            notifyEvent(notify, uuid, linking);
        } else {
            syncLinkings(new SuccessStatusCallback() {
                @Override
                public void onSuccess() {
                    ILogR.D(logTag, "Sync linking status");
                }
                @Override
                public void onFailure(int i, String s) {
                    ILogR.D(logTag, "Sync linking error by ", i, s);
                }
            });
        }
    }

    protected void handleIrEvent(final String uuid, final IoTEventNotify notify, String fromId) {
        if (notify == IoTEventNotify.EIRD) {
        }
    }

    /**
     * Token requests are delegated unchanged to the sink.
     */
    @Override
    public void requestWithToken(DataCallback dataCallback) {
        eventSink.requestWithToken(dataCallback);
    }

    private IoTBaseEntity findEntity(Class entityClass, String uuid) {
        if (entityClass == null) {
            return null;
        }
        return AppDao.getDao().getItem(entityClass, IoTBaseEntity.class, "uuid", uuid);
    }

    /**
     * Drops a local entity whose uuid is missing from the cloud's id set and reports it with an
     * event that carries no object; ids present in the set leave the DAO untouched.
     */
    private void removeEntityItemIfNeeded(HashSet<String> fromCloudSet, String uuid, int entityType,
                                          Object entityItem, IoTEventNotify notify) {
        if (!fromCloudSet.contains(uuid)) {
            AppDao.getDao().removeItem(entityItem);
            onEventOnly(notify, uuid);
            // For entity type 12 the item is cast to SmartTriggerRecord, so callers passing that
            // type must pass a trigger or null; a trigger whose getMix is 0 is also removed
            // through removeSmartTrigger, whose outcome is only logged.
            if (entityType == 12 && entityItem != null
                    && ((SmartTriggerRecord) entityItem).getMix() == 0) {
                removeSmartTrigger(uuid, new ValueCallback<SmartTriggerRecord>() {
                    @Override
                    public void onValue(SmartTriggerRecord o) {
                        ILogR.D(logTag, "removeEntityItemIfNeeded:removeSmartTrigger:success");
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        ILogR.D(logTag, "removeEntityItemIfNeeded:removeSmartTrigger:failure", i, s);
                    }
                });
            }
        }
    }

    //region App Ver.
    public void syncAppInUseInfo(final SuccessStatusCallback callback) {
        // Schema version declared on the ProductModel DAO entity; a change to it forces a model
        // resync even when the cloud's product version is unchanged.
        final int dbVersion = ProductModel.class.getAnnotation(DaoEntity.class).version();
        // Both stored markers are read before the token call, from preferences written only after
        // a successful model sync; -1 and null stand for nothing stored yet.
        final int lastDbVersion = AppPref.getPrefUtil().getInt("model_version", -1);
        final String syncModelTime = AppPref.getPrefUtil().getString("sync_model_time", null);

        AppPref.initWithAccessToken(new RequestCallback<AuthUserInfo>() {
            @Override
            public void onSuccess(AuthUserInfo authUserInfo) {
                ILogR.D(logTag, "syncAppInUseInfo success",
                        "syncModelTime", syncModelTime,
                        "rogoAppInfo.getProductVersion()", authUserInfo.getProductVersion(),
                        "dbVer", dbVersion,
                        "lastDbVer", lastDbVersion,
                        "isSupportModelDevelopment", SmartSdk.isSupportModelDevelopment
                );
                // Models are skipped only when both markers match. Example: stored "v2" and schema
                // 3, cloud reports "v2" and the schema is still 3, so onSuccess is called at once;
                // if the schema becomes 4, or the cloud reports "v3", the models are synced again.
                if (syncModelTime != null &&
                        syncModelTime.equals(authUserInfo.getProductVersion())
                        && dbVersion == lastDbVersion) {
                    callback.onSuccess();
                } else {
                    ILogR.D(logTag, "syncModels by check condition true");
                    syncProductModels(SmartSdk.isSupportModelDevelopment, new SuccessStatusCallback() {
                        @Override
                        public void onSuccess() {
                            // The markers are saved only after the model sync succeeds, so a
                            // failed sync leaves them as they were and the next call retries it.
                            AppPref.getPrefUtil().setInt("model_version", dbVersion);
                            AppPref.getPrefUtil().setString("sync_model_time",
                                    authUserInfo.getProductVersion());
                            callback.onSuccess();
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            callback.onFailure(i, s);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String error) {
                callback.onFailure(code,error);
            }
        });
    }
    //endregion

    //region Local & Cloud Sync
    public void syncPendingChanges() {
        // Nothing happens unless an earlier checkSync filled pendingChanges; the deque itself is
        // handed over, so each fetched entry is polled out of the shared field.
        if (pendingChanges.size() > 0) {
            ILogR.D(logTag, "syncDataChangeFromCloud is starting in thread");
            // Fresh retry and grouped lists are made per run, so failures from an earlier run are
            // not carried over; the completion status is only logged.
            syncEntitiesFromCloud(pendingChanges, new ArrayList<SyncInfo>(),
                    new LinkedList<SyncInfo>(), new CompleteTaskCallback() {
                @Override
                public void onCompleteStatus(boolean b) {
                    ILogR.D(logTag, "syncDataChangeFromCloud completing status = ", b);
                }
            });
        } else {
            ILogR.D(logTag, "syncDataChangeFromCloud but no data change from cloud");
        }
    }

    /**
     * Throttles checks to one per five minutes, then runs the comparison on a low-priority
     * background thread, first refreshing product models when isCheckProduct is set. With
     * checkTime false, a call inside the window still goes ahead as long as pendingChanges is
     * empty; a rejected call reports onComplete(false) on the caller's thread.
     */
    public void checkSync(final SyncResultCallback callback, final boolean isCheckProduct,
                          boolean checkTime) {
        final long current = new java.util.Date().getTime();
        // 300000 ms is five minutes. Example: last check at 1,000,000 and now 1,120,000 gives a
        // gap of 120,000, so the call is inside the window.
        final boolean isNotMatchTimeRequirementForCheck =
                lastCheckTime > 0 && current - lastCheckTime < 300000;
        ILogR.D(logTag, "checkSync:with requireCheckSyncProduct", isCheckProduct,
                "isNotMatchTimeRequirementForCheck", isNotMatchTimeRequirementForCheck);
        if (checkTime && isNotMatchTimeRequirementForCheck) {
            ILogR.D(logTag, "stop check cause lastCheckSync < 5minute");
            callback.onComplete(false);
            return;
        }
        // Outside the window pending changes do not block the check: it goes on, and
        // startCheckSyncInternal will clear and rebuild pendingChanges.
        if (pendingChanges.size() > 0) {
            if (isNotMatchTimeRequirementForCheck) {
                ILogR.D(logTag, "syncLists size > 0 but isNotMatchTimeRequirementForCheck " +
                        "so do not allow checkSync");
                callback.onComplete(false);
                return;
            }
            ILogR.D(logTag, "syncLists size > 0 but isMatchTimeRequirementForCheck " +
                    "so stop sync data change from cloud process, and checksync");
        } else {
            ILogR.D(logTag, "syncLists== 0 and isMatchTimeRequirementForCheck " +
                    "so start checksync");
        }
        // Recorded before the worker starts, so the five-minute window counts from this call even
        // if the check later fails.
        lastCheckTime = current;
        Thread thread = new Thread(() -> {
            ILogR.D(logTag, "checkSync:is starting in thread", Thread.currentThread().getName());
            if (isCheckProduct) {
                ILogR.D(logTag, "checkSync:start sync product");
                // The model refresh must succeed before the entity comparison; its failure ends
                // the check with onFailure and leaves pendingChanges as it was.
                syncAppInUseInfo(new SuccessStatusCallback() {
                    @Override
                    public void onSuccess() {
                        ILogR.D(logTag, "checkSync:sync product success");
                        startCheckSyncInternal(callback);
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        ILogR.D(logTag, "checkSync:sync product failure", i, s);
                        callback.onFailure(i, s);
                    }
                });


            } else {
                ILogR.D(logTag, "checkSync:start sync cloud and local");
                startCheckSyncInternal(callback);
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Fetches the cloud SyncInfo list on another low-priority thread and diffs it against the
     * stored SyncInfo rows, pairing them by entity type and id. Local-only rows are deleted with
     * their entities, cloud-only or stale rows become the new pendingChanges, and onComplete
     * reports whether any remain.
     */
    private void startCheckSyncInternal(final SyncResultCallback callback) {
        ILogR.D(logTag, "startCheckSyncInternal:");
        Thread thread = new Thread(() -> sendRequest(new SyncInfoGetApi() {
            @Override
            protected void onSyncInfoReceived(ArrayList<SyncInfo> arrayList) {
                // Each map entry holds the cloud record at index 0 and the local record at index
                // 1, keyed by entity and entity id.
                Collection<SyncInfo> localSyncInfos = AppDao.getDao().getAll(SyncInfo.class);
                // Keys join entity type and id, for example "1:abc", so the same id under two
                // types stays separate.
                HashMap<String, SyncInfo[]> map = new HashMap<>();
                for (SyncInfo syncInfo : arrayList) {
                    // Cloud rows with entity 0 are left out of the map; a local row of type 0
                    // therefore has no cloud partner and lands in the delete list.
                    if (syncInfo.getEntity() == 0) {
                        continue;
                    }
                    map.put(syncInfo.getEntity() + ":" + syncInfo.getEntityId(), new SyncInfo[] {syncInfo, null});
                }
                // A local row without a cloud partner gets a pair with null in slot 0, which marks
                // it for deletion below.
                for (SyncInfo syncInfo : localSyncInfos) {
                    SyncInfo[] syncInfos = map.get(syncInfo.getEntity() + ":" + syncInfo.getEntityId());
                    if (syncInfos == null) {
                        map.put(syncInfo.getEntity() + ":" + syncInfo.getEntityId(), new SyncInfo[] {null, syncInfo});
                        continue;
                    }
                    syncInfos[1] = syncInfo;
                }

                ArrayList<SyncInfo> deleteList = new ArrayList<>();
                // The deque is cleared only once the cloud answer has arrived, so a failed request
                // keeps the previous pending list.
                pendingChanges.clear();
                for (SyncInfo[] infos : map.values()) {
                    SyncInfo syncInfo = infos[0];
                    SyncInfo local = infos[1];
                    // Three outcomes: no cloud row means delete; no local row, or isStaleAt
                    // returning true for the local updatedAt, means fetch; otherwise the pair is
                    // in step and skipped.
                    if (syncInfo == null) {
                        deleteList.add(local);
                    } else if (local == null ||
                            syncInfo.isStaleAt(local.getUpdatedAt())) {
                        pendingChanges.add(syncInfo);
                    }
                }
                ILogR.D(logTag, "checkSync local and cloud entitys for result",
                        "deleteList size : ", deleteList.size(),
                        "syncList size : ", pendingChanges.size());
                // The SyncInfo row and the entity it describes are removed together, so the next
                // check does not meet the row again.
                for (SyncInfo removedInfo : deleteList) {
                    ILogR.D(logTag, "checkSync remove local by cloud is removed for entity",
                            removedInfo.getEntity(), removedInfo.getEntityId());
                    AppDao.getDao().removeItem(removedInfo);
                    deleteLocalEntity(removedInfo.getEntity(), removedInfo.getEntityId());
                }

                ILogR.D(logTag, "startCheckSyncInternal:completed");
                // True only when at least one entity awaits syncPendingChanges.
                callback.onComplete(pendingChanges.size() > 0);
            }

            @Override
            protected void onError(int i, String s) {
                callback.onFailure(i, s);
            }
        }));
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Removes one entity by its numeric type and reports it with the matching delete value.
     * Devices and schedules are reported only if a row came back; the other types are reported
     * even with a null object, and for a type without a case only the SyncInfo row removed by the
     * caller goes.
     */
    private void deleteLocalEntity(int entity, String entityId) {
        switch (entity) {
            case 1:
                DeviceEntity device = AppDao.getDao().getRemoveItem(DeviceEntity.class, "uuid", entityId);
                // Device removal also runs removeDeviceData, as the EDD push path does.
                if (device != null) {
                    removeDeviceData(device);
                    notifyEvent(IoTEventNotify.EDD, entityId, device);
                }
                break;
            case 2:
                Group group = AppDao.getDao().getRemoveItem(Group.class, "uuid", entityId);
                notifyEvent(IoTEventNotify.EGD, entityId, group);
                break;
            case 3:
                Location location = AppDao.getDao().getRemoveItem(Location.class,
                        "uuid", entityId);
                notifyEvent(IoTEventNotify.ELD, entityId, location);
                break;
            case 5:
                SmartSchedule scene = AppDao.getDao().getRemoveItem(SmartSchedule.class,
                        "uuid", entityId);
                if (scene != null) {
                    notifyEvent(IoTEventNotify.ESCD, entityId, scene);
                }
                break;
            case 9:
                GroupMember mg = AppDao.getDao().getRemoveItem(GroupMember.class,
                        "uuid", entityId);
                notifyEvent(IoTEventNotify.EMGD, entityId, mg);
                break;
            case 11:
                Smart smart = AppDao.getDao().getRemoveItem(Smart.class, "uuid", entityId);
                notifyEvent(IoTEventNotify.ESMD, entityId, smart);
                break;
            case 12:
                SmartTriggerRecord trigger = AppDao.getDao().getRemoveItem(
                        SmartTriggerRecord.class, "uuid", entityId);
                notifyEvent(IoTEventNotify.ESTED, entityId, trigger);
                break;
            case 20:
                Linking linking = AppDao.getDao().getRemoveItem(Linking.class, "uuid", entityId);
                notifyEvent(IoTEventNotify.ELIED, entityId, linking);
                break;

            case 13:
                SmartCmd cmd = AppDao.getDao().getRemoveItem(SmartCmd.class, "uuid", entityId);
                notifyEvent(IoTEventNotify.ESMCD, entityId, cmd);
                break;
            case 8:
                IrRemote ir = AppDao.getDao().getRemoveItem(IrRemote.class, "uuid", entityId);
                notifyEvent(IoTEventNotify.EIRD, entityId, ir);
                break;
        }
    }


    /**
     * Drains pendingList one entry per new low-priority thread: each thread polls the head and
     * starts the fetch for its type, and the fetch callback recurses to start the next thread, so
     * one chain fetches one entity at a time. Failures with code 404 or 400 collect in retryList
     * and code 24 in groupedList, while other failures are only logged. Once the list is empty the
     * callback gets true, then either the retry entries are sent for a recheck or, with none, the
     * grouped entries are refetched.
     */
    private void syncEntitiesFromCloud(ConcurrentLinkedDeque<SyncInfo> pendingList,
                                       ArrayList<SyncInfo> retryList, LinkedList<SyncInfo> groupedList,
                                       CompleteTaskCallback callback) {

        if (pendingList.size() > 0) {
            Thread thread = new Thread(() -> {
                final SyncInfo current = pendingList.pollFirst();
                // A check or another chain may have emptied the list since its size was read.
                if (current == null) {
                    syncEntitiesFromCloud(pendingList, retryList, groupedList, callback);
                    return;
                }
                ILogR.D(logTag, "syncDataFromCloud for entity", current.getEntity(),
                        current.getEntityId());
                ValueCallback entityCallback = new ValueCallback() {
                    @Override
                    public void onValue(Object ret) {
                        // The cloud SyncInfo is stored only after a successful fetch, so the next
                        // check compares against it; after a failure the old local row stays and a
                        // later check can queue the entity again.
                        AppDao.getDao().insertOrReplace(current);
                        ILogR.D(logTag, current.getEntityId(), current.getEntity(),
                                "syncDataFromCloud:onSuccess");
                        // Maps the entity type to its update value; type 10 has no case, so a
                        // user-info fetch is stored but not reported.
                        switch (current.getEntity()) {
                            case 1:
                                notifyEvent(IoTEventNotify.EDU, current.getEntityId(), ret);

                                break;
                            case 3:
                                notifyEvent(IoTEventNotify.ELU, current.getEntityId(), ret);

                                break;
                            case 2:
                                notifyEvent(IoTEventNotify.EGU, current.getEntityId(), ret);

                                break;
                            case 9:
                                notifyEvent(IoTEventNotify.EMGU, current.getEntityId(), ret);

                                break;
                            case 4:
                                notifyEvent(IoTEventNotify.ESC, current.getEntityId(), ret);

                                break;
                            case 5:
                                notifyEvent(IoTEventNotify.ESCU, current.getEntityId(), ret);

                                break;
                            case 6:
                                notifyEvent(IoTEventNotify.EAU, current.getEntityId(), ret);

                                break;
                            case 11:
                                notifyEvent(IoTEventNotify.ESMU, current.getEntityId(), ret);
                                break;

                            case 13:
                                notifyEvent(IoTEventNotify.ESMCU, current.getEntityId(), ret);

                                break;
                            case 12:
                                notifyEvent(IoTEventNotify.ESTEU, current.getEntityId(), ret);

                                break;
                            case 8:

                                notifyEvent(IoTEventNotify.EIRU, current.getEntityId(), ret);

                                break;
                        }
                        syncEntitiesFromCloud(pendingList, retryList, groupedList, callback);
                    }

                    @Override
                    public void onFailure(int code, String desc) {

                        // Example: a 404 for a device puts its SyncInfo in retryList, code 24 puts
                        // it in groupedList, and a 500 is logged and dropped for this run; in
                        // every case the chain moves on.
                        if (code == 404 || code == 400) {
                            retryList.add(current);
                        } else if (code == 24) {
                            groupedList.add(current);
                        }
                        ILogR.E(logTag, current.getEntityId(), current.getEntity(),
                                "syncDataFromCloud:onFailure", code, desc);
                        syncEntitiesFromCloud(pendingList, retryList, groupedList, callback);
                    }
                };
                // Types without a case here, such as 20, skip to the next entry through default,
                // and their SyncInfo is not stored.
                switch (current.getEntity()) {
                    case 1:
                        syncDevice(current.getEntityId(), 0, entityCallback);

                        break;
                    case 2:
                        getGroup(current.getEntityId(), entityCallback);
                        break;
                    case 3:
                        loadLocation(current.getEntityId(), entityCallback);
                        break;
                    case 5:
                        loadSchedule(current.getEntityId(), entityCallback);

                        break;
                    case 9:
                        getGroupMember(current.getEntityId(), entityCallback);
                        break;
                    case 11:
                        loadSmart(current.getEntityId(), entityCallback);
                        break;
                    case 12:
                        loadSmartTrigger(current.getEntityId(), entityCallback);
                        break;
                    case 13:
                        loadSmartCmd(current.getEntityId(), entityCallback);
                        break;
                    case 10:
                        requestUserInfo(entityCallback);
                        break;
                    // An IR remote is fetched with details from the stored device under the same
                    // id; with no such device the entry is skipped and its SyncInfo is not stored.
                    case 8:
                        DeviceEntity deviceInfo = AppDao.getDao().getItem(DeviceEntity.class, "uuid",
                                current.getEntityId());
                        if (deviceInfo != null) {
                            addIrRemote(current.getEntityId(), deviceInfo.getShortAddr(), deviceInfo.getManufacturer(),
                                    deviceInfo.getDevType(), deviceInfo.getCreatedAt(), current.getUpdatedAt(),
                                    entityCallback);
                        } else {
                            syncEntitiesFromCloud(pendingList, retryList, groupedList, callback);
                        }

                        break;

                    default:
                        syncEntitiesFromCloud(pendingList, retryList, groupedList, callback);
                        break;
                }
            });
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        } else {
            // Completion is reported as true before any retry or grouped work starts, whatever
            // failed during the chain.
            if (callback != null) {
                callback.onCompleteStatus(true);
            }
            //update done, recheck failure
            if (retryList.size() > 0) {
                // The failed entries are sent as JSON; the answer is only logged, and in this
                // branch the grouped list is not refetched.
                sendRequest(new SyncInfoRecheckRequest(getGson().toJson(retryList)) {
                    @Override
                    protected void onSyncInfoReceived(ArrayList<SyncInfo> recheckList) {
                        ILogR.D(logTag, "RecheckSynInfo", recheckList.size());
                    }

                    @Override
                    protected void onError(int i, String s) {
                    }
                });
            } else {
                // Reached only when no entry failed with 404 or 400.
                syncPendingEntities(groupedList);
            }
        }
    }

    /**
     * Requests the entities that are still pending, one after another
     *
     * @param pending The pending list
     */
    private void syncPendingEntities(final LinkedList<SyncInfo> pending) {
        // Walks the list by recursion from each fetch callback, so requests go out one at a time;
        // success and failure both continue, and the run ends with no callback once the list is
        // empty.
        if (pending.size() > 0) {
            // Remove first and request to server
            SyncInfo item = pending.removeFirst();
            // Only devices (1) and schedules (5) are refetched; entries of other types are dropped
            // and the next one is taken.
            switch (item.getEntity()) {
                case 1:
                    syncDevice(item.getEntityId(), 0, new ValueCallback<DeviceEntity>() {
                        @Override
                        public void onValue(DeviceEntity deviceEntity) {
                            syncPendingEntities(pending);
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            syncPendingEntities(pending);
                        }
                    });
                    break;
                case 5:
                    loadSchedule(item.getEntityId(), new ValueCallback<SmartSchedule>() {
                        @Override
                        public void onValue(SmartSchedule smartSchedule) {
                            syncPendingEntities(pending);
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            syncPendingEntities(pending);
                        }
                    });
                    break;

                default:
                    // Nothing to do
                    syncPendingEntities(pending);
                    break;

            }
        }
    }
    //endregion

    //region Sync All
    public void syncCloudEntities(final SuccessStatusCallback callback) {
        // Full sync: every cloud SyncInfo is stored first, so a later checkSync compares against
        // them, then each entity type is synced in a fixed order.
        sendRequest(new SyncInfoGetApi() {
            @Override
            protected void onSyncInfoReceived(ArrayList<SyncInfo> arrayList) {
                for (SyncInfo info : arrayList) {
                    AppDao.getDao().insertOrReplace(info);
                }
                // Order of the type chain: 10 first, then 255 through syncProductModels, then the
                // others ending with 20; every value here has a case in syncEntityOfType.
                int[] typeArray = new int[]{10, 255, 3, 2, 9, 1, 5, 11, 13, 12, 20};
                syncEntityTypes(typeArray, 0, callback);
            }

            @Override
            protected void onError(int i, String s) {
                callback.onFailure(i, s);
            }
        });
    }

    /**
     * Recursive step over the type array: index selects the type, its success starts index + 1,
     * and the first failure ends the whole chain with that code. Example with 11 types: index 0
     * syncs type 10, and after index 10 succeeds, index 11 equals the length and
     * callback.onSuccess fires.
     */
    private void syncEntityTypes(final @NotNull int[] entities,
                                 final int index, final SuccessStatusCallback callback) {
        if (entities == null) {
            throwNullArgument(0);
        }
        SuccessStatusCallback internalCallback = new SuccessStatusCallback() {
            @Override
            public void onSuccess() {
                syncEntityTypes(entities, index + 1, callback);
            }

            @Override
            public void onFailure(int i, String s) {
                callback.onFailure(i, s);
            }
        };
        if (index < entities.length) {
            syncEntityOfType(entities[index], internalCallback);
        } else {
            callback.onSuccess();
        }
    }

    /**
     * Always throws IllegalArgumentException, so a null array stops syncEntityTypes before any
     * callback.
     */
    private static void throwNullArgument(int argumentIndex) {
        throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "entities", "rogo/iot/module/rogocore/cloudsync/CloudSyncApi", "syncEntities"));
    }

    /**
     * Dispatches one type to its list sync; the given callback decides whether the chain in
     * syncEntityTypes moves on, and a type without a case here never calls it.
     */
    private void syncEntityOfType(int entityType, SuccessStatusCallback callback) {
        ILogR.D(logTag, "syncEntity", entityType);
        switch (entityType) {
            case 1:
                syncDevices(callback);
                break;

            case 2:
                syncGroups(callback);
                break;

            case 3:
                syncLocations(callback);
                break;

            case 5:
                syncSchedules(callback);
                break;

            case 9:
                syncGroupMembers(callback);
                break;

            case 10:
                requestSyncUserInfo(callback);
                break;

            case 11:
                syncSmarts(callback);
                break;

            case 12:
                syncSmartTriggers(callback);
                break;

            case 13:
                syncSmartCmds(callback);
                break;

            case 20:
                syncLinkings(callback);
                break;

            case 255:
                syncProductModels(SmartSdk.isSupportModelDevelopment, callback);
                break;
        }

    }
    //endregion

    //region Convenience
    public void notifyEvent(IoTEventNotify event, String uuid, Object obj) {
        // The sink takes the id first, so the arguments are reordered here; the object may be null
        // for delete events.
        eventSink.onEvent(uuid, event, obj);
    }

    /**
     * Payload-less events go to the sink's onEventOnly, again with id and event swapped.
     */
    @Override
    public void onEventOnly(IoTEventNotify event, String uuid) {
        eventSink.onEventOnly(uuid, event);
    }

    public void notifyDeviceSynced(String uuid) {
        // Sends EDU with no object, unlike the sync paths that attach the fetched device.
        onEventOnly(IoTEventNotify.EDU, uuid);
    }

    /**
     * Nothing is cached here beyond the DAO; the sink learns the sync state through its own
     * setSyncDone.
     */
    public void refreshStatus() {
        // Only writes the app location id to the log.
        ILogR.D(logTag, "refreshStatus", getAppLocationId());
    }

    public CloudSession getCloudSession() {
        return cloudSession;
    }

    /**
     * The signed-in session: its token is the id token the sink last received with a request.
     */
    public static class CloudSession {
        /**
         * Null until setToken is called; the holder does no checks or copying.
         */
        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
    //endregion

    //region Callback
    public interface SyncResultCallback {
        /**
         * Called when the check ends; true if there are cloud changes to sync
         */
        void onComplete(boolean hasSyncContent);

        /**
         * Called when the check fails
         */
        void onFailure(int errorCode, String message);
    }
    //endregion
}
