package me.dalnoro.controller;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Robolectric starts this in place of DalnoroApplication (its "Test" name). A device always has an
 * address book provider and plays the app's sounds; Robolectric has neither, so this one serves the
 * rows in {@link #contacts}, lets every sound be played and has a dialer.
 */
public class TestDalnoroApplication extends DalnoroApplication {
    /** Address book rows: contact id, display name, phone (or null), e-mail (or null). */
    public static final List<String[]> contacts = new ArrayList<>();
    /** Address book photos by contact id. */
    public static final Map<String, byte[]> photos = new HashMap<>();
    /** Rows the app inserted into the address book. */
    public static final List<ContentValues> written = new ArrayList<>();

    @Override
    public void onCreate() {
        // Registered before super.onCreate, so the app's start-up queries already find the address
        // book.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new AddressBook());
        // A default media info for every source, so any data source the app gives a MediaPlayer is
        // accepted.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        // Makes ACTION_DIAL resolve to an activity.
        Shadows.shadowOf(getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL), dialer);
        super.onCreate();
    }

    static final class AddressBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Photo URIs look like contacts/<id>/photo, so path segment 1 is the contact id.
            if (uri.getPath().endsWith("/photo")) {
                MatrixCursor p = new MatrixCursor(projection);
                byte[] photo = photos.get(uri.getPathSegments().get(1));
                // With no photo for the id, the cursor is empty.
                if (photo != null) p.addRow(new Object[] {photo});
                return p;
            }
            // Exact URI match. Every other URI gets the contact list with id and name.
            boolean phones = uri.equals(Phone.CONTENT_URI), emails = uri.equals(Email.CONTENT_URI);
            // data1 is the number or address, data2 its type, and data3 the label, which is always
            // null here.
            MatrixCursor c = new MatrixCursor(phones || emails
                    ? new String[] {"contact_id", "data1", "data2", "data3"} : new String[] {"_id", "display_name"});
            for (String[] r : contacts) {
                // In a phone or e-mail query, contacts without that value give no row.
                if (!phones && !emails) c.addRow(new Object[] {r[0], r[1]});
                else if (phones && r[2] != null) c.addRow(new Object[] {r[0], r[2], Phone.TYPE_MOBILE, null});
                else if (emails && r[3] != null) c.addRow(new Object[] {r[0], r[3], Email.TYPE_HOME, null});
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Ids count from 1 in insert order, matching the index in written plus one.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { written.add(values); return ContentUris.withAppendedId(uri, written.size()); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
