/*
 * The first test puts four Wile-Direct devices in front of the SDK: two served on the LAN, one
 * advertising over BLE, and one that connects to the phone's GATT server. Discovery must report
 * each with its type config, and each is then set up. The first LAN device goes through a Wi-Fi
 * scan, a wrong password, the right one and a cloud sync into the signed-in home; its success
 * callback starts the second LAN device's setup. The second test feeds byte frames to
 * MsgBlockReader and checks which reads return values and which return zero or null.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import rogo.iot.module.platform.entity.IoTOsNwkInterface;
import rogo.iot.module.rogocore.sdk.callback.DiscoveryWileDirectDeviceCallback;
import rogo.iot.module.rogocore.sdk.callback.SetupDeviceWileDirectCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTWileDirectConfigDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTWileDirectConfigDevice.TypeConfig;
import rogo.iot.module.rogocore.sdk.handler.ConfigWileDirectDeviceHandler;
import rogo.iot.module.rogocore.sdk.handler.DiscoveryWileDirectDeviceHandler;
import standin.WileDeviceStandIn;

/** J20: Wile-Direct devices found on the LAN, by BLE scan and through the phone's GATT server, and set up over each. */
class WileDirectSetupTest {
    @Test
    void discoversAndSetsUpOverLanBleAndGattServer() throws Exception {
        Harness h = new Harness();
        // Only this device is given a network and password, so it alone can finish the Wi-Fi step
        // below.
        WileDeviceStandIn onLan = new WileDeviceStandIn(h.cloud, "A4:C1:38:0B:00:01", WileSetupTest.MODEL).network("Home-AP", "ap-pass-1");
        WileDeviceStandIn onBle = new WileDeviceStandIn(h.cloud, "A4:C1:38:0B:00:02", WileSetupTest.MODEL);
        WileDeviceStandIn passive = new WileDeviceStandIn(h.cloud, "A4:C1:38:0B:00:03", WileSetupTest.MODEL);
        WileDeviceStandIn nextOnLan = new WileDeviceStandIn(h.cloud, "A4:C1:38:0B:00:04", WileSetupTest.MODEL);
        try {
            h.cloud.addProductModel(WileSetupTest.PRODUCT);
            h.platform.addLanService("wiledirectcfg", onLan.startLan());
            h.platform.addLanService("wiledirectcfg", nextOnLan.startLan());
            onBle.linkDrops = 1;
            h.platform.addBleDevice(onBle, "Wile-Direct");
            String user = "walt@example.test";
            h.start();
            h.signUp(user);
            String home = h.cloud.putRecord(user, "location", "{\"label\":\"Home\"}").getString("uuid");
            h.signIn(user, home);

            DiscoveryWileDirectDeviceHandler discovery = h.sdk.discoveryWileDirectDeviceHandler();
            // A discovery with an empty callback runs before the recording one; the map check
            // below shows the second discovery still reports all three active devices.
            discovery.discovery(d -> {
            });
            Map<String, IoTWileDirectConfigDevice> found = new ConcurrentHashMap<>();
            Map<String, TypeConfig> types = new ConcurrentHashMap<>();
            DiscoveryWileDirectDeviceCallback record = d -> {
                found.put(d.getMac(), d);
                types.put(d.getMac(), d.getTypeConfig());
            };
            discovery.discovery(record);
            discovery.stopDiscovery();
            // LAN devices are keyed by the mac without colons, while the BLE device keeps its
            // colon form, as the expected map shows.
            String lanId = onLan.mac.replace(":", "");
            String nextLanId = nextOnLan.mac.replace(":", "");
            // The passive device is not in this map; it appears only after passive discovery is
            // enabled and it connects to the GATT server.
            assertEquals(Map.of(lanId, TypeConfig.WILEDIRECTLAN, nextLanId, TypeConfig.WILEDIRECTLAN, onBle.mac, TypeConfig.WILEDIRECTBLE_ACTIVE), types);
            discovery.enableDiscoveryWileDirectPassive(record);
            assertTrue(passive.connectTo(h.platform.getBleServer()));
            assertEquals(TypeConfig.WILEDIRECTBLE_PASSIVE, types.get(passive.mac));
            discovery.disableDiscoveryWileDirectPassive();

            ConfigWileDirectDeviceHandler config = h.sdk.configWileDirectDeviceHandler();
            // over BLE (its first link drops while services are discovered) and the GATT server
            Setup ble = new Setup();
            config.startSetupDeviceOverWileDirect(found.get(onBle.mac), ble);
            ble.await("interfaces 1");
            Setup server = new Setup();
            config.startSetupDeviceOverWileDirect(found.get(passive.mac), server);
            server.await("interfaces 1");
            // set up again through the GATT server: the first session's closed transport passes nothing on
            Setup again = new Setup();
            config.startSetupDeviceOverWileDirect(found.get(passive.mac), again);
            again.await("interfaces 1");
            // List.copyOf takes a snapshot of the first server session's queue, which await had
            // emptied up to its interfaces event. An empty list means the repeat setup put nothing
            // in it.
            assertEquals(List.of(), List.copyOf(server.events));

            // over the LAN, through to the cloud
            Setup lan = new Setup();
            config.startSetupDeviceOverWileDirect(found.get(lanId), lan);
            lan.await("interfaces 1");
            config.scanWifi();
            lan.await("stop");
            // onWifiScanned fills ssids before the stop event that was just awaited, so this list
            // is complete.
            assertEquals(List.of("Home-AP"), lan.ssids);
            config.setNetworkConnectWifi(0, "Home-AP", "wrong-pass", true);
            // The wrong password must answer with an ssid event of status 3 naming the AP, and
            // only then is the right password sent.
            lan.await("ssid 3 Home-AP");
            config.setNetworkConnectWifi(0, "Home-AP", "ap-pass-1", true);
            lan.await("set");
            // the next setup is started from this one's answer
            Setup next = new Setup();
            // Set before the sync starts so onSuccess sees it when it runs.
            lan.next = () -> config.startSetupDeviceOverWileDirect(found.get(nextLanId), next);
            config.startSyncCloudConfigToDevice("verify-1", "Plug", null);
            lan.await("success");
            IoTDevice device = lan.device;
            assertNotNull(device);
            // The device set up over the LAN comes back with the uuid the LAN device holds, the
            // label sent in the sync, and the home signed in with.
            assertEquals(onLan.uuid, device.getUuid());
            assertEquals("Plug", device.getLabel());
            assertEquals(home, device.getLocationId());
            // The chained setup reaching its interfaces event shows that onSuccess did start it.
            next.await("interfaces 1");
        } finally {
            // Every device is stopped in finally, before the harness, so its endpoints close even
            // when an assertion fails.
            onLan.stop();
            onBle.stop();
            passive.stop();
            nextOnLan.stop();
            h.stop();
        }
    }

    /** A device frame read field by field: a field the frame lacks leaves the reader where it was; a string cut short reads as null. */
    @Test
    void readsOnlyTheFieldsAFrameHolds() {
        MsgBlockReader in = new MsgBlockReader();
        in.parseSimple(new byte[]{0, 0, 0, 0, 0, 0x09, 2, 1, 2, 0x05, 2, 0, 7, 0x07, 8, 0, 0, 0, 0, 0, 0, 0, 42});
        in.skipBlock();
        // After skipBlock, reads for fields the frame lacks give 0 or null, and the later reads of
        // 7 and 42 show those misses did not move the reader.
        assertEquals(0, in.readIntType6());
        assertNull(in.readBytesType6());
        assertEquals(0, in.readLongTagged());
        assertEquals(0, in.readLongType7());
        assertEquals(7, in.readUShortTagged());
        assertEquals(0, in.readUShortTagged());
        assertEquals(42, in.readLongType7());

        // The same reader is reused; each parseSimple call loads a new frame, and each of the
        // three typed string reads must return null.
        in.parseSimple(new byte[]{0, 0, 0, 0, 0, (byte) 0xC7, 0, 5, 'a'});
        assertNull(in.readStringType199());
        in.parseSimple(new byte[]{0, 0, 0, 0, 0, (byte) 0xC8, 0});
        assertNull(in.readStringType200());
        in.parseSimple(new byte[]{0, 0, 0, 0, 0, (byte) 0xE1, 0, 3, 'a'});
        assertNull(in.readStringType225());
    }

    /** Records the setup callback's events; await fails when the event does not come. */
    static final class Setup implements SetupDeviceWileDirectCallback {
        /**
         * Events that await consumes; scan results go to ssids instead, so they cannot come
         * between awaited events.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        final List<String> ssids = new CopyOnWriteArrayList<>();
        /**
         * volatile so the device set in onSuccess is seen by the test thread that reads it after
         * awaiting "success".
         */
        volatile IoTDevice device;
        /** Started from inside onSuccess, after the report. */
        volatile Runnable next;

        /**
         * Takes events until one equals the wanted one, discarding others such as progress, so the
         * next await starts after it. A null from a 20-second poll timeout, or any "failure"
         * event, fails the test at once.
         */
        void await(String event) throws InterruptedException {
            for (String e = events.poll(20, TimeUnit.SECONDS); !event.equals(e); e = events.poll(20, TimeUnit.SECONDS)) {
                if (e == null || e.startsWith("failure")) fail("waiting for " + event + ", got " + e);
            }
        }

        public void onProgress(int percent, String message) {
            events.add("progress " + percent);
        }

        public void onWifiScanned(String ssid, int rssi, int status) {
            ssids.add(ssid);
        }

        public void onWifiSsidInfo(int status, String ssid) {
            events.add("ssid " + status + " " + ssid);
        }

        public void onWifiStopScanned() {
            events.add("stop");
        }

        public void onWifiSetted() {
            events.add("set");
        }

        public void onListOsNetworkInterfaces(Collection<IoTOsNwkInterface> interfaces) {
            events.add("interfaces " + interfaces.size());
        }

        public void onSuccess(IoTDevice device) {
            this.device = device;
            events.add("success");
            // Runs after "success" is queued and before this callback returns, so the chained
            // setup starts on the same thread that reports success.
            if (next != null) next.run();
        }

        public void onFailure(int errorCode, String message) {
            events.add("failure " + errorCode + " " + message);
        }
    }
}
