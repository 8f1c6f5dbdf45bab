/*
 * Feeds the conversation list. It merges the manager's conversation groups with the archived range
 * set's gaps, sorts them in reverse of their natural ordering, and pads the end with placeholder
 * rows so the list fills the visible height. Each row is one of four view types, and getView
 * builds a holder on inflation or reuses the one stored in the view tag. The merged list is cached
 * until notifyDataSetChanged clears it. Sizing reads measured heights from the activity's list
 * view, navigation bar and toolbar.
 */
package me.dalnoro.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.dalnoro.R;
import me.dalnoro.contact.ContactGroupManager;
import me.dalnoro.contact.Conversation;
import me.dalnoro.contact.FixedRange;
import me.dalnoro.contact.RangeSet;
import me.dalnoro.ui.util.DensityUtil;
import me.dalnoro.ui.util.DateOnlyFormatter;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

final class ConversationListAdapter extends BaseAdapter implements ListAdapter {

	final ConversationListActivity activity;
	private LayoutInflater inflater;
	/**
	 * Mixes Conversation, FixedRange and ConversationListEmptyItem objects; null means getItems
	 * rebuilds it on its next call.
	 */
	private List items;
	private final ContactGroupManager conversations;
	private final RangeSet archivedItems;
	private DateFormat dateFormat;
	private DateFormat timeFormat;
	private Bitmap unreadIcon;

	public ConversationListAdapter(ConversationListActivity activity, Context context, ContactGroupManager items, RangeSet archivedItems) {
		this.activity = activity;
		inflater = LayoutInflater.from(context);
		conversations = items;
		this.archivedItems = archivedItems;

		this.dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		this.timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

		// Decodes the unread marker once and scales it to a 13 dp square; at density 2.0 that is
		// 26 x 26 pixels.
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.unread_indicator_2x);
		int size = (int) (13 * activity.getResources().getDisplayMetrics().density);
		unreadIcon = Bitmap.createScaledBitmap(bm, size, size, true);
	}


	/**
	 * Synchronized with notifyDataSetChanged so the cache cannot be cleared partway through a
	 * build. Padding is recomputed on every call, but once it has run, items.size() already covers
	 * the visible rows, so count drops to zero or below and nothing more is added until the
	 * measured heights grow.
	 */
	final synchronized List getItems() {
		if (items == null) {
			items = new ArrayList();

			items.addAll(conversations.getGroups());
			items.addAll(archivedItems.getGaps());

			// Groups and gaps are sorted together, so they must be mutually Comparable or the sort
			// throws ClassCastException.
			Collections.sort(items, Collections.reverseOrder());
		}

		// fill out list with empty items
		int rowHeight = DensityUtil.dpToPx(62) + activity.listView.getDividerHeight();
		// Rows that fit below the bars, minus the real items. Example: list 1000 px, bars 100 px,
		// row 130 px gives 900 / 130 = 6 rows; with 4 items, 2 placeholders are added. A negative
		// count adds nothing.
		int count = ((activity.listView.getMeasuredHeight() -
				activity.navigationBar.getMeasuredHeight() -
				activity.toolbar.getMeasuredHeight())
						/ rowHeight) -
				items.size();

		for (int i = 0; i < count; i++) {
			items.add(new ConversationListEmptyItem(this));
		}
		return items;
	}

	@Override
	public final synchronized void notifyDataSetChanged() {
		// Dropping the cache makes the next getCount or getItem rebuild the list from the manager
		// and the range set.
		items = null;
		super.notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return getItems().size();
	}

	@Override
	public final Object getItem(int position) {
		return getItems().get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final int getViewTypeCount() {
		// Must exceed the largest value returned by getItemViewType, which runs from 0 to 3.
		return 4;
	}

	@Override
	public final boolean isEnabled(int position) {
		// Placeholder rows cannot be clicked or selected.
		return !(getItems().get(position) instanceof ConversationListEmptyItem);
	}

	@Override
	public final int getItemViewType(int position) {
		// 0 for a single-recipient conversation, 1 for multi-recipient, 2 for a gap, 3 for a
		// placeholder. The two conversation kinds need separate types because the multiperson icon
		// and title margin are set only when a view is inflated.
		int type = 0;
		Object item = getItems().get(position);
		if (item instanceof Conversation) {
			Conversation conversation = (Conversation) item;
			if (conversation.isMultiRecipient()) {
				type = 1;
			}
		}
		if (item instanceof FixedRange) {
			type = 2;
		} else if (item instanceof ConversationListEmptyItem) {
			type = 3;
		}
		return type;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		Object item = getItems().get(position);
		if (item instanceof Conversation) {

			Conversation conversation = (Conversation) item;

			final ConversationListItemViews views;
			if (view == null) {
				view = inflater.inflate(R.layout.conversation_list_conversation_item, null);
				views = new ConversationListItemViews(this);
				views.titleView = (TextView) view.findViewById(R.id.conversation_list_conversation_item_title);
				views.subtitleView = (TextView) view.findViewById(R.id.conversation_list_conversation_item_subtitle);
				views.timestampView = (TextView) view.findViewById(R.id.conversation_list_conversation_item_date);
				views.unreadView = (ImageView) view.findViewById(R.id.conversation_list_conversation_item_status);
				views.multipersonIcon = (ImageView) view.findViewById(R.id.conversation_list_conversation_item_multiperson);
				views.progressBar = (ProgressBar) view.findViewById(R.id.conversation_list_conversation_item_progress_bar);
				// Applied only at inflation. The list recycles views only within one view type, so
				// a single-recipient row never receives this margin.
				if (conversation.isMultiRecipient()) {
					views.multipersonIcon.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) views.titleView.getLayoutParams();
					layoutParams.setMargins(DensityUtil.dpToPx(55), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
					views.titleView.setLayoutParams(layoutParams);
				}
				view.setTag(views);
			} else {
				views = (ConversationListItemViews) view.getTag();
			}

			// Multi-recipient rows get a title built by the activity; single rows show the
			// subject.
			if (conversation.isMultiRecipient()) {
				views.titleView.setText(ConversationListActivity.titleFor(activity, conversation));
			} else {
				views.titleView.setText(conversation.getSubject());
			}

			views.subtitleView.setText(conversation.getLatestTitle());

			TextView textView = views.timestampView;
			DateTime date = conversation.getDate();
			DateTime now = new DateTime();
			DateTime yesterday = now.minusDays(1);

			// Today means after local midnight, so future dates also count; yesterday means before
			// that but after the previous midnight. Older dates show the short date.
			boolean isToday = date.isAfter(now.withTimeAtStartOfDay());
			boolean isYesterday = !isToday && date.isAfter(yesterday.withTimeAtStartOfDay());

			if (isYesterday) {
				textView.setText(activity.getString(R.string.yesterday));
			} else if (isToday) {
				String time = timeFormat.format(date.toDate());
				// Uppercases a lowercase am/pm suffix and puts a space before it, e.g. "3:05pm"
				// becomes "3:05 PM".
				time = time.replace("pm", " PM").replace("am", " AM");

				textView.setText(time, TextView.BufferType.SPANNABLE);
				// Bolds the text up to the first space and shrinks the rest to 90%: "3:05 PM"
				// gives a bold "3:05" and a smaller " PM". A time with no space is bolded whole.
				int spaceIndex = StringUtils.indexOf(time, ' ');
				// The cast holds because the text was set with BufferType.SPANNABLE.
				Spannable spannable = (Spannable) textView.getText();
				if (spaceIndex != -1) {
					spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spaceIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(new RelativeSizeSpan(0.9f), spaceIndex, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else {
				textView.setText(dateFormat.format(date.toDate()));
			}

			// highlight conversation if any item is unprocessed
			if (conversation.hasUnprocessed()) {
				views.unreadView.setImageBitmap(unreadIcon);
			} else {
				views.unreadView.setImageBitmap(null);
			}

			// Drafts take precedence over the unread marker: the icon is cleared and the progress
			// bar shown.
			if (conversation.hasDrafts()) {
				views.unreadView.setImageBitmap(null);
				views.progressBar.setVisibility(View.VISIBLE);
			} else {
				views.progressBar.setVisibility(View.GONE);
			}

		} else if (item instanceof FixedRange) {

			FixedRange gap = (FixedRange) item;
			final ConversationListGapViews views;
			if (view == null) {
				view = inflater.inflate(R.layout.conversation_list_gap_item, null);
				views = new ConversationListGapViews(this);
				views.titleView = (TextView) view.findViewById(R.id.conversation_list_gap_item_title);
				views.subtitleView = (TextView) view.findViewById(R.id.conversation_list_gap_item_subtitle);
				views.progressBar = (ProgressBar) view.findViewById(R.id.conversation_list_gap_item_progress_bar);
				view.setTag(views);
			} else {
				views = (ConversationListGapViews) view.getTag();
			}

			String message;
			// Multi-day gaps show a start and end date; single-day gaps show only the start.
			if (gap.isMultiDay()) {
				message = activity.getString(R.string.archived_from_to,
						DateOnlyFormatter.formatDate(gap.getStart()),
						DateOnlyFormatter.formatDate(gap.getEnd())
				);
			} else {
				message = activity.getString(R.string.archived_from,
						DateOnlyFormatter.formatDate(gap.getStart())
				);
			}
			views.subtitleView.setText(message);

			// Checked on every bind, so a recycled gap row switches between the loading and
			// load-more look as fetching starts or stops.
			if (ConversationListActivity.isFetching(gap)) {
				views.progressBar.setVisibility(View.VISIBLE);
				views.titleView.setText(activity.getString(R.string.loading_more_messages));
				views.titleView.setTextColor(activity.getResources().getColorStateList(R.color.conversation_list_gap_item_subtitle));
			} else {
				views.progressBar.setVisibility(View.GONE);
				views.titleView.setText(activity.getString(R.string.load_more_messages));
				views.titleView.setTextColor(activity.getResources().getColorStateList(R.color.conversation_list_gap_item_title));
			}
		} else if (item instanceof ConversationListEmptyItem) {
			// Placeholders have no data to bind; a recycled view is returned unchanged.
			if (view == null) {
				view = inflater.inflate(R.layout.conversation_list_empty_item, null);
			}
		}

		return view;
	}

}
