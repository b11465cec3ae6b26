/*
 * Finds devices waiting for setup over three routes and reports each one through a discovery
 * callback as an IoTWileDirectConfigDevice. A BLE GATT server advertises the passive service,
 * where a device connects, turns on notifications for the write characteristic and then writes its
 * model code. A BLE scan sorts advertisements into unprovisioned mesh devices and Wile direct
 * devices. LAN devices come from the service's Wile map and its Wile callback. Scan and LAN
 * results share devicesByMac, which decides whether an entry is created, only gets a new RSSI, or
 * is replaced. Passive writes are reported only while passive discovery is enabled.
 */
package jalvelix;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.IoTPlatform;
import rogo.iot.module.platform.ble.callback.IoTBleScanCallback;
import rogo.iot.module.platform.ble.callback.IoTBleServerCallback;
import rogo.iot.module.platform.ble.handler.IoTBleScanHandler;
import rogo.iot.module.platform.ble.handler.IoTBleServerHandler;
import rogo.iot.module.platform.ble.scan.ScanRecordFilter;
import rogo.iot.module.platform.callback.SuccessStatus;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.sdk.callback.DiscoveryWileDirectDeviceCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTProductModel;
import rogo.iot.module.rogocore.sdk.entity.IoTWileDirectConfigDevice;
import rogo.iot.module.rogocore.sdk.handler.DiscoveryWileDirectDeviceHandler;

public class SmartConfigDiscoveryHandler implements DiscoveryWileDirectDeviceHandler {

    private final String logTag = "DiscoverySmartConfigDeviceHandler";
    private RogoSmartService service;
    /**
     * Keyed by MAC and shared by scan and LAN results; entries are only added or replaced here,
     * never removed, so they carry over between discovery sessions.
     */
    private final HashMap<String, IoTWileDirectConfigDevice> devicesByMac;
    private IoTBleServerHandler serverHandler;
    private IoTBleScanHandler scanHandler;
    /**
     * Set by enableDiscoveryWileDirectPassive and cleared by disableDiscoveryWileDirectPassive;
     * while it is null, passive writes are acknowledged but not reported.
     */
    DiscoveryWileDirectDeviceCallback discoveryCallback;
    /**
     * Receives BLE scan results and is replaced on every discovery call.
     */
    private DiscoveryWileDirectDeviceCallback scanCallback;

    public SmartConfigDiscoveryHandler(RogoSmartService service) {
        this.service = service;
        devicesByMac = new HashMap<>();

        // When the factory returns null, no GATT service or callbacks are set up, and enabling
        // passive discovery does nothing.
        serverHandler = IoTPlatform.facBleServerHandler();
        if (serverHandler != null) {
            // Builds the passive service with a read characteristic, a write characteristic and a
            // client configuration descriptor; the numeric arguments go to the builder unchanged.
            serverHandler.createServiceBuilder(BleUuids.PASSIVE_SERVICE_UUID, true)
                    .addCharacteristic(BleUuids.READ_CHAR_UUID, 8, 16)
                    .addCharacteristic(BleUuids.WRITE_CHAR_UUID, 18, 1)
                    .addDescriptor(BleUuids.CCC_DESCRIPTOR_UUID, 17);
            serverHandler.addCallback(new IoTBleServerCallback() {
                @Override
                public byte[] getResponseReadRequest(UUID characteristicUuid, int sessionId, byte[] value) {
                    ILogR.D(logTag, "getResponseReadRequest", ByteUtil.bytesToHex(value));
                    // Every read request is answered with an empty byte array.
                    return new byte[0];
                }

                @Override
                public boolean onWriteRequestStatus(UUID characteristicUuid, int sessionId, byte[] value) {
                    ILogR.D(logTag, "onWriteRequestStatus", characteristicUuid, ByteUtil.bytesToHex(value));
                    // A write whose first byte is 0 is read as "ready to configure". Nothing is
                    // reported unless notifications were enabled first, which creates
                    // pendingDevice, and discovery is active. An empty write is only
                    // acknowledged.
                    if ((value.length > 0 && value[0] == 0 && discoveryCallback != null) && pendingDevice != null) {
                        // The bytes after the first become uppercase hex to form the model name;
                        // for example, a write of {0x00, 0x1A, 0x2B} gives "1A2B".
                        String modelName = "";
                        for (int i = 1; i < value.length; i++) {
                            modelName += String.format("%02X", value[i]);
                        }
                        ILogR.D(logTag, "onDevice request ready config", modelName);
                        IoTProductModel productModel = AppDao.getProductModel(modelName);
                        // An unknown model code is dropped without a report, and pendingDevice is
                        // kept, so a later write with a known code still reports the same device.
                        if(productModel!=null) {
                            pendingDevice.setTypeConfig(IoTWileDirectConfigDevice.TypeConfig.WILEDIRECTBLE_PASSIVE);
                            pendingDevice.setProductModel(productModel);
                            discoveryCallback.onWileDirectConfigDeviceFound(pendingDevice);
                        }
                    }
                    // Every write request is acknowledged with true, whether it was reported or
                    // not.
                    return true;
                }

                @Override
                public void onNotificationEnableStatus(String deviceAddress, UUID characteristicUuid, boolean enable) {
                    ILogR.D(logTag, "onNotificationEnableStatus", deviceAddress, characteristicUuid, enable);
                    // Any notification change on the write characteristic, whether enable is true
                    // or false, replaces pendingDevice with a new entry for that address.
                    if (characteristicUuid.equals(BleUuids.WRITE_CHAR_UUID)) {
                        pendingDevice = new IoTWileDirectConfigDevice(deviceAddress);
                    }
                }

                @Override
                public void onConnecting(String deviceAddress) {
                    ILogR.D(logTag, "onConnecting", deviceAddress);
                    // Advertising stops as soon as a central starts to connect.
                    serverHandler.stopAdvertise();
                }

                @Override
                public void onConnected(String deviceAddress) {
                    ILogR.D(logTag, "onConnected", deviceAddress);
                }

                @Override
                public void onDisconnecting(String deviceAddress) {
                    ILogR.D(logTag, "onDisconnecting", deviceAddress);
                }

                @Override
                public void onDisconnected(String deviceAddress) {
                    ILogR.D(logTag, "onDisconnected", deviceAddress);
                    // Advertising restarts on every disconnect, even after passive discovery was
                    // disabled; discoveryCallback being null then keeps later writes unreported.
                    serverHandler.stopAdvertise();
                    serverHandler.startAdvertise(new UUID[]{BleUuids.PASSIVE_SERVICE_UUID});
                }

                @Override
                public void onNotificationSent() {
                    ILogR.D(logTag, "onNotificationSent");
                }
            });
        }
    }

    /**
     * Created by onNotificationEnableStatus and reported by a later ready write; both server
     * callbacks share it.
     */
    private IoTWileDirectConfigDevice pendingDevice;
    /**
     * Current time in milliseconds as bytes, renewed each time passive discovery is enabled.
     */
    byte[] timeToken;

    @Override
    public void enableDiscoveryWileDirectPassive(DiscoveryWileDirectDeviceCallback callback) {
        if (serverHandler != null) {
            // Nothing is stored when there is no server handler, so in that case discoveryCallback
            // stays as it was.
            serverHandler.stopAdvertise();
            timeToken = ByteUtil.longToBytes(new Date().getTime());
            serverHandler.startAdvertise(new UUID[]{BleUuids.PASSIVE_SERVICE_UUID});
            this.discoveryCallback = callback;
        }
    }

    @Override
    public void disableDiscoveryWileDirectPassive() {
        // The callback is cleared before advertising stops, so a write that arrives during
        // shutdown is not reported.
        discoveryCallback = null;
        if (serverHandler != null) serverHandler.stopAdvertise();
    }

    @Override
    public IoTBleServerHandler getWileDirectPassiveConnection() {
        return serverHandler;
    }

    @Override
    public void discovery(DiscoveryWileDirectDeviceCallback callback) {
        // The scan handler and its callback are created only once; scan results go to the
        // callback of the latest discovery call, as the LAN results below do.
        scanCallback = callback;
        if (scanHandler == null) {
            scanHandler = IoTPlatform.facBleScanHandler();
            scanHandler.addCallback(new IoTBleScanCallback() {
                // This overload with parsed maps does nothing; only the raw scan-record overload
                // below classifies devices.
                @Override
                public void onBleDeviceFound(String mac, String bleName, int rssi, List<UUID> services, Map<String, byte[]> serviceData, Map<Integer, byte[]> data) {
                }

                @Override
                public void onBleDeviceFound(String mac, String bleName, int rssi, byte[] scanRecord) {
                    // An advertisement without ACTIVE_SERVICE_UUID is checked as an unprovisioned mesh
                    // device. One with ACTIVE_SERVICE_UUID is checked for Wile direct setup.
                    if (!BleDeviceFilter.parseUuids(scanRecord).contains(BleUuids.ACTIVE_SERVICE_UUID)) {
                        // check for product mesh single device
                        String model = BleDeviceFilter.resolveUnprovisionedModel(bleName, scanRecord);
                        if (model != null) {
                            IoTProductModel productModel = AppDao.getProductModel(model);
                            if(productModel==null) return;
                            // Only product models with protocol 30 to 33 become MESH entries;
                            // other protocols are ignored. A MAC seen again keeps its stored
                            // entry, whatever its type, and only the RSSI changes, but the
                            // callback fires on every advertisement.
                            switch (productModel.getProtocol()) {
                            case 30:
                            case 31:
                            case 32:
                            case 33:
                                if (!devicesByMac.containsKey(mac)) {
                                    devicesByMac.put(mac, new IoTWileDirectConfigDevice(mac, productModel, rssi, scanRecord, IoTWileDirectConfigDevice.TypeConfig.MESH));
                                } else {
                                    devicesByMac.get(mac).setRssi(rssi);
                                }
                                scanCallback.onWileDirectConfigDeviceFound(devicesByMac.get(mac));
                                break;
                            }
                        }
                    } else {
                        // When the BLE name maps to a product id, the entry type is WILE;
                        // otherwise the model is parsed from the scan record and the type is
                        // WILEDIRECTBLE_ACTIVE.
                        boolean isWileDirectBle = true;
                        String productID = BleDeviceFilter.lookupProductId(bleName);
                        ILogR.D(logTag, "found UUID_WILEDIRECT_ACTIVE_SERVICE", mac, bleName);
                        if (productID == null) {
                            isWileDirectBle = false;
                            productID = BleDeviceFilter.parseModelName(scanRecord);
                        }
                        if (productID != null) {
                            IoTProductModel productModel = AppDao.getProductModel(productID);
                            if(productModel==null) return;
                            // Only protocol 20 is reported. An entry is created when the MAC is
                            // new or its stored entry came from the LAN, so a BLE sighting
                            // replaces a WILEDIRECTLAN entry; otherwise only the RSSI is updated.
                            switch (productModel.getProtocol()) {
                            case 20:
                                if (!devicesByMac.containsKey(mac) || devicesByMac.get(mac).getTypeConfig() == IoTWileDirectConfigDevice.TypeConfig.WILEDIRECTLAN) {
                                    devicesByMac.put(mac, new IoTWileDirectConfigDevice(mac, productModel, rssi, scanRecord, isWileDirectBle ? IoTWileDirectConfigDevice.TypeConfig.WILE : IoTWileDirectConfigDevice.TypeConfig.WILEDIRECTBLE_ACTIVE));
                                } else {
                                    devicesByMac.get(mac).setRssi(rssi);
                                }
                                ILogR.D(logTag, "onSmartConfigDeviceFound", bleName);
                                scanCallback.onWileDirectConfigDeviceFound(devicesByMac.get(mac));
                                break;
                            }
                        } else {
                            ILogR.D(logTag, "not found smart config for name ", bleName);
                        }
                    }
                }

                // Scan errors are ignored, and the scan state is not changed.
                @Override
                public void onError(int code, String message) {

                }
            });
        }

        // Devices the service already holds are reported first, and later LAN arrivals come
        // through the Wile callback; both go through notifyLanDevice with this call's callback.
        for(IoTWileDirectConfigDevice device: service.getWileDevices().values()) {
            notifyLanDevice(device, callback);
        }
        service.setWileCallback(device -> {
            notifyLanDevice(device, callback);
        });

        // Scanning starts only after the known LAN devices have been reported.
        scanHandler.scan();
    }

    /**
     * A new MAC is stored and reported. A known MAC is reported again only while its stored entry
     * is still WILEDIRECTLAN, and the stored entry is not updated. For example, a MAC first seen
     * over the LAN is stored and reported; a protocol-20 BLE sighting then replaces it with a BLE
     * entry, so later LAN reports for that MAC are dropped.
     */
    private void notifyLanDevice(IoTWileDirectConfigDevice device, DiscoveryWileDirectDeviceCallback callback) {
        ILogR.D(logTag, "smartConfigDevice over lan found", device.getProductModel().getName());
        IoTWileDirectConfigDevice saved = devicesByMac.get(device.getMac());
        if(saved == null) {
            devicesByMac.put(device.getMac(), device);
            callback.onWileDirectConfigDeviceFound(device);
        }
        else {
            if (saved.getTypeConfig() == IoTWileDirectConfigDevice.TypeConfig.WILEDIRECTLAN) {
                callback.onWileDirectConfigDeviceFound(device);
            }
        }
    }

    @Override
    public void stopDiscovery() {
        ILogR.D(logTag, "stopDiscovery");
        // Clearing the service's Wile callback stops LAN reports; the scan callback stays on the
        // handler and is reused by the next discovery call.
        service.setWileCallback(null);
        if (scanHandler != null) scanHandler.stop();
    }

    @Override
    public void checkDeviceIsWileDirect(String mac, SuccessStatus status) {

    }

    /**
     * Bluetooth SIG Mesh Proxy service UUID, used to pick that service's data out of a scan
     * record.
     */
    public static final UUID MESH_PROXY_SERVICE_UUID = UUID.fromString("00001827-0000-1000-8000-00805F9B34FB");

    /**
     * Needs at least 18 bytes of Mesh Proxy service data; absent or shorter data gives null, and
     * bytes after the first 16 are not read.
     */
    private UUID parseUuidFromAdvertisement(byte[] bytes) {
        byte[] serviceData = getServiceData(bytes, MESH_PROXY_SERVICE_UUID);
        if (serviceData != null && serviceData.length >= 18) {
            // the first 16 bytes hold the UUID's high and low halves
            ByteBuffer bb = ByteBuffer.wrap(serviceData);
            long high = bb.getLong();
            long low = bb.getLong();
            return new UUID(high, low);
        }
        return null;
    }
    /**
     * Parses the raw advertisement through ScanRecordFilter and returns null when the record
     * cannot be parsed.
     */
    public static byte[] getServiceData(byte[] scanRecord, UUID service) {
        ScanRecordFilter scanRecordObject = ScanRecordFilter.parseFromBytes(scanRecord);
        if (scanRecordObject != null) {
            return scanRecordObject.getServiceData(service);
        }
        return null;
    }

}
