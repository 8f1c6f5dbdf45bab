/*
 * Keeps an in-memory index of the device address book. It groups phone and email entries by
 * contact id, tracks the Contact objects those entries link into, and holds a reverse map from
 * each Contact to its ids for loading photos. The constructor registers a content observer on raw
 * contacts and builds the index once with reload. reload fills fresh maps from three queries and
 * swaps them in together under the object lock, also installing the new linking index as the
 * shared instance and clearing stale. loadPhoto uses the reverse map to open the first contact
 * photo it finds.
 */
package me.dalnoro.controller;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import me.dalnoro.contact.Contact;
import me.dalnoro.contact.ContactEntry;
import me.dalnoro.contact.ContactType;
import me.dalnoro.contact.ConversationException;
import me.dalnoro.contact.PersonName;
import me.dalnoro.contact.PhoneNumbers;

public final class ContactIndex {
    
    /**
     * entriesById maps a contact id string to its set of ContactEntry; idsByContact maps a
     * Contact to the set of contact id strings linked to it.
     */
    private HashMap entriesById, idsByContact;
    private AddressBookObserver observer;
    private List listeners = new LinkedList();
    private Context context;
    /**
     * Set false by reload once the new maps are installed; read through isStale.
     */
    boolean stale;
    
    public ContactIndex(Context context) {
        this.context = context;
        // The observer is registered for raw contacts and every URI below them, since
        // notifyForDescendants is true.
        observer = new AddressBookObserver(this);
        context.getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, observer);
        // Fills the maps before the constructor returns, so they are set before any other method
        // can be called.
        reload();
    }
    
    public final boolean isStale() { return stale; }
    
    /**
     * Tries each address book id linked to the contact, in HashSet order, which is unspecified,
     * and decodes the first photo stream found. Returns null for a contact with no ids, no photo
     * or undecodable data.
     */
    public final Bitmap loadPhoto(Contact c) {
        Bitmap bm = null;
        HashSet ids = (HashSet) idsByContact.get(c);
        if(ids == null || ids.isEmpty()) return null;
        ContentResolver cr = context.getContentResolver();
        InputStream input = null;
        for(Iterator it = ids.iterator(); it.hasNext();) {
            Long id = Long.valueOf((String) it.next());
            Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id.longValue());
            input = Contacts.openContactPhotoInputStream(cr, contactUri);
            if(input != null) break;
        }
        if(input != null) {
            bm = BitmapFactory.decodeStream(input);
            try {
                // The stream is closed once decoding is done; a failed close is ignored because
                // the bitmap is already built.
                input.close();
            } catch(IOException e) {
                // nothing more to release
            }
        }
        return bm;
    }
    
    /**
     * Builds into local maps so that readers keep the old index until the swap at the end.
     */
    public final void reload() {
        ContentResolver cr = context.getContentResolver();
        
        HashMap entriesById = new HashMap();
        HashMap idsByContact = new HashMap();
        HashMap contactsById = new HashMap();
        me.dalnoro.contact.ContactIndex index = new me.dalnoro.contact.ContactIndex();
        
        // Each phone row becomes a TEL entry holding the validated number and the raw number, with
        // the localized type label as its note.
        Cursor phones = cr.query(Phone.CONTENT_URI, null, null, null, null);
        while(phones.moveToNext()) {
            String id = phones.getString(phones.getColumnIndex(Phone.CONTACT_ID));
            String number = phones.getString(phones.getColumnIndex(Phone.NUMBER));
            if(number != null && id != null) {
                // A row is skipped when its number or id is null, or when building the entry
                // raises ConversationException.
                try {
                    ContactEntry e = new ContactEntry(ContactType.TEL, PhoneNumbers.validatePhone(number), number);
                    int type = phones.getInt(phones.getColumnIndex(Phone.TYPE));
                    String label = phones.getString(phones.getColumnIndex(Phone.LABEL));
                    e.setNote(Phone.getTypeLabel(context.getResources(), type, label).toString());
                    addEntry(entriesById, id, e);
                } catch(ConversationException x) {}
            }
        }
        phones.close();
        
        Cursor emails = cr.query(Email.CONTENT_URI, null, null, null, null);
        while(emails.moveToNext()) {
            String id = emails.getString(emails.getColumnIndex(Email.CONTACT_ID));
            String email = emails.getString(emails.getColumnIndex(Email.DATA));
            if(email != null && id != null) {
                int type = emails.getInt(emails.getColumnIndex(Email.TYPE));
                String label = emails.getString(emails.getColumnIndex(Email.LABEL));
                CharSequence type_name = Email.getTypeLabel(context.getResources(), type, label);
                // Emails are normalized rather than validated, so a row is skipped here only for a
                // missing address or id.
                ContactEntry e = new ContactEntry(ContactType.MAILTO, PhoneNumbers.normalizeEmail(email), email);
                e.setNote(type_name.toString());
                addEntry(entriesById, id, e);
            }
        }
        emails.close();
        
        Uri cUri = Contacts.CONTENT_URI;
        Cursor contacts = cr.query(cUri, null, null, null, null);
        // Only contacts with at least one phone or email entry are linked. Their display name and
        // entries go to linkNew, and every Contact it returns is mapped back to this id.
        while(contacts.moveToNext()) {
            String id = contacts.getString(contacts.getColumnIndex(Contacts._ID));
            Set entries = (Set) entriesById.get(id);
            if(entries != null) {
                String name = contacts.getString(contacts.getColumnIndex(Contacts.DISPLAY_NAME));
                Set linked = index.linkNew(entries, new PersonName(name));
                mapIds(idsByContact, linked, id);
            }
        }
        contacts.close();
        
        // Swaps both maps, the shared linking index and the stale flag together under the lock.
        synchronized(this) {
            this.entriesById = entriesById;
            this.idsByContact = idsByContact;
            me.dalnoro.contact.ContactIndex.setInstance(index);
            stale = false;
        }
    }
    
    // Records the address book id for every contact linked from it.
    private static void mapIds(HashMap idsByContact, Set contactsSet, String contactId) {
        // A Contact linked from several address book ids collects all of them.
        for(Iterator it = contactsSet.iterator(); it.hasNext();) {
            Contact c = (Contact) it.next();
            HashSet ids = (HashSet) idsByContact.get(c);
            if(ids == null) {
                ids = new HashSet();
                idsByContact.put(c, ids);
            }
            ids.add(contactId);
        }
    }
    
    /**
     * Groups entries by key and creates the set on the first entry; an entry equal to one already
     * in the set is not added again.
     */
    private static void addEntry(HashMap map, String key, ContactEntry value) {
        if(map.containsKey(key)) {
            HashSet hs = (HashSet) map.get(key);
            hs.add(value);
        } else {
            HashSet hs = new HashSet();
            hs.add(value);
            map.put(key, hs);
        }
    }
    
}
