/*
 * Receives access and refresh tokens for a login token, or a failure.
 */
package rogo.iot.module.rogocloudapi.auth.callback;

public interface GetTokenFromLoginTokenCallback {
    void onAccessToken(String accessToken, String refreshToken);

    void onFailure(int code, String message);
}
