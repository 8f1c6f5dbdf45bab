/*
 * Handles the reply to resending the activation email. On success it hides progress and shows a
 * refreshable dialog. Its instructions include the address stored under createdAccountEmail in the
 * default shared preferences. On completion, progress is hidden as well.
 */
package me.dalnoro.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import me.dalnoro.R;

final class WelcomeResendCallback extends NetworkingErrorCallback {

    private WelcomeActivity activity;

    WelcomeResendCallback(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Context application, String response) {
        activity.hideProgress();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        String email = settings.getString("createdAccountEmail", "");
        NetworkingActivity.showRefreshableDialog(activity.getString(R.string.email_resent),
                activity.getString(R.string.email_resent_instructions, email));
    }

    @Override
    public final void onComplete() {
        activity.hideProgress();
    }
}
