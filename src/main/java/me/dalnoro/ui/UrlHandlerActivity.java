/*
 * Routes an incoming link. A path of exactly three segments starting with "activation" opens the
 * welcome screen with the third segment as the verification code, but only when no account exists.
 * Every other link opens the home screen. The activity finishes itself after routing.
 */
package me.dalnoro.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import me.dalnoro.controller.DalnoroApplication;

/**
 * Not a real activity - just a place to catch incoming URLs.
 */
public class UrlHandlerActivity extends Activity {

	@Override
	public void onResume() {
		super.onResume();

		boolean handled = false;

		//look for activation code
		Uri uri = getIntent().getData();
		if (uri != null) {
			List<String> segments = uri.getPathSegments();
			// Example: path /activation/x/abc123 gives segments [activation, x, abc123], so abc123
			// is passed on as the code.
			if (segments.size() > 0 && segments.get(0).equals("activation")) {
				if (DalnoroApplication.getInstance().getAccount() == null) {
					segments = uri.getPathSegments();
					if (segments.size() == 3) {
						String activation = segments.get(2);

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setClassName(this, WelcomeActivity.class.getName());
						intent.putExtra("me.dalnoro.ui.welcome_activity.verification_code_extra", activation);

						startActivity(intent);
						handled = true;
					}
				}
			}
		}

		if (!handled) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(this, HomeActivity.class.getName());
			startActivity(intent);
		}
		finish();
	}

}
