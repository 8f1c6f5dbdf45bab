package me.dalnoro.ui;

import android.view.View;

/**
 * Forwards a click to the activity's static resendVerification so the button holds no verification
 * logic itself.
 */
final class VerifyIdentityResendClickListener implements View.OnClickListener {
	
	private VerifyIdentityActivity activity;
	
	VerifyIdentityResendClickListener(VerifyIdentityActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * The clicked view is ignored; the resend always uses the activity given at construction.
	 */
	public final void onClick(View v) {
		VerifyIdentityActivity.resendVerification(activity);
	}
	
	
}
