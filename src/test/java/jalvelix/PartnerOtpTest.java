/*
 * Runs a partner OTP sign-in for a signed-up phone number. Another partner name is refused, an OTP
 * is requested for the accepted partner, and the OTP read from the cloud is traded for a login
 * token. That token is traded for access tokens without signing in, and then used to sign in. A
 * wrong OTP and a bad login token are each checked to fail with their own code.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import rogo.iot.module.rogocloudapi.auth.callback.GetTokenFromLoginTokenCallback;

/** J8: the partner sends an OTP to the phone; the OTP gives a login token, which gives access tokens or signs in. */
class PartnerOtpTest {
    @Test
    void signsInWithAPartnerOtp() throws Exception {
        Harness h = new Harness();
        try {
            h.start();
            String phone = "0900000001";
            h.signUp(phone);

            Harness.Auth other = new Harness.Auth();
            h.sdk.requestOtpPartner(phone, "ACME", other);
            // A partner name other than the accepted one fails with -1.
            assertEquals(-1, other.failureCode());
            Harness.Auth sent = new Harness.Auth();
            h.sdk.requestOtpPartner(phone, "FPT", sent);
            assertNull(sent.await());
            String otp = h.cloud.lastOtp(phone);

            Harness.Answer<String> wrong = new Harness.Answer<>();
            h.sdk.getLoginTokenForPartner(phone, "wrong", "FPT", wrong);
            // A wrong OTP is refused with 400.
            assertEquals(400, wrong.failureCode());
            Harness.Answer<String> login = new Harness.Answer<>();
            h.sdk.getLoginTokenForPartner(phone, otp, "FPT", login);
            String loginToken = login.value();

            assertEquals("401", exchange(h, "not-a-token")[0]);
            String[] tokens = exchange(h, loginToken);
            assertTrue(tokens[0] != null && tokens[1] != null && !tokens[0].equals(tokens[1]));
            // Exchanging the login token gives two different tokens but leaves the SDK signed out;
            // only signIn below authenticates.
            assertFalse(h.sdk.isAuthenticated());

            Harness.Auth in = new Harness.Auth();
            h.sdk.signIn(loginToken, in);
            assertNull(in.await());
            assertTrue(h.sdk.isAuthenticated());
        } finally {
            h.stop();
        }
    }

    /** getAccessTokenByLoginToken: {access, refresh}, or {code, message} on a failure. */
    private static String[] exchange(Harness h, String loginToken) throws InterruptedException {
        // The callback runs on another thread; the latch waits for it and makes its writes to
        // answer visible here once await returns.
        String[] answer = new String[2];
        CountDownLatch latch = new CountDownLatch(1);
        h.sdk.getAccessTokenByLoginToken(loginToken, new GetTokenFromLoginTokenCallback() {
            @Override
            public void onAccessToken(String accessToken, String refreshToken) {
                answer[0] = accessToken;
                answer[1] = refreshToken;
                latch.countDown();
            }

            @Override
            public void onFailure(int code, String message) {
                answer[0] = Integer.toString(code);
                answer[1] = message;
                latch.countDown();
            }
        });
        // Waits at most 20 s; on a failure slot 0 holds the code as text, which is what the 401
        // check reads.
        if (!latch.await(20, TimeUnit.SECONDS)) fail("no answer");
        return answer;
    }
}
