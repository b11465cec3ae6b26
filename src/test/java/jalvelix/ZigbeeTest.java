/*
 * Pairs and adds Zigbee devices through a hub that Harness signs in with. checkNetworkAvailable
 * must report the hub's uuid. The first pairing run reports a known product; its callback then
 * queues an unknown device on the hub and starts a second run from inside onPairedDevice. After
 * pairing stops, an add with a product missing from the catalogue fails with -1. The same setup
 * info with the catalogued product then succeeds, with the hub as root.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import rogo.iot.module.rogocore.sdk.callback.PairZigbeeDeviceCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTPairedZigbeeDevice;
import rogo.iot.module.rogocore.sdk.entity.SetupDeviceInfo;
import rogo.iot.module.rogocore.sdk.handler.ConfigZigbeeHandler;
import standin.DeviceStandIn;

/** J21: a hub's Zigbee network is found, pairs a known device, then from its report an unknown one, stops, and a paired device is added. */
class ZigbeeTest {
    /**
     * This hub record is passed to signInWithDevice; its uuid is the target of every later handler
     * call.
     */
    static final String HUB = "{\"label\":\"Hub\",\"productId\":\"p-hub\",\"productInfos\":[0,10,0],\"elementIds\":[1],"
            + "\"elementInfos\":{\"1\":{\"label\":\"hub\"}},\"nwkAddr\":\"0001\",\"protocolCtl\":20}";

    @Test
    void findsPairsAndAddsZigbeeDevices() throws Exception {
        Harness h = new Harness();
        try {
            // The expected productInfos {7, 9, 3} at the end match baseInfo's last value,
            // categoryInfo's first value and the subtype 3 set on the setup info.
            h.cloud.addProductModel("{\"modelId\":\"DQMTZB01000101\",\"name\":\"Curtain\",\"baseInfo\":[3,40,7],\"categoryInfo\":[9,1,0],"
                    + "\"extraInfo\":{\"attrs\":[1,2],\"elmInfos\":{\"1\":{\"label\":\"curtain\",\"attrs\":[1,2]}}}}");
            DeviceStandIn.Device hub = h.signInWithDevice("zoe@example.test", HUB);
            ConfigZigbeeHandler zigbee = h.sdk.configZigbeeHandler();

            BlockingQueue<String> available = new LinkedBlockingQueue<>();
            zigbee.checkNetworkAvailable(available::add);
            assertEquals(hub.uuid, available.poll(10, TimeUnit.SECONDS));

            // toPair holds what the hub reports on its next pairing; this entry names a catalogued
            // product by addr and productId.
            hub.toPair.add(new JSONObject("{\"addr\":\"1a2b\",\"productId\":\"DQMTZB01000101\",\"type\":5}"));
            // the next pairing is started from the first one's report
            Pairing unknown = new Pairing();
            Pairing known = new Pairing();
            // next runs inside known's onPairedDevice, after its report is queued, so the second
            // pairing starts while the first callback is still running.
            known.next = () -> {
                hub.toPair.add(new JSONObject("{\"ieee\":\"00124b0001020304\",\"name\":\"Sensor\",\"manufacturer\":\"Acme\",\"nwkAddr\":4660}"));
                zigbee.startPairingZigbee(hub.uuid, 30, 0, unknown);
            };
            zigbee.startPairingZigbee(hub.uuid, 30, 1, known);
            // The report carries name, model id and channel; here the addr "1a2b" is the name and
            // type 5 the channel.
            assertEquals("paired 1a2b DQMTZB01000101 5", known.take());
            assertEquals("unknown 00124b0001020304 Sensor Acme", unknown.take());
            byte[] start = hub.lastFrame(0x0A, 0xC3, 0xC1);
            // Bytes 3 and 4 of the start frame must be 0 and 30, the pairing time of 30 as two
            // big-endian bytes.
            assertArrayEquals(new byte[]{0, 30}, new byte[]{start[3], start[4]});

            zigbee.stopPairingZigbee(hub.uuid);
            // The frame may come after stopPairingZigbee returns, so this polls up to 50 times at
            // 100 ms (about 5 s).
            for (int i = 0; i < 50 && hub.lastFrame(0x0A, 0xC3, 0xC2) == null; i++) Thread.sleep(100);
            assertNotNull(hub.lastFrame(0x0A, 0xC3, 0xC2));

            SetupDeviceInfo setup = new SetupDeviceInfo();
            setup.setMac("00124b000a0b0c0d");
            setup.setLabel("Curtain");
            setup.setProductId("DQMTZB01000101");
            // 0x1a2b is read back below as the hex string "1a2b".
            setup.setNwkAddr(0x1a2b);
            setup.setDeviceSubType(3);
            // a product with no model in the catalogue fails the add
            setup.setProductId("DQMTZB01000199");
            Harness.Auth noModel = new Harness.Auth();
            zigbee.addZigbeeDevice(hub.uuid, setup, noModel);
            assertEquals(-1, noModel.failureCode());
            setup.setProductId("DQMTZB01000101");
            Harness.Auth added = new Harness.Auth();
            zigbee.addZigbeeDevice(hub.uuid, setup, added);
            assertNull(added.await());
            // Finds the added device by label in the SDK's device list; orElseThrow fails the test
            // if it is missing.
            IoTDevice curtain = h.sdk.deviceHandler().getAll().stream().filter(d -> "Curtain".equals(d.getLabel())).findFirst().orElseThrow();
            assertEquals(hub.uuid, curtain.getRootUuid());
            assertEquals("1a2b", curtain.getNwkAddr());
            assertArrayEquals(new int[]{7, 9, 3}, curtain.getProductInfos());
        } finally {
            h.stop();
        }
    }

    /** The first report of a pairing. */
    static final class Pairing implements PairZigbeeDeviceCallback {
        private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        /** Started from inside onPairedDevice, after the report. */
        volatile Runnable next;

        /**
         * Waits up to 20 s for the next report and fails the test on a timeout.
         */
        String take() throws InterruptedException {
            String r = reports.poll(20, TimeUnit.SECONDS);
            assertNotNull(r, "no pairing report");
            return r;
        }

        public void onPairedDevice(IoTPairedZigbeeDevice device) {
            reports.add("paired " + device.getName() + " " + device.getProductModel().getModelId() + " " + device.getChannel());
            // next runs after the report is queued, so take sees the first report even though the
            // second pairing starts from here.
            if (next != null) next.run();
        }

        public void onPairedUnknownDevice(String ieeeAddrHex, String name, String manufacturer) {
            reports.add("unknown " + ieeeAddrHex + " " + name + " " + manufacturer);
        }
    }
}
