// Stand-in for an obfuscated library class: Joda-Time's LocalDate
package org.a.a;

import org.joda.time.LocalDate;

public final class d_2 {
    private final LocalDate date;

    public d_2(r instant, byte unused) {
        date = new LocalDate(instant.getMillis(), instant.getChronology());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof d_2 && date.equals(((d_2) other).date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }
}
