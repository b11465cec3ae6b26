/*
 * initV2 starts the SDK and connectService then brings up the service; the handler accessors
 * depend on that connection. Product models, attribute descriptions and labels are read
 * synchronously, while resyncListModel refreshes the product list asynchronously. Event,
 * device-state and OTA callbacks each come in a register/unregister pair, plus a single setService
 * setter.
 */
package rogo.iot.module.rogocore.sdk.handler;

import java.util.Collection;

import rogo.iot.module.platform.IoTPlatform;
import rogo.iot.module.rogocore.basesdk.utils.IJSONUtil;
import rogo.iot.module.rogocore.sdk.callback.SmartSdkConnectCallback;
import rogo.iot.module.rogocore.sdk.callback.SmartSdkDeviceStateCallback;
import rogo.iot.module.rogocore.sdk.callback.SmartSdkEventCallback;
import rogo.iot.module.rogocore.sdk.callback.SmartSdkOTADeviceStateCallback;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;
import rogo.iot.module.rogocore.sdk.descibe.IoTDescAttribute;
import rogo.iot.module.rogocore.sdk.entity.IoTProductModel;

/**
 * Start-up, the current location, the entity handlers, product and description data, and the
 * event callbacks. The handlers are null until the service is connected.
 */
public interface SdkBaseHandler {
    /**
     * CatalogueTest shows null for a model that was added in the cloud but not yet fetched by
     * resyncListModel, and null for an unknown id.
     */
    IoTProductModel getProductModel(String modelId);

    Collection<IoTProductModel> getAllProduct();

    void setAppLocation(String locationId);

    String getAppLocation();

    LocationHandler locationHandler();

    GroupHandler groupHandler();

    DeviceHandler deviceHandler();

    ControlHandler controlHandler();

    StateHandler stateHandler();

    ConfigIpCameraHandler ipCameraHandler();

    SmartFeatureHandler smartFeatureHandler();

    ThirdPartyHandler thirdPartyHandler();

    /**
     * Starts with the app key stored by an earlier initV2(platform, appKey, appKeySecret).
     */
    void initV2(IoTPlatform platform) throws Exception;

    void initV2(IoTPlatform platform, String appKey, String appKeySecret) throws Exception;

    /**
     * Clears the registered event and state callbacks; register them after this call.
     */
    void connectService(SmartSdkConnectCallback callback);

    IoTDescAttribute getAttributeDesc(int attributeId);

    String getLabel(String faceName);

    IJSONUtil getJsonUtil();

    String getAppPrefData(String key);

    void setAppPrefData(String key, String value);

    /**
     * With no signed-in user, CatalogueTest receives failure code 1. Once a user is signed in, the
     * resync succeeds and getAllProduct lists the fetched models.
     */
    void resyncListModel(SuccessStatusCallback callback);

    void registerEventCallback(SmartSdkEventCallback callback);

    void registerDeviceStateCallback(SmartSdkDeviceStateCallback callback);

    void registerOTADeviceStateCallback(SmartSdkOTADeviceStateCallback callback);

    /**
     * The setService methods have no unregister counterpart, unlike the register methods.
     */
    void setServiceEventCallback(SmartSdkEventCallback callback);

    void setServiceDeviceStateCallback(SmartSdkDeviceStateCallback callback);

    void setServiceOTADeviceStateCallback(SmartSdkOTADeviceStateCallback callback);

    void unregisterEventCallback(SmartSdkEventCallback callback);

    void unregisterDeviceStateCallback(SmartSdkDeviceStateCallback callback);

    void unregisterOTADeviceStateCallback(SmartSdkOTADeviceStateCallback callback);

    /**
     * CatalogueTest sees isMqttAvailable return false after closeConnectionService, and
     * isControlAvailable return true once a user is signed in.
     */
    boolean isMqttAvailable();

    boolean isControlAvailable();
}
