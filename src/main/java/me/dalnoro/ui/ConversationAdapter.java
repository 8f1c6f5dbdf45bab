/*
 * Feeds a conversation's window items to a list view, with one ad slotted among them and drafts
 * appended at the end. buildItems builds the row list lazily and caches it until
 * notifyDataSetChanged clears it, so every getter sees the same snapshot. Both methods are
 * synchronized on the adapter. Each row maps to one of four view types and is drawn by a
 * MessageView or an AdView.
 */
package me.dalnoro.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.LinkedList;
import java.util.List;

import me.dalnoro.R;
import me.dalnoro.controller.AdInfo;
import me.dalnoro.contact.Draft;
import me.dalnoro.contact.ContactInfo;
import me.dalnoro.contact.Conversation;
import me.dalnoro.contact.Incoming;
import me.dalnoro.contact.Outgoing;

final class ConversationAdapter extends BaseAdapter implements ListAdapter {

    private final Conversation conversation;

    private ConversationActivity activity;

    private LayoutInflater inflater;

    /**
     * Cached rows in order: window items, the optional ad, then drafts. Null means the next access
     * rebuilds the list.
     */
    private LinkedList items;

    /**
     * -1 means no ad slot has been chosen yet. Once chosen, the value is kept across rebuilds.
     */
    private int adIndex = -1;

    public ConversationAdapter(ConversationActivity activity, Context context, Conversation conversation) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);

        this.conversation = conversation;
    }

    private synchronized List buildItems() {
        if (items == null) {
            items = new LinkedList();

            items.addAll(conversation.getWindowItems());

            int size = items.size();

            // Ads appear only when there are more than three window items. Example: with 6 items
            // the slot is 4, so the ad sits before the last two items.
            if (size > 3) {
                AdInfo adInfo = activity.controller.getAdManager().getCurrentAd();

                // The ad position is fixed the first time it is computed, and computed again
                // once deleted items leave it past the end
                if (adIndex == -1 || adIndex > size) {
                     adIndex = size - 2;
                }

                // The slot is chosen even when no ad is available, so a later ad lands at the same
                // place.
                if (adInfo != null) {
                    items.add(adIndex, adInfo);
                }
            }

            // Drafts always follow the window items and the ad, whether or not an ad was added.
            items.addAll(conversation.getDrafts());
        }

        return items;
    }

    @Override
    public final synchronized void notifyDataSetChanged() {
        // Clearing the cache before notifying makes the list view's following getCount and getView
        // calls rebuild from current data.
        items = null;

        super.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return buildItems().size();
    }

    @Override
    public final Object getItem(int index) {
        return buildItems().get(index);
    }

    @Override
    public final long getItemId(int index) {
        return index;
    }

    @Override
    public final int getViewTypeCount() {
        // This count must cover every value getItemViewType returns: 0 incoming, 1 outgoing, 2
        // draft, 3 ad.
        return 4;
    }

    @Override
    public final int getItemViewType(int index) {
        // Any item of another type falls back to type 0.
        int type = 0;

        Object item = buildItems().get(index);

        if (item instanceof Incoming) {
            type = 0;
        }
        else if (item instanceof Outgoing) {
            type = 1;
        }
        else if (item instanceof AdInfo) {
            type = 3;
        }
        else if (item instanceof Draft) {
            type = 2;
        }

        return type;
    }

    @Override
    public final View getView(int index, View view, ViewGroup parent) {
            View ret = view;

            Object item = buildItems().get(index);

            if (item instanceof ContactInfo) {
                ContactInfo info = (ContactInfo)item;

                ret = view;

                // All three message kinds inflate the same layout. Only new rows get the contact
                // store; recycled rows keep the one they already have.
                if (view == null) {
                    if (info instanceof Incoming) {
                        ret = inflater.inflate(R.layout.message, null);
                    }
                    else if (info instanceof Outgoing) {
                        ret = inflater.inflate(R.layout.message, null);
                    }
                    else if (info instanceof Draft) {
                        ret = inflater.inflate(R.layout.message, null);
                    }

                    ((MessageView)ret).setController(activity.controller.getContactStore());
                }

                ((MessageView)ret).setMessage(info);
            } else if (item instanceof AdInfo) {
                ret = view;

                // New ad rows get the contact store as their image loader once; recycled rows
                // reuse it.
                if (view == null) {
                    ret = inflater.inflate(R.layout.ad, null);
                    ((AdView)ret).setImageLoader(activity.controller.getContactStore());
                }

                ((AdView)ret).setAdInfo((AdInfo)item);
            }
            else {
                assert (false);
            }

            return ret;
    }

}
