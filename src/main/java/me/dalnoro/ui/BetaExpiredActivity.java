/*
 * Shows a fixed expiry layout without a title bar. Back sends the whole task to the background
 * instead of finishing, so this screen cannot be dismissed to reach the one beneath it.
 */
package me.dalnoro.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import me.dalnoro.R;

/** Shown instead of the app once a beta build has expired. */
public class BetaExpiredActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.beta_expired);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so the default finish on Back never runs.
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
