/*
 * Follows one third-party linking from creation to removal on a signed-in speaker. An auth code
 * creates the linking, its token is refreshed, it is linked to the speaker twice and refused for a
 * device without elements, the assistant is disconnected, and the linking is removed. Each success
 * is checked next to a failing input with its code. The last step waits past the link's ack window
 * and checks that each Calls collected exactly one answer, so a late second callback would fail
 * the test.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTLinking;
import rogo.iot.module.rogocore.sdk.handler.ThirdPartyHandler;
import standin.DeviceStandIn;

/** J25: a service linked by its auth code, its token refreshed, linked to a speaker twice, unlinked; the assistant disconnected. */
class LinkingTest {
    @Test
    void linksAServiceToADeviceAndRemovesIt() throws Exception {
        Harness h = new Harness();
        try {
            // The speaker's JSON gives it one element, 1; the camera below is created without
            // elementIds, and its link is the one refused.
            DeviceStandIn.Device speaker = h.signInWithDevice("liv@example.test",
                    "{\"label\":\"Speaker\",\"productId\":\"p-sp\",\"elementIds\":[1],\"nwkAddr\":\"0003\",\"protocolCtl\":20,\"extraInfo\":{}}");
            ThirdPartyHandler services = h.sdk.thirdPartyHandler();

            Harness.Answer<Linking> noCode = new Harness.Answer<>();
            services.addLinkingByAuthCode("icon", 1, null, noCode);
            // A null auth code is refused with failure code 1.
            assertEquals(1, noCode.failureCode());
            Harness.Answer<Linking> added = new Harness.Answer<>();
            services.addLinkingByAuthCode("icon", 1, "code-1", added);
            Linking linking = added.value();
            String firstToken = linking.getLinkingInfo().getAccessToken();

            Harness.Answer<IoTLinking> refreshed = new Harness.Answer<>();
            services.refreshLinkingToken(linking.getUuid(), refreshed);
            // Comparing against the first token shows that refreshing handed back a new access
            // token.
            assertNotEquals(firstToken, refreshed.value().getLinkingInfo().getAccessToken());
            Harness.Answer<IoTLinking> unknown = new Harness.Answer<>();
            services.refreshLinkingToken("no-such-linking", unknown);
            assertEquals(1, unknown.failureCode());

            // with no credentials yet the speaker signs in with the scene and reports its credentials
            Calls scene = new Calls();
            // First link: the stored linking's credentials become the speaker's uuid, the linking
            // info id and the scene id joined by colons.
            services.linkServiceToDevice(linking.getUuid(), "scene-1", speaker.uuid, scene);
            assertEquals("true", scene.first());
            Linking stored = AppDao.getDao().getItem(Linking.class, "uuid", linking.getUuid());
            assertEquals(speaker.uuid + ":" + linking.getLinkingInfo().getId() + ":scene-1", stored.getExtraInfo().getCredentials());
            // now the credentials go to the speaker, which acks them
            Calls credentials = new Calls();
            services.linkServiceToDevice(linking.getUuid(), null, speaker.uuid, credentials);
            assertEquals("true", credentials.first());
            assertEquals(2, speaker.lastFrame(0x0A, 0xF0, 0xC2)[3]);
            // Taken right after the second link's answer, so the final wait ends at least 31 s
            // after it, one second past the 30 s window.
            long linkedAt = System.currentTimeMillis();
            // a camera has no elements to address the link to: it is refused, not left unanswered
            String camera = h.cloud.putRecord("liv@example.test", "device", "{\"label\":\"Camera\",\"productId\":\"p-cam\","
                    + "\"extraInfo\":{},\"locationId\":\"" + speaker.homeId + "\"}").getString("uuid");
            // The loop waits up to 10 s, 100 polls at 100 ms, for the device handler to hold the
            // camera before the camera is linked.
            h.cloud.changeRecord("liv@example.test", "device", camera, "{\"label\":\"Camera\"}", true);
            for (int i = 0; i < 100 && h.sdk.deviceHandler().get(camera) == null; i++) Thread.sleep(100);
            Calls noElements = new Calls();
            services.linkServiceToDevice(linking.getUuid(), null, camera, noElements);
            assertEquals("-1 not found element info", noElements.first());

            Harness.Answer<Boolean> disconnected = new Harness.Answer<>();
            services.requestDisconnectGoogleAssistant("ga-1", disconnected);
            assertEquals(Boolean.TRUE, disconnected.value());

            Harness.Auth removed = new Harness.Auth();
            services.removeLinking(linking.getUuid(), removed);
            assertNull(removed.await());
            assertNull(AppDao.getDao().getItem(Linking.class, "uuid", linking.getUuid()));
            assertNull(h.sdk.deviceHandler().get(speaker.uuid));

            // neither link reports anything after its answer, not even when its 30 s ack window has passed
            Thread.sleep(Math.max(0, linkedAt + 31_000 - System.currentTimeMillis()));
            assertEquals(List.of("true"), scene.calls);
            assertEquals(List.of("true"), credentials.calls);
        } finally {
            h.stop();
        }
    }

    /** Every answer of a RequestCallback, in order. */
    static final class Calls implements RequestCallback<Boolean> {
        /**
         * A copy-on-write list, because callbacks add to it from SDK threads while first() and the
         * final assertions read it from the test thread.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        public void onSuccess(Boolean value) {
            calls.add(String.valueOf(value));
        }

        /**
         * A failure is kept as its code and message joined by a space, so the camera's refusal
         * reads -1 not found element info.
         */
        public void onFailure(int code, String message) {
            calls.add(code + " " + message);
        }

        /**
         * Polls up to 200 times at 100 ms, about 20 s; the null check turns an empty list into a
         * no answer failure instead of an IndexOutOfBoundsException.
         */
        String first() throws InterruptedException {
            for (int i = 0; i < 200 && calls.isEmpty(); i++) Thread.sleep(100);
            assertNotNull(calls.isEmpty() ? null : calls.get(0), "no answer");
            return calls.get(0);
        }
    }
}
