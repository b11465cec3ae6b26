/*
 * Adds a Bluetooth mesh device to a home through a gateway. The steps run in this order:
 * checkMeshGatewayAvailable collects the gateways that answer, with their next free address.
 * loadGatewayMeshNwkForSetup builds a MeshProvisioner on that gateway's mesh keys.
 * discoveryMeshDevice reports unprovisioned devices. connectMeshDevice picks an address, fills
 * currentDevice and connects. setupMeshDevice configures the node. completeAddDevice registers it
 * in the cloud. The methods share nwkAddresses, meshProvisioner, networkReady, provisioningStatus
 * and currentDevice, so each step relies on the state the earlier steps left behind.
 */
package jalvelix;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.IoTPlatform;
import rogo.iot.module.platform.ble.callback.IoTBleScanCallback;
import rogo.iot.module.platform.ble.handler.IoTBleScanHandler;
import rogo.iot.module.platform.ble.scan.ScanRecordFilter;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.entity.IoTBleDevice;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.platform.utils.StringUtil;
import rogo.iot.module.rogocore.basesdk.define.IoTProductId;
import rogo.iot.module.rogocore.basesdk.radionwk.mesh.MeshKeyInfo;
import rogo.iot.module.rogocore.basesdk.radionwk.mesh.MeshNwkStatusCallback;
import rogo.iot.module.rogocore.sdk.SdkFactory;
import rogo.iot.module.rogocore.sdk.SmartSdk;
import rogo.iot.module.rogocore.sdk.callback.ConnectMeshDeviceCallback;
import rogo.iot.module.rogocore.sdk.callback.DiscoveryIoTBleCallback;
import rogo.iot.module.rogocore.sdk.callback.GetDeviceAvailableCallback;
import rogo.iot.module.rogocore.sdk.callback.LoadMeshNwkCallback;
import rogo.iot.module.rogocore.sdk.callback.SetupDeviceCallback;
import rogo.iot.module.rogocore.sdk.callback.SetupDeviceMeshCallback;
import rogo.iot.module.rogocore.sdk.define.IoTAckStatus;
import rogo.iot.module.rogocore.sdk.entity.IoTBleScanned;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTProductModel;
import rogo.iot.module.rogocore.sdk.entity.SetupDeviceInfo;
import rogo.iot.module.rogocore.sdk.handler.ConfigMeshV2Handler;

public class MeshConfigHandlerV2Impl implements ConfigMeshV2Handler {

    private final String tag = "ConfigMeshV2Handler";
    /**
     * Scanned devices keyed by MAC, one entry each; a repeat sighting only updates the stored
     * RSSI.
     */
    private final HashMap<String, IoTBleScanned> scannedDevices;
    private final RogoSmartService service;
    private IoTBleScanHandler bleScanHandler;
    private MeshProvisioner meshProvisioner;
    private ConnectMeshDeviceCallback connectCallback;
    private SetupDeviceMeshCallback setupCallback;
    /**
     * Last status the provisioner reported; when the connection drops (state 4 or 5) it decides
     * between reconnecting, reporting a connection failure or doing nothing.
     */
    private MeshProvisioner.MeshProvisioningStatus provisioningStatus;
    /**
     * Set when a gateway network is loaded and cleared if that network fails to become ready; used
     * for address lookup and as the new device's root uuid.
     */
    private String gatewayUuid;

    /**
     * Stops the provisioner before reporting, so a failed setup also closes the device connection;
     * if no setup callback is registered the failure is not reported.
     */
    private void notifySetupFailure(int code, String message) {
        if (meshProvisioner != null) meshProvisioner.stop();
        if (setupCallback != null)
            setupCallback.onSetupFailure(code, message);
    }

    /**
     * Same pattern as notifySetupFailure, but the error goes to the connect callback, which
     * connectMeshDevice registers.
     */
    private void notifyConnectionFailure(int code, String message) {
        if (meshProvisioner != null) meshProvisioner.stop();
        if (connectCallback != null)
            connectCallback.onConnectionFailure(code, message);
    }

    public MeshConfigHandlerV2Impl(RogoSmartService service) {
        this.service = service;
        this.scannedDevices = new HashMap<>();
    }

    /**
     * Gateway uuid to the next address that gateway reported. It is filled by the availability
     * check and raised after each provisioned device. getNextAddress takes it as a lower bound,
     * and a gateway missing here cannot be loaded.
     */
    HashMap<String, Integer> nwkAddresses = new HashMap<>();
    private GetDeviceAvailableCallback deviceAvailableCallback;

    @Override
    public void checkMeshGatewayAvailable(GetDeviceAvailableCallback callback) {
        // A new check replaces any earlier callback and forgets the addresses gathered before.
        this.deviceAvailableCallback = callback;
        nwkAddresses.clear();
        service.queryIrState(new TypedAckCallback<DeviceNextAddress>(3000L, 0) {
            @Override
            public void onAck(DeviceNextAddress value) {
                // Answers that arrive after cancelCheckMeshGatewayAvailable or after the timeout
                // find a null callback and are dropped without being recorded.
                if (deviceAvailableCallback != null) {
                    nwkAddresses.put(value.getDeviceUuid(), value.getNextAddress());
                    deviceAvailableCallback.onDeviceAvailable(value.getDeviceUuid());
                }
            }

            @Override
            public void onStatus(int status, IoTAckStatus ack, int option) {
                // After the 3000 ms timeout later answers are ignored, but the addresses already
                // collected stay usable.
                if (ack == IoTAckStatus.Timeout) deviceAvailableCallback = null;
            }
        });
    }

    @Override
    public void cancelCheckMeshGatewayAvailable() {
        deviceAvailableCallback = null;
        nwkAddresses.clear();
    }

    @Override
    public void discoveryMeshDevice(DiscoveryIoTBleCallback discoveryCallback) {
        // Any running scan is stopped and the map emptied, so each discovery starts with no known
        // devices.
        stopDiscovery();
        scannedDevices.clear();
        bleScanHandler = IoTPlatform.facBleScanHandler();
        bleScanHandler.addCallback(new IoTBleScanCallback() {
            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onBleDeviceFound(String mac, String name, int rssi, List<UUID> ids, Map<String, byte[]> stringMap, Map<Integer, byte[]> int2map) {

            }

            @Override
            public void onBleDeviceFound(String mac, String name, int rssi, byte[] meshData) {
                // Only advertisements that resolve to a product id and to a stored product model
                // get past these checks; all others are ignored.
                String productId = BleDeviceFilter.resolveUnprovisionedModel(name, meshData);
                if (productId == null) return;
                IoTProductModel model = AppDao.getProductModel(productId);
                if (model == null) return;
                // Only protocols 30 to 33 are reported. The callback fires on every sighting, so
                // the same device is reported again with its updated RSSI.
                switch (model.getProtocol()) {
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                        if (!scannedDevices.containsKey(mac))
                            scannedDevices.put(mac, new IoTBleScanned(mac, meshData, rssi, model));
                        else
                            scannedDevices.get(mac).setRssi(rssi);
                        discoveryCallback.onMeshDeviceFound(scannedDevices.get(mac));
                        break;
                }
            }
        });
        bleScanHandler.scan();
    }

    @Override
    public void stopDiscovery() {
        if (bleScanHandler != null)
            bleScanHandler.stop();
    }

    private void addSubDevice(RequestCallback<IoTDevice> callback) {
        // The connect mode is sent only when the address came from the cloud; otherwise 0 is sent.
        service.addDeviceToCloud(currentDevice, addressFromCloud ? connectMode : 0, new RequestCallback<DeviceEntity>() {
            public void handleResult(DeviceEntity entity) {
                // The provisioner is stopped only on success; on failure resetCurrent runs
                // instead, and the caller gets the error code unchanged.
                meshProvisioner.stop();
                callback.onSuccess(entity);
            }

            @Override
            public void onFailure(int code, String message) {
                ILogR.D(tag, "addSubDevice ", code, message);
                resetCurrent();
                callback.onFailure(code, message);
            }

            @Override
            public void onSuccess(DeviceEntity entity) {
                handleResult(entity);
            }
        });
    }

    @Override
    public void completeAddDevice(String label, String groupUUId, int img, RequestCallback<IoTDevice> callback) {
        // Precondition: connectMeshDevice has set currentDevice; the label applies to every path
        // below.
        currentDevice.setLabel(label);
        // Product info index 2 is replaced only by a positive image id, so 0 keeps the model's
        // default.
        if (img > 0) currentDevice.getProductInfos()[2] = img;
        if (groupUUId != null) {
            // The group is expected to exist locally; its uuid becomes the device's group id.
            Group item = AppDao.getDao().getItem(Group.class, "uuid", groupUUId);
            currentDevice.setGroupId(item.getUuid());
            // Device types 2, 3 and 4 must first bind to the group's element on the node. If the
            // binding fails, the node is reset and the caller gets -999 after 2000 ms. Other types
            // go straight to the cloud.
            switch (currentDevice.getProductInfos()[1]) {
                case 2:
                case 3:
                case 4:
                    meshProvisioner.confirmGroupBinding(currentDevice.getSrcAddr(), item.getElementId(), success -> {
                        if (success) addSubDevice(callback);
                        else {
                            meshProvisioner.reset();
                            IoTPlatform.facRunnableHandler().postDelayed(() -> callback.onFailure(-999, "T.T"), 2000);
                        }
                    });
                    break;
                default:
                    addSubDevice(callback);
            }
        } else addSubDevice(callback);

    }

    /**
     * Set only by onNetworkReady and cleared by cancelSetupMeshDevice; connectMeshDevice refuses
     * to run while it is false.
     */
    private boolean networkReady = false;

    @Override
    public void loadGatewayMeshNwkForSetup(String gatewayUuid, LoadMeshNwkCallback callback) {
        this.gatewayUuid = gatewayUuid;
        DeviceEntity item = AppDao.getDao().getItem(DeviceEntity.class, "uuid", gatewayUuid);
        if (item == null) {
            callback.onLoadMeshNwkFailure(-1, "Not found gateway in database");
            return;
        }
        // The gateway must have answered the most recent availability check, because its reported
        // address is the start point for new addresses.
        if (!this.nwkAddresses.containsKey(gatewayUuid)) {
            callback.onLoadMeshNwkFailure(-1, "Gateway is not available");
            return;
        }
        if (item.getExtraInfo() != null && item.getExtraInfo().getBleMesh() != null) {
            // Any earlier provisioner is stopped and replaced, so the status resets to None and
            // the network is not ready until the new one loads.
            if (meshProvisioner != null) meshProvisioner.stop();
            networkReady = false;
            this.provisioningStatus = MeshProvisioner.MeshProvisioningStatus.None;
            meshProvisioner = new MeshProvisioner(new MeshNwkStatusCallback() {
                @Override
                public void onNetworkReady(boolean isReady) {
                    // The ready flag is stored before the caller is notified, so connectMeshDevice
                    // called from inside onLoadMeshNwkSuccess already sees true.
                    networkReady = isReady;
                    ILogR.D(tag, "onNetworkReady: isReady ", isReady);
                    if (isReady) callback.onLoadMeshNwkSuccess();
                    else {
                        MeshConfigHandlerV2Impl.this.gatewayUuid = null;
                        callback.onLoadMeshNwkFailure(-1, "init gateway network failure");
                    }
                }

                @Override
                public void onMeshConnectionStateChange(int state) {
                    ILogR.D(tag, "onMeshConnectionStateChange", state, provisioningStatus);
                    if (state == 4 || state == 5) {
                        // Reconnect only while the setup steps are still in progress
                        switch (provisioningStatus) {
                            // None also follows closeConnection and a fresh load, so a drop at
                            // that point ends the attempt instead of retrying.
                            case None:
                                notifyConnectionFailure(-1, "connecting to device failure");
                                break;
                            case Error_Reconnect_Too_Long:
                            case Error_Disconnected_Too_Much:
                                break;
                            case ConfirmSercure:
                            case GettingDeviceInfo:
                            case ConfigHubAddress:
                            case ConfigBaseMeshSetting:
                            case ConfirmingProvisionning:
                                ILogR.D(tag, "reconnect", provisioningStatus);
                                // Statuses not listed, such as Provisioning or IdentifiedNode,
                                // fall out of the switch and the drop is left unhandled here.
                                meshProvisioner.reconnect();
                        }
                    } else if (state == 31) {
                        connectCallback.onConnected();
                        meshProvisioner.sendUuid(ByteUtil.hexToBytes(currentDevice.getUuid()));
                    } else if (state == 30) {
                        ILogR.D(tag, "startSetupSettingNode", provisioningStatus);
                        meshProvisioner.startSettingNode(currentDevice.getDevType());
                    }
                }
            }, SdkFactory.facMeshProxyConnectionHandler());
            ILogR.D(tag, "start load mesh network: ");
            // Loading is posted to the runnable handler rather than run inline; the result arrives
            // later through onNetworkReady.
            IoTPlatform.facRunnableHandler().post(() -> meshProvisioner.loadNetwork(item.getExtraInfo().getBleMesh()));
        } else {
            callback.onLoadMeshNwkFailure(-1, "gateway device not found extra or mesh key or not availabl");
        }
    }

    /**
     * True only when the home location's mesh key has the same uuid as the gateway's, and the same
     * network keys and app keys in the same order. A null key, missing location or missing extra
     * info gives false.
     */
    private boolean isMeshKeyMatching(MeshKeyInfo meshKeyInfo) {
        Location item = AppDao.getDao().getItem(Location.class, "uuid", service.getHomeId());
        if (meshKeyInfo == null || item == null || item.getExtraInfo() == null) return false;
        MeshKeyInfo keyInfo = item.getExtraInfo().getBleMesh();
        if (keyInfo == null) return false;
        if (!keyInfo.getUuid().equals(meshKeyInfo.getUuid())) {
            return false;
        }
        String[] homeKeys = keyInfo.getNetworkKeys();
        String[] gatewayKeys = meshKeyInfo.getNetworkKeys();
        if (homeKeys.length != gatewayKeys.length) return false;
        for (int i = 0; i < homeKeys.length; i++) {
            if (!homeKeys[i].equals(gatewayKeys[i])) return false;
        }
        homeKeys = keyInfo.getAppKeys();
        gatewayKeys = meshKeyInfo.getAppKeys();
        if (homeKeys.length != gatewayKeys.length) return false;
        for (int i = 0; i < homeKeys.length; i++) {
            if (!homeKeys[i].equals(gatewayKeys[i])) return false;
        }
        return true;
    }

    private int connectMode = 0;
    private boolean addressFromCloud = false;
    private DeviceEntity currentDevice;

    private void fetchNwkAddress(RequestCallback<Integer> callback) {
        DeviceEntity item = AppDao.getDao().getItem(DeviceEntity.class, "uuid", gatewayUuid);
        // Relies on the gateway record checked in loadGatewayMeshNwkForSetup. Matching keys mean
        // the cloud hands out the address. Otherwise it is computed locally from the gateway's
        // reported address and the stored devices.
        addressFromCloud = isMeshKeyMatching(item.getExtraInfo().getBleMesh());
        if (addressFromCloud) {
            ILogR.D(tag, "getNwkAddress from Cloud");
            service.dispatchCommand(new LocationMeshAddrRequest(service.getHomeId()) {
                @Override
                protected void onMeshAddr(int addr) {
                    callback.onSuccess(addr);
                }

                @Override
                protected void onError(int error, String message) {
                    callback.onFailure(error, message);
                }
            });
        } else {
            ILogR.D(tag, "getNwkAddress from Gateway", SmartSdk.getJsonUtil().toJson(item));
            callback.onSuccess(getNextAddress(gatewayUuid, nwkAddresses.get(gatewayUuid)));
        }
    }

    /**
     * The Bluetooth SIG Mesh Proxy service UUID, 0x1827 on the standard base UUID.
     */
    public static final UUID MESH_PROXY_SERVICE_UUID = UUID.fromString("00001827-0000-1000-8000-00805F9B34FB");

    /**
     * Returns null when the scan record cannot be parsed; otherwise it returns whatever the parser
     * holds for that service.
     */
    public static byte[] getServiceData(byte[] scanRecord, UUID serviceUUID) {
        ScanRecordFilter scanRecordAtt = ScanRecordFilter.parseFromBytes(scanRecord);
        if (scanRecordAtt != null)
            return scanRecordAtt.getServiceData(serviceUUID);
        else
            return null;
    }

    // Reads the device UUID from the first 16 bytes of the mesh proxy service data
    private UUID extractMeshUuid(byte[] scanRecord) {
        byte[] serviceData = getServiceData(scanRecord, MESH_PROXY_SERVICE_UUID);
        // Service data shorter than 18 bytes gives null, although only the first 16 bytes are
        // read.
        if (serviceData == null || serviceData.length < 18) return null;
        ByteBuffer buffer = ByteBuffer.wrap(serviceData);
        // ByteBuffer is big-endian by default, so bytes 0 to 7 form the most significant half of
        // the UUID.
        long high = buffer.getLong();
        long low = buffer.getLong();
        return new UUID(high, low);
    }

    @Override
    public void connectMeshDevice(IoTBleScanned scannedDevice, ConnectMeshDeviceCallback callback) {
        if (!networkReady) {
            callback.onConnectionFailure(-1, "Require init Gateway Mesh Network");
            return;
        }
        // Ends any earlier connection, then clears the setup callback so an earlier device's setup
        // listener receives nothing from this one.
        meshProvisioner.stop();
        this.connectCallback = callback;
        this.setupCallback = null;
        // Protocol 33 gets connect mode 1 and every other protocol gets 2; addSubDevice uses the
        // mode only when the address came from the cloud.
        switch (scannedDevice.getIoTProductModel().getProtocol()) {
            case 33:
                connectMode = 1;
                break;
            default:
                connectMode = 2;
        }
        fetchNwkAddress(new RequestCallback<Integer>() {
            public void handleResult(Integer nwkAddress) {
                // The entity is keyed by the UUID in the proxy service data, while its uuid field
                // holds the hex of the whole scan data, which state 31 later sends to the node.
                String meshUuid = extractMeshUuid(scannedDevice.getDatas()).toString();
                currentDevice = new DeviceEntity(meshUuid);
                currentDevice.setUuid(ByteUtil.bytesToHex(scannedDevice.getDatas()));
                currentDevice.setRootUuid(gatewayUuid);
                connectCallback.onConnecting();
                currentDevice.setSrcAddr(nwkAddress);
                currentDevice.setNwkAddr(ByteUtil.getShortHex(nwkAddress));
                // Order is manufacturer, device type, subtype; completeAddDevice reads index 1 for
                // group binding and may overwrite index 2 with an image id.
                currentDevice.setProductInfos(new int[]{scannedDevice.getIoTProductModel().getManufacturer(), scannedDevice.getIoTProductModel().getDevType(), scannedDevice.getIoTProductModel().getDevSubType()});
                currentDevice.setFeatures(scannedDevice.getIoTProductModel().getAttrs());
                currentDevice.setProductId(scannedDevice.getIoTProductModel().getModelId());
                currentDevice.setProtocolCtl(scannedDevice.getIoTProductModel().getProtocol());
                currentDevice.setExtraInfo(new DeviceConfigPayload());
                currentDevice.setElementInfos(new HashMap<>());
                currentDevice.getExtraInfo().setEventSupport(scannedDevice.getIoTProductModel().getEventAttrs());
                currentDevice.setLocationId(service.getHomeId());
                currentDevice.setPartnerId(AppPref.getAuthPartnerId());
                ILogR.D(tag, "setMeshProvisioningCallback");
                // Each in-progress status is reported with a fixed percentage. The order is not
                // strictly rising: ConfirmingProvisionning reports 50, between
                // FirstProvisioningCompleted at 30 and GettingDeviceInfo at 60. Errors go to the
                // setup or connect callback with codes 2 to 10. IdentifiedNode tells the caller it
                // may call setupMeshDevice.
                meshProvisioner.setCallback(new MeshProvisioner.MeshProvisioningCallback() {
                    @Override
                    public void onProvisioningStatus(MeshProvisioner.MeshProvisioningStatus status) {
                        ILogR.D(tag, "MeshProvisioningCallback:status", status);
                        // Stored before reporting so the connection-state handler sees the step in
                        // progress when a drop follows.
                        provisioningStatus = status;
                        switch (status) {
                            case Provisioning:
                                setupCallback.onSetupMeshProgressStatus(currentDevice.getMac(), 20, status.name());
                                break;
                            case FirstProvisioningCompleted:
                                setupCallback.onSetupMeshProgressStatus(currentDevice.getMac(), 30, status.name());
                                break;
                            case GettingDeviceInfo:
                                setupCallback.onSetupMeshProgressStatus(currentDevice.getMac(), 60, status.name());
                                break;
                            case ConfigBaseMeshSetting:
                                setupCallback.onSetupMeshProgressStatus(currentDevice.getMac(), 70, status.name());
                                break;
                            case ConfigHubAddress:
                                setupCallback.onSetupMeshProgressStatus(currentDevice.getMac(), 80, status.name());
                                break;
                            case ConfirmingProvisionning:
                                setupCallback.onSetupMeshProgressStatus(currentDevice.getMac(), 50, status.name());
                                break;
                            case ConfirmSercure:
                                setupCallback.onSetupMeshProgressStatus(currentDevice.getMac(), 90, status.name());
                                break;
                            case Error_Node_Not_Confirm:
                                notifySetupFailure(2, "Không xác nhận định vị thiết bị");
                                break;
                            case Error_Try_BaseConfig_Failure:
                                notifySetupFailure(3, "Cấu hình cơ bản thất bại");
                                break;
                            case Error_Node_Config_Failure:
                                notifySetupFailure(4, "Cấu hình thiết bị thất bại");
                                break;
                            case Error_NodeAlreadyProvisioned:
                                notifyConnectionFailure(5, "Thiết bị đã được vào mạng");
                                break;
                            case Error_Disconnected_Too_Much:
                                notifyConnectionFailure(6, "Thiết bị ngắt kết nối quá nhiều");
                                break;
                            case Error_Reconnect_Too_Long:
                                notifyConnectionFailure(7, "Đợi kết nối lại thiết bị quá lâu");
                                break;
                            case Error_Provisionning:
                                notifySetupFailure(8, "Cho thiết bị vào mạng lỗi");
                                break;
                            case Error_Identify:
                                notifyConnectionFailure(9, "Nhận diện thiết bị lỗi");
                                break;
                            case Error_ConfirmSecureFailure:
                                notifySetupFailure(10, "Xác nhận bảo mật sai");
                                break;
                            case IdentifiedNode:
                                connectCallback.onDeviceIdentifiedAndReadyForSetup();
                                break;
                        }
                    }

                    @Override
                    public void onFirmwareInfo(int version) {
                        // The raw firmware code is kept, along with a version string derived from
                        // it.
                        currentDevice.setFirmCode(version);
                        currentDevice.setFirmVer(StringUtil.getStringFirmVer(version));
                    }

                    @Override
                    public void onProvisionDeviceCompleted(String uuid, int[] elements, byte[] mdKey, int dftMeshGroup, int keyIndex) {
                        // Completion is ignored unless setupMeshDevice has registered a setup
                        // callback for this device.
                        if (setupCallback != null) {
                            ILogR.D(tag, "onProvisionDeviceCompleted: ", uuid, Arrays.toString(elements));
                            currentDevice.getExtraInfo().setMdkey(ByteUtil.bytesToHex(mdKey));
                            // The last element address becomes the gateway's lower bound for the
                            // next getNextAddress call, before this device is stored locally.
                            nwkAddresses.put(gatewayUuid, elements[elements.length - 1]);
                            // Element ids and infos come from the reported element addresses
                            // combined with the stored product model.
                            DeviceEntity built = DeviceElementUtils.buildElementInfo(elements, AppDao.getDao().getItem(ProductModel.class, "modelId", currentDevice.getProductId()));
                            currentDevice.setElementIds(built.getElementIds());
                            currentDevice.setElementInfos(built.getElementInfos());
                            setupCallback.onSetupMeshConfigurationCompleted();
                        }
                    }
                });
                meshProvisioner.connect(new IoTBleDevice(scannedDevice.getMac(), scannedDevice.getRssi()), 2);
            }

            @Override
            public void onFailure(int error, String message) {
                callback.onConnectionFailure(error, message);
            }

            @Override
            public void onSuccess(Integer nwkAddress) {
                handleResult(nwkAddress);
            }
        });
        // Runs right after the address request is dispatched, not after the connection or address
        // result.
        ILogR.D(tag, "onNetworkReady but meshProvisioningHandler");
    }

    @Override
    public void setupMeshDevice(SetupDeviceMeshCallback callback) {
        this.setupCallback = callback;
        // The gateway is found through the device's root uuid; its source address and mesh keys
        // are used below.
        DeviceEntity item = AppDao.getDao().getItem(DeviceEntity.class, "uuid", currentDevice.getRootUuid());

        int hubAddr = 0;
        boolean isRelay = false;
        // The relay flag and hub address depend on protocol and product. Example: with
        // protocol 33 and any product except RDMLBM2102010001, relay is on and the hub address is the
        // gateway's source address.
        switch (currentDevice.getProtocolCtl()) {
            // Protocol 30 leaves the hub address at 0 and turns relay on only for manufacturer
            // 101.
            case 30:
                if (currentDevice.getManufacturer() == 101)
                    isRelay = true;

                break;
            case 31:
                hubAddr = item.getSrcAddr();
                break;
            // Protocol 32 always turns relay on and sets the hub address for every product except
            // RDSWBM0301030001; protocols outside 30 to 33 keep hub 0 and relay off.
            case 32:

                if (!"RDSWBM0301030001".equals(currentDevice.getProductId()))
                    hubAddr = item.getSrcAddr();
                isRelay = true;
                break;
            case 33:
                hubAddr = item.getSrcAddr();
                isRelay = !"RDMLBM2102010001".equals(currentDevice.getProductId());
                break;
        }
        ILogR.D(tag, "setupDevice", currentDevice.getSrcAddr());
        // The device's source address comes from fetchNwkAddress; the flag before the keys is true
        // only for product RGBMSD25010001.
        meshProvisioner.setupDevice(currentDevice.getSrcAddr(), 0, hubAddr, isRelay, isRgbmsd25010001Product(currentDevice.getProductId()), item.getExtraInfo().getBleMesh());
    }

    @Override
    public void resetCurrent() {
        // Resets the node only while a provisioner and a device being added both exist.
        if (meshProvisioner != null && currentDevice != null) meshProvisioner.reset();
    }

    @Override
    public void startSetupDevice(SetupDeviceInfo info) {
    }

    @Override
    public void preSetupDevice(String mac, String otaTarg, SetupDeviceCallback otaCallback) {

    }

    // Next free address after every element already assigned under this gateway, at least start
    private int getNextAddress(String gatewayUuid, int start) {
        ILogR.D(tag, "getNextAddress by gatewayId");
        // Example: stored devices with protocol 30 and elements 5 and 6, plus one with protocol 33
        // and srcAddr 9. The elements give max 6 and then 7, and srcAddr 9 gives 10. A start of 8
        // returns 10; a start of 12 returns 12. Devices of other protocols are skipped.
        int max = 0;
        for (DeviceEntity d : AppDao.getDao().getItems(DeviceEntity.class, "rootUuid", gatewayUuid)) {
            switch (d.getProtocolCtl()) {
                case 30:
                case 31:
                case 32:
                    for (int element : d.getElementIds()) {
                        if (max <= element) {
                            max = element + 1;
                        }
                    }
                    break;
                case 33:
                    if (max <= d.getSrcAddr()) {
                        max = d.getSrcAddr() + 1;
                    }
                    break;
            }
        }
        if (max > start) {
            return max;
        }
        return start;
    }

    @Override
    public void cancelSetupMeshDevice() {
        ILogR.D(tag, "cancelSetupMeshDevice::");
        // Teardown happens only when a provisioner exists; afterwards the gateway network must be
        // loaded again before connecting.
        if (meshProvisioner != null) {
            resetCurrent();
            meshProvisioner.stop();
            meshProvisioner = null;
            networkReady = false;
            setupCallback = null;
        }
        // The scan results are always discarded, even when no provisioner was active.
        scannedDevices.clear();
    }

    private boolean isRgbmsd25010001Product(String productId) {
        if (productId == null) return false;
        // The list holds a single id, so this is true only for an exact match with the
        // RGBMSD25010001 enum name.
        List<String> productIds = Collections.singletonList(IoTProductId.RGBMSD25010001.name());
        for (String id : productIds)
            if (productId.equals(id))
                return true;
        return false;
    }

    @Override
    public void closeConnection() {
        ILogR.D(tag, "closeConnection");
        if (meshProvisioner != null)
            meshProvisioner.stop();
        // Resetting to None makes a later drop in state 4 or 5 report a connection failure instead
        // of reconnecting.
        provisioningStatus = MeshProvisioner.MeshProvisioningStatus.None;
    }
}
