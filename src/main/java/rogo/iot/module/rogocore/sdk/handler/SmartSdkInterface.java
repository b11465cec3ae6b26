/*
 * Account calls are asynchronous and answer through AuthRequestCallback. The exceptions are
 * createSharingUserCode, getAccessTokenByLoginToken and the partner calls, which use their own
 * callback types. isAuthenticated and getUserInfors answer at once.
 */
package rogo.iot.module.rogocore.sdk.handler;

import java.util.HashMap;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.rogocloudapi.auth.callback.AuthRequestCallback;
import rogo.iot.module.rogocloudapi.auth.callback.GetTokenFromLoginTokenCallback;
import rogo.iot.module.rogocore.sdk.callback.LocalDeviceEventCallback;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;

/**
 * The SDK as the application sees it: SdkBaseHandler plus sign-in and the device setup handlers.
 */
public interface SmartSdkInterface extends SdkBaseHandler {
    void setNotificationHandler(NotificationHandler notificationHandler);

    void createSharingUserCode(RequestCallback<String> callback);

    void getAccessTokenByLoginToken(String loginToken, GetTokenFromLoginTokenCallback callback);

    void signInWithSharingUserCode(String sharingUserCode, AuthRequestCallback callback);

    /**
     * Same as the one-argument form, plus a sourcePartnerCode.
     */
    void signInWithSharingUserCode(String sharingUserCode, String sourcePartnerCode, AuthRequestCallback callback);

    void signIn(String accessToken, AuthRequestCallback requestCallback);

    /**
     * signIn and signUp take the same username, credential, method and otp; the one-argument
     * signIn takes an access token instead.
     */
    void signIn(String username, String credential, String method, String otp, AuthRequestCallback requestCallback);

    void signUp(String username, String credential, String method, String otp, AuthRequestCallback requestCallback);

    void forgot(String username, AuthRequestCallback callback);

    void updatePasswordOrVerifyAccount(String token, String newPassword, AuthRequestCallback callback);

    void signOut(AuthRequestCallback callback);

    HashMap<String, String> getUserInfors();

    boolean isAuthenticated();

    ConfigGatewayHandler configGatewayHandler();

    ConfigMeshHandler configMeshHandler();

    ConfigWileDeviceHandler configWileHandler();

    ConfigWileDirectDeviceHandler configWileDirectDeviceHandler();

    DiscoveryWileDirectDeviceHandler discoveryWileDirectDeviceHandler();

    ConfigZigbeeHandler configZigbeeHandler();

    ConfigRfHandler configRfHandler();

    ConfigIrDeviceHandler learnIrDeviceHandler();

    NotificationHandler notificationHandler();

    Config3rdCameraHandler config3rdCameraHandler();

    LocalDevHandler hostDeviceHandler();

    void requestOtpPartner(String userName, String partner, SuccessStatusCallback callback);

    /**
     * Takes a code or token for the same userName and partner used with requestOtpPartner. It
     * answers with a String, the same type getAccessTokenByLoginToken takes as its loginToken.
     */
    void getLoginTokenForPartner(String userName, String codeOrToken, String partner, RequestCallback<String> callback);

    void registerLocalDeviceEventCallback(LocalDeviceEventCallback callback);

    void unregisterLocalDeviceEventCallback(LocalDeviceEventCallback callback);

    /**
     * After this call, CatalogueTest sees the platform's MQTT client stop being ready within about
     * five seconds.
     */
    void closeConnectionService();
}
