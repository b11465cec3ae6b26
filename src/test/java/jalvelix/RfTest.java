/*
 * Exercises the RF handler on a signed-in hub. An extra hub that neither the cloud nor the SDK
 * knows is put in the same home, and only the known hub must report as available. Two RF devices
 * are paired one after the other, and the first is added to the hub as an element. Finally the hub
 * stops answering, and the add is checked to fail and leave no element.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTPairedRfDevice;
import rogo.iot.module.rogocore.sdk.handler.ConfigRfHandler;
import standin.DeviceStandIn;

/** J22: the home's RF hub is found (an unknown hub is not), pairs an RF device, then from its report another, and one becomes an element of the hub. */
class RfTest {
    @Test
    void findsPairsAndAddsRfDevices() throws Exception {
        Harness h = new Harness();
        try {
            DeviceStandIn.Device hub = h.signInWithDevice("rex@example.test", ZigbeeTest.HUB);
            // a hub in the same home that the cloud and the SDK do not know
            h.devices.add(new JSONObject().put("userId", hub.userId).put("uuid", "00ff").put("locationId", hub.homeId)
                    .put("eid", 900).put("productInfos", List.of(0, 10, 0)));
            ConfigRfHandler rf = h.sdk.configRfHandler();

            List<String> available = new CopyOnWriteArrayList<>();
            rf.checkNetworkAvailable(available::add);
            for (int i = 0; i < 30 && available.isEmpty(); i++) Thread.sleep(100);
            // After the first report the test waits one more second, so a late report from the
            // unknown hub would still reach the list before the assertion.
            Thread.sleep(1000);
            assertEquals(List.of(hub.uuid), available);

            hub.toPair.add(new JSONObject("{\"name\":\"Remote\",\"typeName\":\"remote\",\"address\":5,\"type\":2,\"model\":7,\"status\":1,\"commands\":[1,2,3]}"));
            BlockingQueue<IoTPairedRfDevice> paired = new LinkedBlockingQueue<>();
            // the next pairing is started from the first one's report
            rf.startPairingRf(hub.uuid, 30, 7, device -> {
                paired.add(device);
                hub.toPair.add(new JSONObject("{\"name\":\"Bell\",\"typeName\":\"bell\",\"address\":6,\"type\":3,\"model\":7,\"status\":1,\"commands\":[1]}"));
                rf.startPairingRf(hub.uuid, 30, 7, paired::add);
            });
            IoTPairedRfDevice remote = paired.poll(20, TimeUnit.SECONDS);
            assertNotNull(remote);
            assertEquals("Remote remote 5 2 7 1", remote.getName() + " " + remote.getTypeName() + " " + remote.getAddress() + " "
                    + remote.getDeviceType() + " " + remote.getModel() + " " + remote.getStatus());
            IoTPairedRfDevice bell = paired.poll(20, TimeUnit.SECONDS);
            assertNotNull(bell);
            assertEquals("Bell 6", bell.getName() + " " + bell.getAddress());
            byte[] start = hub.lastFrame(0x0A, 0xC4, 0xC1);
            // The start frame carries the 7 in byte 3 and the 30 in byte 4, the reverse of the
            // argument order.
            assertArrayEquals(new byte[]{7, 30}, new byte[]{start[3], start[4]});

            Harness.Answer<IoTDevice> added = new Harness.Answer<>();
            rf.addRfDevice(hub.uuid, "Gate remote", "p-rf", remote, added);
            // An RF device is added as part of the hub, so the answer carries the hub's uuid.
            assertEquals(hub.uuid, added.value().getUuid());
            assertNotNull(hub.lastFrame(0x0A, 0x04, 0x07));
            IoTDevice stored = (IoTDevice) h.sdk.deviceHandler().get(hub.uuid);
            // The element is keyed by the device's RF address, 5, with the label given to
            // addRfDevice and the remote's commands 1, 2, 3 as its attributes.
            assertEquals("Gate remote", stored.getElementInfos().get(5).getLabel());
            assertArrayEquals(new int[]{1, 2, 3}, stored.getElementInfos().get(5).getAttrs());

            hub.silent = true;
            Harness.Answer<IoTDevice> unanswered = new Harness.Answer<>();
            rf.addRfDevice(hub.uuid, "Door bell", "p-rf", bell, unanswered);
            // With the hub silent the add fails with code 0, and the bell's address 6 gets no
            // element.
            assertEquals(0, unanswered.failureCode());
            assertNull(((IoTDevice) h.sdk.deviceHandler().get(hub.uuid)).getElementInfos().get(6));
        } finally {
            h.stop();
        }
    }
}
