package jalvelix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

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

            Harness.Auth out = new Harness.Auth();
            h.sdk.signOut(out);
            assertNull(out.await());
            assertFalse(h.sdk.isAuthenticated());
            assertTrue(h.platform.getDao().getAll(ProductModel.class).isEmpty());
            assertNull(AppPref.getPrefUtil().getString(PrefKeys.appInfoInUseKey, null));

            h.signIn("eve@example.test", null);
            assertTrue(h.sdk.isAuthenticated());
        } finally {
            h.stop();
        }
    }
}
