package me.dalnoro.ui;

import android.view.View;

/**
 * Forwards a click to VerifyIdentityActivity.changeProtocol, switching between the contact methods
 * used for verification.
 */
final class VerifyIdentityThirdActionListener implements View.OnClickListener {
	
	private VerifyIdentityActivity activity;
	
	VerifyIdentityThirdActionListener(VerifyIdentityActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		VerifyIdentityActivity.changeProtocol(activity);
	}
	
	
}
