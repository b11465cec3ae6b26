/*
 * Signs up the same address twice. The first answer is null, meaning success. The second, given a
 * different password, fails with the text "-1 sign up failure".
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** J2: sign up; a second sign-up of the same user fails. */
class SignUpTest {
    @Test
    void signsUpOnce() throws Exception {
        Harness h = new Harness();
        try {
            h.start();
            Harness.Auth first = new Harness.Auth();
            h.sdk.signUp("ann@example.test", "pw-1", "email", null, first);
            assertNull(first.await());
            Harness.Auth second = new Harness.Auth();
            h.sdk.signUp("ann@example.test", "pw-2", "email", null, second);
            // Uses the same code-then-message form as the "401" failure in the sign-in test, here
            // with code -1.
            assertEquals("-1 sign up failure", second.await());
        } finally {
            h.stop();
        }
    }
}
