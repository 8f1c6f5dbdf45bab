/*
 * Shows an action sheet for the ContactDetail stored in the clicked view's tag. Visible, editable
 * details get the primary-identity actions; hidden details get the verified-identity actions.
 */
package me.dalnoro.ui;

import android.view.View;

import me.dalnoro.contact.ContactDetail;

final class IdentityClickListener implements View.OnClickListener {

    private AccountActivity activity;

    IdentityClickListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ContactDetail detail = (ContactDetail)view.getTag();

        // A detail that is visible but not editable matches neither branch, so the click does
        // nothing.
        if (detail.isVisible() && detail.isEditable()) {
            AccountActivity.showPrimaryIdentityActions(this.activity, detail);
        }
        else if (!detail.isVisible()) {
            AccountActivity.showVerifiedIdentityActions(this.activity, detail);
        }
    }

}
