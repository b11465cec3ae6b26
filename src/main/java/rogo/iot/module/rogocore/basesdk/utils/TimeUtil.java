package rogo.iot.module.rogocore.basesdk.utils;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

/**
 * Time helpers. Cloud times are ISO-8601 strings such as 2024-01-31T08:15:00.000Z.
 */
public class TimeUtil {
    /**
     * Offset of the app's time zone from UTC, in hours.
     */
    public static int UTC = getAppUtc();

    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    /**
     * Current offset of the default time zone from UTC, in whole hours.
     */
    public static int getAppUtc() {
        // Integer division truncates toward zero: +05:30 gives 5 and -03:30 gives -3. The offset
        // is the one in force now, daylight saving included.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }

    /**
     * Milliseconds since the epoch of an ISO-8601 time string; 0 when the string is null or not
     * a time. A time without an offset is taken as UTC.
     */
    public static long getUnixTime(String time) {
        if (time == null || time.isEmpty()) return 0;
        // Three forms are tried in order: an instant ending in Z, a time with an offset, and a
        // local time read as UTC. Any other text gives 0.
        try {
            return Instant.parse(time).toEpochMilli();
        } catch (Exception ignored) {
        }
        try {
            return OffsetDateTime.parse(time).toInstant().toEpochMilli();
        } catch (Exception ignored) {
        }
        try {
            return LocalDateTime.parse(time).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Seconds elapsed since the given epoch time in milliseconds.
     */
    public static long getSecondsFromTime(long timeMs) {
        // Negative for a time in the future; partial seconds are dropped.
        return (System.currentTimeMillis() - timeMs) / 1000;
    }

    /**
     * The date as an ISO-8601 string in the given time zone (for example "UTC").
     */
    public static String getTimeString(Date date, String timeZone) {
        // A new format on each call, because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(ISO_FORMAT);
        // An unknown zone id gives GMT. With a zero offset XXX prints "Z", as in ...08:15:00.000Z.
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format.format(date);
    }
}
