/*
 * Finishes the activity held in NetworkingActivity.current when an attached dialog is cancelled or
 * dismissed; if no activity is current, closing the dialog does nothing more.
 */
package me.dalnoro.ui;

import android.content.DialogInterface;

public final class NetworkingDismissCancelListener implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (NetworkingActivity.current != null) {
            NetworkingActivity.current.finish();
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (NetworkingActivity.current != null) {
            NetworkingActivity.current.finish();
        }
    }
}
