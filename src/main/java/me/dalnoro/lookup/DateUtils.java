/*
 * Parses and prints ISO-8601 date-times through one Joda formatter, created on first use and fixed
 * to UTC, and gives the current moment in UTC.
 */
package me.dalnoro.lookup;

import org.joda.time.format.ISODateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class DateUtils {

    public static DateTime parseDateTime(String text) {
        // Whichever of the two methods runs first creates the formatter. Parsed values are shifted
        // to UTC, so an input with a +02:00 offset comes back two hours earlier in UTC.
        if(formatter == null)
            formatter = ISODateTimeFormat.dateTime().withZone(DateTimeZone.UTC);
        return formatter.parseDateTime(text);
    }

    /**
     * Prints in UTC, whatever zone the given date carries.
     */
    public static String formatDate(DateTime date) {
        if(formatter == null)
            formatter = ISODateTimeFormat.dateTime().withZone(DateTimeZone.UTC);
        return formatter.print(date);
    }

    public static DateTime today() {
        // Today is derived from the current time in UTC.
        return new DateTime(DateTimeZone.UTC);
    }

    private static DateTimeFormatter formatter = null;
}
