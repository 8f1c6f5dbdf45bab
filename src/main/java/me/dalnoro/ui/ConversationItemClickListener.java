/*
 * Handles taps on conversation rows. A tapped Draft becomes the activity's failedMessage and gets
 * one of two dialogs. A tapped AdInfo opens its link through AdManager. Any other row only clears
 * the shared selection.
 */
package me.dalnoro.ui;

import android.view.View;
import android.widget.AdapterView;

import me.dalnoro.controller.AdInfo;
import me.dalnoro.controller.AdManager;
import me.dalnoro.contact.Draft;

final class ConversationItemClickListener implements AdapterView.OnItemClickListener {

    private ConversationActivity activity;

    ConversationItemClickListener(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The static selected item is cleared on every tap, whatever was tapped.
        ConversationActivity.selectedItem = null;

        Object item = activity.listView.getItemAtPosition(position);

        if (item instanceof Draft) {
            activity.failedMessage = (Draft)item;

            // A deleted message gets the delete/resend sheet; any other message the stop-sending sheet.
            if (activity.failedMessage.isDeleted()) {
                // Removing the dialog before showing it discards the cached managed dialog, so it
                // is built again for this draft.
                activity.removeDialog(ConversationActivity.FAILED_SEND_DIALOG);
                activity.showDialog(ConversationActivity.FAILED_SEND_DIALOG);
            }
            else {
                activity.removeDialog(ConversationActivity.FAILED_SEND_SINGLE_DIALOG);
                activity.showDialog(ConversationActivity.FAILED_SEND_SINGLE_DIALOG);
            }
        }

        if (item instanceof AdInfo) {
            AdManager.openLink(this.activity, (AdInfo)item);
        }
    }

}
