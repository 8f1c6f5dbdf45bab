/*
 * Handles the reply to an account creation request. On success it flags the account as created in
 * the application. It copies the email and password saved under the creating keys to the created
 * keys in default preferences, then finishes the activity with its result. onComplete hides the
 * activity's progress display.
 */
package me.dalnoro.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import me.dalnoro.controller.DalnoroApplication;

final class CreateAccountCallback extends NetworkingErrorCallback {

	private CreateAccountNextActivity activity;

	CreateAccountCallback(CreateAccountNextActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onSuccess(Context context, String result) {
		DalnoroApplication.getInstance().markAccountCreated();

		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

		// Missing keys fall back to empty strings, which are then stored as the created values.
		String accountEmail = defaultSharedPreferences.getString("creatingAccountEmail", "");
		String accountPassword = defaultSharedPreferences.getString("creatingAccountPassword", "");

		SharedPreferences.Editor editor = defaultSharedPreferences.edit();
		editor.putString("createdAccountEmail", accountEmail);
		editor.putString("createdAccountPassword", accountPassword);
		// commit writes synchronously, so the created keys exist before the activity finishes;
		// WelcomeActivity and VerifyAccountActivity read them later.
		editor.commit();

		activity.finishWithResult();
	}

	@Override
	public final void onComplete() {
		activity.hideProgress();
	}

}
