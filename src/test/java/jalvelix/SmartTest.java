/*
 * Holds two tests. The first signs in with one device and takes a smart through its whole life:
 * add, rename, bind commands, a schedule and a trigger, unbind them, then delete. Each step checks
 * the answer from the handler and, for device work, the first bytes of the last frame the device
 * received. At the end the home's location frames must arrive in a fixed order. The second test
 * writes rows straight into the DAO and checks the SmartRuleUtils rules for schedule slots, on/off
 * windows and a null trigger.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.basesdk.utils.TimeUtil;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTReverseOnOff;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTTargetCmd;
import rogo.iot.module.rogocore.sdk.handler.SmartFeatureHandler;
import standin.DeviceStandIn;

/** J14: a scene with a device command, a schedule and a trigger, bound to the device and the home, then removed. */
class SmartTest {
    /**
     * The device record posted to the cloud at sign-in. It has elements 1 and 2; the command map
     * and the trigger below use element 1.
     */
    private static final String DEVICE = "{\"label\":\"Lamp\",\"productId\":\"p-1\",\"nodeId\":1,\"elementIds\":[1,2],\"nwkAddr\":\"0002\",\"protocolCtl\":20}";

    @Test
    void bindsCommandsSchedulesAndTriggers() throws Exception {
        Harness h = new Harness();
        try {
            DeviceStandIn.Device device = h.signInWithDevice("erin@example.test", DEVICE);
            SmartFeatureHandler smarts = h.sdk.smartFeatureHandler();
            Smart night = new Smart();
            night.setLabel("Night");
            night.setType(1);
            night.setLocationId(device.homeId);
            Harness.Answer<Smart> added = new Harness.Answer<>();
            smarts.addSmart(night, added);
            Smart smart = added.value();
            // Adding the smart gives it a positive smartId, and the rename must keep that same id.
            assertTrue(smart.getSmartId() > 0);
            Harness.Answer<Smart> renamed = new Harness.Answer<>();
            smarts.renameSmart(smart.getUuid(), "Late", renamed);
            assertEquals("Late", renamed.value().getLabel());
            assertEquals(smart.getSmartId(), renamed.value().getSmartId());

            IoTTargetCmd on = new IoTTargetCmd();
            on.setCmd(new int[]{1, 1});
            on.setDelay(5);
            // Target 2 with an id that is not a device is refused with code 30. The device's
            // received list stays empty, so nothing was sent to it.
            SmartCmd toRoom = command(smart, 2, "a-room");
            Harness.Answer<SmartCmd> refused = new Harness.Answer<>();
            smarts.bindSmartCmd(smart, toRoom, refused);
            assertEquals(30, refused.failureCode());
            assertTrue(device.received.isEmpty());
            SmartCmd cmd = command(smart, 1, device.uuid);
            // Wrapped in a HashMap because Map.of is immutable, so the handler gets a map it can
            // change.
            cmd.setCmds(new HashMap<>(Map.of(1, on)));
            Harness.Answer<SmartCmd> bound = new Harness.Answer<>();
            smarts.bindSmartCmd(smart, cmd, bound);
            // The bound answer carries cfm 1, and the device must have received a frame starting
            // 0A 0B 0E.
            assertEquals(1, bound.value().getCfm());
            assertNotNull(device.lastFrame(0x0A, 0x0B, 0x0E));
            Harness.Answer<SmartCmd> toUnknown = new Harness.Answer<>();
            // Binding to an unknown device still answers with a record that has a uuid, even
            // though there is no device to send to.
            smarts.bindSmartCmd(smart, command(smart, 1, "no-such-device"), toUnknown);
            assertNotNull(toUnknown.value().getUuid());

            Harness.Answer<SmartSchedule> scheduled = new Harness.Answer<>();
            // The time value is 420 (7 * 60) on days 1 and 2; appTime must come back unchanged.
            smarts.bindSmartSchedule(smart, 7 * 60, new int[]{1, 2}, scheduled);
            SmartSchedule schedule = scheduled.value();
            assertEquals(7 * 60, schedule.getAppTime());
            Harness.Answer<SmartSchedule> read = new Harness.Answer<>();
            // Reading the schedule back by uuid shows that the smart owns it.
            smarts.getSmartSchedule(schedule.getUuid(), read);
            assertEquals(smart.getUuid(), read.value().getOwnerId());
            Harness.Answer<SmartSchedule> noMainDevice = new Harness.Answer<>();
            // A device schedule whose main device is unknown fails with -1.
            smarts.bindSmartDeviceSchedule(smart, 7 * 60, new int[]{1}, "no-such-device", new HashMap<>(Map.of(1, new int[]{1, 1})), noMainDevice);
            assertEquals(-1, noMainDevice.failureCode());

            SmartTriggerRecord trigger = new SmartTriggerRecord();
            trigger.setSmartId(smart.getUuid());
            trigger.setDevId(device.uuid);
            trigger.setElm(1);
            trigger.setCondition(1);
            trigger.setValue(new int[]{1, 1});
            Harness.Answer<SmartTriggerRecord> triggered = new Harness.Answer<>();
            smarts.bindSmartTrigger(smart, trigger, null, triggered);
            SmartTriggerRecord stored = triggered.value();
            // Binding the trigger must send the device a frame starting 0A 0B 06.
            assertNotNull(device.lastFrame(0x0A, 0x0B, 0x06));
            Harness.Answer<SmartTriggerRecord> untriggered = new Harness.Answer<>();
            smarts.unboundSmartTrigger(smart, stored, untriggered);
            assertEquals(stored.getUuid(), untriggered.value().getUuid());
            // a trigger the cloud holds but this phone has no row of: its removal still answers
            SmartTriggerRecord unsynced = new SmartTriggerRecord();
            unsynced.setUuid(h.cloud.putRecord("erin@example.test", "smarttrigger",
                    "{\"smartId\":\"" + smart.getUuid() + "\",\"devId\":\"" + device.uuid + "\"}").getString("uuid"));
            unsynced.setDevId(device.uuid);
            Harness.Answer<SmartTriggerRecord> unsyncedRemoved = new Harness.Answer<>();
            smarts.unboundSmartTrigger(smart, unsynced, unsyncedRemoved);
            assertNull(unsyncedRemoved.value());
            // Pointing the stored trigger at an unknown device makes its removal fail with code
            // 10.
            stored.setDevId("no-such-device");
            Harness.Answer<SmartTriggerRecord> noDevice = new Harness.Answer<>();
            smarts.unboundSmartTrigger(smart, stored, noDevice);
            assertEquals(10, noDevice.failureCode());
            Harness.Answer<SmartCmd> unbound = new Harness.Answer<>();
            smarts.unboundSmartCmd(smart, bound.value(), unbound);
            assertEquals(cmd.getTargetId(), unbound.value().getTargetId());
            // Unbinding the command answers with the same targetId and sends a frame starting 0A
            // 0B 0F.
            assertNotNull(device.lastFrame(0x0A, 0x0B, 0x0F));

            // syncSmartCmd takes no callback; it runs just before the delete.
            smarts.syncSmartCmd(smart);
            Harness.Answer<Boolean> deleted = new Harness.Answer<>();
            smarts.deleteSmart(smart.getUuid(), deleted);
            assertEquals(Boolean.TRUE, deleted.value());
            assertNull(AppDao.getDao().getItem(Smart.class, "uuid", smart.getUuid()));
            // Polls up to 50 × 100 ms for four location frames. Each frame is reduced to its first
            // three bytes in lowercase hex and compared in arrival order, so a missing frame or a
            // changed order fails.
            for (int i = 0; i < 50 && h.devices.locFrames(device.homeId).size() < 4; i++) Thread.sleep(100);
            assertEquals(List.of("0a0b0c", "0a0b0d", "0a0b01", "090b04"),
                    h.devices.locFrames(device.homeId).stream().map(f -> ByteUtil.bytesToHex(f).substring(0, 6).toLowerCase()).toList());
        } finally {
            h.stop();
        }
    }

    /** The rules that keep smarts apart: a taken schedule slot, overlapping reverse windows, an absent trigger. */
    @Test
    void rulesFindTakenSlotsAndOverlappingWindows() throws Exception {
        Harness h = new Harness();
        // Saves the global TimeUtil.UTC so the finally block can restore it; otherwise the -5
        // offset would carry over into other tests in the same JVM.
        int utc = TimeUtil.UTC;
        try {
            h.start();
            // Set after start, so the slot checks below run under this offset.
            TimeUtil.UTC = -5;
            SmartSchedule late = new SmartSchedule();
            late.setOwnerId("dev-1");
            late.setTimeToUtc0(22 * 60);
            AppDao.getDao().insertOrReplace(late);
            // The schedule stored for dev-1 takes 22 * 60 = 1320; 21 * 60 = 1260 stays free.
            assertFalse(SmartRuleUtils.isTimeSlotFree("dev-1", 22 * 60));
            assertTrue(SmartRuleUtils.isTimeSlotFree("dev-1", 21 * 60));

            Smart other = new Smart();
            other.setUuid("smart-a");
            other.setType(2);
            other.setSubType(70);
            AppDao.getDao().insertOrReplace(other);
            SmartTriggerRecord window = new SmartTriggerRecord();
            window.setSmartId("smart-a");
            window.setDevId("dev-1");
            window.setElm(1);
            window.setValue(new int[]{1, 1});
            // The stored window is 600..700 on dev-1, element 1. A new window of 500..800 encloses
            // it and is refused. A window of 800..900 starts after 700 and is allowed.
            window.setTimeJob(new int[]{600, 700});
            AppDao.getDao().insertOrReplace(window);
            IoTReverseOnOff enclosing = new IoTReverseOnOff();
            enclosing.setSmartId("smart-b");
            enclosing.setDevId("dev-1");
            enclosing.setElm(1);
            enclosing.setValue(new int[]{1, 0});
            enclosing.setTimeJob(new int[]{500, 800});
            assertFalse(SmartRuleUtils.isReverseOnOffAllowed(enclosing));
            enclosing.setTimeJob(new int[]{800, 900});
            assertTrue(SmartRuleUtils.isReverseOnOffAllowed(enclosing));

            // A null trigger with true still counts as triggering.
            assertTrue(SmartRuleUtils.shouldTrigger(null, true));
        } finally {
            TimeUtil.UTC = utc;
            h.stop();
        }
    }

    /**
     * Fills in only the smart uuid, the target kind and the target id; callers add cmds when they
     * need them.
     */
    private static SmartCmd command(Smart smart, int target, String targetId) {
        SmartCmd cmd = new SmartCmd();
        cmd.setSmartId(smart.getUuid());
        cmd.setTarget(target);
        cmd.setTargetId(targetId);
        return cmd;
    }
}
