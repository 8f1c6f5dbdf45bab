/*
 * Holds a signed-in account's in-memory message state and keeps it in step with the local
 * MessageStore, the sync client and the network. Incoming items live in messages and sent ones in
 * sentMessages. Server and archive responses are merged into both sets, passed to the sync
 * client's refresh, recorded as retrieved date spans in conversation, and announced to registered
 * callbacks. save writes the sets, spans and account identities back through the store. Read marks
 * and deletions are queued in the store and later pushed by sendQueued, and every method that
 * changes the shared sets synchronizes on this manager.
 */
package me.dalnoro.controller;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import org.joda.time.DateTime;

public final class DalnoroManager {

    private List listeners = new ArrayList();
    private AvatarRenderer contactStore;
    private MessageStore store;
    private Context context;
    private me.dalnoro.contact.ContactRecord account;
    private UnreadNotifier notifier;
    private me.dalnoro.contact.RangeSet conversation;
    private me.dalnoro.contact.ContactGroupManager syncClient;
    private UserLookupCache userLookupCache;
    private Set messages = new HashSet();
    private Set sentMessages = new HashSet();
    private AdManager adManager;
    private String password;
    private String userId;

    public DalnoroManager() {
    }

    /**
     * The store is built first because the avatar renderer and the date ranges read from it. The
     * account's identities are filled from the store only when the account has none, and then the
     * newest default-size page of messages is loaded.
     */
    public DalnoroManager(String userId, String password, me.dalnoro.contact.ContactRecord account, Context context) {
        this.userId = userId;
        this.password = password;
        this.account = account;
        this.context = context;

        store = new MessageStore(context, account);
        contactStore = new AvatarRenderer(context, store);
        conversation = new me.dalnoro.contact.RangeSet(store.loadRetrievalDateRanges(),
                store.getLatestRangeEnd(), account.getDate());
        adManager = new AdManager();
        userLookupCache = new UserLookupCache();
        syncClient = new me.dalnoro.contact.ContactGroupManager();

        notifier = new UnreadNotifier(this.context, syncClient);

        if (account.getItems() == null || account.getItems().isEmpty()) {
            account.setItems(store.loadAccountIdentities());
        }
        loadPage(me.dalnoro.contact.Conversation.defaultLimit);
    }

    /**
     * Saves pending state before closing the database, then rebuilds the store, date ranges,
     * message sets and sync client for the current account.
     */
    public final synchronized void reset() {
        // Runs before close because save still writes through the old store. The ad manager, user
        // lookup cache and avatar renderer are kept across a reset.
        save();
        store.close();
        messages = new HashSet();
        sentMessages = new HashSet();
        store = new MessageStore(context, account);
        conversation = new me.dalnoro.contact.RangeSet(store.loadRetrievalDateRanges(),
                store.getLatestRangeEnd(), account.getDate());
        syncClient = new me.dalnoro.contact.ContactGroupManager();
        notifier = new UnreadNotifier(context, syncClient);

        loadPage(me.dalnoro.contact.Conversation.defaultLimit);
    }

    public final me.dalnoro.contact.ContactRecord getAccount() {
        return account;
    }

    public final me.dalnoro.contact.ContactGroupManager getSyncClient() {
        return syncClient;
    }

    public final UserLookupCache getUserLookupCache() {
        return userLookupCache;
    }

    public final me.dalnoro.contact.RangeSet getConversation() {
        return conversation;
    }

    public final AdManager getAdManager() {
        return adManager;
    }

    public final Set getMessages() {
        return messages;
    }

    public final String getPassword() {
        return password;
    }

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The account is swapped before reset runs, so the rebuilt store and date ranges open for the
     * new account. A reset happens only when a previous account had a number and the new number
     * differs: old "123" and new "456" resets, while an old null number does not. Unlike
     * mergeArchive, this path also alerts on unread inbox messages and hands the response's ad
     * servers to the ad manager. Any exception is printed and skips the remaining steps, including
     * notifying listeners.
     */
    public final synchronized void mergeRemote(BorangeSync serviceResponse) {
        try {
            me.dalnoro.contact.ContactRecord newAccount = serviceResponse.account;
            me.dalnoro.contact.ContactRecord oldAccount = account;
            account = serviceResponse.account;

            boolean reset = oldAccount != null && oldAccount.getNumber() != null
                    && !oldAccount.getNumber().equals(newAccount.getNumber());

            if (reset) reset();

            messages.addAll(serviceResponse.inboxMessages);
            sentMessages.addAll(serviceResponse.outboxMessages);
            syncClient.refresh(serviceResponse.inboxMessages, serviceResponse.outboxMessages, me.dalnoro.contact.ChangeReason.REFRESH);
            conversation.addSpan(serviceResponse.since, serviceResponse.till);
            notifier.notifyUnread(serviceResponse.inboxMessages);
            adManager.setAds(serviceResponse.adServers);
            notifyListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same merge tagged ARCHIVE, with no reset check, unread notice or ad update.
     */
    public final synchronized void mergeArchive(BorangeSync syncResponse) {
        try {
            account = syncResponse.account;
            messages.addAll(syncResponse.inboxMessages);
            sentMessages.addAll(syncResponse.outboxMessages);
            syncClient.refresh(syncResponse.inboxMessages, syncResponse.outboxMessages, me.dalnoro.contact.ChangeReason.ARCHIVE);
            conversation.addSpan(syncResponse.since, syncResponse.till);
            notifyListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes both sets, the retrieved date spans and the account identities through the store. It
     * then drops from memory the items the sync client returns for the default limit.
     */
    public final synchronized void save() {
        store.applyChanges(messages, sentMessages);
        store.saveRetrievalDateRanges(conversation.getSpans());
        store.saveAccountIdentities(account.getItems());
        removeLocal(syncClient.getContacts(me.dalnoro.contact.Conversation.defaultLimit));
    }

    public final synchronized DateTime getLastModified() {
        return conversation.getEnd();
    }

    /**
     * Adds the newest limit messages from the store to the sets and refreshes the sync client with
     * reason INIT. Existing set entries stay.
     */
    private synchronized void loadPage(int limit) {
        me.dalnoro.contact.ItemIndex index = store.loadRecentMessages(limit);
        messages.addAll(index.getIncoming());
        sentMessages.addAll(index.getOutgoing());
        syncClient.refresh(index.getIncoming(), index.getOutgoing(), me.dalnoro.contact.ChangeReason.INIT);
    }

    /**
     * Pushes the store's queued read marks and deletions to the network. Read marks go out as
     * Incoming objects matched from memory by toPendingList, so a queued id with no loaded message
     * is not sent; deletions go out as loaded from the store.
     */
    public final void sendQueued() {
        Set readMessages = store.loadShouldMarkRead();
        if (!readMessages.isEmpty()) {
            NetworkManager.getInstance().markRead(
                    toPendingList(readMessages));
        }

        List deletedMessages = store.loadShouldDelete();
        if (!deletedMessages.isEmpty()) {
            NetworkManager.getInstance().deleteMessages(deletedMessages);
        }
    }

    /**
     * Indexes the loaded incoming messages by UUID string and looks up each queued entry by that
     * key, keeping only hits. With loaded ids a and b and queued {b, c}, the result holds only
     * message b.
     */
    private synchronized List toPendingList(Set messageSet) {
        List result = new LinkedList();
        HashMap incomingMap = new HashMap();
        for (Iterator it = messages.iterator(); it.hasNext();) {
            me.dalnoro.contact.Incoming it2 = (me.dalnoro.contact.Incoming) it.next();
            incomingMap.put(it2.getUuid().toString(), it2);
        }

        for (Iterator it3 = messageSet.iterator(); it3.hasNext();) {
            Object it2 = it3.next();
            me.dalnoro.contact.Incoming incoming = (me.dalnoro.contact.Incoming) incomingMap.get(it2);
            if (incoming != null) {
                result.add(incoming);
            }
        }

        return result;
    }

    /**
     * VersionInfo fills inboxMessages from parseOutbox, so this list is added to the sent set and
     * passed as the outgoing argument, with null for incoming.
     */
    public final synchronized void mergeServerUpdate(VersionInfo versionInfo) {
        try {
            sentMessages.addAll(versionInfo.inboxMessages);
            syncClient.refresh(null, versionInfo.inboxMessages, me.dalnoro.contact.ChangeReason.REFRESH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls onDone on each registered callback in the order they were added, on the caller's
     * thread.
     */
    public final void notifyListeners() {
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            Callback listener = (Callback) it.next();
            listener.onDone();
        }
    }

    public final void addListener(Callback cb) {
        listeners.add(cb);
    }

    public final void removeListener(Callback cb) {
        listeners.remove(cb);
    }

    /**
     * Loads up to limit older items for the conversation's participants and adds, with reason
     * OLDER, each one that is not selected and that the conversation covers. The conversation's
     * listeners are told only when at least one add reports a change, while the sync client's
     * listeners are notified every time. The result says whether anything was added.
     */
    public final synchronized boolean loadOlder(me.dalnoro.contact.Conversation conv, int limit) {
        me.dalnoro.contact.ItemIndex index = store.loadRecentMessagesForParticipants(conv, limit);
        me.dalnoro.contact.ContactGroupManager syncClient = this.syncClient;
        boolean incomingChanged = false;
        boolean outgoingChanged = false;

        List iterable;

        iterable = index.getIncoming();
        if (iterable != null) {
            for (Iterator it = iterable.iterator(); it.hasNext();) {
                me.dalnoro.contact.ContactInfo item = (me.dalnoro.contact.ContactInfo) it.next();
                if (!item.isSelected() && conv.isCovered(item)) {
                    if (conv.addItem(item, me.dalnoro.contact.ChangeReason.OLDER)) {
                        incomingChanged = true;
                    }
                }
            }
        }

        iterable = index.getOutgoing();
        if (iterable != null) {
            for (Iterator it = iterable.iterator(); it.hasNext();) {
                me.dalnoro.contact.ContactInfo item = (me.dalnoro.contact.ContactInfo) it.next();
                if (!item.isSelected() && conv.isCovered(item)) {
                    if (conv.addItem(item, me.dalnoro.contact.ChangeReason.OLDER)) {
                        outgoingChanged = true;
                    }
                }
            }
        }

        if (incomingChanged || outgoingChanged) {
            conv.notifyListeners(me.dalnoro.contact.ChangeReason.OLDER);
        }

        Set conversations = new HashSet();
        conversations.add(conv);

        syncClient.notifyListeners();

        return incomingChanged || outgoingChanged;
    }

    /**
     * Calls delete on each incoming object, then takes the same objects off the should-mark-read
     * queue that sendQueued reads.
     */
    public final void markReadSent(List incomingObjects) {
        for (Iterator it = incomingObjects.iterator(); it.hasNext();) {
            me.dalnoro.contact.Incoming incoming = (me.dalnoro.contact.Incoming) it.next();
            incoming.delete();
        }

        store.removeShouldMarkRead(incomingObjects);
    }

    /**
     * Takes the given ids off the should-delete queue that sendQueued reads.
     */
    public final void deleteSent(List uuids) {
        store.removeShouldDelete(uuids);
    }

    /**
     * Only queues the objects in the store; nothing reaches the network until sendQueued runs.
     */
    public final void markRead(List incomingObjects) {
        store.addShouldMarkRead(incomingObjects);
    }

    /**
     * Loads every stored message for the conversation's participants but deletes only those the
     * conversation covers, dropping them from the in-memory sets first. The group is then removed
     * from the sync client, and the items are queued for server deletion and deleted locally
     * before a delete request goes to the network.
     */
    public final synchronized void deleteMessages(me.dalnoro.contact.Conversation conversation) {

        me.dalnoro.contact.ItemIndex index = store.loadMessagesForParticipants(conversation);
        List deleted = new LinkedList();

        for (Iterator it = index.getIncoming().iterator(); it.hasNext();) {

            me.dalnoro.contact.Incoming incoming = (me.dalnoro.contact.Incoming) it.next();

            if (conversation.isCovered(incoming)) {
                deleted.add(incoming);
                messages.remove(incoming);
            }
        }

        for (Iterator it = index.getOutgoing().iterator(); it.hasNext();) {

            me.dalnoro.contact.Outgoing outgoing = (me.dalnoro.contact.Outgoing) it.next();

            if (conversation.isCovered(outgoing)) {
                deleted.add(outgoing);
                sentMessages.remove(outgoing);
            }
        }

        syncClient.removeGroup(conversation);

        store.addShouldDelete(deleted);
        store.deleteMessages(deleted);
        NetworkManager.getInstance().deleteMessageObjects(deleted);
    }

    /**
     * Incoming items leave messages and Outgoing ones leave sentMessages. An item of any other
     * type stays in memory but is still queued, deleted from the store and sent to the network.
     */
    public final synchronized void deleteItems(List inbound) {
        for (Iterator it = inbound.iterator(); it.hasNext();) {
            Object item = it.next();
            if (item instanceof me.dalnoro.contact.Incoming) {
                messages.remove(item);
            } else if (item instanceof me.dalnoro.contact.Outgoing) {
                sentMessages.remove(item);
            }
        }

        store.addShouldDelete(inbound);
        store.deleteMessages(inbound);
        NetworkManager.getInstance().deleteMessageObjects(inbound);
    }

    /**
     * Compares the user id after normalizeEmail with the detail's value as given, so that value
     * must already be in normalized form to match.
     */
    public final synchronized boolean isOwnAccount(me.dalnoro.contact.ContactDetail newAccount) {
        return me.dalnoro.contact.PhoneNumbers.normalizeEmail(userId).equals(newAccount.getValue());
    }

    public final AvatarRenderer getContactStore() {
        return contactStore;
    }

    /**
     * Unlike deleteItems, this removes anything that is not Incoming from sentMessages.
     */
    private synchronized void removeLocal(List ref) {
        for (Iterator it = ref.iterator(); it.hasNext();) {
            Object item = it.next();
            if (item instanceof me.dalnoro.contact.Incoming) {
                messages.remove(item);
            } else {
                sentMessages.remove(item);
            }
        }
    }

    /**
     * The token is kept in the store as its registration version, so it belongs to whichever store
     * is current at the call.
     */
    public final synchronized void setSessionToken(String token) {
        store.setRegistrationVersion(token);
    }

    public final synchronized String getSessionToken() {
        return store.getRegistrationVersion();
    }
}
