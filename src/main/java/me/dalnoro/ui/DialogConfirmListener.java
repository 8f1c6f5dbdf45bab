/*
 * Confirm button handler. It dismisses the dialog, deletes the messages of the statically selected
 * conversation through the controller, and then clears the selection. The selection is read before
 * it is cleared.
 */
package me.dalnoro.ui;

import android.content.DialogInterface;

final class DialogConfirmListener implements DialogInterface.OnClickListener {

    private ConversationListActivity activity;

    DialogConfirmListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();

        this.activity.controller.deleteMessages(ConversationListActivity.selectedConversation);

        ConversationListActivity.clearSelection();
    }

}
