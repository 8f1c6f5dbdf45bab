// Stand-in for an obfuscated library class: Joda-Time's ISODateTimeFormat
package org.a.a.b;

import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.ISODateTimeFormat;

public final class l {
    /** ISO formatter: prints like dateTime(), parses like dateTimeParser(). */
    public static m e() {
        return new m(new DateTimeFormatterBuilder()
                .append(ISODateTimeFormat.dateTime().getPrinter(), ISODateTimeFormat.dateTimeParser().getParser())
                .toFormatter(), null);
    }
}
