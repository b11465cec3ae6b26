/*
 * Keeps the app key pair, the active API endpoint and the fetched AuthUserInfo in static fields,
 * backed by one named preference store so they survive restarts. init must run first: it opens the
 * store and reloads all three, and every method that touches prefUtil depends on it. The key pair
 * is set by setAppKey or initForPartner. bindService then fetches and stores the endpoint list,
 * and initWithAccessToken or fetchAppInfo fetches and stores AuthUserInfo. The getters only read
 * the cached fields and return null until the matching step has succeeded.
 */
package jalvelix;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.IoTPlatform;
import rogo.iot.module.platform.IoTPreferenceUtil;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.callback.SuccessStatus;
import rogo.iot.module.rogocloudapi.auth.IoTAuthHandler;
import rogo.iot.module.rogocloudapi.auth.callback.GetTokenCallback;
import rogo.iot.module.rogocore.sdk.SmartSdk;

public class AppPref {
    private static final String TAG = "AppPref";
    private final static String prodAppKey = "YOUR_PROD_APP_KEY";
    private final static String prodAppKeySecret = "YOUR_PROD_APP_KEY_SECRET";
    private final static String devAppKey = "YOUR_DEV_APP_KEY";
    private final static String devAppKeySecret = "YOUR_DEV_APP_KEY_SECRET";
    private static GsonJsonUtil jsonHelper = new GsonJsonUtil();
    private static IoTPreferenceUtil prefUtil;
    private static String appKey;
    private static String appKeySecret;
    /**
     * Last AuthUserInfo delivered to fetchAppInfo; the MQTT endpoint getters, the HTTPS cert and
     * the auth API key are all read from it.
     */
    private static AuthUserInfo appInfoInUse;
    /**
     * Only the first entry of the stored endpoint list is kept here; getApiUrl reads its URL.
     */
    private static ApiEndpoint apiEndpoint;

    /**
     * The null check on prefUtil makes this run once, so later calls only log and do not reload
     * the cached values from the store.
     */
    public static synchronized void init() {
        if (prefUtil == null) {
            prefUtil = IoTPlatform.facPreferenceUtil("rogo.iot.module.rogobase.apppref");
            appKey = prefUtil.getString(PrefKeys.appKeyKey, null);
            appKeySecret = prefUtil.getString(PrefKeys.appKeySecretKey, null);
            String jsonAuthUserInfo = prefUtil.getString(PrefKeys.appInfoInUseKey, null);
            // With no stored JSON there is no app info yet, so needsInit reports true once a key
            // pair and an API URL exist.
            if (jsonAuthUserInfo != null) {
                appInfoInUse = jsonHelper.fromJson(jsonAuthUserInfo, AuthUserInfo.class);
            } else {
                appInfoInUse = null;
            }
            loadApiEndpoints();
        } else {
            ILogR.D(TAG, "instance already init");
        }
    }

    private static void loadApiEndpoints() {
        // The "[]" default makes a missing key parse as an empty list, which leaves apiEndpoint
        // null.
        String jsonApiEndpoints = prefUtil.getString(PrefKeys.apiUrlKey, "[]");
        ILogR.D(TAG, "jsonApiEndpoints", jsonApiEndpoints);
        if (jsonApiEndpoints != null) {
            ArrayList<ApiEndpoint> listApiEndpoints = jsonHelper.fromJson(jsonApiEndpoints, new TypeToken<ArrayList<ApiEndpoint>>() {
            }.getType());
            if (listApiEndpoints != null && !listApiEndpoints.isEmpty()) {
                apiEndpoint = listApiEndpoints.get(0);
            } else {
                apiEndpoint = null;
            }
        } else {
            apiEndpoint = null;
        }
    }

    /**
     * Once a full pair is stored, a different pair is refused and nothing is written. For example,
     * with ("a","s") stored, ("a","t") returns false, while ("a","s") again rewrites it and
     * returns true. If either stored part is null, the new pair replaces it.
     */
    public static boolean setAppKey(String appKey, String appKeySecret) {
        if (AppPref.appKey != null && AppPref.appKeySecret != null &&
                (!AppPref.appKey.equals(appKey) || !AppPref.appKeySecret.equals(appKeySecret))) {
            return false;
        }
        prefUtil.setString(PrefKeys.appKeyKey, appKey);
        prefUtil.setString(PrefKeys.appKeySecretKey, appKeySecret);

        AppPref.appKey = appKey;
        AppPref.appKeySecret = appKeySecret;

        return true;
    }

    public static IoTPreferenceUtil getPrefUtil() {
        return prefUtil;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppKeySecret() {
        return appKeySecret;
    }

    public static boolean hasAppKey() {
        return appKey != null && appKeySecret != null;
    }

    /**
     * Returns false when no key pair is set. It returns true when a pair exists but no API URL is
     * loaded, and otherwise true only while appInfoInUse is missing.
     */
    public static boolean needsInit() {
        if (appKey == null || appKeySecret == null) {
            return false;
        } else if (getApiUrl() == null) {
            return true;
        } else {
            return appInfoInUse == null;
        }
    }

    public static void setRequireInit(boolean require) {
        prefUtil.setBoolean(PrefKeys.appRequireInitKey, require);
    }

    public static boolean isAuthUpgrade() {
        return prefUtil.getBoolean(PrefKeys.appAuthUpgradeKey, false);
    }

    public static void setAuthUpgrade(boolean upgrade) {
        prefUtil.setBoolean(PrefKeys.appAuthUpgradeKey, upgrade);
    }

    /**
     * The auth partner id wins; the app partner id key is read only when the former is absent.
     */
    public static String getAuthPartnerId() {
        String ret = prefUtil.getString(PrefKeys.authPartnerIdKey, null);
        if (ret == null) {
            ret = prefUtil.getString(PrefKeys.appPartnerIdKey, null);
        }
        return ret;
    }

    public static void setAuthPartnerId(String partnerId) {
        // A null id is ignored, so the previously stored partner id stays.
        if (partnerId != null) {
            prefUtil.setString(PrefKeys.authPartnerIdKey, partnerId);
        }
    }

    public static void clearAuthPartnerId() {
        prefUtil.removePropertie(PrefKeys.authPartnerIdKey);
    }

    public static void removeProperty(String key) {
        prefUtil.removePropertie(key);
    }

    public static String getApiUrl() {
        return (apiEndpoint != null) ? apiEndpoint.getUrl() : null;
    }

    public static String getEndpointName() {
        return appInfoInUse != null ? appInfoInUse.getMqttHosts()[0].getHost() : null;
    }

    public static Integer getEndpointType() {
        // Each endpoint getter reads only the first MQTT host and returns null when the info or
        // its host array is missing or empty.
        return appInfoInUse != null && appInfoInUse.getMqttHosts() != null && appInfoInUse.getMqttHosts().length > 0 ? appInfoInUse.getMqttHosts()[0].getType() : null;
    }

    public static String getEndpointHost() {
        return appInfoInUse != null && appInfoInUse.getMqttHosts() != null && appInfoInUse.getMqttHosts().length > 0 ? appInfoInUse.getMqttHosts()[0].getHost() : null;
    }

    public static String getEndpointKey() {
        return appInfoInUse != null && appInfoInUse.getMqttHosts() != null && appInfoInUse.getMqttHosts().length > 0 ? appInfoInUse.getMqttHosts()[0].getKey() : null;
    }

    public static String getEndpointRegion() {
        return appInfoInUse != null && appInfoInUse.getMqttHosts() != null && appInfoInUse.getMqttHosts().length > 0 ? appInfoInUse.getMqttHosts()[0].getRegion() : null;
    }

    public static String getHttpsCert() {
        return (appInfoInUse != null) ? appInfoInUse.getHttpsCert() : null;
    }

    public static String getAuthApiKey() {
        return appInfoInUse != null ? appInfoInUse.getAuthApiKey() : null;
    }

    /**
     * The request uses the current key pair. On success the partner id is saved, the whole
     * endpoint list is persisted as JSON so loadApiEndpoints can restore it, the first endpoint is
     * kept in memory, require-init is cleared and true is reported. Errors are logged and reported
     * as false.
     */
    public static void bindService(final SuccessStatus successStatus) {
        new BaseInfoRequest(appKey, appKeySecret) {
            @Override
            protected void onBaseInfo(AppSdkConfig appConfig) {
                AppPref.setAuthPartnerId(appConfig.getPartnerId());
                AppPref.prefUtil.setString(PrefKeys.apiUrlKey, AppPref.jsonHelper.toJson(appConfig.getApiEndpoints()));
                AppPref.apiEndpoint = appConfig.getApiEndpoints().get(0);
                AppPref.setRequireInit(false);
                successStatus.onStatus(true);
            }

            @Override
            protected void onError(int errCode, String errMessage) {
                ILogR.E(TAG, "bindService error", errCode, errMessage);
                successStatus.onStatus(false);
            }
        };
    }

    /**
     * Drops the key pair and endpoint both in memory and in the store and sets require-init.
     * appInfoInUse and the partner id are left in place, and setAppKey will accept a new pair
     * afterwards.
     */
    public static void clearAppInfo() {
        appKey = null;
        appKeySecret = null;
        prefUtil.setString(PrefKeys.appKeyKey, null);
        prefUtil.setString(PrefKeys.appKeySecretKey, null);
        prefUtil.setString(PrefKeys.apiUrlKey, null);
        apiEndpoint = null;
        setRequireInit(true);
    }

    /**
     * Gets an access token first, then passes the partner id delivered with it to fetchAppInfo. A
     * token failure goes straight to the callback.
     */
    public static void initWithAccessToken(final RequestCallback<AuthUserInfo> callback) {
        IoTAuthHandler.instance().getAccessToken(null, new GetTokenCallback() {
            @Override
            public void onAccessToken(String jsonToken, String partnerId) {
                fetchAppInfo(partnerId, callback);
            }

            @Override
            public void onGetTokenFailure(int errCode, String errMessage) {
                callback.onFailure(errCode, errMessage);
            }
        });
    }

    /**
     * Uses the cached key pair. On success the info is cached, saved as JSON for the next init,
     * and its partner id stored before the callback fires. On error nothing changes.
     */
    public static void fetchAppInfo(String partnerId, final RequestCallback<AuthUserInfo> callback) {
        new AppInfoRequest(partnerId, appKey, appKeySecret) {
            @Override
            protected void onAppInfo(AuthUserInfo authUserInfo) {
                appInfoInUse = authUserInfo;
                prefUtil.setString(PrefKeys.appInfoInUseKey, jsonHelper.toJson(authUserInfo));
                setAuthPartnerId(authUserInfo.getPartnerId());
                callback.onSuccess(authUserInfo);
            }

            @Override
            protected void onError(int errCode, String errMessage) {
                callback.onFailure(errCode, errMessage);
            }
        };
    }

    /**
     * Only one partner string is recognized; any other returns false. SmartSdk.isProductionVersion
     * picks the production or development pair, and setAppKey's result is returned, so this is
     * false when a different pair is already stored.
     */
    public static boolean initForPartner(String partner) {
        if (partner.equals("FPT")) {
            if (SmartSdk.isProductionVersion)
                return AppPref.setAppKey(prodAppKey, prodAppKeySecret);
            else
                return AppPref.setAppKey(devAppKey, devAppKeySecret);
        }
        return false;
    }
}
