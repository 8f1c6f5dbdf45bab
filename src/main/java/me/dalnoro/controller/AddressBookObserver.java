package me.dalnoro.controller;

import android.database.ContentObserver;
import android.util.Log;

/**
 * Reloads the owning index whenever the address book changes.
 */
final class AddressBookObserver extends ContentObserver {
    private ContactIndex owner;

    public AddressBookObserver(ContactIndex anOwner) {
        // A null handler means the callback runs on the thread that delivers the notification.
        super(null);
        owner = anOwner;
    }

    @Override
    public final void onChange(boolean selfChange) {
        Log.d("DALNORO_AB", "addressBookDidChange event");
        super.onChange(selfChange);
        owner.reload();
        // Marked after the reload, so the conversation list re-links its loaded messages on resume.
        owner.stale = true;
    }

}
