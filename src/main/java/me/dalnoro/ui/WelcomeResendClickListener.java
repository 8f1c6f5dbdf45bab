package me.dalnoro.ui;

import android.view.View;

/**
 * Forwards a click to WelcomeActivity.resendActivationEmail; the listener keeps no state beyond its activity.
 */
final class WelcomeResendClickListener implements View.OnClickListener {

    private WelcomeActivity activity;

    WelcomeResendClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Behaves the same for every view it is attached to; only the stored activity matters.
     */
    public final void onClick(View v) {
        WelcomeActivity.resendActivationEmail(activity);
    }
}
