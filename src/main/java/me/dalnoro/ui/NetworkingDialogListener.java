/*
 * Sends the user back to the home screen when a networking dialog is cancelled or dismissed, but
 * only once the application has an account; without one, the current screen stays.
 */
package me.dalnoro.ui;

import android.content.DialogInterface;

import me.dalnoro.controller.DalnoroApplication;

public final class NetworkingDialogListener implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (DalnoroApplication.getInstance().hasAccount()) {
			NetworkingActivity.returnToHome();
		}
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		if (DalnoroApplication.getInstance().hasAccount()) {
			NetworkingActivity.returnToHome();
		}
	}
}
