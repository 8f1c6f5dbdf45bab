package me.dalnoro.ui;

import android.view.View;

/**
 * Click listener that only forwards the stored activity to ContactActivity.addToExistingContact.
 */
final class ContactAddToExistingClickListener implements View.OnClickListener {

    // Outer instance reference.
    private ContactActivity activity;

    /**
     * Stores the outer activity.
     *
     * @param activity a ContactActivity instance.
     */
    ContactAddToExistingClickListener(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ContactActivity.addToExistingContact(activity);
    }
}
