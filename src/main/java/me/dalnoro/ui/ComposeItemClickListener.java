package me.dalnoro.ui;

import android.view.View;
import android.widget.AdapterView;

import me.dalnoro.contact.Participant;

/**
 * Adds the tapped suggestion to the recipient bar.
 */
final class ComposeItemClickListener implements AdapterView.OnItemClickListener {

    // Outer instance reference.
    private ComposeActivity activity;

    /**
     * Stores the outer activity.
     *
     * @param activity a ComposeActivity instance.
     */
    ComposeItemClickListener(ComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        // Fetch the contact.
        Participant contact = (Participant) this.activity.suggestionList.getItemAtPosition(position);

        // Stick the contact in the recipient list.
        this.activity.recipientBar.addRecipient(contact);
    }
}
