/*
 * Stores incoming and outgoing items in separate hash sets; getters return list copies.
 */
package me.dalnoro.contact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class ItemIndex {
    private HashSet incoming = new HashSet();
    private HashSet outgoing = new HashSet();

    public final List getIncoming() {
        return new ArrayList(incoming);
    }

    public final List getOutgoing() {
        return new ArrayList(outgoing);
    }

    /**
     * Returns false for a duplicate, or for an item that is neither Incoming nor Outgoing.
     */
    public final boolean addItem(ContactInfo item) {
        boolean added = false;
        if (item instanceof Incoming) {
            added = incoming.add(item);
        } else if (item instanceof Outgoing) {
            added = outgoing.add(item);
        }
        return added;
    }

}
