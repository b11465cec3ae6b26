/*
 * Sends device commands as binary packets: each method draws a sequence number, fills a block on
 * the shared builder, and usually registers a TypedAckCallback under that number so the reply can
 * be matched. Device commands go out through executeDeviceEidCmd to an element or eid target
 * looked up in AppDao. The IR queries and the fallback in requestDeviceAdd go through
 * handleLocalMessage on a formatted topic path instead. Linking and adding devices also call the
 * cloud client, and the results reach the caller through RequestCallback or the ack callback.
 */
package jalvelix;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.sdk.define.IoTAckStatus;

/**
 * Builds device command packets on a single shared MsgBlockBuilder; each packet must be started,
 * filled and built before another caller starts a new one, which is what the packetBuilderLock blocks guard.
 */
public abstract class ManageDeviceService extends RogoSmartMqttService {

    private final String logTag = "RogoSmartManageDeviceService";

    /**
     * One instance serves the whole service, and the payload set in run() is applied to this same
     * object rather than per packet.
     */
    private MsgBlockBuilder packetBuilder = new MsgBlockBuilder();

    /**
     * Every start-to-build sequence in this class synchronizes on this object, including the one
     * inside the timeout branch of requestDeviceAdd.
     */
    private Object packetBuilderLock = new Object();

    public ManageDeviceService() {
        ILogR.D(logTag, "onCreate");
    }


    @Override
    public void run() {
        super.run();
        // The app id is known only after super.run(), so packets built before run() carry the
        // builder's default source id.
        packetBuilder.setPayload(getAppIdBytes());
    }


    /**
     * Reports success(true) with no packet sent when the device already points at this linking,
     * and success(false) when mode 1 has no usable scene id. A missing device, linking or element info
     * goes to onFailure.
     */
    public void linkServiceToDevice(String linkingUuid, @Nullable String sceneId, String uuid, final RequestCallback<Boolean> callback) {
        // The device and the linking are both looked up by their uuid field in the local DAO, and
        // each missing one ends in onFailure with code -1 further down.
        final DeviceEntity device = AppDao.getDao().getItem(DeviceEntity.class, "uuid", uuid);
        if (device != null) {
            final Linking linking = AppDao.getDao().getItem(Linking.class, "uuid", linkingUuid);
            if (linking != null) {
                // adding is false only when the device's stored linking id equals this linking's
                // uuid; a stored null or a different uuid means a packet is sent.
                boolean adding = device.getExtraInfo().getLinkingSpotifyId() == null || !device.getExtraInfo().getLinkingSpotifyId().equals(linking.getUuid());
                if (!adding) {
                    callback.onSuccess(true);
                } else {
                    synchronized (packetBuilderLock) {
                        // The sequence number both tags the packet and keys the ack callback
                        // registered below, which is how the reply finds this request.
                        final int seq = nextSeq();
                        // mode 2 when the linking service carries credentials, otherwise a scene id is sent
                        final byte mode = (byte) (linking.getExtraInfo() == null || linking.getExtraInfo().getCredentials() == null ? 1 : 2);
                        // The block carries mode in its values, then the device eid and the
                        // linking id appended next, then either a scene id or the credentials.
                        packetBuilder.startBlock((byte) 0X0A, (byte) 0XF0, (byte) 0XC2, seq).setValues(mode, 0);
                        packetBuilder.appendShort64(device.getEid());
                        packetBuilder.appendString(linking.getLinkingInfo().getId());
                        if (mode == 1) {
                            // A scene id made only of spaces, such as "  ", trims to length 0 and
                            // is treated as missing.
                            if (sceneId != null && sceneId.trim().length() > 0) {
                                packetBuilder.appendString4(sceneId);
                            } else {
                                callback.onSuccess(false);
                                return;
                            }
                        } else {
                            // In mode 2 the credentials take the place the scene id holds in mode
                            // 1.
                            packetBuilder.appendRawNeg31(linking.getExtraInfo().getCredentials());
                        }
                        ILogR.D(logTag, "linkSpotifyServiceToDevice", device.getEid(), linking.getLinkingInfo().getId(), sceneId);
                        // This lookup runs only after the packet is filled, and only index 1 is
                        // used, as the target passed to executeDeviceEidCmd.
                        int[] elementInfo = AppDao.getElementInfo(uuid);
                        if (elementInfo != null) {
                            byte[] bytes = packetBuilder.build();
                            // Waits up to 30000 ms for the reply, which clears it; onAck links through
                            // the cloud using the second value of the reply.
                            putAckCallback(seq, new TypedAckCallback<StringPairValue>(30000L, 0, true) {

                                @Override
                                public void onAck(StringPairValue reply) {
                                    // Whatever bindLinkingCredentials reports, the caller gets
                                    // onSuccess: the linked flag on a value, or false on a
                                    // failure.
                                    getCloud().bindLinkingCredentials(linking, reply.getSecond(), device, new ValueCallback<Boolean>() {
                                        @Override
                                        public void onValue(Boolean linked) {
                                            callback.onSuccess(linked);
                                        }

                                        @Override
                                        public void onFailure(int code, String error) {
                                            callback.onSuccess(false);
                                        }
                                    });
                                }

                                @Override
                                public void onStatus(int key, IoTAckStatus status, int type) {
                                    // A timeout and a failure reply both reach onFailure with -1,
                                    // while a success reply acts only in mode 2.
                                    if (status == IoTAckStatus.Timeout) {
                                        callback.onFailure(-1, "Timeout");
                                    } else if (status == IoTAckStatus.RepliedStatusSuccess) {
                                        if (mode == 2) {
                                            // The linking uuid is set on the in-memory device
                                            // before the cloud update, so if that update fails the
                                            // caller gets success(false) while the local object
                                            // already holds the new id.
                                            device.getExtraInfo().setLinkingSpotifyId(linkingUuid);
                                            getCloud().updateDeviceExtra(device.getUuid(), device.getExtraInfo(), new ValueCallback<DeviceEntity>() {
                                                @Override
                                                public void onValue(DeviceEntity updated) {
                                                    callback.onSuccess(true);
                                                }

                                                @Override
                                                public void onFailure(int code, String error) {
                                                    callback.onSuccess(false);
                                                }
                                            });
                                        }
                                    } else if (status == IoTAckStatus.RepliedStatusFailure) {
                                        callback.onFailure(-1, "RepliedStatusFailure");
                                    }
                                }
                            });
                            // The command is sent only after putAckCallback has run, so a reply
                            // carrying this seq finds its callback already registered.
                            executeDeviceEidCmd(uuid, elementInfo[1], bytes, true);
                        } else {
                            callback.onFailure(-1, "not found element info");
                        }
                    }
                }
            } else {
                callback.onFailure(-1, "not found linking service");
            }
        } else {
            callback.onFailure(-1, "not found device");
        }
    }

    /**
     * Registers the callback under the new seq, then sends to the element target from AppDao; when
     * element info is missing nothing is sent and the callback gets FailureByInput with key -1 and
     * type 10.
     */
    public void requestDeviceStatus(String uuid, TypedAckCallback callback) {
        synchronized (packetBuilderLock) {
            final int seq = nextSeq();
            packetBuilder.startBlock((byte) 0X0A, (byte) 0XC5, (byte) 0X02, seq).setValues(1, 0);
            putAckCallback(seq, callback);
            int[] elementInfo = AppDao.getElementInfo(uuid);
            if (elementInfo != null) {
                executeDeviceEidCmd(uuid, elementInfo[1], packetBuilder.build(), true);
            } else {
                callback.onStatus(-1, IoTAckStatus.FailureByInput, 10);
            }
        }
    }

    /**
     * Appends both codes as hex text, then logs the built packet in hex. The ack callback is
     * registered even when the device lookup fails, and in that case nothing is sent. The command
     * is addressed through the device's root or its own uuid rather than the uuid passed in.
     */
    public void testIrRemote(String uuid, String code0, String code1, TypedAckCallback callback) {
        synchronized (packetBuilderLock) {
            final int seq = nextSeq();
            ILogR.D(logTag, "testIrRemote", code0);
            ILogR.D(logTag, "testIrRemote", code1);
            packetBuilder.startBlock((byte) 0X0A, (byte) 0XC5, (byte) 0X06, seq);
            packetBuilder.appendHexNeg64(code0);
            packetBuilder.appendHexNeg63(code1);
            DeviceEntity device = AppDao.getDao().getItem(DeviceEntity.class, "uuid", uuid);
            final byte[] packet = packetBuilder.build();
            ILogR.D(logTag, "testIrRemote", ByteUtil.bytesToHex(packet));
            putAckCallback(seq, callback);
            if (device != null) {
                executeDeviceEidCmd(device.getRootOrUuid(), device.getEid(), packet, false);
            }
        }
    }

    /**
     * Puts the protocol in a 16-bit value and appends the long in its byte form. No ack callback
     * is registered, so the seq only tags the packet, and an unknown device means nothing is sent.
     */
    public void testIrProtocol(String uuid, int protocol, long value) {
        synchronized (packetBuilderLock) {
            final int seq = nextSeq();
            ILogR.D(logTag, "testIrPrtc", protocol, value);
            packetBuilder.startBlock((byte) 0X0A, (byte) 0XC5, (byte) 0X0B, seq).setValue16(protocol).appendBytes9(ByteUtil.longToBytes(value));
            DeviceEntity device = AppDao.getDao().getItem(DeviceEntity.class, "uuid", uuid);
            final byte[] packet = packetBuilder.build();
            if (device != null) {
                executeDeviceEidCmd(uuid, device.getEid(), packet, false);
            }
        }
    }

    /**
     * Same flow as testIrProtocol, but it appends the int array, logged through Arrays.toString,
     * in place of a single long.
     */
    public void testIrProtocolAc(String uuid, int protocol, int[] values) {
        synchronized (packetBuilderLock) {
            final int seq = nextSeq();
            ILogR.D(logTag, "testIrPrtcAc", protocol, Arrays.toString(values));
            packetBuilder.startBlock((byte) 0X0A, (byte) 0XC5, (byte) 0X0C, seq).setValue16(protocol).appendInts128(values);
            DeviceEntity device = AppDao.getDao().getItem(DeviceEntity.class, "uuid", uuid);
            final byte[] packet = packetBuilder.build();
            if (device != null) {
                executeDeviceEidCmd(uuid, device.getEid(), packet, false);
            }
        }
    }

    /**
     * Needs the cloud online and otherwise fails at once with code 23. The lock is held around the
     * syncDevice call; the timeout branch takes it again for its own packet, which Java's
     * reentrant monitors allow even on the same thread.
     */
    @Override
    public void requestDeviceAdd(String rootId, boolean group, final RequestCallback<DeviceEntity> callback) {
        if (isCloudOnline()) {
            synchronized (packetBuilderLock) {
                getCloud().syncDevice(rootId, 0, new ValueCallback<DeviceEntity>() {
                    @Override
                    public void onValue(final DeviceEntity device) {
                        // Only devices with a root uuid wait for an ack keyed by their own uuid,
                        // and others succeed at once. Within the 5000 wait, either the ack or the
                        // timeout ends in onSuccess with the synced device, and other statuses are
                        // ignored.
                        if (device.getRootUuid() != null) {
                            putAckCallbackByKey(device.getUuid(), new TypedAckCallback<AckMessage>(5000L, 0) {
                                @Override
                                public void onAck(AckMessage ack) {
                                    callback.onSuccess(device);
                                }

                                @Override
                                public void onStatus(int key, IoTAckStatus status, int itemId) {
                                    if (status == IoTAckStatus.Timeout) {
                                        // no reply in time: send the command for this device on the local path
                                        synchronized (packetBuilderLock) {
                                            // The device uuid goes into the packet as hex, and the
                                            // topic is built from the local id, the product id and
                                            // the device's root or own uuid.
                                            packetBuilder.startBlock((byte) 0X0A, (byte) 0XBC, (byte) 0X12, nextSeq()).appendHexString(device.getUuid());
                                            handleLocalMessage(String.format(getDeviceCmdFormat(), getLocalId(), getProductId(), device.getRootOrUuid()), packetBuilder.build());
                                        }
                                        callback.onSuccess(device);
                                    }
                                }
                            });
                        } else {
                            callback.onSuccess(device);
                        }
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        ILogR.D("RequestDeleteDeviceCallback failure", code, error);
                        callback.onFailure(code, error);
                    }
                });
            }
        } else {
            callback.onFailure(23, "Cloud Message Not Ready");
        }
    }

    /**
     * Returns true only when the cloud is online, the device exists and command is 3 or 4; for
     * example, command 5 leaves sent false and returns false. Once the cloud is online a seq is
     * drawn even if nothing is sent.
     */
    public boolean sendIrCommand(String uuid, int command, int keyValue, int key1, TypedAckCallback callback) {
        if (isCloudOnline()) {
            boolean sent = false;
            DeviceEntity device = AppDao.getDao().getItem(DeviceEntity.class, "uuid", uuid);
            int seq = nextSeq();
            if (device != null) {
                synchronized (packetBuilderLock) {
                    switch (command) {
                        case 3:
                            packetBuilder.startBlock((byte) 0X0A, (byte) 0XC3, (byte) 0XC1, seq);
                            sent = true;
                            break;
                        case 4:
                            packetBuilder.startBlock((byte) 0X0A, (byte) 0XC4, (byte) 0XC1, seq);
                            sent = true;
                            break;
                    }
                    if (sent) {
                        // key1 is passed before keyValue, the reverse of the parameter order, and
                        // the device eid follows in the packet.
                        packetBuilder.setValues(key1, keyValue);
                        byte[] packet = packetBuilder.appendShort64(device.getEid()).build();
                        putAckCallback(seq, callback);
                        executeDeviceEidCmd(uuid, device.getEid(), packet, true);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any pending ack with id key is dropped before the lookup, even when the device is unknown,
     * and the new packet registers no ack callback of its own.
     */
    public void sendDeviceCommand(int key, String uuid) {
        DeviceEntity device = AppDao.getDao().getItem(DeviceEntity.class, "uuid", uuid);
        removeAckById(key);
        if (device != null) {
            synchronized (packetBuilderLock) {
                final int seq = nextSeq();
                packetBuilder.startBlock((byte) 0X0A, (byte) 0XC3, (byte) 0XC2, seq);
                packetBuilder.appendShort64(device.getEid());
                byte[] packet = packetBuilder.build();
                executeDeviceEidCmd(uuid, device.getEid(), packet, true);
            }
        }
    }

    /**
     * Sent through handleLocalMessage on the home's location path rather than to a device, and the
     * reply is matched by seq.
     */
    public void queryIrState(TypedAckCallback callback) {
        synchronized (packetBuilderLock) {
            final int seq = nextSeq();
            packetBuilder.startBlock((byte) 0X0C, (byte) 0XC2, (byte) 0XC0, seq);
            byte[] packet = packetBuilder.build();
            putAckCallback(seq, callback);
            handleLocalMessage(String.format(getLocationCmdPathFormat(), getLocalId(), getProductId(), getHomeId(), 0XC000), packet);
        }
    }

    /**
     * Same flow as queryIrState; only the block header differs.
     */
    public void queryIrMode(TypedAckCallback callback) {
        synchronized (packetBuilderLock) {
            final int seq = nextSeq();
            packetBuilder.startBlock((byte) 0X0C, (byte) 0XC3, (byte) 0XC0, seq);
            byte[] packet = packetBuilder.build();
            putAckCallback(seq, callback);
            handleLocalMessage(String.format(getLocationCmdPathFormat(), getLocalId(), getProductId(), getHomeId(), 0XC000), packet);
        }
    }

    /**
     * Same flow as queryIrState; only the block header differs.
     */
    public void queryIrPower(TypedAckCallback callback) {
        synchronized (packetBuilderLock) {
            final int seq = nextSeq();
            packetBuilder.startBlock((byte) 0X0C, (byte) 0XC4, (byte) 0XC0, seq);
            byte[] packet = packetBuilder.build();
            putAckCallback(seq, callback);
            handleLocalMessage(String.format(getLocationCmdPathFormat(), getLocalId(), getProductId(), getHomeId(), 0XC000), packet);
        }
    }

    /**
     * Same flow as queryIrState, with its own block header.
     */
    public void queryIrTimer(TypedAckCallback callback) {
        synchronized (packetBuilderLock) {
            final int seq = nextSeq();
            packetBuilder.startBlock((byte) 0X0C, (byte) 0XC5, (byte) 0X01, seq);
            byte[] packet = packetBuilder.build();
            putAckCallback(seq, callback);
            handleLocalMessage(String.format(getLocationCmdPathFormat(), getLocalId(), getProductId(), getHomeId(), 0XC000), packet);
        }
    }
}
