/*
 * Keeps the signed-in user's token pair for the IoT SDK as one JSON object, loaded from
 * preferences under auth_token when the handler is built and replaced on sign-in or refresh.
 * getAccessToken hands out the id token, but while refreshToken is running it queues callers in
 * pendingCallbacks under tokenLock, and each way out of the refresh clears the flag and answers
 * that queue. The code-exchange, password and verify-code paths all pass a TokenResponse to
 * completeSignIn, which fetches user info before saving the tokens and user id. signOut removes
 * the stored keys and drops the in-memory token.
 */
package jalvelix;

import java.util.ArrayList;

import org.json.JSONObject;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.IoTPreferenceUtil;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.callback.SuccessStatus;
import rogo.iot.module.rogocloudapi.auth.IoTAuthHandler;
import rogo.iot.module.rogocloudapi.auth.callback.AuthRequestCallback;
import rogo.iot.module.rogocloudapi.auth.callback.GetTokenCallback;
import rogo.iot.module.rogocloudapi.auth.callback.GetTokenFromLoginTokenCallback;
import rogo.iot.module.rogocore.basesdk.entity.IoTUserExtraInfo;

public class AuthHandler extends IoTAuthHandler {

    private final String logTag = "RogoDefaultAuth";
    private final String idTokenKey = "id_token";
    private final String refreshTokenKey = "refresh_token";
    /**
     * Volatile so that a reference set by one thread is seen by others.
     */
    private static volatile AuthHandler instance = null;
    private static final Object instanceLock = new Object();

    /**
     * Creation runs under both the class monitor and instanceLock, so this method builds at most
     * one handler; the public constructor can still make more.
     */
    public static synchronized AuthHandler getInstance() {

        synchronized (instanceLock) {
            if (instance == null) {
                instance = new AuthHandler();
            }
            return instance;
        }
    }

    public void initIfNeeded() {

    }

    public void importAuthData(String connectorId, String userId, String partnerId, String httpsCert,
                               String internalKey, String googleApiKey, String rogoApiKey) {

    }

    public boolean loadAppKey(String rogoApiKey, String productVersion) {
        return false;
    }

    @Override
    public void getAccessTokenByLoginToken(String loginToken, GetTokenFromLoginTokenCallback tokenCallback) {
        new ExchangeTokenRequest(loginToken, AppPref.getAppKey(), AppPref.getAppKeySecret(), true) {
            @Override
            protected void onExchangeResult(TokenResponse result) {
                tokenCallback.onAccessToken(result.getAccessToken(), result.getRefreshToken());
            }

            @Override
            protected void onError(int code, String err) {
                tokenCallback.onFailure(code, err);
            }
        };
    }

    private final Object tokenLock = new Object();
    /**
     * Parsed token object with id_token and refresh_token keys; null means signed out. Volatile
     * because it is replaced outside tokenLock.
     */
    private volatile JSONObject tokenJson;
    private IoTPreferenceUtil prefUtil;
    /**
     * Set at the start of refreshToken and cleared at each of its exits; it is read and written
     * only under tokenLock.
     */
    private boolean refreshing = false;
    /**
     * Sent as the token kind with every onAccessToken answer and with the refresh request; nothing
     * in this class changes it.
     */
    private String authKind = "default";
    /**
     * Callbacks from getAccessToken calls that arrived during a refresh; the list is cleared once
     * each of them has been answered.
     */
    private final ArrayList<GetTokenCallback> pendingCallbacks;

    /**
     * Restores the saved token JSON. A stored value of 10 characters or fewer after trimming
     * counts as absent and leaves tokenJson null. The saved refresh-failure reply is only logged.
     */
    public AuthHandler() {
        String storeToken = AppPref.getPrefUtil().getString("auth_token", null);
        pendingCallbacks = new ArrayList<>();
        ILogR.E(logTag, ":auth refresh failure check:"+AppPref.getPrefUtil().getString("auth_token_refresh_failure", null));
        if (storeToken != null && storeToken.trim().length() > 10) {
            storeTokenJson(storeToken);
        } else {
            ILogR.E(logTag, ":requireSignIn by tokenJson not valid:" + storeToken);
        }
    }

    /**
     * Last connect id passed to getAccessToken. refreshToken falls back to it when given null, and
     * endFailedRefresh replays queued calls with it.
     */
    String lastConnectId = null;

    @Override
    public void getAccessToken(String connectId, GetTokenCallback tokenCallback) {
        ILogR.D(logTag, "getAccessToken ", Thread.currentThread().getName());
        lastConnectId = connectId;
        synchronized (tokenLock) {
            ILogR.D(logTag, "isRefreshToken", refreshing);
            if (refreshing) {
                pendingCallbacks.add(tokenCallback);
            } else {
                String idToken = getIdToken();
                if (idToken == null) {
                    tokenCallback.onGetTokenFailure(1, "getAccessToken failure by jsonObjectToken Null");
                } else {
                    tokenCallback.onAccessToken(authKind, idToken);
                }
            }
        }
    }

    /**
     * Sets refreshing before sending the request, so getAccessToken calls that arrive meanwhile
     * are queued. Every exit, through the request callbacks or an exception here, clears the flag
     * and answers the queued calls under tokenLock.
     */
    public void refreshToken(String connectId, final SuccessStatus status) {
        String refreshToken;
        ILogR.D(logTag, "refreshToken");
        try {
            synchronized (tokenLock) {
                refreshing = true;
            }
            // Read outside the lock; it may be null and is still sent with the request.
            String idToken = getIdToken();

            // Null when tokenJson has no refresh_token; the request is still built with that
            // value.
            refreshToken = getRefreshToken();
            ILogR.E(logTag, authKind, "refreshToken request");
            // With a null connectId the request uses lastConnectId, which stays null until
            // getAccessToken has run once.
            new RefreshTokenRequest(getAuthApiKey(), authKind, refreshToken, idToken, connectId != null ? connectId : lastConnectId) {
                @Override
                protected void onResult(String responseJson) {
                    try {
                        JSONObject jsonResult = new JSONObject(responseJson);
                        // A reply counts as success only if it carries id_token. The raw reply is
                        // saved as auth_token before it is parsed into tokenJson.
                        if (jsonResult.has(idTokenKey)) {
                            AppPref.getPrefUtil().setString("auth_token", responseJson);
                            storeTokenJson(responseJson);
                            // Read after storing, so queued callers get the new token. The status
                            // reports success only if this read is non-null.
                            String newIdToken = getIdToken();
                            synchronized (tokenLock) {
                                refreshing = false;
                                ILogR.D(logTag, "Refresh token success to new token: ");
                                status.onStatus(newIdToken != null);
                                if (pendingCallbacks.size() > 0) {
                                    for (GetTokenCallback call : pendingCallbacks) {
                                        call.onAccessToken(authKind, newIdToken);
                                    }
                                    pendingCallbacks.clear();
                                }
                            }
                        } else {
                            // The failed reply is kept under auth_token_refresh_failure, which the
                            // constructor logs at the next start; auth_token keeps its old value.
                            AppPref.getPrefUtil().setString("auth_token_refresh_failure", responseJson);
                            // Queued callbacks are answered with the token still loaded when the
                            // refresh fails.
                            endFailedRefresh();
                            status.onStatus(false);
                        }
                    } catch (Exception e) {
                        // Any exception while handling the reply, such as a body that is not JSON,
                        // ends the refresh as a failure.
                        endFailedRefresh();
                        status.onStatus(false);
                    }
                }

                @Override
                protected void onRefreshFailed(int code, String error) {
                    // A request failure keeps the old token in use and answers the queue with it.
                    ILogR.D(logTag, "Refresh token failure! ", error);
                    endFailedRefresh();
                    status.onStatus(false);
                }
            };
        } catch (Exception e) {
            ILogR.E(logTag, "refreshToken error", e);
            // An exception before the request is sent (no refresh token loaded) ends the refresh
            // too, so later getAccessToken calls are not queued.
            endFailedRefresh();
            status.onStatus(false);
        }
    }

    /**
     * Clears refreshing and answers each queued callback as getAccessToken would now, with the
     * token still loaded or failure code 1, all under tokenLock.
     */
    private void endFailedRefresh() {
        synchronized (tokenLock) {
            refreshing = false;
            for (GetTokenCallback call : pendingCallbacks) {
                // Calling getAccessToken again here is allowed because Java monitors are
                // reentrant. refreshing is already false, so each call is answered at once and
                // nothing is added to the list being iterated.
                getAccessToken(lastConnectId, call);
            }
            pendingCallbacks.clear();
        }
    }

    @Override
    public String getAuthApiKey() {
        String authApiKey = AppPref.getAuthApiKey();
        return authApiKey != null ? authApiKey : AppPref.getPrefUtil().getString("auth_google_api_key", null);
    }

    @Override
    public boolean isAuthenticated() {
        return tokenJson != null;
    }

    private String getIdToken() {
        // When tokenJson is null or lacks id_token, the resulting NullPointerException or
        // JSONException is logged and null is returned.
        try {
            String result = tokenJson.getString(idTokenKey);
            ILogR.D(logTag, "getAccessToken ");
            return result;
        } catch (Exception e) {
            ILogR.E(logTag, "getAccessToken failure", e);
        }
        return null;
    }

    private String getRefreshToken() {
        // Null when no token is loaded or the key is missing, the same way getIdToken handles it.
        String refreshToken = null;
        try {
            refreshToken = tokenJson.getString(refreshTokenKey);
            ILogR.D(logTag, "getRefreshToken ");
        } catch (Exception e) {
            ILogR.E(logTag, "getRefreshToken ", e);
        }
        return refreshToken;
    }

    private void storeTokenJson(String responseJson) {
        // Input that fails to parse leaves tokenJson null instead of throwing, so callers see the
        // signed-out state.
        try {
            tokenJson = new JSONObject(responseJson);
        } catch (Exception e) {
            ILogR.D(logTag, e);
            tokenJson = null;
        }
    }

    @Override
    public String getUserId() {
        return AppPref.getPrefUtil().getString("auth_user_id", null);
    }

    public IoTUserExtraInfo getUserExtraInfo() {
        return null;
    }

    public void syncUserExtraInfo(SuccessStatus success) {

    }

    private void completeSignIn(TokenResponse result, AuthRequestCallback callback) {
        // Tokens are saved only after fetchAppInfo returns user info, so a failed fetch leaves the
        // earlier sign-in state in place and passes the fetch error on. The saved JSON uses the
        // same id_token and refresh_token keys that a refresh reply has, so getIdToken and
        // refreshToken read both the same way.
        ILogR.D("DEBUG_AUTH ", "completeSignInMethodV2 start call syncAppInUseInfo");
        AppPref.fetchAppInfo(result.getAccessToken(), new RequestCallback<AuthUserInfo>() {

            public void handleUserInfo(AuthUserInfo data) {
                try {
                    JSONObject jsonToken = new JSONObject();
                    // The access token is stored under id_token, which is the value getAccessToken
                    // hands out.
                    jsonToken.put(idTokenKey, result.getAccessToken());
                    jsonToken.put(refreshTokenKey, result.getRefreshToken());

                    // Written to preferences before tokenJson is updated, so the next start
                    // restores the same pair.
                    AppPref.getPrefUtil().setString("auth_token", jsonToken.toString());
                    AppPref.getPrefUtil().setString("auth_user_id", data.getUserId());
                    storeTokenJson(jsonToken.toString());
                    callback.onSuccess();
                } catch (Exception e) {
                    // Any exception here, including a null data object, is reported as code -1
                    // with the exception message.
                    callback.onFailure(-1, e.getMessage());
                }
            }

            @Override
            public void onFailure(int i, String s) {
                callback.onFailure(i, s);
            }

            @Override
            public void onSuccess(AuthUserInfo o) {
                handleUserInfo(o);
            }
        });
    }

    @Override
    public void signIn(String code, final AuthRequestCallback callback) {
        String key = AppPref.getAppKey();
        String secret = AppPref.getAppKeySecret();
        new ExchangeTokenRequest(code, key, secret, true) {
            @Override
            protected void onExchangeResult(TokenResponse result) {
                completeSignIn(result, callback);
            }

            @Override
            protected void onError(int code, String err) {
                callback.onFailure(code, err);
            }
        };
    }

    @Override
    public void signIn(String user, String pwd, String accountType, String code, final AuthRequestCallback callback) {
        String key = AppPref.getAppKey();
        String secret = AppPref.getAppKeySecret();

        new PasswordSignInRequest(key, secret, user, pwd, accountType, code) {
            @Override
            protected void onExchangeResult(TokenResponse result) {
                completeSignIn(result, callback);
            }

            @Override
            protected void onError(int code, String err) {
                callback.onFailure(code, err);
            }
        };

    }

    @Override
    public void signUp(String user, String pwd, String accountType, String code, final AuthRequestCallback callback) {
        String key = AppPref.getAppKey();
        String secret = AppPref.getAppKeySecret();
        new SignUpRequest(key, secret, user, pwd, accountType, code) {
            @Override
            protected void onSignUpResult(boolean success) {
                if (success) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(-1, "sign up failure");
                }
            }

            @Override
            protected void onError(int code, String err) {
                callback.onFailure(code, err);
            }
        };
    }

    @Override
    public void forgot(String user, final AuthRequestCallback callback) {
        String key = AppPref.getAppKey();
        String secret = AppPref.getAppKeySecret();
        new ForgotPasswordRequest(key, secret, user) {

            @Override
            protected void onForgotPasswordSent() {
                callback.onSuccess();
            }

            @Override
            protected void onError(int code, String err) {
                callback.onFailure(code, err);
            }
        };
    }

    @Override
    public void updatePasswordOrVerifyAccount(String code, String pwd, final AuthRequestCallback callback) {
        String key = AppPref.getAppKey();
        String secret = AppPref.getAppKeySecret();
        new VerifyCodeRequest(key, secret, code, pwd) {

            @Override
            protected void onVerifyResult(TokenResponse result) {
                completeSignIn(result, callback);
            }

            @Override
            protected void onError(int code, String err) {
                callback.onFailure(code, err);
            }
        };
    }

    @Override
    public void signOut(AuthRequestCallback callback) {
        ILogR.E(logTag, "signOut");
        AppPref.removeProperty("auth_token");
        AppPref.removeProperty("auth_google_api_key");
        AppPref.removeProperty("auth_rogo_api_key");
        AppPref.clearAuthPartnerId();
        storeTokenJson(null);
        if (callback != null)
            callback.onSuccess();
    }

    public <T> T getAppInfo(Class<T> classOfT) {
        return null;
    }
}
