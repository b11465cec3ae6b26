/*
 * Provisions Wile devices over BLE and registers them with the cloud. Discovery looks up a product
 * model for each advertisement, caches it, and reports devices whose model protocol is 20. Setup
 * first gets a mesh address, then builds a DeviceEntity and opens a WileConfigHandler session. The
 * session's callbacks move through firmware lookup, Wi-Fi scan and credentials, cloud info, HTTPS
 * cert, MQTT URL and cert, and mesh keys. The fields settingSession, device, setupCallback and
 * completeCallback are shared by these steps, so setupWileDevice must run before setWifiPwd or
 * completeAddDevice.
 */
package jalvelix;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.IoTPlatform;
import rogo.iot.module.platform.ble.callback.IoTBleScanCallback;
import rogo.iot.module.platform.ble.handler.IoTBleScanHandler;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.callback.SuccessStatus;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.sdk.callback.DiscoveryIoTWileCallback;
import rogo.iot.module.rogocore.sdk.callback.SetupDeviceWileCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTBleScanned;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTElementInfo;
import rogo.iot.module.rogocore.sdk.entity.IoTProductModel;
import rogo.iot.module.rogocore.sdk.entity.IoTWileDirectConfigDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTWileScanned;
import rogo.iot.module.rogocore.sdk.entity.SetupDeviceInfo;
import rogo.iot.module.rogocore.sdk.entity.devInfo.SetupWileAcDeviceInfo;
import rogo.iot.module.rogocore.sdk.handler.ConfigWileDeviceHandler;

public class WileDeviceConfigHandler implements ConfigWileDeviceHandler {
    private final String logTag = "ConfigWileHandlerImpl";
    private final RogoSmartService service;
    /**
     * Created once and reused for every later discovery. The scan callback reads the fields, not
     * captured values, so each new round uses the discoveryCallback stored just before it.
     */
    private IoTBleScanHandler bleScanHandler;
    private DiscoveryIoTWileCallback discoveryCallback;
    /**
     * Keyed by MAC. Entries are added during discovery and removed when setup starts for that MAC
     * or when setup is cancelled.
     */
    private final HashMap<String, IoTWileScanned> scannedDevices;
    /**
     * Holds the one active BLE config session. Identify and setup each cancel the previous session
     * before replacing it.
     */
    private WileConfigHandler settingSession;
    /**
     * Built in the mesh-address reply of setupWileDevice, then changed by the session callbacks
     * and by completeAddDevice.
     */
    DeviceEntity device;
    SetupDeviceWileCallback setupCallback;
    private RequestCallback<IoTDevice> completeCallback;
    /**
     * Per-round caches, cleared at the start of each discovery. A product id hits AppDao at most
     * once per round, because a miss is recorded in unknownProducts and later adverts skip the
     * lookup.
     */
    private HashMap<String, IoTProductModel> productModels = new HashMap<>();
    private HashSet<String> unknownProducts = new HashSet<>();

    public WileDeviceConfigHandler(RogoSmartService service) {
        this.service = service;
        scannedDevices = new HashMap<>();
    }

    @Override
    public void discoveryWileDevice(DiscoveryIoTWileCallback callback) {
        productModels.clear();
        unknownProducts.clear();
        // Any running scan is stopped before the state is reset, and the scan is restarted at the
        // end of this method.
        stopDiscovery();
        scannedDevices.clear();
        discoveryCallback = callback;
        if (bleScanHandler == null) {
            bleScanHandler = IoTPlatform.facBleScanHandler();
            bleScanHandler.addCallback(new IoTBleScanCallback() {
                @Override
                public void onBleDeviceFound(String mac, String name, int rssi, List<UUID> services, Map<String, byte[]> serviceData, Map<Integer, byte[]> data) {

                }

                @Override
                public void onBleDeviceFound(String mac, String name, int rssi, byte[] scanRecord) {
                    BleDeviceFilter.parseUuids(scanRecord);
                    // The product id comes first from the advertised name; if that gives null, it
                    // is parsed from the raw scan record. Adverts with neither are dropped.
                    String productId = BleDeviceFilter.lookupProductId(name);
                    if (productId == null) {
                        productId = BleDeviceFilter.parseModelName(scanRecord);
                    }
                    if (productId != null) {

                        if (!unknownProducts.contains(productId)) {
                            IoTProductModel model = productModels.get(productId);
                            if (model == null) {
                                model = AppDao.getProductModel(productId);
                                if (model != null) {
                                    productModels.put(productId, model);
                                }
                            }
                            if (model == null) {
                                unknownProducts.add(productId);
                            } else {
                                // Only models with protocol value 20 are reported. Other protocols
                                // are neither cached in scannedDevices nor passed to the callback.
                                switch (model.getProtocol()) {
                                    case 20:
                                        // A repeated advert from the same MAC only refreshes rssi
                                        // on the existing entry. The callback still fires on every
                                        // advert, each time with that same object.
                                        if (!scannedDevices.containsKey(mac)) {
                                            scannedDevices.put(mac, new IoTWileScanned(mac, scanRecord, rssi, model));
                                        } else {
                                            scannedDevices.get(mac).setRssi(rssi);
                                        }
                                        discoveryCallback.onWileDeviceFound(scannedDevices.get(mac));
                                        break;
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(int resultCode, String errorMsg) {

                }
            });
        }
        bleScanHandler.scan();
    }

    @Override
    public void stopDiscovery() {
        // Only the BLE scan stops; scannedDevices and the model caches keep their contents.
        ILogR.D(logTag, "stopDiscovery");

        if (bleScanHandler != null) {
            bleScanHandler.stop();
        }
    }

    public void reset() {

    }

    @Override
    public void setupWileDevice(IoTBleScanned scanned, SetupDeviceWileCallback callback) {
        setupCallback = callback;
        // The mesh address for the current location is requested first. If it fails,
        // onSetupFailure is called and no session is opened.
        service.dispatchCommand(new LocationMeshAddrRequest(service.getLocationId()) {
            @Override
            protected void onError(int code, String msg) {
                callback.onSetupFailure(code, msg);
            }
            @Override
            protected void onMeshAddr(int nwkAddress) {
                // Reloads the full product record by the scanned model's id; the code uses the
                // result without a null check.
                ProductModel product = AppDao.getDao().getItem(ProductModel.class, "modelId", scanned.getIoTProductModel().getModelId());
                scannedDevices.remove(scanned.getMac());
                ILogR.D(logTag, "preloadDevice", product.getProtocol(), "nwkAddress", nwkAddress);

                device = new DeviceEntity();
                device.setProductId(product.getModelId());
                device.setMac(scanned.getMac());
                device.setSrcAddr(nwkAddress);
                // The same address is stored twice: as the integer srcAddr and as a short hex
                // string in nwkAddr.
                device.setNwkAddr(ByteUtil.getShortHex(nwkAddress));
                device.setFeatures(product.getAttrs());
                device.setLocationId(service.getLocationId());
                device.setPartnerId(AppPref.getPrefUtil().getString("app_partner_id", "RG"));
                device.setProtocolCtl(product.getProtocol());
                device.setProductInfos(new int[]{product.getManufacturer(), product.getDevType(), product.getDevSubType()});
                // The product's BLE mesh config goes into the existing extra info, or into a new
                // payload if there is none.
                DeviceConfigPayload payload = device.getExtraInfo();
                if (payload == null) {
                    payload = new DeviceConfigPayload();
                }
                payload.setBleMesh(product.getExtraInfo().getBleMeshConfig());
                device.setCdev(CdevConstants.WILE);
                // Element info is built from a one-entry address array that holds the new mesh
                // address.
                DeviceEntity built = DeviceElementUtils.buildElementInfo(new int[]{nwkAddress}, product);

                device.setElementIds(built.getElementIds());
                device.setElementInfos(built.getElementInfos());
                device.setExtraInfo(payload);

                // startSetup connects to device.getMac(), so the entity must be filled in before
                // this call.
                startSetup(callback);
            }
        });
    }

    @Override
    public void completeAddDevice(String name, String groupId, int type, RequestCallback<IoTDevice> callback) {
        // Stored because the session's finishJoin reports the final result through it later.
        completeCallback = callback;
        // The MAC is taken from the live session and replaces the one set from the scan result.
        device.setMac(settingSession.getMacAddress());
        device.setLabel(name);
        device.setGroupId(groupId);

        service.addDeviceToCloud(device, 1, new RequestCallback<DeviceEntity>() {
            @Override
            public void onSuccess(DeviceEntity data) {
                onDeviceAdded(data);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                ILogR.D(logTag, "SETTING_BLE_MESH_KEY:addDevice failure", errorCode, message);

                callback.onFailure(errorCode, message);
            }

            protected void onDeviceAdded(DeviceEntity data) {
                ILogR.D(logTag, "SETTING_BLE_MESH_KEY:addDevice", data.getUuid(), data.getLabel(), data.getCdev());

                // The group is loaded only for its time zone; a missing group sends 0.
                Group group = AppDao.getDao().getItem(Group.class, "uuid", data.getGroupId());

                device.setUuid(data.getUuid());
                // The cloud-assigned uuid is kept so finishJoin can reload the stored entity. The
                // partner id is lowercased and its bytes are packed with ByteUtil.getUShort before
                // sending.
                settingSession.buildDeviceConfig(data, data.getEid(), data.getEid(), ByteUtil.getUShort(data.getPartnerId().toLowerCase().getBytes()), data.getSrcAddr(), group != null ? group.getTimeZone() : 0, true);
            }
        });
    }

    @Override
    public void startSetupWileDevice(SetupDeviceInfo info, SetupDeviceWileCallback callback) {

    }

    @Override
    public void scanWifi() {
        if (settingSession != null) {
            // Does nothing unless a session exists.
            settingSession.scanWifi(10);
        }
    }

    /**
     * Reached from two places in the setup session: device status 2, and a successful
     * SSID/password result when isConfigured() is false. It reports Wi-Fi done, then progress 40,
     * and starts the cloud-info step.
     */
    private void sendCloudConfig() {
        setupCallback.onWifiSetted();

        setupCallback.onProgress(device.getMac(), 40, "Setting cloud info");
        settingSession.setCloudInfo("api.iot-cloud.example", service.getUserId(), service.getLocationId(), AppPref.getAuthPartnerId());
    }

    private void startSetup(SetupDeviceWileCallback callback) {
        ILogR.D(logTag, "startSetupWileDevice");

        // Only one session is allowed; an identify or earlier setup session is cancelled first.
        if (settingSession != null) {
            settingSession.cancelSession();
        }

        settingSession = new WileConfigHandler(IoTPlatform.facBleConnectionHandler()) {
            private int firmwareRev;
            private String checkResult;

            @Override
            protected String getOtaVersion() {
                // Returns null when the firmware lookup failed. Otherwise it builds a relative
                // path, e.g. product "P1" at rev 7 gives
                // "cloudconfig/ota?from=device&path=P1/rev7".
                return checkResult != null ?
                    String.format("cloudconfig/ota?from=device&path=%s", String.format("%s/rev%d", device.getProductId(), firmwareRev)).replace("https://", "") : null;
            }

            @Override
            protected void onWifiScanState(int state) {
                // Only state 2 is forwarded; every other scan state is ignored.
                if (state == 2) {
                    callback.onWifiStopScanned();
                }
            }

            @Override
            protected void onDeviceStatus(int reqType, int reqId, int status) {
                // Status 2 goes straight to the cloud-config step. Any other status is passed to
                // the caller along with the session's current SSID.
                switch (status) {
                    case 2:
                        sendCloudConfig();
                        break;
                    default:
                        callback.onWifiSsidInfo(status, getSsid());
                        break;
                }
            }

            @Override
            protected void onWifiApUpdated(String bssid, int rssi, int status) {
                callback.onWifiScanned(bssid, rssi, status);
            }

            @Override
            protected void finishJoin() {
                // Depends on the uuid set in completeAddDevice's success path; it reloads the
                // stored entity by that uuid and returns it.
                settingSession.cancelSession();
                completeCallback.onSuccess(AppDao.getDao().getItem(DeviceEntity.class, IoTDevice.class, "uuid", device.getUuid()));
            }

            @Override
            protected void handleProvisionData(byte[] data) {
                // For example, "1.2.3.4.17" gives rev 17, and the firm code is packed from the
                // bytes 1, 2, 3, 4. The version needs at least four dotted numeric parts, or
                // parsing throws.
                device.setFirmVer(new String(data));
                // The last dotted part is the revision, the first four parts form the firmware code
                String[] ver = device.getFirmVer().split("\\.");
                int rev = Integer.parseInt(ver[ver.length - 1]);
                firmwareRev = rev;

                byte[] tmp = new byte[]{0x0, 0x0, 0x0, 0x0};
                for (int i = 0; i < 4; i++) {
                    tmp[i] = (byte) Integer.parseInt(ver[i]);
                }

                device.setFirmCode(ByteUtil.bytesToInt(tmp));

                ILogR.D("checkFirmwareVersion: ", rev);

                // Wifi scanning starts whether the firmware lookup succeeds or fails; a failure
                // only clears checkResult, so getOtaVersion then returns null.
                requestFirmwareVersion(device.getProductId(), rev, new ResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        checkResult = data;

                        callback.onProgress(device.getMac(), 20, "Scanning wifi");
                        startWifiScan(5);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        checkResult = null;

                        callback.onProgress(device.getMac(), 20, "Scanning wifi");
                        startWifiScan(5);
                    }
                });
            }

            @Override
            protected void notifyError(int errorCode, String errorMessage) {
                callback.onSetupFailure(errorCode, errorMessage);
            }

            @Override
            protected void onNetworkInfo(int total, int index, int infNo, int infType, int[] values) {

            }

            // Used only to log the location's extra info.
            Gson gson = new Gson();

            @Override
            protected void notifyResult(ConfigKey settingType, boolean success) {
                ILogR.D(logTag, "onSettingStatus settingType", settingType, "success", success);
                if (success) {
                    switch (settingType) {
                        case CONFIG_SSID_PWD:
                            // sendCloudConfig can also start from device status 2; this path is
                            // skipped when isConfigured() returns true.
                            if (!isConfigured()) {
                                sendCloudConfig();
                            }
                            break;
                        case CONFIG_API_URL:
                            callback.onProgress(device.getMac(), 50, "Setting cloud encryption");
                            // The PEM header and footer are removed and the body is trimmed, so
                            // only the encoded certificate text is sent.
                            String cloudCert = AppPref.getHttpsCert().replace("-----BEGIN CERTIFICATE-----", "").replace("-----END CERTIFICATE-----", "").trim();
                            settingSession.sendHttpsCertPayload(cloudCert);
                            break;
                        case CONFIG_HTTPS_CERT:
                            callback.onProgress(device.getMac(), 60, "Setting messing system");
                            String mqttUrl = AppPref.getEndpointKey();
                            String mqttHost = AppPref.getEndpointHost();
                            int mqttPort = AppPref.getEndpointType();

                            settingSession.setMqttUrl(0x02, mqttUrl, mqttHost, mqttPort);
                            break;
                        case CONFIG_MQTT_URL:
                            // Uses the same PEM stripping as the HTTPS cert before sending.
                            String mqttCert = AppPref.getEndpointRegion().replace("-----BEGIN CERTIFICATE-----", "").replace("-----END CERTIFICATE-----", "").trim();
                            callback.onProgress(device.getMac(), 70, "Setting messing encryption");
                            settingSession.sendMqttCertPayload(mqttCert);
                            break;
                        case CONFIG_MQTT_CERT:
                            callback.onProgress(device.getMac(), 80, "Start syncing device information");

                            Location currentLocation = AppDao.getDao().getItem(Location.class, "uuid", service.getLocationId());
                            ILogR.D(logTag, " get blemeshkey ", gson.toJson(currentLocation != null ? currentLocation.getExtraInfo() : null));

                            // With no location or no extra info, setup fails here and no mesh keys
                            // are sent. The chain stops at this point.
                            if (currentLocation == null || currentLocation.getExtraInfo() == null){
                                callback.onSetupFailure(-1, "Not found BleMeshKey on this location");
                                ILogR.D(logTag, "not found location or extraInfo is null for get blemeshkey ", gson.toJson(currentLocation != null ? currentLocation.getExtraInfo() : null));
                                break;
                            }
                            settingSession.sendMeshKeys(currentLocation.getExtraInfo().getBleMesh());

                            // Replaces the extra info built in setupWileDevice with a new payload.
                            // It holds the location's mesh key, and event support is set to an
                            // empty array.
                            DeviceConfigPayload payload = new DeviceConfigPayload();
                            payload.setBleMesh(currentLocation.getExtraInfo().getBleMesh());

                            device.setExtraInfo(payload);
                            device.getExtraInfo().setEventSupport(new int[0]);
                            break;
                        case CONFIG_BLE_MESH_KEY:
                            ILogR.D(logTag, "SETTING_MQTT_CERT success then waiting to sync device");

                            // No further request is sent from here. The next steps depend on
                            // completeAddDevice and the session calling finishJoin.
                            callback.onProgress(device.getMac(), 90, "Syncing device information");
                            break;
                        case CONFIG_OTA_INFO:
                            // Calls the session's own scanWifi(int), not the no-argument method of
                            // the outer class.
                            scanWifi(10);
                            break;
                        default:
                            break;
                    }
                } else {
                    ILogR.D(logTag, "startSetupWileDevice failure by setting", settingType);
                }
            }
        };
        // Connects to the MAC set on device in setupWileDevice.
        settingSession.connect(new IoTWileDirectConfigDevice(device.getMac(), null, 0, null, IoTWileDirectConfigDevice.TypeConfig.WILE));
    }

    @Override
    public void finishConfigDevice(String name, final String groupId) {
    }

    /**
     * The timeout is passed as the argument to setPowerMode.
     */
    private void startWifiScan(int timeout) {
        // 0A 04 03: its 0E 04 03 answer is the identify result, after which WileConfigHandler sends
        // the OTA info, and that answer starts scanWifi(10) in the setup session.
        settingSession.setPowerMode(timeout);
    }

    @Override
    public void setWifiPwd(int securityMode, String ssid, String password, boolean canSave) {
        // Both overloads need a running setup session and a built device; this one passes canSave
        // as given.
        setupCallback.onProgress(device.getMac(), 30, "Setting Wifi");
        settingSession.connectWifi(securityMode, ssid, password, canSave);
    }

    @Override
    public void setWifiPwd(int securityMode, String ssid, String password) {
        setupCallback.onProgress(device.getMac(), 30, "Setting Wifi");
        // Same as the other overload, but canSave is always false.
        settingSession.connectWifi(securityMode, ssid, password, false);
    }

    @Override
    public void cancelSetupWileDevice() {
        // Clears the discovered devices and closes the session. It does not stop the BLE scan or
        // clear the model caches.
        scannedDevices.clear();
        if (settingSession != null) {
            settingSession.cancelSession();
        }
    }

    @Override
    public void identifyDevice(IoTWileScanned scanned, SuccessStatus status) {
        if (settingSession != null) {
            settingSession.cancelSession();
        }

        // Used twice: as the startWifiScan argument and for the watchdog, which fires after (5 +
        // 1) * 1000 = 6000 ms.
        int timeout = 5;
        settingSession = new WileConfigHandler(IoTPlatform.facBleConnectionHandler()) {
            @Override
            protected void onWifiScanState(int state) {

            }

            @Override
            protected void onNetworkInfo(int total, int index, int infNo, int infType, int[] values) {

            }

            @Override
            protected void onDeviceStatus(int reqType, int reqId, int status) {

            }

            @Override
            protected void onWifiApUpdated(String bssid, int rssi, int status) {

            }

            @Override
            protected void finishJoin() {

            }

            @Override
            protected void notifyError(int errorCode, String errorMessage) {

            }

            @Override
            protected void handleProvisionData(byte[] data) {
                // startWifiScan works on the settingSession field, which points at this session as
                // long as it is still the current one.
                startWifiScan(timeout);
            }

            @Override
            protected void notifyResult(ConfigKey settingType, boolean success) {
                ILogR.D(logTag, "onCurrentSettingStatus: ", settingType, success, Thread.currentThread().getName());
                if (settingType == ConfigKey.CONFIG_DEVICE_IDENTIFY) {
                    status.onStatus(success);
                    // This session is closed as soon as the identify result arrives; a setup the
                    // caller started from the result is left alone.
                    cancelSession();
                }
            }
        };
        settingSession.connect(new IoTWileDirectConfigDevice(scanned.getMac(), null, 0, null, IoTWileDirectConfigDevice.TypeConfig.WILE));

        // Captured in a local so the delayed check cancels this identify session, even if
        // settingSession has been replaced by then.
        WileConfigHandler identifySession = settingSession;
        IoTPlatform.facRunnableHandler().postDelayed(() -> {
            // If cancelSession returns false here, the identify did not complete in time and the
            // caller is told it failed.
            if (!identifySession.cancelSession()) {
                ILogR.D(logTag, "onCurrentSettingStatus: manual cancel");
                status.onStatus(false);
            }
        }, (timeout + 1) * 1000);
    }

    @Override
    public void startOTAProgress(DeviceEntity entity, SuccessStatus status) {

    }

    /**
     * Builds the lookup body, e.g. {"path":"P1/rev7","from":"device"}. A JSONException is only
     * logged, and the request is still sent with whatever was put.
     */
    private void requestFirmwareVersion(String productId, int rev, ResponseCallback callback) {
        JSONObject result = new JSONObject();
        try {
            result.put("path", String.format("%s/rev%d", productId, rev));
            result.put("from", "device");
        } catch (JSONException e) {
            ILogR.E("checkFirmwareVersion set body failure", e.toString());
        }

        ILogR.D("checkFirmwareVersion: ", result.toString());

        service.dispatchCommand(new GetFirmwareVersionRequest(result.toString()) {
            // Partial responses are only logged; the callback is resolved only by onResult or
            // onError.
            @Override
            protected void onItemResponse(String response) {
                ILogR.D(logTag, "checkFirmwareVersion: onItemResponse", response);
            }

            @Override
            protected void onResult(String response) {
                ILogR.D(logTag, "checkFirmwareVersion: onResult", response);
                callback.onSuccess(response);
            }

            @Override
            protected void onError(int errorCode, String message) {
                ILogR.D(logTag, "checkFirmwareVersion: onError", errorCode, message);
                callback.onFailure(errorCode, message);
            }
        });
    }

    /**
     * Success/failure pair used by requestFirmwareVersion. Setup uses it to start the Wi-Fi scan
     * on either outcome.
     */
    private interface ResponseCallback {
        void onSuccess(String data);

        void onFailure(int errorCode, String message);
    }

    /**
     * Acts only on SetupWileAcDeviceInfo. It replaces the features with a fixed list, and replaces
     * the element infos with one entry keyed by the first element id, so elementIds must not be
     * empty.
     */
    private void applyDeviceInfo(SetupDeviceInfo info) {
        if (info instanceof SetupWileAcDeviceInfo) {
            SetupWileAcDeviceInfo acInfo = (SetupWileAcDeviceInfo) info;
            device.setFeatures(new int[]{1, 17, 19, 20});

            HashMap<Integer, IoTElementInfo> elementInfos = new HashMap<>();
            IoTElementInfo elementInfo = new IoTElementInfo();
            elementInfo.setAttrs(device.getFeatures());
            elementInfo.setFans(acInfo.getFans());
            elementInfo.setModes(acInfo.getModes());
            elementInfo.setFanAllowIn(acInfo.getFanAllowIn());
            elementInfo.setTempAllowIn(acInfo.getTempAllowIn());
            elementInfo.setTempRange(acInfo.getTempRange());

            elementInfos.put(device.getElementIds()[0], elementInfo);
            device.setElementInfos(elementInfos);
        }
    }

    @Override
    public void closeConnection() {
        // Closes only the session; device, the callbacks and the discovery state stay as they are.
        if (settingSession != null) {
            settingSession.cancelSession();
        }
    }
}
