/*
 * On click, opens the account activity's add-identity flow for a ContactType.TEL identity through
 * the static AccountActivity.openAddIdentity.
 */
package me.dalnoro.ui;

import android.view.View;

import me.dalnoro.contact.ContactType;

final class CallPhoneClickListener implements View.OnClickListener {

    private AccountActivity activity;

    CallPhoneClickListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AccountActivity.openAddIdentity(this.activity, ContactType.TEL);
    }

}
