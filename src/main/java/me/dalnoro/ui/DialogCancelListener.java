/*
 * Cancel button handler for a conversation list dialog. It clears the activity's static selection
 * and then cancels the dialog.
 */
package me.dalnoro.ui;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {

    private ConversationListActivity activity;

    DialogCancelListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ConversationListActivity.clearSelection();

        dialogInterface.cancel();
    }

}
