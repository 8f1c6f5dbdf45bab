package me.dalnoro.ui;

import android.content.Context;

import me.dalnoro.contact.ContactRecord;
import me.dalnoro.controller.BorangeSync;
import me.dalnoro.controller.DalnoroApplication;

import org.json.JSONException;

/**
 * Handles the sign-in reply. It parses the account, then hands it to the application together with
 * the typed credentials.
 */
final class SignInCallback extends NetworkingErrorCallback {

    // Reference to the instance of SignInActivity.
    private SignInActivity activity;

    /**
     * Stores the instance of the activity.
     *
     * @param activity a SignInActivity instance.
     */
    SignInCallback(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Context parent, String response) {
        // Parse the response.
        BorangeSync accountResponse = new BorangeSync();
        try {
            accountResponse.parse(response);
        } catch (JSONException e) {
            // An answer that cannot be read is reported as a server error; nobody is signed in.
            onError(parent, 500, response);
            return;
        }

        // Fetch email and password used to sign in.
        String email = this.activity.emailInput.getText().toString();
        // Credentials are read from the input fields when the reply arrives, so edits made while
        // waiting are used.
        String password = this.activity.passwordInput.getText().toString();

        // Hand the account over to the application.
        ContactRecord account = accountResponse.getAccount();
        DalnoroApplication.getInstance().signUp(
                email,
                password,
                account,
                accountResponse);
    }

    @Override
    public final void onComplete() {
        this.activity.hideProgress();
    }
}
