/*
 * Runs the SDK as if on a hub. The StandInHostDevice is installed with setDevIoT before the
 * harness starts the SDK, and its MAC and label are the ones later checked on the device added to
 * the home. First, radio and dongle reports must reach a registered LocalDeviceEventCallback and
 * stop once it is unregistered. Then an owner's home is set up, and controls for a device the hub
 * serves go to the hub with the elements requested. Finally, a sharing code created by the owner
 * and entered on the hub adds the hub to that home and gives it a local session.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import rogo.iot.module.define.RogoModuleDevIoT;
import rogo.iot.module.rogocore.basesdk.callback.ProgressRequestCallback;
import rogo.iot.module.rogocore.sdk.callback.LocalDeviceEventCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import standin.StandInHostDevice;

/** J27: the SDK runs on a hub: its radio reports reach the callbacks; a sharing code typed on it adds it to the shared home. */
class HostDeviceTest {
    @Test
    void runsAsAHostDevice() throws Exception {
        String mac = "a4:c1:38:27:00:01";
        StandInHostDevice host = new StandInHostDevice(mac, "p-hub", "Hub", new int[]{1});
        RogoModuleDevIoT.setDevIoT(host);
        Harness h = new Harness();
        try {
            h.start();
            List<String> heard = new CopyOnWriteArrayList<>();
            LocalDeviceEventCallback radios = new Radios(heard);
            h.sdk.registerLocalDeviceEventCallback(radios);
            // As the expected list shows, the report for radio 3 reaches onZigbeeReady and the one
            // for radio 1 reaches onMeshReady.
            host.reportRadio(3, true);
            host.reportRadio(1, false);
            host.plugDongle("00:12:4b:00:00:01", "Zigbee dongle", 3);
            h.sdk.unregisterLocalDeviceEventCallback(radios);
            // Sent after unregistering, so it must not appear; heard holds only the three earlier
            // reports.
            host.reportRadio(3, false);
            assertEquals(List.of("zigbee true", "mesh false", "dongle 00:12:4b:00:00:01"), heard);

            // Before a sharing code is entered, the hub has no local session.
            assertFalse(h.sdk.hostDeviceHandler().hasLocalSession());
            String owner = "gus@example.test";
            h.signUp(owner);
            String home = h.cloud.putRecord(owner, "location", "{\"label\":\"Home\"}").getString("uuid");
            JSONObject lamp = h.cloud.putRecord(owner, "device", "{\"label\":\"Lamp\",\"productId\":\"p-1\",\"elementIds\":[1,2],"
                    + "\"nwkAddr\":\"0002\",\"protocolCtl\":20,\"locationId\":\"" + home + "\"}");
            h.signIn(owner, home);
            // a device the hub serves itself: its controls go to the hub with the elements asked for
            int eid = lamp.getInt("eid");
            // Marking the device's eid as served routes its controls to the hub, which records
            // each call as the eid twice, then the elements and the values.
            host.served.add(eid);
            // Both the single-element and the element-array overloads reach the hub; their
            // trailing arguments show up as the recorded value lists [1, 1] and [1, 0].
            h.sdk.controlHandler().controlDevice(lamp.getString("uuid"), 2, 0, false, null, 1, 1);
            h.sdk.controlHandler().controlDevice(lamp.getString("uuid"), new int[]{1, 2}, 0, false, null, 1, 0);
            assertEquals(List.of(eid + " " + eid + " [2] [1, 1]", eid + " " + eid + " [1, 2] [1, 0]"), host.controlled);
            Harness.Answer<String> code = new Harness.Answer<>();
            // The owner creates a sharing code; code.value() below waits for it when it is entered
            // on the hub.
            h.sdk.createSharingUserCode(code);

            Harness.Auth authenticated = new Harness.Auth();
            h.sdk.hostDeviceHandler().setAuthenticateCallback(authenticated);
            List<Integer> progress = new CopyOnWriteArrayList<>();
            // Percents are recorded as they come and failures as negative codes, so a failure
            // would show up in the list compared below.
            host.enterSharingCode(code.value(), "IDSUSR", new ProgressRequestCallback() {
                @Override
                public void onProgress(int percent, String message) {
                    progress.add(percent);
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    progress.add(-errorCode);
                }
            });
            assertNull(authenticated.await());
            // The join reports exactly these six steps, ending at 100.
            assertEquals(List.of(20, 30, 50, 70, 90, 100), progress);
            assertTrue(h.sdk.hostDeviceHandler().hasLocalSession());
            // The hub is found among the owner's devices by its MAC, in the shared home, with the
            // label given to the host device.
            IoTDevice added = h.sdk.deviceHandler().getAll().stream().filter(d -> mac.equals(d.getMac())).findFirst().orElseThrow();
            assertEquals(home, added.getLocationId());
            assertEquals("Hub", added.getLabel());
        } finally {
            h.stop();
        }
    }

    /** Records the radio events of the host device. */
    record Radios(List<String> heard) implements LocalDeviceEventCallback {
        @Override
        public String getId() {
            return "test";
        }

        /**
         * Each handler appends one line in the form the assertion on heard expects.
         */
        @Override
        public void onZigbeeReady(boolean ready) {
            heard.add("zigbee " + ready);
        }

        @Override
        public void onMeshReady(boolean ready) {
            heard.add("mesh " + ready);
        }

        @Override
        public void onNewZbExternalDevice(String deviceName) {
            heard.add("dongle " + deviceName);
        }
    }
}
