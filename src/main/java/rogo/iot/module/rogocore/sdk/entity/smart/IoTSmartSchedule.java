package rogo.iot.module.rogocore.sdk.entity.smart;

import rogo.iot.module.rogocore.basesdk.utils.TimeUtil;
import rogo.iot.module.rogocore.sdk.entity.IoTBaseEntity;

/**
 * A schedule of an owner (a smart or a device). time is the minute of the day in UTC and weekdays
 * (0..6) are the UTC days; the app-time getters shift both by TimeUtil.UTC hours.
 */
public class IoTSmartSchedule extends IoTBaseEntity {
    private static final int MINUTES_OF_DAY = 1440;

    private String uuid;
    private String ownerId;
    private int ownerType;
    private String locationId;
    private int time;
    private int[] weekdays;
    private int mode;
    private String updatedAt;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Minute of the day in UTC.
     */
    public int getTime() {
        return time;
    }

    /**
     * Stores the app's minute of the day as the UTC minute of the day.
     */
    public void setTimeToUtc0(int appMinute) {
        // floorMod keeps the result in 0..1439 even when the shift goes negative. With UTC 7 and
        // appMinute 360: 360 - 420 = -60, which is stored as 1380.
        time = Math.floorMod(appMinute - TimeUtil.UTC * 60, MINUTES_OF_DAY);
    }

    /**
     * Stores the app's weekdays as UTC weekdays: a day earlier or later when converting appMinute
     * to UTC crosses midnight.
     */
    public void setWeekdaysToUtc0(int appMinute, int[] appWeekdays) {
        // Pass the same appMinute as to setTimeToUtc0, or the days and time disagree. With UTC 7
        // and appMinute 360, floorDiv(-60, 1440) = -1, so app day 0 becomes 6.
        weekdays = shiftDays(appWeekdays, Math.floorDiv(appMinute - TimeUtil.UTC * 60, MINUTES_OF_DAY));
    }

    /**
     * The app's minute of the day.
     */
    public int getAppTime() {
        // Inverse of setTimeToUtc0: 1380 + 420 = 1800, and floorMod gives 360. If TimeUtil.UTC
        // changes between set and get, the result moves by the difference.
        return Math.floorMod(time + TimeUtil.UTC * 60, MINUTES_OF_DAY);
    }

    /**
     * The app's weekdays, shifted back from UTC.
     */
    public int[] getAppWeekdays() {
        // Works from the stored time: floorDiv(1800, 1440) = 1 moves day 6 back to 0. It undoes
        // setWeekdaysToUtc0 only when both were set from the same appMinute.
        return shiftDays(weekdays, Math.floorDiv(time + TimeUtil.UTC * 60, MINUTES_OF_DAY));
    }

    private static int[] shiftDays(int[] days, int shift) {
        // A null array stays null. Other values wrap into 0..6, so -1 becomes 6.
        if (days == null) return null;
        int[] shifted = new int[days.length];
        for (int i = 0; i < days.length; i++) {
            shifted[i] = Math.floorMod(days[i] + shift, 7);
        }
        return shifted;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
