package me.dalnoro.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;
import java.util.List;

import me.dalnoro.R;
import me.dalnoro.contact.ContactGroupManager;
import me.dalnoro.contact.Conversation;
import me.dalnoro.contact.Incoming;
import me.dalnoro.ui.HomeActivity;

/**
 * Posts notification 1 for unread messages that arrive outside the conversation on screen.
 */
final class UnreadNotifier {
    private Context context;
    private ContactGroupManager groups;

    UnreadNotifier(Context context, ContactGroupManager groups) {
        this.context = context;
        this.groups = groups;
    }

    final void notifyUnread(List messages) {
        Conversation active = groups.getParent();
        Incoming latest = null;
        int count = 0;
        for (Iterator it = messages.iterator(); it.hasNext();) {
            Incoming incoming = (Incoming) it.next();
            if (!incoming.isArchived() && (active == null || !active.containsItem(incoming))) {
                count++;
                latest = incoming;
            }
        }
        if (count == 0) return;

        String title = count == 1 ? context.getString(R.string.n_new_dalnoro_message, count)
                : context.getString(R.string.n_new_dalnoro_messages, count);
        String text = context.getString(R.string.new_message_text, latest.getSender().formatName(), latest.getTitle());
        Notification notification = new Notification(R.drawable.notification_icon, text, System.currentTimeMillis());
        Intent startIntent = new Intent(Intent.ACTION_VIEW);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startIntent.setClassName(context.getPackageName(), HomeActivity.class.getName());
        notification.setLatestEventInfo(context, title, text, PendingIntent.getActivity(context, 0, startIntent, 0));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
    }
}
