/*
 * Provisions BLE mesh nodes through a home's mesh hub and checks where provisioning fails.
 * signInWithHub puts the product model, a home, a hub and a room in the cloud before signing in.
 * readyNode finds the hub, loads its network and discovers the node, and each test then connects,
 * sets up and completes the device. Every handler step reports into the shared Events queue, and
 * the tests read exactly as many events as each step should produce, so an extra or missing event
 * shifts or times out the next read.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import rogo.iot.module.rogocore.sdk.callback.ConnectMeshDeviceCallback;
import rogo.iot.module.rogocore.sdk.callback.LoadMeshNwkCallback;
import rogo.iot.module.rogocore.sdk.callback.SetupDeviceMeshCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTBleScanned;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.handler.ConfigMeshHandler;
import standin.DeviceStandIn;
import standin.MeshNodeStandIn;

/** J18: a BLE mesh node provisioned through the home's mesh hub, and the provisioner's error paths. */
class MeshTest {
    private static final String MODEL_ID = "RDSWBM0302010001";
    /**
     * Put into the cloud in signInWithHub before the SDK starts; it has one element, 0, with
     * attribute 1.
     */
    private static final String MODEL = "{\"modelId\":\"" + MODEL_ID + "\",\"name\":\"Mesh switch\",\"baseInfo\":[2,32,101],"
            + "\"categoryInfo\":[2,1,0],\"extraInfo\":{\"elmInfos\":{\"0\":{\"attrs\":[1]}}}}";
    /**
     * Mesh keys set on the hub record, and on the home record too when homeKeys is true.
     */
    private static final String KEYS = "{\"uuid\":\"9f0c4e6a-52b1-4d0e-8d55-3c1f0b7a2e61\","
            + "\"networkKeys\":[\"00112233445566778899aabbccddeeff\"],\"appKeys\":[\"ffeeddccbbaa99887766554433221100\"]}";
    /**
     * The hub's mesh address; the first node's addresses start right after it.
     */
    private static final int HUB_ADDR = 100;
    private static final int FIRMWARE = 0x01020304;

    @Test
    void provisionsANodeAndAddsItToARoom() throws Exception {
        Harness h = new Harness();
        try {
            // The third argument matches how many addresses the node receives: 2 here gives 101
            // and 102, and 1 for the second node gives 103.
            MeshNodeStandIn node = new MeshNodeStandIn("C0:FF:EE:00:00:01", MODEL_ID, 2, FIRMWARE, MeshProvisioner.SECURE_CODE);
            JSONObject room = signInWithHub(h, "mia@example.test", node, true);
            ConfigMeshHandler mesh = h.sdk.configMeshHandler();
            Events e = new Events();
            IoTBleScanned scanned = readyNode(mesh, room.getString("hub"), e);
            mesh.connectMeshDevice(scanned, e);
            // Connecting reports exactly three events and ends with identified before setup
            // starts.
            assertEquals(List.of("connecting", "connected", "identified"), e.next(3));

            mesh.setupMeshDevice(e);
            // Setup reports progress 20, 30, then 50 to 90 with no 40, then completion: eight
            // events in all.
            assertEquals(List.of("20", "30", "50", "60", "70", "80", "90", "configured"), e.next(8));
            Harness.Answer<IoTDevice> added = new Harness.Answer<>();
            // Completion names the device and puts it in the room; its uuid is looked up in the
            // device handler to check what was stored.
            mesh.completeAddDevice("Switch", room.getString("uuid"), 0, added);
            DeviceEntity device = (DeviceEntity) h.sdk.deviceHandler().get(added.value().getUuid());
            // the cloud gives the address after the hub's (100)
            assertArrayEquals(new int[]{101, 102}, device.getElementIds());
            assertEquals("1.2.3.4", device.getFirmVer());
            assertEquals(room.getString("uuid"), device.getGroupId());
            assertEquals(List.of("CfgAppKeyToNode", "CfgAppKeyToModel", "CfgNwkTransmittion", "CfgNwkTTl", "CfgSetHubAddr",
                    "CfgCfmSercure", "CfgSubcribe"), node.configured);
            // The node is subscribed to the room's element id, taken from the room record the
            // cloud returned.
            assertEquals(List.of(room.getInt("elementId")), node.subscriptions);

            // the next node's addresses follow the first node's
            MeshNodeStandIn second = new MeshNodeStandIn("C0:FF:EE:00:00:03", MODEL_ID, 1, FIRMWARE, MeshProvisioner.SECURE_CODE);
            // Put in range after the first node has been added; the discovery below then reports
            // it.
            h.platform.addMeshNode(second);
            AtomicReference<IoTBleScanned> found = new AtomicReference<>();
            // found is read right after the call, so the test expects discovery to report before
            // it returns.
            mesh.discoveryMeshDevice(found::set);
            mesh.connectMeshDevice(found.get(), e);
            assertEquals(List.of("connecting", "connected", "identified"), e.next(3));
            mesh.setupMeshDevice(e);
            assertEquals("configured", e.next(8).get(7));
            Harness.Answer<IoTDevice> next = new Harness.Answer<>();
            mesh.completeAddDevice("Switch 2", room.getString("uuid"), 0, next);
            // Allocation goes on from the first node's last address, 102, so one element gets 103.
            assertArrayEquals(new int[]{103}, ((DeviceEntity) h.sdk.deviceHandler().get(next.value().getUuid())).getElementIds());
        } finally {
            h.stop();
        }
    }

    @Test
    void failsOnAnUnansweredHubARefusedStepAndAProvisionedNode() throws Exception {
        Harness h = new Harness();
        try {
            // the node's secure code is not the provisioner's: CfmSecure keeps failing
            MeshNodeStandIn node = new MeshNodeStandIn("C0:FF:EE:00:00:02", MODEL_ID, 1, FIRMWARE, MeshProvisioner.SECURE_CODE + 1);
            // a home without extraInfo: the addresses come from the hub
            String hub = signInWithHub(h, "noa@example.test", node, false).getString("hub");
            ConfigMeshHandler mesh = h.sdk.configMeshHandler();
            Events e = new Events();
            // Here the load comes before checkMeshGatewayAvailable and fails; readyNode runs the
            // check first, and the same load then succeeds.
            mesh.loadGatewayMeshNwkForSetup(hub, e);
            assertEquals("load failed -1 Gateway is not available", e.next());

            IoTBleScanned scanned = readyNode(mesh, hub, e);
            mesh.connectMeshDevice(scanned, e);
            assertEquals(List.of("connecting", "connected", "identified"), e.next(3));
            mesh.setupMeshDevice(e);
            // After the same progress steps, the eighth event is a setup failure with code 10
            // instead of configured.
            assertEquals(List.of("20", "30", "50", "60", "70", "80", "90", "setup failed 10"), e.next(8));

            mesh.connectMeshDevice(scanned, e);
            // Connecting again after the failed setup gets as far as connected, then fails with
            // code 5.
            assertEquals(List.of("connecting", "connected", "connect failed 5"), e.next(3));

            // cancelling resets the node and drops the provisioner: a connect needs the network again
            mesh.cancelSetupMeshDevice();
            mesh.connectMeshDevice(scanned, e);
            // With the provisioner dropped, connecting fails at once with -1, before any
            // connecting event.
            assertEquals("connect failed -1", e.next());
            mesh.loadGatewayMeshNwkForSetup(hub, e);
            assertEquals("loaded", e.next());
            mesh.connectMeshDevice(scanned, e);
            assertEquals(List.of("connecting", "connected", "identified"), e.next(3));
        } finally {
            h.stop();
        }
    }

    /**
     * Signs up and in with a home whose mesh keys, when homeKeys, are those of its hub (played by
     * the device stand-in), a room and the node in range. Answers the room, with the hub's uuid
     * under "hub".
     */
    private static JSONObject signInWithHub(Harness h, String user, MeshNodeStandIn node, boolean homeKeys) throws Exception {
        // All cloud records are written, and the hub and node put in place, before signIn, so the
        // sign-in starts with the home, hub and room already present.
        h.cloud.addProductModel(MODEL);
        h.start();
        h.signUp(user);
        // Without homeKeys the home has no extraInfo, so its mesh keys exist only on the hub
        // record.
        String home = h.cloud.putRecord(user, "location",
                homeKeys ? "{\"label\":\"Home\",\"extraInfo\":{\"bleMesh\":" + KEYS + "}}" : "{\"label\":\"Home\"}").getString("uuid");
        JSONObject hub = h.cloud.putRecord(user, "device", "{\"label\":\"Hub\",\"productId\":\"hub-1\",\"srcAddr\":" + HUB_ADDR
                + ",\"locationId\":\"" + home + "\",\"extraInfo\":{\"bleMesh\":" + KEYS + "}}");
        JSONObject room = h.cloud.putRecord(user, "group", "{\"label\":\"Hall\",\"locationId\":\"" + home + "\"}");
        // A new DeviceStandIn on the cloud's MQTT URL answers for the hub record added next.
        h.devices = new DeviceStandIn(h.cloud.mqttUrl());
        h.devices.add(hub);
        h.platform.addMeshNode(node);
        h.signIn(user, home);
        // JSONObject.put returns the same object, so the room record is returned with the hub's
        // uuid added under hub.
        return room.put("hub", hub.getString("uuid"));
    }

    /** Finds the hub, loads its network and finds the node: the scanned node. */
    private static IoTBleScanned readyNode(ConfigMeshHandler mesh, String hub, Events e) throws Exception {
        // The check reports each available hub through the lambda into the same queue, so it is
        // read with next() like the other events.
        mesh.checkMeshGatewayAvailable(uuid -> e.events.add("available " + uuid));
        assertEquals("available " + hub, e.next());
        mesh.loadGatewayMeshNwkForSetup(hub, e);
        assertEquals("loaded", e.next());
        AtomicReference<IoTBleScanned> found = new AtomicReference<>();
        mesh.discoveryMeshDevice(found::set);
        assertNotNull(found.get());
        return found.get();
    }

    /** What the mesh handler reports, in order: progress as its percent, failures as "... code". */
    static final class Events implements LoadMeshNwkCallback, ConnectMeshDeviceCallback, SetupDeviceMeshCallback {
        /**
         * Filled from SDK callback threads and drained by next() on the test thread; the blocking
         * queue lets next() wait for an event.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        public void onLoadMeshNwkSuccess() {
            events.add("loaded");
        }

        public void onLoadMeshNwkFailure(int errorCode, String message) {
            events.add("load failed " + errorCode + " " + message);
        }

        public void onConnecting() {
            events.add("connecting");
        }

        public void onConnected() {
            events.add("connected");
        }

        public void onDeviceIdentifiedAndReadyForSetup() {
            events.add("identified");
        }

        public void onConnectionFailure(int errorCode, String message) {
            // The message is dropped, so only the code is compared.
            events.add("connect failed " + errorCode);
        }

        /**
         * mac and status are ignored; only the percent is queued.
         */
        public void onSetupMeshProgressStatus(String mac, int percent, String status) {
            events.add(String.valueOf(percent));
        }

        public void onSetupMeshConfigurationCompleted() {
            events.add("configured");
        }

        public void onSetupFailure(int errorCode, String message) {
            events.add("setup failed " + errorCode);
        }

        /**
         * Waits up to 20 s for one event and fails the test on a timeout.
         */
        String next() throws InterruptedException {
            String event = events.poll(20, TimeUnit.SECONDS);
            if (event == null) fail("no event");
            return event;
        }

        /**
         * Reads exactly count events in order; a missing one fails after its own 20 s wait.
         */
        List<String> next(int count) throws InterruptedException {
            String[] got = new String[count];
            for (int i = 0; i < count; i++) got[i] = next();
            return List.of(got);
        }
    }
}
