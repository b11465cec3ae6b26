/*
 * Runs the group handler through a room's life in the device's home. It adds and renames the room,
 * binds the device to it by name, binds and unbinds an element as a control member, then deletes
 * the room twice. Binding depends on the device answering: while device.silent is set, the bind
 * reports false and leaves the group id unset. Frame checks and member lists confirm both what
 * reached the device and what was stored.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import rogo.iot.module.rogocore.sdk.entity.IoTGroup;
import rogo.iot.module.rogocore.sdk.entity.IoTGroupMember;
import standin.DeviceStandIn;

/** J10: rooms of the current home and their members. */
class GroupTest {
    @Test
    void addsRenamesBindsMembersAndDeletesRooms() throws Exception {
        Harness h = new Harness();
        try {
            DeviceStandIn.Device device = h.signInWithDevice("gus@example.test",
                    "{\"label\":\"Switch\",\"elementIds\":[1,2],\"nwkAddr\":\"0003\",\"protocolCtl\":20}");
            Harness.Answer<Group> added = new Harness.Answer<>();
            Group room = new Group();
            room.setLabel("Hall");
            room.setLocationId(device.homeId);
            h.sdk.groupHandler().addGroup(room, added);
            // The room returned by addGroup carries the cloud's uuid, so it replaces the local
            // object for the later calls.
            room = added.value();
            Harness.Answer<Group> renamed = new Harness.Answer<>();
            h.sdk.groupHandler().updateGroup(room.getUuid(), "Lobby", "lobby", renamed);
            assertEquals("Lobby", renamed.value().getLabel());
            Harness.Answer<Group> unknown = new Harness.Answer<>();
            h.sdk.groupHandler().updateGroup("no-such-room", "Lobby", "lobby", unknown);
            assertEquals(-1, unknown.failureCode());
            // After the failed update the list still holds only the renamed room.
            assertEquals(List.of("Lobby"), h.sdk.groupHandler().getAll().stream().map(IoTGroup::getLabel).toList());

            // Cast to DeviceEntity to read its group id; this same object is passed to every bind
            // and unbind call below.
            DeviceEntity entity = (DeviceEntity) h.sdk.deviceHandler().get(device.uuid);
            device.silent = true;
            Harness.Answer<Boolean> unanswered = new Harness.Answer<>();
            // With the device silent, the bind answers false as a value rather than failing, and
            // the entity's group id stays null.
            h.sdk.groupHandler().bindGroupByName(entity, device.homeId, room, unanswered);
            assertEquals(Boolean.FALSE, unanswered.value());
            assertNull(entity.getGroupId());
            device.silent = false;
            Harness.Answer<Boolean> bound = new Harness.Answer<>();
            h.sdk.groupHandler().bindGroupByName(entity, device.homeId, room, bound);
            assertEquals(Boolean.TRUE, bound.value());
            // Once the device answers, the stored record holds the room's uuid.
            assertEquals(room.getUuid(), ((DeviceEntity) h.sdk.deviceHandler().get(device.uuid)).getGroupId());

            Harness.Answer<Boolean> member = new Harness.Answer<>();
            // Binding element 2 sends a frame to the device and stores one member naming this
            // device and that element.
            h.sdk.groupHandler().bindGroupCtlMember(entity, new int[]{2}, room, member);
            assertEquals(Boolean.TRUE, member.value());
            assertNotNull(device.lastFrame(0x0A, 0x04, 0x0C));
            IoTGroupMember stored = h.sdk.groupHandler().getMembers(room.getUuid()).iterator().next();
            assertEquals(device.uuid, stored.getDeviceId());
            assertArrayEquals(new int[]{2}, stored.getElms());
            // The frame count before the empty bind: an empty element array answers false and
            // sends nothing.
            int frames = device.received.size();
            Harness.Answer<Boolean> empty = new Harness.Answer<>();
            h.sdk.groupHandler().bindGroupCtlMember(entity, new int[0], room, empty);
            assertEquals(Boolean.FALSE, empty.value());
            assertEquals(frames, device.received.size());

            Harness.Answer<Boolean> unbound = new Harness.Answer<>();
            // Unbinding sends its frame and clears the room's members; a second unbind on the now
            // empty room still answers true.
            h.sdk.groupHandler().unboundGroupMember(entity, room, unbound);
            assertEquals(Boolean.TRUE, unbound.value());
            assertNotNull(device.lastFrame(0x0A, 0x04, 0x0B));
            assertTrue(h.sdk.groupHandler().getMembers(room.getUuid()).isEmpty());
            Harness.Answer<Boolean> unboundAgain = new Harness.Answer<>();
            h.sdk.groupHandler().unboundGroupMember(entity, room, unboundAgain);
            assertEquals(Boolean.TRUE, unboundAgain.value());

            Harness.Answer<Group> deleted = new Harness.Answer<>();
            h.sdk.groupHandler().deleteGroup(room.getUuid(), deleted);
            assertEquals(room.getUuid(), deleted.value().getUuid());
            Harness.Answer<Group> again = new Harness.Answer<>();
            // Deleting a room that is already gone answers a null value, not a failure, and no
            // rooms remain.
            h.sdk.groupHandler().deleteGroup(room.getUuid(), again);
            assertNull(again.value());
            assertTrue(h.sdk.groupHandler().getAll().isEmpty());
        } finally {
            h.stop();
        }
    }
}
