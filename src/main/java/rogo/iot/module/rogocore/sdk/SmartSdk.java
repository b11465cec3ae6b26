package rogo.iot.module.rogocore.sdk;

import jalvelix.SmartSdkImpl;

import rogo.iot.module.rogocore.basesdk.utils.IJSONUtil;
import rogo.iot.module.rogocore.sdk.handler.DiscoveryWileDirectDeviceHandler;
import rogo.iot.module.rogocore.sdk.handler.NotificationHandler;
import rogo.iot.module.rogocore.sdk.handler.SmartSdkInterface;

/**
 * Static face of the SDK. The application gets the one SDK instance with getInstance(), sets the
 * flags below before initV2 if it needs to, then calls initV2 and connectService on it.
 */
public class SmartSdk {
    /** use the production server whatever else is set */
    public static boolean isForceProduction = false;
    /** use the staging server, unless isForceProduction is set */
    public static boolean isForceStagingSvr = false;
    /** set by initV2 from the two flags above */
    public static boolean isProductionVersion = true;
    /** load attribute and label descriptions into the local database at start */
    public static boolean isSupportDescInfo = false;
    /** also sync product models that are still in development */
    public static boolean isSupportModelDevelopment = false;
    /** milliseconds to wait before loading the local data at start; 0: no wait */
    public static long timeBeforeLoadDataApp = 0;

    private static SmartSdkImpl instance;

    /**
     * The SDK instance, created at the first call.
     */
    public static synchronized SmartSdkInterface getInstance() {
        // Created on the first call. Synchronized, so callers on several threads all get the same
        // instance.
        if (instance == null) {
            instance = new SmartSdkImpl();
        }
        return instance;
    }

    /**
     * Unlike getInstance, this never creates the instance, so the helpers below give null before
     * getInstance is first called.
     */
    private static synchronized SmartSdkImpl current() {
        return instance;
    }

    public static DiscoveryWileDirectDeviceHandler discoveryWileDirectDeviceHandler() {
        SmartSdkImpl sdk = current();
        return sdk != null ? sdk.discoveryWileDirectDeviceHandler() : null;
    }

    public static IJSONUtil getJsonUtil() {
        // Creates the instance if it does not exist yet.
        return getInstance().getJsonUtil();
    }

    /**
     * The handler the application set with setNotificationHandler; may be null.
     */
    public static NotificationHandler notificationHandler() {
        SmartSdkImpl sdk = current();
        return sdk != null ? sdk.notificationHandler() : null;
    }
}
