/*
 * Drives a WileDirect device over a transport chosen at connect time: BLE client, BLE server or
 * LAN. Each outgoing command is framed under sendLock by one shared MsgBlockBuilder (startBlock
 * with the command, subcommand, flag and transport flag, then values and appended fields) and
 * handed to the transport. When the transport is not ready, commands are dropped, and only sendMsg
 * logs the drop. Replies arrive through onDataReceived, which re-initialises one shared
 * MsgBlockReader under receiveLock and routes each message by type, command and subcommand to the
 * abstract callbacks that subclasses implement. connect must run first, because isReady, sendRaw
 * and close all use the connection it creates.
 */
package jalvelix;

import java.util.Arrays;
import java.util.Date;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.IoTContext;
import rogo.iot.module.platform.IoTPlatform;
import rogo.iot.module.platform.ble.handler.IoTBleConnectionHandler;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.basesdk.utils.TimeUtil;
import rogo.iot.module.rogocore.sdk.entity.IoTWileDirectConfigDevice;

/**
 * Base client for WileDirect devices
 */
public abstract class WileDirectClient implements ConnectionListener {
    private final String TAG = "WileDirectClient";
    private IoTContext context;
    private WileDirectTransport connection;
    /**
     * One builder is reused by every command, and each send resets and refills it, so access goes
     * through sendLock.
     */
    private MsgBlockBuilder commandBuilder;
    private Object sendLock = new Object();
    int sequence = 0;
    private Object receiveLock = new Object();
    /**
     * One reader is reused for every incoming message; receiveLock stops a second delivery from
     * re-initialising it during a dispatch.
     */
    private MsgBlockReader replyData;
    /**
     * False until connect sets it from the transport type; getTransportFlag reads it for every
     * block.
     */
    boolean isBleActive = false;
    private IoTBleConnectionHandler bleHandler;
    /**
     * Starts true and becomes false only while a session opened by connect is live; cancelSession
     * reports it.
     */
    private boolean closed = true;

    public WileDirectClient() {
        // The context captured here is passed to the BLE transports that connect creates.
        context = IoTPlatform.facContext();
        replyData = new MsgBlockReader();
        commandBuilder = new MsgBlockBuilder();
        // init payload
        commandBuilder.setPayload(new byte[]{0, 1, 2, 3});
    }

    // BLE setup sessions hand in their connection handler, passed on to the BLE transport
    public WileDirectClient(IoTBleConnectionHandler bleHandler) {
        this();
        this.bleHandler = bleHandler;
    }

    /**
     * Throws NullPointerException before connect, because connection is created there; every
     * command checks this before building anything.
     */
    protected boolean isReady(){
        return connection.isReady();
    }

//-------------- DEVICE COMMANDS --------------------

    /**
     * Request device info
     */
    public void requestInfo() {
        // Goes through sendMsg, which takes sendLock as the other commands do.
        sendMsg((byte) 12, (byte) 4, (byte) -32, null);
    }

//-------------- WILE COMMANDS --------------------

    public void requestStatus(int mask) {
        // Returns silently when not ready, as all the locked commands except sendMsg do.
        if (!isReady()) return;
        synchronized (sendLock) {
            // Subcommand -22 under cmd 4 is the same pair that onDataReceived routes to
            // onFirmwareData.
            commandBuilder.startBlock((byte) 12, (byte) 4, (byte) -22, getTransportFlag());
            commandBuilder.setValues(mask, 0);
            sendRaw(commandBuilder.build());
        }
    }

    /**
     * Request check update firmware, the reply is delivered to onFirmwareData
     */
    public void requestFirmwareCheck(int mask) {
        if (!isReady()) return;
        synchronized (sendLock) {
            commandBuilder.startBlock((byte) 12, (byte) 15, (byte) -3, getTransportFlag());
            commandBuilder.setValues(mask, 0);
            sendRaw(commandBuilder.build());
        }
    }

    /**
     * Send command with cmd and sub
     *
     * @param cmd command type
     * @param sub command subtype
     */
    public void sendMsg(byte cmd, byte sub, byte flag, byte[] payload) {
        // sendMsg builds on the shared commandBuilder under sendLock, so a concurrent locked
        // command cannot overwrite its block.
        if (isReady()) {
            synchronized (sendLock) {
                commandBuilder.startBlock(cmd, sub, flag, getTransportFlag());
                // A null payload sends only the block started above, with nothing appended.
                if (payload != null) {
                    commandBuilder.appendBytes(payload);
                }
                sendRaw(commandBuilder.build());
            }
        }else {
            ILogR.D(TAG, "sendMsg failure by not ready");
        }
    }

    /**
     * Send OTA info, including the OTA version when one is available
     *
     * @param f
     */
    public void sendOtaInfo(boolean f) {
        if (!isReady()) return;
        // The version is read before the lock is taken, so an override of getOtaVersion runs
        // outside sendLock; the default null means no string is appended.
        String ota = getOtaVersion();
        ILogR.D(TAG, "setOTAInfo", f, ota);
        synchronized (sendLock) {
            commandBuilder.startBlock((byte) 10, (byte) 15, (byte) -4, getTransportFlag());
            // f goes into the second value slot as 1 or 0.
            commandBuilder.setValues(0, f ? 1 : 0);
            if (ota != null) {
                commandBuilder.appendString(ota);
            }
            sendRaw(commandBuilder.build());
        }
    }


    /**
     * Set device name
     *
     * @param name
     */
    public void setDeviceName(String name) {
        if (!isReady()) return;
        synchronized (sendLock) {
            commandBuilder.startBlock((byte) 10, (byte) 4, (byte) 4, getTransportFlag());
            // The name is written with appendString4, while the wifi credentials use appendString.
            commandBuilder.appendString4(name);
            sendRaw(commandBuilder.build());
        }
    }

    /**
     * Set device power mode
     *
     * @param mode
     */
    public void setPowerMode(int mode) {
        if (!isReady()) return;
        synchronized (sendLock) {
            commandBuilder.startBlock((byte) 10, (byte) 4, (byte) 3, getTransportFlag());
            commandBuilder.setValues(mode, 0);
            sendRaw(commandBuilder.build());
        }
    }

    /**
     * Request device state, the reply is delivered to onTimeUpdated
     */
    public void requestDeviceState() {
        if (!isReady()) return;
        synchronized (sendLock) {
            commandBuilder.startBlock((byte) 12, (byte) 15, (byte) -31, getTransportFlag());
            sendRaw(commandBuilder.build());
        }
    }

    /**
     * Send the current time to the device
     */
    public void syncTime() {
        if (!isReady()) return;
        synchronized (sendLock) {
            commandBuilder.startBlock((byte) 10, (byte) 15, (byte) -31, getTransportFlag());
            // The first value slot carries TimeUtil.getAppUtc(), followed by the current
            // wall-clock time as a long in epoch milliseconds.
            commandBuilder.setValues(TimeUtil.getAppUtc(), 0);
            commandBuilder.appendLongValue(new Date().getTime());
            sendRaw(commandBuilder.build());
        }
    }

    /**
     * Start a wifi scan
     *
     * @param mask scan result mask
     */
    public void scanWifi(int mask) {
        if (!isReady()) return;
        ILogR.D(TAG, "scanWifi");
        synchronized (sendLock) {
            commandBuilder.startBlock((byte) 10, (byte) 15, (byte) 32, getTransportFlag());
            commandBuilder.setValues(mask, 0);
            sendRaw(commandBuilder.build());
        }
    }

    /**
     * Sends the same block as scanWifi with a mask of 0, so scanWifi(0) produces an identical
     * frame apart from the log line.
     */
    public void cancelScan() {
        if (!isReady()) return;
        synchronized (sendLock) {
            commandBuilder.startBlock((byte) 10, (byte) 15, (byte) 32, getTransportFlag());
            commandBuilder.setValues(0, 0);
            sendRaw(commandBuilder.build());
        }
    }

    /**
     * Set connect with wifi info
     *
     * @param mask     scan result mask
     * @param ssid     wifi ssid
     * @param password wifi password
     * @param isHidden is hidden ssid
     */
    public void connectWifi(int mask, String ssid, String password, boolean isHidden) {
        if (!isReady()) return;
        ILogR.D(TAG, "setWifiConnect: ", ssid, "***", isHidden);
        synchronized (sendLock) {
            commandBuilder.startBlock((byte) 10, (byte) 15, (byte) 34, getTransportFlag());
            // The hidden flag goes in the first slot and the mask in the second, the reverse of
            // the mask-first order used by requestStatus, scanWifi and setMqttUrl.
            commandBuilder.setValues(isHidden ? 1 : 0, mask);
            commandBuilder.appendString(ssid);
            commandBuilder.appendString(password);
            sendRaw(commandBuilder.build());
        }
    }

    public void setCloudInfo(String server, String secret, String lan, String hash) {
        if (!isReady()) return;
        // Masks the secret and hash, as connectWifi masks the password.
        ILogR.D(TAG, "setCloudInfo: ", server, "***", lan, "***");
        synchronized (sendLock) {
            commandBuilder.startBlock((byte) 10, (byte) 15, (byte) -128, getTransportFlag());
            commandBuilder.appendString(server);
            commandBuilder.appendString(secret);
            // lan goes in through appendString4 while the other three strings are appended, so its
            // encoding follows appendString4.
            commandBuilder.appendString4(lan);
            commandBuilder.appendString(hash);
            sendRaw(commandBuilder.build());
        }
    }

    /**
     * Sends one chunk of an HTTP certificate, with the chunk count and the chunk index in the two
     * value slots; the caller splits the data and calls once per part. A null data throws at
     * data.length in the log call, before anything is sent.
     */
    protected void sendHttpCerts(byte[] data, int total, int part) {
        if (!isReady()) return;
        ILogR.D(TAG, "setHttpCerts", data.length, "totatPart", total, "currentPart", part);
        synchronized (sendLock) {
            commandBuilder.startBlock((byte) 10, (byte) 15, (byte) -127, getTransportFlag());
            commandBuilder.setValues(total, part);
            commandBuilder.appendRawNeg32(data);
            sendRaw(commandBuilder.build());
        }
    }

    public void setMqttUrl(int mask, String secret, String hash, int port) {
        if (!isReady()) return;
        ILogR.D(TAG, "setMqttUrl: ", mask, "***", "***", port);
        synchronized (sendLock) {
            commandBuilder.startBlock((byte) 10, (byte) 15, (byte) -124, getTransportFlag());
            commandBuilder.setValues(mask, 0);
            commandBuilder.appendString(secret);
            commandBuilder.appendString(hash);
            // The port is appended as an int after the two strings.
            commandBuilder.appendIntValue(port);
            sendRaw(commandBuilder.build());
        }
    }

    /**
     * Same framing as sendHttpCerts, using subcommand -123 for the MQTT certificate chunks.
     */
    protected void sendMqttCert(byte[] data, int total, int part) {
        if (!isReady()) return;
        ILogR.D(TAG, "setMqttCert", data.length, "totatPart", total, "currentPart", part);
        synchronized (sendLock) {
            commandBuilder.startBlock((byte) 10, (byte) 15, (byte) -123, getTransportFlag());
            commandBuilder.setValues(total, part);
            commandBuilder.appendRawNeg32(data);
            sendRaw(commandBuilder.build());
        }
    }

    /**
     * Request for current state
     */
    public void requestStatusReport() {
        if (!isReady()) return;
        synchronized (sendLock) {

            commandBuilder.startBlock((byte) 12, (byte) 15, (byte) 1, getTransportFlag());

            sendRaw(commandBuilder.build());
        }
    }

//-------------- CALLBACKS --------------------

    /**
     * Called for reply messages of type 14 (status true) and 15 (status false)
     */
    protected abstract void onNotifyStatus(byte cat, byte mask, boolean status, byte f1, byte f2);

    /**
     * Called with the reply to requestInfo
     */
    protected abstract void onDeviceInfo(String ssid, int provisionStatus, int rssi);

    /**
     * Called for each access point reported by a wifi scan
     *
     * @param ssid
     * @param connectState
     * @param authState
     */
    protected abstract void onWifiApUpdated(String ssid, int connectState, int authState);

    /**
     * Called with the wifi scan state, 2 once a scan result list has been reported
     *
     * @param state
     */
    protected abstract void onWifiScanState(int state);

    /**
     * Will be called on device return network info
     */
    protected abstract void onNetworkInfo(int total, int index, int infNo, int infType, int[] values);

    /**
     * Receives the network state, the rssi and the first status value, or 0 when the status array
     * is null or empty.
     */
    protected abstract void onDeviceStatus(int state, int data, int tstamp);

    /**
     * position is the signed byte 3 of the reply, so an offset byte above 127 arrives as a
     * negative number.
     */
    protected abstract void onFirmwareData(int position, byte[] data);

    /**
     * now is read with readLongType7 from a notify with cmd 15 and subcommand -31.
     */
    protected abstract void onTimeUpdated(long now);

    /**
     * Gets the shared reader, which the next message re-initialises, so read everything needed
     * before returning.
     */
    protected abstract void onUnhandledMessage(byte cmd, byte sub, MsgBlockReader data);

    private final Runnable checkTimout = () -> {

    };

    /**
     * Resets sequence and marks the session open, then picks the transport. WILE and
     * WILEDIRECTBLE_ACTIVE get the BLE client with the handler from the constructor (null after
     * the no-argument constructor), WILEDIRECTLAN gets LAN, and WILEDIRECTBLE_PASSIVE gets the BLE
     * server. Any other type leaves connection and isBleActive as they were.
     */
    public void connect(IoTWileDirectConfigDevice device) {
        IoTWileDirectConfigDevice.TypeConfig typeConfig = device.getTypeConfig();
        sequence = 0;
        closed = false;
        switch (typeConfig) {
            case WILE:
            case WILEDIRECTBLE_ACTIVE:
                connection = new WileDirectBleConnection(context, bleHandler);
                isBleActive = true;
                break;
            case WILEDIRECTLAN:
                connection = new WileDirectLanConnection();
                isBleActive = false;
                break;
            case WILEDIRECTBLE_PASSIVE:
                connection = new WileDirectBleServerConnection(context);
                isBleActive = true;
                break;
            default:
                break;
        }
        // The client registers itself as the ConnectionListener, so every reply comes back through
        // onDataReceived.
        connection.connect(device, this);

    }

    // -1 for BLE transports, 1 for LAN
    private int getTransportFlag() {
        return isBleActive ? -1 : 1;
    }

    protected void sendRaw(byte[] data) {
        // Neither checks readiness nor takes sendLock, so a caller sending a prebuilt frame does
        // its own synchronisation.
        connection.send(data);
    }

    /**
     * Returns null here, so sendOtaInfo appends a version only when a subclass overrides this
     * method.
     */
    protected String getOtaVersion() {
        return null;
    }

    @Override
    public void onDataReceived(byte msg, byte cmd, byte subcmd, byte status, String modelId, byte[] data, int crc, int length) {
        ILogR.D("WileDirectClient", "onDataReceived: ", ByteUtil.bytesToHex(data));
        synchronized (receiveLock) {
            // Re-initialised for each message, so nothing read from the previous message survives.
            replyData.init(modelId, crc, length, data);
            switch (msg) {
                // Type 13 notifies are routed by cmd and then by subcmd.
                case 13:
                    ILogR.D(TAG, "MsgCmdType.NOTIFY_MSG ", ByteUtil.byteToHex(cmd), ByteUtil.byteToHex(subcmd));
                    switch (cmd) {
                        case 4:
                            switch (subcmd) {
                                case -32:
                                    // Device info: the ssid string, then the unsigned bytes 3 and
                                    // 4 as the provision status and the rssi.
                                    onDeviceInfo(replyData.readStringType199(), replyData.getByte3Unsigned(), replyData.getByte4Unsigned());
                                    break;
                                case -22:
                                    onFirmwareData(replyData.getByte3(), replyData.readLengthPrefixedBytes());
                                    break;
                                default:
                                    onUnhandledMessage(cmd, subcmd, replyData);
                                    break;
                            }
                            break;
                        case 15:
                            switch (subcmd) {
                                case -31:
                                    onTimeUpdated(replyData.readLongType7());
                                    break;
                                case -3: {
                                    byte fwOffset = replyData.getByte3();
                                    byte[] fwdata = replyData.readLengthPrefixedBytes();
                                    ILogR.D("checkFirmwareVersion: ", Arrays.toString(fwdata), Arrays.toString(data), new String(data));
                                    onFirmwareData(fwOffset, fwdata);
                                    break;
                                }
                                case 1: {
                                    // Read unsigned, so a byte of 0xFF gives 255 rather than -1.
                                    int total = replyData.getByte3Unsigned();
                                    int index = replyData.getByte4Unsigned();
                                    // readIntArrayType65 must return at least two entries, otherwise
                                    // indexing infNoAndType throws.
                                    int[] infNoAndType = replyData.readIntArrayType65();
                                    int[] values = replyData.readIntArrayType69();
                                    onNetworkInfo(total, index, infNoAndType[0], infNoAndType[1], values);
                                    break;
                                }
                                case 2: {
                                    // Signed reads here, unlike the unsigned network-info reads
                                    // above, so a byte of 0xC4 gives -60.
                                    int netState = replyData.getByte3();
                                    int rssi = replyData.getByte4();
                                    int[] values = replyData.readIntArrayType69();
                                    ILogR.D("WileDirectClient", "SETTING_NETWORK_STATUS: ", netState, rssi, Arrays.toString(values));
                                    int first = 0;
                                    if (values != null && values.length >= 1) {
                                        first = values[0];
                                    }
                                    onDeviceStatus(netState, rssi, first);
                                    break;
                                }
                                case 32:
                                    // The scan state comes from byte 4; byte 3 is not read for
                                    // this subcommand.
                                    onWifiScanState(replyData.getByte4());
                                    break;
                                case 33: {
                                    // A short of 0xFFFF marks a batch reply: pairs are read until
                                    // readIntArrayType65 returns null, then onWifiScanState(2) marks the
                                    // scan list as complete.
                                    if (replyData.getShort34() == 0xFFFF) {
                                        int[] result = replyData.readIntArrayType65();
                                        while (result != null) {
                                            // The second element is negated before it is reported,
                                            // so a stored 60 is reported as -60; the single-entry
                                            // branch below passes its byte unchanged.
                                            onWifiApUpdated(replyData.readStringType199(), result[0], result[1] * -1);
                                            result = replyData.readIntArrayType65();
                                        }
                                        onWifiScanState(2);
                                    } else {
                                        // A single access point per message: byte 3 and byte 4 are
                                        // passed on as they are, followed by the ssid string.
                                        byte flag = replyData.getByte3();
                                        byte rssi = replyData.getByte4();
                                        onWifiApUpdated(replyData.readStringType199(), flag, rssi);
                                    }
                                    break;
                                }
                                // Unknown cmd 15 subcommands are dropped, whereas unknown cmd 4
                                // subcommands go to onUnhandledMessage.
                                default:
                                    break;
                            }
                            break;
                        default:
                            onUnhandledMessage(cmd, subcmd, replyData);
                            break;
                    }
                    break;
                case 14:
                    // For status true, the category and mask come from raw payload bytes 1 and 2
                    // rather than from cmd and subcmd, so data must hold at least 3 bytes.
                    onNotifyStatus(data[1], data[2], true, replyData.getByte3(), replyData.getByte4());
                    break;
                case 15:
                    // For status false, the category and mask come from the header cmd and subcmd.
                    onNotifyStatus(cmd, subcmd, false, replyData.getByte3(), replyData.getByte4());
                    break;
                // Any other message type is ignored without a callback.
                default:
                    break;
            }
        }
    }

    public void close() {
        // Marked closed before the transport is closed; calling this before connect throws
        // NullPointerException on connection.
        closed = true;
        connection.close();
    }

    /**
     * Closes the session; true if it was already closed, false if this cut a live session.
     */
    public boolean cancelSession() {
        // A client that never connected counts as closed, because closed starts true, so this
        // returns true without touching the null connection.
        if (closed) return true;
        close();
        return false;
    }

    protected int getMtuSize() {
        // Casts to WileDirectBleConnection, so a connection of any other class throws
        // ClassCastException.
        return ((WileDirectBleConnection) connection).getMtuSize();
    }
}
