/*
 * Base ordering for dated items: compareTo casts the other object to Dated and compares the two
 * getDate values.
 */
package me.dalnoro.contact;

public abstract class SortableItem implements Comparable, Dated {

    @Override
    public int compareTo(Object obj) {
        // A non-Dated argument throws ClassCastException.
        Dated dated = (Dated) obj;
        return compareByDate(dated);
    }

    public int compareByDate(Dated o) {
        return getDate().compareTo(o.getDate());
    }
}
