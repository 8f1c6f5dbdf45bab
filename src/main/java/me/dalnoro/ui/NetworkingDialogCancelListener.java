/*
 * Shows an alert built from NetworkingActivity's static alertTitle and alertMessage whenever an
 * attached dialog is cancelled or dismissed, so both ways of closing lead to the same alert.
 */
package me.dalnoro.ui;

import android.content.DialogInterface;

public final class NetworkingDialogCancelListener implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    @Override
    public final void onCancel(DialogInterface dialog) {
        NetworkingActivity.showAlertDialog(NetworkingActivity.alertTitle, NetworkingActivity.alertMessage);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        NetworkingActivity.showAlertDialog(NetworkingActivity.alertTitle, NetworkingActivity.alertMessage);
    }
}
