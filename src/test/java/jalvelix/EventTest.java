/*
 * Checks how the SDK keeps its local Smart rows in step with the cloud after sign-in, and which
 * callback method each change reaches. A row deleted in the cloud and one added there after
 * sign-in must both be reconciled by the check after MQTT connects: first a delete event, then an
 * update event. Later cloud changes arrive as live events, while a rename made through this app
 * reaches only onEventAppAction. The string queue collects every callback event in arrival order,
 * so each poll checks the next one.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import rogo.iot.module.rogocore.sdk.callback.SmartSdkEventCallback;
import rogo.iot.module.rogocore.sdk.define.IoTEventNotify;

/** J15: the check after MQTT connects resyncs with the cloud; other apps' events reach onEvent, this app's own are ignored. */
class EventTest {
    @Test
    void resyncsAfterConnectAndTakesOtherAppsEvents() throws Exception {
        Harness h = new Harness();
        try {
            String user = "fay@example.test";
            h.start();
            h.signUp(user);
            // The home and the first Smart row are put in the cloud before sign-in, so the initial
            // sync loads gone locally, as the next assertions check.
            String home = h.cloud.putRecord(user, "location", "{\"label\":\"Home\"}").getString("uuid");
            String gone = h.cloud.putRecord(user, "smart", "{\"label\":\"Gone\",\"locationId\":\"" + home + "\"}").getString("uuid");
            BlockingQueue<String> events = new LinkedBlockingQueue<>();
            // The callback is set before signIn so that no event from the sync after connecting is
            // missed. onEvent and onEventAppAction add different prefixes so the two paths can be
            // told apart.
            h.sdk.setServiceEventCallback(new SmartSdkEventCallback() {
                public String getId() {
                    return "test";
                }

                public void onCloudConnectionReady(boolean isLocalMode) {
                }

                public void onEvent(IoTEventNotify event, String entityUuid) {
                    events.add(event + " " + entityUuid);
                }

                public void onEventAppAction(IoTEventNotify event, String entityUuid) {
                    events.add("app " + event + " " + entityUuid);
                }

                public void onEntityDataSynced(int entityType) {
                }

                public void onAllDataResyned() {
                }
            });
            Harness.Auth in = new Harness.Auth();
            h.sdk.signIn(user, "pw-1", "email", null, in);
            assertNull(in.await());
            assertNotNull(AppDao.getDao().getItem(Smart.class, "uuid", gone));
            // before the check that follows the MQTT connection: a row only in the cloud, one only here
            String added = h.cloud.putRecord(user, "smart", "{\"label\":\"Added\",\"locationId\":\"" + home + "\"}").getString("uuid");
            // A null body removes the row. Both this removal and the addition above must be picked
            // up by the check after MQTT connects.
            h.cloud.changeRecord(user, "smart", gone, null, false);
            // The resync reports the deletion before the addition; each poll waits up to 20
            // seconds.
            assertEquals(List.of("ESMD " + gone, "ESMU " + added), List.of(events.poll(20, TimeUnit.SECONDS), events.poll(20, TimeUnit.SECONDS)));
            assertNull(AppDao.getDao().getItem(Smart.class, "uuid", gone));
            assertNotNull(AppDao.getDao().getItem(Smart.class, "uuid", added));

            // With the last argument true, the cloud change arrives as a live ESMU event and the
            // local label follows it.
            h.cloud.changeRecord(user, "smart", added, "{\"label\":\"Away\"}", true);
            assertEquals("ESMU " + added, events.poll(20, TimeUnit.SECONDS));
            assertEquals("Away", AppDao.getDao().getItem(Smart.class, "uuid", added).getLabel());
            Harness.Answer<Smart> renamed = new Harness.Answer<>();
            h.sdk.smartFeatureHandler().renameSmart(added, "Home", renamed);
            // value() waits for the rename to finish, failing on an error, before its event is
            // polled.
            renamed.value();
            assertEquals("app ESMU " + added, events.poll(20, TimeUnit.SECONDS));
            // the cloud's event of this rename names this app: no onEvent
            assertNull(events.poll(1, TimeUnit.SECONDS));
            // A live deletion from the cloud arrives as ESMD and removes the local row.
            h.cloud.changeRecord(user, "smart", added, null, true);
            assertEquals("ESMD " + added, events.poll(20, TimeUnit.SECONDS));
            assertNull(AppDao.getDao().getItem(Smart.class, "uuid", added));
        } finally {
            h.stop();
        }
    }
}
