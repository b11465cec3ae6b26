/*
 * Signs up a user, then checks that a wrong password is refused with a message starting "401". It
 * then signs in properly and checks four things: the SDK is authenticated, the product model put
 * in the cloud before start has been synced, connect answers TRUE, and MQTT becomes ready within
 * about 10 s.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J3: sign in with user and password: tokens, app info, cloud entities synced, MQTT connected. */
class SignInTest {
    @Test
    void signsInSyncsAndConnects() throws Exception {
        Harness h = new Harness();
        try {
            // The model is added before start so the sign-in sync has something to fetch, and
            // getProductModel("m-1") proves it arrived.
            h.cloud.addProductModel("{\"modelId\":\"m-1\",\"name\":\"Switch\"}");
            h.start();
            Harness.Auth up = new Harness.Auth();
            h.sdk.signUp("bob@example.test", "pw-1", "email", null, up);
            assertNull(up.await());

            Harness.Auth wrong = new Harness.Auth();
            h.sdk.signIn("bob@example.test", "bad", "email", null, wrong);
            // A failed await gives a string whose first space-separated word is the code.
            // String.valueOf turns a null (success) into "null", so a wrongly accepted password
            // fails the check instead of throwing.
            assertEquals("401", String.valueOf(wrong.await()).split(" ")[0]);

            Harness.Auth in = new Harness.Auth();
            h.sdk.signIn("bob@example.test", "pw-1", "email", null, in);
            assertNull(in.await());
            assertTrue(h.sdk.isAuthenticated());
            assertNotNull(h.sdk.getProductModel("m-1"));
            assertEquals(Boolean.TRUE, h.connect(5));
            // Polls up to 100 × 100 ms for the platform's MQTT client to report ready.
            for (int i = 0; i < 100 && !h.platform.getMqtt().isReady(); i++) Thread.sleep(100);
            assertTrue(h.platform.getMqtt().isReady());
        } finally {
            h.stop();
        }
    }
}
