/*
 * Runs one IR flow end to end against a single signed-in hub: the hub is given a signal to learn,
 * the handler reads it back, sends test frames, adds a TV with one key, syncs remotes from a
 * library the cloud holds, then loads the TV's remote twice. Each SDK call answers on another
 * thread, so every step waits on an Ack, a Harness answer or a polling loop before it asserts.
 * Later steps use the hub, the library uuid and the TV's uuid from earlier ones, so the order
 * matters. The harness is stopped in finally even when an assertion fails.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import rogo.iot.module.rogocore.sdk.define.IoTAckStatus;
import rogo.iot.module.rogocore.sdk.entity.IoTElementInfo;
import rogo.iot.module.rogocore.sdk.handler.ConfigIrDeviceHandler;
import standin.DeviceStandIn;

/** J23: an IR hub learns and tests codes, an IR device with its keys is added, remotes sync from the library and are removed. */
class IrTest {
    @Test
    void learnsTestsAddsSyncsAndRemovesIrRemotes() throws Exception {
        Harness h = new Harness();
        try {
            DeviceStandIn.Device hub = h.signInWithDevice("ira@example.test", ZigbeeTest.HUB);
            // The library maps key 1 to a1b2 and key 2 to c3d4; the key-2 lookup and the key array
            // [1, 2] further down both come from this JSON.
            String library = h.cloud.addIrLibrary(7, 12, 1, "{\"1\":\"a1b2\",\"2\":\"c3d4\"}");
            ConfigIrDeviceHandler ir = h.sdk.learnIrDeviceHandler();

            // Set before learning starts so the hub has a signal to report: its four bytes come
            // back as two 16-bit ids, 0x12 and 0x34 giving 0x1234, then 0x56 and 0x78 giving
            // 0x5678.
            hub.irSignal = new byte[]{0x12, 0x34, 0x56, 0x78};
            Ack<StringBytesValue> ready = new Ack<>();
            ir.queryIrTimer(ready);
            StringBytesValue receiver = ready.value();
            // Joined into one string so a single assertion checks both the hub's uuid and byte
            // value 1.
            assertEquals(hub.uuid + " 1", receiver.getStringValue() + " " + receiver.getByteValue1());

            Ack<IrStateValue> learned = new Ack<>();
            ir.requestDeviceStatus(hub.uuid, learned);
            assertArrayEquals(new int[]{0x1234, 0x5678}, learned.value().getElementIds());
            Ack<IrStateValue> unknown = new Ack<>();
            // An uuid the SDK does not know is answered with a status rather than a value, so
            // status() is read here instead of value().
            ir.requestDeviceStatus("no-such-device", unknown);
            assertEquals(IoTAckStatus.FailureByInput, unknown.status());

            Ack<StateBase> tested = new Ack<>();
            ir.testIrRemote(hub.uuid, "1234", "5678", tested);
            assertEquals(IoTAckStatus.RepliedStatusSuccess, tested.status());
            ir.testIrProtocol(hub.uuid, 3, 0x1234L);
            ir.testIrProtocolAc(hub.uuid, 4, new int[]{1, 24, 2});
            // testIrProtocol and testIrProtocolAc take no callback, so the loop polls the hub up
            // to 50 times at 100 ms, about 5 s, until the later of the two frames has arrived.
            for (int i = 0; i < 50 && hub.lastFrame(0x0A, 0xC5, 0x0C) == null; i++) Thread.sleep(100);
            // Byte 4 of each frame carries the number passed as the second argument: 3 for the
            // plain protocol test and 4 for the AC one.
            assertEquals(3, hub.lastFrame(0x0A, 0xC5, 0x0B)[4]);
            assertEquals(4, hub.lastFrame(0x0A, 0xC5, 0x0C)[4]);

            DeviceEntity tv = new DeviceEntity("AA:BB:CC:DD:EE:01");
            tv.setRootUuid(hub.uuid);
            tv.setLabel("TV");
            tv.setLocationId(hub.homeId);
            tv.setProductId("p-ir");
            tv.setProductInfos(new int[]{7, 1, 0});
            tv.setNwkAddr("000c");
            tv.setProtocolCtl(10);
            tv.setElementIds(new int[]{1});
            IoTElementInfo key = new IoTElementInfo();
            key.setAttrs(new int[]{1});
            tv.setElementInfos(new HashMap<>(java.util.Map.of(1, key)));
            IrData power = new IrData();
            power.setIrKey(1);
            power.setIrData("1234");
            Harness.Answer<DeviceEntity> added = new Harness.Answer<>();
            // The TV is added with one key, 1, whose code is 1234; the answer carries the uuid the
            // TV was given.
            ir.addIrDevice(tv, List.of(power), added);
            String tvId = added.value().getUuid();
            MsgBlockReader announced = new MsgBlockReader();
            // The hub is told of the new device in a frame whose payload starts with the new uuid,
            // then the MAC in lower case without colons, so AA:BB:CC:DD:EE:01 reads aabbccddee01.
            announced.parseWithHeader(hub.lastFrame(0x0A, 0x04, 0x05));
            assertEquals(tvId, announced.readStringType1());
            assertEquals("aabbccddee01", announced.readAnyString());

            Harness.Auth all = new Harness.Auth();
            ir.syncAllIrRemotes(all);
            assertNull(all.await());
            Harness.Auth keys = new Harness.Auth();
            ir.syncUserIrRemotes(7, 12, 1, keys);
            assertNull(keys.await());
            // Looked up by library uuid and key 2, so the stored code must be c3d4 from the
            // library JSON, not the a1b2 of key 1.
            IrData libraryKey = AppDao.getDao().getItem(IrData.class, new String[]{"uuid", "key"}, new Object[]{library, 2});
            assertEquals("c3d4", libraryKey.getIrData());
            Harness.Auth remotes = new Harness.Auth();
            ir.syncIrRemoteLib(7, 12, remotes);
            assertNull(remotes.await());
            IrRemote remote = AppDao.getDao().getItem(IrRemote.class, "uuid", library);
            assertArrayEquals(new int[]{1, 2}, remote.getKeys());

            Harness.Answer<IrRemote> removed = new Harness.Answer<>();
            // The first load answers the TV's remote with manufacturer 7 and id 12, the same as
            // the library; the test expects the second load of the same uuid to fail with 404.
            ir.loadRemote(tvId, removed);
            IrRemote tvRemote = removed.value();
            assertEquals(tvId + " 7 12", tvRemote.getUuid() + " " + tvRemote.getMfr() + " " + tvRemote.getRid());
            Harness.Answer<IrRemote> again = new Harness.Answer<>();
            ir.loadRemote(tvId, again);
            assertEquals(404, again.failureCode());
        } finally {
            h.stop();
        }
    }

    /** The first typed answer or status of an ack. */
    static final class Ack<T extends StateBase> extends TypedAckCallback<T> {
        /**
         * Holds results and statuses in one queue, in arrival order, because the SDK may answer
         * with either.
         */
        private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

        Ack() {
            super(5000, 0);
        }

        @Override
        public void onAck(T result) {
            answers.add(result);
        }

        @Override
        public void onStatus(int ackId, IoTAckStatus status, int value) {
            answers.add(status);
        }

        /**
         * Waits up to 20 s for the next answer and fails the test on a timeout; because T is
         * erased, a queued status passes this cast and fails only where the caller uses it as T.
         */
        @SuppressWarnings("unchecked")
        T value() throws InterruptedException {
            Object a = answers.poll(20, TimeUnit.SECONDS);
            assertNotNull(a, "no answer");
            return (T) a;
        }

        /**
         * Takes the next answer like value() but casts to IoTAckStatus at once, so a queued result
         * throws ClassCastException here.
         */
        IoTAckStatus status() throws InterruptedException {
            Object a = answers.poll(20, TimeUnit.SECONDS);
            assertNotNull(a, "no answer");
            return (IoTAckStatus) a;
        }
    }
}
