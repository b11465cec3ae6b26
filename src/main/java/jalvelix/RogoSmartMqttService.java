/*
 * Receives binary and JSON messages over MQTT or the local network and turns them into
 * acknowledgement callbacks, device-state updates and cloud events. It also encodes smart-command
 * and trigger blocks and sends them to devices. The MQTT callback decodes the frame header and
 * passes the fields to processByteMessage, which switches on type, target type and message type.
 * It reads the body with one shared MsgBlockNotifyReader and replies through callbacks taken from
 * the ack store. messageLock serialises the shared reader and the shared MsgBlockBuilder. run must
 * come before resetConnection, since it creates the runnable handler that the keep-alive uses.
 */
package jalvelix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.IoTPlatform;
import rogo.iot.module.platform.IoTRunnableHandler;
import rogo.iot.module.platform.mqtt.IoTMqttCallback;
import rogo.iot.module.platform.mqtt.IoTMqttHandler;
import rogo.iot.module.platform.mqtt.IoTMqttStatus;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.basesdk.entity.IoTElmStateBlock;
import rogo.iot.module.rogocore.basesdk.radionwk.zigbee.IoTZigbeeDevice;
import rogo.iot.module.rogocore.basesdk.radionwk.zigbee.IoTZigbeeEndpoint;
import rogo.iot.module.rogocore.sdk.callback.AckStatusCallback;
import rogo.iot.module.rogocore.sdk.define.IoTAckStatus;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTIrProtocolInfo;
import rogo.iot.module.rogocore.sdk.entity.IoTPairedRfDevice;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTTargetCmd;

public abstract class RogoSmartMqttService extends AppServiceCore {

    private final String TAG = "RogoSmartMqttService";
    /**
     * Holds the last status seen by onMqttStateChange. It starts as Reconnecting, so the first
     * Connected report takes the default branch and turns local mode on.
     */
    private IoTMqttStatus mqttStatus = IoTMqttStatus.Reconnecting;


    /**
     * Receives events from the MQTT handler that run and resetConnection attach. Connect and
     * subscribe errors are ignored here.
     */
    private final IoTMqttCallback mqttCallback = new IoTMqttCallback() {

        public void onConnectError(String cause) {

        }

        public void onSubcribeError(String topic) {

        }

        // Binary frames hold a type in byte 0, a target type in byte 1, a message type in byte 2,
        // an ack id in bytes 7–8, a sub-type in byte 9 and an id length in byte 10, with the id
        // bytes from 11 on. Types 9–15 take this path; any other type except 0 is read as JSON
        // text.
        public void onMessageArrive(String topic, byte[] payload) {

            // Payloads of two bytes or fewer are dropped without a log, because the switch below
            // needs byte 0 and the binary path reads up to byte 10.
            if (payload.length > 2) {
                MsgBlockReader.validate(payload);
                switch (payload[0]) {
                    // Type 0 is accepted and ignored.
                    case 0:
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        // The header runs through byte 10, so a frame shorter than 11 bytes cannot
                        // hold an id length and is dropped.
                        if (payload.length < 11) {
                            break;
                        }
                        int pos = 11;
                        // The id length is read unsigned, so it ranges from 0 to 255. For example,
                        // idLength 4 in a 20-byte frame passes the check below (4 ≤ 20−11 = 9),
                        // the id comes from bytes 11–14, and pos ends at 15.
                        int idLength = ByteUtil.getUByte2Int(payload[10]);
                        // This rejects an id that would run past the end of the array, which would
                        // otherwise throw inside the hex loop.
                        if (idLength > payload.length - pos) {
                            break;
                        }
                        // Bytes 5 and 6 are cleared in the caller's array before it is handed on,
                        // so every later reader of this payload sees zeros there.
                        payload[5] = 0;
                        payload[6] = 0;
                        // Each id byte becomes two hex characters, so a 4-byte id gives an
                        // 8-character gateway id string.
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < idLength; i++) {
                            builder.append(ByteUtil.byteToHex(payload[pos]));
                            pos = pos + 1;
                        }
                        int ackId = ByteUtil.getUShort(payload[7], payload[8]);
                        // pos now points just past the id, which is where payloadReader.init
                        // starts reading the body. The sub-type comes from byte 9.
                        processByteMessage(payload[0], payload[1], payload[2], payload[9], builder.toString(), payload, ackId, pos);
                        break;
                    // Any other type is treated as UTF-8-less raw text: new String uses the
                    // platform default charset. Only topics containing "evt" are parsed.
                    default:
                        ILogR.D(TAG, topic + ":onMessageArrive::");
                        try {
                            if (topic.contains("evt")) {
                                String message = new String(payload);
                                EventNotification eventNotification = getJsonHelper().fromJson(message, EventNotification.class);
                                ILogR.D(TAG, "eventCloudNotify", message, getAppIdHex(), eventNotification.getEvent());
                                // The event goes to the cloud layer only when isFromOther returns
                                // true for this app's hex id.
                                if (eventNotification.isFromOther(getAppIdHex())) {
                                    getCloud().handleEvent(eventNotification);
                                }
                            }
                        } catch (Exception e) {
                            ILogR.E(TAG, "onMessageArrive", e);
                        }
                }
            }
        }

        // The switch is on the previous status, not on the new one. Moving from Connected to any
        // other status turns local mode off once. Repeated Connected reports change nothing, so
        // topics are not subscribed again. From any non-connected status the mode follows whether
        // the new status is Connected.
        public void onMqttStateChange(IoTMqttStatus status) {
            ILogR.D(TAG, "onMqttStateChange", status);
            switch (mqttStatus) {
                case Connected:
                    mqttStatus = status;
                    if (status != IoTMqttStatus.Connected) {
                        setLocalMode(false);
                        return;
                    }
                    return;
                default:
                    mqttStatus = status;
                    setLocalMode(status == IoTMqttStatus.Connected);
                    return;
            }
        }
    };

    /**
     * Packets from the local network arrive already split into header fields. They take the same
     * dispatch path as MQTT frames and are serialised with them on messageLock.
     */
    @Override
    public void onLocalNwkPacket(byte type, byte targetType, byte msgType, byte subType, String gwId, byte[] payload, int ackId, int pos) {
        processByteMessage(type, targetType, msgType, subType, gwId, payload, ackId, pos);
    }

    /**
     * This reader is shared across all messages and re-initialised for each one. Its read position
     * is state, so it must only be used while holding messageLock.
     */
    MsgBlockNotifyReader payloadReader = new MsgBlockNotifyReader();
    /**
     * Guards payloadReader and cmdEncoder. The confirm listener below calls the sync methods while
     * this lock is already held. That works because Java monitors are reentrant for the same
     * thread.
     */
    private final Object messageLock = new Object();

    /**
     * Dispatches by message type. 11 means delivered, 13 is a status notification decoded by
     * target and message type, 14 and 15 are success and failure replies, and anything else goes
     * to the device IoT module if it is available. A reply reaches a caller only through a
     * callback stored in the ack store under ackId, or under an address for config entries.
     */
    private void processByteMessage(byte type, byte targetType, byte msgType, byte subType, String gwId, byte[] payload, int ackId, int pos) {
        ILogR.D(TAG, "processByteMessage", pos);
        synchronized (messageLock) {

            switch (type) {
                // Delivered acknowledgement: the callback is told Delivered with value 0. Nothing
                // is read from the body, so payloadReader is not initialised in this branch.
                case 11: {
                    AckStatusCallback deliveredCallback = getAckStore().getAckCallback(ackId, AckStatusCallback.class, false);
                    if (deliveredCallback == null) {
                        return;
                    }
                    deliveredCallback.onStatus(deliveredCallback.getAckId(), IoTAckStatus.Delivered, 0);
                    break;
                }
                case 13:
                    // Only this branch and the 14/15 branch position the shared reader at pos.
                    // Every read below depends on that call coming first.
                    payloadReader.init(gwId, ackId, pos, payload);
                    switch (targetType) {
                        // Target −62 with message −64 answers a request for the next free mesh
                        // address. The gateway is named either by an id string or, when that
                        // string is absent, by a numeric eid.
                        case -62:
                            switch (msgType) {
                                case -64:
                                    {
                                        ILogR.D(TAG, "STATUS_NOTIFY:MESH_GET_NEXT_ADDRESS_AVAILABLE");
                                        // The read order matters: the address value comes first,
                                        // then the optional id string, then the eid fallback. Each
                                        // read advances the shared reader.
                                        int nextAddress = payloadReader.readIntValue();
                                        String deviceId = payloadReader.readStringType1();
                                        DeviceEntity gatewayDevice = null;
                                        if (deviceId == null) {
                                            int eid = payloadReader.readIntType64();
                                            ILogR.D(TAG, "eid", eid);
                                            gatewayDevice = AppDao.getDao().getItem(DeviceEntity.class, "eid", eid);
                                        } else {
                                            ILogR.D(TAG, "deviceId", deviceId);
                                            gatewayDevice = AppDao.getDao().getItem(DeviceEntity.class, "uuid", deviceId);
                                        }
                                        // The reply needs the gateway's uuid from the database, so
                                        // a gateway that is not stored ends the message with only
                                        // a log line.
                                        if (gatewayDevice != null) {
                                            TypedAckCallback gatewayCallback = getAckStore().getAckCallback(ackId, TypedAckCallback.class, false);
                                            if (gatewayCallback == null) {
                                                return;
                                            }
                                            gatewayCallback.handleReply(new DeviceNextAddress(gatewayDevice.getUuid(), nextAddress));
                                            return;
                                        }
                                        ILogR.D(TAG, "not found gateway", "deviceId", deviceId, "nextAddress", nextAddress);
                                        return;
                                    }
                                default:
                                    return;
                            }
                        // Targets −61 and −60 share these message types. Later code uses
                        // targetType == −61 to choose the Zigbee layout over the RF layout.
                        case -61:
                        case -60:

                            switch (msgType) {
                                case -64: {
                                    ILogR.D(TAG, "STATUS_NOTIFY:ZIGBEE_CHECK_AVAILABLE");
                                    // This is a Zigbee availability check: the reply carries the
                                    // gateway's hex id. It is taken from the message, or else from
                                    // the stored device whose eid the message gives.
                                    String hexId = payloadReader.readStringType1();
                                    ILogR.D(TAG, "HEX_ID ", hexId);
                                    if (hexId == null) {
                                        int eid = payloadReader.readIntType64();
                                        DeviceEntity gatewayDevice = AppDao.getDao().getItem(DeviceEntity.class, "eid", eid);
                                        if (gatewayDevice != null) {
                                            hexId = gatewayDevice.getUuid();
                                        }
                                        ILogR.D(TAG, "HEX_ID == null ");
                                    }
                                    if (hexId != null) {
                                        TypedAckCallback gatewayCallback = getAckStore().getAckCallback(ackId, TypedAckCallback.class, false);
                                        if (gatewayCallback == null) {
                                            return;
                                        }
                                        ILogR.D(TAG, "Call replied");
                                        gatewayCallback.handleReply(new StringBytesValue(hexId));
                                        return;
                                    }
                                    ILogR.D(TAG, "this zigbeeGateway is not exist int database");
                                    return;
                                }
                                // Paired-device notification. The count comes from fixed bytes 3–4
                                // of the body, and a count above 10 is ignored entirely, with no
                                // reply.
                                case -61: {
                                    ILogR.D(TAG, "STATUS_NOTIFY:ZIGBEE_NEW_DEVICE_PRODUCT_PAIRED", ackId);
                                    int numberDevicePaired = payloadReader.getShort34();
                                    if (numberDevicePaired <= 10) {
                                        ILogR.D(TAG, "STATUS_NOTIFY:ZIGBEE_NEW_DEVICE_PRODUCT_PAIRED numberDevicePaired", numberDevicePaired);
                                        TypedAckCallback typedAckCallback = getAckStore().getAckCallback(ackId, TypedAckCallback.class, true);
                                        if (typedAckCallback == null) {
                                            return;
                                        }
                                        // Zigbee layout: each entry is an address string (typed,
                                        // or any string as a fallback), a product id string and an
                                        // integer device type. One callback reply is sent per
                                        // entry.
                                        if (targetType == -61) {
                                            int i = 0;
                                            while (i < numberDevicePaired) {
                                                String hexAddressDeviceStr = payloadReader.readStringType1();
                                                if (hexAddressDeviceStr == null) {
                                                    hexAddressDeviceStr = payloadReader.readAnyString();
                                                }
                                                String productId = payloadReader.readStringType2();
                                                ILogR.D(TAG, "STATUS_NOTIFY:ZIGBEE_NEW_DEVICE_PRODUCT_PAIRED productId", productId);
                                                int deviceType = payloadReader.readIntType80();
                                                // An entry with no address, or with neither a
                                                // product id nor a positive device type, ends the
                                                // whole message. Entries already replied stay
                                                // delivered and the rest are skipped.
                                                if (hexAddressDeviceStr == null || (productId == null && deviceType < 1)) {
                                                    return;
                                                }
                                                ILogR.D(TAG, "STATUS_NOTIFY:ZIGBEE_NEW_DEVICE_PRODUCT_PAIRED", hexAddressDeviceStr, productId, deviceType);
                                                typedAckCallback.handleReply(new NameAddressEntry(hexAddressDeviceStr, productId, deviceType));
                                                i++;
                                            }
                                            return;
                                        }
                                        // RF layout: each entry is a name, a device-type state
                                        // string, an attribute array and a command-set array.
                                        int i = 0;
                                        while (i < numberDevicePaired) {
                                            String deviceName = payloadReader.readStringType199();
                                            String deviceTypeStateString = payloadReader.readStringType200();
                                            int[] deviceAttribute = payloadReader.readIntArrayType81();
                                            int[] commandSet = payloadReader.readIntArrayType82();
                                            ILogR.D(TAG, "STATUS_NOTIFY:RF_NEW_DEVICE_UNKNOWN_MODEL_PAIRED", deviceName, deviceTypeStateString, Arrays.toString(deviceAttribute));
                                            if (typedAckCallback != null) {
                                                // The attribute array needs at least four values.
                                                // Indices 0–2 and 3 fill the IoTPairedRfDevice
                                                // fields around the name and state string.
                                                typedAckCallback.handleReply(new PairedRfDeviceHolder(new IoTPairedRfDevice(deviceAttribute[0], deviceAttribute[1], deviceAttribute[2], deviceName, deviceTypeStateString, deviceAttribute[3], commandSet)));
                                            }
                                            i++;
                                        }
                                        return;
                                    }
                                    return;
                                }
                                // Unknown-model found. The callback must exist and the count must
                                // be at most 10. Only target −61 carries a decoded device list,
                                // and target −60 is accepted with no reply.
                                case -60:
                                    int numberDevicePaired = payloadReader.getShort34();
                                    ILogR.D(TAG, "STATUS_NOTIFY:ZIGBEE_RF___NEW_DEVICE_UNKNOWN_MODEL_FOUND", numberDevicePaired);
                                    TypedAckCallback typedAckCallback = getAckStore().getAckCallback(ackId, TypedAckCallback.class, true);
                                    if (typedAckCallback == null) {
                                        ILogR.D(TAG, "not found AckMsgCallback");
                                        return;
                                    } else if (numberDevicePaired <= 10) {
                                        if (targetType == -61) {
                                            for (int deviceIndex = 0; deviceIndex < numberDevicePaired; deviceIndex++) {
                                                String uuid = payloadReader.readAnyString();
                                                String deviceName = payloadReader.readStringType199();
                                                String deviceTypeStateString = payloadReader.readStringType200();
                                                // Device info: index 0 and 1 go to the
                                                // IoTZigbeeDevice constructor, 2 is the profile id,
                                                // 3 the status, 4 the device version, 5 the
                                                // manufacturer code and 7 the endpoint count.
                                                int[] deviceInfoInts = payloadReader.readIntArrayType69();
                                                // The uuid arrives as a hex string and is turned
                                                // back into bytes for the device address.
                                                IoTZigbeeDevice ioTZigbeeDevice = new IoTZigbeeDevice(deviceInfoInts[0], ByteUtil.hexToBytes(uuid), deviceInfoInts[1]);
                                                ioTZigbeeDevice.setName(deviceName);
                                                ioTZigbeeDevice.setManufacturer(deviceTypeStateString);
                                                ioTZigbeeDevice.setProfileId(deviceInfoInts[2]);
                                                ioTZigbeeDevice.setStatus(deviceInfoInts[3]);
                                                ioTZigbeeDevice.setDeviceVersion(deviceInfoInts[4]);
                                                ioTZigbeeDevice.setManufacturerCode(deviceInfoInts[5]);
                                                int numberOfEndPoint = deviceInfoInts[7];
                                                int index = 0;
                                                // Endpoint records are read one after another until
                                                // the reader returns null. The array is sized from
                                                // the count at index 7, so the number of records
                                                // must not exceed that count.
                                                int[] endpointInfo = payloadReader.readIntArrayType151();
                                                IoTZigbeeEndpoint[] endpoints = new IoTZigbeeEndpoint[numberOfEndPoint];
                                                // Each record is laid out as id, status, in-count,
                                                // the in clusters, out-count, then the out clusters.
                                                // For example, {1, 0, 2, 6, 8, 1, 25} gives endpoint
                                                // 1, status 0, in clusters {6, 8} and out clusters
                                                // {25}.
                                                while (endpointInfo != null) {
                                                    int endPointId = endpointInfo[0];
                                                    int endPointStatus = endpointInfo[1];
                                                    IoTZigbeeEndpoint endPoint = new IoTZigbeeEndpoint(endPointId);
                                                    endpoints[index] = endPoint;
                                                    index++;
                                                    endPoint.setStatus(endPointStatus);
                                                    int temp = 3;
                                                    int[] inCluster = new int[endpointInfo[2]];
                                                    for (int i = 0; i < inCluster.length; i++) {
                                                        inCluster[i] = endpointInfo[temp];
                                                        temp++;
                                                    }
                                                    // temp now points just past the in clusters. It sits
                                                    // at the out-count, which is index 5 in the example
                                                    // above.
                                                    int[] outCluster = new int[endpointInfo[temp]];
                                                    temp = temp + 1;
                                                    for (int i = 0; i < outCluster.length; i++) {
                                                        outCluster[i] = endpointInfo[temp];
                                                        temp++;
                                                    }
                                                    endPoint.setInClusters(inCluster);
                                                    endPoint.setOutClusters(outCluster);
                                                    endpointInfo = payloadReader.readIntArrayType151();
                                                }
                                                ioTZigbeeDevice.setEndpoints(endpoints);
                                                if (typedAckCallback != null) {
                                                    typedAckCallback.handleReply(new ZigbeeDeviceHolder(ioTZigbeeDevice));
                                                }
                                                ILogR.D(TAG, "STATUS_NOTIFY:ZIGBEE_NEW_DEVICE_UNKNOWN_MODEL_PAIRED", getJsonHelper().toJson(ioTZigbeeDevice));
                                            }
                                            return;
                                        }
                                        return;
                                    } else {
                                        return;
                                    }
                                default:
                                    break;
                            }
                            break;

                        // Target −59 carries IR results: 1 is a device lookup, 2 and 5 are learned
                        // IR data, and 4 is a detected protocol.
                        case -59:
                            switch (msgType) {
                                // The device is looked up by eid, and the reply holds its uuid
                                // plus the two fixed bytes 3 and 4 of the body.
                                case 1: {
                                    int eid = payloadReader.readIntType64();
                                    DeviceEntity irDev = AppDao.getDao().getItem(DeviceEntity.class, "eid", eid);
                                    if (irDev != null) {
                                        TypedAckCallback uuidCallback = getAckStore().getAckCallback(ackId, TypedAckCallback.class, false);
                                        if (uuidCallback == null) {
                                            ILogR.D(TAG, "Not found AckReplyStatus");
                                            return;
                                        }
                                        String uuid = irDev.getUuid();
                                        byte data1 = payloadReader.getByte3();
                                        byte data2 = payloadReader.getByte4();
                                        uuidCallback.handleReply(new StringBytesValue(uuid, data1, data2));
                                        return;
                                    }
                                    ILogR.D(TAG, "Not found device with eid", eid);
                                    return;
                                }
                                // If the learned data cannot be read, the message is dropped
                                // before any callback is looked up.
                                case 2: {
                                    IrStateValue irStateValue = payloadReader.readIrDataLearned();
                                    if (irStateValue == null) {
                                        return;
                                    }
                                    TypedAckCallback ackReplyStatus = getAckStore().getAckCallback(ackId, TypedAckCallback.class, true);
                                    if (ackReplyStatus == null) {
                                        return;
                                    }
                                    ackReplyStatus.handleReply(irStateValue);
                                    return;
                                }
                                // The read order is fixed: protocol values, attribute ids, then
                                // learned IR data. After those come one attribute-info record per
                                // attribute id, and finally the protocol number.
                                case 4: {
                                    ILogR.D(TAG, "protocol_detected: ", ByteUtil.bytesToHex(payload));
                                    int[] protocolValues = payloadReader.readIntArrayType83();
                                    int[] attrs = payloadReader.readIntArrayType82();
                                    IrStateValue irStateValue = payloadReader.readIrDataLearned();
                                    ILogR.D(TAG, "protocolInfo or attr", Arrays.toString(protocolValues), Arrays.toString(attrs), new GsonJsonUtil().toJson(irStateValue));
                                    // Without protocol values no reply is sent, even when learned
                                    // IR data was read.
                                    if (protocolValues != null) {
                                        ArrayList<int[]> attrInfos = new ArrayList<>();
                                        if (attrs != null) {
                                            // At most one info record is read per attribute id,
                                            // and reading stops early at the first missing record.
                                            // The list can therefore be shorter than attrs.
                                            for (int i = 0; i < attrs.length; i++) {
                                                int[] attrInfo = payloadReader.readIntArrayType84();
                                                if (attrInfo == null) {
                                                    break;
                                                }
                                                attrInfos.add(attrInfo);
                                            }
                                        }
                                        TypedAckCallback ackReplyStatus = getAckStore().getAckCallback(ackId, TypedAckCallback.class, true);
                                        if (ackReplyStatus == null) {
                                            ILogR.D(TAG, "irLearnStatus2 null");
                                            return;
                                        }
                                        // A detected protocol is still reported when no raw IR
                                        // data came with it, by wrapping it in an empty
                                        // IrStateValue.
                                        if (irStateValue == null) {
                                            irStateValue = new IrStateValue();
                                        }
                                        // protocolValues needs at least five entries: index 2 is
                                        // the device type and index 4 the manufacturer.
                                        IoTIrProtocolInfo protocolInfo = new IoTIrProtocolInfo();
                                        protocolInfo.setDeviceType(protocolValues[2]);
                                        protocolInfo.setManufacturer(protocolValues[4]);
                                        protocolInfo.setAttrs(attrs);
                                        protocolInfo.setAttrInfos(attrInfos);
                                        protocolInfo.setIrp(payloadReader.readIntValue());
                                        irStateValue.setProtocolInfo(protocolInfo);
                                        // The state's eid is set to the protocol number read just
                                        // above.
                                        irStateValue.setEid(protocolInfo.getIrp());
                                        ackReplyStatus.handleReply(irStateValue);
                                        ILogR.D(TAG, "IR_PROTOCOL_DETECTED ", protocolInfo.getIrp());
                                        return;
                                    }
                                    return;
                                }
                                case 5: {
                                    ILogR.D(TAG, "IR_DATA_LEARNED: ", "replyLearnIrAckRaw", ByteUtil.bytesToHex(payload));
                                    IrStateValue irStateValue = payloadReader.readIrDataLearned();
                                    if (irStateValue == null) {
                                        return;
                                    }
                                    TypedAckCallback ackReplyStatus = getAckStore().getAckCallback(ackId, TypedAckCallback.class, true);
                                    if (ackReplyStatus == null) {
                                        return;
                                    }
                                    ackReplyStatus.handleReply(irStateValue);
                                    ILogR.D(TAG, "IR_DATA_LEARNED: ", "replyLearnIrAckRaw");
                                    return;
                                }
                                default:
                                    break;
                            }
                            break;
                        // Target −16 with message −62 returns a media account id and its
                        // credentials string.
                        case -16:
                            switch (msgType) {
                                case -62:
                                    ILogR.D(TAG, "NOTIFY_MSG:MEDIA_SPOTIFY_SETTING");
                                    // The callback is looked up before the body is parsed, with
                                    // true as the last argument, and whether or not a reply
                                    // follows.
                                    AckStatusCallback ackReplyStatus = getAckStore().getAckCallback(ackId, AckStatusCallback.class, true);

                                    String spotifyId = payloadReader.readStringType2();
                                    if (spotifyId != null) {
                                        byte ecount = payloadReader.getByte3();
                                        // Credentials are read only when fixed byte 3 equals 1. A
                                        // reply goes out only when the id, the credentials and the
                                        // callback are all present.
                                        if (ecount == 1) {
                                            String credentials = payloadReader.readStringType225();
                                            ILogR.D(TAG, "NOTIFY_MSG:spotifyId", spotifyId, "credentials", credentials, "ackStatusCallback != null", ackReplyStatus != null);
                                            if (!(spotifyId == null || credentials == null || ackReplyStatus == null)) {
                                                ((TypedAckCallback) ackReplyStatus).handleReply(new StringPairValue(spotifyId, credentials));
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;

                        // Target 1 carries device state. Each case passes the service listener to
                        // a reader method that decodes the body itself.
                        case 1:
                            switch (msgType) {
                                case 2:
                                case 4: {
                                    ILogR.D(TAG, "STATUS_NOTIFY:STATE_DEVICE_ATTR after ping state", ByteUtil.bytesToHex(payload));
                                    payloadReader.syncDeviceState(getListener());
                                    break;
                                }
                                // Byte 3 chooses the path. With value 1 the events also go to a
                                // listener from createStateCallback that batches them into a cloud
                                // state update, and that listener is null when there is no home
                                // id. Byte 4 is only logged.
                                case 3: {
                                    byte trueState = payloadReader.getByte3();
                                    byte devType = payloadReader.getByte4();
                                    ILogR.D(TAG, "STATUS_NOTIFY:STATE_EVT", trueState, devType, ByteUtil.bytesToHex(payload));
                                    if (trueState == 1) {
                                        payloadReader.readStateEventsWithListener(getListener(), createStateCallback());
                                        break;
                                    } else {
                                        payloadReader.readStateEvents(getListener());
                                        break;
                                    }
                                }
                                case 5: {
                                    ILogR.D(TAG, "STATUS_NOTIFY:STATE_DEVICE_SENSORLOG");
                                    payloadReader.readSensorData(getListener());
                                    break;
                                }
                                // The deprecated report is read but nothing is passed on, and the
                                // method returns at once.
                                case 6:
                                    payloadReader.readStateReportDeprecated();
                                    return;
                                case 8: {
                                    payloadReader.readStateReport(getListener());
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;

                        // Target 4 with message 2 reports a Wi-Fi device waiting for config.
                        case 4:
                            switch (msgType) {
                                case 2: {
                                    ConfigEntry configEntry = payloadReader.readConfigEntry();
                                    ILogR.D(TAG, "replyWifiDeviceWaitingCfgAck", getJsonHelper().toJson(configEntry));
                                    if (configEntry != null) {
                                        // This reply is matched by the entry's address
                                        // upper-cased, not by the numeric ackId, so the caller
                                        // must have registered under that address in upper case.
                                        TypedAckCallback ackReplyStatus = getAckStore().getAckCallback(configEntry.getAddress().toUpperCase(), TypedAckCallback.class, true);
                                        if (ackReplyStatus == null) {
                                            return;
                                        }
                                        ackReplyStatus.handleReply(configEntry);
                                        return;
                                    }
                                    return;
                                }
                                default:
                                    break;
                            }
                            break;
                        // Target 11 with message −1 is a smart sync check. The reader reports each
                        // confirmed command or trigger, and the listener pushes it back to the
                        // device or removes it.
                        case 11:
                            switch (msgType) {
                                case -1:
                                    ILogR.D(TAG, "STATUS_NOTIFY:SMART_CHECK_SYNC");
                                    payloadReader.readConfirmations(new MsgBlockNotifyReader.ConfirmListener() {
                                        @Override
                                        public void onLearnConfirm(SmartCmd cmd, int smartId, int[] ids, int type) {
                                            // ids[0] is mapped to an object-state uuid and then to
                                            // element info. Index 1 of the result is the eid the
                                            // sync methods send to.
                                            int[] dev = AppDao.getElementInfo(AppDao.getObjStateUuid(ids[0]));
                                            if (type == 0) {
                                                syncSmartCmdRemove(dev, smartId, null);
                                            } else {
                                                syncSmartCmdToDevice(dev, cmd, smartId, null);
                                            }
                                        }

                                        @Override
                                        public void onActionConfirm(SmartTriggerRecord trigger, int smartId, int[] ids, int type) {
                                            int[] devs = AppDao.getElementInfo(AppDao.getObjStateUuid(ids[0]));
                                            // Type 0 means remove the trigger from the device. Any
                                            // other type re-sends it, together with its smart and
                                            // the record matching the smart id and getOtherType().
                                            if (type == 0) {
                                                syncSmartTriggerRemove(devs, smartId, null);
                                            } else {
                                                Smart smart = AppDao.getDao().getItem(Smart.class, "uuid", trigger.getSmartId());
                                                SmartTriggerRecord oldTrigger = AppDao.getDao().getItem(SmartTriggerRecord.class, KeyNames.SMART_TYPE_PAIR, new Object[]{trigger.getSmartId(), Integer.valueOf(trigger.getOtherType())});
                                                syncTriggerToDevice(devs, smart, trigger, oldTrigger, null);
                                            }
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }
                            break;

                        // Target 15 carries device info and OTA progress.
                        case 15:
                            ILogR.D(TAG, "STATUS_NOTIFY:WILE SETTING ", ByteUtil.bytesToHex(payload));
                            switch (msgType) {
                                case -3:
                                    String deviceId = payloadReader.readStringType1();
                                    ILogR.D(TAG, "STATUS_NOTIFY:WILE deviceId ", deviceId, ackId);
                                    byte versionType = payloadReader.getByte3();
                                    ILogR.D(TAG, "STATUS_NOTIFY:WILE versionType ", versionType);
                                    // The info block's bytes are turned into text with the
                                    // platform default charset before they go to the callback.
                                    byte[] infoByte = payloadReader.readBlockBytes();
                                    TypedAckCallback ackReplyStatus = getAckStore().getAckCallback(ackId, TypedAckCallback.class, true);
                                    if (ackReplyStatus != null) {
                                        ackReplyStatus.handleReply(new StringValue(new String(infoByte)));
                                        return;
                                    }
                                    return;
                                // OTA progress has no callback. The status byte, device id and
                                // percentage go straight to the service listener.
                                case -2:
                                    byte statusOTAInfo = payloadReader.getByte3();
                                    String deviceIdOTA = payloadReader.readStringType1();
                                    int percent = payloadReader.readIntType80();
                                    ILogR.D(TAG, "STATUS_NOTIFY:WILE OTA_PROGRESS_INFO ", ByteUtil.bytesToHex(payload));
                                    ILogR.D(TAG, "STATUS_NOTIFY:WILE status ", statusOTAInfo);
                                    ILogR.D(TAG, "STATUS_NOTIFY:WILE deviceId ", deviceIdOTA);
                                    ILogR.D(TAG, "STATUS_NOTIFY:WILE progress ", percent);
                                    listener.onValueNotified(deviceIdOTA, statusOTAInfo, percent);
                                    break;
                                default:
                                    break;
                            }
                            break;

                        default:
                            break;
                    }
                    break;
                // 14 marks a successful reply and 15 a failed one, and both decode the same body.
                case 14:
                case 15: {
                    ILogR.D(TAG, "REP_ACK_NOTIFY:", String.format("%02x", new Object[]{Byte.valueOf(type)}));
                    payloadReader.init(gwId, ackId, pos, payload);
                    String stringAck = payloadReader.readStringType1();
                    AckStatusCallback ackStatus = getAckStore().getAckCallback(ackId, AckStatusCallback.class, false);
                    if (ackStatus == null) {
                        ILogR.D(TAG, "REP_ACK_NOTIFY:ackStatus not found , ", ackId);
                        return;
                    }
                    // A callback flagged isClear is removed from the store before it is notified,
                    // so later replies with the same id will not find it.
                    if (ackStatus.isClear()) {
                        getAckStore().removeAckStatus(ackStatus.getAckId());
                    }
                    // With no string, the reply is an integer sent through onStatus. With a
                    // string, only a TypedAckCallback receives it, as a LabeledString whose flag
                    // is true for type 14, and any other callback gets nothing.
                    if (stringAck == null) {
                        int replyValue = payloadReader.readIntValue();
                        ILogR.D(TAG, "wtf here : success :", type == 14, replyValue);
                        ackStatus.onStatus(ackStatus.getAckId(), type == 14 ? IoTAckStatus.RepliedStatusSuccess : IoTAckStatus.RepliedStatusFailure, replyValue);
                    } else if ((ackStatus instanceof TypedAckCallback)) {
                        ILogR.D(TAG, "wtf here");
                        LabeledString wileReplyData = new LabeledString(stringAck, type == 14);
                        ((TypedAckCallback) ackStatus).handleReply(wileReplyData);
                    }
                    return;
                }
                // Types not handled here, including 9, 10 and 12 from the MQTT path, go to the
                // device IoT module when it is available and are otherwise dropped.
                default:
                    if (isDevIoTAvailable()) {
                        getDevIoT().onMsgReceive(type, targetType, msgType, subType, gwId, payload, ackId, pos);
                        break;
                    }
                    break;
            }


        }
    }

    /**
     * param holds device info: index 0, 1 and 3 go into the header, and index 1 is also the eid
     * that receives the command. A null callback sends the block with nothing registered for its
     * reply.
     */
    protected void syncSmartCmdToDevice(int[] param, SmartCmd cmd, int smartId,
            AckStatusCallback callback) {


        // cmdEncoder is shared, so each block must run from startBlock to build without another
        // thread starting a new one.
        synchronized (messageLock) {


            // The sequence number is put in the block header and is also the key the callback is
            // stored under.
            int seq = nextSeq();


            cmdEncoder.startBlock((byte) 10, (byte) 11, (byte) 14, seq);

            // The header carries the command count, so it must equal the number of target blocks
            // appended in the loop below.
            cmdEncoder.appendSmartCmdHeader(smartId, param[0], param[1], param[3], cmd.getFilter(), cmd.getCmds().size());

            for (Map.Entry<Integer, IoTTargetCmd> entryPair : cmd.getCmds().entrySet()) {

                IoTTargetCmd targetCmd = entryPair.getValue();

                // After the copy loop and the three tail writes, the array holds the command
                // values followed by reversing, delay and the map key. For example, values {5, 7}
                // with key 2 become {5, 7, reversing, delay, 2}.
                int[] cmdBase = new int[targetCmd.getCmd().length + 3];
                int pos = 0;
                cmdBase[0] = entryPair.getKey();
                cmdBase[1] = targetCmd.getDelay();
                cmdBase[2] = targetCmd.getReversing();
                int[] values = targetCmd.getCmd();
                int length = values.length;
                int i = 0;
                while (i < length) {
                    cmdBase[pos] = values[i];
                    i++;
                    pos++;
                }
                cmdBase[pos] = targetCmd.getReversing();
                ++pos;
                cmdBase[pos] = targetCmd.getDelay();
                ++pos;
                cmdBase[pos] = entryPair.getKey();


                cmdEncoder.appendTargetCmd(cmdBase);
            }
            byte[] payload = cmdEncoder.build();
            // The payload is attached to the callback before it is registered, so it is already in
            // place when a reply arrives.
            if (callback != null) {
                callback.setPayload(payload);
                putAckCallback(seq, callback);
            }
            ILogR.D(TAG, "syncSmartCmdToDevice: ", ByteUtil.bytesToHex(payload));
            // The block is sent at high priority to the eid in param[1]. The last argument is
            // false in every sync method here.
            executeDeviceEidCmdHightPriority(param[1], payload, false);
        }
    }

    /**
     * Builds the batching listener used for state events with byte 3 equal to 1. It returns null
     * when there is no home id, because the cloud update needs one.
     */
    protected ElmStateListener createStateCallback() {

        String id = getHomeId();
        if (id != null) {
            return new ElmStateListener() {

                StateUpdateApi stateUpdate;
                IoTDevice dev;

                // Called when the events move to a device. A new device replaces the pending
                // update with a fresh StateUpdateApi for that device and its owner. The update's
                // callbacks only log the outcome after the base handling.
                @Override
                public void onInfoChanged(String devId) {
                    // the same device's next element: keep the update holding its earlier channels
                    if (dev != null && dev.getUuid().equals(devId)) return;
                    // If the lookup fails, dev is null and the element callbacks below add
                    // nothing.
                    dev = AppDao.getDao().getItem(DeviceEntity.class, IoTDevice.class, "uuid", devId);
                    if (dev != null) {
                        stateUpdate = new StateUpdateApi(id, dev.getUuid(), dev.getUserId()) {

                            @Override
                            protected void onResult(String id) {
                                super.onResult(id);
                                ILogR.D(TAG, "Update state success!");
                            }

                            @Override
                            protected void onError(int code, String error) {
                                super.onError(code, error);
                                ILogR.D(TAG, "Update state failure!");
                            }

                        };
                    }
                }

                // Each element block is keyed by the device's MAC and the element id, and
                // accumulates in one update until the sync is done.
                @Override
                public void onElmStateChanged(int elementId, IoTElmStateBlock block) {
                    if (stateUpdate != null && dev != null) {
                        stateUpdate.addBlockState(dev.getMac(), elementId, block);
                    }
                }

                // Sends the batched update once the reader reports the end of the events.
                @Override
                public void onSyncDone() {
                    if (stateUpdate != null) {
                        dispatchCommand(stateUpdate);
                    }
                }
            };
        }
        return null;
    }


    /**
     * Removes a smart command from a device. The body is just the smart id and param[0], and the
     * block goes to the eid in param[1].
     */
    protected void syncSmartCmdRemove(int[] param, int smartId, AckStatusCallback callback) {


        synchronized (messageLock) {


            int seq = nextSeq();


            cmdEncoder.startBlock((byte) 10, (byte) 11, (byte) 15, seq);

            cmdEncoder.appendAckTarget(smartId, param[0]);
            byte[] payload = cmdEncoder.build();
            if (callback != null) {
                callback.setPayload(payload);
                putAckCallback(seq, callback);

            }

            executeDeviceEidCmdHightPriority(param[1], payload, false);
        }
    }


    /**
     * Pushes a trigger to a device. addrs[0] goes into the header and addrs[1] is the destination
     * eid. oldTrigger is the other-type record of the same smart and may be null.
     */
    protected void syncTriggerToDevice(int[] addrs, Smart smart, SmartTriggerRecord trigger,
            SmartTriggerRecord oldTrigger, AckStatusCallback callback) {

        synchronized (messageLock) {

            int seq = nextSeq();


            cmdEncoder.startBlock((byte) 10, (byte) 11, (byte) 6, seq);

            // A missing old trigger contributes 0 as its value.
            int oldev = (oldTrigger != null ? oldTrigger.getMix() : 0);
            // The type-0 trigger's value always comes first. For example, a type-1 trigger with
            // mix 9 and an old mix of 4 appends (4, 9), while a type-0 trigger with the same
            // values appends (9, 4).
            if (trigger.getType() == 0) {
                cmdEncoder.appendTriggerValue(trigger.getMix(), oldev);
            } else {
                cmdEncoder.appendTriggerValue(oldev, trigger.getMix());
            }
            ILogR.D("syncTriggerToDevice: ", new GsonJsonUtil().toJson(smart));
            cmdEncoder.appendTriggerHeader(trigger.getType(), smart.getSmartId(), smart.getType(), smart.getSubType(), addrs[0], trigger.getElm(), trigger.getCondition(), trigger.getCfm());
            cmdEncoder.appendTriggerBody(trigger.getValue());
            // The extension element, condition and body are added only when the trigger has an
            // extension value.
            if (trigger.getValueExt() != null) {
                cmdEncoder.appendTriggerExt(trigger.getElmExt(), trigger.getConditionExt());
                cmdEncoder.appendTriggerBody(trigger.getValueExt());
            }
            // The old trigger's device is referenced by its eid and its root's eid. When the root
            // uuid matches no stored device, the device stands as its own root.
            if (oldTrigger != null) {
                DeviceEntity oldDev = AppDao.getDao().getItem(DeviceEntity.class, "uuid", oldTrigger.getDevId());
                if (oldDev != null) {
                    DeviceEntity rootDev = AppDao.getDao().getItem(DeviceEntity.class, "uuid", oldDev.getRootUuid());
                    if (rootDev == null) {
                        rootDev = oldDev;
                    }
                    cmdEncoder.appendDeviceRef(oldDev.getEid(), rootDev.getEid(), oldTrigger.getElm());
                }
            }
            // Time config and time job come last in the block, after any device reference.
            cmdEncoder.appendTimeCfg(trigger.getTimeCfg());
            cmdEncoder.appendTimeJob(trigger.getTimeJob());

            byte[] payload = cmdEncoder.build();

            ILogR.D("syncTriggerToDevice: payload", ByteUtil.bytesToHex(payload));

            if (callback != null) {
                callback.setPayload(payload);
                putAckCallback(seq, callback);
            }

            // Registration above happens before the send, so a quick reply can still find the
            // callback.
            executeDeviceEidCmdHightPriority(addrs[1], payload, false);
        }
    }

    /**
     * Removes a trigger from a device. The body is the smart id and addrs[0], and the block goes
     * to addrs[1].
     */
    protected void syncSmartTriggerRemove(int[] addrs, int smartId, AckStatusCallback callback) {
        synchronized (messageLock) {
            int seq = nextSeq();
            cmdEncoder.startBlock((byte) 10, (byte) 11, (byte) 7, seq);
            cmdEncoder.appendAckTarget(smartId, addrs[0]);
            byte[] payload = cmdEncoder.build();

            if (callback != null) {
                callback.setPayload(payload);
                putAckCallback(seq, callback);
            }

            executeDeviceEidCmdHightPriority(addrs[1], payload, false);
        }
    }

    /**
     * Interval between keep-alive checks.
     */
    private final long keepAliveIntervalMs = 30000; //30s
    private IoTMqttHandler mqttHandler;
    private IoTRunnableHandler runnableHandler;
    /**
     * Each run calls checkKeepConnection when the handler is not ready and then schedules itself
     * again. The chain ends at the first run after mqttHandler is set to null.
     */
    private final Runnable keepAliveTask = () -> {

        if (mqttHandler != null) {
            if (!mqttHandler.isReady()) {
                mqttHandler.checkKeepConnection();
            }
            scheduleKeepAlive();
        }
    };

    /**
     * Cancels any pending run before posting, so repeated calls from resetConnection leave one
     * timer chain. runnableHandler must already be set by run.
     */
    private void scheduleKeepAlive() {
        runnableHandler.removeCallbacks(keepAliveTask);
        runnableHandler.postDelayed(keepAliveTask, keepAliveIntervalMs);
    }

    /**
     * Shared block encoder, used only under messageLock. run gives it the app id bytes.
     */
    private MsgBlockBuilder cmdEncoder = new MsgBlockBuilder();

    /**
     * Creates the runnable handler and the MQTT handler and attaches the callback. It does not
     * connect; resetConnection does that.
     */
    @Override
    public void run() {
        super.run();
        ILogR.D(TAG, "AppID:" + getAppIdHex());
        AppPref.getPrefUtil().setBoolean("service_start", true);
        cmdEncoder.setPayload(getAppIdBytes());
        runnableHandler = IoTPlatform.facRunnableHandler();
        mqttHandler = IoTPlatform.getServiceMqttHandler();
        mqttHandler.setCallback(mqttCallback);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Closes and drops the MQTT handler, which also ends the keep-alive chain at its next run.
     */
    @Override
    protected void onServiceStop() {

        ILogR.D(TAG, "signOutInternal");
        super.onServiceStop();

        active = true;
        // Marking the status as lost means the next Connected report takes the default branch in
        // onMqttStateChange and turns local mode back on.
        mqttStatus = IoTMqttStatus.ConnectionLost;

        stopDiscovery();

        if (mqttHandler != null) {
            mqttHandler.close();
            mqttHandler = null;
        }
    }

    /**
     * Needs a live handler: it is null before run and after stop or onServiceStop.
     */
    protected boolean subscribeTopic(String topic) {
        return mqttHandler.subcribeTopic(topic);
    }

    protected boolean unsubscribeTopic(String topic) {
        return mqttHandler.unsubcribeTopic(topic);
    }

    /**
     * All topics are dropped and then subscribed again through setLocalMode(true) when still
     * online. That call also announces the online mode and schedules a sync check.
     */
    @Override
    protected void onCloudUpdated() {
        mqttHandler.unsubcribeAllTopic();
        if (isCloudOnline()) setLocalMode(true);
    }

    /**
     * Local and cloud messages go through the same handler and differ only in the last publish
     * argument, false here and true for cloud. Both return false when no handler exists.
     */
    @Override
    protected boolean handleLocalMessage(String topic, byte[] payload) {
        if (mqttHandler == null) {
            return false;
        }
        return mqttHandler.publishMsg(topic, payload, false);
    }

    @Override
    protected boolean handleCloudMessage(String topic, byte[] payload) {
        if (mqttHandler == null) {
            return false;
        }
        return mqttHandler.publishMsg(topic, payload, true);
    }

    @Override
    protected IoTMqttHandler getMqttHandler() {
        return mqttHandler;
    }

    /**
     * Online means a handler exists and reports that it is ready.
     */
    @Override
    public boolean isCloudOnline() {
        return mqttHandler != null && mqttHandler.isReady();
    }

    /**
     * Connects with the app hex id as client id, the auth user id and the cloud session token. The
     * last argument is the string from getEndpointRegion. A handler is created again if stop or
     * onServiceStop dropped it.
     */
    @Override
    protected void resetConnection() {

        ILogR.D(TAG, "connectMqtt:getAppLocationId()", getHomeId());
        String host = AppPref.getEndpointKey();
        String client = AppPref.getEndpointHost();
        int port = AppPref.getEndpointType();
        String keepAlive = AppPref.getEndpointRegion();
        if (mqttHandler == null) {
            mqttHandler = IoTPlatform.getServiceMqttHandler();
            mqttHandler.setCallback(mqttCallback);
        }
        mqttHandler.connect(getAppIdHex(), "ssl://" + client + "." + host + ":" + port, getAuthUserId(), getCloud().getCloudSession().getToken(), keepAlive);
        // The keep-alive chain starts only here, after a connect attempt.
        scheduleKeepAlive();
    }

    public void checkKeepConnection() {
        mqttHandler.checkKeepConnection();
    }

    /**
     * Returns the auth partner id or, failing that, the stored "app_partner_id" preference. The
     * result can still be null.
     */
    @Override
    public String getProductId() {
        String partnerId = AppPref.getAuthPartnerId();
        if (partnerId == null) {
            partnerId = AppPref.getPrefUtil().getString("app_partner_id", null);
        }
        return partnerId;
    }

    boolean active = true;
    /**
     * Separate handler for the delayed sync check, so it can be cancelled on its own.
     */
    IoTRunnableHandler checkSyncHandler = IoTPlatform.facRunnableHandler();

    /**
     * Asks the cloud to check sync, passing false and true. When the result says an update should
     * be tried, pending local changes are pushed; a failure is only logged.
     */
    Runnable checkSyncTask = () -> getCloud().checkSync(new CloudSyncManager.SyncResultCallback() {

        @Override
        public void onComplete(boolean tryUpdate) {
            ILogR.D(TAG, "onCheckSyncCompleted from MQTT status change", tryUpdate);
            if (tryUpdate) {
                getCloud().syncPendingChanges();
            }
        }

        @Override
        public void onFailure(int err_code, String errorMessage) {
            ILogR.D(TAG, "checkSync", err_code, errorMessage);
        }
    }, false, true);

    /**
     * Going online subscribes the app's topics and schedules a sync check. In both directions the
     * listener and the device IoT module hear the new mode. Going offline does not unsubscribe.
     */
    @Override
    public void setLocalMode(boolean online) {
        if (online) {
            // "#" is the MQTT multi-level wildcard, so every sub-topic under this app's path is
            // received.
            mqttHandler.subcribeTopic(getLocalId() + "/" + AppPref.getAuthPartnerId() + "/app/" + getCloud().getUserId() + "/" + getAppIdHex() + "/#");
            mqttHandler.subcribeTopic(getLocalId() + "/" + AppPref.getAuthPartnerId() + "/usr/" + getCloud().getUserId() + "/rpt/state");
            // "+" is the MQTT single-level wildcard, so each direct child of the user's topic is
            // received.
            mqttHandler.subcribeTopic(getLocalId() + "/" + AppPref.getAuthPartnerId() + "/usr/" + getCloud().getUserId() + "/+");
            // Stores when the app last went online, in epoch milliseconds.
            AppPref.getPrefUtil().setLong("last_announce_im_online", new Date().getTime());

            // Cancelling first means several online switches within 2 seconds lead to a single
            // sync check.
            checkSyncHandler.removeCallbacks(checkSyncTask);
            checkSyncHandler.postDelayed(checkSyncTask, 2000);
        }
        listener.onModeChanged(online);
        if (isDevIoTAvailable()) {
            getDevIoT().onMqttStatusChange(online);
        }
    }

    /**
     * Disconnects and drops the handler, stops the keep-alive timer and clears the "service_start"
     * flag set by run. runnableHandler must exist, so run has to be called before stop.
     */
    @Override
    public void stop() {
        ILogR.D(TAG, "onDestroy", new Date().getTime(), getStartTime());
        if (mqttHandler != null) {
            mqttHandler.disconnect();
            mqttHandler = null;
        }
        runnableHandler.removeCallbacks(keepAliveTask);
        AppPref.getPrefUtil().setBoolean("service_start", false);
        super.stop();
    }
}
