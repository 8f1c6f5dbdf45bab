package me.dalnoro.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import me.dalnoro.R;
import me.dalnoro.controller.NetworkManager;

/**
 * An instance of a callback for handling
 * results from verifying an account.
 *
 */
final class VerifyAccountCallback extends NetworkingErrorCallback {

    // Holds the instance of the activity.
    final VerifyAccountActivity activity;

    /**
     * Stores the instance of the activity.
     *
     * @param activity an instance of VerifyAccountActivity.
     */
    VerifyAccountCallback(VerifyAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Context parent, String response) {
        // Get the default shared preferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // Fetch the email and password used to create the account.
        String email = prefs.getString("createdAccountEmail", "");
        String password = prefs.getString("createdAccountPassword", "");

        // Store the email and password used to sign in.
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("username", email);
        prefsEditor.putString("password", password);
        // commit() writes synchronously, so the credentials are stored before sign-in starts.
        prefsEditor.commit();

        // Send the account's email and password.
        NetworkManager.getInstance().signIn(
                email,
                password,
                new AccountCreationCallback(this));
    }

    @Override
    public final void onError(Context parent, int statusCode, String response) {
        // Hide the progress bar.
        this.activity.hideProgress();

        // Notify the client that the verification failed.
        if (statusCode == 403) {
            NetworkingActivity.showRefreshableDialog(
                    activity.getString(R.string.wrong_code),
                    this.activity.getString(R.string.wrong_code_instructions));
        }

        super.onError(parent, statusCode, response);
    }

    @Override
    public final void showNetworkFailure(Context parent) {
        this.activity.hideProgress();

        super.showNetworkFailure(parent);
    }
}
