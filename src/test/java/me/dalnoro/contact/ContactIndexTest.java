/*
 * Checks that linking entries under a person name makes them searchable by case-insensitive
 * prefixes of the given name, family name or normalized value. Results come back per linked entry,
 * so one person with two entries counts twice. Linking an address already held merges into the
 * existing group and keeps the structured name. PrefixIndex stops collecting once it passes forty
 * matches.
 */
package me.dalnoro.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ContactIndexTest {

    /**
     * Raw HashSet of the given entries, in the form linkAndMerge takes.
     */
    private static Set entries(ContactEntry... e) {
        Set set = new HashSet();
        Collections.addAll(set, e);
        return set;
    }

    @Test
    public void namesAreFoundByAnyPrefixOfGivenFamilyNameOrValue() {
        ContactIndex index = new ContactIndex();
        index.linkAndMerge(entries(new ContactEntry(ContactType.MAILTO, "ann@example.com", null),
                new ContactEntry(ContactType.TEL, "212 555 0100", null)), new PersonName("Ann", "", "Lee"));
        index.linkAndMerge(entries(new ContactEntry(ContactType.MAILTO, "bob@example.com", null)),
                new PersonName("Bob", "", "Annan"));
        // "AN" hits Ann's mail and phone entries by given name and Bob's one entry by Annan,
        // making 3.
        assertEquals(3, index.searchNames("AN").size());
        assertEquals(2, index.searchNames("lee").size());
        // The phone is stored as +12125550100, so the prefix +1212 matches only Ann's phone entry.
        Set byPhone = index.searchNames("+1212");
        assertEquals(1, byPhone.size());
        Participant p = (Participant) byPhone.iterator().next();
        assertEquals("Ann Lee", p.getPersonName().formatName());
        assertEquals("+1 (212) 555-0100", p.getFormattedValue());
        assertTrue(index.searchNames("zed").isEmpty());
    }

    @Test
    public void sharedAddressJoinsOneGroupThatTakesTheStructuredName() {
        ContactIndex index = new ContactIndex();
        ContactEntry mail = new ContactEntry(ContactType.MAILTO, "ann@example.com", null);
        Set first = index.linkAndMerge(entries(mail), new PersonName("ann@example.com"));
        Set second = index.linkAndMerge(entries(mail, new ContactEntry(ContactType.TEL, "2125550100", null)),
                new PersonName("Ann", "", "Lee"));
        // The second link shares the mail entry with the first, so both calls return the same
        // group.
        assertEquals(first, second);
        assertEquals("Ann Lee", ((Contact) second.iterator().next()).getPerson().formatName());
        assertEquals(2, index.searchNames("lee").size());
    }

    @Test
    public void prefixSearchStopsAfterFortyMatches() {
        PrefixIndex index = new PrefixIndex(null);
        for (int i = 0; i < 50; i++) {
            index.addEntry("Name" + i, new Participant(ContactType.TEL, "+1212555" + (1000 + i), null, null));
        }
        // 50 names share the prefix, yet only 41 come back.
        assertEquals(41, index.findByPrefix("name").size());
        // Name1 and Name10 through Name19 make 11, under the cap.
        assertEquals(11, index.findByPrefix("name1").size());
    }
}
