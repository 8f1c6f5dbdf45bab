package me.dalnoro.ui;

import android.view.View;
import android.widget.AdapterView;

import me.dalnoro.controller.AdInfo;
import me.dalnoro.controller.AdManager;
import me.dalnoro.contact.Contact;

/**
 * Taps on failed messages open a dialog, and taps on ads open their link.
 */
final class ConversationItemClickListener implements AdapterView.OnItemClickListener {

    private ConversationActivity activity;

    ConversationItemClickListener(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Any context message is cleared first, whatever was tapped.
        ConversationActivity.selectedItem = null;

        Object item = activity.listView.getItemAtPosition(position);

        if (item instanceof Contact) {
            // Saved for the dialog handlers that act on the tapped message.
            activity.failedMessage = (Contact)item;

            // A deleted message uses dialog 8904; any other message uses 8903.
            if (activity.failedMessage.isDeleted()) {
                activity.removeDialog(8904);
                activity.showDialog(8904);
            }
            else {
                activity.removeDialog(8903);
                activity.showDialog(8903);
            }
        }

        if (item instanceof AdInfo) {
            AdManager.openLink(this.activity, (AdInfo)item);
        }
    }

}
