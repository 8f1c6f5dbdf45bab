/*
 * Process-wide index that links contact entries, such as addresses, to Contact groups and feeds a
 * prefix index for name search. linkAndMerge and linkNew find the contacts already indexed for any
 * given entry, or create one. They then add every entry to each of those contacts and reindex them
 * through indexIdentity. indexIdentity updates both setsByEntry and nameIndex. resolveAll links
 * each participant on its own.
 */
package me.dalnoro.contact;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ContactIndex {
    /**
     * Created lazily by getInstance; setInstance can replace it, and later calls then see the new
     * index.
     */
    private static ContactIndex instance;
    private PrefixIndex nameIndex = new PrefixIndex(this);
    /**
     * Maps each ContactEntry to the set of Contact objects that include it.
     */
    private HashMap setsByEntry = new HashMap();
    /**
     * True when assertions are off for this class. Each assert written as assertionsDisabled || X
     * therefore checks X only when assertions are enabled.
     */
    private static boolean assertionsDisabled = !ContactIndex.class.desiredAssertionStatus();

    public static synchronized ContactIndex getInstance() {
        if (instance == null) {
            instance = new ContactIndex();
        }
        return instance;
    }

    public static synchronized void setInstance(ContactIndex index) {
        instance = index;
    }

    public final Set getKeys() {
        return setsByEntry.keySet();
    }

    /**
     * Each participant is linked separately under its own person name. For example, two addresses
     * not yet indexed produce two new contacts, and the union of both is returned.
     */
    public final Set resolveAll(Set addresses) {
        Set groups = new HashSet();
        for (Iterator iterator = addresses.iterator(); iterator.hasNext(); ) {
            Participant address = (Participant) iterator.next();
            PersonName person = address.personName;
            Set single = new HashSet();
            single.add(address);
            groups.addAll(linkAndMerge(single, person));
        }
        return groups;
    }

    public final String preferredName(ContactEntry address) {
        String value = null;
        Set groups = (Set) setsByEntry.get(address);
        if ((groups != null) && !groups.isEmpty()) {
            Contact contact;
            // The update clause runs after each body, so the result is the display name of the
            // last contact in iteration order that has direct entries. If no such contact exists,
            // the result is null.
            for (Iterator iterator = groups.iterator(); iterator.hasNext(); value =
                    contact.hasDirectEntries() ? contact.getDisplayName() : value) {
                contact = (Contact) iterator.next();
            }
        }
        return value;
    }

    public final String fallbackName(ContactEntry address) {
        String value = null;
        Set groups = (Set) setsByEntry.get(address);
        if ((groups != null) && !groups.isEmpty()) {
            Contact contact;
            // The first contact always sets the value; a later one replaces it only if it has
            // direct entries. The result is therefore never null when any contact is indexed for
            // the entry.
            for (Iterator iterator = groups.iterator(); iterator.hasNext(); value =
                    (value != null) && !contact.hasDirectEntries() ? value : contact.getDisplayName()) {
                contact = (Contact) iterator.next();
            }
        }
        return value;
    }

    /**
     * Collects every contact already indexed for any of the given entries, so one call can join
     * several existing contacts to the same new entries.
     */
    public final Set linkAndMerge(Set addresses, PersonName person) {
        Set identityGroups = new HashSet();
        for (Iterator iterator = addresses.iterator(); iterator.hasNext(); ) {
            ContactEntry address = (ContactEntry) iterator.next();
            Set indexed = (Set) setsByEntry.get(address);
            if ((indexed != null) && !indexed.isEmpty()) {
                identityGroups.addAll(indexed);
            }
        }

        // With no match, a single new contact is made for the person.
        if (identityGroups.isEmpty()) {
            identityGroups.add(new Contact(person));
        } else if (person.structured) {
            Iterator iterator = identityGroups.iterator();
            while (iterator.hasNext()) {
                Contact contact = (Contact) iterator.next();
                if (contact.isInferred() && !contact.getPerson().structured) {
                    contact.setPerson(person);
                }
            }
        }

        // Every matched contact receives all the entries and is reindexed.
        for (Iterator iterator = identityGroups.iterator(); iterator.hasNext(); ) {
            Contact contact = (Contact) iterator.next();
            contact.addAllEntries(addresses);
            indexIdentity(contact);
        }
        assert assertionsDisabled || Contact.allCompatible(identityGroups);

        return identityGroups;
    }

    /**
     * Like linkAndMerge but never replaces a matched contact's name, and adds entries through
     * addEntries rather than addAllEntries.
     */
    public final Set linkNew(Set addresses, PersonName person) {
        Set identityGroups = new HashSet();
        for (Iterator iterator = addresses.iterator(); iterator.hasNext(); ) {
            ContactEntry address = (ContactEntry) iterator.next();
            Set indexed = (Set) setsByEntry.get(address);
            if ((indexed != null) && !indexed.isEmpty()) {
                identityGroups.addAll(indexed);
            }
        }

        if (identityGroups.isEmpty()) {
            identityGroups.add(new Contact(person));
        }

        for (Iterator iterator = identityGroups.iterator(); iterator.hasNext(); ) {
            Contact contact = (Contact) iterator.next();
            contact.addEntries(addresses);
            indexIdentity(contact);
        }
        assert assertionsDisabled || Contact.allCompatible(identityGroups);
        return identityGroups;
    }

    /**
     * Always returns true. Each entry is added both to setsByEntry and to the name index.
     */
    private boolean indexIdentity(Contact contact) {
        assert assertionsDisabled || (contact != null);
        for (Iterator iterator = contact.getEntries().iterator(); iterator.hasNext(); ) {
            ContactEntry address = (ContactEntry) iterator.next();
            Set groups = (Set) setsByEntry.get(address);
            if (groups == null) {
                groups = new HashSet();
                setsByEntry.put(address, groups);
            }
            groups.add(contact);
            // The key carries the contact's person name. Searches by display, given or family
            // name, or by the raw entry value, therefore all return the same participant.
            Participant key = new Participant(address.type, address.value,
                    address.getFormattedValue(), contact.getPerson());
            nameIndex.addEntry(contact.getPerson().displayName, key);
            nameIndex.addEntry(contact.getPerson().givenName, key);
            nameIndex.addEntry(contact.getPerson().familyName, key);
            nameIndex.addEntry(key.value, key);
        }
        return true;
    }

    public final HashSet searchNames(String search) {
        return nameIndex.findByPrefix(search);
    }
}
