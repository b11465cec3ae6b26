/*
 * Static facade over a single application-supplied platform instance. loadPlatform stores the
 * instance, and each public static method forwards to the matching protected abstract method that
 * the subclass implements. The SDK gets threads, MQTT, mDNS, BLE, preferences, storage and its
 * background service this way. Every static method dereferences the stored instance, so calling
 * one before loadPlatform throws a NullPointerException.
 */
package rogo.iot.module.platform;

import java.util.Map;

import rogo.iot.module.platform.ble.handler.IoTBleConnectionHandler;
import rogo.iot.module.platform.ble.handler.IoTBleScanHandler;
import rogo.iot.module.platform.ble.handler.IoTBleServerHandler;
import rogo.iot.module.platform.ble.handler.IoTMeshProxyConnectionHandler;
import rogo.iot.module.platform.dao.DaoConverterProvider;
import rogo.iot.module.platform.dao.IDao;
import rogo.iot.module.platform.localnwk.IoTMDnsDiscoveryHandler;
import rogo.iot.module.platform.mqtt.IoTMqttHandler;

/**
 * The application's platform layer. An application subclasses it and hands the instance to the
 * SDK, which loads it with loadPlatform; the static methods forward to the loaded instance.
 */
public abstract class IoTPlatform {
    /**
     * volatile, so an instance loaded on one thread is visible to SDK code running on other
     * threads.
     */
    private static volatile IoTPlatform platform;

    public interface IoTAppServiceConnectCallback {
        void onConnected();

        void onDisconnected();
    }

    /**
     * A second call replaces the instance, and later static calls go to the new one.
     */
    public static void loadPlatform(IoTPlatform iotPlatform) {
        platform = iotPlatform;
    }

    /**
     * How and on which thread the service is run is left to the subclass's onStartAppService.
     */
    public static void startAppService(IoTAppService service, IoTAppServiceConnectCallback callback) {
        platform.onStartAppService(service, callback);
    }

    public static IoTRunnableHandler facRunnableHandler() {
        return platform.createRunnableHandler();
    }

    public static IoTMqttHandler getServiceMqttHandler() {
        return platform.getMqttHandler();
    }

    public static IoTMDnsDiscoveryHandler facMDnsDiscoveryHandler() {
        return platform.createMDnsDiscoveryHandler();
    }

    public static IoTContext facContext() {
        return platform.getContext();
    }

    public static IoTBleScanHandler facBleScanHandler() {
        return platform.createBleScanHandler();
    }

    public static IoTBleConnectionHandler facBleConnectionHandler() {
        return platform.createBleConnectionHandler();
    }

    public static IoTBleServerHandler facBleServerHandler() {
        return platform.createBleServerHandler();
    }

    public static IoTMeshProxyConnectionHandler facMeshProxyConnectionHandler() {
        return platform.createMeshProxyConnectionHandler();
    }

    /**
     * The name is passed through, so each name can select its own store in the subclass.
     */
    public static IoTPreferenceUtil facPreferenceUtil(String name) {
        return platform.createPreferenceUtil(name);
    }

    /**
     * Passes the database name, schema version, entity classes, converter provider and per-table
     * versions unchanged to the subclass.
     */
    public static IDao facDao(String dbName, int dbVersion, Class<?>[] entities,
                              DaoConverterProvider converterProvider, Map<String, Integer> tableVersions) {
        return platform.createDao(dbName, dbVersion, entities, converterProvider, tableVersions);
    }

    /**
     * Clearing of application data is delegated entirely to the subclass.
     */
    public static void resetAppData() {
        platform.onResetAppData();
    }

    /**
     * Runs the service, then reports connected through the callback.
     */
    protected abstract void onStartAppService(IoTAppService service, IoTAppServiceConnectCallback callback);

    protected abstract IoTRunnableHandler createRunnableHandler();

    protected abstract IoTMqttHandler getMqttHandler();

    protected abstract IoTMDnsDiscoveryHandler createMDnsDiscoveryHandler();

    protected abstract IoTContext getContext();

    protected abstract IoTBleScanHandler createBleScanHandler();

    protected abstract IoTBleConnectionHandler createBleConnectionHandler();

    protected abstract IoTBleServerHandler createBleServerHandler();

    protected abstract IoTMeshProxyConnectionHandler createMeshProxyConnectionHandler();

    protected abstract IoTPreferenceUtil createPreferenceUtil(String name);

    protected abstract IDao createDao(String dbName, int dbVersion, Class<?>[] entities,
                                      DaoConverterProvider converterProvider, Map<String, Integer> tableVersions);

    protected abstract void onResetAppData();
}
