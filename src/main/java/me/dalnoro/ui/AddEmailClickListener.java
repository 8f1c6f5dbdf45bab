/*
 * On click, opens the account activity's add-identity flow for a ContactType.MAILTO identity
 * through the static AccountActivity.openAddIdentity.
 */
package me.dalnoro.ui;

import android.view.View;

import me.dalnoro.contact.ContactType;

final class AddEmailClickListener implements View.OnClickListener {

    private AccountActivity activity;

    AddEmailClickListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AccountActivity.openAddIdentity(this.activity, ContactType.MAILTO);
    }

}
