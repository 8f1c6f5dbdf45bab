package me.dalnoro.ui;

import android.view.View;

/**
 * Forwards a click to VerifyIdentityActivity.openHelp, which opens the verification help page.
 */
final class VerifyIdentityThirdActionListener implements View.OnClickListener {
	
	private VerifyIdentityActivity activity;
	
	VerifyIdentityThirdActionListener(VerifyIdentityActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		VerifyIdentityActivity.openHelp(activity);
	}
	
	
}
