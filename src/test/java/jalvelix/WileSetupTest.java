/*
 * Drives one Wi-Fi device through the Wile setup handler, end to end. A cloud holding the product
 * model and a BLE-visible device are prepared, and the user signs into a home with mesh keys. The
 * device is then discovered, identified, given Wi-Fi credentials and added. Setup queues the
 * callback's events, and await consumes them in order, so each step waits on the one before.
 * Further checks: an add with MQTT down fails with 23, a second setup of the configured device
 * fails, and a device in a home without app keys finishes setup with secrets masked on standard
 * output.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

import rogo.iot.module.rogocore.basesdk.radionwk.mesh.MeshKeyInfo;
import rogo.iot.module.rogocore.sdk.callback.SetupDeviceWileCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTWileScanned;
import rogo.iot.module.rogocore.sdk.handler.ConfigWileDeviceHandler;
import standin.WileDeviceStandIn;

/** J19: a Wi-Fi (Wile) device set up over BLE: found, identified, Wi-Fi and cloud configuration, added. */
class WileSetupTest {
    /**
     * The same model id is registered in the cloud catalogue and advertised by both devices, so
     * discovery can attach the catalogue entry to what it scans.
     */
    static final String MODEL = "52475701000014A1";
    static final String PRODUCT = "{\"modelId\":\"" + MODEL + "\",\"name\":\"Wi-Fi switch\",\"baseInfo\":[2,20,1],\"categoryInfo\":[1,0],"
            + "\"extraInfo\":{\"attrs\":[1],\"elmInfos\":{\"0\":{\"attrs\":[1],\"devType\":1}}}}";

    @Test
    void setsUpAWileDeviceOverBle() throws Exception {
        Harness h = new Harness();
        // Both devices share the cloud and the same AP credentials. Only wile is made visible over
        // BLE now; high is added near the end, after its firmware string is changed.
        WileDeviceStandIn wile = new WileDeviceStandIn(h.cloud, "A4:C1:38:0A:00:01", MODEL).network("Home-AP", "ap-pass-1");
        WileDeviceStandIn high = new WileDeviceStandIn(h.cloud, "A4:C1:38:0A:00:02", MODEL).network("Home-AP", "ap-pass-1");
        PrintStream out = System.out;
        try {
            h.cloud.addProductModel(PRODUCT);
            h.platform.addBleDevice(wile, "Wile");
            String user = "wendy@example.test";
            h.start();
            h.signUp(user);
            // The records are stored before signIn, so the sign-in sync pulls both homes. Home
            // gets newly generated mesh keys, serialized by Gson into extraInfo.bleMesh.
            String home = h.cloud.putRecord(user, "location", "{\"label\":\"Home\",\"extraInfo\":{\"bleMesh\":"
                    + new Gson().toJson(MeshKeyInfo.generateNewBleMesh()) + "}}").getString("uuid");
            // This home has a network key but an empty appKeys list, the case the second device
            // exercises at the end.
            String noAppKeys = h.cloud.putRecord(user, "location", "{\"label\":\"Flat\",\"extraInfo\":{\"bleMesh\":"
                    + "{\"uuid\":\"9f0c4e6a-52b1-4d0e-8d55-3c1f0b7a2e61\",\"networkKeys\":[\"00112233445566778899aabbccddeeff\"],\"appKeys\":[]}}}").getString("uuid");
            h.signIn(user, home);
            ConfigWileDeviceHandler wileHandler = h.sdk.configWileHandler();

            BlockingQueue<IoTWileScanned> found = new LinkedBlockingQueue<>();
            wileHandler.discoveryWileDevice(found::add);
            // poll waits up to 10 s; a null result means nothing was discovered, and assertNotNull
            // fails.
            IoTWileScanned scanned = found.poll(10, TimeUnit.SECONDS);
            assertNotNull(scanned);
            assertEquals(wile.mac, scanned.getMac());
            assertEquals(MODEL, scanned.getIoTProductModel().getModelId());
            wileHandler.stopDiscovery();

            // identifyStart anchors the sleep below, which delays setWifiPwd until 6.5 s after
            // identify began, so the 6 s timer has surely fired during setup.
            long identifyStart = System.currentTimeMillis();
            Harness.Answer<Boolean> identified = new Harness.Answer<>();
            wileHandler.identifyDevice(scanned, identified);
            assertEquals(Boolean.TRUE, identified.value());

            Setup setup = new Setup();
            // Scan results arrive through onWifiScanned and the scan ends with onWifiStopScanned,
            // which await("stop") waits for.
            wileHandler.setupWileDevice(scanned, setup);
            setup.await("stop");
            // The device was given one network, so exactly one SSID is expected.
            assertEquals(List.of("Home-AP"), setup.ssids);
            // the identify timer (6 s) fires during this setup and must leave it alone
            Thread.sleep(Math.max(0, identifyStart + 6500 - System.currentTimeMillis()));
            // The credentials match those given to the device with network(...). "set" must come
            // before "progress 90", since await drops events it passes over.
            wileHandler.setWifiPwd(3, "Home-AP", "ap-pass-1");
            setup.await("set");
            setup.await("progress 90");

            // With the MQTT link down, the next completeAddDevice is expected to fail with code
            // 23.
            h.platform.getMqtt().disconnect();
            Harness.Answer<IoTDevice> offline = new Harness.Answer<>();
            wileHandler.completeAddDevice("Lamp", null, 0, offline);
            assertEquals(23, offline.failureCode());
            // Polls checkKeepConnection every 100 ms, at most 100 times (about 10 s), until the
            // link is ready again.
            for (int i = 0; i < 100 && !h.platform.getMqtt().isReady(); i++) {
                h.platform.getMqtt().checkKeepConnection();
                Thread.sleep(100);
            }

            Harness.Answer<IoTDevice> added = new Harness.Answer<>();
            // The retry uses the same handler after the failed add, so the earlier setup must
            // still be usable.
            wileHandler.completeAddDevice("Lamp", null, 0, added);
            IoTDevice device = added.value();
            assertEquals("Lamp", device.getLabel());
            assertEquals(MODEL, device.getProductId());
            assertEquals(home, device.getLocationId());
            assertTrue(wile.configured);

            Setup again = new Setup();
            wileHandler.setupWileDevice(scanned, again);
            // A second setup of the already configured device must fail with code -1 and exactly
            // this message.
            again.await("failure -1 Device already config");

            // a firmware part over 127, in a home without app keys: set up through its mesh keys, no secret logged
            high.firmware = "1.200.0.5";
            h.platform.addBleDevice(high, "Wile");
            h.sdk.setAppLocation(noAppKeys);
            wileHandler.discoveryWileDevice(found::add);
            // Skips scans of other devices, wile among them, until high's MAC arrives; a 10 s
            // timeout yields null, which ends the loop and fails the assertNotNull.
            for (scanned = found.poll(10, TimeUnit.SECONDS); scanned != null && !high.mac.equals(scanned.getMac()); ) scanned = found.poll(10, TimeUnit.SECONDS);
            assertNotNull(scanned);
            wileHandler.stopDiscovery();
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            // Standard output is captured with autoflush until it is restored below, so log holds
            // everything setup prints.
            System.setOut(new PrintStream(log, true));
            Setup keys = new Setup();
            wileHandler.setupWileDevice(scanned, keys);
            keys.await("stop");
            wileHandler.setWifiPwd(3, "Home-AP", "ap-pass-1");
            keys.await("progress 90");
            System.setOut(out);
            // The host and the location uuid stay readable while the secret fields show as ***.
            // The second check accepts any signed integer at the end of the MQTT line.
            assertTrue(log.toString().contains("setCloudInfo:  api.iot-cloud.example *** " + noAppKeys + " ***\n"), "cloud secrets logged");
            assertTrue(log.toString().matches("(?s).*setMqttUrl:  2 \\*\\*\\* \\*\\*\\* -?\\d+\n.*"), "MQTT secrets logged");
        } finally {
            System.setOut(out);
            wile.stop();
            high.stop();
            h.stop();
        }
    }

    /** Records the setup callback's events; await fails when the event does not come. */
    static final class Setup implements SetupDeviceWileCallback {
        /**
         * Scan results go to ssids instead of events, so await never has to skip past them.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        final List<String> ssids = new CopyOnWriteArrayList<>();

        /**
         * Each poll waits up to 20 s, and events other than the wanted one are dropped. A timeout
         * (null) or any failure event fails the test. For example, waiting for "stop" with
         * "progress 10" and then "stop" queued consumes both.
         */
        void await(String event) throws InterruptedException {
            for (String e = events.poll(20, TimeUnit.SECONDS); !event.equals(e); e = events.poll(20, TimeUnit.SECONDS)) {
                if (e == null || e.startsWith("failure")) fail("waiting for " + event + ", got " + e);
            }
        }

        public void onProgress(String mac, int percent, String message) {
            events.add("progress " + percent);
        }

        public void onWifiScanned(String ssid, int rssi, int status) {
            ssids.add(ssid);
        }

        public void onWifiSsidInfo(int status, String ssid) {
            // No step awaits these events, so await discards them.
            events.add("ssid " + status + " " + ssid);
        }

        public void onWifiStopScanned() {
            events.add("stop");
        }

        public void onWifiSetted() {
            events.add("set");
        }

        public void onSetupFailure(int errorCode, String message) {
            events.add("failure " + errorCode + " " + message);
        }
    }
}
