/*
 * Starts the sign-in screen from the welcome screen for a result. Request code 0 sets it apart
 * from account creation (1) and verification (2).
 */
package me.dalnoro.ui;

import android.content.Intent;
import android.view.View;

final class SignInLauncher implements View.OnClickListener {

    private WelcomeActivity activity;

    SignInLauncher(WelcomeActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setClassName(activity, SignInActivity.class.getName());
        activity.startActivityForResult(intent, 0);
    }
}
