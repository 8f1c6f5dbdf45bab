/*
 * On click, shows the account activity's managed dialog with id 86. AccountActivity must create a
 * dialog for that id.
 */
package me.dalnoro.ui;

import android.view.View;

final class ChangePasswordClickListener implements View.OnClickListener {

    private AccountActivity activity;

    ChangePasswordClickListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showDialog(86);
    }

}
