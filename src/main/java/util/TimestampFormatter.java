package util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats points in time as "yyyy-MM-dd HH:mm:ss.SSS" in the local time zone.
 */
public final class TimestampFormatter {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    public TimestampFormatter() {
    }

    /**
     * The current date and time.
     */
    public static String now() {
        return new SimpleDateFormat(PATTERN).format(new Date());
    }

    public static String format(Timestamp timestamp) {
        return new SimpleDateFormat(PATTERN).format(timestamp);
    }
}
