/*
 * Holds one process-wide authentication handler in a volatile static field, so a handler set on
 * one thread is seen by others; instance returns null until setInstance is called. Subclasses
 * supply the sign-in, sign-up, password and token operations, which report their outcome through
 * callbacks, while isAuthenticated, getAuthApiKey and getUserId answer directly.
 */
package rogo.iot.module.rogocloudapi.auth;

import rogo.iot.module.rogocloudapi.auth.callback.AuthRequestCallback;
import rogo.iot.module.rogocloudapi.auth.callback.GetTokenCallback;
import rogo.iot.module.rogocloudapi.auth.callback.GetTokenFromLoginTokenCallback;

/**
 * The current authentication handler (set by the SDK at start) and the operations it offers.
 */
public abstract class IoTAuthHandler {
    private static volatile IoTAuthHandler current;

    public static IoTAuthHandler instance() {
        return current;
    }

    /**
     * Replaces any earlier handler; passing null clears it, so instance returns null again.
     */
    public static void setInstance(IoTAuthHandler handler) {
        current = handler;
    }

    public abstract boolean isAuthenticated();

    public abstract void getAccessToken(String connectId, GetTokenCallback callback);

    public abstract void getAccessTokenByLoginToken(String loginToken, GetTokenFromLoginTokenCallback callback);

    public abstract String getAuthApiKey();

    public abstract String getUserId();

    public abstract void signIn(String loginToken, AuthRequestCallback callback);

    public abstract void signIn(String user, String pwd, String method, String otp, AuthRequestCallback callback);

    public abstract void signUp(String user, String pwd, String method, String otp, AuthRequestCallback callback);

    public abstract void forgot(String user, AuthRequestCallback callback);

    public abstract void updatePasswordOrVerifyAccount(String code, String newPwd, AuthRequestCallback callback);

    public abstract void signOut(AuthRequestCallback callback);
}
