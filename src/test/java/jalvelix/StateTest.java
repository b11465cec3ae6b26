/*
 * Signs in with one two-element device and registers a state callback that turns each call into a
 * string on a queue, so the test can check callbacks in order. A ping gives two "updated" events
 * and a frame starting 0C 01 04, and the cache then holds the device's element 1 state. A reported
 * element 2 change gives a change event, then an update; it also fills the cache and is posted to
 * the cloud under the device's mac. A report from a device that is in the cloud but not yet synced
 * to the SDK reaches neither callbacks, cache nor cloud.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import rogo.iot.module.rogocore.sdk.callback.SmartSdkDeviceStateCallback;
import standin.DeviceStandIn;

/** J13: device state pushed to the callbacks and the cache, requested by a ping, posted to the cloud. */
class StateTest {
    /**
     * The cloud state posted later is keyed by this mac, which the check on the posted JSON relies
     * on.
     */
    private static final String DEVICE = "{\"label\":\"Lamp\",\"productId\":\"p-1\",\"mac\":\"a4c1380a0b0c\",\"elementIds\":[1,2],\"nwkAddr\":\"0002\",\"protocolCtl\":20}";

    @Test
    void pushedAndPingedStatesReachCallbacksCacheAndCloud() throws Exception {
        Harness h = new Harness();
        try {
            String user = "dora@example.test";
            DeviceStandIn.Device device = h.signInWithDevice(user, DEVICE);
            BlockingQueue<String> events = new LinkedBlockingQueue<>();
            h.sdk.registerDeviceStateCallback(new SmartSdkDeviceStateCallback() {
                public String getId() {
                    return "test";
                }

                public void onDeviceStateUpdated(String deviceUuid) {
                    events.add(deviceUuid + " updated");
                }

                public void onEventAttrStateChange(String deviceUuid, int event, int[] attributeIds) {
                    // Only the first two attribute ids are recorded, giving "<uuid> <event> [a,
                    // b]"; an array shorter than two would throw here.
                    events.add(deviceUuid + " " + event + " " + List.of(attributeIds[0], attributeIds[1]));
                }

                public void onEventAttrStateControl(String deviceUuid, int event, int[] attributeIds) {
                }

                public void onDeviceLogSensorUpdated(String deviceUuid, int sensorId, int data) {
                }
            });

            // Set before the ping so the answer carries {1, 1} for element 1, and index 1 of its
            // cached b1 then reads 1.
            device.state.put(1, new int[]{1, 1});
            h.sdk.stateHandler().pingDevices(h.sdk.deviceHandler().getAll(), 0);
            // one per element of the answer
            assertEquals(device.uuid + " updated", events.poll(20, TimeUnit.SECONDS));
            assertEquals(device.uuid + " updated", events.poll(20, TimeUnit.SECONDS));
            assertNotNull(device.lastFrame(0x0C, 0x01, 0x04));
            assertEquals(1, h.sdk.stateHandler().getObjStateByUuid(device.uuid).getElementState(1).getB1()[1]);

            h.devices.report(device, 2, 1, 1);
            // The element 2 report arrives as a state-change callback with event 2, followed by an
            // update.
            assertEquals(device.uuid + " 2 [1, 1]", events.poll(20, TimeUnit.SECONDS));
            assertEquals(device.uuid + " updated", events.poll(20, TimeUnit.SECONDS));
            assertArrayEquals(new int[]{1, 1}, h.sdk.stateHandler().getObjStateByUuid(device.uuid).getElementState(2).getB1());
            JSONObject posted = null;
            // Polls the cloud up to 50 times; the sleep sits in the update clause, so it runs only
            // after a read that found nothing.
            for (int i = 0; i < 50 && posted == null; i++, Thread.sleep(100)) posted = h.cloud.deviceState(user, device.uuid);
            // The cloud nests the state under the mac, then the element id as a string, with b1
            // stored as the text "[1, 1]".
            assertEquals("[1, 1]", posted.getJSONObject("a4c1380a0b0c").getJSONObject("2").getString("b1"));

            // a device the SDK has not synced yet: its push names an eid the DAO lacks
            JSONObject other = h.cloud.putRecord(user, "device",
                    new JSONObject(DEVICE).put("mac", "a4c1380a0b0d").put("locationId", device.homeId).toString());
            // The unsynced device reports first. If its report leaked through, the next poll would
            // show its uuid instead of the known device's.
            h.devices.report(h.devices.add(other), 1, 1, 1);
            h.devices.report(device, 1, 1, 0);
            assertEquals(device.uuid + " 1 [1, 0]", events.poll(20, TimeUnit.SECONDS));
            assertEquals(device.uuid + " updated", events.poll(20, TimeUnit.SECONDS));
            // Neither the cache nor the cloud holds state for the unsynced device.
            assertNull(h.sdk.stateHandler().getObjStateByUuid(other.getString("uuid")));
            assertNull(h.cloud.deviceState(user, other.getString("uuid")));
        } finally {
            h.stop();
        }
    }
}
