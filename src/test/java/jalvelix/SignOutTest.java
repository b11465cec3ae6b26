/*
 * Signs a user in and probes the auth handler's refresh and token calls. It then signs out and
 * checks that the SDK is unauthenticated, the synced product models are gone from the DAO, and the
 * in-use app-info preference is cleared. Once signed out, a refresh answers FALSE, a token request
 * fails with code 1, and the assistant disconnect answers FALSE. Signing in again through the
 * harness authenticates once more.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import rogo.iot.module.rogocloudapi.auth.IoTAuthHandler;

/** J6: sign out: not authenticated, local data and preferences cleared; signing in again connects MQTT. */
class SignOutTest {
    @Test
    void signsOutAndClears() throws Exception {
        Harness h = new Harness();
        try {
            h.cloud.addProductModel("{\"modelId\":\"m-1\",\"name\":\"Switch\"}");
            h.start();
            Harness.Auth up = new Harness.Auth();
            h.sdk.signUp("eve@example.test", "pw-1", "email", null, up);
            assertNull(up.await());
            Harness.Auth in = new Harness.Auth();
            h.sdk.signIn("eve@example.test", "pw-1", "email", null, in);
            assertNull(in.await());
            assertTrue(h.sdk.isAuthenticated());
            // a refresh the cloud does not take: the token asked for meanwhile is the one still loaded
            AuthHandler auth = (AuthHandler) IoTAuthHandler.instance();
            Harness.Answer<Boolean> refreshed = new Harness.Answer<>();
            // Both calls are made before either answer is read. The refresh answers FALSE against
            // this cloud, but the token request in between still gets a token rather than a
            // failure.
            auth.refreshToken(null, refreshed);
            Harness.Answer<String> held = new Harness.Answer<>();
            auth.getAccessToken(null, held);
            assertEquals(Boolean.FALSE, refreshed.value());
            assertNotNull(held.value());

            Harness.Auth out = new Harness.Auth();
            h.sdk.signOut(out);
            assertNull(out.await());
            assertFalse(h.sdk.isAuthenticated());
            // The model synced at sign-in must be removed from the platform DAO on sign-out.
            assertTrue(h.platform.getDao().getAll(ProductModel.class).isEmpty());
            assertNull(AppPref.getPrefUtil().getString(PrefKeys.appInfoInUseKey, null));
            // signed out: no token to refresh or to disconnect the assistant with, and each says so
            Harness.Answer<Boolean> noRefresh = new Harness.Answer<>();
            auth.refreshToken(null, noRefresh);
            assertEquals(Boolean.FALSE, noRefresh.value());
            Harness.Answer<String> noToken = new Harness.Answer<>();
            auth.getAccessToken(null, noToken);
            assertEquals(1, noToken.failureCode());
            Harness.Answer<Boolean> disconnected = new Harness.Answer<>();
            h.sdk.thirdPartyHandler().requestDisconnectGoogleAssistant("ga-1", disconnected);
            assertEquals(Boolean.FALSE, disconnected.value());

            h.signIn("eve@example.test", null);
            assertTrue(h.sdk.isAuthenticated());
        } finally {
            h.stop();
        }
    }
}
