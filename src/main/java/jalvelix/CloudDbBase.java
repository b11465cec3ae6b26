/*
 * Keeps the signed-in user's cloud binding, the endpoint taken from it and the app location id.
 * The constructor restores the location id and the binding from preferences. Every cloud call goes
 * through sendRequest into requestWithToken. A homegraph token is kept in memory and reused until
 * it expires. requestDisconnectGoogleAssistant chains three steps: fetch a token, send an HTTP
 * DELETE for the agent user, then remove the matching extra-info entry. requestSyncUserInfo
 * replaces the binding, the endpoint and the saved "userextra" JSON, so getUserId and
 * checkNeedSyncAssistant depend on that call or the constructor having loaded user info first.
 */
package jalvelix;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.callback.SuccessStatus;
import rogo.iot.module.rogocloudapi.http.IoTHttpRequestQueue;
import rogo.iot.module.rogocore.basesdk.utils.TimeUtil;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;
import rogo.iot.module.rogocore.sdk.define.IoTEventNotify;

public abstract class CloudDbBase extends CloudSyncListener {
    private final String TAG = "CloudDbBase";
    private String appLocationId;
    /**
     * Cached homegraph token. Its timestamp is set locally when it arrives, so the cache check can
     * compare its age with getExpiresIn.
     */
    private AccessTokenResponse token;
    private CloudBindingEntity userInfo = null;

    /**
     * The endpoint from the user info with hyphens stripped. getEndpoint prefers
     * AppPref.getEndpointHost over it.
     */
    private String endpoint = null;

    private GsonJsonUtil gson;

    public CloudDbBase() {
        gson = new GsonJsonUtil();
        appLocationId = AppPref.getPrefUtil().getString("app_location_id", null);
        String extra = AppPref.getPrefUtil().getString("userextra", null);
        // With no saved "userextra" the user info stays null, and getUserId would then throw
        // until requestSyncUserInfo succeeds.
        if (extra != null) {
            userInfo = gson.fromJson(extra, CloudBindingEntity.class);
            // setEndpoint ignores null, so a binding without an endpoint leaves this field null.
            setEndpoint(userInfo.getEndpoint());
        }
    }

    /**
     * Calls back with the token, or hands a failure to fetch a new one to failure.
     */
    public void getHomegraphAccessToken(AccessTokenListener callback, FailureCallback failure) {
        // Reuse the cached token while it has not expired
        if (token != null &&
                TimeUtil.getSecondsFromTime(token.getTimestamp()) < token.getExpiresIn()) {
            callback.onAccessToken(token.getAccessToken());
        } else {
            sendRequest(new HomegraphTokenRequest() {
                @Override
                protected void onResponse(AccessTokenResponse auth) {
                    token = auth;
                    // The token is stamped with the local receipt time. Without this stamp the
                    // expiry check in the branch above would have no reference time.
                    token.setTimestamp(new Date().getTime());
                    ILogR.D(TAG, "homegraph Token", new GsonJsonUtil().toJson(token));
                    AppPref.getPrefUtil().setString("homegrap_token", gson.toJson(auth));
                    callback.onAccessToken(token.getAccessToken());
                }

                @Override
                protected void onError(int errCode, String errMsg) {
                    failure.onFailure(errCode, errMsg);
                }
            });
        }
    }

    /**
     * Linear search using filter.equals. It returns false when either argument is null or no
     * element matches; null elements never match because equals(null) is false.
     */
    private boolean containsString(String[] array, String filter) {
        if (array != null && filter != null) {
            for (String item : array) {
                if (filter.equals(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only these device types ask for an assistant sync, and only when the user has extra info and
     * a home id; roomId is not used. With no user info yet, nothing is asked.
     */
    public void checkNeedSyncAssistant(int devType, String homeId, String roomId) {
        ILogR.D(TAG, "checkNeedRequestSyncAssistant ", new GsonJsonUtil().toJson(userInfo != null ? userInfo.getExtraInfo() : null));
        switch (devType) {
            case 2: case 3: case 4:
            case 16: case 18: case 19:
                if (userInfo != null && userInfo.getExtraInfo() != null && homeId != null) {
                    List<String> needRequest = new ArrayList<>();
                    HashMap<String, Integer> request = new HashMap<>();
                    ILogR.D(TAG, "checkNeedRequestSyncAssistant ", new GsonJsonUtil().toJson(userInfo.getExtraInfo()));
                    // Only entries of type 1 are collected, keyed by their extra-info key with
                    // their linking value. For example {a: type 1 with linking 2, b: type 2} gives
                    // the request {a: 2}.
                    for (Map.Entry<String, SyncSettings> entry : userInfo.getExtraInfo().entrySet()) {
                        SyncSettings set = entry.getValue();
                        if (set.getType() == 1) {
                            request.put(entry.getKey(), set.getLinking());
                        }
                    }
                    // No request is sent when no entry has type 1.
                    if (request.size() > 0) {
                        this.requestSyncToAssistant(request);
                    }
                }
                break;
        }
    }

    /**
     * Fire-and-forget call: the result and any error are only logged, and the caller gets no
     * callback.
     */
    private void requestSyncToAssistant(HashMap<String, Integer> request) {
        ILogR.D(TAG, "requestSyncToAssistant ", AssistantSyncRequest.buildBody(request));
        sendRequest(new AssistantSyncRequest(AssistantSyncRequest.buildBody(request)) {
            @Override
            protected void onResponse(String response) {
            }

            @Override
            protected void onResult(String result) {
                ILogR.D(TAG, "requestSyncToAssistant ", result);
            }

            @Override
            protected void onError(int errCode, String errMsg) {
                ILogR.D(TAG, "requestSyncToAssistant ", errCode, errMsg);
            }
        });
    }

    public void requestDisconnectGoogleAssistant(String targetId, SuccessStatus callback) {
        // getUserId is evaluated only once the token arrives, inside this lambda. The agent user
        // id is the user id and targetId joined by "-". A failure to fetch the token reports
        // false.
        getHomegraphAccessToken(accessToken -> new IoTHttpRequestQueue() {
            @Override
            protected void onResult(String result) {
                CloudDbBase.this.removeExtraInfoEntry(targetId, new SuccessStatusCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onStatus(true);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        // Reports true even when removing the entry fails, because the agent-user
                        // delete has already succeeded or returned 404 by this point.
                        callback.onStatus(true);
                    }
                });
            }

            @Override
            protected void onError(int errCode, String errMsg) {
                ILogR.D(TAG, "requestDisconnectGoogleAssistant:error", errCode, errMsg);
                // A missing agent user counts as already disconnected
                if (errCode == 404) {
                    // Reuses the success path, so the extra-info entry is still removed.
                    onResult("");
                } else {
                    callback.onStatus(false);
                }
            }
        }.delete(String.format("https://homegraph.googleapis.com/v1/agentUsers/%s", getUserId() + "-" + targetId), accessToken),
                (errCode, errMsg) -> callback.onStatus(false));
    }

    /**
     * The current time formatted in UTC by TimeUtil. Subclasses use it to stamp updatedAt on local
     * records.
     */
    public String getUtcTimeString() {
        return TimeUtil.getTimeString(new Date(), "UTC");
    }

    public String getUserId() {
        return userInfo.getUserId();
    }

    /**
     * May return null when neither the preference host nor a stored endpoint is set.
     */
    public String getEndpoint() {
        String addressIP = AppPref.getEndpointHost();
        return addressIP != null ? addressIP : endpoint;
    }

    /**
     * For example "ab-cd-12" is stored as "abcd12". A null argument keeps the previous value.
     */
    private void setEndpoint(String endpoint) {
        if (endpoint != null) {
            this.endpoint = endpoint.replace("-", "");
            ILogR.D(TAG, "setEndpoint", this.endpoint);
        }
    }

    public String getAppLocationId() {
        ILogR.D(TAG, "getAppLocationId", appLocationId);
        return appLocationId;
    }

    public void setAppLocationId(String appLocationId) {
        this.appLocationId = appLocationId;
        // The id is saved before the ELS event fires, so listeners reading preferences see the new
        // value.
        AppPref.getPrefUtil().setString("app_location_id", appLocationId);
        ILogR.D(TAG, "setAppLocationId", appLocationId, AppPref.getPrefUtil().getString("app_location_id"));
        onEventOnly(IoTEventNotify.ELS, appLocationId);
    }

    /**
     * Only the location id field is reset in memory; userInfo, token and endpoint keep their
     * values until replaced.
     */
    public void clearLocalData() {
        appLocationId = null;
        AppDao.clearAll();
        AppPref.getPrefUtil().clearPref();
    }

    /**
     * On success it passes on the userInfo just loaded by requestSyncUserInfo.
     */
    protected void requestUserInfo(ValueCallback<CloudBindingEntity> callback) {
        requestSyncUserInfo(new SuccessStatusCallback() {
            @Override
            public void onSuccess() {
                callback.onValue(userInfo);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    protected void requestSyncUserInfo(SuccessStatusCallback callback) {
        sendRequest(new UserExtraInfoRequest() {
            @Override
            protected void onUserExtraInfo(CloudBindingEntity binding) {
                // The binding, endpoint and saved JSON are all updated before the callback, so the
                // callback and the next constructor run both see the new binding.
                userInfo = binding;
                setEndpoint(userInfo.getEndpoint());

                AppPref.getPrefUtil().setString("userextra", gson.toJson(userInfo));
                logExtraStatuses();

                callback.onSuccess();
            }

            @Override
            protected void onError(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    public CloudBindingEntity getUserInfo() {
        return userInfo;
    }

    private void logExtraStatuses() {
        if (userInfo != null) {

            if (userInfo.getExtraInfo() != null) {
                for (Map.Entry<String, SyncSettings> item : userInfo.getExtraInfo().entrySet()) {
                    SyncSettings sync = item.getValue();
                    if (sync.getType() == 1) {
                    } else if (sync.getType() == 2) {
                    }
                }
            }

        }
    }

    /**
     * On success only targetId is dropped from the in-memory extra info. The response body is
     * ignored, and the saved "userextra" preference is left as it was.
     */
    public void removeExtraInfoEntry(String targetId, SuccessStatusCallback callback) {
        sendRequest(new UserExtraInfoRemoveRequest(targetId) {
            @Override
            protected void onResponse(CloudBindingEntity extra) {
                userInfo.getExtraInfo().remove(targetId);
                callback.onSuccess();
            }

            @Override
            protected void onError(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    public GsonJsonUtil getGson() {
        return gson;
    }

    /**
     * Hands a request to the sink, which fetches the token and calls onDataReceived (or
     * onStatusChanged on failure).
     */
    public void sendRequest(DataCallback request) {
        requestWithToken(request);
    }
}
