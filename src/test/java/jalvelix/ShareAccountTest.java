/*
 * Runs one account-sharing flow against the harness cloud and stops the harness in the finally
 * block, even when an assertion fails. Asking for a code while signed out fails with code 1. A
 * user with one home then signs in and gets a six-character code. An unknown code is refused with
 * 404, while the real code signs in and makes that home the app location. Finally, a device that
 * joins with the same code must reach the registered event callback as an EDC event, and it must
 * be placed in the shared home.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import rogo.iot.module.rogocloudapi.auth.callback.AuthRequestCallback;
import rogo.iot.module.rogocore.sdk.callback.SmartSdkEventCallback;
import rogo.iot.module.rogocore.sdk.define.IoTEventNotify;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;

/** J7: a signed-in user shares the account with a code; redeeming it signs in in the shared home. */
class ShareAccountTest {
    @Test
    void sharesTheAccountWithACode() throws Exception {
        Harness h = new Harness();
        try {
            h.start();
            Harness.Answer<String> signedOut = new Harness.Answer<>();
            // No one has signed in yet, so this must be a failure, and the test expects code 1.
            h.sdk.createSharingUserCode(signedOut);
            assertEquals(1, signedOut.failureCode());

            String user = "eve@example.test";
            h.signUp(user);
            // The home is written straight into the cloud store, and its uuid goes to signIn, so
            // the code created next points at this home.
            String home = h.cloud.putRecord(user, "location", "{\"label\":\"Home\"}").getString("uuid");
            h.signIn(user, home);
            Harness.Answer<String> created = new Harness.Answer<>();
            h.sdk.createSharingUserCode(created);
            String code = created.value();
            assertTrue(code.matches("[A-Z0-9]{6}"), code);

            Harness.Auth unknown = new Harness.Auth();
            h.sdk.signInWithSharingUserCode("111111", unknown);
            assertEquals(404, unknown.failureCode());

            AtomicInteger successes = new AtomicInteger();
            CountDownLatch redeemed = new CountDownLatch(1);
            // The callback counts its successes so the final assertion can show onSuccess ran
            // exactly once. onFailure is empty, so a failed redemption only shows up as the
            // 20-second await returning false.
            h.sdk.signInWithSharingUserCode(code, new AuthRequestCallback() {
                @Override
                public void onSuccess() {
                    successes.incrementAndGet();
                    redeemed.countDown();
                }

                @Override
                public void onFailure(int code, String message) {
                }
            });
            assertTrue(redeemed.await(20, TimeUnit.SECONDS));
            assertEquals(home, h.sdk.getAppLocation());

            // a device joining the shared home is heard over MQTT
            List<IoTEventNotify> events = new CopyOnWriteArrayList<>();
            h.sdk.registerEventCallback(new Events(events));
            // Waits at most 100 × 100 ms = 10 s for MQTT, then adds a 500 ms margin before the
            // device joins, so the join is published only after the SDK reports MQTT available.
            for (int i = 0; i < 100 && !h.sdk.isMqttAvailable(); i++) Thread.sleep(100);
            Thread.sleep(500);
            // The device joins with the sharing code itself, not with a home uuid, yet it must
            // land in the home the code was made for.
            String device = h.cloud.joinWithCode(code, "{\"label\":\"Plug\",\"productId\":\"p-1\"}").getString("uuid");
            for (int i = 0; i < 100 && !events.contains(IoTEventNotify.EDC); i++) Thread.sleep(100);
            assertTrue(events.contains(IoTEventNotify.EDC), events.toString());
            assertEquals(home, ((IoTDevice) h.sdk.deviceHandler().get(device)).getLocationId());
            assertEquals(1, successes.get());
        } finally {
            h.stop();
        }
    }

    /** Records the events from other apps and devices. */
    record Events(List<IoTEventNotify> events) implements SmartSdkEventCallback {
        @Override
        public String getId() {
            // A fixed id for the registered callback.
            return "test";
        }

        @Override
        public void onCloudConnectionReady(boolean isLocalMode) {
        }

        @Override
        public void onEvent(IoTEventNotify event, String entityUuid) {
            // Only onEvent records anything. The list is a CopyOnWriteArrayList because the test's
            // polling loop reads it while callbacks add to it.
            events.add(event);
        }

        @Override
        public void onEventAppAction(IoTEventNotify event, String entityUuid) {
        }

        @Override
        public void onEntityDataSynced(int entityType) {
        }

        @Override
        public void onAllDataResyned() {
        }
    }
}
