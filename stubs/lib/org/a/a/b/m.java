// Stand-in for an obfuscated library class: Joda-Time's DateTimeFormatter
package org.a.a.b;

import org.a.a.r;
import org.a.a.y;
import org.joda.time.format.DateTimeFormatter;

public final class m {
    private final DateTimeFormatter formatter;
    private final y zone;

    m(DateTimeFormatter formatter, y zone) {
        this.formatter = formatter;
        this.zone = zone;
    }

    /** withZone(zone) */
    public m a(y zone) {
        return new m(formatter.withZone(zone.zone), zone);
    }

    /** parseDateTime(text) */
    public r b(String text) {
        r result = new r(formatter.parseDateTime(text).getMillis());
        return zone == null ? result : result.a(zone);
    }

    /** print(instant) */
    public String a(r instant) {
        return formatter.print(instant);
    }
}
