/*
 * Checks and conversions for smart automation rules stored through AppDao. The notification,
 * motion and reverse checks load a device's SmartTriggerRecord rows and resolve each row's Smart
 * by uuid. They reject a rule when another smart id of the same type and sub-type already uses
 * that element. The stair-switch check instead matches a stored event value. The get and to
 * methods rebuild typed rule objects from records keyed by the pair (smartId, 0), plus (smartId,
 * 1) for a stair switch's ext side. isTimeSlotFree shifts a minute of day by TimeUtil.UTC hours
 * before comparing schedules, and shouldTrigger decides whether a condition fires.
 */
package jalvelix;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.rogocore.basesdk.utils.TimeUtil;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTReverseOnOff;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTSmartMotionNotDetected;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTSmartNotification;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTSmartStairSwitch;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTSmartTrigger;

public class SmartRuleUtils {
    private static final String tag = "SmartUtils";


    /**
     * Returns 1 when the owner element already has a two-value event starting with 313 from a
     * different smart, 2 when the ext element has one, and 0 otherwise. The owner side is checked
     * first, so a conflict on both sides returns 1.
     */
    public static int findStairSwitchConflict(IoTSmartStairSwitch stairSwitch) {

        // Records are fetched by device id, then filtered to the element in memory.
        for (SmartTriggerRecord item : AppDao.getDao().getItems(SmartTriggerRecord.class, "devId", stairSwitch.getDevIdOwner())) {
            if (item.getElm() == stairSwitch.getElmOwner()) {
                int[] event = item.getValue();
                if (event != null && event.length == 2
                        && event[0] == 313
                ) {
                    // Records of the same smart id are skipped, so a rule never conflicts with
                    // itself; getSmartId must be non-null.
                    if (!stairSwitch.getSmartId().equals(item.getSmartId()))
                        return 1;
                }
            }
        }


        for (SmartTriggerRecord item : AppDao.getDao().getItems(SmartTriggerRecord.class, "devId", stairSwitch.getDevIdExt())) {
            if (item.getElm() == stairSwitch.getElmExt()) {
                int[] event = item.getValue();
                if (event != null && event.length == 2
                        && event[0] == 313
                ) {
                    if (!stairSwitch.getSmartId().equals(item.getSmartId()))
                        return 2;
                }
            }
        }

        return 0;
    }


    /**
     * Returns false when any schedule owned by the device sits at exactly the shifted minute; a
     * device with no schedules is always free.
     */
    public static boolean isTimeSlotFree(String deviceId, int minuteOfDay) {
        int MINUTES_OF_DAY = 1440;
        int SHIFT_MIN = TimeUtil.UTC * 60;

        // Example: with TimeUtil.UTC 7 and minuteOfDay 300, val = 300 - 420 = -120, which wraps to
        // 1320; with UTC -5 and 1400, val = 1700 % 1440 = 260.
        int val = minuteOfDay - SHIFT_MIN;
        // Wraps below zero and past 1439, as a shift west of UTC gives.
        val = val < 0 ? MINUTES_OF_DAY + val : val % MINUTES_OF_DAY;


        for (SmartSchedule item : AppDao.getDao().getItems(SmartSchedule.class, "ownerId", deviceId)) {
            if (item.getTime() == val) return false; // slot taken
        }
        return true;// slot free
    }

    /**
     * Returns false when the device has a record on the same element whose Smart has type 2 and
     * sub-type 65 and a different smart id. Records with no stored Smart are skipped.
     */
    public static boolean isNotificationAllowed(IoTSmartNotification noti) {
        for (SmartTriggerRecord item : AppDao.getDao().getItems(SmartTriggerRecord.class, "devId", noti.getDevId())) {

            // Each record costs one further lookup of its Smart by uuid.
            Smart smart = AppDao.getDao().getItem(Smart.class, "uuid", item.getSmartId());
            if (smart != null)
                if (smart.getType() == 2
                        && smart.getSubType() == 65
                        && item.getElm() == noti.getElm()) {
                    if (!noti.getSmartId().equals(item.getSmartId())) {
                        ILogR.D(tag, "found smart notification on this device");
                        return false;
                    }
                }
        }
        return true;
    }

    /**
     * Same rule as isNotificationAllowed, but for sub-type 67.
     */
    public static boolean isMotionNotDetectedAllowed(IoTSmartMotionNotDetected noti) {
        for (SmartTriggerRecord item : AppDao.getDao().getItems(SmartTriggerRecord.class, "devId", noti.getDevId())) {

            Smart smart = AppDao.getDao().getItem(Smart.class, "uuid", item.getSmartId());
            if (smart != null)
                if (smart.getType() == 2
                        && smart.getSubType() == 67
                        && item.getElm() == noti.getElm()) {
                    if (!noti.getSmartId().equals(item.getSmartId())) {
                        ILogR.D(tag, "found smart notification on this device");
                        return false;
                    }
                }
        }
        return true;
    }

    /**
     * For the same device and element, another smart of type 2 and sub-type 70 blocks this one in
     * three cases. These are when its value[1] equals ours, when it has no time job, or when the
     * two time jobs overlap.
     */
    public static boolean isReverseOnOffAllowed(IoTReverseOnOff selfReverse) {
        // validate one smart on off for one device
        for (SmartTriggerRecord item : AppDao.getDao().getItems(SmartTriggerRecord.class, "devId", selfReverse.getDevId())) {

            Smart smart = AppDao.getDao().getItem(Smart.class, "uuid", item.getSmartId());
            if (smart != null)
                if (smart.getType() == 2
                        && smart.getSubType() == 70
                        && item.getElm() == selfReverse.getElm()) {
                    if (!selfReverse.getSmartId().equals(item.getSmartId())) {
                        IoTReverseOnOff other = toSelfReverse(item.getSmartId(), item);
                        // Both value arrays need at least two entries.
                        if (other != null && other.getValue()[1] == selfReverse.getValue()[1]) {
                            ILogR.D(tag, "Detect other IoTSmartSelfReverse has same event");
                            return false;
                        }
                        // An existing rule with a null or empty time job blocks this one whatever
                        // the times, and the range test below is then never reached for it.
                        if (other != null && (other.getTimeJob() == null || other.getTimeJob().length == 0)) {
                            ILogR.D(tag, "Detect other IoTSmartSelfReverse has no time job");
                            return false;
                        }
                        // validate time range conflict
                        if (other != null && (isInRange(selfReverse.getTimeJob()[0], other.getTimeJob()[0], other.getTimeJob()[1])
                                || isInRange(selfReverse.getTimeJob()[1], other.getTimeJob()[0], other.getTimeJob()[1])
                                || isInRange(other.getTimeJob()[0], selfReverse.getTimeJob()[0], selfReverse.getTimeJob()[1]))) {
                            // Overlap example: ours 600..700 and the other's 650..800 match
                            // because 700 lies in 650..800. Ours 500..900 around the other's
                            // 600..700 is caught by the third test, since 600 lies in 500..900.
                            // Both time jobs need at least two entries.
                            ILogR.D(tag, "Detect other IoTSmartSelfReverse has time job conflict with current");
                            return false;

                        }
                    }
                }
        }
        return true;
    }

    /**
     * Bounds are inclusive, so windows that only touch, like 600..700 and 700..800, count as
     * overlapping.
     */
    private static boolean isInRange(int val, int min, int max) {
        return (val >= min && val <= max) || (val >= max && val <= min); // val lies between the bounds, in either order
    }

    public static boolean shouldTrigger(IoTSmartTrigger condition, boolean prevState) {

        // A null condition keeps prevState; a condition with no value or condition 0 never
        // triggers.
        if (condition == null) return prevState;
        if (condition.getValue() == null || condition.getValue().length == 0) return false;
        if (condition.getCondition() == 0) return false;

        int[] attrExt = condition.getValueExt();
        if (attrExt != null) { // on off with AND condition
            // on off event must belong to same elm
            if (condition.getElm() == 0 || condition.getElmExt() == 0) return true;
            // attrExt needs at least one entry. Example: value {1,...}, valueExt {1,...}, elm 2
            // and elmExt 2 give false; elmExt 3 gives true.
            if ((attrExt[0] == condition.getValue()[0]) && (condition.getElmExt() == condition.getElm()))
                return false;

        }
        return true;
    }


    /**
     * @return {@link IoTSmartNotification} of the smart
     */
    public static IoTSmartNotification getSmartFeatureNotification(String smartId) {
        ILogR.D(tag, "getSmartFeatureNotification", smartId);

        // The record is keyed by the pair (smartId, 0) through KeyNames.SMART_TYPE_PAIR; no record
        // gives null.
        SmartTriggerRecord notification = AppDao.getDao()
                .getItem(SmartTriggerRecord.class, KeyNames.SMART_TYPE_PAIR, new Object[]{smartId, 0});

        if (notification != null) {
            return toSmartFeatureNotification(smartId, notification);
        } else {
            ILogR.D(tag, "getSmartFeatureNotification not found");
        }

        return null;
    }
    /**
     * @return {@link IoTSmartNotification} built from the given record
     */
    public static IoTSmartNotification toSmartFeatureNotification(String smartId, SmartTriggerRecord item) {
        ILogR.D(tag, "getSmartFeatureNotification", smartId);
        if (item != null) {
            IoTSmartNotification trigger = new IoTSmartNotification();
            trigger.setCondition(item.getCondition());
            trigger.setValue(item.getValue());
            trigger.setSmartId(smartId);
            trigger.setElm(item.getElm());
            trigger.setDevId(item.getDevId());


            // Only entry 1 of a two-entry time config is used, so {0, 30} sets a minimum time of
            // 30; any other length leaves it unset.
            int[] minTimes = item.getTimeCfg();
            if (minTimes != null && minTimes.length == 2)
                trigger.setMinTime(minTimes[1]);

            // The time job array is passed through as stored.
            trigger.setTimeJob(item.getTimeJob());
            return trigger;
        } else {
            ILogR.D(tag, "getSmartFeatureNotification not found");
        }

        return null;
    }

    public static IoTSmartStairSwitch getStairSwitch(String smartId) {

        // The owner side is the record keyed (smartId, 0) and the ext side (smartId, 1). A missing
        // record leaves that side's device and element unset, and an object is returned even when
        // both are missing.
        SmartTriggerRecord owner = AppDao.getDao()
                .getItem(SmartTriggerRecord.class, KeyNames.SMART_TYPE_PAIR, new Object[]{smartId, 0});
        SmartTriggerRecord ext = AppDao.getDao()
                .getItem(SmartTriggerRecord.class, KeyNames.SMART_TYPE_PAIR, new Object[]{smartId, 1});

        IoTSmartStairSwitch ss = new IoTSmartStairSwitch();
        if (owner != null) {
            ss.setDevIdOwner(owner.getDevId());
            ss.setElmOwner(owner.getElm());
        }
        if (ext != null) {
            ss.setDevIdExt(ext.getDevId());
            ss.setElmExt(ext.getElm());
        }
        ss.setSmartId(smartId);

        return ss;

    }
    /**
     * @return {@link IoTSmartMotionNotDetected} of the smart
     */
    public static IoTSmartMotionNotDetected getMotionNotDetected(String smartId) {
        ILogR.D(tag, "getSmartFeatureNotification", smartId);

        // Same lookup as getSmartFeatureNotification, rebuilt as a motion-not-detected rule.
        SmartTriggerRecord motion = AppDao.getDao()
                .getItem(SmartTriggerRecord.class, KeyNames.SMART_TYPE_PAIR, new Object[]{smartId, 0});

        if (motion != null) {
            return toMotionNotDetected(smartId, motion);
        } else {
            ILogR.D(tag, "getSmartFeatureNotification not found");
        }

        return null;
    }
    /**
     * @return {@link IoTSmartMotionNotDetected} built from the given record
     */
    public static IoTSmartMotionNotDetected toMotionNotDetected(String smartId, SmartTriggerRecord item) {
        ILogR.D(tag, "getSmartFeatureNotification", smartId);

        if (item != null) {
            IoTSmartMotionNotDetected trigger = new IoTSmartMotionNotDetected();
            trigger.setCondition(item.getCondition());
            trigger.setValue(item.getValue());
            trigger.setSmartId(smartId);
            trigger.setElm(item.getElm());
            trigger.setDevId(item.getDevId());
            // As in toSmartFeatureNotification, only entry 1 of a two-entry time config becomes
            // the minimum time.
            int[] minTimes = item.getTimeCfg();
            if (minTimes != null && minTimes.length == 2)
                trigger.setMinTime(minTimes[1]);

            trigger.setTimeJob(item.getTimeJob());
            return trigger;
        } else {
            ILogR.D(tag, "getSmartFeatureNotification not found");
        }

        return null;
    }

    /**
     * @return {@link IoTReverseOnOff} of the smart
     */
    public static IoTReverseOnOff getSelfReverse(String smartId) {
        ILogR.D(tag, "getSmartFeatureSelfReverse", smartId);

        // Keyed by (smartId, 0); null when no record exists.
        SmartTriggerRecord item = AppDao.getDao()
                .getItem(SmartTriggerRecord.class, KeyNames.SMART_TYPE_PAIR, new Object[]{smartId, 0});

        if (item != null) {

            return toSelfReverse(smartId, item);
        } else {
            ILogR.D(tag, "getSmartFeatureSelfReverse not found");
        }

        return null;
    }
    /**
     * @return {@link IoTReverseOnOff} built from the given record
     */
    public static IoTReverseOnOff toSelfReverse(String smartId, SmartTriggerRecord item) {
        ILogR.D(tag, "getSmartFeatureSelfReverse", smartId);

        if (item != null) {
            IoTReverseOnOff trigger = new IoTReverseOnOff();
            trigger.setCondition(item.getCondition());
            trigger.setValue(item.getValue());
            trigger.setSmartId(smartId);
            trigger.setElm(item.getElm());
            trigger.setDevId(item.getDevId());
            // Here entry 1 of a two-entry time config becomes the waiting time rather than a
            // minimum time.
            int[] times = item.getTimeCfg();
            if (times != null && times.length == 2)
                trigger.setWaitingTime(times[1]);

            // isReverseOnOffAllowed reads entries 0 and 1 of this array when it compares windows.
            trigger.setTimeJob(item.getTimeJob());
            return trigger;
        } else {
            ILogR.D(tag, "getSmartFeatureSelfReverse not found");
        }

        return null;
    }
}
