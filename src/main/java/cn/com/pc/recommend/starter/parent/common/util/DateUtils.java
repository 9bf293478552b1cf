/*
 * Converts between epoch milliseconds, java.util.Date and two GMT+8 text forms: a display string
 * and the numeric event_time. The 30-day helpers subtract a fixed 30 × 24 hours before formatting,
 * so they ignore calendar months.
 */
package cn.com.pc.recommend.starter.parent.common.util;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 时间工具类，统一使用 GMT+8 时区。
 * event_time 形式的时间是数字 yyyyMMddHHmmss，例如 20261217093000。
 */
public class DateUtils {

    private static final ZoneId ZONE = ZoneId.of("GMT+8");

    /**
     * Exactly 2,592,000,000 ms. Both getCurrentTimeBefore30 and getDateBefore30 subtract it.
     */
    private static final long THIRTY_DAYS_MS = TimeUnit.DAYS.toMillis(30);

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZONE);

    private static final DateTimeFormatter EVENT_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZONE);

    /**
     * 当前时间戳（毫秒）
     */
    public static Long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * endMs 往前 30 天的时间戳（毫秒）
     */
    public static Long getCurrentTimeBefore30(Long endMs) {
        // endMs is unboxed here, so a null argument throws NullPointerException.
        return endMs - THIRTY_DAYS_MS;
    }

    /**
     * 时间戳（毫秒）转为 yyyy-MM-dd HH:mm:ss
     */
    public static String timeStampToDate(long ms) {
        return DATE_TIME.format(Instant.ofEpochMilli(ms));
    }

    /**
     * 时间转为 event_time 形式 yyyyMMddHHmmss
     */
    public static Long getDateToLong(Date date) {
        return timeStampToLong(date.getTime());
    }

    /**
     * 时间往前 30 天，转为 event_time 形式 yyyyMMddHHmmss
     */
    public static Long getDateBefore30(Date date) {
        return timeStampToLong(date.getTime() - THIRTY_DAYS_MS);
    }

    /**
     * 时间戳（毫秒）转为 event_time 形式 yyyyMMddHHmmss
     */
    public static Long timeStampToLong(Long ms) {
        // Example: 0 ms is 1970-01-01 08:00:00 in GMT+8, so the result is 19700101080000. The
        // digits run from year down to second, so later times give larger numbers and event times
        // can be compared as longs.
        return Long.valueOf(EVENT_TIME.format(Instant.ofEpochMilli(ms)));
    }
}
