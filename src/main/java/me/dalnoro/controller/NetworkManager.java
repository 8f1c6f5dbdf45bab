package me.dalnoro.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import me.dalnoro.contact.Draft;
import me.dalnoro.contact.LocalAttachment;
import me.dalnoro.contact.ContactInfo;
import me.dalnoro.contact.FixedRange;

/**
 * Starts API calls, each tied to a one-shot receiver keyed by a random id, and shows an ongoing
 * notification while tracked calls are pending.
 */
public class NetworkManager {

    private static boolean assertionsDisabled = !NetworkManager.class.desiredAssertionStatus();
    private Context context;
    private static int activeRequests = 0;
    private static boolean paused;

    private final static int NOTIFICATION_ID = 666;
    private static boolean notificationShown = false;

    private static NetworkManager instance;

    public NetworkManager() {
        context = DalnoroApplication.getInstance().getContext();
    }

    /**
     * Lazy creation without locking; calls are expected from a single thread.
     */
    public static NetworkManager getInstance() {
        if (instance == null)
            instance = new NetworkManager();
        return instance;
    }

    /**
     * While paused, requests are not counted, but their receivers still call decrementActivity, so
     * the counter can go below zero.
     */
    private static synchronized void incrementActivity() {
        if (!paused) {
            activeRequests++;
            updateNetworkNotification();
        }
    }

    /**
     * Not synchronized, unlike incrementActivity, so the decrement can overlap a concurrent
     * increment.
     */
    public static void decrementActivity() {
        activeRequests--;
        updateNetworkNotification();
    }

    private static synchronized void updateNetworkNotification() {
        // The notification is posted or cancelled only when the pending count moves between zero
        // and nonzero, tracked by notificationShown.
        boolean showNotification = activeRequests > 0;

        Context context = DalnoroApplication.getInstance().getContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationShown && !showNotification) {
            nm.cancel(NOTIFICATION_ID);
            notificationShown = false;
        }
        else if (!notificationShown && showNotification) {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification(android.R.drawable.stat_notify_sync, null, System.currentTimeMillis());
            notification.setLatestEventInfo(context, "Dalnoro", "Network Activity", pendingIntent);
            // Ongoing keeps the user from swiping it away; it is removed only by the cancel above.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            nm.notify(NOTIFICATION_ID, notification);
            notificationShown = true;
        }
    }

    /**
     * Convenience method for accessing the signed-in account
     *
     * @return null if there is no signed-in account
     */
    static DalnoroManager getAccount() {
        DalnoroManager account = DalnoroApplication.getInstance().getAccount();
        // With assertions off this returns null, which the callers below pass straight to
        // ApiClient.
        assert account != null;
        return account;
    }

    public final NetworkManager$NetworkReceiver createAccount(String username, String password, String name, String number, BaseCallback callbacks) {
        NetworkManager$NetworkReceiver receiver = createTrackedReceiver(callbacks);
        ApiClient.createAccount(this.context, receiver.getReceiverId(), username, password, name, number);
        return receiver;
    }

    public final void updateProfile(String name, String label, BaseCallback callbacks) {
        NetworkManager$NetworkReceiver receiver = createTrackedReceiver(callbacks);
        ApiClient.fetchAccount(this.context, receiver.getReceiverId(), name, label);
    }

    public final void registerDevice(String registrationId) {
        NetworkManager$NetworkReceiver receiver = createTrackedReceiver(new RegistrationCallback(this));
        String deviceId = Settings.System.getString(this.context.getContentResolver(), Settings.System.ANDROID_ID);
        // "0" is sent when the platform has no device id.
        if (deviceId == null) deviceId = "0";
        ApiClient.registerDevice(this.context, receiver.getReceiverId(), getAccount(), registrationId, deviceId);

    }

    public final void verifyAccount(String name, String code, BaseCallback callbacks) {
        NetworkManager$NetworkReceiver receiver = createTrackedReceiver(callbacks);
        ApiClient.verifyIdentity(this.context, receiver.getReceiverId(), name, code);
    }

    public final NetworkManager$NetworkReceiver fetchByName(String name, BaseCallback baseCallback) {
        NetworkManager$NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.findIdentities(this.context, receiver.getReceiverId(), getAccount(), name);
        return receiver;
    }

    public final NetworkManager$NetworkReceiver addIdentity(Enum type, String handle, BaseCallback baseCallback) {
        NetworkManager$NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.addIdentity(this.context, receiver.getReceiverId(), getAccount(), type, handle);
        return receiver;
    }

    public final void forgotPassword(String identifier, BaseCallback baseCallback) {
        NetworkManager$NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.forgotPassword(this.context, receiver.getReceiverId(), identifier);
    }

    /**
     * Untracked: ad fetches do not show the network-activity notification.
     */
    public final void fetchAd(String resourcePath, String hash, String version, BaseCallback baseCallback) {
        NetworkManager$NetworkReceiver receiver = createUntrackedReceiver(baseCallback);
        ApiClient.fetchAd(this.context, receiver.getReceiverId(), resourcePath, hash, version);
    }

    public final void refreshAccount(JsonResponseHandler responseHandler) {
        NetworkManager$NetworkReceiver receiver = createTrackedReceiver(responseHandler);
        ApiClient.fetchAccountUpdates(this.context, receiver.getReceiverId(), getAccount());
    }

    public final void syncAccount() {
        NetworkManager$NetworkReceiver receiver = createTrackedReceiver(new JsonResponseHandler(getAccount()));
        ApiClient.fetchAccountUpdates(this.context, receiver.getReceiverId(), getAccount());
    }

    public final void sendMessage(Draft message, BaseCallback callbacks) {
        NetworkManager$NetworkReceiver receiver = createTrackedReceiver(callbacks);
        ApiClient.sendMessage(this.context, receiver.getReceiverId(), getAccount(), message);
    }


    /**
     * The receiver is created only once the bytes are loaded; a photo that cannot be loaded is
     * reported to the callback as an error, and nothing is sent.
     */
    public final void sendAttachment(Draft attachment, BaseCallback callbacks) {
        LocalAttachment address = (LocalAttachment)attachment.getImageAttachment();
        byte[] binaryContent = AvatarRenderer.loadJpegBytes(address.getValue());
        if (binaryContent != null) {
            NetworkManager$NetworkReceiver receiver = createTrackedReceiver(callbacks);
            ApiClient.uploadAttachment(context, receiver.getReceiverId(), getAccount(), binaryContent, address.getMimeType());
        } else {
            callbacks.onError(context, 0, null);
        }
    }

    public final NetworkManager$NetworkReceiver updateMessage(String name, String username, BaseCallback baseCallback) {
        NetworkManager$NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.updateName(this.context, receiver.getReceiverId(), getAccount(), name, username);
        return receiver;
    }

    public final NetworkManager$NetworkReceiver setEnabled(boolean enabled, BaseCallback baseCallback) {
        NetworkManager$NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.setHideApnsPreviews(this.context, receiver.getReceiverId(), getAccount(), enabled);
        return receiver;
    }

    public final NetworkManager$NetworkReceiver disableFeature(boolean enabled, BaseCallback baseCallback) {
        NetworkManager$NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.setHideApnsIdentities(this.context, receiver.getReceiverId(), getAccount(), enabled);
        return receiver;
    }

    public final NetworkManager$NetworkReceiver deleteById(long identityId, BaseCallback baseCallback) {
        NetworkManager$NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.sendVerification(this.context, receiver.getReceiverId(), getAccount(), identityId);
        return receiver;
    }

    public final NetworkManager$NetworkReceiver fetchById(long identityId, BaseCallback baseCallback) {
        NetworkManager$NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.deleteIdentity(this.context, receiver.getReceiverId(), getAccount(), identityId);
        return receiver;
    }

    public final NetworkManager$NetworkReceiver deleteMessage(long messageId, BaseCallback baseCallback) {
        NetworkManager$NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.makePrimaryIdentity(this.context, receiver.getReceiverId(), getAccount(), messageId);
        return receiver;
    }

    public final NetworkManager$NetworkReceiver markRead(long identityId, BaseCallback baseCallback) {
        NetworkManager$NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.makeNotPrimaryIdentity(this.context, receiver.getReceiverId(), getAccount(), identityId);
        return receiver;
    }

    public final void sendInvite(FixedRange range, BaseCallback baseCallback) {
        NetworkManager$NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.fetchAccountRange(this.context, receiver.getReceiverId(), getAccount(), range);
    }

    public final void sendMessages(List messageIds) {
        // Empty lists skip the request entirely, so no receiver is registered or counted.
        if (!messageIds.isEmpty()) {
            NetworkManager$NetworkReceiver receiver = createTrackedReceiver(new ContactsCallback(this, messageIds));
            ApiClient.markRead(this.context, receiver.getReceiverId(), getAccount(), messageIds);
        }
    }

    public final void deleteMessages(List messageIds) {
        if (!messageIds.isEmpty()) {
            NetworkManager$NetworkReceiver receiver = createTrackedReceiver(new MessagesCallback(this, messageIds));
            ApiClient.removeMessages(this.context, receiver.getReceiverId(), getAccount(), messageIds);
        }
    }

    public final void deleteMessageObjects(List messages) {
        // Converts message objects to their UUID strings, the form deleteMessages sends.
        List messageIds = new ArrayList();
        for (ContactInfo message : (List<ContactInfo>) messages) {
            messageIds.add(message.getUuid().toString());
        }
        deleteMessages(messageIds);
    }

    public final NetworkManager$NetworkReceiver fetchMessages(List messageIds, BaseCallback requestTag) {
        NetworkManager$NetworkReceiver receiver = createUntrackedReceiver(requestTag);
        ApiClient.checkHashes(this.context, receiver.getReceiverId(), getAccount(), messageIds);
        return receiver;
    }

    public final NetworkManager$NetworkReceiver fetchAccount(BaseCallback baseCallback) {
        NetworkManager$NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.fetchPromoText(this.context, receiver.getReceiverId(), getAccount());
        return receiver;
    }

    /**
     * Registering before the request is sent means the response broadcast cannot arrive before the
     * receiver exists.
     */
    private NetworkManager$NetworkReceiver createTrackedReceiver(final BaseCallback callback) {
        NetworkManager$NetworkReceiver receiver = new NetworkManager$NetworkReceiver(this.context, callback, (byte) 0);
        this.context.registerReceiver(receiver, new IntentFilter(receiver.getReceiverId()));
        incrementActivity();
        return receiver;
    }

    private NetworkManager$NetworkReceiver createUntrackedReceiver(final BaseCallback callback) {
        NetworkManager$NetworkReceiver receiver = new NetworkManager$NetworkReceiver(this.context, callback);
        this.context.registerReceiver(receiver, new IntentFilter(receiver.getReceiverId()));
        return receiver;
    }

}
