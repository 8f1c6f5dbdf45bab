/*
 * Starts the account-verification screen from the welcome screen for a result. Request code 2 sets
 * it apart from sign-in (0) and account creation (1).
 */
package me.dalnoro.ui;

import android.content.Intent;
import android.view.View;

final class VerifyAccountLauncher implements View.OnClickListener {

    private WelcomeActivity activity;

    VerifyAccountLauncher(WelcomeActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setClassName(activity, VerifyAccountActivity.class.getName());
        activity.startActivityForResult(intent, 2);
    }
}
