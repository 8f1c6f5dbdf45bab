/*
 * Runs under Robolectric against TestDalnoroApplication, whose static contacts and photos
 * collections act as the device address book. Each row is an id, display name, phone and email. A
 * storage reload, or a change notice on the RawContacts URI, copies the rows into the ContactIndex
 * singleton. The tests then read names and avatars back from that index.
 */
package me.dalnoro.controller;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.provider.ContactsContract;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import me.dalnoro.contact.Contact;
import me.dalnoro.contact.ContactEntry;
import me.dalnoro.contact.ContactType;
import me.dalnoro.contact.PersonName;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device address book read into the global directory. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
    /**
     * The fake address book is static and outlives each test, so it is emptied after every test so
     * later tests start clean.
     */
    @After
    public void clear() {
        TestDalnoroApplication.contacts.clear();
        TestDalnoroApplication.photos.clear();
    }

    /**
     * Preferred name the global index holds for one handle, or null when none is linked.
     */
    static String name(Enum type, String handle) {
        return me.dalnoro.contact.ContactIndex.getInstance().preferredName(new ContactEntry(type, handle, null));
    }

    @Test
    public void readsPhonesAndEmailsUnderTheContactsName() {
        // The phone and email are given unnormalized; the lookups below use +15551234567 and the
        // lower-cased email.
        TestDalnoroApplication.contacts.add(new String[] {"1", "Bob Ray", "+1 555 123 4567", "Bob@Example.com"});
        TestDalnoroApplication.contacts.add(new String[] {"2", "Cy Toronto", "+1 416 555 0100", null});
        ((DalnoroApplication) RuntimeEnvironment.getApplication()).getStorage().reload();

        assertEquals("Bob Ray", name(ContactType.TEL, "+15551234567"));
        assertEquals("Bob Ray", name(ContactType.MAILTO, "bob@example.com"));
        // Numbers outside the accepted +1 area codes are left out.
        assertNull(name(ContactType.TEL, "+14165550100"));
    }

    @Test
    public void anAddressBookChangeReloadsTheDirectory() {
        TestDalnoroApplication.contacts.add(new String[] {"3", "Dee Fox", null, "dee@example.com"});
        // Adding a row alone does not update the index; only a reload does.
        assertNull(name(ContactType.MAILTO, "dee@example.com"));
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.RawContacts.CONTENT_URI, null);
        // Checked right after notifyChange with no wait, so the reload it triggers has finished by
        // the time notifyChange returns.
        assertEquals("Dee Fox", name(ContactType.MAILTO, "dee@example.com"));
    }

    /**
     * Links one email under a name in the global index and returns the Contact holding it.
     */
    static Contact person(String email, String name) {
        return (Contact) me.dalnoro.contact.ContactIndex.getInstance().linkAndMerge(Collections.singleton(
                new ContactEntry(ContactType.MAILTO, email, null)), new PersonName(name)).iterator().next();
    }

    @Test
    public void anAddressBookPhotoBecomesTheAvatar() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a blank 120×90 bitmap as PNG to serve as the stored photo.
        Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        TestDalnoroApplication.contacts.add(new String[] {"4", "Eve Moss", null, "eve@example.com"});
        TestDalnoroApplication.contacts.add(new String[] {"5", "Flo Hart", null, "flo@example.com"});
        // Photos are keyed by the address book row id, so only Eve's row "4" gets one.
        TestDalnoroApplication.photos.put("4", png.toByteArray());
        DalnoroApplication app = (DalnoroApplication) RuntimeEnvironment.getApplication();
        app.getStorage().reload();
        AvatarRenderer avatars = new AvatarRenderer(app, null);
        Contact eve = person("eve@example.com", "Eve Moss"), flo = person("flo@example.com", "Flo Hart");
        assertNotNull(avatars.getRoundedAvatar(eve));
        // Flo has no photo, so there is no rounded avatar for her.
        assertNull(avatars.getRoundedAvatar(flo));
        // Without a photo the contact screen shows the shared default avatar.
        assertSame(avatars.getContactAvatar(flo), avatars.getContactAvatar(person("zed@example.com", "Zed")));
        // Eve's own photo gives her a contact avatar distinct from the shared default.
        assertNotSame(avatars.getContactAvatar(flo), avatars.getContactAvatar(eve));
    }
}
