package me.dalnoro.controller;

import static org.junit.Assert.*;

import me.dalnoro.contact.ContactEntry;
import me.dalnoro.contact.ContactType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device address book read into the global directory. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
    @After
    public void clear() {
        TestDalnoroApplication.contacts.clear();
    }

    static String name(Enum type, String handle) {
        return me.dalnoro.contact.ContactIndex.getInstance().preferredName(new ContactEntry(type, handle, null));
    }

    @Test
    public void readsPhonesAndEmailsUnderTheContactsName() {
        TestDalnoroApplication.contacts.add(new String[] {"1", "Bob Ray", "+1 555 123 4567", "Bob@Example.com"});
        TestDalnoroApplication.contacts.add(new String[] {"2", "Cy Toronto", "+1 416 555 0100", null});
        ((DalnoroApplication) RuntimeEnvironment.getApplication()).getStorage().reload();

        assertEquals("Bob Ray", name(ContactType.TEL, "+15551234567"));
        assertEquals("Bob Ray", name(ContactType.MAILTO, "bob@example.com"));
        // Numbers outside the accepted +1 area codes are left out.
        assertNull(name(ContactType.TEL, "+14165550100"));
    }
}
