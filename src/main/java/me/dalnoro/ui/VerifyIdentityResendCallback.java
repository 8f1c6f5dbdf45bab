/*
 * Handles the reply to a verification resend. On success it starts an account sync, hides progress
 * and shows a dismissable dialog that names the phone number or email address used. A 400 reply
 * shows a refreshable dialog saying phone or email verification failed. Other errors and network
 * failures hide progress and fall back to the base class.
 */
package me.dalnoro.ui;

import android.content.Context;

import me.dalnoro.R;
import me.dalnoro.controller.NetworkManager;
import me.dalnoro.contact.ContactType;

final class VerifyIdentityResendCallback extends NetworkingErrorCallback {

    private VerifyIdentityActivity activity;

    VerifyIdentityResendCallback(VerifyIdentityActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Context application, String response) {
        NetworkManager.getInstance().syncAccount();
        activity.hideProgress();
        String title = activity.getString(R.string.verification_sent);
        // Stays null unless the protocol is TEL or MAILTO, since only those two have a message.
        String message = null;
        if (activity.protocol == ContactType.TEL)
            message = activity.getString(R.string.phone_verification_sent,
                    activity.handle);
        else if (activity.protocol == ContactType.MAILTO)
            message = activity.getString(R.string.email_verification_sent,
                    activity.handle);
        NetworkingActivity.showDismissableDialog(title, message);
    }

    @Override
    public final void onError(Context application, int code,
            String response) {
        activity.hideProgress();
        if (code == 400) {
            String title = activity.getString(R.string.oops);
            String message = null;
            if (activity.protocol == ContactType.TEL)
                message = activity.getString(R.string.phone_verification_failed);
            else if (activity.protocol == ContactType.MAILTO)
                message = activity.getString(R.string.email_verification_failed);
            NetworkingActivity.showRefreshableDialog(title, message);
        } else {
            // Any code other than 400 gets the base class's generic error handling.
            super.onError(application, code, response);
        }
    }

    @Override
    public final void showNetworkFailure(Context application) {
        // Progress is hidden first, so the base class's failure report does not appear over a
        // spinner.
        activity.hideProgress();
        super.showNetworkFailure(application);
    }
}
