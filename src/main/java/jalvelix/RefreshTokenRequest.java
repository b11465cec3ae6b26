/*
 * Refreshes an auth token with a form post to the Google secure token endpoint, sent from the
 * constructor. On a 400 error it falls back once to a renew-token post to the cloud with the
 * user's id, using idToken as the credential. Replies go through onSuccess to onResult on the main
 * thread. Every error other than that first eligible 400 goes to onRefreshFailed.
 */
package jalvelix;

import okhttp3.FormBody;
import okhttp3.Request;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.rogocloudapi.http.IoTHttpRequestQueue;

public abstract class RefreshTokenRequest extends IoTHttpRequestQueue {
    private final String tokenUrl = "https://securetoken.googleapis.com/v1/token?key=%s";
    String rogoApiKey;
    String refreshToken;
    private String logTag = "ApiRefreshToken";
    /**
     * Cleared before the renew post, so a second 400, e.g. from the renew call itself, goes to
     * onRefreshFailed instead of retrying.
     */
    boolean retryAllowed = true;
    String idToken;
    String userId;

    /**
     * Posts the form grant_type=refresh_token with refreshToken to the token endpoint, keyed by
     * authApiKey. rogoApiKey, userId and idToken are kept for the renew fallback.
     */
    public RefreshTokenRequest(
            String authApiKey,
            String rogoApiKey,
            String refreshToken,
            String idToken,
            String userId
    ) {
        this.userId = userId;
        this.rogoApiKey = rogoApiKey;
        this.idToken = idToken;
        this.refreshToken = refreshToken;

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("grant_type", "refresh_token");
        formBuilder.add("refresh_token", refreshToken);

        FormBody formBody = formBuilder.build();

        callRequest(new Request.Builder()
                .url(String.format(tokenUrl, authApiKey))
                .post(formBody));
    }

    /**
     * Hands the raw response to onResult through runOnMainThread, so subclass result handling runs
     * on the main thread.
     */
    protected void onSuccess(String response) {
        runOnMainThread(() -> onResult(response));
    }

    @Override
    protected void onError(int errorCode, String errorMessage) {
        ILogR.D(logTag, "onError", errorCode, errorMessage);
        // On a 400 the token is renewed once through the user's id
        if (errorCode == 400 && userId != null && retryAllowed) {
            retryAllowed = false;
            String reqUrl = "https://voicefulfillment.iot-cloud.example/api/v1/";
            // from is fixed at 1, e.g. key k gives authen/user/renewtoken?key=k&from=1.
            reqUrl += String.format("authen/user/renewtoken?key=%s&from=%d", rogoApiKey, 1);
            // userId is inserted as is, e.g. u1 gives {"id":"u1"}.
            String body = "{\"id\":\"" + userId + "\"}";
            post(reqUrl, body, idToken);
        } else {
            onRefreshFailed(errorCode, errorMessage);
        }
    }

    protected void onTokenExpired(Request.Builder builder) {
    }

    protected abstract void onRefreshFailed(int errorCode, String message);
}
