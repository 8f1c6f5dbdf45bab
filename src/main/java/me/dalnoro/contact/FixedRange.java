/*
 * Time range with a fixed start and end, ordered by its start through SortableItem.
 */
package me.dalnoro.contact;

import org.joda.time.LocalDate;
import org.joda.time.DateTime;

public final class FixedRange extends SortableItem {
    private DateTime start, end;

    public FixedRange() {
    }

    public final boolean startsAfter(FixedRange other) {
        return start.isEqual(other.start);
    }

    /**
     * An end before the start throws RuntimeException; an equal start and end are accepted.
     */
    public FixedRange(DateTime s, DateTime e) {
        if (e.isBefore(s)) {
            throw new RuntimeException();
        }
        start = s;
        end = e;
    }

    public final DateTime getStart() {
        return start;
    }

    public final DateTime getEnd() {
        return end;
    }

    @Override
    public final DateTime getDate() {
        return start;
    }

    /**
     * Compares both ends reduced to LocalDate values.
     */
    public final boolean isMultiDay() {
        // Example: a range from 23:00 to 01:00 the next day spans two dates, so it counts as
        // multi-day.
        LocalDate start = new LocalDate(this.start);
        LocalDate end = new LocalDate(this.end);
        return !start.equals(end);
    }
}
