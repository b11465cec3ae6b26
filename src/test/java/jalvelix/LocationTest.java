/*
 * Checks home management for one signed-in user. The first home added becomes the app location and
 * a second one does not replace it; the second is then chosen, renamed and removed, and removing
 * it again fails. An Events callback, registered before the first add, gathers what the SDK
 * reports for the app's own changes, and the last assertion checks that all four expected event
 * kinds showed up.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import rogo.iot.module.rogocore.sdk.callback.SmartSdkEventCallback;
import rogo.iot.module.rogocore.sdk.define.IoTEventNotify;
import rogo.iot.module.rogocore.sdk.entity.IoTLocation;

/** J9: homes: the first one added becomes current; rename, choose, list, remove. */
class LocationTest {
    @Test
    void addsRenamesChoosesAndRemovesHomes() throws Exception {
        Harness h = new Harness();
        try {
            h.start();
            h.signUp("ann@example.test");
            // Signed in with no home, so there is no app location until the first home is added.
            h.signIn("ann@example.test", null);
            List<IoTEventNotify> events = new CopyOnWriteArrayList<>();
            // Registered before any change so that no event from the steps below is missed.
            h.sdk.registerEventCallback(new Events(events));

            Harness.Answer<Location> first = new Harness.Answer<>();
            Location home = new Location();
            home.setLabel("Home");
            h.sdk.locationHandler().addLocation(home, first);
            home = first.value();
            assertEquals(home.getUuid(), h.sdk.getAppLocation());
            Harness.Answer<Location> second = new Harness.Answer<>();
            Location flat = new Location();
            flat.setLabel("Flat");
            h.sdk.locationHandler().addLocation(flat, second);
            flat = second.value();
            // Adding a second home leaves the current location on the first.
            assertEquals(home.getUuid(), h.sdk.locationHandler().getCurrentLocation().getUuid());

            h.sdk.setAppLocation(flat.getUuid());
            assertEquals(flat.getUuid(), h.sdk.getAppLocation());
            flat.setLabel("Cottage");
            Harness.Answer<Location> renamed = new Harness.Answer<>();
            h.sdk.locationHandler().updateLocation(flat, renamed);
            assertEquals("Cottage", renamed.value().getLabel());
            // The list is read back to show that the rename reached the handler's own state and
            // not only the answer.
            assertTrue(h.sdk.locationHandler().getAll().stream().map(IoTLocation::getLabel).toList().contains("Cottage"));

            Harness.Answer<Location> removed = new Harness.Answer<>();
            h.sdk.locationHandler().removeLocation(flat, removed);
            // Only waited on; removing the chosen home clears the app location, which then reads
            // null.
            removed.value();
            assertNull(h.sdk.getAppLocation());
            assertEquals(1, h.sdk.locationHandler().getAll().size());
            Harness.Answer<Location> again = new Harness.Answer<>();
            h.sdk.locationHandler().removeLocation(flat, again);
            // The same home, now gone, is refused with 404.
            assertEquals(404, again.failureCode());
            // events.toString() is the failure message, so a miss shows everything that was
            // reported.
            assertTrue(events.containsAll(List.of(IoTEventNotify.ELS, IoTEventNotify.ELC, IoTEventNotify.ELU, IoTEventNotify.ELD)), events.toString());
        } finally {
            h.stop();
        }
    }

    /** Records the events the SDK reports. */
    record Events(List<IoTEventNotify> events) implements SmartSdkEventCallback {
        @Override
        public String getId() {
            return "test";
        }

        @Override
        public void onCloudConnectionReady(boolean isLocalMode) {
        }

        @Override
        public void onEvent(IoTEventNotify event, String entityUuid) {
        }

        /** What this app's own changes report. */
        @Override
        public void onEventAppAction(IoTEventNotify event, String entityUuid) {
            events.add(event);
        }

        @Override
        public void onEntityDataSynced(int entityType) {
        }

        @Override
        public void onAllDataResyned() {
        }
    }
}
