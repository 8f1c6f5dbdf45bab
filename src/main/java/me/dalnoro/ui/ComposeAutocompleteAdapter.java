/*
 * Adapts the compose activity's suggestions list for an autocomplete dropdown. It reads that list
 * on every call, so the adapter keeps no copy of its own. Each row shows a participant's display
 * name as the title and its formatted value as the subtitle. A holder kept in the row's tag avoids
 * repeating the findViewById lookups.
 */
package me.dalnoro.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import me.dalnoro.R;
import me.dalnoro.contact.Participant;

final class ComposeAutocompleteAdapter extends BaseAdapter implements ListAdapter {

    private ComposeActivity activity;
    private LayoutInflater inflater;

    public ComposeAutocompleteAdapter(ComposeActivity activity, Context context) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return activity.suggestions.size();
    }

    @Override
    public final Object getItem(int i) {
        return activity.suggestions.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The position doubles as the id, so ids stay valid only while the suggestions list is
        // unchanged.
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // The cast requires every suggestion to be a Participant.
        Participant participant = (Participant)activity.suggestions.get(i);

        View ret = view;

        TextViewHolder holder;

        // Recycled rows already carry a holder in their tag; only new rows are inflated and given
        // one.
        if (view == null) {
            ret = inflater.inflate(R.layout.autocomplete_list_item, null);
            holder = new TextViewHolder(this);
            holder.titleView = (TextView)ret.findViewById(R.id.autocomplete_item_title);
            holder.subtitleView = (TextView)ret.findViewById(R.id.autocomplete_item_subtitle);
            ret.setTag(holder);
        }
        else {
            holder = (TextViewHolder)ret.getTag();
        }

        holder.titleView.setText(participant.getPersonName().getDisplayName());
        holder.subtitleView.setText(participant.getFormattedValue());

        return ret;
    }

}
