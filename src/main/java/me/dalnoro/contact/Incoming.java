/*
 * Received item. Its constructor links the participants and sender to contacts through the shared
 * ContactIndex. It tracks archived and deleted flags, with dirty recording any change until
 * clearDirty. getLinks caches the item's participants plus all contact entries, and date ties with
 * Outgoing sort this item after.
 */
package me.dalnoro.contact;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import org.joda.time.DateTime;

public final class Incoming extends BaseItem {
    private Set labels;
    private boolean archived;
    private boolean deleted;
    /**
     * Set when archive or delete actually changes a flag, and cleared only by clearDirty.
     */
    private boolean dirty = false;

    @Override
    public final int compareTo(Object obj) {
        Dated dated = (Dated) obj;
        return compareByDate(dated);
    }

    /**
     * The archived and deleted values are unboxed, so null for either throws NullPointerException.
     * Construction also registers the participants in the global contact index.
     */
    public Incoming(UUID uuid, String title, DateTime date, Set labels,
                    Set participants, PersonName sender, Boolean archived, Boolean deleted) {
        guid = uuid;
        this.title = title;
        this.date = date;
        this.labels = labels;
        this.participants = participants;
        this.sender = sender;
        this.archived = archived;
        this.deleted = deleted;
        groups = ContactIndex.getInstance()
                .linkAndMerge(participants, sender);
    }

    public final boolean isArchived() {
        return archived;
    }

    public final void archive() {
        if (!archived) {
            dirty = true;
            archived = true;
        }
    }

    public final Set getLabels() {
        return labels;
    }

    public final boolean isDeleted() {
        return deleted;
    }

    public final void delete() {
        if (!deleted) {
            dirty = true;
            deleted = true;
        }
    }

    @Override
    public final Set getLinks() {
        // The cache is rebuilt only while stale is true, which setGroups sets again.
        if (stale) {
            recipientCache = new HashSet();
            recipientCache.addAll(participants);
            for (Iterator iterator = groups.iterator(); iterator.hasNext(); ) {
                Contact group = (Contact) iterator.next();
                recipientCache.addAll(group.getEntries());
            }
            stale = false;
        }
        return recipientCache;
    }

    public final boolean isDirty() {
        return dirty;
    }

    public final void clearDirty() {
        dirty = false;
    }

    @Override
    public final int compareByDate(Dated entry) {
        int comparison = super.compareByDate(entry);
        // On equal dates, an incoming item sorts after an outgoing one, matching Outgoing's -1.
        if ((comparison == 0) && (entry instanceof Outgoing)) {
            comparison = 1;
        }
        return comparison;
    }
}
