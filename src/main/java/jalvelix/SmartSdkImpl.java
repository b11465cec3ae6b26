/*
 * Thin SDK facade: sign-in, sign-up and token calls go either to the auth singleton or to the app
 * service supplied by the base class. All configuration handlers are built together when the base
 * class reports the service created, and their getters return null until then. Local device event
 * listeners are kept in a map keyed by callback id, and network ready and error events from the
 * base class are passed on to each of them. Partner OTP and login-token calls are plain HTTP posts
 * that work for one partner code only.
 */
package jalvelix;

import java.util.HashMap;

import org.json.JSONObject;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.rogocloudapi.auth.IoTAuthHandler;
import rogo.iot.module.rogocloudapi.auth.callback.AuthRequestCallback;
import rogo.iot.module.rogocloudapi.auth.callback.GetTokenFromLoginTokenCallback;
import rogo.iot.module.rogocloudapi.http.IoTHttpRequestQueue;
import rogo.iot.module.rogocore.basesdk.callback.ProgressRequestCallback;
import rogo.iot.module.rogocore.sdk.callback.LocalDeviceEventCallback;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;
import rogo.iot.module.rogocore.sdk.handler.Config3rdCameraHandler;
import rogo.iot.module.rogocore.sdk.handler.ConfigGatewayHandler;
import rogo.iot.module.rogocore.sdk.handler.ConfigIrDeviceHandler;
import rogo.iot.module.rogocore.sdk.handler.ConfigMeshHandler;
import rogo.iot.module.rogocore.sdk.handler.ConfigRfHandler;
import rogo.iot.module.rogocore.sdk.handler.ConfigWileDeviceHandler;
import rogo.iot.module.rogocore.sdk.handler.ConfigWileDirectDeviceHandler;
import rogo.iot.module.rogocore.sdk.handler.ConfigZigbeeHandler;
import rogo.iot.module.rogocore.sdk.handler.DiscoveryWileDirectDeviceHandler;
import rogo.iot.module.rogocore.sdk.handler.LocalDevHandler;
import rogo.iot.module.rogocore.sdk.handler.NotificationHandler;
import rogo.iot.module.rogocore.sdk.handler.SmartSdkInterface;

public class SmartSdkImpl extends AbstractSdkBaseHandler implements SmartSdkInterface {
    private final String tag = "SmartSdkImpl";

    private ConfigGatewayHandler gatewayHandler;
    private ConfigMeshHandler meshHandler;
    private ConfigWileDeviceHandler wileHandler;
    private ConfigWileDirectDeviceHandler wileDirectHandler;
    private ConfigZigbeeHandler zigbeeHandler;
    private ConfigRfHandler rfHandler;
    private ConfigIrDeviceHandler irDeviceHandler;
    private DiscoveryWileDirectDeviceHandler discoveryWileDirectHandler;
    private NotificationHandler notificationHandler;
    private LocalDevHandler hostDeviceHandler;
    private Config3rdCameraHandler camera3rdHandler;


    /**
     * Keyed by callback id, so registering a second callback with the same id replaces the first.
     */
    private final HashMap<String, LocalDeviceEventCallback> localDeviceEventCallbacks = new HashMap<>();

    @Override
    public void setNotificationHandler(NotificationHandler notificationHandler) {
        this.notificationHandler = notificationHandler;
    }

    /**
     * Authenticate
     */
    @Override
    public void createSharingUserCode(RequestCallback<String> callback) {
        // The partner code comes from the base class, so the sharing code is tied to this app's
        // partner.
        getAppService().fetchSharingCode(getPartnerCode(), callback);
    }

    @Override
    public void getAccessTokenByLoginToken(String loginToken, GetTokenFromLoginTokenCallback callback) {
        IoTAuthHandler.instance().getAccessTokenByLoginToken(loginToken, callback);
    }

    @Override
    public void signInWithSharingUserCode(final String sharingUserCode, final AuthRequestCallback callback) {
        signInWithSharingUserCode(sharingUserCode, getPartnerCode(), callback);
    }

    @Override
    public void signInWithSharingUserCode(final String sharingUserCode, final String sourcePartnerCode,
                                          final AuthRequestCallback callback) {
        // Progress below 100 is dropped; the caller hears success once, when the percentage
        // reaches exactly 100.
        getAppService().configureDeviceCloud(sharingUserCode, sourcePartnerCode, new ProgressRequestCallback() {

            @Override
            public void onProgress(int percent, String message) {
                if (percent == 100) callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                callback.onFailure(errorCode, message);
            }
        });
    }


    @Override
    public void signIn(String accessToken, AuthRequestCallback requestCallback) {
        getAppService().signInWithToken(accessToken, requestCallback);
    }

    @Override
    public void signIn(String username, String credential, String method, String otp, AuthRequestCallback requestCallback) {
        getAppService().signInWithCredentials(username, credential, method, otp, requestCallback);
    }


    @Override
    /**
     * sign up
     * @param username user name
     * @param credential  password
     */
    public void signUp(String username, String credential, String method, String otp, final AuthRequestCallback requestCallback) {
        IoTAuthHandler.instance().signUp(username, credential, method, otp, requestCallback);
    }

    @Override
    public void forgot(final String username, AuthRequestCallback callback) {
        // Wraps the caller's callback and passes both outcomes through unchanged.
        IoTAuthHandler.instance().forgot(username, new AuthRequestCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                callback.onFailure(errorCode, message);
            }
        });
    }

    @Override
    public void updatePasswordOrVerifyAccount(String token, String newPassword, AuthRequestCallback callback) {
        // The token is uppercased and used as the user name for the reset, so "ab12" becomes
        // "AB12".
        String userName = token.toUpperCase();
        getAppService().resetPassword(userName, newPassword, callback);
    }

    @Override
    public void signOut(final AuthRequestCallback successCallback) {
        ILogR.D(tag, "signOut: successCallback");
        IoTAuthHandler.instance().signOut(new AuthRequestCallback() {

            @Override
            public void onSuccess() {
                // The app service is stopped before the caller learns of success; on failure the
                // service keeps running.
                getAppService().onServiceStop();
                successCallback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                successCallback.onFailure(errorCode, message);
            }
        });
    }


    @Override
    public HashMap<String, String> getUserInfors() {
        // Always returns null.
        return null;
    }

    @Override
    public boolean isAuthenticated() {
        return IoTAuthHandler.instance().isAuthenticated();
    }


    /**
     * CONFIGURATION HANDLER
     */
    @Override
    public ConfigGatewayHandler configGatewayHandler() {
        // This getter and the ones below return fields set in onAppServiceCreated, so each returns
        // null before the service exists.
        return gatewayHandler;
    }

    @Override
    public ConfigMeshHandler configMeshHandler() {
        return meshHandler;
    }

    @Override
    public ConfigWileDeviceHandler configWileHandler() {
        return wileHandler;
    }

    @Override
    public ConfigWileDirectDeviceHandler configWileDirectDeviceHandler() {
        return wileDirectHandler;
    }

    @Override
    public DiscoveryWileDirectDeviceHandler discoveryWileDirectDeviceHandler() {
        return discoveryWileDirectHandler;
    }

    @Override
    public ConfigZigbeeHandler configZigbeeHandler() {
        return zigbeeHandler;
    }

    @Override
    public ConfigRfHandler configRfHandler() {
        return rfHandler;
    }

    @Override
    public ConfigIrDeviceHandler learnIrDeviceHandler() {
        return irDeviceHandler;
    }

    @Override
    public NotificationHandler notificationHandler() {
        return notificationHandler;
    }

    @Override
    public Config3rdCameraHandler config3rdCameraHandler() {
        return camera3rdHandler;
    }

    @Override
    public LocalDevHandler hostDeviceHandler() {
        return hostDeviceHandler;
    }

    @Override
    public void requestOtpPartner(String userName, String partner, SuccessStatusCallback callback) {
        // Only one literal partner code is served; any other non-null code fails with -1, and a
        // null partner returns without calling the callback.
        if (partner != null) {
            if (partner.equals("FPT")) {
                (new IoTHttpRequestQueue() {
                    @Override
                    protected void onResult(String response) {
                        // The response body is ignored; any result counts as success.
                        callback.onSuccess();
                    }

                    @Override
                    protected void onError(int errorCode, String message) {
                        callback.onFailure(errorCode, message);
                    }
                }).post(getOtpRequestUrl(), String.format("{\"phone\":\"%s\" }", userName), null);
            } else {
                callback.onFailure(-1, "Not support this partner " + partner);
            }
        }
    }

    @Override
    public void getLoginTokenForPartner(String userName, String codeOrToken, String partner, RequestCallback<String> callback) {
        // For any other partner, including null, the method returns without calling the callback.
        if (partner != null && partner.equals("FPT")) {
            (new IoTHttpRequestQueue() {
                @Override
                protected void onResult(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // getString throws when loginToken is missing or the body is not JSON, and
                        // the catch turns that into failure -1 with the exception message.
                        String loginToken = obj.getString("loginToken");
                        callback.onSuccess(loginToken);
                    } catch (Exception ex) {
                        callback.onFailure(-1, ex.getMessage());
                    }
                }

                @Override
                protected void onError(int errorCode, String message) {
                    callback.onFailure(errorCode, message);
                }
            }).post(getVerifyOtpUrl(), String.format("{\"phone\":\"%s\", \"otp_code\":\"%s\" }", userName, codeOrToken), null);
        }
    }

    @Override
    protected void onAppServiceCreated(RogoSmartService service) {
        ILogR.D(tag, "onRogoServiceConnected");
        // Every handler shares the same service, and a repeated call replaces all handlers with
        // new ones.
        gatewayHandler = new ConfigGatewayHandlerImpl(service);
        meshHandler = new MeshConfigHandlerV2Impl(service);
        zigbeeHandler = new ConfigZigbeeHandlerImpl(service);
        rfHandler = new RfConfigHandlerImpl(service);
        irDeviceHandler = new ConfigIrDeviceHandlerImpl(service);
        wileHandler = new WileDeviceConfigHandler(service);
        wileDirectHandler = new ConfigWileDirectDeviceHandlerImpl(service);
        hostDeviceHandler = new LocalDevHandlerImpl(service);
        camera3rdHandler = new Config3rdCameraHandlerImpl(service);
        discoveryWileDirectHandler = new SmartConfigDiscoveryHandler(service);
    }

    @Override
    public void registerLocalDeviceEventCallback(LocalDeviceEventCallback callback) {
        // The map field is final and initialised, so the else branch is taken only for a null
        // callback, and it logs false.
        if (localDeviceEventCallbacks != null && callback != null) {
            ILogR.D(tag, "hostDeviceEventCallbacks != null");
            localDeviceEventCallbacks.put(callback.getId(), callback);
        } else {
            ILogR.D(tag, "hostDeviceEventCallbacks == null", localDeviceEventCallbacks == null);
        }
    }

    final private Object callbackLock = new Object();

    @Override
    public void unregisterLocalDeviceEventCallback(LocalDeviceEventCallback callback) {
        // Removal runs under callbackLock; removing an id that is not registered changes nothing.
        synchronized (callbackLock) {
            try {
                if (localDeviceEventCallbacks != null && callback != null) {
                    localDeviceEventCallbacks.remove(callback.getId());
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onNetworkReady(int type, final boolean readyStatus) {
        // Any type other than the two listed is ignored.
        switch (type) {
            case 3: // zigbee
                // Each registered callback gets the same readiness flag, in the map's iteration
                // order.
                for (LocalDeviceEventCallback callback : localDeviceEventCallbacks.values()) {
                    callback.onZigbeeReady(readyStatus);
                }
                break;
            case 1: // mesh
                for (LocalDeviceEventCallback callback : localDeviceEventCallbacks.values()) {
                    callback.onMeshReady(readyStatus);
                }
                break;
        }
    }

    @Override
    protected void onAppServiceDisconnected() {
    }

    @Override
    protected void onNetworkError(int type, final String newDeviceName) {
        // Only type 3 is handled; the string is passed on as the name of a new external device.
        switch (type) {
            case 3: // zigbee
                for (LocalDeviceEventCallback callback : localDeviceEventCallbacks.values()) {
                    callback.onNewZbExternalDevice(newDeviceName);
                }
                break;
        }
    }

    @Override
    public synchronized void closeConnectionService() {
        getAppService().stop();
    }
}
