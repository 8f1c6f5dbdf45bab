/*
 * Sent item. Its constructor resolves each recipient to contacts through the shared ContactIndex.
 * getLinks caches the recipients plus all contact entries, and date ties with Incoming sort this
 * item first.
 */
package me.dalnoro.contact;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import org.joda.time.DateTime;

public final class Outgoing extends BaseItem {
    private Set recipients;
    private String subject;

    @Override
    public final int compareTo(Object obj) {
        Dated dated = (Dated) obj;
        return compareByDate(dated);
    }

    public Outgoing(UUID uuid, String title, DateTime date, Set recipients,
                    Set participants, PersonName sender, String subject) {
        guid = uuid;
        this.title = title;
        this.date = date;
        this.recipients = recipients;
        this.participants = participants;
        this.sender = sender;
        this.subject = subject;
        // resolveAll links each recipient separately, so recipients with no shared entries end up
        // in different contacts.
        groups = ContactIndex.getInstance()
                .resolveAll(recipients);
    }

    public final String getSubject() {
        return subject;
    }

    public final Set getRecipientSet() {
        return recipients;
    }

    @Override
    public final Set getLinks() {
        // Built from the recipients, not the participants, and rebuilt only while stale is true.
        if (stale) {
            recipientCache = new HashSet();
            recipientCache.addAll(recipients);
            for (Iterator iterator = groups.iterator(); iterator.hasNext(); ) {
                Contact group = (Contact) iterator.next();
                recipientCache.addAll(group.getEntries());
            }
            stale = false;
        }
        return recipientCache;
    }

    @Override
    public final int compareByDate(Dated entry) {
        int comparison = super.compareByDate(entry);
        // On equal dates, an outgoing item sorts before an incoming one.
        if ((comparison == 0) && (entry instanceof Incoming)) {
            comparison = -1;
        }
        return comparison;
    }
}
