/*
 * Drives BLE provisioning of a device by sending command blocks and advancing each multi-step
 * exchange from the device's status acknowledgements in onNotifyStatus. Mesh keys are queued in
 * pendingMeshKeys and sent one per acknowledgement. The device join runs as a step handshake
 * started by buildDeviceConfig, and HTTPS or MQTT certificates go out in MTU-sized chunks from the
 * shared payloadBytes buffer. Outcomes reach subclasses through notifyResult, finishJoin and
 * notifyError. On connect it asks for the device status, whose provisioning byte decides whether
 * later firmware data goes to handleProvisionData.
 */
package jalvelix;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.UUID;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.ble.handler.IoTBleConnectionHandler;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.basesdk.radionwk.mesh.MeshKeyInfo;
import rogo.iot.module.rogocore.basesdk.schedule.IoTTimerMgmt;
import rogo.iot.module.rogocore.basesdk.utils.TimeUtil;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTElementInfo;

/**
 * 配网handler
 */
public abstract class WileConfigHandler extends WileDirectClient {
    private final String logTag = "WileConfigHandler";
    /**
     * Set from changeHost in connectWifi and exposed by isConfigured; it is false until that call.
     */
    private boolean configured = false;
    /**
     * Step codes placed in the join block's second value and compared against data2 of the section
     * 4, extra 5 acknowledgements.
     */
    private final int STATE_DEVICE_CONFIG = 2;
    private final int STATE_WAITING = 3;
    private final int STATE_CLOSING = 8;
    private final int STATE_CLOSING_LONGER = 9;
    /**
     * One builder is reused for every outgoing block, and each send path calls startBlockNoExt
     * before adding values, so blocks must be built one at a time.
     */
    private MsgBlockBuilder packetBuilder;
    /**
     * Bytes of the certificate being sent, which getChunk slices; an HTTPS and an MQTT transfer
     * must not overlap, or the second overwrites the first's data.
     */
    private byte[] payloadBytes;

    public WileConfigHandler(IoTBleConnectionHandler bleConnectionHandler) {
        super(bleConnectionHandler);
        packetBuilder = new MsgBlockBuilder();
    }

    @Override
    protected void onNotifyStatus(byte section, byte ext, boolean success, byte data1, byte data2) {
        ILogR.D("ConfigWileHandlerImpl",
                "onStatusNotify",
                "section", String.format("%02x", section),
                "sectionExtra", String.format("%02x", ext),
                "sucesss", success,
                "msgData1", String.format("%02x", data1),
                "msgData2", String.format("%02x", data2));
        // Sections other than -62, 4 and 15, and extras without a case, are ignored after logging.
        switch (section) {
            // Mesh key exchange. The header (-55) is acknowledged first, then one key per
            // acknowledgement is taken from pendingMeshKeys until the queue is empty.
            case -62:
                // A failed acknowledgement in this section reports nothing, so the mesh key result
                // stays pending.
                if (success) {
                    switch (ext) {
                        case -55: {
                            // Always sent with extra -54, the code used for network keys, because
                            // sendMeshKeys queues network keys ahead of application keys. Example:
                            // two network keys and one app key queue (n1,01,1), (n2,01,2),
                            // (a1,02,1), and this acknowledgement sends n1 with index 1.
                            String[] keyEntry = pendingMeshKeys.removeFirst();
                            packetBuilder.startBlockNoExt(
                                    (byte) 10,
                                    (byte) -62,
                                    (byte) -54);
                            packetBuilder.setValues(Integer.parseInt(keyEntry[2]), 0);
                            packetBuilder.appendUuidString(keyEntry[0]);
                            sendBlock(packetBuilder.build());
                            break;
                        }
                        case -54: {
                            // With no application keys, the last network key's acknowledgement
                            // is what reports mesh key success.
                            if (pendingMeshKeys.isEmpty()) {
                                notifyResult(ConfigKey.CONFIG_BLE_MESH_KEY, true);
                                break;
                            }
                            String[] keyEntry = pendingMeshKeys.removeFirst();
                            // The type tag picks the extra: 01 (network) stays on -54 and 02
                            // (application) switches to -53. Continuing the example, the -54
                            // acknowledgement for n1 sends n2, and the one for n2 sends a1 under
                            // -53.
                            if (keyEntry[1].equals("01")) {
                                packetBuilder.startBlockNoExt(
                                        (byte) 10,
                                        (byte) -62,
                                        (byte) -54);
                            } else {
                                packetBuilder.startBlockNoExt(
                                        (byte) 10,
                                        (byte) -62,
                                        (byte) -53);
                            }
                            // The first value is the key's 1-based position within its own list,
                            // parsed back from the string stored in the queue.
                            packetBuilder.setValues(Integer.parseInt(keyEntry[2]), 0);
                            packetBuilder.appendUuidString(keyEntry[0]);
                            sendBlock(packetBuilder.build());
                            break;
                        }
                        case -53: {
                            // The final application key acknowledgement reports mesh key success.
                            if (pendingMeshKeys.size() > 0) {
                                String[] keyEntry = pendingMeshKeys.removeFirst();
                                packetBuilder.startBlockNoExt(
                                        (byte) 10,
                                        (byte) -62,
                                        (byte) -53);
                                packetBuilder.setValues(Integer.parseInt(keyEntry[2]), 0);
                                packetBuilder.appendUuidString(keyEntry[0]);
                                sendBlock(packetBuilder.build());
                            } else {
                                notifyResult(ConfigKey.CONFIG_BLE_MESH_KEY, true);
                            }
                            break;
                        }
                    }
                }
                break;
            case 4:
                switch (ext) {
                    case 5: {
                        if (success) {
                            // data2 is compared against the step codes: 2 sends step 3 with the
                            // element list, 3 sends a closing step, and either closing code ends
                            // the join. Every step uses startUtc, joinDevice and extendedJoin, so
                            // buildDeviceConfig must run first.
                            int cmd = ByteUtil.getUByte2Int(data2);
                            ILogR.D("ConfigWileHandlerImpl device dev join ", cmd);
                            switch (cmd) {
                                case STATE_WAITING:
                                    packetBuilder.startBlockNoExt(
                                            (byte) 10,
                                            (byte) 4,
                                            (byte) 5);
                                    if (extendedJoin) {
                                        // extendedJoin picks the closing code, and the block also
                                        // carries the current wall-clock time in milliseconds.
                                        packetBuilder.setValues(startUtc, STATE_CLOSING_LONGER);
                                    } else {
                                        packetBuilder.setValues(startUtc, STATE_CLOSING);
                                    }
                                    packetBuilder.appendLongPositive124(new Date().getTime());
                                    sendBlock(packetBuilder.build());
                                    break;
                                case STATE_DEVICE_CONFIG:
                                    packetBuilder.startBlockNoExt(
                                            (byte) 10,
                                            (byte) 4,
                                            (byte) 5);
                                    packetBuilder.setValues(startUtc, STATE_WAITING);
                                    // Element ids with no info entry are skipped, and a type of 0
                                    // falls back to the device type; for example, element 2 with
                                    // type 0 on a device of type 7 is sent as type 7.
                                    for (int elementId : joinDevice.getElementIds()) {
                                        IoTElementInfo elementInfo = joinDevice.getElementInfos().get(elementId);
                                        if (elementInfo != null) {
                                            int type = elementInfo.getDevType();
                                            int[] attrs = elementInfo.getAttrs();
                                            ILogR.D("ConfigWileHandlerImpl getElementIds ", elementId, elementInfo.getDevType(), Arrays.toString(elementInfo.getAttrs()));
                                            packetBuilder.appendIntsWithList124(elementId, type != 0 ? type : joinDevice.getDevType(), attrs);
                                        }
                                    }
                                    ILogR.D("ConfigWileHandlerImpl build part 2 ", cmd);
                                    sendBlock(packetBuilder.build());
                                    break;
                                case STATE_CLOSING:
                                case STATE_CLOSING_LONGER:
                                    // Both closing codes are handled the same way, whichever one
                                    // extendedJoin chose.
                                    finishJoin();
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // A failed acknowledgement at any step reports device sync failure,
                            // and the handshake is not retried here.
                            notifyResult(ConfigKey.SYNCING_DEVICE_INFO, false);
                        }
                        break;
                    }
                    case 3:
                        notifyResult(ConfigKey.CONFIG_DEVICE_IDENTIFY, success);
                        // Sent after the identify result whether or not it succeeded.
                        sendOtaInfo(true);
                        break;
                }

                break;
            case 15:
                switch (ext) {
                    case 34:
                        notifyResult(ConfigKey.CONFIG_SSID_PWD, success);
                        break;
                    case -128:
                        notifyResult(ConfigKey.CONFIG_API_URL, success);
                        break;
                    case -127:
                        if (success) {

                            // data1 is the total part count and data2 the part the device just
                            // confirmed, both read as unsigned bytes (0 to 255).
                            int totalPart = ByteUtil.getUByte2Int(data1);
                            int currentPart = ByteUtil.getUByte2Int(data2);
                            ILogR.D(logTag, "Set https cert ", "totalPart", totalPart, "currentPart", currentPart);
                            if (totalPart != currentPart) {
                                // The next part is cut using the current getPayloadSize().
                                // Example: a 600-byte payload at 233 per part has 3 parts, so the
                                // acknowledgement (3,1) sends bytes 233 to 465 as part 2, and
                                // (3,3) reports success.
                                sendHttpCerts(getChunk(getPayloadSize(), currentPart + 1), totalPart, currentPart + 1);
                            } else {
                                notifyResult(ConfigKey.CONFIG_HTTPS_CERT, true);
                            }
                        } else {
                            notifyResult(ConfigKey.CONFIG_HTTPS_CERT, false);
                        }
                        break;
                    case -124:
                        notifyResult(ConfigKey.CONFIG_MQTT_URL, success);
                        break;
                    case -123:
                        if (success) {
                            int totalPart = ByteUtil.getUByte2Int(data1);
                            int currentPart = ByteUtil.getUByte2Int(data2);
                            ILogR.D(logTag, "Set https cert ", "totalPart", totalPart, "currentPart", currentPart);
                            if (totalPart != currentPart) {
                                // Same part-by-part loop as the HTTPS certificate, but through
                                // sendMqttCert.
                                sendMqttCert(getChunk(getPayloadSize(), currentPart + 1), totalPart, currentPart + 1);
                            } else {
                                notifyResult(ConfigKey.CONFIG_MQTT_CERT, true);
                            }
                        } else {
                            notifyResult(ConfigKey.CONFIG_MQTT_CERT, false);
                        }
                        break;
                    case -4:
                        notifyResult(ConfigKey.CONFIG_OTA_INFO, success);
                        break;
                }
            default:
                break;
        }
    }

    /**
     * Join state set by buildDeviceConfig and read by the section 4 acknowledgements; startUtc
     * stays fixed for the whole handshake and is sent in every step.
     */
    private int startUtc = 0;
    private IoTDevice joinDevice;
    private boolean extendedJoin;

    /**
     * Sends the first join step with an empty string, the device uuid as hex, its MAC and eight
     * ints; onNotifyStatus sends the later steps.
     */
    public void buildDeviceConfig(IoTDevice device,
                                  int wifiThreshold,
                                  int zigbeeChannel,
                                  int zigbeePanId,
                                  int meshNet,
                                  int meshSub,
                                  boolean extendedJoin) {
        joinDevice = device;
        startUtc = TimeUtil.getAppUtc();
        this.extendedJoin = extendedJoin;
        packetBuilder.startBlockNoExt(
                (byte) 10,
                (byte) 4,
                (byte) 5);
        packetBuilder.setValues(startUtc, STATE_DEVICE_CONFIG);
        packetBuilder.appendString126("");
        packetBuilder.appendHexString(device.getUuid());
        String mac = device.getMac();
        // A MAC containing dashes is sent as a uuid; otherwise its colons are stripped first, so
        // AA:BB:CC:DD:EE:FF goes out as the hex string AABBCCDDEEFF.
        if (mac.contains("-")) {
            packetBuilder.appendUuid33(mac);
        } else {
            packetBuilder.appendHex32(mac.replace(":", ""));
        }
        // These eight values go out in this order, and the element count is
        // getElementIds().length.
        packetBuilder.appendInts69(
                wifiThreshold,
                zigbeeChannel,
                zigbeePanId,
                meshNet,
                device.getManufacturer(),
                device.getDevType(),
                device.getElementIds().length,
                meshSub
        );
        sendBlock(packetBuilder.build());
    }

    /**
     * Queue of {key, type tag 01 for network or 02 for application, 1-based index} entries,
     * consumed front-first by the section -62 acknowledgements.
     */
    LinkedList<String[]> pendingMeshKeys = new LinkedList<>();

    String ssid;

    @Override
    public void connectWifi(int securityType, String ssId, String password, boolean changeHost) {
        // Records the SSID and changeHost before delegating, so getSsid and isConfigured reflect
        // the last request even if it fails.
        ssid = ssId;
        configured = changeHost;
        super.connectWifi(securityType, ssId, password, changeHost);
    }

    public void sendMeshKeys(MeshKeyInfo meshKeyInfo) {
        packetBuilder.startBlockNoExt(
                (byte) 10,
                (byte) -62,
                (byte) -55);
        // The header carries the two key counts. The queue is cleared and refilled before the
        // block is sent, so entries from an earlier run are dropped and the first acknowledgement
        // finds the keys ready.
        packetBuilder.setValues(meshKeyInfo.getNetworkKeys().length, meshKeyInfo.getAppKeys().length);
        packetBuilder.appendUuidString(meshKeyInfo.getUuid());
        pendingMeshKeys.clear();
        int index = 1;
        for (String key : meshKeyInfo.getNetworkKeys()) {
            // Indexes restart at 1 for each list, so n1 and a1 both carry index 1 and are told
            // apart by the tag.
            pendingMeshKeys.add(new String[]{key, "01", index + ""});
            index++;
        }
        index = 1;
        for (String key : meshKeyInfo.getAppKeys()) {
            pendingMeshKeys.add(new String[]{key, "02", index + ""});
            index++;
        }
        sendBlock(packetBuilder.build());
    }

    public int getPayloadSize() {
        // leaves room within the MTU for the per-part prefix
        ILogR.D(logTag, "get_payload_size, mtu: ", getMtuSize());
        // Example: an MTU of 244 gives 233 bytes per part, while an MTU of 11 or less gives 0 or
        // below, which makes both cert senders send nothing.
        return getMtuSize() - 11;
    }

    public void sendHttpsCertPayload(String payload) {
        int payloadSize = this.getPayloadSize();
        if (payloadSize > 0) {
            // getBytes uses the platform default charset.
            this.payloadBytes = payload.getBytes();
            // Ceiling division: 600 bytes at 233 per part gives 2 full parts plus a remainder, so
            // 3 parts. An empty payload gives 0 parts and an empty first chunk.
            int partCount = this.payloadBytes.length / payloadSize;
            if (this.payloadBytes.length % payloadSize > 0) {
                partCount += 1;
            }
            // Only part 1 is sent here; the -127 acknowledgements in onNotifyStatus send each
            // following part.
            this.sendHttpCerts(getChunk(payloadSize, 1), partCount, 1);
        }
    }

    /**
     * Same chunking as sendHttpsCertPayload but over the MQTT certificate channel. The -123
     * acknowledgements drive the remaining parts.
     */
    public void sendMqttCertPayload(String payload) {
        int payloadSize = this.getPayloadSize();
        if (payloadSize > 0) {
            this.payloadBytes = payload.getBytes();
            int partCount = this.payloadBytes.length / payloadSize;
            if (this.payloadBytes.length % payloadSize > 0) {
                partCount += 1;
            }
            this.sendMqttCert(getChunk(payloadSize, 1), partCount, 1);
        }
    }

    // Command blocks go to the device as they are; it acks each with 0E cat sub
    public void sendBlock(byte[] block) {
        sendRaw(block);
    }

    /**
     * partIndex is 1-based: part i covers bytes (i-1)*size up to i*size, cut at the payload end,
     * and a cert payload must already be stored in payloadBytes. Example: at size 233, part 3 of
     * 600 bytes copies indexes 466 to 599, which is 134 bytes.
     */
    public byte[] getChunk(int payloadSize, int partIndex) {
        int startIndex = partIndex * payloadSize - payloadSize;
        int endIndex = partIndex * payloadSize;
        if (endIndex > this.payloadBytes.length) {
            endIndex = this.payloadBytes.length;
        }
        byte[] chunk = new byte[endIndex - startIndex];
        int chunkIndex = 0;
        for (int index = startIndex; index < endIndex; index++) {
            chunk[chunkIndex] = this.payloadBytes[index];
            chunkIndex++;
        }
        return chunk;
    }

    /**
     * -1 until the status reply in onUnhandledMessage sets it; firmware data that arrives before
     * then is only stored.
     */
    private int provisionStatus = -1;
    private int wileMode;
    /**
     * Last firmware data received; while it is still null, the status reply requests a firmware
     * check.
     */
    private byte[] responseData;
    private String macAddress;

    @Override
    protected void onFirmwareData(int partIndex, byte[] data) {
        this.responseData = data;
        // Status 0 hands the data to handleProvisionData, and any other known status reports that
        // the device is already configured.
        if (this.provisionStatus != -1) {
            if (this.provisionStatus == 0) {
                this.handleProvisionData(data);
            } else {
                this.notifyError(-1, "Device already config");
            }
        }
    }

    /**
     * Only logs the status; nothing is reported to subclasses.
     */
    protected void onDataError(int status) {
        ILogR.D("WileConfigHandler",
                "onWileConnectionStatus", status);
    }

    @Override
    public void onDisconnected() {
        // Every disconnect, expected or not, is reported as error 20.
        this.notifyError(20, "Connection failure!");
    }

    @Override
    protected void onTimeUpdated(long utcTime) {

    }

    public String getMacAddress() {
        return macAddress;
    }

    protected abstract void handleProvisionData(byte[] provisionData);

    protected abstract void notifyResult(ConfigKey resultKey, boolean result);

    protected abstract void finishJoin();

    protected abstract void notifyError(int errorCode, String errorMessage);

    /**
     * Requests the Wile status one second after notifications are enabled; the reply arrives in
     * onUnhandledMessage under section -58, extra -1.
     */
    @Override
    public void onConnected() {
        IoTTimerMgmt.scheduleRunnable(1000, UUID.randomUUID().toString(),
                () ->
                        sendMsg((byte) 12,
                                (byte) -58,
                                (byte) -1,
                                null
                        ));
    }

    @Override
    protected void onDeviceInfo(String ssid, int provisionStatus, int rssi) {

    }

    @Override
    protected void onUnhandledMessage(byte sectionId, byte extra, MsgBlockReader msgBlockReader) {
        switch (sectionId) {

            case -58:
                switch (extra) {
                    case -1:
                        // getMacAddress returns null until this reply arrives.
                        this.macAddress = msgBlockReader.readAnyString();
                        // Status byte 3 is the provisioning state that gates onFirmwareData.
                        this.provisionStatus = msgBlockReader.getByte3Unsigned();
                        // wileMode is only logged in this class.
                        this.wileMode = msgBlockReader.getByte4Unsigned();
                        ILogR.D(logTag, "onWileStatus:provisionStatus", this.provisionStatus, "wileMode", this.wileMode, "mac", this.macAddress);
                        if (this.responseData == null) {
                            // Requested only while no firmware data has arrived, so a later status
                            // reply does not repeat it.
                            requestFirmwareCheck(3);
                        }
                        break;
                }
                break;
        }
    }

    public boolean isConfigured() {
        return configured;
    }

    public String getSsid() {
        return ssid;
    }
}
