/*
 * Clicking the view opens the name screen. It asks the account activity to start
 * AccountNameActivity, titled with the localized set-name string.
 */
package me.dalnoro.ui;

import android.view.View;

import me.dalnoro.R;

final class AccountNameClickListener implements View.OnClickListener {

    private AccountActivity activity;

    AccountNameClickListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startActivityWithTitle(AccountNameActivity.class.getName(), activity.getString(R.string.set_name));
    }

}
