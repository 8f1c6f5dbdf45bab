/*
 * Time range whose start and end can be changed after construction, ordered by start.
 */
package me.dalnoro.contact;

import org.joda.time.DateTime;

public final class MutableRange extends SortableItem {
    private DateTime start, end;

    public MutableRange() {
    }

    /**
     * No ordering check is made, unlike FixedRange, so the end may come before the start.
     */
    public MutableRange(DateTime s, DateTime e) {
        start = s;
        end = e;
    }

    public final DateTime getStart() {
        return start;
    }

    public final void setStart(DateTime value) {
        start = value;
    }

    public final DateTime getEnd() {
        return end;
    }

    public final void setEnd(DateTime value) {
        end = value;
    }

    @Override
    public final DateTime getDate() {
        return start;
    }
}
