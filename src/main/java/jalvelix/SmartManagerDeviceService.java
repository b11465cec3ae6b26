/*
 * Keeps devices, groups, smart scenes, schedules, triggers and firmware checks in step between the
 * cloud and the devices by sending binary command blocks to device or group addresses. A typical
 * operation takes a message id from nextSeq(), builds a block on the shared payloadBuilder
 * starting with startBlock, registers an ack callback under that id with putAckCallback, and then
 * sends the bytes through one of the execute methods. Some operations write the cloud first and
 * tell the device afterwards, undoing the cloud write when the device refuses. Others wait for the
 * device's reply before touching the cloud. Element info from AppDao supplies the address most
 * device commands go to.
 */
package jalvelix;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.IoTPlatform;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.callback.SuccessStatus;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.basesdk.utils.TimeUtil;
import rogo.iot.module.rogocore.sdk.callback.AckStatusCallback;
import rogo.iot.module.rogocore.sdk.define.IoTAckStatus;
import rogo.iot.module.rogocore.sdk.entity.IoTElementInfo;

/**
 * 此設備智能管理服務
 */
public abstract class SmartManagerDeviceService extends ManageDeviceService {
    private final String logTag = "RogoSmartManagerDeviceNewService";

    /**
     * Single builder shared by every command method. startBlock opens a block from three byte
     * codes and a message id, the set and append calls add fields in the order they are made, and
     * build() returns the bytes. One block must be finished and sent before the next startBlock,
     * because every method writes the same builder state.
     */
    private final MsgBlockBuilder payloadBuilder = new MsgBlockBuilder();
    /**
     * Monitor taken around builder use by syncSmartCmd, removeSmartCmd, the schedule methods'
     * callbacks and requestDeviceAdd. The group, sub-device, firmware, deleteSmart and
     * notifyDevicesChanged paths build their blocks without it.
     */
    private final Object payloadLock = new Object();

    /**
     * Only logs creation; the builder receives the app id bytes later, in run().
     */
    public SmartManagerDeviceService() {
        ILogR.D(logTag, "onCreate");
    }


    /**
     * 啟動服務，並設定來源id (app id)
     */
    @Override
    public void run() {
        super.run();
        // Runs after super.run(), so the base service has started before setPayload hands the app
        // id bytes to the shared builder.
        payloadBuilder.setPayload(getAppIdBytes());
    }


    /**
     * 设置设备群组
     *
     * @param device   内部设备对象
     * @param location 未使用的參數
     * @param group    群组对象
     */
    public void bindGroupByName(DeviceEntity device, String location, Group group, SuccessStatus callback) {
        // Goes through the same steps as bindGroup and sends the same 10/4/10 block, so keep the
        // two in step when changing either.
        ILogR.D(logTag, "bindGroup", getJsonHelper().toJson(device));

        // Element info for the device from AppDao; index 1 is the address the finished block goes
        // to at the end of the method.
        int[] cachingInfo = AppDao.getOrCreateElementInfo(device);

        // The same id tags the block and keys the ack callback registered below, which is how the
        // device's reply is matched to this call.
        int msgId = nextSeq();
        // Block 10/4/10 holds the device eid, the target group's element id and the device's extra
        // hex data. It is built before the same-group check, so a refused call still uses up a
        // message id.
        payloadBuilder.startBlock((byte) 10, (byte) 4, (byte) 10, msgId)
                .appendInts67(device.getEid(), group.getElementId()).appendHex98(device.getExtInfo().getHexData()).build();

        // Already in the requested group: the caller hears false at once, no block is sent and the
        // device object is left as it was.
        if (group.getUuid().equals(device.getGroupId())) {
            callback.onStatus(false);
            return;
        }

        // Current group found by the device's group uuid. It is null when the device has no group
        // or the group is not stored locally, and then no old group element id is written into the
        // block.
        Group ownGroup = AppDao.getDao().getItem(Group.class, "uuid", device.getGroupId());
        // 取出旧有群组,依远程规则为fill
        if (ownGroup != null) {
            // setValue16 writes the old group's element id into the block built above; the build()
            // call passed to the send at the end yields the bytes that actually go out.
            payloadBuilder.setValue16(ownGroup.getElementId());
        }
        // 更新新设备群组
        String oldGroupId = device.getGroupId();
        // The device object moves to the new group before any reply. The failure and timeout
        // branch puts oldGroupId back, and the success branch sends this new id to the cloud.
        device.setGroupId(group.getUuid());


        /**
         * 事件回調处理
         *
         */
        putAckCallback(msgId, new AckStatusCallback(5000L, 0, true) {
            @Override
            public void onStatus(int id, IoTAckStatus status, int tid) {
                // The ack window is 5000 ms. On success the caller's answer follows the cloud
                // update, so a device that accepted the move still yields false if
                // updateDeviceGroup fails, and the local object then keeps the new group id.
                switch (status) {
                    case RepliedStatusFailure:
                    case Timeout:
                        // The device kept its old group, so the device object takes it back.
                        device.setGroupId(oldGroupId);
                        callback.onStatus(false);
                        break;
                    case RepliedStatusSuccess:

                        getCloud().updateDeviceGroup(device.getUuid(), device.getGroupId(), new ValueCallback<DeviceEntity>() {
                            @Override
                            public void onValue(DeviceEntity value) {
                                callback.onStatus(true);
                            }

                            @Override
                            public void onFailure(int reason, String desc) {
                                callback.onStatus(false);
                            }
                        });
                        break;
                    // Any other status, such as Retry, is ignored here and does not answer the
                    // caller.
                    default:
                        break;
                }
            }
        });

        // Sent last, after putAckCallback has registered the handler for msgId, at high priority
        // to index 1 of the element info.
        executeDeviceEidCmdHightPriority(cachingInfo[1], payloadBuilder.build(), true);
    }


    /**
     * 设置设备群组
     *
     * @param device 内部设备对象
     * @param group  群组对象
     */
    public void bindGroup(DeviceEntity device, Group group, SuccessStatus callback) {
        // Builds and sends the 10/4/10 group move, keeping the device object and the cloud in line
        // with the device's reply.
        ILogR.D(logTag, "bindGroup", getJsonHelper().toJson(device));

        // Element info whose index 1 is the destination of the send at the end of the method.
        int[] cachingInfo = AppDao.getOrCreateElementInfo(device);

        int msgId = nextSeq();
        // Example: a device with eid 12 moving to a group whose element id is 3 yields a 10/4/10
        // block carrying 12, then 3, then the device's extra hex data.
        payloadBuilder.startBlock((byte) 10, (byte) 4, (byte) 10, msgId)
                .appendInts67(device.getEid(), group.getElementId()).appendHex98(device.getExtInfo().getHexData()).build();

        // Equal uuids mean nothing would change, so false is returned before the old group is
        // looked up or anything is sent.
        if (group.getUuid().equals(device.getGroupId())) {
            callback.onStatus(false);
            return;
        }

        Group ownGroup = AppDao.getDao().getItem(Group.class, "uuid", device.getGroupId());
        // 取出旧有群组,依远程规则为fill
        if (ownGroup != null) {
            // Only an old group found locally contributes its element id; a device with no stored
            // old group sends the block without it.
            payloadBuilder.setValue16(ownGroup.getElementId());
        }
        // 更新新设备群组
        String oldGroupId = device.getGroupId();
        // Switched ahead of the reply; oldGroupId, captured just before, is what the failure and
        // timeout branch restores.
        device.setGroupId(group.getUuid());


        /**
         * 事件回調处理
         *
         */
        putAckCallback(msgId, new AckStatusCallback(5000L, 0, true) {
            @Override
            public void onStatus(int id, IoTAckStatus status, int tid) {
                // Failure and timeout both end with false after the old group is restored; only a
                // success reply reaches the cloud.
                switch (status) {
                    case RepliedStatusFailure:
                    case Timeout:
                        // The device kept its old group, so the device object takes it back.
                        device.setGroupId(oldGroupId);
                        callback.onStatus(false);
                        break;
                    case RepliedStatusSuccess:

                        // The cloud is given the device's current group id, which is the new group
                        // unless another call changed it in between.
                        getCloud().updateDeviceGroup(device.getUuid(), device.getGroupId(), new ValueCallback<DeviceEntity>() {
                            @Override
                            public void onValue(DeviceEntity value) {
                                callback.onStatus(true);
                            }

                            @Override
                            public void onFailure(int reason, String desc) {
                                callback.onStatus(false);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });

        // Sent only after putAckCallback has registered the handler for msgId.
        executeDeviceEidCmdHightPriority(cachingInfo[1], payloadBuilder.build(), true);
    }


    /**
     * 设置设备群组子设备
     *
     * @param device 内部设备对象
     * @param elms   对应元件id
     * @param group  群组对象
     */
    public void bindGroupCtlMember(DeviceEntity device, int[] elms, Group group, SuccessStatus callback) {
        ILogR.D(logTag, "bindGroupCtlMember", "elms", Arrays.toString(elms));

        // Null or empty elms is refused before any element info is fetched or message id taken.
        if (elms == null || elms.length == 0) {
            callback.onStatus(false);
            return;
        }

        // Element info for the device; index 1 is where the block is sent.
        int[] cachingInfo = AppDao.getOrCreateElementInfo(device);
        ILogR.D(logTag, "cachingInfo ", Arrays.toString(cachingInfo));
        int msgId = nextSeq();
        // Block 10/4/12 carries the device eid, the group element id, the elms list and then the
        // extra hex data. For elms {1, 2}, both element numbers follow the two ids.
        byte[] payload = payloadBuilder.startBlock((byte) 10, (byte) 4, (byte) 12, msgId)
                .appendInts67(device.getEid(), group.getElementId()).appendInts126(elms).appendHex98(device.getExtInfo().getHexData()).build();


        /**
         * 事件回調处理
         *
         */
        putAckCallback(msgId, new AckStatusCallback(5000L, 0, true) {
            @Override
            public void onStatus(int id, IoTAckStatus status, int tid) {
                // Only a success reply moves on to bindGroupMember, which writes the pairing to
                // the cloud and answers the caller itself. Failure and timeout answer false with
                // nothing stored.
                switch (status) {
                    case RepliedStatusFailure:
                    case Timeout:
                        callback.onStatus(false);
                        break;
                    case RepliedStatusSuccess:
                        bindGroupMember(group, device, elms, callback);
                        break;
                    default:
                        break;
                }
            }
        });
        ILogR.D(logTag, "bindGroupMember: ", ByteUtil.bytesToHex(payload));
        // Sent once the ack is registered; the hex dump logged just above is the same payload
        // array.
        executeDeviceEidCmdHightPriority(cachingInfo[1], payload, true);
    }


    /**
     * 群组 远程add，绑定群组id与设备id绑定
     *
     * @param group
     * @param device
     * @param elms
     * @param callback
     */
    public void bindGroupMember(Group group, DeviceEntity device, int[] elms, SuccessStatus callback) {
        // Looks up the existing pair record by group uuid and device uuid, so repeated binds reuse
        // one record instead of making a second.
        GroupMember cm = AppDao.getDao().getItem(GroupMember.class, KeyNames.GROUP_DEVICE_PAIR, new Object[]{group.getUuid(), device.getUuid()});
        if (cm == null) {
            // No record yet: a new one pairs the two uuids, and the cloud add below stores it.
            cm = new GroupMember(group.getUuid(), device.getUuid());
        }
        // The element list replaces whatever the record held before; the caller's result follows
        // only the cloud add.
        cm.setElms(elms);
        getCloud().addGroupMember(cm, new ValueCallback<GroupMember>() {
            @Override
            public void onValue(GroupMember value) {
                callback.onStatus(true);
            }

            @Override
            public void onFailure(int reason, String desc) {
                ILogR.D(logTag, reason, desc);
                callback.onStatus(false);
            }
        });
    }


    /**
     * 解除设备 绑定群组设定
     *
     * @param device 设备
     * @param group  群组
     */
    public void unboundGroupMember(DeviceEntity device, Group group, SuccessStatus callback) {
        ILogR.D(logTag, "unboundGroupMember");
        // Element info for the device; index 1 is where the unbind block goes.
        int[] cachingInfo = AppDao.getOrCreateElementInfo(device);

        int msgId = nextSeq();
        // Block 10/4/11 starts with a flag value of 1 when the group's type is 100 and 0
        // otherwise. The device eid, the group element id and the extra hex data follow.
        byte[] outBytes = payloadBuilder.startBlock((byte) 10, (byte) 4, (byte) 11, msgId)
                .setValues(group.getType() == 100 ? 1 : 0, 0)
                .appendInts67(device.getEid(), group.getElementId()).appendHex98(device.getExtInfo().getHexData()).build();

        /**
         * 事件回調处理
         *
         */
        putAckCallback(msgId, new AckStatusCallback(5000L, 0, true) {
            @Override
            public void onStatus(int id, IoTAckStatus status, int tid) {
                // Failure and timeout answer false, and the cloud pair record stays as it is.
                switch (status) {
                    case RepliedStatusFailure:
                    case Timeout:
                        callback.onStatus(false);
                        break;
                    case RepliedStatusSuccess:
                        // The pair record is looked up only after the device confirms; with no
                        // record there is nothing to remove from the cloud, and the unbind succeeds.
                        GroupMember cm = AppDao.getDao().getItem(GroupMember.class, KeyNames.GROUP_DEVICE_PAIR, new Object[]{group.getUuid(), device.getUuid()});
                        if (cm != null) {
                            getCloud().removeGroupMember(cm, new ValueCallback<GroupMember>() {
                                @Override
                                public void onValue(GroupMember value) {
                                    callback.onStatus(true);
                                }

                                @Override
                                public void onFailure(int reason, String desc) {
                                    callback.onStatus(false);
                                }
                            });
                        } else {
                            callback.onStatus(true);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Sent after the ack callback is in place; the cloud is only touched from the success
        // branch.
        executeDeviceEidCmdHightPriority(cachingInfo[1], outBytes, true);
    }


    /**
     * 同步智能指令
     *
     * @param smart
     */
    public void syncSmartCmd(final Smart smart) {
        // Holds payloadLock for the whole build and send, so no other locked caller starts a block
        // in between.
        synchronized (payloadLock) {
            // Type 2 falls through to default when its sub type is at most 1, so only type 2 with
            // a sub type above 1 sends nothing. For example, type 2 with sub 1 sends, type 2 with
            // sub 3 does not, and type 5 sends.
            switch (smart.getType()) {
                case 2:
                    if (smart.getSubType() > 1) {
                        break;
                    }
                // Block 10/11/1 with the smart id as a short goes to group address 49152, the
                // address removeSmartCmd, deleteSmart and most schedule methods also use.
                default: {
                    int msgId = nextSeq();
                    payloadBuilder.startBlock((byte) 10, (byte) 11, (byte) 1, msgId)
                            .appendShort80(smart.getSmartId());
                    // No ack callback is registered here, so the outcome of this send is not
                    // reported to anyone.
                    executeGroupCmd(49152, payloadBuilder.build());
                    break;
                }
            }
        }
    }


    /**
     * 移除智能指令
     *
     * @param smart
     */
    public void removeSmartCmd(Smart smart) {
        // A null smart does nothing.
        if (smart != null) {
            synchronized (payloadLock) {
                int msgId = nextSeq();
                // Block 10/11/-1 with the smart id has the same layout syncSmartCmd uses, with -1
                // in place of 1. It is sent to group 49152 without an ack callback.
                payloadBuilder.startBlock((byte) 10, (byte) 11, (byte) -1, msgId)
                        .appendShort80(smart.getSmartId());
                executeGroupCmd(49152, payloadBuilder.build());
            }
        }
    }


    /**
     * 删除智能
     *
     * @param uuid
     * @param callback
     */
    public void deleteSmart(String uuid, RequestCallback<Boolean> callback) {
        // When the cloud is offline, the whole call is posted again after 5000 ms, repeating until
        // isCloudOnline() is true; the caller hears nothing until then.
        if (isCloudOnline()) {
            // Unknown uuids fail with -1, and no block is sent.
            Smart smart = AppDao.getDao().getItem(Smart.class, "uuid", uuid);
            if (smart != null) {
                int msgId = nextSeq();
                // Block 9/11/4 with the smart id goes to group 49152 at high priority before the
                // cloud removal, and it is not withdrawn if the cloud call fails.
                payloadBuilder.startBlock((byte) 9, (byte) 11, (byte) 4, msgId)
                        .appendShort80(smart.getSmartId());
                executeGroupCmdHightPriority(49152, payloadBuilder.build());

                // The caller's result follows only the cloud removal; no device reply is awaited
                // for the block above.
                getCloud().removeSmart(smart, new ValueCallback<Smart>() {
                    @Override
                    public void onValue(Smart value) {
                        // The success answer is given while holding payloadLock, so it waits for
                        // any locked builder use in progress.
                        synchronized (payloadLock) {

                            callback.onSuccess(true);
                        }
                    }

                    @Override
                    public void onFailure(int reason, String desc) {
                        callback.onFailure(reason, desc);
                    }
                });
            } else {
                callback.onFailure(-1, "Not found smart id");
            }
        } else {
            IoTPlatform.facRunnableHandler().postDelayed(() -> deleteSmart(uuid, callback), 5000L);
        }
    }

    /**
     * 绑定智能指令
     *
     * @param smart
     * @param cmd
     * @param callback
     */
    public void bindSmartCmd(Smart smart, SmartCmd cmd, RequestCallback<SmartCmd> callback) {
        ILogR.D(logTag, "bindSmartCmd");

        // Only target type 1 is accepted; anything else fails with code 30 before any cloud call.
        if (cmd.getTarget() != 1) {
            callback.onFailure(30, "does not support bind cmd to group or location");
            return;
        }

        // Runs once the command is saved in the cloud, then tries to push it to the target device
        // and reports from the device's reply.
        ValueCallback<SmartCmd> c = new ValueCallback<SmartCmd>() {
            @Override
            public void onValue(final SmartCmd value) {
                DeviceEntity obj = AppDao.getDao().getItem(DeviceEntity.class, "uuid", value.getTargetId());
                if (obj != null) {
                    // The target's node id must be positive and its element info cached. Otherwise
                    // the cloud save alone counts as success, and nothing is sent to the device.
                    final int eid = obj.getNodeId();
                    int[] cachingInfo = AppDao.getElementInfo(obj.getUuid());
                    if (cachingInfo == null || eid <= 0) {
                        callback.onSuccess(value);
                    } else {
                        // The ack window is 4000 ms; the packageSize in the reply is what the
                        // success branch compares with cfm.
                        syncSmartCmdToDevice(cachingInfo, value, smart.getSmartId(), new AckStatusCallback(4000L, 1, true) {
                            @Override
                            public void onStatus(int type, IoTAckStatus status, int packageSize) {
                                ILogR.D(logTag, "bindSmartCmd", status, packageSize);
                                switch (status) {
                                    case RepliedStatusSuccess:
                                        // The reply's packageSize becomes the command's cfm when
                                        // they differ; for example, cfm 2 and packageSize 3 stores
                                        // 3 in the cloud. The caller is told success whether or
                                        // not that update works.
                                        if (value.getCfm() != packageSize) {
                                            value.setCfm(packageSize);
                                            getCloud().updateSmartCmd(value, new ValueCallback<SmartCmd>() {
                                                @Override
                                                public void onValue(SmartCmd value) {
                                                    callback.onSuccess(value);
                                                }

                                                @Override
                                                public void onFailure(int reason, String desc) {
                                                    callback.onSuccess(value);
                                                }
                                            });
                                        } else {
                                            callback.onSuccess(value);
                                        }
                                        break;
                                    case RepliedStatusFailure:
                                        // A refused command is removed from the cloud again. The
                                        // caller then hears failure with packageSize as the code,
                                        // or the removal's own error.
                                        getCloud().removeSmartCmd(value, new ValueCallback<SmartCmd>() {
                                            @Override
                                            public void onValue(SmartCmd value) {
                                                callback.onFailure(packageSize, "Reply failure");
                                            }

                                            @Override
                                            public void onFailure(int reason, String desc) {
                                                callback.onFailure(reason, desc);
                                            }
                                        });
                                        break;
                                    // A timeout counts as success, and the cloud record stays.
                                    case Timeout:
                                        callback.onSuccess(value);
                                        break;
                                    // Retry resends getPayload() at high priority to the cached
                                    // address at index 1.
                                    case Retry:
                                        executeDeviceEidCmdHightPriority(cachingInfo[1], getPayload(), false);
                                        break;
                                }
                            }
                        });
                    }
                } else {
                    // A target not stored locally has nothing to send to either: the cloud save
                    // alone counts as success, as above.
                    callback.onSuccess(value);
                }
            }

            @Override
            public void onFailure(int reason, String desc) {
                callback.onFailure(reason, desc);
            }
        };
        // cfm is raised before the save, so the cloud stores the increased value.
        cmd.increaseCfm();
        // A command without a uuid is added and one with a uuid is updated; both paths end in the
        // callback above.
        if (cmd.getUuid() == null) {
            getCloud().addSmartCmd(cmd, c);
        } else {
            getCloud().updateSmartCmd(cmd, c);
        }
    }

    /**
     * 解除智能指令
     *
     * @param smart
     * @param cmd
     * @param callback
     */
    public void unboundSmartCmd(Smart smart, SmartCmd cmd, RequestCallback<SmartCmd> callback) {
        // A null smart fails with code 1 before any lookup.
        if (smart == null) {
            callback.onFailure(1, "unboundSmartTrigger failure by smart is null");
            return;
        }

        // The target device must be stored locally; otherwise the call fails with code 10.
        DeviceEntity obj = AppDao.getDao().getItem(DeviceEntity.class, "uuid", cmd.getTargetId());
        if (obj == null) {
            callback.onFailure(10, "not found this device on this smart cmd");
            return;
        }
        // Cached element info for the target; index 1 is the address a Retry resends to.
        final int[] cachingInfo = AppDao.getElementInfo(obj.getUuid());

        // The device is told first; the cloud record is removed only from its reply.
        syncSmartCmdRemove(cachingInfo, smart.getSmartId(), new AckStatusCallback(4000L, 1, true) {
            @Override
            public void onStatus(int type, IoTAckStatus status, int packageSize) {
                ILogR.D(logTag, "unboundSmartCmd", status, packageSize);

                switch (status) {
                    // Both a success and a failure reply remove the command from the cloud, so a
                    // device that refused still ends with no cloud record. On success the caller
                    // gets the original cmd.
                    case RepliedStatusSuccess:
                    case RepliedStatusFailure:
                        //移除智能指令
                        getCloud().removeSmartCmd(cmd, new ValueCallback<SmartCmd>() {
                            @Override
                            public void onValue(SmartCmd value) {
                                ILogR.D(logTag, "remove smartcmd by replied status failure");
                                callback.onSuccess(cmd);
                            }

                            @Override
                            public void onFailure(int reason, String desc) {
                                callback.onFailure(reason, desc);
                            }
                        });
                        break;
                    // A timeout fails with code 20 and the status name, leaving the cloud record
                    // in place.
                    case Timeout:
                        callback.onFailure(20, status.name());
                        break;
                    // Retry resends getPayload() to the cached address without waiting for a new
                    // registration.
                    case Retry:
                        executeDeviceEidCmdHightPriority(cachingInfo[1], getPayload(), false);
                        break;
                }
            }
        });
    }

    /**
     * @param smart
     * @param date
     * @param weekday
     * @param mainDevId
     * @param smartIdMaps
     * @param callback
     */
    public void bindSmartDeviceSchedule(Smart smart, int date, int[] weekday, String mainDevId,
                                        HashMap<Integer, int[]> smartIdMaps, final ValueCallback<SmartSchedule> callback) {
        // A main device with no cached element info could not be told of the schedule, so none is
        // saved in the cloud.
        if (AppDao.getElementInfo(mainDevId) == null) {
            callback.onFailure(-1, "not found main device in database");
            return;
        }
        // Schedule owned by the smart with owner type 11 and mode 0, its time and weekdays set
        // from date through the ToUtc0 setters.
        final SmartSchedule smartTimerEntity = new SmartSchedule();
        smartTimerEntity.setOwnerId(smart.getUuid());
        smartTimerEntity.setOwnerType(11);
        smartTimerEntity.setTimeToUtc0(date);
        smartTimerEntity.setWeekdaysToUtc0(date, weekday);
        smartTimerEntity.setMode(0);
        // The command set carries the smart id and the per-element map that the device block below
        // is built from.
        smartTimerEntity.setCmd(new SmartCmdSet(smart.getSmartId(), smartIdMaps));

        // The product id is stored as the schedule's partner.
        smartTimerEntity.setPartner(getProductId());

        smartTimerEntity.setTimeToUtc0(date);
        // The schedule is saved in the cloud first; only the success branch builds and sends the
        // device block.
        getCloud().addSchedule(smartTimerEntity, new ValueCallback<SmartSchedule>() {
            @Override
            public void onValue(final SmartSchedule timerEntity) {

                // The main device's element info, checked on entry, is read again after the cloud
                // save succeeds.
                int[] cachingInfo = AppDao.getElementInfo(mainDevId);

                // 发送指令给设备端
                synchronized (payloadLock) {
                    int msgId = nextSeq();
                    // Block 10/11/14 starts with the smart id, then element info indices 0, 1, 3
                    // and 2 in that order, then the number of map entries.
                    payloadBuilder.startBlock((byte) 10, (byte) 11, (byte) 14, msgId)
                            .appendInts84(smart.getSmartId(), cachingInfo[0], cachingInfo[1], cachingInfo[3], cachingInfo[2], smartIdMaps.size());

                    // One target entry per map entry, in the HashMap's iteration order.
                    for (Map.Entry<Integer, int[]> dp : smartIdMaps.entrySet()) {

                        // 取值
                        int[] values = dp.getValue();
                        // Each entry's values are followed by two zeros and then the map key; for
                        // example, key 7 with values {1, 2} gives {1, 2, 0, 0, 7}.
                        int[] result = new int[values.length + 3];

                        int index = 0;
                        for (int value : values) {
                            result[index++] = value;
                        }
                        result[index++] = 0;
                        result[index++] = 0;

                        result[index++] = dp.getKey();

                        payloadBuilder.appendTargetCmd(result);
                    }

                    byte[] payload = payloadBuilder.build();
                    // The ack window is 15000 ms, wider than any other ack window in this class.
                    putAckCallback(msgId, new AckStatusCallback(15000L) {

                        @Override
                        public void onStatus(int type, IoTAckStatus status, int packageSize) {
                            switch (status) {
                                case RepliedStatusSuccess:
                                    // On success the callback is first removed by the id the
                                    // status carries. A follow-up block is then sent, and the
                                    // caller gets the saved schedule.
                                    removeAckById(type);
                                    ILogR.D(logTag, "bindSmartDeviceSchedule: with reply success ");
                                    // 通知排程更新
                                    payloadBuilder.startBlock((byte) 10, (byte) 11, (byte) 12, nextSeq());
                                    payloadBuilder.setValue16(smart.getSmartId());
                                    payloadBuilder.appendUuidString(timerEntity.getUuid());
                                    payloadBuilder.appendMinuteSchedule(timerEntity.getAppTime(), timerEntity.getAppWeekdays());
                                    // Sent as a group command to element info index 1, not to
                                    // group 49152 as in bindSmartSchedule.
                                    executeGroupCmdHightPriority(cachingInfo[1], payloadBuilder.build());

                                    callback.onValue(timerEntity);
                                    break;
                                case RepliedStatusFailure:
                                case Timeout:
                                    ILogR.D(logTag, "bindSmartDeviceSchedule: with reply", status);
                                    // On failure or timeout the schedule just created in the cloud
                                    // is removed through removeSchedule with its uuid, and the
                                    // caller hears failure either way.
                                    getCloud().removeSchedule(timerEntity.getUuid(), new ValueCallback<SmartSchedule>() {
                                        @Override
                                        public void onValue(SmartSchedule value) {
                                            callback.onFailure(-1, "device not response or response failure");
                                        }

                                        @Override
                                        public void onFailure(int reason, String desc) {
                                            callback.onFailure(-1, "device not response or response failure");
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    ILogR.D(logTag, "syncSmartCmdToDevice: ", ByteUtil.bytesToHex(payload));

                    // Sent after the ack is registered, still inside payloadLock.
                    executeDeviceEidCmdHightPriority(cachingInfo[1], payload, false);

                }
            }

            @Override
            public void onFailure(int reason, String desc) {
                callback.onFailure(reason, desc);
            }
        });
    }


    /**
     * 绑定计时智能
     *
     * @param smart
     * @param date
     * @param weekday
     * @param callback
     */
    public void bindSmartSchedule(Smart smart, int date, int[] weekday, final ValueCallback<SmartSchedule> callback) {
        // Builds the same kind of schedule as bindSmartDeviceSchedule, but its command set holds
        // only the smart id, and no device is checked before the cloud save.
        final SmartSchedule smartTimerEntity = new SmartSchedule();
        smartTimerEntity.setOwnerId(smart.getUuid());
        smartTimerEntity.setOwnerType(11);
        smartTimerEntity.setTimeToUtc0(date);
        smartTimerEntity.setWeekdaysToUtc0(date, weekday);
        smartTimerEntity.setMode(0);
        smartTimerEntity.setCmd(new SmartCmdSet(smart.getSmartId()));

        smartTimerEntity.setPartner(getProductId());

        //存回資料庫
        getCloud().addSchedule(smartTimerEntity, new ValueCallback<SmartSchedule>() {
            @Override
            public void onValue(final SmartSchedule timerEntity) {

                synchronized (payloadLock) {
                    // 通知排程更新
                    payloadBuilder.startBlock((byte) 10, (byte) 11, (byte) 12, nextSeq());
                    // The 10/11/12 block holds the smart id as a 16-bit value, the schedule's uuid
                    // string, then its app time and weekdays as a minute schedule.
                    payloadBuilder.setValue16(smart.getSmartId());
                    payloadBuilder.appendUuidString(timerEntity.getUuid());
                    payloadBuilder.appendMinuteSchedule(timerEntity.getAppTime(), timerEntity.getAppWeekdays());
                    // Sent to group 49152 without an ack callback; the caller is answered right
                    // after the send, inside payloadLock.
                    executeGroupCmdHightPriority(49152, payloadBuilder.build());
                    callback.onValue(timerEntity);
                }
            }

            @Override
            public void onFailure(int reason, String desc) {
                callback.onFailure(reason, desc);
            }
        });
    }

    /**
     * 更新计时智能
     *
     * @param smart
     * @param smartTimer
     * @param callback
     */
    public void updateSmartSchedule(Smart smart, SmartSchedule smartTimer, ValueCallback<SmartSchedule> callback) {
        // The cloud update comes first; a failure there is passed to the caller, and nothing is
        // sent.
        getCloud().updateSchedule(smartTimer, new ValueCallback<SmartSchedule>() {
            @Override
            public void onValue(final SmartSchedule timerEntity) {

                synchronized (payloadLock) {
                    // 通知排程更新
                    payloadBuilder.startBlock((byte) 10, (byte) 11, (byte) 12, nextSeq());
                    payloadBuilder.setValue16(smart.getSmartId());
                    payloadBuilder.appendUuidString(timerEntity.getUuid());
                    payloadBuilder.appendMinuteSchedule(timerEntity.getAppTime(), timerEntity.getAppWeekdays());
                    // The same 10/11/12 notice as bindSmartSchedule, built from the schedule the
                    // cloud returned rather than the one passed in.
                    executeGroupCmdHightPriority(49152, payloadBuilder.build());
                    callback.onValue(timerEntity);
                }
            }

            @Override
            public void onFailure(int reason, String desc) {
                callback.onFailure(reason, desc);
            }
        });
    }

    /**
     * 获取計時指令
     *
     * @param timerId
     * @param callback
     */
    public void getSmartSchedule(String timerId, final ValueCallback<SmartSchedule> callback) {
        getCloud().loadSchedule(timerId, new ValueCallback<SmartSchedule>() {
            @Override
            public void onValue(SmartSchedule value) {
                // The owner smart is looked up locally; without it no block is sent, but the
                // loaded schedule still reaches the caller.
                Smart smart = AppDao.getDao().getItem(Smart.class, "uuid", value.getOwnerId());
                if (smart != null) {
                    synchronized (payloadLock) {
                        // Block 10/11/13 with the smart id, the schedule uuid and the minute
                        // schedule is sent to group 49152.
                        payloadBuilder.startBlock((byte) 10, (byte) 11, (byte) 13, nextSeq());
                        payloadBuilder.setValue16(smart.getSmartId());
                        payloadBuilder.appendUuidString(value.getUuid());
                        if (value != null) {
                            payloadBuilder.appendMinuteSchedule(value.getAppTime(), value.getAppWeekdays());
                        }
                        executeGroupCmdHightPriority(49152, payloadBuilder.build());
                    }
                }
                // Called after the send when a smart was found, and on its own when none was.
                callback.onValue(value);

            }

            @Override
            public void onFailure(int reason, String desc) {
                callback.onFailure(reason, desc);
            }
        });
    }

    /**
     * 发送创建感应触发命令
     *
     * @param smart
     * @param trigger
     * @param oldTrigger
     * @param callback
     */
    public void bindSmartTrigger(Smart smart, SmartTriggerRecord trigger, final SmartTriggerRecord oldTrigger, final ValueCallback<SmartTriggerRecord> callback) {
        // The trigger's device must be stored locally; otherwise the call fails with -1, and
        // nothing reaches the cloud.
        DeviceEntity device = AppDao.getDao().getItem(DeviceEntity.class, "uuid", trigger.getDevId());

        if (device != null) {
            // cfm is raised before the cloud save, as in bindSmartCmd.
            trigger.increaseCfm();
            ValueCallback<SmartTriggerRecord> c = new ValueCallback<SmartTriggerRecord>() {
                @Override
                public void onValue(final SmartTriggerRecord savedTrigger) {
                    ILogR.D(logTag, "create smart trigger to cloud success");
                    // Element info for the trigger device; index 1 is the Retry address.
                    int[] cachingInfo = AppDao.getOrCreateElementInfo(device);

                    // The ack window is 4000 ms; syncTriggerToDevice gets both the saved trigger
                    // and oldTrigger.
                    syncTriggerToDevice(cachingInfo, smart, savedTrigger, oldTrigger, new AckStatusCallback(4000L, 1, true) {
                        @Override
                        public void onStatus(int type, IoTAckStatus status, int packageSize) {
                            ILogR.D(logTag, "bindSmartTriggerInternal", status, packageSize);
                            switch (status) {
                                case RepliedStatusSuccess:
                                    // A differing packageSize is stored as cfm through
                                    // updateSmartTrigger, whose result goes straight to the
                                    // caller's callback. An equal one answers with the saved
                                    // trigger.
                                    if (savedTrigger.getCfm() != packageSize) {
                                        savedTrigger.setCfm(packageSize);
                                        getCloud().updateSmartTrigger(savedTrigger, callback);
                                    } else {
                                        callback.onValue(savedTrigger);
                                    }
                                    break;
                                // A refused trigger fails with -1 and, unlike in bindSmartCmd,
                                // stays in the cloud.
                                case RepliedStatusFailure:
                                    callback.onFailure(-1, status.name());
                                    break;
                                // A timeout counts as success.
                                case Timeout:
                                    callback.onValue(savedTrigger);
                                    break;
                                case Retry:
                                    executeDeviceEidCmdHightPriority(cachingInfo[1], getPayload(), true);
                                    break;
                            }
                        }
                    });

                }

                @Override
                public void onFailure(int reason, String desc) {
                    ILogR.D(logTag, "bindSmartTrigger failure", reason, desc);
                    callback.onFailure(reason, desc);
                }
            };

            // The trigger is added when it has no uuid and updated otherwise.
            if (trigger.getUuid() == null) {
                getCloud().addSmartTrigger(trigger, c);
            } else {
                getCloud().updateSmartTrigger(trigger, c);
            }
        } else {
            callback.onFailure(-1, "trigger not found device in database");
        }
    }


    /**
     * 解除触发指令
     *
     * @param smart
     * @param record
     * @param callback
     */
    public void unboundSmartTrigger(Smart smart, SmartTriggerRecord record, RequestCallback<SmartTriggerRecord> callback) {

        // A null smart fails with code 1.
        if (smart == null) {
            callback.onFailure(1, "unboundSmartTrigger failure by smart is null");
            return;
        }
        DeviceEntity obj = AppDao.getDao().getItem(DeviceEntity.class, "uuid", record.getDevId());
        // When the device is not found locally the caller gets code 10, as in unboundSmartCmd.
        if (obj != null) {
            // Cached element info for the trigger device; index 1 is where a Retry resends.
            int[] cachingInfo = AppDao.getElementInfo(obj.getUuid());

            //移除智能触发指令
            syncSmartTriggerRemove(cachingInfo, smart.getSmartId(), new AckStatusCallback(4000L, 1, true) {
                @Override
                public void onStatus(int type, IoTAckStatus status, int packageSize) {
                    switch (status) {
                        // Only a success reply removes the trigger from the cloud by its uuid; the
                        // caller gets the record the cloud returns.
                        case RepliedStatusSuccess:
                            //移除 Trigger
                            getCloud().removeSmartTrigger(record.getUuid(), new ValueCallback<SmartTriggerRecord>() {
                                @Override
                                public void onValue(SmartTriggerRecord value) {
                                    callback.onSuccess(value);
                                }

                                @Override
                                public void onFailure(int reason, String desc) {
                                    callback.onFailure(reason, desc);
                                }
                            });
                            break;
                        // A timeout fails with code 20 and keeps the cloud record.
                        case Timeout:
                            callback.onFailure(20, status.name());
                            break;
                        case Retry:
                            executeDeviceEidCmdHightPriority(cachingInfo[1], getPayload(), false);
                            break;
                        // Any other status, including a failure reply, fails with packageSize as
                        // the code.
                        default:
                            callback.onFailure(packageSize, status.name());
                            break;
                    }
                }
            });
        } else {
            callback.onFailure(10, "not found this device on this smart trigger");
        }
    }

    /**
     * 設備改變
     *
     * @param deviceIds
     * @param account
     */
    @Override
    public void notifyDevicesChanged(Collection<String> deviceIds, int account) {
        // Groups the changed devices by element info index 1, gathering each device's index 0
        // value under it; devices with no cached info are skipped.
        HashMap<Integer, HashSet<Integer>> eids = new HashMap<>();

        for (String deviceId : deviceIds) {
            int[] info;
            if ((info = AppDao.getElementInfo(deviceId)) != null) {
                HashSet<Integer> sets = eids.get(info[1]);
                if (sets == null) {
                    sets = new HashSet<>();
                    eids.put(info[1], sets);
                }
                // A set, so a value seen twice under one key is listed once.
                sets.add(info[0]);
            }
        }
        // One 12/1/4 block is built per key, listing that key's values as shorts. For example,
        // infos {5, 100}, {6, 100} and {7, 200} give one block with 5 and 6 sent to 100 and one
        // block with 7 sent to 200.
        for (Map.Entry<Integer, HashSet<Integer>> set : eids.entrySet()) {
            // Each block is built and sent in turn on the shared builder without payloadLock.
            payloadBuilder.startBlock((byte) 12, (byte) 1, (byte) 4, nextSeq());
            for (Integer eid : set.getValue()) {
                payloadBuilder.appendShort64(eid);
            }
            // No ack callback is registered for these blocks.
            executeDeviceEidCmd(null, set.getKey(), payloadBuilder.build(), false);
        }
    }

    /**
     * 删除设备，并将删除消息发送到云端
     *
     * @param deviceUuid 内部设备uuid
     * @param keepGroup  删除旗標
     * @param callback   回調
     */
    @Override
    public void requestDeviceAdd(String deviceUuid, boolean keepGroup, RequestCallback<DeviceEntity> callback) {
        // Removes the device from the cloud first, then routes a 10/4/6 block for it through
        // handleCloudMessage.
        ILogR.D("deleteDevice force", keepGroup);
        // Unlike in deleteSmart, an offline cloud is not retried: code 23 comes back at once.
        if (isCloudOnline()) {
            synchronized (payloadLock) {
                // Unknown uuids fail with -1, and nothing is deleted.
                DeviceEntity device = AppDao.getDao().getItem(DeviceEntity.class, "uuid", deviceUuid);
                // When the uuid is not found locally the caller gets code -1.
                if (device != null) {
                    // clean data
                    getCloud().deleteDevice(deviceUuid, new ValueCallback<DeviceEntity>() {

                        @Override
                        public void onValue(DeviceEntity value) {
                            synchronized (payloadLock) {
                                ILogR.D("RequestDeleteDeviceCallback success");

                                // publish message to cloud
                                DeviceEntity info;
                                // Block 10/4/6 carries the deleted device's eid, plus its extra
                                // hex data when present.
                                payloadBuilder.startBlock((byte) 10, (byte) 4, (byte) 6, nextSeq())
                                        .appendShort64(value.getEid());
                                if (value.getExtInfo() != null && value.getExtInfo().getHexData() != null) {
                                    payloadBuilder.appendHex98(value.getExtInfo().getHexData());
                                }

                                // A device with a root is addressed through the root's location
                                // and eid; a device without one uses its own.
                                if (value.getRootUuid() != null) {
                                    info = AppDao.getDao().getItem(DeviceEntity.class, "uuid", value.getRootUuid());
                                    // If the root is not stored locally, no message is sent, yet
                                    // the caller still hears success.
                                    if (info != null) {
                                        handleCloudMessage(String.format(getDeviceCmdPathFormat(), getLocalId(), getProductId(), info.getLocationId(), info.getEid()), payloadBuilder.build());
                                    }
                                } else {
                                    // The topic is getDeviceCmdPathFormat() filled with the local
                                    // id, product id, location id and eid.
                                    handleCloudMessage(String.format(getDeviceCmdPathFormat(), getLocalId(), getProductId(), value.getLocationId(), value.getEid()), payloadBuilder.build());
                                }

                                callback.onSuccess(value);
                            }

                        }

                        @Override
                        public void onFailure(int reason, String desc) {
                            ILogR.D("RequestDeleteDeviceCallback failure", reason, desc);
                            callback.onFailure(reason, desc);
                        }
                    });
                } else {
                    callback.onFailure(-1, "Not found device id");
                }
            }

        } else {
            callback.onFailure(23, "Cloud Message Not Ready");
        }
    }

    /**
     * GETTING firmware version from device.
     *
     * @param deviceUuid id of device. the device should be add to manager.
     * @param setting    设置值
     * @param callback   回調
     */
    public void getFirmwareVersion(String deviceUuid, final int setting, final RequestCallback<Boolean> callback) {
        // The device must be stored locally; its element info index 1 is where the query goes.
        final DeviceEntity device = AppDao.getDao().getItem(DeviceEntity.class, "uuid", deviceUuid);
        // 取得cache資料
        int[] cInfo = AppDao.getOrCreateElementInfo(device);

        int msgId = nextSeq();
        // Block 12/15/-3 starts with setting as its first value, then the device eid.
        payloadBuilder.startBlock((byte) 12, (byte) 15, (byte) -3, msgId);
        payloadBuilder.setValues(setting, 0);
        payloadBuilder.appendShort64(device.getEid());
        final byte[] out = payloadBuilder.build();

        // A typed ack: the version string arrives in onAck, while onStatus reports only failures.
        putAckCallback(msgId, new TypedAckCallback<StringValue>(5000L) {
            @Override
            public void onAck(StringValue value) {
                ILogR.D(logTag, "STATUS_NOTIFY:onAckReplied: versionCode", value.getStringValue());

                // Only the last dot-separated part is used: '1.2.7' gives 7 and the path
                // '<productId>/rev7'. A last part that is not a whole number makes
                // Integer.parseInt throw.
                String[] versions = value.getStringValue().split("\\.");
                int lastVersion = Integer.parseInt(versions[versions.length - 1]);
                // add product
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("path", String.format("%s/rev%d", device.getProductId(), lastVersion));
                    jsonObject.put("from", "device");
                } catch (JSONException e) {
                    ILogR.E("checkFirmwareVersion set body failure", e.toString());
                }

                ILogR.D(logTag, "STATUS_NOTIFY:onAckReplied: versionCode", jsonObject.toString());
                dispatchCommand(new GetFirmwareVersionRequest(jsonObject.toString()) {
                    @Override
                    protected void onResult(String result) {
                        // The cloud answer is split on '/', and its fourth part is compared with
                        // the device's full version string. For example, 'a/b/c/1.2.8' against
                        // '1.2.7' gives true, and an equal string gives false. Fewer than four
                        // parts throws.
                        String[] items = result.split("/");
                        ILogR.D(logTag, "checkFirmwareVersion: onResult", result, value.getStringValue(), items[3]);
                        // The reported version is stored in firmVer, the field
                        // checkFirmwareVersion reads.
                        device.setFirmVer(value.getStringValue());
                        callback.onSuccess(!value.getStringValue().equals(items[3]));
                    }

                    @Override
                    protected void onError(int reason, String desc) {
                        ILogR.D(logTag, "checkFirmwareVersion: onError", reason, desc);
                        callback.onFailure(reason, desc);
                    }

                    @Override
                    protected void handleResponse(String content) {
                        ILogR.D(logTag, "checkFirmwareVersion: onItemResponse", content);
                    }
                });
            }

            @Override
            public void onStatus(int type, IoTAckStatus status, int count) {
                // Success only logs, since the answer comes through onAck. Failure and timeout
                // report the count as the error code, and Retry does nothing here.
                switch (status) {
                    case RepliedStatusSuccess:
                        ILogR.D(logTag, "getFirmwareVersion: RepliedStatusSuccess");
                        break;
                    case RepliedStatusFailure:
                    case Timeout:
                        ILogR.D(logTag, "getFirmwareVersion: Timeout");
                        callback.onFailure(count, "Get firmware failure!");
                        break;
                    case Retry:
                        break;
                }
            }
        });

        executeDeviceEidCmdHightPriority(cInfo[1], out, true);
    }


    /**
     * 檢查固件更新
     */
    public void checkFirmwareVersion(final String uuid, final RequestCallback<Boolean> callback) {
        final DeviceEntity device = AppDao.getDao().getItem(DeviceEntity.class, "uuid", uuid);
        // 取得cache資料
        int[] cInfo = AppDao.getOrCreateElementInfo(device);
        // The stored firmVer is parsed as in getFirmwareVersion: the last dot-separated part
        // becomes the revision number.
        String[] versions = device.getFirmVer().split("\\.");
        final int lastVersion = Integer.parseInt(versions[versions.length - 1]);

        // add product
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("path", String.format("%s/rev%d", device.getProductId(), lastVersion));
            jsonObject.put("from", "device");
        } catch (JSONException e) {
            ILogR.E("checkFirmwareVersion set body failure", e.toString());
        }


        dispatchCommand(new GetFirmwareVersionRequest(jsonObject.toString()) {
            @Override
            protected void onResult(String value) {
                // A fresh message id is taken once the cloud has answered, for the upgrade block
                // and its ack.
                int tid = nextSeq();
                String url = String.format("cloudconfig/ota?from=device&path=%s",
                        String.format("%s/rev%d", device.getProductId(), lastVersion)).replace("https://", "");
                SmartManagerDeviceService.this.payloadBuilder.startBlock((byte) 10, (byte) 15, (byte) -4, tid);
                // The builder is written inside a request callback without payloadLock, like the other
                // callback paths here.
                SmartManagerDeviceService.this.payloadBuilder.setValues(0, 1);
                // Block 10/15/-4 holds the values 0 and 1, the url string, then the device eid.
                SmartManagerDeviceService.this.payloadBuilder.appendString4(url);
                SmartManagerDeviceService.this.payloadBuilder.appendShort64(device.getEid());


                // The ack window is 5000 ms: success answers true, failure answers -1 and timeout
                // answers 20; Retry does nothing.
                AckStatusCallback ackStatusCallback = new AckStatusCallback(5000L, 1, true) {

                    @Override
                    public void onStatus(int type, IoTAckStatus status, int packageSize) {

                        switch (status) {
                            case RepliedStatusSuccess:
                                callback.onSuccess(true);
                                break;
                            case RepliedStatusFailure:
                                callback.onFailure(-1, "Send request failure");
                                break;
                            case Timeout:
                                callback.onFailure(20, "Timeout");
                                break;
                            case Retry:
                                break;
                        }
                    }
                };
                putAckCallback(tid, ackStatusCallback);
                // Sent to the element info address after the ack is registered.
                executeDeviceEidCmdHightPriority(cInfo[1], payloadBuilder.build(), true);
            }

            @Override
            protected void onError(int reason, String desc) {
                ILogR.D(logTag, "checkFirmwareVersion: onError", reason, desc);
                callback.onFailure(reason, desc);
            }

            @Override
            protected void handleResponse(String content) {
                ILogR.D(logTag, "checkFirmwareVersion: onItemResponse", content);
            }
        });
    }


    //======================================  設備數据 ======================================/


    public void addSubDeviceById(DeviceEntity device, String id, RequestCallback<DeviceEntity> callback) {
    }

    /**
     * 集線器配件
     *
     * @param mainDevice 主設備
     * @param accessory  小配件
     * @param callback   回調
     */
    public void addSubDevice(DeviceEntity mainDevice, DeviceEntity accessory, RequestCallback<DeviceEntity> callback) {
        // Saves the accessory in the cloud with state 0, then sends a 10/4/5 add block through the
        // main device. The cloud record is undone when the device refuses or stays silent.
        if (accessory != null) {
            // Taken before the cloud call; the block and its ack both use this id once the cloud
            // answers.
            final int tid = nextSeq();
            ILogR.D(logTag, "addSubDevice Type New");
            getCloud().addDeviceInternal(accessory, 0, new ValueCallback<DeviceEntity>() {
                @Override
                public void onValue(DeviceEntity value) {
                    ILogR.D(logTag, "addSubDevice Type New ", value.getLabel());
                    payloadBuilder.startBlock((byte) 10, (byte) 4, (byte) 5, tid);
                    // The block opens with the app UTC time value and 0, then the new device's
                    // uuid as hex.
                    payloadBuilder.setValues(TimeUtil.getAppUtc(), 0);
                    payloadBuilder.appendHexString(value.getUuid());
                    String mac = value.getMac();
                    // A mac containing '-' goes in through appendHex32, any other through
                    // appendUuid33.
                    if (mac.contains("-")) {
                        payloadBuilder.appendHex32(mac);
                    } else {
                        payloadBuilder.appendUuid33(mac);
                    }

                    // The device's group element id is sent when its group is stored locally, and
                    // 0 otherwise.
                    Group g = AppDao.getDao().getItem(Group.class, "uuid", value.getGroupId());

                    // The header ints are eid, 0 in the owner slot, node id, node type,
                    // manufacturer, device type, element count and group element id.
                    payloadBuilder.appendInts69(value.getEid(), 0, value.getNodeId(), value.getNodeType(), value.getManufacturer(), value.getDevType(), value.getElementIds().length, g != null ? g.getElementId() : 0);

                    // One entry per element id, holding the element's device type (or the device's
                    // own when the element's is 0) plus its attributes.
                    for (int eid : value.getElementIds()) {
                        IoTElementInfo info = value.getElementInfos().get(eid);
                        payloadBuilder.appendIntsWithList124(eid, info.getDevType() != 0 ? info.getDevType() : value.getDevType(), info.getAttrs());
                    }
                    if (value.getExtInfo().getHexData() != null) {
                        payloadBuilder.appendBytes98(ByteUtil.hexToBytes(value.getExtInfo().getHexData()));
                    }

                    // The block ends with the current time in milliseconds.
                    payloadBuilder.appendLongPositive124(new Date().getTime());

                    final byte[] payload = payloadBuilder.build();
                    final AckStatusCallback ackStatusCallback = new AckStatusCallback(8000L, 0, true) {
                        @Override
                        public void onStatus(int id, IoTAckStatus status, int tid) {
                            ILogR.D(logTag, "addAccessoryDevice", status, tid);

                            switch (status) {
                                case RepliedStatusSuccess:
                                    callback.onSuccess(value);
                                    break;
                                case RepliedStatusFailure:
                                case Timeout:
                                    // When the device refuses or times out, the new cloud record
                                    // is deleted through deleteDevice with its uuid, and the caller
                                    // hears failure either way.
                                    getCloud().deleteDevice(value.getUuid(), new ValueCallback<DeviceEntity>() {
                                        @Override
                                        public void onValue(DeviceEntity value) {
                                            callback.onFailure(tid, "Reply failure");
                                        }

                                        @Override
                                        public void onFailure(int reason, String desc) {
                                            callback.onFailure(reason, desc);
                                        }
                                    });
                                    break;
                                // Retry resends the same payload to the main device's eid.
                                case Retry:
                                    executeDeviceEidCmdHightPriority(mainDevice.getEid(), payload, true);
                                    break;
                            }
                        }
                    };
                    // The payload is stored on the callback as well as passed to the send.
                    ackStatusCallback.setPayload(payload);
                    ILogR.D("ackStatusCallback ,tid:", tid);
                    putAckCallback(tid, ackStatusCallback);
                    // The address is the main device's eid, not element info as in the group
                    // methods.
                    executeDeviceEidCmdHightPriority(mainDevice.getEid(), payload, true);
                }

                @Override
                public void onFailure(int reason, String desc) {
                    ILogR.D("DeviceAddCallback request cloud failure", reason, desc);
                    callback.onFailure(reason, desc);
                }
            });

        } else {
            callback.onFailure(1, "device iot is null or root id is not exist");
        }
    }

    /**
     * 新增子鍵
     *
     * @param mainDevice
     * @param element
     * @param iotElementInfo
     * @param callback
     */
    public void addElementDevice(final DeviceEntity mainDevice, final int element, final IoTElementInfo iotElementInfo, RequestCallback<DeviceEntity> callback) {
        // Sends a 10/4/7 block adding one element to the main device, and records the element
        // locally only after the device accepts it.
        if (mainDevice != null) {
            final int tid = nextSeq();

            ILogR.D(logTag, "addElementDevice Type New");
            payloadBuilder.startBlock((byte) 10, (byte) 4, (byte) 7, tid);
            payloadBuilder.appendShort64(mainDevice.getEid());
            // The element entry holds the element number, the device type and the attributes from
            // iotElementInfo.
            payloadBuilder.appendIntsWithList124(element, iotElementInfo.getDevType() != 0 ? iotElementInfo.getDevType() : 0, iotElementInfo.getAttrs());
            final byte[] payload = payloadBuilder.build();
            final AckStatusCallback ackStatusCallback = new AckStatusCallback(8000L, 0, true) {
                @Override
                public void onStatus(int id, IoTAckStatus status, int tid) {
                    ILogR.D(logTag, "Add sub account", status, tid);

                    switch (status) {
                        case RepliedStatusSuccess:
                            // The element's info is put into the device's map and the device saved
                            // with insertOrReplace; the cloud is not called here.
                            mainDevice.getElementInfos().put(element, iotElementInfo);
                            AppDao.getDao().insertOrReplace(mainDevice);
                            callback.onSuccess(mainDevice);
                            break;
                        case RepliedStatusFailure:
                        // Failure and timeout leave the element out and give the device's code, 0
                        // on a timeout.
                        case Timeout:
                            callback.onFailure(tid, status.name());
                            break;
                        // Retry resends the stored payload to the main device.
                        case Retry:
                            executeDeviceEidCmdHightPriority(mainDevice.getEid(), payload, true);
                            break;
                    }
                }
            };
            ackStatusCallback.setPayload(payload);
            ILogR.D("ackStatusCallback ,tid:", tid);
            putAckCallback(tid, ackStatusCallback);
            executeDeviceEidCmdHightPriority(mainDevice.getEid(), payload, true);

        } else {
            callback.onFailure(1, "device iot is null or root id is not exist");
        }
    }

    /**
     * 移除子鍵
     *
     * @param mainDevice
     * @param element
     * @param callback
     */
    public void removeElementDevice(final DeviceEntity mainDevice, final int element, RequestCallback<DeviceEntity> callback) {
        if (mainDevice != null) {
            final int tid = nextSeq();
            // Block 10/4/8 removes one element from the main device.
            payloadBuilder.startBlock((byte) 10, (byte) 4, (byte) 8, tid);
            // The eid and the element number follow as two short fields.
            payloadBuilder.appendShort64(mainDevice.getEid()).appendShortValue(element);

            final byte[] payload = payloadBuilder.build();
            final AckStatusCallback ackStatusCallback = new AckStatusCallback(8000L, 0, true) {
                @Override
                public void onStatus(int id, IoTAckStatus status, int tid) {
                    ILogR.D(logTag, "Add sub account", status, tid);

                    switch (status) {
                        case RepliedStatusSuccess:
                            // Removed from the map and saved locally only on a success reply;
                            // failure and timeout report the tid the ack passes and keep the
                            // element.
                            mainDevice.getElementInfos().remove(Integer.valueOf(element));
                            AppDao.getDao().insertOrReplace(mainDevice);
                            callback.onSuccess(mainDevice);
                            break;
                        case RepliedStatusFailure:
                        case Timeout:
                            callback.onFailure(tid, status.name());
                            break;
                        case Retry:
                            executeDeviceEidCmdHightPriority(mainDevice.getEid(), payload, true);
                            break;
                    }
                }
            };
            ackStatusCallback.setPayload(payload);
            ILogR.D("ackStatusCallback ,tid:", tid);
            putAckCallback(tid, ackStatusCallback);
            executeDeviceEidCmdHightPriority(mainDevice.getEid(), payload, true);
        } else {
            callback.onFailure(1, "device iot is null or root id is not exist");
        }
    }

    /**
     * 设备配对
     *
     * @param device
     * @param callback
     */
    public void addSubDeviceAuto(DeviceEntity device, RequestCallback<DeviceEntity> callback) {
        // Shorthand for addSubDeviceAt with state 0.
        addSubDeviceAt(device, 0, callback);
    }

    /**
     * Like addSubDevice, but the device must name a root, whose eid fills the owner slot and is
     * the send address; state is passed on to the cloud add.
     */
    public void addSubDeviceAt(final DeviceEntity device, int state, final RequestCallback<DeviceEntity> callback) {
        if (device != null && device.getRootUuid() != null) {
            final int tid = nextSeq();
            ILogR.D(logTag, "addSubDevice Type New");
            getCloud().addDeviceInternal(device, state, new ValueCallback<DeviceEntity>() {
                @Override
                public void onValue(DeviceEntity value) {
                    ILogR.D(logTag, "addSubDevice Type New ", value.getLabel());

                    payloadBuilder.startBlock((byte) 10, (byte) 4, (byte) 5, tid);
                    payloadBuilder.setValues(TimeUtil.getAppUtc(), 0);
                    payloadBuilder.appendHexString(value.getUuid());

                    String mac = value.getMac();
                    if (mac.contains("-")) {
                        payloadBuilder.appendHex32(mac);
                    } else {
                        payloadBuilder.appendUuid33(mac);
                    }

                    // The owner is looked up by root uuid only after the cloud save, and its eid
                    // is read directly, so the root must be stored locally.
                    DeviceEntity owner = AppDao.getDao().getItem(DeviceEntity.class,
                            "uuid", value.getRootUuid());

                    Group g = AppDao.getDao().getItem(Group.class, "uuid", value.getGroupId());

                    // Same header as in addSubDevice, with the owner's eid in the second slot.
                    payloadBuilder.appendInts69(value.getEid(), owner.getEid(), value.getNodeId(), value.getNodeType(), value.getManufacturer(), value.getDevType(), value.getElementIds().length, g != null ? g.getElementId() : 0);
                    for (int eid : value.getElementIds()) {
                        IoTElementInfo info = value.getElementInfos().get(eid);
                        payloadBuilder.appendIntsWithList124(eid, info.getDevType() != 0 ? info.getDevType() : value.getDevType(), info.getAttrs());
                    }
                    if (value.getExtInfo().getHexData() != null) {
                        payloadBuilder.appendBytes98(ByteUtil.hexToBytes(value.getExtInfo().getHexData()));
                    }

                    payloadBuilder.appendLongPositive124(new Date().getTime());

                    final byte[] payload = payloadBuilder.build();
                    final AckStatusCallback ackStatusCallback = new AckStatusCallback(8000L, 0, true) {
                        @Override
                        public void onStatus(int id, IoTAckStatus status, int tid) {
                            ILogR.D(logTag, "Add sub account", status, tid);
                            switch (status) {
                                case RepliedStatusSuccess:
                                    callback.onSuccess(value);
                                    break;
                                case RepliedStatusFailure:
                                // A refused or unanswered add deletes the cloud record again, and
                                // the caller hears failure.
                                case Timeout:
                                    getCloud().deleteDevice(value.getUuid(), new ValueCallback<DeviceEntity>() {
                                        @Override
                                        public void onValue(DeviceEntity value) {
                                            callback.onFailure(tid, "Reply failure");
                                        }

                                        @Override
                                        public void onFailure(int reason, String desc) {
                                            callback.onFailure(reason, desc);
                                        }
                                    });
                                    break;
                                case Retry:
                                    executeDeviceEidCmdHightPriority(owner.getEid(), payload, true);
                                    break;
                            }
                        }
                    };
                    ackStatusCallback.setPayload(payload);
                    ILogR.D("ackStatusCallback ,tid:", tid);
                    putAckCallback(tid, ackStatusCallback);
                    // Sent to the owner's eid, as is any Retry.
                    executeDeviceEidCmdHightPriority(owner.getEid(), payload, true);
                }

                @Override
                public void onFailure(int reason, String desc) {
                    ILogR.D("DeviceAddCallback request cloud failure", reason, desc);
                    callback.onFailure(reason, desc);
                }
            });

        } else {
            callback.onFailure(1, "device iot is null or root id is not exist");
        }
    }


    /**
     * Saves a device together with its IR data through addDeviceWithKeys, then sends the 10/4/5
     * add block through the root device.
     */
    public void addIrDevice(DeviceEntity defaultDevice,
                            Collection<IrData> irData,
                            RequestCallback<DeviceEntity> callback) {
        if (defaultDevice != null && defaultDevice.getRootUuid() != null) {
            final int tid = nextSeq();
            ILogR.D(logTag, "addIrDevice new", irData.size(), defaultDevice.getLabel());
            getCloud().addDeviceWithKeys(defaultDevice, irData, new ValueCallback<DeviceEntity>() {
                @Override
                public void onValue(DeviceEntity value) {
                    ILogR.D(logTag, "addIrDevice Type New ", value.getLabel());

                    payloadBuilder.startBlock((byte) 10, (byte) 4, (byte) 5, tid);
                    payloadBuilder.setValues(TimeUtil.getAppUtc(), 0);
                    payloadBuilder.appendHexString(value.getUuid());

                    // A mac containing '-' goes in through appendUuid33. Any other has its colons
                    // removed and goes through appendHex32; for example, 'AA:BB:CC' becomes
                    // 'AABBCC'.
                    String mac = value.getMac();
                    if (mac.contains("-")) {
                        payloadBuilder.appendUuid33(mac);
                    } else {
                        payloadBuilder.appendHex32(mac.replace(":", ""));
                    }

                    DeviceEntity owner = AppDao.getDao().getItem(DeviceEntity.class,
                            "uuid", value.getRootUuid());

                    Group g = AppDao.getDao().getItem(Group.class, "uuid", value.getGroupId());

                    payloadBuilder.appendInts69(value.getEid(), owner.getEid(), value.getNodeId(), value.getNodeType(), value.getManufacturer(), value.getDevType(), value.getElementIds().length, g != null ? g.getElementId() : 0);
                    for (int eid : value.getElementIds()) {
                        IoTElementInfo info = value.getElementInfos().get(eid);
                        // Each element's own device type is sent as it is, with no fallback to the
                        // device's type.
                        payloadBuilder.appendIntsWithList124(eid, info.getDevType(), info.getAttrs());
                    }
                    if (value.getExtInfo().getHexData() != null) {
                        payloadBuilder.appendBytes98(ByteUtil.hexToBytes(value.getExtInfo().getHexData()));
                    }

                    payloadBuilder.appendLongPositive124(new Date().getTime());

                    final byte[] payload = payloadBuilder.build();
                    final AckStatusCallback ackStatusCallback = new AckStatusCallback(8000L, 0, true) {
                        @Override
                        public void onStatus(int id, IoTAckStatus status, int tid) {
                            ILogR.D(logTag, "Add sub account", status, tid);
                            // Only a failure reply deletes the cloud record; a timeout counts as
                            // success, like a confirmed reply.
                            switch (status) {
                                case RepliedStatusFailure:
                                    getCloud().deleteDevice(value.getUuid(), new ValueCallback<DeviceEntity>() {
                                        @Override
                                        public void onValue(DeviceEntity value) {
                                            callback.onFailure(tid, "Reply failure");
                                        }

                                        @Override
                                        public void onFailure(int reason, String desc) {
                                            callback.onFailure(reason, desc);
                                        }
                                    });
                                    break;
                                case Timeout:
                                case RepliedStatusSuccess:
                                    callback.onSuccess(value);
                                    break;
                                case Retry:
                                    executeDeviceEidCmdHightPriority(owner.getEid(), payload, true);
                                    break;
                            }
                        }
                    };
                    ackStatusCallback.setPayload(payload);
                    ILogR.D("ackStatusCallback ,tid:", tid);
                    putAckCallback(tid, ackStatusCallback);
                    executeDeviceEidCmdHightPriority(owner.getEid(), payload, true);
                }

                @Override
                public void onFailure(int reason, String desc) {
                    callback.onFailure(reason, desc);
                }
            });

        } else {
            callback.onFailure(1, "device iot is null or root id is not exist");
        }
    }


}
