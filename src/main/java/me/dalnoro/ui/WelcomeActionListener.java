package me.dalnoro.ui;

import android.view.View;

/**
 * Forwards a click to WelcomeActivity.resendActivationEmail; the listener keeps no state beyond its activity.
 */
final class WelcomeActionListener implements View.OnClickListener {

    private WelcomeActivity activity;

    WelcomeActionListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        WelcomeActivity.resendActivationEmail(activity);
    }
}
