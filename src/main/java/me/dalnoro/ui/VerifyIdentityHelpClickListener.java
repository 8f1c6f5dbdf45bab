package me.dalnoro.ui;

import android.view.View;

/**
 * Forwards a click to VerifyIdentityActivity.openHelp, which opens the verification help page.
 */
final class VerifyIdentityHelpClickListener implements View.OnClickListener {
	
	private VerifyIdentityActivity activity;
	
	VerifyIdentityHelpClickListener(VerifyIdentityActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * The view argument is unused; every click opens help for the stored activity.
	 */
	public final void onClick(View v) {
		VerifyIdentityActivity.openHelp(activity);
	}
	
	
}
