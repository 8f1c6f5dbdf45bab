/*
 * Turns app actions into server requests through ApiClient and routes each reply back to a
 * callback. Every request gets its own NetworkReceiver, registered for broadcasts whose action is
 * the receiver's random id. That id is handed to ApiClient, and the receiver unregisters itself
 * after handling one reply. Tracked receivers raise a static counter when created and lower it
 * when their reply arrives, and an ongoing "Network Activity" notification shows while the counter
 * is above zero. Most calls read the signed-in account through getAccount, so DalnoroApplication
 * must have been created and must hold an account.
 */
package me.dalnoro.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.dalnoro.contact.Draft;
import me.dalnoro.contact.LocalAttachment;
import me.dalnoro.contact.ContactInfo;
import me.dalnoro.contact.FixedRange;

public class NetworkManager {

    private static boolean assertionsDisabled = !NetworkManager.class.desiredAssertionStatus();
    private Context context;
    /**
     * Static, so the counts from all receivers are combined; it changes only through
     * incrementActivity and decrementActivity.
     */
    private static int activeRequests = 0;
    /**
     * While set, new tracked requests are not counted and so don't raise the notification.
     */
    private static boolean paused;

    /**
     * Separate from the id 1 used for message notifications, so neither replaces the other.
     */
    private final static int NOTIFICATION_ID = 666;
    private static boolean notificationShown = false;

    private static NetworkManager instance;

    public NetworkManager() {
        // Needs DalnoroApplication.onCreate to have run, since getInstance supplies the context.
        context = DalnoroApplication.getInstance().getContext();
    }

    /**
     * Created on first use and shared afterwards.
     */
    public static NetworkManager getInstance() {
        if (instance == null)
            instance = new NetworkManager();
        return instance;
    }

    private static synchronized void incrementActivity() {
        if (!paused) {
            activeRequests++;
            updateNetworkNotification();
        }
    }

    /**
     * Called by a tracked NetworkReceiver when its reply arrives.
     */
    public static void decrementActivity() {
        activeRequests--;
        updateNetworkNotification();
    }

    private static synchronized void updateNetworkNotification() {
        // Acts only on transitions. Example: two requests take the count from 0 to 1 to 2, and the
        // notification is posted once, at 1. Replies bring the count back to 1 and then 0, and the
        // notification is cancelled only at 0.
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
        // A Java assert fires only when assertions are enabled; otherwise a null account is passed
        // on to ApiClient.
        assert account != null;
        return account;
    }

    public final NetworkReceiver createAccount(String email, String password, String firstName, String lastName, BaseCallback callbacks) {
        // The receiver is returned so the caller can keep hold of its id.
        NetworkReceiver receiver = createTrackedReceiver(callbacks);
        ApiClient.createAccount(this.context, receiver.getReceiverId(), email, password, firstName, lastName);
        return receiver;
    }

    public final void signIn(String email, String password, BaseCallback callbacks) {
        NetworkReceiver receiver = createTrackedReceiver(callbacks);
        ApiClient.fetchAccount(this.context, receiver.getReceiverId(), email, password);
    }

    public final void registerDevice(String registrationId) {
        NetworkReceiver receiver = createTrackedReceiver(new RegistrationCallback(this));
        // ANDROID_ID can be missing, in which case "0" is sent as the device id.
        String deviceId = Settings.System.getString(this.context.getContentResolver(), Settings.System.ANDROID_ID);
        if (deviceId == null) deviceId = "0";
        ApiClient.registerDevice(this.context, receiver.getReceiverId(), getAccount(), registrationId, deviceId);

    }

    public final void verifyAccount(String email, String code, BaseCallback callbacks) {
        NetworkReceiver receiver = createTrackedReceiver(callbacks);
        ApiClient.verifyIdentity(this.context, receiver.getReceiverId(), email, code);
    }

    public final NetworkReceiver findIdentities(String name, BaseCallback baseCallback) {
        NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.findIdentities(this.context, receiver.getReceiverId(), getAccount(), name);
        return receiver;
    }

    public final NetworkReceiver addIdentity(Enum type, String handle, BaseCallback baseCallback) {
        NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.addIdentity(this.context, receiver.getReceiverId(), getAccount(), type, handle);
        return receiver;
    }

    public final void forgotPassword(String identifier, BaseCallback baseCallback) {
        NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.forgotPassword(this.context, receiver.getReceiverId(), identifier);
    }

    public final void fetchAd(String adUrl, String adAccount, String deviceHash, BaseCallback baseCallback) {
        // Untracked, so loading an ad neither counts toward the counter nor shows the network
        // notification.
        NetworkReceiver receiver = createUntrackedReceiver(baseCallback);
        ApiClient.fetchAd(this.context, receiver.getReceiverId(), adUrl, adAccount, deviceHash);
    }

    public final void refreshAccount(JsonResponseHandler responseHandler) {
        // Makes the same request as syncAccount, but the reply goes to the caller's handler.
        NetworkReceiver receiver = createTrackedReceiver(responseHandler);
        ApiClient.fetchAccountUpdates(this.context, receiver.getReceiverId(), getAccount());
    }

    public final void syncAccount() {
        // The reply is handled by a JsonResponseHandler bound to the current account; C2dmReceiver
        // makes this call when a push arrives in the foreground.
        NetworkReceiver receiver = createTrackedReceiver(new JsonResponseHandler(getAccount()));
        ApiClient.fetchAccountUpdates(this.context, receiver.getReceiverId(), getAccount());
    }

    public final void sendMessage(Draft message, BaseCallback callbacks) {
        NetworkReceiver receiver = createTrackedReceiver(callbacks);
        ApiClient.sendMessage(this.context, receiver.getReceiverId(), getAccount(), message);
    }


    /**
     * The receiver is created only once the bytes are loaded; a photo that cannot be loaded is
     * reported to the callback as an error, and nothing is sent.
     */
    public final void sendAttachment(Draft attachment, BaseCallback callbacks) {
        // Assumes the draft's image attachment is a LocalAttachment; its value is the source
        // passed to AvatarRenderer.loadJpegBytes.
        LocalAttachment address = (LocalAttachment)attachment.getImageAttachment();
        byte[] binaryContent = AvatarRenderer.loadJpegBytes(address.getValue());
        if (binaryContent != null) {
            NetworkReceiver receiver = createTrackedReceiver(callbacks);
            ApiClient.uploadAttachment(context, receiver.getReceiverId(), getAccount(), binaryContent, address.getMimeType());
        } else {
            // The error goes straight to the callback with status 0 and no body; no receiver is
            // registered and the counter is unchanged.
            callbacks.onError(context, 0, null);
        }
    }

    public final NetworkReceiver updateName(String firstName, String lastName, BaseCallback baseCallback) {
        NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.updateName(this.context, receiver.getReceiverId(), getAccount(), firstName, lastName);
        return receiver;
    }

    public final NetworkReceiver setHidePreviews(boolean hide, BaseCallback baseCallback) {
        NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.setHideApnsPreviews(this.context, receiver.getReceiverId(), getAccount(), hide);
        return receiver;
    }

    public final NetworkReceiver setHideIdentities(boolean hide, BaseCallback baseCallback) {
        NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.setHideApnsIdentities(this.context, receiver.getReceiverId(), getAccount(), hide);
        return receiver;
    }

    public final NetworkReceiver sendVerification(long identityId, BaseCallback baseCallback) {
        NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.sendVerification(this.context, receiver.getReceiverId(), getAccount(), identityId);
        return receiver;
    }

    public final NetworkReceiver deleteIdentity(long identityId, BaseCallback baseCallback) {
        NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.deleteIdentity(this.context, receiver.getReceiverId(), getAccount(), identityId);
        return receiver;
    }

    public final NetworkReceiver makePrimaryIdentity(long identityId, BaseCallback baseCallback) {
        NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.makePrimaryIdentity(this.context, receiver.getReceiverId(), getAccount(), identityId);
        return receiver;
    }

    public final NetworkReceiver makeNotPrimaryIdentity(long identityId, BaseCallback baseCallback) {
        NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.makeNotPrimaryIdentity(this.context, receiver.getReceiverId(), getAccount(), identityId);
        return receiver;
    }

    public final void fetchRange(FixedRange range, BaseCallback baseCallback) {
        NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.fetchAccountRange(this.context, receiver.getReceiverId(), getAccount(), range);
    }

    public final void markRead(List messages) {
        // An empty list sends nothing, creates no receiver and leaves the counter untouched;
        // deleteMessages follows the same rule.
        if (!messages.isEmpty()) {
            // MarkReadCallback receives the list along with this manager.
            NetworkReceiver receiver = createTrackedReceiver(new MarkReadCallback(this, messages));
            ApiClient.markRead(this.context, receiver.getReceiverId(), getAccount(), messages);
        }
    }

    public final void deleteMessages(List messageIds) {
        if (!messageIds.isEmpty()) {
            NetworkReceiver receiver = createTrackedReceiver(new DeleteCallback(this, messageIds));
            ApiClient.removeMessages(this.context, receiver.getReceiverId(), getAccount(), messageIds);
        }
    }

    public final void deleteMessageObjects(List messages) {
        List messageIds = new ArrayList();
        // Each entry must be a ContactInfo; its UUID in string form is the id sent to
        // removeMessages.
        for (ContactInfo message : (List<ContactInfo>) messages) {
            messageIds.add(message.getUuid().toString());
        }
        deleteMessages(messageIds);
    }

    public final NetworkReceiver checkHashes(List hashes, BaseCallback callback) {
        // Untracked like fetchAd; the receiver is returned to the caller.
        NetworkReceiver receiver = createUntrackedReceiver(callback);
        ApiClient.checkHashes(this.context, receiver.getReceiverId(), getAccount(), hashes);
        return receiver;
    }

    public final NetworkReceiver fetchPromoText(BaseCallback baseCallback) {
        NetworkReceiver receiver = createTrackedReceiver(baseCallback);
        ApiClient.fetchPromoText(this.context, receiver.getReceiverId(), getAccount());
        return receiver;
    }

    /**
     * The receiver is registered before the caller starts the request, so a reply broadcast cannot
     * arrive while nothing is listening for its action.
     */
    private NetworkReceiver createTrackedReceiver(final BaseCallback callback) {
        // The byte argument only selects the tracked constructor; its value is ignored.
        NetworkReceiver receiver = new NetworkReceiver(this.context, callback, (byte) 0);
        this.context.registerReceiver(receiver, new IntentFilter(receiver.getReceiverId()));
        incrementActivity();
        return receiver;
    }

    /**
     * Same as the tracked variant, but leaves the activity counter and notification alone.
     */
    private NetworkReceiver createUntrackedReceiver(final BaseCallback callback) {
        NetworkReceiver receiver = new NetworkReceiver(this.context, callback);
        this.context.registerReceiver(receiver, new IntentFilter(receiver.getReceiverId()));
        return receiver;
    }

    /**
     * Handles one reply: the done flag, set when the receiver unregisters, turns later broadcasts
     * and the finalizer into no-ops.
     */
    public static class NetworkReceiver extends BroadcastReceiver {
        private BaseCallback callback;
        private boolean trackingActivity;
        private boolean done;
        private Context context;
        /**
         * Reads NetworkManager's assertion status, so the null-context check follows the outer
         * class's setting.
         */
        private static boolean assertionsDisabled = !NetworkManager.class.desiredAssertionStatus();
        private PowerManager.WakeLock wakeLock;

        private String receiverId;

        public NetworkReceiver(Context context, BaseCallback callback, byte tracked) {
            initialize(context, callback, true);
        }

        public NetworkReceiver(Context context, BaseCallback callback) {
            initialize(context, callback, false);
        }

        private void initialize(Context context, BaseCallback callback, boolean trackingActivity) {
            if (!assertionsDisabled && context == null) {
                throw new AssertionError();
            }

            this.context = context;
            this.trackingActivity = trackingActivity;
            // A null callback is replaced by a plain BaseCallback, so the reply handling never has
            // to test for null.
            if (callback == null) {
                this.callback = new BaseCallback();
            }
            else {
                this.callback = callback;
            }
            // A random UUID string that also serves as the broadcast action, so replies to
            // concurrent requests can't reach each other's receivers.
            receiverId = UUID.randomUUID().toString();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NetworkManager.class.getName());
        }

        public final String getReceiverId() {
            return receiverId;
        }

        @Override
        public void onReceive(Context receiverContext, Intent responseIntent) {
            // Synchronized on the same object as unregister, so a reply and the finalizer can't
            // both unregister.
            synchronized (this) {
                if (trackingActivity) {
                    NetworkManager.decrementActivity();
                }

                if (!done) {
                    // A request that never got a response carries no status extra, so the status
                    // reads as 0 here.
                    int responseCode = responseIntent.getIntExtra("httpResponseStatus", 0);
                    String response = responseIntent.getStringExtra("httpResponse");
                    boolean networkFailure = responseIntent.getBooleanExtra("networkFailure", false);

                    this.callback.isFinished();

                    // The checks run in order: a 2xx status goes to onSuccess with the body, and a
                    // status above 300 goes to onError with the code and body. Only when neither
                    // matches does the networkFailure flag lead to showNetworkFailure. Example: a
                    // failed connection has status 0 and networkFailure true, so it reaches the
                    // third branch.
                    if (responseCode >= 200 && responseCode < 300) {
                        this.callback.onSuccess(receiverContext, response);
                    }
                    else if (responseCode > 300) {
                        this.callback.onError(receiverContext, responseCode, response);
                    }
                    else if (networkFailure) {
                        this.callback.showNetworkFailure(receiverContext);
                    }
                    // onComplete runs after whichever branch was taken, including when none
                    // matched.
                    this.callback.onComplete();
                    // Unregistering marks the receiver done, so it handles no further broadcast
                    // for the same action.
                    unregister();
                }
            }
        }

        private void unregister() {
            synchronized (this) {
                // Android throws when a receiver that isn't registered is unregistered, so this
                // guard limits the call to one.
                if (!done) {
                    context.unregisterReceiver(this);
                    done = true;
                }
            }
        }

        @Override
        public void finalize() {
            // A receiver that is collected without ever getting a reply is still unregistered from
            // the context.
            unregister();
        }
    }
}
