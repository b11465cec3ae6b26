/*
 * Drives the device handler through one device's life in a home that holds one two-element device:
 * listing, renaming the device and an element, moving it into a new room, removing an element,
 * linking, and deleting. Most steps pair a success with a failing call, so both callback paths are
 * checked. All steps share the one device and run in order: the move uses the room just created,
 * and the deletion comes last so that earlier steps still find the device.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import standin.DeviceStandIn;

/** J11: devices of the current home: read, rename, move, link, remove an element, delete. */
class DeviceTest {
    @Test
    void readsRenamesMovesLinksAndDeletes() throws Exception {
        // The harness is built before the try block so that finally can stop it even when an
        // assertion throws.
        Harness h = new Harness();
        try {
            String user = "dan@example.test";
            // signInWithDevice starts the SDK, signs up, stores a home and this device record in
            // the cloud, registers the device on MQTT and signs in with that home current. The
            // uuid and homeId read below are the ones the cloud assigned.
            DeviceStandIn.Device device = h.signInWithDevice(user,
                    "{\"label\":\"Switch\",\"productId\":\"p-1\",\"elementIds\":[1,2],\"features\":[1],\"nwkAddr\":\"0002\",\"protocolCtl\":20,"
                            + "\"elementInfos\":{\"1\":{\"label\":\"a\"},\"2\":{\"label\":\"b\"}}}");
            // Only the seeded device is in the home, so getAll lists exactly its uuid and the
            // controllable list has one entry.
            assertEquals(List.of(device.uuid), h.sdk.deviceHandler().getAll().stream().map(IoTDevice::getUuid).toList());
            assertEquals(1, h.sdk.deviceHandler().getByControlable().size());

            Harness.Answer<IoTDevice> renamed = new Harness.Answer<>();
            h.sdk.deviceHandler().updateDeviceLabel(device.uuid, "Lamp", null, renamed);
            assertEquals("Lamp", renamed.value().getLabel());
            Harness.Answer<IoTDevice> elementRenamed = new Harness.Answer<>();
            // A null device label with an element map changes only element 1. The earlier rename
            // persists, so the joined check reads "Lamp c".
            h.sdk.deviceHandler().updateDeviceLabel(device.uuid, null, new HashMap<>(Map.of(1, "c")), elementRenamed);
            IoTDevice labels = elementRenamed.value();
            assertEquals("Lamp c", labels.getLabel() + " " + labels.getElementInfos().get(1).getLabel());
            Harness.Answer<IoTDevice> unknownDevice = new Harness.Answer<>();
            h.sdk.deviceHandler().updateDeviceLabel("no-such-device", "Lamp", null, unknownDevice);
            // An unknown uuid gets failure code -1; failureCode fails the test if a value arrives
            // instead.
            assertEquals(-1, unknownDevice.failureCode());

            Harness.Answer<Group> room = new Harness.Answer<>();
            Group kitchen = new Group();
            kitchen.setLabel("Kitchen");
            kitchen.setLocationId(device.homeId);
            // The room is created in the device's home, and its cloud-assigned uuid is the target
            // of the move.
            h.sdk.groupHandler().addGroup(kitchen, room);
            String roomId = room.value().getUuid();
            Harness.Answer<IoTDevice> moved = new Harness.Answer<>();
            h.sdk.deviceHandler().setDeviceGroup(device.uuid, roomId, moved);
            assertEquals(roomId, moved.value().getGroupId());
            // Besides storing the group id, the move must have sent the device a frame matching
            // these three values.
            assertNotNull(device.lastFrame(0x0A, 0x04, 0x0A));
            assertEquals(1, h.sdk.deviceHandler().getByGroup(roomId).size());
            Harness.Answer<IoTDevice> unknownRoom = new Harness.Answer<>();
            h.sdk.deviceHandler().setDeviceGroup(device.uuid, "no-such-room", unknownRoom);
            assertEquals(-1, unknownRoom.failureCode());

            Harness.Answer<IoTDevice> element = new Harness.Answer<>();
            // Removing element 2 leaves only element 1 in the returned element map, and a frame
            // goes to the device.
            h.sdk.deviceHandler().deleteElementDevice(device.uuid, 2, element);
            assertEquals(List.of(1), List.copyOf(element.value().getElementInfos().keySet()));
            assertNotNull(device.lastFrame(0x0A, 0x04, 0x08));
            Harness.Answer<IoTDevice> lacking = new Harness.Answer<>();
            // An element id the device lacks fails with code 1, distinct from the -1 returned for
            // an unknown device just below.
            h.sdk.deviceHandler().deleteElementDevice(device.uuid, 9, lacking);
            assertEquals(1, lacking.failureCode());
            Harness.Answer<IoTDevice> noElementOwner = new Harness.Answer<>();
            h.sdk.deviceHandler().deleteElementDevice("no-such-uuid", 2, noElementOwner);
            assertEquals(-1, noElementOwner.failureCode());

            Harness.Answer<Boolean> linked = new Harness.Answer<>();
            // Linking the device to itself is enough for getLinkedDevice to return it.
            h.sdk.deviceHandler().setLinkedDevices(device.uuid, new String[]{device.uuid}, linked);
            assertEquals(Boolean.TRUE, linked.value());
            assertEquals(List.of(device.uuid), h.sdk.deviceHandler().getLinkedDevice(device.uuid).stream().map(IoTDevice::getUuid).toList());

            Harness.Answer<Boolean> notStored = new Harness.Answer<>();
            h.sdk.deviceHandler().delete("no-such-uuid", notStored);
            assertEquals(-1, notStored.failureCode());
            Harness.Answer<Boolean> deleted = new Harness.Answer<>();
            h.sdk.deviceHandler().delete(device.uuid, deleted);
            assertEquals(Boolean.TRUE, deleted.value());
            // The local record is gone as soon as the delete callback answers, but the frame to
            // the device may come later.
            assertNull(h.sdk.deviceHandler().get(device.uuid));
            // Polls up to 50 times at 100 ms, about 5 seconds, for the delete frame before
            // asserting it.
            for (int i = 0; i < 50 && device.lastFrame(0x0A, 0x04, 0x06) == null; i++) Thread.sleep(100);
            assertNotNull(device.lastFrame(0x0A, 0x04, 0x06));
            assertTrue(h.sdk.deviceHandler().getAll().isEmpty());
        } finally {
            h.stop();
        }
    }
}
