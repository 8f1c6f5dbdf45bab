/*
 * Ties a PersonName to two sets of ContactEntry: entries holds every entry, while directEntries
 * holds only those added through addEntry or addEntries, so addAllEntries adds entries without
 * making the contact direct. A contact with no direct entries counts as inferred, which decides
 * its rank and how getDisplayName builds a label. covers compares entry sets, and the static
 * helpers use it to test or thin out a set of contacts.
 */
package me.dalnoro.contact;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import org.apache.commons.lang3.StringUtils;

public class Contact {
    private List queue;
    private Set directEntries;
    private Set entries;
    private PersonName person;

    public Contact() {
        queue = new LinkedList();
        directEntries = new HashSet();
        entries = new HashSet();
    }

    public Contact(PersonName person) {
        this();
        this.person = person;
    }

    public final void flush() {
        for(Object o : queue) { }
    }

    /**
     * True only if every contact after the first in iteration order covers the first. With HashSet
     * order, {A with a, B with a and b} gives true when A comes first and false when B does. A
     * one-element set gives true.
     */
    public static boolean allCompatible(Set set) {
        assert !set.isEmpty();
        if(set.size() > 1) {
            Iterator iterator = set.iterator();
            Contact first = (Contact)iterator.next();
            do {
                if(!iterator.hasNext())
                    return true;
            } while(((Contact)iterator.next()).covers(first));
            return false;
        } else {
            return true;
        }
    }

    // Keeps a contact only if it covers none of the contacts kept so far.
    public static Set removeDuplicates(Set set) {
        assert !set.isEmpty();
        Set kept = new HashSet();
        Contact contact;
        // The result follows iteration order: with A {a} seen first, B {a, b} covers A and is
        // dropped, but with B first both are kept. Contact keeps identity equality, so distinct
        // objects with equal entries are still separate elements.
        for(Iterator iterator = set.iterator(); iterator.hasNext();) {
            contact = (Contact)iterator.next();
            boolean coversNone = true;
            Contact keptContact;
            for(Iterator keptIterator = kept.iterator(); keptIterator.hasNext();) {
                keptContact = (Contact)keptIterator.next();
                if(contact.covers(keptContact)) {
                    coversNone = false;
                    break;
                }
            }

            if(coversNone)
                kept.add(contact);
        }

        return kept;
    }

    /**
     * 2 for a contact with direct entries, otherwise 1 if its person is structured, otherwise 0.
     */
    public final int getRank() {
        int rank = 0;
        if(hasDirectEntries())
            rank = 2;
        else
        if(person.structured)
            rank = 1;
        return rank;
    }

    private boolean covers(Contact other) {
        // ContactEntry equality means matching type and value, so this is a superset test on those
        // pairs; a null other is never covered.
        return other != null && entries.containsAll(other.getEntries());
    }

    public final PersonName getPerson() {
        return person;
    }

    public final void setPerson(PersonName person) {
        this.person = person;
    }

    public final Set getEntries() {
        return entries;
    }

    /**
     * Builds a new set holding only the TEL entries.
     */
    public final Set getValidEntries() {
        Set phoneEntries = new HashSet();
        ContactEntry entry;
        for(Iterator iterator = entries.iterator(); iterator.hasNext();) {
            entry = (ContactEntry)iterator.next();
            if(entry.isPhone())
                phoneEntries.add(entry);
        }

        return phoneEntries;
    }

    public final void addEntry(ContactEntry entry) {
        assert entry != null;
        directEntries.add(entry);
        entries.add(entry);
    }

    public final void addEntries(Set set) {
        directEntries.addAll(set);
        entries.addAll(set);
    }

    public final void addAllEntries(Set set) {
        entries.addAll(set);
    }

    public final boolean hasDirectEntries() {
        return !directEntries.isEmpty();
    }

    public final boolean isInferred() {
        return directEntries.isEmpty();
    }

    // Inferred contacts prefer an e-mail entry, then a phone entry, for their label.
    public final String getDisplayName() {
        String displayName = null;
        if(isInferred()) {
            ContactEntry phoneEntry = null;
            ContactEntry emailEntry = null;
            Iterator iterator = entries.iterator();
            // Keeps the last MAILTO and the last TEL entry seen; a non-TEL entry is swapped for
            // phoneEntry, so the assignment below leaves it unchanged.
            do {
                if(!iterator.hasNext())
                    break;
                ContactEntry entry = (ContactEntry)iterator.next();
                if(entry.type == ContactType.MAILTO) {
                    emailEntry = entry;
                    continue;
                }
                if(entry.type != ContactType.TEL)
                    entry = phoneEntry;
                phoneEntry = entry;
            } while(true);
            if(emailEntry != null)
                displayName = emailEntry.getDisplayLabel();
            else
            if(phoneEntry != null)
                displayName = phoneEntry.getDisplayLabel();
            else
                displayName = "?";
        } else {
            displayName = person.displayName;
            if(StringUtils.isBlank(displayName))
                displayName = (new StringBuilder()).append(person.givenName).append(" ").append(person.familyName).toString().trim();
        }
        return displayName;
    }

    public final ContactEntry findEntry(String address) {
        if(address != null) {
            String normalized;
            // Normalizes the way the ContactEntry constructor does for MAILTO and TEL, so the
            // equals check below compares like with like.
            if(StringUtils.contains(address, "@"))
                normalized = PhoneNumbers.normalizeEmail(address);
            else
                normalized = PhoneNumbers.normalizePhone(address);
            ContactEntry entry;
            for(Iterator iterator = entries.iterator(); iterator.hasNext();) {
                entry = (ContactEntry)iterator.next();
                if(entry.value.equals(normalized))
                    return entry;
            }

        }
        return null;
    }

}
