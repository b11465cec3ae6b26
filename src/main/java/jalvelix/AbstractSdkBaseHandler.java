/*
 * Implements the SDK entry point that concrete handlers build on: it loads the platform, prepares
 * preferences and the local data store, optionally upgrades authentication, then starts a
 * RogoSmartService and builds the per-area handler objects around it. One of the initV2 overloads
 * must run first. When the store reports success, sdkReady is set and startService runs the auth
 * upgrade, an optional bind step and startAppService, in that order. connectService answers
 * callers at once or queues them until the service connects or resets. A single anonymous listener
 * is attached to both the store and the service. It sends each event to every callback in the
 * id-keyed maps, then to the one optional field-set callback of that kind. Subclasses supply the
 * network and service lifecycle hooks.
 */
package jalvelix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.IoTPlatform;
import rogo.iot.module.platform.callback.SuccessStatus;
import rogo.iot.module.rogocloudapi.auth.IoTAuthHandler;
import rogo.iot.module.rogocloudapi.auth.callback.AuthRequestCallback;
import rogo.iot.module.rogocloudapi.auth.callback.GetTokenCallback;
import rogo.iot.module.rogocore.basesdk.utils.IJSONUtil;
import rogo.iot.module.rogocore.sdk.SmartSdk;
import rogo.iot.module.rogocore.sdk.callback.SmartSdkConnectCallback;
import rogo.iot.module.rogocore.sdk.callback.SmartSdkDeviceStateCallback;
import rogo.iot.module.rogocore.sdk.callback.SmartSdkEventCallback;
import rogo.iot.module.rogocore.sdk.callback.SmartSdkOTADeviceStateCallback;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;
import rogo.iot.module.rogocore.sdk.define.IoTEventNotify;
import rogo.iot.module.rogocore.sdk.descibe.IoTDescAttribute;
import rogo.iot.module.rogocore.sdk.entity.IoTProductModel;
import rogo.iot.module.rogocore.sdk.handler.ConfigIpCameraHandler;
import rogo.iot.module.rogocore.sdk.handler.ControlHandler;
import rogo.iot.module.rogocore.sdk.handler.DeviceHandler;
import rogo.iot.module.rogocore.sdk.handler.GroupHandler;
import rogo.iot.module.rogocore.sdk.handler.LocationHandler;
import rogo.iot.module.rogocore.sdk.handler.SdkBaseHandler;
import rogo.iot.module.rogocore.sdk.handler.SmartFeatureHandler;
import rogo.iot.module.rogocore.sdk.handler.StateHandler;
import rogo.iot.module.rogocore.sdk.handler.ThirdPartyHandler;

public abstract class AbstractSdkBaseHandler implements SdkBaseHandler {

    //debug tag
    private final String TAG = "SdkBaseHandler";

    /**
     * Each method forwards first to the callbacks registered in the maps and then to the single
     * field-set callback, skipping the latter when it is null.
     */
    private AppServiceListener callbackListener = new AppServiceListener() {
        @Override
        public void onModeChanged(boolean isLocalMode) {
            for (SmartSdkEventCallback callback : eventCallbacks.values()) {
                callback.onCloudConnectionReady(isLocalMode);
            }
            if (eventCallback != null) {
                eventCallback.onCloudConnectionReady(isLocalMode);
            }
        }

        @Override
        public void notifyEvent(String entityUUID, IoTEventNotify notifyData, boolean isLogSync) {
            // isLogSync picks exactly one channel: true goes to onEventAppAction, false to
            // onEvent, so no event reaches both.
            if (isLogSync) {
                for (SmartSdkEventCallback callback : eventCallbacks.values()) {
                    callback.onEventAppAction(notifyData, entityUUID);
                }
                if (eventCallback != null) {
                    eventCallback.onEventAppAction(notifyData, entityUUID);
                }
            } else {
                for (SmartSdkEventCallback callback : eventCallbacks.values()) {
                    callback.onEvent(notifyData, entityUUID);
                }
                if (eventCallback != null) {
                    eventCallback.onEvent(notifyData, entityUUID);
                }
            }

        }

        @Override
        public void onEidChanged(int entityType) {
            // Reports that data for one entity type finished syncing; the type id is forwarded
            // unchanged.
            for (SmartSdkEventCallback callback : eventCallbacks.values()) {
                callback.onEntityDataSynced(entityType);
            }
            if (eventCallback != null) {
                eventCallback.onEntityDataSynced(entityType);
            }
        }

        @Override
        public void onReady() {
            // Service readiness reaches listeners as onAllDataResyned, meaning all data has been
            // resynced.
            for (SmartSdkEventCallback callback : eventCallbacks.values()) {
                callback.onAllDataResyned();
            }
            if (eventCallback != null) {
                eventCallback.onAllDataResyned();
            }
        }

        @Override
        public void onReset() {
            // A reset is treated like a fresh connection: queued connect callbacks get the current
            // auth state and the queue is emptied.
            notifyConnectCallbacks();
        }

        @Override
        public void onDeviceMessage(String senderUuid) {
            // Listeners receive only the sender id here, so they must read the new state
            // themselves.
            for (SmartSdkDeviceStateCallback callback : deviceStateCallbacks.values()) {
                callback.onDeviceStateUpdated(senderUuid);
            }
            if (deviceStateCallback != null) {
                deviceStateCallback.onDeviceStateUpdated(senderUuid);
            }
        }

        @Override
        public void onAttributesChanged(String senderUuid, int event, int[] attributeIds) {
            // Attribute changes go to onEventAttrStateChange. onAttributesNotified below goes to
            // onEventAttrStateControl instead, so the two stay distinct channels.
            for (SmartSdkDeviceStateCallback callback : deviceStateCallbacks.values()) {
                callback.onEventAttrStateChange(senderUuid, event, attributeIds);
            }
            if (deviceStateCallback != null) {
                deviceStateCallback.onEventAttrStateChange(senderUuid, event, attributeIds);
            }
        }

        @Override
        public void onAttributesNotified(String senderUuid, int event, int[] attributeIds) {
            for (SmartSdkDeviceStateCallback callback : deviceStateCallbacks.values()) {
                callback.onEventAttrStateControl(senderUuid, event, attributeIds);
            }
            if (deviceStateCallback != null) {
                deviceStateCallback.onEventAttrStateControl(senderUuid, event, attributeIds);
            }
        }

        @Override
        public void onValueChanged(String senderUuid, int sensorId, int data) {
            // Sensor value changes are forwarded as device log sensor updates with the sensor id
            // and the raw data value.
            for (SmartSdkDeviceStateCallback callback : deviceStateCallbacks.values()) {
                callback.onDeviceLogSensorUpdated(senderUuid, sensorId, data);
            }
            if (deviceStateCallback != null) {
                deviceStateCallback.onDeviceLogSensorUpdated(senderUuid, sensorId, data);
            }
        }

        @Override
        public void onValueNotified(String senderUuid, int status, int data) {
            // status: 0 success, 1 progress, 2 failure, 3 already updated
            if (status == 0) {
                // Status 0: every OTA listener gets onSuccess, and data is ignored in this branch.
                for (SmartSdkOTADeviceStateCallback callback : otaCallbacks.values()) {
                    callback.onSuccess(senderUuid);
                }
                if (otaCallback != null) {
                    otaCallback.onSuccess(senderUuid);
                }
            }
            // Status 1: data is the progress value passed straight to onOTAProgress. The log
            // records how many map listeners will receive it.
            if (status == 1) {
                ILogR.D(TAG, "STATUS_NOTIFY:ota progress ", otaCallbacks.values().size());

                for (SmartSdkOTADeviceStateCallback callback : otaCallbacks.values()) {
                    callback.onOTAProgress(senderUuid, data);
                }
                if (otaCallback != null) {
                    otaCallback.onOTAProgress(senderUuid, data);
                }
            }
            // Statuses 2 and 3 both report failure with data as the error code. Map listeners get
            // a description that sets status 3 apart, e.g. status 3 with data 7 gives
            // onFailure(uuid, 7, "Device has been ota"). Any other status value is ignored.
            if (status == 2 || status == 3) {
                int statusError = data;
                String statusDesc = status == 3
                        ? "Device has been ota" : "OTA failure";
                for (SmartSdkOTADeviceStateCallback callback : otaCallbacks.values()) {
                    callback.onFailure(senderUuid, statusError, statusDesc);
                }
                if (otaCallback != null) {
                    otaCallback.onFailure(senderUuid, statusError, "OTA failure");
                }
            }
        }

        @Override
        public void onDeviceRemoved(String uuid) {

        }

        @Override
        public void onNwkStatus(int status, boolean ready) {
            ILogR.D(TAG,"onIoTNwkReady",status,ready);
            // Network status is handed to the subclass hook unchanged after logging.
            onNetworkReady(status, ready);
        }

        @Override
        public void onUsbNwkAttached(int type, String usbId) {
            // A USB network attach is reported to subclasses through onNetworkError with the type
            // and USB id.
            onNetworkError(type, usbId);
        }
    };
    /**
     * Static lock guarding writes to the callback maps. Because it is static, every instance of
     * every subclass shares it.
     */
    private static final Object LOCK = new Object();
    /**
     * Helper handlers stay null until the app service connects, so the accessor methods below
     * return null before then.
     */
    private LocationHandler locationHelper;
    private GroupHandler groupHelper;
    private DeviceHandler deviceHelper;
    private ControlHandler controlHelper;
    private StateHandler stateHelper;
    private SmartFeatureHandler smartFeatureHelper;
    private ConfigIpCameraHandler ipCameraHelper;
    private ThirdPartyHandler thirdPartyHelper;

    /**
     * Created in startAppService and null until then, which is why the location and availability
     * methods check it.
     */
    private RogoSmartService appService;

    /**
     * Set when AppDao.init succeeds; while it is false, connectService queues callbacks instead of
     * answering.
     */
    private boolean sdkReady = false;

    protected abstract void onNetworkReady(int nwkState, boolean status);

    protected abstract void onNetworkError(int type, String usbId);

    /**
     * Answers every queued connect callback with the current authentication state. It then empties
     * the queue so each callback fires once.
     */
    private void notifyConnectCallbacks() {
        for (SmartSdkConnectCallback connectCallback : connectCallbacks) {
            connectCallback.onConnected(IoTAuthHandler.instance().isAuthenticated());
        }
        connectCallbacks.clear();
    }

    /**
     * Callback maps are keyed by callback.getId(), so registering a second callback with the same
     * id replaces the first.
     */
    private final HashMap<String, SmartSdkEventCallback> eventCallbacks = new HashMap<>();
    private final HashMap<String, SmartSdkDeviceStateCallback> deviceStateCallbacks = new HashMap<>();
    /**
     * Pending connectService callbacks, held in arrival order until the service connects or
     * resets.
     */
    private final ArrayList<SmartSdkConnectCallback> connectCallbacks = new ArrayList<>();
    private final HashMap<String, SmartSdkOTADeviceStateCallback> otaCallbacks = new HashMap<>();

    @Override
    public IoTProductModel getProductModel(String modelId) {
        // Looks up the stored ProductModel whose modelId matches and returns it as an
        // IoTProductModel.
        return AppDao.getDao().getItem(
                ProductModel.class, IoTProductModel.class,
                "modelId", modelId
        );
    }

    @Override
    public Collection<IoTProductModel> getAllProduct() {
        return AppDao.getDao().getAll(ProductModel.class, IoTProductModel.class);
    }

    @Override
    public void setAppLocation(String locationId) {
        if (appService != null) {
            // Selecting a location refreshes the service's auth token for it. Before the service
            // has started, the call is silently dropped.
            appService.updateAuthToken(locationId);
        }
    }

    @Override
    public String getAppLocation() {
        if (appService != null) {
            return appService.getLocationId();
        }
        return null;
    }

    @Override
    public LocationHandler locationHandler() {
        return locationHelper;
    }

    @Override
    public GroupHandler groupHandler() {
        return groupHelper;
    }

    @Override
    public DeviceHandler deviceHandler() {
        return deviceHelper;
    }

    @Override
    public ControlHandler controlHandler() {
        return controlHelper;
    }

    @Override
    public StateHandler stateHandler() {
        return stateHelper;
    }

    @Override
    public ConfigIpCameraHandler ipCameraHandler() {
        return ipCameraHelper;
    }

    @Override
    public SmartFeatureHandler smartFeatureHandler() {
        return smartFeatureHelper;
    }

    @Override
    public ThirdPartyHandler thirdPartyHandler() {
        return thirdPartyHelper;
    }

    /**
     * Chooses the environment. Force-production wins, then force-staging, and with neither flag
     * production is the default. The chosen flag then selects the alternate API base URL before
     * the platform is loaded.
     */
    private void initPlatform(IoTPlatform platform) {
        if(SmartSdk.isForceProduction) {
            SmartSdk.isProductionVersion = true;
        } else if(SmartSdk.isForceStagingSvr) {
            SmartSdk.isProductionVersion = false;
        } else {
            SmartSdk.isProductionVersion = true;
        }

        if(SmartSdk.isProductionVersion) UrlConstants.alternateUrl = "https://openapi.vendor.example/api/v1/";
        else UrlConstants.alternateUrl = "https://staging.openapi.vendor.example/api/v1/";

        IoTPlatform.loadPlatform(platform);
        ILogR.setEnablePrint(true);
        ILogR.D(TAG, "init openapi url to platform success");
        AppPref.init();
        // AppDao receives the same listener that startAppService later gives the service, so both
        // feed one dispatch path.
        AppDao.setStateListener(callbackListener);
    }

    /**
     * Overload for an app without explicit keys: it uses the stored partner id and installs the
     * default AuthHandler.
     */
    @Override
    public void initV2(IoTPlatform platform) throws Exception {
        initPlatform(platform);
        ILogR.D(TAG, "initV2:requireStartService1:");
        String partnerId = AppPref.getAuthPartnerId();
        // A null partner id becomes an empty string, so initForPartner and the log and error text
        // never receive null.
        if (partnerId == null) partnerId = "";
        IoTAuthHandler.setInstance(AuthHandler.getInstance());
        AppPref.setAuthUpgrade(false);
        // Partner keys are needed only for an authenticated session with no stored app key.
        // Failing to obtain them throws before AppDao.init runs, so the SDK never becomes ready.
        if (!AppPref.hasAppKey() && IoTAuthHandler.instance().isAuthenticated()) {
            if (AppPref.initForPartner(partnerId)) {
                ILogR.D(TAG, "hard code take appKey & appSecretKey to : " + partnerId);
            } else {
                throw new Exception(String.format("can not hardcode appKey&appSecretKey from this partnerId " + partnerId));
            }
        }
        // Initialisation finishes asynchronously. startService runs only on success; on failure
        // sdkReady stays false and connectService keeps queueing.
        AppDao.init(new SuccessStatusCallback() {
            @Override
            public void onSuccess() {
                sdkReady = true;
                startService();
            }

            @Override
            public void onFailure(int statusCode, String message) {
                ILogR.D(TAG, "RogoApp.init Failure 1", statusCode, message);
            }
        });
    }

    @Override
    public void initV2(IoTPlatform platform, String appKey, String appKeySecret) throws Exception {
        // A null key or secret returns quietly, without loading the platform or throwing.
        if (appKey == null || appKeySecret == null) return;
        initPlatform(platform);
        ILogR.D(TAG, "initV2:requireStartService2:");
        if (AppPref.setAppKey(appKey, appKeySecret)) {
            // An already authenticated handler is kept and flagged for upgrade, so startService
            // exchanges its token for one under the new keys. Otherwise the default AuthHandler is
            // installed with no upgrade.
            if (IoTAuthHandler.instance() != null && IoTAuthHandler.instance().isAuthenticated()) {
                AppPref.setAuthUpgrade(true);
            } else {
                IoTAuthHandler.setInstance(AuthHandler.getInstance());
                AppPref.setAuthUpgrade(false);
            }
            AppDao.init(new SuccessStatusCallback() {
                @Override
                public void onSuccess() {
                    sdkReady = true;
                    startService();
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    ILogR.D(TAG, "RogoApp.init Failure 2", statusCode, message);
                }
            });
        } else {
            throw new Exception(String.format("can not init with appKey & appSecretKey"));
        }
    }

    /**
     * True between the service's onConnected and onDisconnected; it decides whether connectService
     * answers now or queues.
     */
    private boolean serviceConnected = false;

    @Override
    public void connectService(SmartSdkConnectCallback callback) {
        ILogR.D(TAG, "connectService", sdkReady, serviceConnected);
        // Every connect discards all map-registered event and device-state listeners, so callers
        // must register them again afterwards; OTA listeners are kept.
        eventCallbacks.clear();;
        deviceStateCallbacks.clear();
        // Answers immediately only when init succeeded and the service is connected, also flushing
        // any earlier queued callbacks. Otherwise the callback waits for notifyConnectCallbacks.
        if (sdkReady) {
            if (serviceConnected) {
                boolean authenticated = IoTAuthHandler.instance().isAuthenticated();
                callback.onConnected(authenticated);
                for (SmartSdkConnectCallback cb : connectCallbacks) {
                    cb.onConnected(authenticated);
                }
                connectCallbacks.clear();
            } else {
                connectCallbacks.add(callback);
            }
        } else {
            connectCallbacks.add(callback);
        }
    }

    private void startService() {
        // Records in preferences that service start was reached, before the asynchronous auth step
        // begins.
        AppPref.getPrefUtil().setBoolean("service_start", true);
        // The continuation does not check the upgrade status, so it runs whether or not the
        // upgrade succeeded. A bind step is inserted when preferences require initial setup, and a
        // failed bind stops the start.
        upgradeAuthIfNeeded(status -> {
            if (AppPref.needsInit()) {
                ILogR.D(TAG, "bindService:isNeedSyncAppBaseInfo");
                AppPref.bindService(status1 -> {
                    if (status1) {
                        startAppService();
                    }
                });
            } else {
                startAppService();
            }
        });
    }

    private void startAppService() {
        // The API base URL is read from preferences on each start, after any bind step has run.
        UrlConstants.baseUrl = AppPref.getApiUrl();

        appService = new RogoSmartService();
        appService.setListener(callbackListener);
        IoTPlatform.startAppService(appService,
                new IoTPlatform.IoTAppServiceConnectCallback() {
                    @Override
                    public void onConnected() {
                        ILogR.D(TAG, "startAppService:onConnected");
                        // All helpers are rebuilt around the same service instance each time it
                        // connects.
                        locationHelper = new LocationHandlerImpl(appService);
                        groupHelper = new GroupHandlerImpl(appService);
                        deviceHelper = new DeviceHandlerImpl(appService);
                        controlHelper = new ControlHandlerImpl(appService);
                        stateHelper = new StateHandlerImpl(appService);
                        smartFeatureHelper = new SmartFeatureHandlerImpl(appService);
                        ipCameraHelper = new IpCameraHandlerImpl(appService);
                        thirdPartyHelper = new ThirdPartyHandlerImpl(appService);
                        onAppServiceCreated(appService);

                        // The subclass hook has already run by the time queued connect callbacks
                        // fire, so they see a fully set-up subclass.
                        serviceConnected = true;
                        notifyConnectCallbacks();
                    }

                    @Override
                    public void onDisconnected() {
                        ILogR.D(TAG, "startAppService:onDisconnected");
                        onAppServiceDisconnected();

                        // Helpers and appService remain after a disconnect; only the flag changes,
                        // so connectService queues again.
                        serviceConnected = false;
                    }
                });
    }

    protected abstract void onAppServiceDisconnected();

    protected abstract void onAppServiceCreated(RogoSmartService appService);

    /**
     * Exchanges the current access token for a share-login token using the stored app key and
     * secret. It then signs a new AuthHandler in with that token and installs the handler only on
     * success. Every failure path reports false and leaves the old handler and the upgrade flag as
     * they were. Without the flag it reports true at once.
     */
    private void upgradeAuthIfNeeded(SuccessStatus callback) {
        if (AppPref.isAuthUpgrade()) {
            ILogR.D(TAG, "need upgrade auth");
            IoTAuthHandler.instance().getAccessToken(null, new GetTokenCallback() {
                @Override
                public void onAccessToken(String accessToken, String uuid) {
                    new ShareLoginTokenRequest() {
                        @Override
                        protected void onShareToken(String longToken) {
                            AuthHandler newHandler = new AuthHandler();
                            newHandler.initIfNeeded();
                            newHandler.signIn(longToken, new AuthRequestCallback() {
                                @Override
                                public void onSuccess() {
                                    IoTAuthHandler.setInstance(newHandler);
                                    // Clearing the flag stops the exchange from repeating on the
                                    // next start.
                                    AppPref.setAuthUpgrade(false);
                                    callback.onStatus(true);
                                    ILogR.D(TAG, "upgrade to new auth success ");
                                }

                                @Override
                                public void onFailure(int statusCode, String message) {
                                    ILogR.E(TAG, "get share login token failure: " + statusCode + " " + message);
                                    callback.onStatus(false);
                                }
                            });
                        }

                        @Override
                        protected void onError(int statusCode, String message) {
                            ILogR.E(TAG, "upgradeAuth.onError: " + statusCode + " " + message);
                            callback.onStatus(false);
                        }
                    }.request(accessToken, AppPref.getAppKey(), AppPref.getAppKeySecret(), uuid, null, null, null);
                }

                @Override
                public void onGetTokenFailure(int statusCode, String message) {
                    ILogR.E(TAG, "get access token failure: " + statusCode + " " + message);
                    callback.onStatus(false);
                }
            });
        } else {
            ILogR.D(TAG, "no need upgrade auth");
            callback.onStatus(true);
        }
    }

    @Override
    public IoTDescAttribute getAttributeDesc(int attributeId) {
        // Attribute descriptions are looked up in the store by the numeric attribute id.
        return AppDao.getDao().getItem(DescAttributeEntity.class, "attribute", attributeId);
    }

    @Override
    public String getLabel(String faceName) {
        DescLabelEntity entity = AppDao.getDao().getItem(DescLabelEntity.class, "labelId", faceName);
        // Unknown labels yield an empty string rather than null.
        return entity != null ? entity.getText() : "";
    }

    @Override
    public IJSONUtil getJsonUtil() {
        // A new JSON helper is created on every call.
        return new GsonJsonUtil();
    }

    @Override
    public String getAppPrefData(String key) {
        // Keys are prefixed with AppPref_, so app data is kept apart from other preference keys;
        // e.g. key theme is stored as AppPref_theme.
        return AppPref.getPrefUtil().getString("AppPref_" + key);
    }

    @Override
    public void setAppPrefData(String key, String value) {
        AppPref.getPrefUtil().setString("AppPref_" + key, value);
    }

    @Override
    public void resyncListModel(SuccessStatusCallback callback) {
        // Precondition: the app service has been started, because appService is used here without
        // a null check.
        appService.getCloud().syncProductModels(SmartSdk.isSupportModelDevelopment, callback);
    }

    @Override
    public void registerEventCallback(SmartSdkEventCallback callback) {
        // Registration is refused while unauthenticated. This variant logs the refusal; the
        // device-state and OTA variants drop it silently.
        if (IoTAuthHandler.instance().isAuthenticated()) {
            synchronized (LOCK) {
                eventCallbacks.put(callback.getId(), callback);
            }
        } else {
            ILogR.D(TAG, "registerEventCallback failure by not authenticated");
        }
    }

    @Override
    public void registerDeviceStateCallback(SmartSdkDeviceStateCallback callback) {
        if (IoTAuthHandler.instance().isAuthenticated()) {
            synchronized (LOCK) {
                deviceStateCallbacks.put(callback.getId(), callback);
            }
        }
    }

    @Override
    public void registerOTADeviceStateCallback(SmartSdkOTADeviceStateCallback callback) {
        if (IoTAuthHandler.instance().isAuthenticated()) {
            synchronized (LOCK) {
                otaCallbacks.put(callback.getId(), callback);
            }
        }
    }

    /**
     * Single optional service-level callbacks, notified after all map callbacks. Setting a new one
     * replaces the old, and null disables it.
     */
    SmartSdkEventCallback eventCallback;
    SmartSdkDeviceStateCallback deviceStateCallback;
    SmartSdkOTADeviceStateCallback otaCallback;

    @Override
    public void setServiceEventCallback(SmartSdkEventCallback callback) {
        eventCallback = callback;
    }

    @Override
    public void setServiceDeviceStateCallback(SmartSdkDeviceStateCallback callback) {
        deviceStateCallback = callback;
    }

    @Override
    public void setServiceOTADeviceStateCallback(SmartSdkOTADeviceStateCallback callback) {
        otaCallback = callback;
    }

    @Override
    public void unregisterEventCallback(SmartSdkEventCallback callback) {
        // Removal is by id, so any callback registered under that id goes, not only this instance.
        if (callback != null) {
            synchronized (LOCK) {
                eventCallbacks.remove(callback.getId());
            }
        }
    }

    @Override
    public void unregisterDeviceStateCallback(SmartSdkDeviceStateCallback callback) {
        if (callback != null) {
            synchronized (LOCK) {
                deviceStateCallbacks.remove(callback.getId());
            }
        }
    }

    @Override
    public void unregisterOTADeviceStateCallback(SmartSdkOTADeviceStateCallback callback) {
        if (callback != null) {
            synchronized (LOCK) {
                otaCallbacks.remove(callback.getId());
            }
        }
    }

    @Override
    public boolean isMqttAvailable() {
        // Both availability checks give the same answer: true only with a started service whose
        // cloud link is online.
        return appService != null && appService.isCloudOnline();
    }

    @Override
    public boolean isControlAvailable() {
        return appService != null && appService.isCloudOnline();
    }

    protected RogoSmartService getAppService(){
        return appService;
    }

    /**
     * Fixed partner endpoints for subclasses; the update-password URL carries a %s placeholder
     * meant for String.format.
     */
    protected static String getOtpRequestUrl() {
        return "https://partner.vendor.example/api/v1/client/get-otp";
    }

    protected static String getVerifyOtpUrl() {
        return "https://partner.vendor.example/api/v1/client/verify-otp";
    }

    protected static String getUpdatePwdUrl() {
        return "https://partner.vendor.example/api/v1/client/update-pwd?key=%s";
    }

    protected static String getPartnerCode() {
        return "IDSUSR";
    }
}
