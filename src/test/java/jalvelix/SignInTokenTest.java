/*
 * Checks sign-in with a token instead of a password. A malformed token fails with code 401, while
 * a token the harness cloud issues for the signed-up user authenticates.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J4: sign in with an access token (token exchange), then the same init as J3. */
class SignInTokenTest {
    @Test
    void signsInWithToken() throws Exception {
        Harness h = new Harness();
        try {
            h.start();
            Harness.Auth up = new Harness.Auth();
            h.sdk.signUp("cat@example.test", "pw-1", "email", null, up);
            assertNull(up.await());

            Harness.Auth bad = new Harness.Auth();
            h.sdk.signIn("not-a-token", bad);
            assertEquals(401, bad.failureCode());

            Harness.Auth in = new Harness.Auth();
            // The token is issued for the user created just above, so sign-up has to come first.
            h.sdk.signIn(h.cloud.issueLoginToken("cat@example.test"), in);
            assertNull(in.await());
            assertTrue(h.sdk.isAuthenticated());
        } finally {
            h.stop();
        }
    }
}
