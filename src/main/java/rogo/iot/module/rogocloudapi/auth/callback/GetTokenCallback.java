package rogo.iot.module.rogocloudapi.auth.callback;

/**
 * onAccessToken gets the auth kind (the URL key, "default") and the bearer token.
 */
public interface GetTokenCallback {
    void onAccessToken(String authKind, String accessToken);

    /**
     * Called instead of onAccessToken when no token could be obtained.
     */
    void onGetTokenFailure(int code, String message);
}
