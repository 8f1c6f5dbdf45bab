/*
 * Opens the compose screen for the contact entry tagged on the clicked view. It passes the entry's
 * handle, its type formatted as a protocol string, and a display name from the contact index as
 * intent extras.
 */
package me.dalnoro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import me.dalnoro.contact.ContactEntry;
import me.dalnoro.contact.ContactIndex;

final class ComposeRecipientClickListener implements View.OnClickListener {

    private FindUsersActivity activity;

    ComposeRecipientClickListener(FindUsersActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        // The clicked view's tag must be a ContactEntry; any other tag throws ClassCastException.
        ContactEntry entry = (ContactEntry) v.getTag();
        
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setClassName(activity, ComposeActivity.class.getName());
        
        Bundle bundle = new Bundle();
        bundle.putString("me.dalnoro.ui.compose_activity.to_handle_intent_extra", entry.getValue());
        bundle.putString("me.dalnoro.ui.compose_activity.to_protocol_intent_extra", ContactEntry.formatType(entry.getType()));
        bundle.putString("me.dalnoro.ui.compose_activity.to_name_intent_extra", ContactIndex.getInstance().fallbackName(entry));
        intent.putExtras(bundle);
        
        activity.startActivity(intent);
    }
}
