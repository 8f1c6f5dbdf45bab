package me.dalnoro.ui;

import android.view.View;

/**
 * Forwards a click to VerifyIdentityActivity.enterCode, which handles entry of the received code.
 */
final class VerifyIdentitySecondActionListener implements View.OnClickListener {
	
	private VerifyIdentityActivity activity;
	
	VerifyIdentitySecondActionListener(VerifyIdentityActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		VerifyIdentityActivity.enterCode(activity);
	}
	
	
}
