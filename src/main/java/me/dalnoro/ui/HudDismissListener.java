/*
 * Finishes the activity when this dialog is cancelled, so cancelling also leaves the screen.
 */
package me.dalnoro.ui;

import android.content.DialogInterface;

final class HudDismissListener implements DialogInterface.OnCancelListener {
	private AbstractHudTableViewActivity activity;
	
	HudDismissListener(AbstractHudTableViewActivity activity) {
		this.activity = activity;
	}
	
	public final void onCancel(DialogInterface dialog) {
		activity.finish();
	}
	
}
