package me.dalnoro.ui;

import android.content.Context;

import me.dalnoro.controller.BorangeSync;
import me.dalnoro.contact.FixedRange;

import org.json.JSONException;

/**
 * Reply to fetching one gap of the conversation list. Each outcome except a merge that is still
 * wanted unmarks the gap.
 */
final class ConversationListGapCallback extends NetworkingErrorCallback {

    private ConversationListActivity activity;

    /**
     * The gap is kept as the target and later read as a FixedRange.
     */
    ConversationListGapCallback(ConversationListActivity activity, Object gap) {
        super(gap);

        this.activity = activity;
    }

    @Override
    public final void onError(Context context, int status, String method) {
        // After any failure the gap is no longer marked as being fetched.
        ConversationListActivity.stopFetching(this.activity, (FixedRange)this.target);
    }

    @Override
    public final void showNetworkFailure(Context context) {
        // A network failure is handled like an error: the gap is unmarked and nothing is merged.
        ConversationListActivity.stopFetching(this.activity, (FixedRange)this.target);
    }

    @Override
    public final void onSuccess(Context context, String response) {
        BorangeSync payload = new BorangeSync();

        try {
            FixedRange range = (FixedRange)this.target;

            // Only gaps still being fetched are merged; a reply for any other is ignored.
            if (ConversationListActivity.isFetching(range)) {
                // If parse throws, nothing has been merged yet and the catch unmarks the gap.
                payload.parse(response);

                this.activity.controller.mergeArchive(payload);

                // Unmarked only after a successful merge; a parse failure
                // unmarks it below.
                ConversationListActivity.fetchingGapStarts.remove(range.getStart());

                // When findCurrent returns null, nothing is scrolled or fetched and the gap is not
                // unmarked here, but the merge is still saved.
                FixedRange sibling = ConversationListActivity.findCurrent(this.activity, range);

                // Example: a last tap at 10 000 ms with a 3 000 ms delay fetches the sibling only
                // if the reply arrives by 13 000 ms.
                if (sibling != null) {
                    // A tap within one retry delay also fetches the sibling; after that the list
                    // is only refreshed.
                    if (ConversationListActivity.lastGapTapTime + ConversationListActivity.nextRetryDelay() >= System.currentTimeMillis()) {
                        this.activity.fetchGap(sibling);
                    }
                    else {
                        ConversationListActivity.stopFetching(this.activity, range);
                    }

                    ConversationListAdapter adapter = this.activity.adapter;

                    // Set before posting so the scroll runnable can read which gap to
                    // scroll to.
                    ConversationListActivity.scrollTarget = sibling;

                    adapter.activity.listView.post(new ConversationListScrollRunnable(adapter));
                }

                // Saves only when a fetched gap was merged.
                this.activity.controller.save();
            }
        } catch (JSONException j) {
            // Nothing is saved on this path.
            ConversationListActivity.stopFetching(this.activity, (FixedRange)this.target);
        }
    }

}
