package me.dalnoro.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import me.dalnoro.contact.Conversation;
import me.dalnoro.contact.FixedRange;

/**
 * A list row is either a conversation, which opens that conversation, or a range divider, which
 * starts or stops fetching the older messages of its range.
 */
final class ConversationListItemClickListener implements AdapterView.OnItemClickListener {

    private ConversationListActivity activity;

    ConversationListItemClickListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Object item = activity.listView.getItemAtPosition(position);
        // Items of any other type are ignored.
        if (item instanceof Conversation) {
            // Gap fetches are unmarked before opening a conversation, so no gap shows as loading on
            // return.
            activity.clearFetching();
            
            Conversation conversation = (Conversation) item;

            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setClassName(activity, ConversationActivity.class.getName());

            // The conversation is handed over through a static field, not an extra; it must be set
            // before startActivity.
            ConversationActivity.sharedConversation = conversation;
            activity.startActivity(intent);
        }
        else if (item instanceof FixedRange) {
            FixedRange divider = (FixedRange) item;
            // A tap toggles the divider: a gap being fetched is stopped, otherwise a fetch starts.
            if (ConversationListActivity.isFetching(divider)) ConversationListActivity.stopFetching(activity, divider);
            else ConversationListActivity.fetchTappedGap(activity, divider);
        }
    }
}
