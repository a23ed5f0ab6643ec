package me.syvoro.networkcore.util;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Converts between the SQL timestamps of the database and the dates of the objects. Null in gives
 * null out.
 */
public class SQLUtil {

    public static Date timestampToDate(Timestamp timestamp) {
        // The millisecond value is kept; any sub-millisecond nanos of the Timestamp are dropped.
        return timestamp == null ? null : new Date(timestamp.getTime());
    }

    public static Timestamp dateToTimestamp(java.util.Date date) {
        return date == null ? null : new Timestamp(date.getTime());
    }
}
