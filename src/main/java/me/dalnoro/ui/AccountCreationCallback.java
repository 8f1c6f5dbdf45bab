/*
 * Handles the server's reply to an account-creation request made through a VerifyAccountCallback's
 * activity. A readable reply signs the user up with the email and password stored earlier in
 * default shared preferences and the parsed contact record. The activity then finishes with a
 * result. An unreadable reply goes to onError with status 500.
 */
package me.dalnoro.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import me.dalnoro.controller.BorangeSync;
import me.dalnoro.controller.DalnoroApplication;
import me.dalnoro.contact.ContactRecord;

import org.json.JSONException;

final class AccountCreationCallback extends NetworkingErrorCallback {

    private VerifyAccountCallback accountSetup;

    AccountCreationCallback(VerifyAccountCallback accountSetup) {
        this.accountSetup = accountSetup;
    }

    @Override
    public final boolean isFinished() {
        // Hides the progress indicator each time it is asked; the answer is false in every case.
        this.accountSetup.activity.hideProgress();

        return false;
    }

    @Override
    public final void onSuccess(Context context, String response) {
        BorangeSync payload = new BorangeSync();

        try {
            // An answer that cannot be read is reported as a server error; nobody is signed up.
            payload.parse(response);
        } catch (JSONException jsonException) {
            onError(context, 500, response);
            return;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.accountSetup.activity);

        // If either key was never stored, the value falls back to an empty string.
        String username = pref.getString("createdAccountEmail", "");
        String password = pref.getString("createdAccountPassword", "");

        ContactRecord record = payload.getRecord();

        DalnoroApplication.getInstance().signUp(username, password, record, payload);

        this.accountSetup.activity.finishWithResult();
    }

}
