/*
 * Signs in with the one device described by DEVICE. It checks the acks for device control and a
 * refused command, then decodes the target element id from the frames that room and home commands
 * produce.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import rogo.iot.module.rogocore.sdk.callback.AckStatusCallback;
import rogo.iot.module.rogocore.sdk.define.IoTAckStatus;
import standin.DeviceStandIn;

/** J12: control of a device, a room and the whole home. */
class ControlTest {
    /**
     * The device has elements 1 and 2; the controls below address element 2.
     */
    private static final String DEVICE = "{\"label\":\"Lamp\",\"productId\":\"p-1\",\"elementIds\":[1,2],\"nwkAddr\":\"0002\",\"protocolCtl\":20}";

    @Test
    void controlsADeviceARoomAndTheHome() throws Exception {
        Harness h = new Harness();
        try {
            DeviceStandIn.Device device = h.signInWithDevice("cora@example.test", DEVICE);
            Ack unknown = new Ack();
            // The unknown uuid is sent first; unknown.status is checked only after the real
            // control has been acked, and it is still null.
            h.sdk.controlHandler().controlDevice("no-such-uuid", 0, false, unknown, 1, 1);
            Ack on = new Ack();
            h.sdk.controlHandler().controlDevice(device.uuid, 2, 0, false, on, 1, 1);
            assertEquals(IoTAckStatus.RepliedStatusSuccess, on.await());
            assertEquals(1, device.received.size());
            assertArrayEquals(new int[]{1, 1}, device.state.get(2));
            assertNull(unknown.status);

            Ack refused = new Ack();
            // Element 9 is not one of the device's elements 1 and 2; the reply is a failure with
            // value 1.
            h.sdk.controlHandler().controlDevice(device.uuid, 9, 0, false, refused, 1, 1);
            assertEquals(IoTAckStatus.RepliedStatusFailure, refused.await());
            assertEquals(1, refused.value);

            Harness.Answer<Group> room = new Harness.Answer<>();
            Group kitchen = new Group();
            kitchen.setLabel("Kitchen");
            kitchen.setLocationId(device.homeId);
            h.sdk.groupHandler().addGroup(kitchen, room);
            Group group = room.value();
            // The ack callbacks are null, so these calls are checked only through the frames
            // recorded for the home.
            h.sdk.controlHandler().controlGroup2(group, 0, 0, false, null, 1, 0);
            h.sdk.controlHandler().controlLocation2(h.sdk.locationHandler().getCurrentLocation(), 0, 0, false, null, 1, 0);
            for (int i = 0; i < 50 && h.devices.locFrames(device.homeId).size() < 2; i++) Thread.sleep(100);
            List<byte[]> frames = h.devices.locFrames(device.homeId);
            // The room frame names the group's own element id, and the home frame names 49152.
            assertEquals(List.of(group.getElementId(), 49152), frames.stream().map(ControlTest::target).toList());
        } finally {
            h.stop();
        }
    }

    /** The element id a control frame names in its [44 eid protoCtl elm] block. */
    private static int target(byte[] frame) {
        // Checking the three header bytes first makes a frame of another kind fail here instead of
        // yielding a wrong id.
        assertTrue(frame[0] == 0x09 && frame[1] == 0x01 && frame[2] == 0x00);
        MsgBlockReader in = new MsgBlockReader();
        in.parseWithHeader(frame);
        // Reads past the type-128 array so the next read lands on the type-68 array, whose first
        // entry is the element id.
        in.readIntArrayType128();
        return in.readIntArrayType68()[0];
    }

    /** An ack callback that can be waited on. */
    private static final class Ack extends AckStatusCallback {
        private final CountDownLatch latch = new CountDownLatch(1);
        /**
         * volatile so the test thread sees values written in onStatus, including unknown.status,
         * which is read without waiting on the latch.
         */
        volatile IoTAckStatus status;
        volatile int value;

        Ack() {
            super(5000);
        }

        @Override
        public void onStatus(int ackId, IoTAckStatus status, int value) {
            this.status = status;
            this.value = value;
            latch.countDown();
        }

        IoTAckStatus await() throws InterruptedException {
            // Fails after 20 s without a reply. The latch counts once, so only the first onStatus
            // releases the wait, though later calls still overwrite status and value.
            if (!latch.await(20, TimeUnit.SECONDS)) fail("no ack");
            return status;
        }
    }
}
