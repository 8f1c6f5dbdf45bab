/*
 * Starts VerifyIdentityActivity for the ContactDetail stored in the clicked view's tag. The
 * detail's value is passed as both the navigation title and the handle, along with the type
 * formatted by ContactEntry.formatType and the detail's id.
 */
package me.dalnoro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import me.dalnoro.contact.ContactDetail;
import me.dalnoro.contact.ContactEntry;

final class VerifyIdentityClickListener implements View.OnClickListener {

    private AccountActivity activity;

    VerifyIdentityClickListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ContactDetail detail = (ContactDetail)view.getTag();

        Enum protocol = detail.getType();
        String handle = detail.getValue();

        // The explicit class name set below picks the target directly, so the VIEW action is not
        // resolved against other apps.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setClassName(activity, VerifyIdentityActivity.class.getName());

        // These keys must match the ones the navigation bar and VerifyIdentityActivity read back;
        // a mismatch would leave those extras unset.
        Bundle bundle = new Bundle();
        bundle.putString("me.dalnoro.ui.navigation_bar.title_extra", detail.getValue());
        bundle.putString("me.dalnoro.ui.verify_identity_activity.protocol_intent_extra", ContactEntry.formatType(protocol));
        bundle.putString("me.dalnoro.ui.verify_identity_activity.handle_intent_extra", handle);
        bundle.putLong("me.dalnoro.ui.verify_identity_activity.identity_id_intent_extra", detail.getId());
        intent.putExtras(bundle);

        activity.startActivity(intent);
    }

}
