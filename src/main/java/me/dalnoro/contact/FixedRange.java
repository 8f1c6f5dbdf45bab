package me.dalnoro.contact;

import org.a.a.d_2;

/**
 * Immutable date range, ordered by its start.
 */
public final class FixedRange extends SortableItem {
    private org.a.a.r start, end;

    public FixedRange() {
    }

    public final boolean startsAfter(FixedRange other) {
        return start.c(other.start);
    }

    public FixedRange(org.a.a.r s, org.a.a.r e) {
        // Rejects a range whose end satisfies a(start); equal ends are allowed.
        if (e.a(s)) {
            throw new RuntimeException();
        }
        start = s;
        end = e;
    }

    public final org.a.a.r getStart() {
        return start;
    }

    public final org.a.a.r getEnd() {
        return end;
    }

    @Override
    public final org.a.a.r getDate() {
        return start;
    }

    /**
     * Compares both ends reduced to d_2 values.
     */
    public final boolean isMultiDay() {
        d_2 start = new d_2(this.start, (byte) 0);
        d_2 end = new d_2(this.end, (byte) 0);
        return !start.equals(end);
    }
}
