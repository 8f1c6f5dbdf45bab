/*
 * Handles the server reply to a request that adds a phone or email identity on
 * AddIdentityActivity. Every path hides the activity's progress indicator first. On success,
 * NetworkManager is asked to sync the account and a dialog is chosen by identityType. A 400 reply
 * gets a failure dialog for that identity type, and other errors fall back to
 * NetworkingErrorCallback.
 */
package me.dalnoro.ui;

import android.content.Context;

import me.dalnoro.R;
import me.dalnoro.contact.ContactType;
import me.dalnoro.controller.NetworkManager;

final class AddIdentityCallback extends NetworkingErrorCallback {

    // Holds the instance of the activity.
    private AddIdentityActivity activity;

    /**
     * Stores the instance of the activity.
     *
     * @param activity an instance of AddIdentityActivity.
     */
    AddIdentityCallback(AddIdentityActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Context parent, String response) {
        // Try to sync the account.
        NetworkManager.getInstance().syncAccount();

        // Hide the progress indicator.
        this.activity.hideProgress();

        String dialogTitle = this.activity.getString(R.string.verification_sent);
        if (this.activity.identityType == ContactType.TEL) {
            this.activity.getString(
                    R.string.phone_verification_sent,
                    this.activity.valueField.getText().toString());
            // removeDialog drops the cached dialog, so showDialog builds it anew instead of
            // reusing the instance from an earlier request.
            this.activity.removeDialog(600000);
            this.activity.showDialog(600000);
        } else if (this.activity.identityType == ContactType.MAILTO) {
            NetworkingActivity.showDismissableDialog(
                    dialogTitle,
                    this.activity.getString(
                            R.string.email_verification_sent,
                            this.activity.valueField.getText().toString()));
        }
    }

    @Override
    public final void onError(Context parent, int statusCode, String response) {
        this.activity.hideProgress();

        // Only 400 gets a message naming the entered value; if identityType is neither TEL nor
        // MAILTO, the message stays null.
        if (statusCode == 400) {
            String title = this.activity.getString(R.string.oops);
            String message = null;

            if (this.activity.identityType == ContactType.TEL) {
                message = this.activity.getString(
                        R.string.phone_verification_failed,
                        this.activity.valueField.getText().toString());
            } else if (this.activity.identityType == ContactType.MAILTO) {
                message = this.activity.getString(
                        R.string.email_verification_failed,
                        this.activity.valueField.getText().toString());
            }

            NetworkingActivity.showRefreshableDialog(
                    title,
                    message);
        } else {
            // Other status codes go to the shared handling, which shows a dialog only for 401 and
            // 500.
            super.onError(parent, statusCode, response);
        }
    }

    @Override
    public final void showNetworkFailure(Context parent) {
        // The progress indicator is hidden before the shared network-failure dialog appears.
        this.activity.hideProgress();

        super.showNetworkFailure(parent);
    }
}
