/*
 * Handles C2DM push events for the app: registration results are logged, and a new registration is
 * passed on to NetworkManager.registerDevice so the server learns it. Incoming messages are parsed
 * by PushPayload. When an account exists, a message, refresh or alert either triggers an account
 * sync, if the app is in the foreground, or otherwise posts a system notification built from the
 * payload. buildBadgeText turns the payload's badge count into the notification title.
 */
package me.dalnoro.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import me.dalnoro.R;
import me.dalnoro.android.c2dm.C2dmAbstractReceiver;
import me.dalnoro.android.c2dm.C2dmRegistrar;
import me.dalnoro.ui.HomeActivity;

import org.json.JSONException;
import org.apache.commons.lang3.StringUtils;

public class C2dmReceiver extends C2dmAbstractReceiver {
    /**
     * Passes a sender string and this class's fully qualified name to C2dmAbstractReceiver.
     */
    public C2dmReceiver() {super("push.sender@mail.example", "me.dalnoro.controller.C2dmReceiver");}

    @Override
    public final void onError(String errorId) {Log.d("C2DM", "C2DM Registration error: " + errorId);}

    @Override
    public final void onRegistered (Context context, String registrationId) {
        Log.d("C2DM", "Device registered " + registrationId);

        Log.d("C2DM", "Trying to register with server...");
        // Sends the id that C2dmRegistrar holds for this context to the server; registerDevice
        // also reads the signed-in account through NetworkManager.getAccount.
        NetworkManager.getInstance().registerDevice(C2dmRegistrar.getRegistrationId(context));
    }

    @Override
    public final void onUnregistered () {Log.d("C2DM", "Device unregistered");}

    @Override
    protected final void onMessage (Intent intent) {
        //Extract the payload from the message
        String payload = intent.getExtras().getString("payload");

        Log.d("C2DM", "Message received: " + payload);

        PushPayload push = new PushPayload();
        try {
            // A malformed payload throws JSONException, which is caught at the bottom, so nothing
            // is synced or shown.
            push.parse(payload);

            // A push with none of these three, for example one carrying only a badge, is ignored.
            if (push.isMessageType() || push.isRefresh() || push.hasAlert()) {
                // getAccount may load the account from preferences; null means nobody is signed
                // in, and the push is then dropped.
                DalnoroManager account = DalnoroApplication.getInstance().getAccount();

                // With an account, a push in the foreground only triggers an account sync. In the
                // background a message or alert posts a notification, and a refresh-only push does
                // nothing.
                if (account != null) {
                    //Update the content for the application...
                    if (DalnoroApplication.isInForeground()) {
                        //Sync the account
                        NetworkManager.getInstance().syncAccount();
                    }
                    else {
                        //Show a notification
                        if (push.isMessageType() || push.hasAlert()) {
                            // The starred flag decides whether the sender's phone or email is
                            // appended in angle brackets, and the hidden flag decides whether the
                            // message body is included.
                            boolean hideIdentities = account.getAccount().isStarred();
                            boolean hidePreviews = account.getAccount().isHidden();

                            try {
                                // Example: badge "3" gives the plural title, "1" the singular one,
                                // and a missing or non-numeric badge the generic title.
                                String badgeText = buildBadgeText(push.getBadge());

                                String notificationText = "";

                                // An alert string wins over the built message text, even when the
                                // push is also a message.
                                if (push.hasAlert()) {
                                    notificationText = push.getAlert();
                                }
                                else if (push.isMessageType()) {
                                    StringBuilder sb = new StringBuilder();

                                    String fromName = push.getSenderName();
                                    // When the name is blank the sender falls back to the email,
                                    // then to the phone.
                                    if (StringUtils.isBlank(fromName)) {
                                        if (StringUtils.isNotEmpty(push.getSenderEmail()))
                                            fromName = push.getSenderEmail();
                                        else if (StringUtils.isNotEmpty(push.getSenderPhone()))
                                            fromName = push.getSenderPhone();
                                    }
                                    sb.append(fromName);

                                    // Here phone takes precedence over email, the reverse of the
                                    // name fallback above: with both set, the name is followed by
                                    // the phone in angle brackets.
                                    if (!hideIdentities) {
                                        if (StringUtils.isNotEmpty(push.getSenderPhone()))
                                            sb.append(" <" + push.getSenderPhone() + ">");
                                        else if (StringUtils.isNotEmpty(push.getSenderEmail()))
                                            sb.append(" <" + push.getSenderEmail() + ">");
                                    }

                                    if (!hidePreviews && StringUtils.isNotEmpty(push.getText())) {
                                        // new_message_text is formatted with the sender text and
                                        // the body; with previews hidden or an empty body, the
                                        // body slot gets an empty string.
                                        notificationText = getString(R.string.new_message_text, sb, push.getText());

                                        // The photo note is added only when a preview is shown and
                                        // at least one attachment type equals image/jpeg.
                                        if (push.countJpegAttachments() > 0)
                                            notificationText = notificationText + " " + getString(R.string.photo_attached);
                                    }
                                    else {
                                        notificationText = getString(R.string.new_message_text, sb, "");
                                    }
                                }

                                Context context = getApplicationContext();
                                NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

                                Notification notification = new Notification(R.drawable.notification_icon, notificationText, System.currentTimeMillis());
                                Intent startIntent = new Intent(Intent.ACTION_VIEW);
                                startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startIntent.setClassName(this.getPackageName(), HomeActivity.class.getName());
                                // Tapping opens HomeActivity; FLAG_ACTIVITY_CLEAR_TOP brings an
                                // existing HomeActivity to the top by finishing the activities
                                // above it.
                                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, startIntent, 0);
                                notification.setLatestEventInfo(context, badgeText, notificationText, pendingIntent);

                                notification.defaults |= Notification.DEFAULT_SOUND;
                                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                notification.defaults |= Notification.DEFAULT_VIBRATE;

                                // The fixed id 1 makes each new notification replace the previous
                                // one rather than stack; the network-activity notification uses
                                // another id, so both can show at once.
                                nm.notify(1, notification);
                            } catch (Exception e) {
                                // Any failure while building or posting the notification is only
                                // printed, so that push shows nothing.
                                e.printStackTrace();
                            }
                        }
                    }

                    push.hasAlert();
                }
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();;
        }

    }

    /**
     * Always returns a title: the generic one, or a count-specific one when the badge parses to a
     * positive number.
     */
    private String buildBadgeText(String badgeString) {
        String badgeText = getString(R.string.new_dalnoro_message);

        int badgeCount = 0;

        try {
            // Integer.valueOf throws NumberFormatException for null, empty or non-numeric text,
            // which is caught, so the count stays 0.
            badgeCount = Integer.valueOf(badgeString);
        }
        catch (NumberFormatException nfe) {
            //Ignore and use the default value of 0
        }

        // Zero or negative counts keep the generic title; 1 and above pick the singular or plural
        // string, with the count formatted in.
        if (badgeCount == 1)
            badgeText = getString(R.string.n_new_dalnoro_message, badgeCount);
        else if (badgeCount > 1)
            badgeText = getString(R.string.n_new_dalnoro_messages, badgeCount);
        return badgeText;
    }
}
