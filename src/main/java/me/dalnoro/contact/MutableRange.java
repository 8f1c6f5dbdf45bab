package me.dalnoro.contact;

/**
 * Range with settable ends and no order check, ordered by its start.
 */
public final class MutableRange extends SortableItem {
    private org.a.a.r start, end;

    public MutableRange() {
    }

    public MutableRange(org.a.a.r s, org.a.a.r e) {
        start = s;
        end = e;
    }

    public final org.a.a.r getStart() {
        return start;
    }

    public final void setStart(org.a.a.r value) {
        start = value;
    }

    public final org.a.a.r getEnd() {
        return end;
    }

    public final void setEnd(org.a.a.r value) {
        end = value;
    }

    @Override
    public final org.a.a.r getDate() {
        return start;
    }
}
