/*
 * Exercises MessageStore, the SQLite store for one account. It saves incoming messages through
 * applyChanges and reads back the newest per identity along with every unread one. It also covers
 * archiving and deletion. Retrieval date ranges and account identities go through save and load
 * pairs. The latest range end starts from the account record's date.
 */
package me.dalnoro.controller;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.dalnoro.contact.ContactDetail;
import me.dalnoro.contact.ContactEntry;
import me.dalnoro.contact.ContactRecord;
import me.dalnoro.contact.ContactType;
import me.dalnoro.contact.Incoming;
import me.dalnoro.contact.MutableRange;
import me.dalnoro.contact.PersonName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.joda.time.DateTime;

/** The per-account SQLite store: messages, unread state, deletion, ranges and identities. */
@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {
    /**
     * JUnit creates a fresh instance for each test, so each test gets a new store for this account
     * record.
     */
    final MessageStore store = new MessageStore(RuntimeEnvironment.getApplication(),
            new ContactRecord("Ann", "Lee", "42", new DateTime(1000L), new LinkedList()));

    /**
     * A message from Bob's phone to Ann's email, with the read flag passed for both boolean
     * arguments and then marked.
     */
    static Incoming incoming(String text, long created, boolean read) {
        Set to = new HashSet(Arrays.asList(new ContactEntry(ContactType.MAILTO, "ann@example.com", null)));
        Set from = new HashSet(Arrays.asList(new ContactEntry(ContactType.TEL, "+15551234567", null)));
        // The read argument fills both of the last two constructor parameters.
        Incoming in = new Incoming(UUID.randomUUID(), text, new DateTime(created), to, from,
                new PersonName("Bob", "", "Ray"), read, read);
        in.setMarked(true);
        return in;
    }

    List<Incoming> recent(int perIdentity) {
        return store.loadRecentMessages(perIdentity).getIncoming();
    }

    @Test
    public void storesReadsMarksReadAndDeletesMessages() {
        Incoming oldUnread = incoming("first", 2000L, false), newest = incoming("third", 4000L, true);
        // The second, empty set is applied alongside the changed messages.
        store.applyChanges(new HashSet(Arrays.asList(oldUnread, incoming("second", 3000L, false), newest)), new HashSet());

        // The newest message per identity plus every unread one.
        assertEquals(3, recent(1).size());
        // Looks the unread message up by UUID, since load order isn't asserted.
        Incoming back = recent(4).stream().filter(m -> m.getUuid().equals(oldUnread.getUuid())).findFirst().get();
        assertEquals("first", back.getTitle());
        assertEquals("Bob Ray", back.getSender().formatName());
        assertFalse(back.isArchived());

        back.archive();
        store.applyChanges(new HashSet(Arrays.asList(back)), new HashSet());
        // Once archived, "first" is no longer counted among the unread, leaving "third" and
        // "second".
        assertEquals(2, recent(1).size());
        assertTrue(recent(4).stream().filter(m -> m.getUuid().equals(oldUnread.getUuid())).findFirst().get().isArchived());

        // Deleting two of the three leaves only "second".
        store.deleteMessages(Arrays.asList(back, newest));
        assertEquals(1, recent(4).size());
        assertEquals("second", recent(4).get(0).getTitle());
    }

    @Test
    public void savesRangesAndIdentities() {
        // With no saved ranges, the latest end comes from the account record's date of 1000 ms.
        assertEquals(1000L, store.getLatestRangeEnd().getMillis());
        store.saveRetrievalDateRanges(Arrays.asList(new MutableRange(new DateTime(1000L), new DateTime(2000L)),
                new MutableRange(new DateTime(3000L), new DateTime(4000L))));
        List ranges = store.loadRetrievalDateRanges();
        assertEquals(2, ranges.size());
        assertEquals(3000L, ((MutableRange) ranges.get(1)).getStart().getMillis());
        // The latest end now comes from the second saved range, 4000 ms.
        assertEquals(4000L, store.getLatestRangeEnd().getMillis());

        // Primary true, visible false and id 7 must survive the round trip.
        store.saveAccountIdentities(Arrays.asList(new ContactDetail(ContactType.MAILTO, "ann@example.com", null, true, false, 7)));
        ContactDetail id = (ContactDetail) store.loadAccountIdentities().get(0);
        assertEquals("ann@example.com", id.getValue());
        assertEquals(ContactType.MAILTO, id.getType());
        assertEquals(7, id.getId());
        assertTrue(id.isPrimary());
        assertFalse(id.isVisible());
    }
}
