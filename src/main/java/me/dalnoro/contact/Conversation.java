/*
 * Gathers the incoming items, outgoing items and drafts of one exchange and keeps them in date
 * order. It exposes a sliding window of the newest items. insertItem and unlinkItem keep the
 * per-kind sets, the unprocessed set and the cached anchor date in step with the item list.
 * getWindowItems and trimToWindow both stretch their range so that nothing from the earliest
 * unprocessed item onward falls out of view. identity, identityGroups and knownSets drive
 * isCovered, which decides whether a new item belongs here. Drafts report completion back to this
 * object, and registered GroupListeners hear of refreshes and state changes.
 */
package me.dalnoro.contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.UUID;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class Conversation extends SortableItem
        implements CompletionListener, Selectable {

    /**
     * True when assertions are off for this class; asserts written as assertionsDisabled || X
     * check X only when enabled.
     */
    private static boolean assertionsDisabled = !Conversation.class.desiredAssertionStatus();
    /**
     * Static and mutable. Each new conversation copies the current value into windowSize, and
     * needsLoad compares against it.
     */
    public static int defaultLimit = 4;
    private List listeners = new ArrayList();
    /**
     * Sorted lazily: inserts clear sorted, and sortedItems sorts in place before any read by
     * position.
     */
    private List items = new LinkedList();
    private Set incomingItems = new HashSet();
    /**
     * Incoming items that were not archived when inserted. They set the anchor date until
     * drainUnprocessed archives them.
     */
    private Set unprocessed = new HashSet();
    private Set outgoingItems = new HashSet();
    private List drafts = new ArrayList();
    private String subject;
    private boolean multiRecipient;
    /**
     * Holds the contact set of each incoming item; matchesIdentity searches it.
     */
    private Set identityGroups = new HashSet();
    /**
     * Holds the participant set of each incoming item; coversAnyKnownSet searches it.
     */
    private Set knownSets = new HashSet();
    /**
     * Contacts taken from the first item inserted, or from a draft added while no items exist.
     * getSubject and isCovered read it, so one of these must have happened first.
     */
    private Set identity;
    private Draft draft;
    private boolean sorted;
    private boolean dirty;
    private boolean needsArchive;
    private boolean loadRequested;
    private Set recipients = new HashSet();
    private Set primaryRecipients = new HashSet();
    private int windowSize = defaultLimit;
    /**
     * Cache for findAnchor; null means recompute on the next call.
     */
    private DateTime anchorDate;

    public final void addListener(GroupListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(GroupListener listener) {
        listeners.remove(listener);
    }

    public final void notifyListeners(ChangeReason reason) {
        // Listeners are called synchronously, in the order they were registered.
        Iterator listeners = this.listeners.iterator();
        while (listeners.hasNext()) {
            GroupListener listener = (GroupListener) listeners.next();
            listener.onGroupRefresh(this, reason);
        }
    }

    /**
     * Returns the newest windowSize items, widened so the visible slice also covers every item from
     * the earliest unprocessed date on.
     */
    public final synchronized List getWindowItems() {
        int window = windowSize;
        DateTime anchor = findAnchor();
        if (anchor != null) {
            // compensate for repeats of anchor dates; counts from the newest item back to the anchor
            ListIterator iterator = sortedItems().listIterator(items.size());
            int count = 0;
            // Walks back from the newest item and stops at the first item expiring before the
            // anchor. count is then the number of items from the anchor onward.
            for (; iterator.hasPrevious(); count++) {
                ContactInfo item = (ContactInfo) iterator.previous();
                if (item.getExpiry().isBefore(anchor)) {
                    break;
                }
            }
            if (count > window) {
                window = count;
            }
        }
        // Example: with 10 items, window 4 and 6 items at or after the anchor, window becomes 6.
        // The slice is then positions 4 to 10, and with fewer items than the window the slice
        // starts at 0.
        int lower = items.size() - Math.min(window, items.size());
        int upper = items.size();
        // The result is a view backed by items; a structural change to items afterwards makes the
        // view unusable.
        return sortedItems().subList(lower, upper);
    }

    public final boolean needsLoad() {
        boolean b = false;
        if (loadRequested) {
            b = true;
        } else {
            List visible = getWindowItems();
            // With the default limit of 4, a conversation that shows only three items reports that
            // it needs loading.
            if (visible.size() < defaultLimit) {
                b = true;
            }
        }
        return b;
    }

    public final void requestLoad() {
        loadRequested = true;
    }

    public final int getWindowSize() {
        return windowSize;
    }

    public final void growWindow(int delta) {
        windowSize += delta;
    }

    private List sortedItems() {
        if (!sorted) {
            Collections.sort(items);
            sorted = true;
        }
        return items;
    }

    public final boolean addItem(ContactInfo item, ChangeReason reason) {
        boolean inserted = insertItem(item);
        if (inserted) {
            // REFRESH widens the window by one so that the new item does not push an older visible
            // one out. ARCHIVE and MERGE only set needsArchive, and no listener is notified here.
            if (reason == ChangeReason.REFRESH) {
                windowSize++;
            } else if (reason == ChangeReason.INIT) {
                // nothing to do for INIT
            } else if (reason == ChangeReason.ARCHIVE) {
                needsArchive = true;
            } else if (reason == ChangeReason.MERGE) {
                needsArchive = true;
            }
        }
        return inserted;
    }

    public final boolean removeItem(ContactInfo item) {
        boolean removed = unlinkItem(item);
        if (removed) {
            // The window shrinks along with the list. Listeners hear NONE even when the item was
            // not present.
            windowSize--;
        }
        notifyListeners(ChangeReason.NONE);
        return removed;
    }

    private synchronized boolean insertItem(ContactInfo newItem) {
        boolean inserted = false;
        // Membership is checked in the set for the item's kind, using equality by UUID, so
        // re-adding an item is a no-op.
        if (!containsItem(newItem)) {
            items.add(newItem);
            if (newItem instanceof Incoming) {
                incomingItems.add(newItem);
                if (!((Incoming) newItem).isArchived()) {
                    // A new unprocessed item may be earlier than the cached anchor, so the cache
                    // is cleared.
                    unprocessed.add(newItem);
                    anchorDate = null;
                }
            } else if (newItem instanceof Outgoing) {
                outgoingItems.add(newItem);
                // An outgoing item whose contacts are not all compatible marks the conversation
                // multi-recipient. primaryRecipients then holds the deduplicated contacts of the
                // latest such item.
                if (!Contact.allCompatible(newItem.getGroups())) {
                    multiRecipient = true;
                    primaryRecipients = Contact.removeDuplicates(newItem.getGroups());
                }
            } else {
                // With assertions enabled, an item that is neither Incoming nor Outgoing fails
                // here.
                assert assertionsDisabled;
            }
            newItem.setSelected(true);
            // The first item inserted sets identity, replacing any value addDraft set earlier.
            if (items.size() == 1) {
                if (newItem instanceof Outgoing) {
                    identity = ((Outgoing) newItem).getGroups();
                } else if (newItem instanceof Incoming) {
                    identity = ((Incoming) newItem).getGroups();
                }
            }
            recipients.addAll(newItem.getLinks());
            if (newItem instanceof Incoming) {
                identityGroups.add(newItem.getGroups());
                knownSets.add(newItem.getParticipants());
            }
            dirty = true;
            // Clearing sorted makes the next read by position sort again.
            sorted = false;
            if (newItem instanceof Outgoing) {
                // A sent item replaces the first draft it matches.
                removeDraftFor((Outgoing) newItem);
            }
            inserted = true;
        }
        return inserted;
    }

    /**
     * Caches the earliest expiry among unprocessed items; null when there are none. Inserting or
     * removing an incoming item, or draining them, resets the cache.
     */
    private DateTime findAnchor() {
        if (anchorDate == null) {
            Iterator iterator = unprocessed.iterator();
            while (iterator.hasNext()) {
                Incoming earliest = (Incoming) iterator.next();
                // Example: unprocessed expiries of 10:00 and 09:00 give an anchor of 09:00.
                if ((anchorDate == null) || earliest.getExpiry().isBefore(anchorDate)) {
                    anchorDate = earliest.getExpiry();
                }
            }
        }
        return anchorDate;
    }

    private synchronized boolean unlinkItem(ContactInfo itemToRemove) {
        boolean removed = items.remove(itemToRemove);
        if (removed) {
            if (itemToRemove instanceof Incoming) {
                incomingItems.remove(itemToRemove);
                unprocessed.remove(itemToRemove);
                // The removed item may have been the earliest unprocessed one, so the anchor is
                // recomputed on the next call.
                anchorDate = null;
            } else if (itemToRemove instanceof Outgoing) {
                outgoingItems.remove(itemToRemove);
            } else {
                assert assertionsDisabled;
            }
            itemToRemove.setSelected(false);
            dirty = true;
        }
        return removed;
    }

    public final synchronized boolean containsItem(ContactInfo item) {
        boolean contains = false;
        // Drafts are looked up in the draft list, not the item list; any other kind gives false.
        if (item instanceof Incoming) {
            contains = incomingItems.contains(item);
        } else if (item instanceof Outgoing) {
            contains = outgoingItems.contains(item);
        } else if (item instanceof Draft) {
            contains = drafts.contains(item);
        }
        return contains;
    }

    public final boolean isMultiRecipient() {
        return multiRecipient;
    }

    public final boolean hasDrafts() {
        return !drafts.isEmpty();
    }

    public final synchronized List trimToWindow(int windowSize) {
        // The parameter replaces the stored window size, and any pending load request is dropped.
        this.windowSize = windowSize;
        loadRequested = false;
        List evicted = new LinkedList();
        int index = 0;
        // The walk runs over a copy, so unlinkItem can remove from items without disturbing the
        // iterator.
        List sortedItems = new LinkedList(sortedItems());
        DateTime anchor = findAnchor();
        for (Iterator iterator = sortedItems.iterator();
             iterator.hasNext(); ) {
            ContactInfo item = (ContactInfo) iterator.next();
            // index counts every item, not only those evicted. Example: with 10 items and window
            // 4, the oldest six are candidates. With an anchor present, only those expiring
            // strictly before it are removed. Evicted items come back in date order.
            if ((index++ < (sortedItems.size() - windowSize))
                    && ((anchor == null) || item.getExpiry().isBefore(anchor))) {
                unlinkItem(item);
                evicted.add(item);
            }
        }
        return evicted;
    }

    public final Set getPrimaryRecipients() {
        return primaryRecipients;
    }

    public final String getSubject() {
        String newSubject = null;

        // A multi-recipient conversation returns the subject field unchanged.
        if (multiRecipient) {
            newSubject = subject;
        } else {
            Iterator iterator;
            if (identity.size() == 1) {
                iterator = identity.iterator();
                while (iterator.hasNext()) {
                    Contact contact = (Contact) iterator.next();
                    newSubject = contact.getDisplayName();
                }
            } else if (identity.size() > 1) {
                String givenName = null;
                String inferredPhone = null;
                for (iterator = identity.iterator(); iterator.hasNext(); ) {
                    Contact contact = (Contact) iterator.next();
                    if (!contact.isInferred()) {
                        givenName = contact.getDisplayName();
                    } else {
                        inferredPhone = contact.getDisplayName();
                    }
                }
                newSubject = StringUtils.isBlank(givenName) ? inferredPhone : givenName;
            }
        }
        return newSubject;
    }

    public final String getLatestTitle() {
        // Gives an empty string when there are no items or drafts.
        String title = "";
        ContactInfo latest = latestItem();
        if (latest != null) {
            title = latest.getTitle();
        }
        return title;
    }

    @Override
    public final DateTime getDate() {
        // With no items or drafts, the result is the instant of Long.MAX_VALUE milliseconds, so an
        // empty conversation sorts after any dated one.
        DateTime latestDate = new DateTime(Long.MAX_VALUE);
        ContactInfo latest = latestItem();
        if (latest != null) {
            latestDate = latest.getDate();
        }
        return latestDate;
    }

    public final Set getIdentity() {
        return identity;
    }

    public final Draft getDraft() {
        // Built once and cached until invalidateDraft clears it; the address is a fresh random
        // UUID string.
        if (draft == null) {
            draft = new Draft();
            draft.setAddress(UUID.randomUUID().toString());
            Set recipients = new HashSet();
            ContactInfo lastStored = latestIncoming();
            if (lastStored != null) {
                // The reply goes to the latest incoming item. It uses the first email participant
                // in iteration order, named with the sender's formatted name. Without an email
                // participant, every participant is used, each carrying that same name.
                String parentName = lastStored.getSender().formatName();
                boolean match = false;
                Iterator iterator = lastStored.getParticipants().iterator();
                while (iterator.hasNext()) {
                    ContactEntry child = (ContactEntry) iterator.next();
                    if (child.isEmail()) {
                        recipients.add(new Participant(child.type, child.value,
                                null, new PersonName(parentName)));
                        match = true;
                        break;
                    }
                }
                if (!match) {
                    iterator = lastStored.getParticipants().iterator();
                    while (iterator.hasNext()) {
                        ContactEntry child = (ContactEntry) iterator.next();
                        recipients.add(new Participant(child.type, child.value,
                                null, new PersonName(parentName)));
                    }
                }
            } else {
                // Without any incoming item, recipients are copied from the newest outgoing item
                // or draft, if one exists.
                lastStored = latestSentItem();
                if (lastStored != null) {
                    if (lastStored instanceof Outgoing) {
                        recipients.addAll(((Outgoing) lastStored).getRecipientSet());
                    } else if (lastStored instanceof Draft) {
                        recipients.addAll(((Draft) lastStored).getLabels());
                    }
                }
            }
            draft.setLabels(recipients);
        }
        return draft;
    }

    public final void invalidateDraft() {
        draft = null;
    }

    public final List getDrafts() {
        return drafts;
    }

    public final boolean isEmpty() {
        return items.isEmpty();
    }

    public final List drainUnprocessed() {
        // Gives null when nothing is unprocessed; otherwise gives the items just archived.
        List drain = null;
        if (!unprocessed.isEmpty()) {
            Iterator iterator;
            drain = new ArrayList();
            for (iterator = unprocessed.iterator(); iterator.hasNext(); ) {
                Incoming incoming = (Incoming) iterator.next();
                // Deleted items are dropped from the unprocessed set without being archived or
                // returned.
                if (!incoming.isDeleted()) {
                    incoming.archive();
                    drain.add(incoming);
                }
            }
            unprocessed.clear();
            anchorDate = null;
            // Listeners are told only when at least one item was archived.
            if (!drain.isEmpty()) {
                notifyListeners(ChangeReason.NONE);
            }
        }
        return drain;
    }

    public final int countUnprocessed() {
        return unprocessed.size();
    }

    public final boolean hasUnprocessed() {
        return !unprocessed.isEmpty();
    }

    @Override
    public final void onCompleted() {
        // Every completion callback is reported to listeners as FAILED_SEND.
        ItemState state = ItemState.FAILED_SEND;
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            GroupListener listener = (GroupListener) iterator.next();
            listener.onGroupStateChanged(this, state);
        }
    }

    public final Set getRecipients() {
        return recipients;
    }

    private synchronized ContactInfo latestItem() {
        ContactInfo latest = null;
        // Drafts take part, so a newer draft can be the latest. Sorting a copy leaves items and
        // its sorted flag untouched.
        List eligibleItems = new LinkedList();
        eligibleItems.addAll(items);
        eligibleItems.addAll(drafts);
        if (!eligibleItems.isEmpty()) {
            Collections.sort(eligibleItems);
            latest = (ContactInfo)
                    eligibleItems.get(eligibleItems.size() - 1);
        }
        return latest;
    }

    private synchronized ContactInfo latestSentItem() {
        ContactInfo latest = null;
        List eligibleItems = new LinkedList();
        eligibleItems.addAll(items);
        eligibleItems.addAll(drafts);
        if (!eligibleItems.isEmpty()) {
            Collections.sort(eligibleItems);
            // Walks back from the newest entry and takes the first Outgoing or Draft.
            for (ListIterator li = eligibleItems.listIterator(eligibleItems.size());
                 li.hasPrevious(); ) {
                ContactInfo item = (ContactInfo) li.previous();
                if ((item instanceof Outgoing) || (item instanceof Draft)) {
                    latest = item;
                    break;
                }
            }
        }
        return latest;
    }

    private synchronized Incoming latestIncoming() {
        Incoming latest = null;
        // sortedItems() runs before items.size(), so the iterator starts just past the last
        // element of the sorted list.
        for (ListIterator li = sortedItems().listIterator(items.size());
             li.hasPrevious(); ) {
            ContactInfo item = (ContactInfo) li.previous();
            if (item instanceof Incoming) {
                latest = (Incoming) item;
                break;
            }
        }
        return latest;
    }

    public final boolean isCovered(ContactInfo item) {
        boolean covered = false;
        // An item already held always counts as covered.
        if (containsItem(item)) {
            covered = true;
        } else if (item instanceof Outgoing) {
            Outgoing outgoing = (Outgoing) item;
            // An outgoing item is covered in any of three cases. A draft matches it, its contacts
            // fall within one incoming item's contacts or equal identity, or its recipients all
            // appear among one incoming item's participants.
            for (Iterator iterator = drafts.iterator(); iterator.hasNext(); ) {
                Draft draft = (Draft) iterator.next();
                if (draft.matches(outgoing)) {
                    covered = true;
                    break;
                }
            }
            if (!covered) {
                Set addresses = outgoing.getGroups();
                covered = matchesIdentity(addresses);
                if (!covered) {
                    covered = coversAnyKnownSet(
                            outgoing.getRecipientSet());
                }
            }
        } else if (item instanceof Incoming) {
            Incoming incoming = (Incoming) item;
            Set union = incoming.getGroups();
            // An incoming item is covered when its contacts together with identity are all
            // compatible; with assertions enabled, its contact set must be non-empty.
            assert assertionsDisabled || ((union != null) && !union.isEmpty());
            Set set = new HashSet();
            set.addAll(union);
            set.addAll(identity);
            covered = Contact.allCompatible(set);
        } else if (item instanceof Draft) {
            // A draft uses the same identity and participant checks as an outgoing item, applied
            // to its labels, but without draft matching.
            Draft contact = (Draft) item;
            Set addresses = contact.getGroups();
            covered = matchesIdentity(addresses);
            if (!covered) {
                covered = coversAnyKnownSet(contact.getLabels());
            }
        }
        return covered;
    }

    private boolean coversAnyKnownSet(Set set) {
        boolean covered = false;
        for (Iterator iterator = knownSets.iterator(); iterator.hasNext(); ) {
            Set known = (Set) iterator.next();
            // Example: a known set {a, b, c} covers {a, c} but not {a, d}.
            if (known.containsAll(set)) {
                covered = true;
                break;
            }
        }
        return covered;
    }

    private boolean matchesIdentity(Set addresses) {
        boolean match = false;
        for (Iterator iterator = identityGroups.iterator(); iterator.hasNext(); ) {
            Set group = (Set) iterator.next();
            if (group.containsAll(addresses)) {
                match = true;
                break;
            }
        }
        if (!match) {
            // Falls back to exact equality with identity when no incoming contact set contains all
            // the addresses.
            match = identity.equals(addresses);
        }
        return match;
    }

    public final void addDraft(Draft draft) {
        assert assertionsDisabled || (draft != null);
        drafts.add(draft);
        // A draft sets identity only while no items exist; a later first item overrides it.
        if (items.isEmpty()) {
            identity = draft.getGroups();
        }
        // Registers this conversation for the draft's completion callbacks, then tells listeners
        // SENDING.
        draft.addListener(this);
        notifyListeners(ChangeReason.SENDING);
    }

    public final void removeDraft(Draft toRemove) {
        toRemove.removeListener(this);
        drafts.remove(toRemove);
        notifyListeners(ChangeReason.NONE);
    }

    private void removeDraftFor(Outgoing newItem) {
        for (Iterator iterator = drafts.iterator(); iterator.hasNext(); ) {
            Draft outbound = (Draft) iterator.next();
            if (outbound.matches(newItem)) {
                outbound.removeListener(this);
                // Stops right after the removal, because advancing the iterator after changing the
                // list would throw ConcurrentModificationException. Only the first matching draft
                // is removed.
                drafts.remove(outbound);
                break;
            }
        }
    }

}
