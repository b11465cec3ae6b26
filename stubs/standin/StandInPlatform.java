// Stand-in for the application's platform layer: the IoTPlatform subclass an application hands to
// the SDK. In-memory preferences and DAO, a looper-like runnable handler, MQTT on Paho, and mDNS,
// BLE scan, GATT client and GATT server handlers that reach the simulated devices added here; BLE
// scans and the mesh proxy handler also reach the mesh nodes added to it (addMeshNode).
// Use: IoTPlatform platform = new StandInPlatform(); then SmartSdk.initV2(platform).
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rogo.iot.module.platform.IoTAppService;
import rogo.iot.module.platform.IoTContext;
import rogo.iot.module.platform.IoTPlatform;
import rogo.iot.module.platform.IoTPreferenceUtil;
import rogo.iot.module.platform.IoTRunnableHandler;
import rogo.iot.module.platform.ble.handler.IoTBleConnectionHandler;
import rogo.iot.module.platform.ble.handler.IoTBleScanHandler;
import rogo.iot.module.platform.ble.handler.IoTBleServerHandler;
import rogo.iot.module.platform.ble.handler.IoTMeshProxyConnectionHandler;
import rogo.iot.module.platform.dao.DaoConverterProvider;
import rogo.iot.module.platform.dao.IDao;
import rogo.iot.module.platform.entity.IoTMDnsServiceInfo;
import rogo.iot.module.platform.localnwk.IoTMDnsDiscoveryHandler;
import rogo.iot.module.platform.mqtt.IoTMqttHandler;

public class StandInPlatform extends IoTPlatform {
    private final Map<String, StandInPreferences> preferences = new ConcurrentHashMap<>();
    private final StandInMqttHandler mqttHandler = new StandInMqttHandler();
    private final IoTContext context = new IoTContext() {
    };
    private volatile InMemoryDao dao;
    private final List<MeshNodeStandIn> meshNodes = new CopyOnWriteArrayList<>();
    /** Adverts the BLE scan handlers report. */
    private final List<StandInBleScanHandler.Advert> bleAdverts = new CopyOnWriteArrayList<>();
    /** Simulated Wi-Fi devices the GATT client handlers reach, by MAC. */
    private final Map<String, WileDeviceStandIn> blePeripherals = new ConcurrentHashMap<>();
    /** Services on the simulated LAN the mDNS handlers report, by service type. */
    private final Map<String, List<IoTMDnsServiceInfo>> lanServices = new ConcurrentHashMap<>();
    private final StandInBleServerHandler bleServer = new StandInBleServerHandler();

    public StandInPlatform() {
    }

    /**
     * The DAO the SDK created through facDao, or null before that.
     */
    public InMemoryDao getDao() {
        return dao;
    }

    /**
     * The preference store of that name (the same one the SDK gets), created when missing.
     */
    private StandInPreferences getPreferences(String name) {
        return preferences.computeIfAbsent(name, n -> new StandInPreferences());
    }

    /**
     * The single MQTT handler given to the SDK.
     */
    public StandInMqttHandler getMqtt() {
        return mqttHandler;
    }

    /**
     * A mesh node within radio range: BLE scans report its advert, the mesh proxy handler reaches it.
     */
    public void addMeshNode(MeshNodeStandIn node) {
        meshNodes.add(node);
        bleAdverts.add(node.advert());
    }

    /**
     * Puts a Wi-Fi device in BLE range: scans report its advert under this name, and the GATT
     * client reaches it.
     */
    public void addBleDevice(WileDeviceStandIn device, String name) {
        blePeripherals.put(device.mac, device);
        // Every device advertises at a fixed RSSI of -60, whereas a real scan reports the signal
        // it measures.
        bleAdverts.add(new StandInBleScanHandler.Advert(device.mac, name, -60, device.scanRecord()));
    }

    /** Announces a service of this type on the LAN, as mDNS discovery will report it. */
    public void addLanService(String type, IoTMDnsServiceInfo service) {
        lanServices.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(service);
    }

    /**
     * The phone's GATT server given to the SDK, for a device to connect to.
     */
    public StandInBleServerHandler getBleServer() {
        return bleServer;
    }

    /**
     * Runs the service, then reports connected, synchronously and in that order.
     */
    @Override
    protected void onStartAppService(IoTAppService service, IoTAppServiceConnectCallback callback) {
        service.run();
        callback.onConnected();
    }

    @Override
    protected IoTRunnableHandler createRunnableHandler() {
        return new StandInRunnableHandler();
    }

    @Override
    protected IoTMqttHandler getMqttHandler() {
        return mqttHandler;
    }

    @Override
    protected IoTMDnsDiscoveryHandler createMDnsDiscoveryHandler() {
        return new StandInMDnsHandler(lanServices);
    }

    @Override
    protected IoTContext getContext() {
        return context;
    }

    /**
     * Every call to createMeshProxyConnectionHandler gets its own handler over the same node list.
     * So two handlers can link to the same node at once, where one radio would be shared.
     */
    @Override
    protected IoTBleScanHandler createBleScanHandler() {
        return new StandInBleScanHandler(bleAdverts);
    }

    @Override
    protected IoTBleConnectionHandler createBleConnectionHandler() {
        return new StandInBleConnectionHandler(blePeripherals);
    }

    @Override
    protected IoTBleServerHandler createBleServerHandler() {
        return bleServer;
    }

    @Override
    protected IoTMeshProxyConnectionHandler createMeshProxyConnectionHandler() {
        return new StandInMeshProxyHandler(meshNodes);
    }

    @Override
    protected IoTPreferenceUtil createPreferenceUtil(String name) {
        return getPreferences(name);
    }

    @Override
    protected synchronized IDao createDao(String dbName, int dbVersion, Class<?>[] entities,
                                          DaoConverterProvider converterProvider, Map<String, Integer> tableVersions) {
        // dbName, dbVersion and tableVersions are ignored, and each call starts an empty store. An
        // on-disk database would keep its rows between calls.
        dao = new InMemoryDao(entities, converterProvider);
        return dao;
    }

    /**
     * Clears every preference store and the DAO; the process keeps running.
     */
    @Override
    protected void onResetAppData() {
        for (StandInPreferences pref : preferences.values()) {
            pref.clearPref();
        }
        InMemoryDao current = dao;
        if (current != null) current.clearDb();
    }
}
