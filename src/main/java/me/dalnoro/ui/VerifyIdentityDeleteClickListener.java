package me.dalnoro.ui;

import android.view.View;

/**
 * Forwards a click to VerifyIdentityActivity.deleteIdentity, which deletes the identity.
 */
final class VerifyIdentityDeleteClickListener implements View.OnClickListener {
	
	private VerifyIdentityActivity activity;
	
	VerifyIdentityDeleteClickListener(VerifyIdentityActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * The clicked view is ignored; the activity given at construction decides what is deleted.
	 */
	public final void onClick(View v) {
		VerifyIdentityActivity.deleteIdentity(activity);
	}
	
	
}
