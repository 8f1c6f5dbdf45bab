// Stand-in for an obfuscated library class: Joda-Time's DateTime
package org.a.a;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;
import org.joda.time.base.BaseDateTime;

public final class r extends BaseDateTime {
    public r() {
        super();
    }

    public r(long millis) {
        super(millis);
    }

    public r(y zone) {
        super(zone.zone);
    }

    r(long millis, Chronology chronology) {
        super(millis, chronology);
    }

    private static r of(DateTime dateTime) {
        return new r(dateTime.getMillis(), dateTime.getChronology());
    }

    /** getMillis() */
    public long a() {
        return getMillis();
    }

    /** isBefore(instant) */
    public boolean a(r other) {
        return isBefore((ReadableInstant) other);
    }

    /** isAfter(instant) */
    public boolean b(r other) {
        return isAfter((ReadableInstant) other);
    }

    /** isEqual(instant) */
    public boolean c(r other) {
        return isEqual((ReadableInstant) other);
    }

    /** minusDays(days) */
    public r a(int days) {
        return of(toDateTime().minusDays(days));
    }

    /** withZone(zone) */
    public r a(y zone) {
        return of(toDateTime().withZone(zone.zone));
    }

    /** withTimeAtStartOfDay() */
    public r f() {
        return of(toDateTime().withTimeAtStartOfDay());
    }

    /** toDate() */
    public java.util.Date g() {
        return toDate();
    }
}
