/*
 * Runs the forgot-password flow end to end. It signs up, requests a reset for an unknown and a
 * known account, redeems the mailed code with a new password, then signs in with the old and the
 * new password. The code is taken from the cloud's record of the last reset code sent to that
 * address.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J5: forgot password, then reset it with the mailed code; the new password signs in. */
class ForgotPasswordTest {
    @Test
    void resetsPassword() throws Exception {
        Harness h = new Harness();
        try {
            h.start();
            Harness.Auth up = new Harness.Auth();
            h.sdk.signUp("dan@example.test", "old-pw", "email", null, up);
            assertNull(up.await());

            Harness.Auth unknown = new Harness.Auth();
            h.sdk.forgot("nobody@example.test", unknown);
            // An address with no account gets 404 from forgot.
            assertEquals(404, unknown.failureCode());

            Harness.Auth forgot = new Harness.Auth();
            h.sdk.forgot("dan@example.test", forgot);
            assertNull(forgot.await());
            String code = h.cloud.lastResetCode("dan@example.test");

            Harness.Auth reset = new Harness.Auth();
            // The code is sent lower-cased and the new password holds a quote and a backslash, so
            // the reset must accept the lower-cased code and carry those characters through
            // intact.
            h.sdk.updatePasswordOrVerifyAccount(code.toLowerCase(), "new-\"pw\\", reset);
            assertNull(reset.await());
            // A successful reset also leaves the SDK authenticated.
            assertTrue(h.sdk.isAuthenticated());

            Harness.Auth old = new Harness.Auth();
            h.sdk.signIn("dan@example.test", "old-pw", "email", null, old);
            // After the reset the old password is rejected with 401.
            assertEquals(401, old.failureCode());
            Harness.Auth in = new Harness.Auth();
            h.sdk.signIn("dan@example.test", "new-\"pw\\", "email", null, in);
            assertNull(in.await());
        } finally {
            h.stop();
        }
    }
}
