/*
 * Abstract base for an app service that keeps an address book of peers on the local network, sends
 * payloads to them over TCP, and bridges cloud sync events and an optional device module to an
 * AppServiceListener. run() must be called first. It derives and persists an app id, creates the
 * mDNS discovery handler, the TCP client and server, the CloudSyncManager and, when the device
 * module exists, its callback, then ends with onServiceStart. mDNS results and incoming TCP
 * packets fill ipByKey, ipByEid and portByIp. The sendBy methods resolve a key or eid through
 * those maps to an IP and port. Subclasses supply cloud, MQTT and packet handling.
 */
package jalvelix;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import rogo.iot.module.define.RogoModuleDevIoT;
import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.IoTAppService;
import rogo.iot.module.platform.IoTPlatform;
import rogo.iot.module.platform.callback.SuccessStatus;
import rogo.iot.module.platform.entity.IoTAccessoryUsbDevice;
import rogo.iot.module.platform.entity.IoTMDnsServiceInfo;
import rogo.iot.module.platform.entity.IoTRadioNwkProxyUsb;
import rogo.iot.module.platform.localnwk.IoTMDnsDiscoveryHandler;
import rogo.iot.module.platform.localnwk.IoTTcpClientHandler;
import rogo.iot.module.platform.localnwk.IoTTcpServerHandler;
import rogo.iot.module.platform.localnwk.callback.IoTMDnsDiscoveryCallback;
import rogo.iot.module.platform.localnwk.callback.IoTTcpServerCallback;
import rogo.iot.module.platform.mqtt.IoTMqttHandler;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.basesdk.callback.ProgressRequestCallback;
import rogo.iot.module.rogocore.basesdk.radionwk.mesh.MeshKeyInfo;
import rogo.iot.module.rogocore.basesdk.schedule.IoTTimerMgmt;
import rogo.iot.module.rogocore.sdk.callback.DiscoveryWileDirectDeviceCallback;
import rogo.iot.module.rogocore.sdk.define.IoTEventNotify;
import rogo.iot.module.rogocore.sdk.entity.IoTObjState;
import rogo.iot.module.rogocore.sdk.entity.IoTProductModel;
import rogo.iot.module.rogocore.sdk.entity.IoTWileDirectConfigDevice;

public abstract class AppServiceBase implements CloudSyncManager.SyncEventSink, IoTAppService {
    private final String logTag = "RogoAppServiceBase";
    protected AppServiceListener listener;
    /**
     * Sequence counter advanced only by nextSeq.
     */
    private int seq = 0;
    private IoTMDnsDiscoveryHandler mdnsDiscovery;
    private IoTTcpServerHandler tcpServer;
    private IoTTcpClientHandler tcpClient;
    private final GsonJsonUtil jsonHelper = new GsonJsonUtil();
    /**
     * Maps a key to the IP that last announced it. Keys are hex strings from TCP packet headers,
     * service-name fields longer than two characters, or object-state uuids looked up from an eid.
     * The sendByMac methods read this map.
     */
    private HashMap<String, String> ipByKey = new HashMap<>();
    /**
     * Maps an eid to an IP; filled only by services whose first name field is "02", and cleared
     * for those eids when the service is lost.
     */
    private HashMap<Integer, String> ipByEid = new HashMap<>();
    /**
     * Port per IP. sendToIp sends nothing for an IP with no entry here, even when the IP itself is
     * known.
     */
    private HashMap<String, Integer> portByIp = new HashMap<>();
    /**
     * Devices waiting for local configuration, keyed by device id; getWileDevices hands out this
     * same map, not a copy.
     */
    private HashMap<String, IoTWileDirectConfigDevice> wileDevices = new HashMap<>();
    private long startTime;
    private CloudSyncManager cloud;

    private DiscoveryWileDirectDeviceCallback wileCallback;

    protected GsonJsonUtil getJsonHelper() {
        return jsonHelper;
    }

    private RogoModuleDevIoT devIoT;
    private DevIoTCallback devCallback = null;
    /**
     * Bytes of the persisted app id from ByteUtil.intToBytes; null until run has executed.
     */
    private byte[] appIdBytes;
    /**
     * Hex form of appIdBytes, two lowercase digits per byte via %02x.
     */
    private String appIdHex;

    /**
     * Serialises the lookup-then-send sequences in the sendBy methods.
     */
    private final Object lock = new Object();
    /**
     * Port reported by the TCP server on start, or 0 after a start failure; sendToIp writes it
     * into bytes 5 and 6 of each outgoing payload.
     */
    private int tcpPort;
    private IoTTcpServerCallback tcpServerCallback = new IoTTcpServerCallback() {
        @Override
        public void onStartSuccess(int socket) {
            ILogR.D(logTag, "onStartSuccess tcpSocket", socket);
            tcpPort = socket;
        }

        @Override
        public void onStartFailure() {
            ILogR.D(logTag, "onStartFailure tcpSocket");
            tcpPort = 0;
        }

        @Override
        public void onData(String ip, byte[] msg) {
            try {
                ILogR.D(logTag, "onSocketDataReceived: ", ByteUtil.bytesToHex(msg));
                // Only types 0x09 to 0x0f are parsed; every other type is ignored.
                switch (msg[0]) {
                    case 0x09:
                    case 0x0a:
                    case 0x0b:
                    case 0x0c:
                    case 0x0d:
                    case 0x0e:
                    case 0x0f:
                        int port = ByteUtil.getUShort(msg[5], msg[6]);
                        // A zero port leaves any earlier port for this IP in place.
                        if (port > 0) {
                            portByIp.put(ip, port);
                        }
                        // Example: msg[10] = 3 with bytes ab cd ef at 11 to 13 builds key "abcdef"
                        // and leaves offset at 14.
                        int len = ByteUtil.getUByte2Int(msg[10]);
                        int offset = 11;
                        String key = "";
                        for (int i = 0; i < len; i++) {
                            key = key + ByteUtil.byteToHex(msg[offset++]);
                        }
                        ipByKey.put(key, ip);
                        // Passes offset as pos so the handler resumes reading right after the key.
                        onLocalNwkPacket(msg[0], msg[1], msg[2], msg[9], key, msg, ByteUtil.getUShort(msg[7], msg[8]), offset);
                        break;
                }
            } catch (Exception ignored) {

            }
        }
    };

    /**
     * Chooses which service the next discoveryTask run browses; it is flipped at the start of each
     * run.
     */
    private boolean discoveryFallback = false;

    /**
     * Alternates browsing between "wiledirectcfg" (next run after 90 s) and the location id (next
     * run after 15 s). Trace from startDiscovery without a device module: wiledirectcfg at 0 s,
     * location at 10 s, wiledirectcfg at 25 s, location at 115 s, wiledirectcfg at 130 s, and so
     * on. It is scheduled under the tag "RogoAppServiceBase", so stopDiscovery cancels it.
     */
    private Runnable discoveryTask = new Runnable() {
        @Override
        public void run() {
            discoveryFallback = !discoveryFallback;
            if (discoveryFallback) {
                ILogR.D("RogoAppServiceBase", "discovery wiledirectconfig in localnwk");
                mdnsDiscovery.discoverService("wiledirectcfg");
                IoTTimerMgmt.scheduleRunnable(90000, "RogoAppServiceBase", discoveryTask);
            } else {
                ILogR.D("RogoAppServiceBase", "discovery location in localnwk");
                mdnsDiscovery.discoverService(cloud.getAppLocationId());
                // Inside the anonymous Runnable, this is the task itself, so the same runnable is
                // rescheduled.
                IoTTimerMgmt.scheduleRunnable(15000, "RogoAppServiceBase", this);
            }
        }
    };

    /**
     * Starts the service; the listener is dereferenced without a null check in the callbacks
     * created here, so setListener should be called beforehand. The app id is stored under
     * "appid_by_time", and a stored 0 counts as unset.
     */
    public void run() {
        int savedAppId = AppPref.getPrefUtil().getInt("appid_by_time", 0);
        if (savedAppId == 0) {
            // Seconds since the epoch truncated to int, so the id depends on the first launch time
            // and is then reused on later runs.
            savedAppId = (int) (new Date().getTime() / 1000);
            AppPref.getPrefUtil().setInt("appid_by_time", savedAppId);
        }
        appIdBytes = ByteUtil.intToBytes(savedAppId);
        appIdHex = "";
        for (byte appIdByte : appIdBytes) {
            appIdHex = appIdHex + String.format("%02x", appIdByte);
        }
        startTime = new Date().getTime();
        mdnsDiscovery = IoTPlatform.facMDnsDiscoveryHandler();
        // Each service name is split on "_", and the first field selects the handling. Nothing is
        // recorded when the port is 0 or lower.
        mdnsDiscovery.addCallback(new IoTMDnsDiscoveryCallback() {
            @Override
            public void onServiceFound(IoTMDnsServiceInfo serviceInfo) {
                ILogR.D(logTag, "onServiceFound", getJsonHelper().toJson(serviceInfo));
                String discoveryService = serviceInfo.getServiceName();
                int port = serviceInfo.getPort();
                String ip = serviceInfo.getInet4Address();
                try {
                    if (port > 0) {
                        String[] discoveryServices = discoveryService.split("_");
                        ip = ip.replace("/", "");
                        // For "01", every field longer than two characters is a key for this IP;
                        // the leading "01" is only two characters, so it is skipped.
                        if (discoveryServices[0].equals("01")) {
                            for (String k : discoveryServices) {
                                if (k.length() > 2) {
                                    ipByKey.put(k, ip);
                                }
                            }
                            portByIp.put(ip, port);
                        } else if (discoveryServices[0].equals("02")) {
                            // For "02", each later field is hex, and its first two decoded bytes
                            // form a 16-bit eid. The eid is mapped to the IP, and so is its
                            // object-state uuid when one exists.
                            for (int i = 1; i < discoveryServices.length; i++) {
                                byte[] eidValues = ByteUtil.hexToBytes(discoveryServices[i]);
                                if (eidValues != null) {
                                    int eid = ByteUtil.getUShort(eidValues[0], eidValues[1]);
                                    String eidKey = AppDao.getObjStateUuid(eid);
                                    if (eidKey != null) {
                                        ipByKey.put(eidKey, ip);
                                    }
                                    ipByEid.put(eid, ip);
                                    ILogR.D(logTag, Arrays.toString(eidValues), eid);
                                }
                            }
                            portByIp.put(ip, port);
                        } else if (discoveryServices[0].equals("04")) {
                            //device waiting config over local network
                            int eid = ByteUtil.getUShort(ByteUtil.hexToBytes(discoveryServices[1]));
                            // For "04", field 1 holds the eid in hex, field 2 the model id and
                            // field 3 the device id. The device is recorded and reported only when
                            // the eid resolves to a uuid and the model is known, and an existing
                            // entry with the same device id is replaced.
                            String key = AppDao.getObjStateUuid(eid);
                            if (key != null) {
                                ipByKey.put(key, ip);
                                portByIp.put(ip, port);
                                String modelId = discoveryServices[2];
                                String deviceId = discoveryServices[3];
                                IoTProductModel productModel = AppDao.getProductModel(modelId);
                                if (productModel != null) {
                                    IoTWileDirectConfigDevice newDevice = new IoTWileDirectConfigDevice(deviceId, productModel, IoTWileDirectConfigDevice.TypeConfig.WILEDIRECTLAN);
                                    newDevice.setIp(ip);
                                    newDevice.setPort(port);
                                    wileDevices.put(deviceId, newDevice);
                                    if (wileCallback != null) {
                                        wileCallback.onWileDirectConfigDeviceFound(wileDevices.get(deviceId));
                                    }
                                }
                            }
                        } else if (discoveryServices[0].equals("72")) {
                            // For "72", at least three fields are needed: field 1 is the model id
                            // and field 2 the device id.
                            if (discoveryServices.length > 2) {
                                //device waiting config over local network
                                String modelId = discoveryServices[1];
                                String deviceId = discoveryServices[2];
                                ILogR.D(logTag, "found new device waiting config over local network", modelId, deviceId);
                                IoTWileDirectConfigDevice newDevice = wileDevices.get(deviceId);
                                // A known device with the same model only gets its address
                                // refreshed, with no new callback. A different model or an unknown
                                // id creates a new entry and reports it.
                                if (newDevice != null && newDevice.getProductModel().getModelId().equals(modelId)) {
                                    if (newDevice != null) {
                                        newDevice.setIp(ip);
                                        newDevice.setPort(port);
                                    }
                                } else {
                                    IoTProductModel productModel = AppDao.getProductModel(modelId);
                                    if (productModel != null) {
                                        newDevice = new IoTWileDirectConfigDevice(deviceId, productModel, IoTWileDirectConfigDevice.TypeConfig.WILEDIRECTLAN);
                                        newDevice.setIp(ip);
                                        newDevice.setPort(port);
                                        wileDevices.put(deviceId, newDevice);
                                        if (wileCallback != null) {
                                            wileCallback.onWileDirectConfigDeviceFound(wileDevices.get(deviceId));
                                        }
                                    } else {
                                        ILogR.D(logTag, "not found this model on smartconfig");
                                    }
                                }
                            }
                        }
                        ILogR.D(logTag, ipByKey.toString(), portByIp.toString(), ipByEid.toString());
                    }
                } catch (Exception e) {
                    ILogR.E(logTag, "error:discovery device", e.toString());
                }
            }

            @Override
            public void onServiceLost(IoTMDnsServiceInfo serviceInfo) {
                ILogR.D(logTag, "onServiceLost", getJsonHelper().toJson(serviceInfo));
                String[] discoveryServices = serviceInfo.getServiceName().split("_");
                ILogR.D(logTag, "onNsdServiceLost", Arrays.toString(discoveryServices));
                if (discoveryServices[0].equals("01")) {
                    for (String k : discoveryServices) {
                        if (k.length() > 2) {
                            ipByKey.remove(k);
                        }
                    }
                } else if (discoveryServices[0].equals("02")) {
                    for (int i = 1; i < discoveryServices.length; i++) {
                        byte[] eidValues = ByteUtil.hexToBytes(discoveryServices[i]);
                        if (eidValues != null) {
                            int eid = ByteUtil.getUShort(eidValues[0], eidValues[1]);
                            ILogR.D(logTag, Arrays.toString(eidValues), eid);
                            ipByEid.remove(eid);
                        }
                    }

                } else if (discoveryServices[0].equals("04")) {
                } else if (discoveryServices[0].equals("72")) {
                }

            }
        });
        tcpClient = new IoTTcpClientHandler();
        tcpServer = new IoTTcpServerHandler(tcpServerCallback);
        // CloudSyncManager receives this object as its SyncEventSink, so onEvent and onEventOnly
        // are driven by it.
        cloud = new CloudSyncManager(this);
        devIoT = RogoModuleDevIoT.getDevIoT();

        if (devIoT != null) {
            // Built after appIdBytes and cloud, because both are handed to the callback along with
            // handleLocalMessage as its message handler.
            devCallback = new DevIoTCallback(getAppIdBytes(), cloud, this::handleLocalMessage) {
                @Override
                public void onDeviceCloudConfig(String deviceId, String moduleWifiConfig, ProgressRequestCallback callback) {
                    ILogR.D(logTag, "onDeviceCloudConfig", deviceId, moduleWifiConfig);
                    configureDeviceCloud(deviceId, moduleWifiConfig, callback);
                }

                @Override
                public void onRadioNwkStatus(boolean connected, int limitClient, int usedClient) {
                    ILogR.D(logTag, "onNwkStatus ", connected, limitClient, usedClient);
                    // usedClient is reduced to a flag: only a value of exactly 1 reports true.
                    listener.onNwkStatus(limitClient, usedClient == 1);
                }

                @Override
                public void onNewAccessoryUsbDevice(IoTAccessoryUsbDevice device) {
                    // Devices without a proxy list or a MAC are ignored. At most one attach event
                    // is raised per device, for the first proxy of radio network type 3.
                    if (device.getRadioNwkProxyUsbs() == null || device.getMac() == null) {
                        return;
                    }
                    for (IoTRadioNwkProxyUsb proxyUsb : device.getRadioNwkProxyUsbs()) {
                        if (proxyUsb.getRadioNwkType() == 3) {
                            ILogR.D(logTag, "onNewAccessoryUsbDevice ", device.getUsbInfo().getProductName());
                            listener.onUsbNwkAttached(3, device.getMac());
                            break;
                        }
                    }
                }

                @Override
                public synchronized void onStateChange(int eidState, int[] value, boolean notify, boolean isEvent) {
                    ILogR.D(logTag, "onStateChange", eidState, "attrValue", Arrays.toString(value), "notify", notify, "event", isEvent);
                    byte[] eidStateBytes = ByteUtil.intToBytes(eidState);
                    int eid = ByteUtil.getUShort(eidStateBytes[0], eidStateBytes[1]);
                    int elm = ByteUtil.getUShort(eidStateBytes[2], eidStateBytes[3]);
                    ILogR.D(logTag, "onStateChange", "eid", eid, "elm", elm);
                    IoTObjState devObj = AppDao.getObjState(eid);
                    if (devObj != null) {
                        int[] diffs = ElementStateUtils.saveStateDefault(devObj.getElementState(elm), value);
                        if (diffs != null && notify) {
                            listener.onAttributesChanged(devObj.getId(), elm, diffs);
                            ILogR.D(logTag, "onStateChange and notify to app");
                        }
                    } else {
                        ILogR.D(logTag, "not found IoTObjState");
                    }
                }
            };
            devIoT.init(devCallback);
        }
        ILogR.D(logTag, "onCreate : moduleDevIoT is null", devIoT == null);
        // The timer manager is initialised before onServiceStart, so subclasses may schedule
        // runnables there.
        IoTTimerMgmt.init();
        onServiceStart();
    }

    public void stop() {
    }

    public void setWileCallback(DiscoveryWileDirectDeviceCallback wileCallback) {
        this.wileCallback = wileCallback;
    }

    public HashMap<String, IoTWileDirectConfigDevice> getWileDevices() {
        return wileDevices;
    }

    /**
     * Requires run() to have created mdnsDiscovery, tcpServer and cloud. With the device module
     * present, only the location id is browsed, once. Without it, browsing alternates through
     * discoveryTask. The TCP server is started in both cases.
     */
    protected void startDiscovery() {
        if (devIoT != null) {
            mdnsDiscovery.discoverService(cloud.getAppLocationId());
        } else {
            discoveryFallback = true;
            mdnsDiscovery.discoverService("wiledirectcfg");
            IoTTimerMgmt.scheduleRunnable(10000, "RogoAppServiceBase", discoveryTask);
        }
        tcpServer.startSocket();
    }

    protected void stopDiscovery() {
        mdnsDiscovery.stopDiscovery();
        tcpServer.stopSocket();
        // Removes every runnable scheduled under this tag, not only discoveryTask.
        IoTTimerMgmt.removeRunnable("RogoAppServiceBase");
    }

    /**
     * Fire-and-forget: a null MAC or an unknown key drops the payload silently.
     */
    protected void sendByMac(String mac, byte[] payload) {
        synchronized (lock) {
            if (mac == null) {
                return;
            }
            String ip = ipByKey.get(mac);
            if (ip != null) {
                sendToIp(ip, payload, null);
            }
        }
    }


    protected void onSocketData(byte[] payload) {

    }

    /**
     * A null MAC returns without calling status. For an unknown key, status is called with false
     * and must then be non-null.
     */
    protected void sendByMacStatus(String mac, byte[] payload, SuccessStatus status) {
        synchronized (lock) {
            if (mac == null) {
                return;
            }
            String ip = ipByKey.get(mac);
            if (ip != null) {
                sendToIp(ip, payload, status);
            } else {
                status.onStatus(false);
            }
        }
    }

    /**
     * Resolves by key first and falls back to eid; HashMap accepts a null key, so a null MAC
     * simply falls through to the eid lookup. status must be non-null when neither resolves.
     */
    protected void sendByMacOrEid(String mac, int eid, byte[] payload, SuccessStatus status) {
        synchronized (lock) {
            String ip = ipByKey.get(mac);
            if (ip == null) {
                ip = ipByEid.get(eid);
            }
            if (ip != null) {
                sendToIp(ip, payload, status);
            } else {
                ILogR.D(logTag, "not found ip for wiledirect", mac, eid);
                status.onStatus(false);
            }
        }
    }

    protected void sendByEid(int eid, byte[] payload, SuccessStatus status) {
        synchronized (lock) {
            String ip = ipByEid.get(eid);
            if (ip != null) {
                sendToIp(ip, payload, status);
            } else {
                status.onStatus(false);
            }
        }
    }

    /**
     * Common send path. status may be null, and a missing port or an unsupported type reports
     * false. The payload array is changed in place: bytes 5 and 6 receive tcpPort, the same header
     * slots onData reads as the sender's port, so the peer learns where to reply.
     */
    private void sendToIp(String ip, byte[] payload, SuccessStatus status) {
        int port = portByIp.getOrDefault(ip, 0);
        if (port != 0) {
            ILogR.D(logTag, "sendMsgToLocalNwkInternal", ip, port);
            switch (payload[0]) {
                case 0x09:
                case 0x0a:
                case 0x0c:
                case 0x0d:
                case 0x0e:
                case 0x0f:
                    payload[5] = ByteUtil.getUShortB0(tcpPort);
                    payload[6] = ByteUtil.getUShortB1(tcpPort);
                    tcpClient.sendToLocal(ip, port, payload, status);
                    break;
                default:
                    if (status != null) status.onStatus(false);
                    break;
            }
        } else if (status != null) {
            status.onStatus(false);
        }
    }

    /**
     * Returns 1 on the first call and wraps after 64999: 64999 + 1 = 65000 % 65000 = 0, so the
     * next value is 0, then 1.
     */
    public synchronized int nextSeq() {
        seq++;
        seq %= 65000;
        return seq;
    }

    /**
     * Delegates to the cloud manager's authenticated request.
     */
    public void dispatchCommand(DataCallback onCallback) {
        cloud.requestWithToken(onCallback);
    }

    public CloudSyncManager getCloud() {
        return cloud;
    }

    /**
     * action at the end of run
     */
    protected abstract void onServiceStart();

    protected abstract void onServiceStop();

    /**
     * action after the auth token is updated
     */
    protected abstract void onCloudUpdated();

    /**
     * Receives a topic and payload. It is also the handler given to DevIoTCallback and the
     * cloud-path fallback used by sendNotifyToApp.
     */
    protected abstract boolean handleLocalMessage(String topic, byte[] data);

    protected abstract boolean handleCloudMessage(String topic, byte[] data);

    public abstract boolean isCloudOnline();


    protected abstract void setLocalMode(boolean isLocal);

    protected abstract IoTMqttHandler getMqttHandler();

    protected abstract void resetConnection();

    /**
     * Returns the internal array itself.
     */
    public byte[] getAppIdBytes() {
        return appIdBytes;
    }

    public String getAppIdHex() {
        return appIdHex;
    }

    public abstract boolean isReady();

    public abstract String getProductId();

    @Override
    public void onEventOnly(String topic, IoTEventNotify eventType) {
        listener.notifyEvent(topic, eventType, true);
    }

    @Override
    public void onEvent(String topic, IoTEventNotify eventType, Object data) {
        ILogR.D(logTag, "onEventNotify", topic, eventType, devCallback);
        if (devCallback != null) {
            switch (eventType) {
                case EDC:
                case EDU:
                    if (data != null && data instanceof DeviceEntity) {
                        devCallback.onDeviceUpdated((DeviceEntity) data);
                    }
                    break;
                case EDD:
                    if (data != null && data instanceof DeviceEntity) {
                        devCallback.onDeviceDeleted((DeviceEntity) data);
                    }
                    break;
                case ESCC:
                case ESCU:
                    if (data != null && data instanceof SmartSchedule) {
                        devCallback.onScheduleUpdated((SmartSchedule) data);
                    }
                    break;
                case ESCD:
                    if (data != null && data instanceof SmartSchedule) {
                        devCallback.onScheduleDeleted((SmartSchedule) data);
                    }
                    break;
                case EMGU:
                    if (data != null && data instanceof GroupMember) {
                        devCallback.onGroupMemberUpdated((GroupMember) data);
                    }
                    break;
                case ESMD:
                    if (data != null && data instanceof Smart) {
                        devCallback.onSmartDeleted((Smart) data);
                    }
                    break;
                case ESMCC:
                case ESMCU:
                    if (data != null && data instanceof SmartCmd) {
                        devCallback.onSmartCmdUpdated((SmartCmd) data);
                    }
                    break;
                case ESMCD:
                    if (data != null && data instanceof SmartCmd) {
                        devCallback.onSmartCmdDeleted((SmartCmd) data);
                    }
                    break;
                case ESTEC:
                case ESTEU:
                    if (data != null && data instanceof SmartTriggerRecord) {
                        devCallback.onSmartTriggerUpdated((SmartTriggerRecord) data);
                    }
                    break;
                case ESTED:
                    if (data != null && data instanceof SmartTriggerRecord) {
                        devCallback.onSmartTriggerDeleted((SmartTriggerRecord) data);
                    }
                    break;
            }
        }
        listener.notifyEvent(topic, eventType, false);
    }

    /**
     * Configured: looks up the local DeviceEntity by MAC, trying lowercase first and then
     * uppercase, and starts authenticated mode with its mesh keys. Pending cloud changes sync only
     * after a successful start. Not configured: starts non-authenticated mode without a sync.
     * Without a device module, it syncs straight away.
     */
    protected void startHostDevice(boolean isConfigured) {
        ILogR.D(logTag, "startHostDevice::", isConfigured);
        if (devIoT != null) {
            if (isConfigured) {
                String mac = devIoT.getLocalDevMac();
                ILogR.D(logTag, "startHostDevice:with mac local dev:", mac);
                if (mac != null) {
                    DeviceEntity localDevice = AppDao.getDao().getItem(DeviceEntity.class, "mac", mac.toLowerCase());
                    if (localDevice == null) {
                        ILogR.D(logTag, "not found device with mac lowercase");
                        localDevice = AppDao.getDao().getItem(DeviceEntity.class, "mac", mac.toUpperCase());
                    }
                    if (localDevice != null) {
                        // The device's extra info and mesh key info must be present, since both
                        // are used without null checks.
                        MeshKeyInfo meshKeyInfo = localDevice.getExtraInfo().getBleMesh();
                        devIoT.startAuthenticatedMode(localDevice.getUuid(), localDevice.getLocationId(), localDevice.getGroupId(),
                                localDevice.getEid(), UrlConstants.baseUrl, AppPref.getAuthPartnerId(), AppPref.getEndpointHost(),
                                meshKeyInfo.getUuid(), meshKeyInfo.getNetworkKeys(), meshKeyInfo.getAppKeys(),
                                success -> {
                                    ILogR.D(logTag, "startHostDevice:with mac local dev:", mac, " with success status is", success);
                                    if (success) {
                                        cloud.syncPendingChanges();
                                    }
                                });
                    } else {
                        ILogR.E(logTag, "this device not found Device for start device mode");
                    }
                } else {
                    ILogR.E(logTag, "this device not found Mac for start device mode");
                }
            } else {
                devIoT.startNonAuthenticatedMode();
            }
        } else {
            ILogR.D(logTag, "moduleDevIoT: null");
            cloud.syncPendingChanges();
        }
    }

    /**
     * notify state to app
     */
    @Deprecated
    protected void sendNotifyToApp(String deviceId, byte[] payload, boolean forceCloud) {
        // Topic shape: endpoint/productId/app/userId/deviceId/nfy. forceCloud skips the local
        // attempt. Otherwise the payload is tried over the local network by deviceId as key, and
        // handed to handleLocalMessage with that topic only if the local send reports failure.
        ILogR.D(logTag, "sendNotifyToApp", deviceId, payload.length, forceCloud);
        if (forceCloud) {
            handleLocalMessage(getCloud().getEndpoint() + "/" + getProductId() + "/" + "app" + "/" + getCloud().getUserId() + "/" + deviceId + "/" + "nfy", payload);
        } else {
            sendByMacStatus(deviceId, payload, success -> {
                if (!success) {
                    ILogR.D(logTag, "sendNotifyToApp::" + deviceId + ":via local network not success");
                    handleLocalMessage(getCloud().getEndpoint() + "/" + getProductId() + "/" + "app" + "/" + getCloud().getUserId() + "/" + deviceId + "/" + "nfy", payload);
                }
            });
        }
    }

    /**
     * Stores the token through setAppLocationId, the same value discovery browses as a service
     * name, then calls onCloudUpdated.
     */
    public void updateAuthToken(String token) {
        cloud.setAppLocationId(token);
        onCloudUpdated();
    }

    public String getLocationId() {
        return cloud.getAppLocationId();
    }

    public abstract boolean hasLocalSession();

    /**
     * handles a device cloud config request
     */
    protected abstract void configureDeviceCloud(String code, String moduleWifiConfig, ProgressRequestCallback callback);

    /**
     * Called from onData with header bytes 0, 1, 2 and 9, the hex key as gwId, the ack id from
     * bytes 7–8, and pos pointing just past the key.
     */
    public abstract void onLocalNwkPacket(byte type, byte targetType, byte msgType, byte subType, String gwId, byte[] payload, int ackId, int pos);

    protected boolean isDevIoTAvailable() {
        return devIoT != null;
    }

    /**
     * Always false without the device module.
     */
    protected boolean hasEidDevice(int eid) {
        if (devIoT != null) {
            return devIoT.hasEidDevice(eid);
        } else {
            return false;
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public RogoModuleDevIoT getDevIoT() {
        return devIoT;
    }

    public void setListener(AppServiceListener listener) {
        this.listener = listener;
    }

    public AppServiceListener getListener() {
        return listener;
    }
}
