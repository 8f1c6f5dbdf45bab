package me.dalnoro.controller;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Map of per-entry sync state keyed by normalized value, with listeners notified on change.
 */
public final class UserLookupCache {
    private List listeners = new LinkedList();
    HashMap cache = new HashMap();

    public final void addListener(Updatable o) {
        listeners.add(o);
    }

    public final boolean removeListener(Updatable o) {
        return listeners.remove(o);
    }

    final void notifyListeners() {
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            Updatable o = (Updatable) iterator.next();
            o.update();
        }
    }

    /**
     * Throws when no state is cached for the entry.
     */
    public final boolean isUser(me.dalnoro.contact.ContactEntry e) throws NotLookedUpException {
        SyncState state = (SyncState) cache.get(e.getNormalizedValue());
        if (state == null) {
            throw new NotLookedUpException(this);
        } else {
            return state.isEnabled();
        }
    }

    /**
     * Fetches only uncached entries; when everything is cached, listeners are notified right away.
     */
    public final void prefetch(Iterable entries) {
        java.util.List l = new LinkedList();
        for (Iterator it = entries.iterator(); it.hasNext();) {
            me.dalnoro.contact.ContactEntry it2 = (me.dalnoro.contact.ContactEntry) it.next();
            SyncState item = (SyncState) cache.get(it2.getNormalizedValue());
            if (item == null) {
                l.add(it2);
            }
        }
        if (!l.isEmpty()) {
            java.util.List l2 = new LinkedList();
            for (Iterator it = l.iterator(); it.hasNext();) {
                me.dalnoro.contact.ContactEntry it2 = (me.dalnoro.contact.ContactEntry) it.next();
                l2.add(it2.getNormalizedValue());
            }
            NetworkManager.getInstance().checkHashes(l2,
                    new ContactUpdater(this, l));
        } else {
            notifyListeners();
        }
    }

    /**
     * Only phone entries are considered, and listeners are not notified when nothing needs
     * fetching.
     */
    public final void prefetchEager(Iterable entries) {
        java.util.List l = new LinkedList();
        for (Iterator it = entries.iterator(); it.hasNext();) {
            me.dalnoro.contact.ContactEntry it2 = (me.dalnoro.contact.ContactEntry) it.next();
            if (it2.isPhone()) {
                SyncState item = (SyncState) cache.get(it2.getNormalizedValue());
                if (item == null) {
                    l.add(it2);
                }
            }
        }
        if (!l.isEmpty()) {
            java.util.List l2 = new LinkedList();
            for (Iterator it = l.iterator(); it.hasNext();) {
                me.dalnoro.contact.ContactEntry it2 = (me.dalnoro.contact.ContactEntry) it.next();
                l2.add(it2.getNormalizedValue());
            }
            NetworkManager.getInstance().checkHashes(l2,
                    new RecipientUpdater(this, l));
        }
    }
}
