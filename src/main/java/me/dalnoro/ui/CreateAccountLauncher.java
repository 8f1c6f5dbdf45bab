/*
 * Starts the account-creation screen from the welcome screen for a result. Request code 1 sets it
 * apart from sign-in (0) and verification (2).
 */
package me.dalnoro.ui;

import android.content.Intent;
import android.view.View;

final class CreateAccountLauncher implements View.OnClickListener {

    private WelcomeActivity activity;

    CreateAccountLauncher(WelcomeActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setClassName(activity, CreateAccountActivity.class.getName());
        activity.startActivityForResult(intent, 1);
    }
}
