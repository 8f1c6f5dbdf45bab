/*
 * Orders contact entries by comparing their note fields with compareTo.
 */
package me.dalnoro.contact;

import java.util.Comparator;

final class EntryComparator implements Comparator {

    EntryComparator() {
    }

    @Override
    public final int compare(Object obj, Object obj1) {
        ContactEntry e1 = (ContactEntry) obj;
        ContactEntry e2 = (ContactEntry) obj1;
        return e1.note.compareTo(e2.note);
    }
}
