/*
 * Shows the account's conversations in a list, with a compose button in the navigation bar and a
 * bottom toolbar of refresh and settings buttons that the menu key slides in and out. onCreate
 * registers the activity with both the controller and its sync client, and their onChanged and
 * onDone callbacks redraw the adapter; onDone also refreshes the unread-count title and records
 * that a refresh happened. A gap in the conversation is fetched through fetchGap, which puts the
 * gap's start into the static fetchingGapStarts set that the adapter reads through isFetching.
 * stopFetching and clearFetching take entries back out of that set. Static helpers take the
 * activity as an argument and act directly on its fields.
 */
package me.dalnoro.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import me.dalnoro.R;
import me.dalnoro.contact.ChangeListener;
import me.dalnoro.contact.ContactGroupManager;
import me.dalnoro.contact.Conversation;
import me.dalnoro.contact.FixedRange;
import me.dalnoro.controller.DalnoroManager;
import me.dalnoro.controller.Callback;
import me.dalnoro.controller.NetworkManager;
import me.dalnoro.controller.DalnoroApplication;

/** Top level screen listing the user's conversations. */
public class ConversationListActivity extends NetworkingActivity implements ChangeListener, Callback {
	private TextView titleView;
	Toolbar toolbar;
	NavigationBar navigationBar;
	/**
	 * The account's sync client, held as a ContactGroupManager. It is a second change source next
	 * to the controller, and its countContacts gives the unread number shown in the title.
	 */
	ContactGroupManager unreadTracker;
	/**
	 * Set only by onDone and saved in instance state. Once true, onResume no longer posts the
	 * automatic refresh.
	 */
	private boolean hasRefreshed;
	/**
	 * Desired toolbar state. onRestoreInstanceState restores it, and every onResume re-applies it
	 * without animation.
	 */
	boolean showingToolbar;
	private Button refreshButton;
	private Button settingsButton;
	DalnoroManager controller;
	View bottomSlideUpLayout;
	private Button composeButton;
	/**
	 * Spacer under the list. The hide path removes it at once; the show path makes it visible at
	 * once only when there is no animation.
	 */
	View toolbarPad;

	ListView listView;
	ConversationListAdapter adapter;
	private Handler handler = new Handler();

	/** Whether this activity is currently active, as distinct from suspended. */
	public static boolean resumed = false;

	/** The conversation last selected in the context menu. */
	static Conversation selectedConversation;

	/** The last time a gap was tapped. */
	static long lastGapTapTime;
	
	static FixedRange scrollTarget;
	/** Starts of the gaps whose older messages are being fetched. */
	static Set fetchingGapStarts = new HashSet();

	/**
	 * Retry waits in milliseconds (1 s, 5 s, 300 s), handed out in order by nextRetryDelay.
	 */
	static int[] retryDelays = new int[] {1000, 5 * 1000, 300 * 1000};
	/**
	 * Index of the next delay in retryDelays. nextRetryDelay clamps it before reading.
	 */
	static int retryIndex = 0;

	/**
	 * Delegates to the private conversationTitle, so code holding only the activity can build the
	 * same multi-recipient title.
	 */
	static String titleFor(ConversationListActivity activity, Conversation conversation) {
		return activity.conversationTitle(conversation);
	}

	/** Marks a gap as no longer being fetched. */
	static void stopFetching(ConversationListActivity activity, FixedRange range) {
		// Removes by start value, matching what fetchGap added. The notify makes rows that ask
		// isFetching draw again.
		fetchingGapStarts.remove(range.getStart());
		activity.adapter.notifyDataSetChanged();
	}

	static void openCompose(ConversationListActivity activity) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setClassName(activity, ComposeActivity.class.getName());
		// pendingMessage is cleared before the activity starts, so the new ComposeActivity sees
		// null.
		ComposeActivity.pendingMessage = null;
		activity.startActivity(intent);
		// The compose screen slides up while this one holds still underneath.
		activity.overridePendingTransition(R.anim.slide_up, R.anim.hold);
	}

	static void fetchTappedGap(ConversationListActivity activity, FixedRange range) {
		// Records the tap time in the shared static before the fetch starts, for other code to
		// compare against.
		lastGapTapTime = System.currentTimeMillis();
		activity.fetchGap(range);
	}

	/** Returns the controller's current range matching the given one, or null. */
	static FixedRange findCurrent(ConversationListActivity activity, FixedRange range) {
		// Walks the controller conversation's gaps in iteration order and returns the first one
		// for which startsAfter(range) is true. It returns null when there are no gaps or none
		// match.
		Iterator iterator = activity.controller.getConversation().getGaps().iterator();
		FixedRange candidate;
		while (iterator.hasNext()) {
			candidate = (FixedRange) iterator.next();
			if (candidate.startsAfter(range)) {
				return candidate;
			}
		}
		return null;
	}

	static void refreshNow() {
		// Starts a sync of the whole account through the NetworkManager singleton. No activity
		// state is touched.
		NetworkManager.getInstance().syncAccount();
	}

	static void openSettings(ConversationListActivity activity) {
		// Clearing the flag before leaving means the next onResume re-applies a hidden toolbar.
		activity.showingToolbar = false;
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setClassName(activity, SettingsActivity.class.getName());
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_up, R.anim.hold);
	}

	/**
	 * Always returns null, so a caller can clear the selection and assign null in one expression.
	 */
	static Conversation clearSelection() {
		selectedConversation = null;
		return null;
	}

	/** Returns the next retry delay, staying at the last one once all have been used. */
	static int nextRetryDelay() {
		// Clamps before reading, so successive calls return 1000, 5000 and 300000, and after that
		// 300000 on every call. The index climbs to 3 and is pulled back to 2 on the next call.
		if (retryIndex > retryDelays.length - 1) {
			retryIndex = retryDelays.length - 1;
		}
		int delay = retryDelays[retryIndex];
		retryIndex++;
		return delay;
	}
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Android requires window features to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conversation_list);
		titleView = ((TextView) findViewById(R.id.navigation_bar_title));
		findViewById(R.id.navigation_bar_right_button).setVisibility(View.GONE);
		titleView.setText(getString(R.string.messages)); 
		listView = (ListView) findViewById(R.id.conversation_list__list_view);
		controller = DalnoroApplication.getInstance().getAccount();
		// Registered here and removed in onDestroy, so the activity receives onChanged and onDone
		// for its whole lifetime.
		controller.addListener(this);

		// Listener on client notifies of unread items
		unreadTracker = controller.getSyncClient();
		unreadTracker.addListener(this);

		// Navigation bar with the compose button
		navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		navigationBar.setOnClickListener(new ScrollToTopClickListener(this));
		navigationBar.setRightImage(getResources().getDrawable(R.drawable.compose_button));
		composeButton = navigationBar.getRightButton();
		composeButton.setOnClickListener(new ConversationListComposeListener(this));
		navigationBar.showRightButton();

		// Bottom toolbar with the refresh and settings buttons
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		bottomSlideUpLayout = findViewById(R.id.bottom_slide_up_layout);
		toolbarPad = findViewById(R.id.toolbar_pad);
		toolbar.setRightImage(getResources().getDrawable(R.drawable.refresh_button));
		refreshButton = toolbar.getRightButton();
		refreshButton.setVisibility(View.VISIBLE);
		refreshButton.setOnClickListener(new ConversationListRefreshListener(this));
		toolbar.setLeftImage(getResources().getDrawable(R.drawable.settings_button));
		settingsButton = toolbar.getLeftButton();
		settingsButton.setVisibility(View.VISIBLE);
		settingsButton.setOnClickListener(new ConversationListSettingsListener(this));

		// Main list view
		adapter = new ConversationListAdapter(this, this, unreadTracker, controller.getConversation());
		listView.setAdapter(adapter);
		// With item focus turned off, row taps reach the item click listener instead of being
		// taken by focusable children.
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new ConversationListItemClickListener(this));
		// Long presses on the list now open onCreateContextMenu.
		registerForContextMenu(listView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Static flag, read from outside to tell whether this screen is in the foreground; onPause
		// sets it back to false.
		resumed = true;

		// First on resume, apply defaults
		updateTitle();
		// Restores the saved toolbar state instantly, with no slide.
		setToolbarVisible(showingToolbar, false);

		// Clear notifications
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels only the notification posted with id 1. HomeActivity, by contrast, cancels all
		// of them.
		notificationManager.cancel(1);

		// Welcome new users
		if (DalnoroApplication.getInstance().needsWelcoming()) {
			showRefreshableDialog(getString(R.string.welcome_to_dalnoro),
					getString(R.string.welcome_to_dalnoro_instructions));
			// Marked after the dialog is shown, so the welcome appears only once.
			DalnoroApplication.getInstance().markWelcomed();
		}

		// Refresh unless coming straight from sign in or already refreshed
		boolean isFromSignIn = false;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The same key HomeActivity sets when it opens this screen after sign-in. When it is
			// absent, the value defaults to false.
			isFromSignIn = extras.getBoolean("me.dalnoro.ui.conversation_list_activity.loading_from_sign_in", false);
		}
		if (!isFromSignIn && !hasRefreshed) {
			// Posting to the handler delays the refresh until the current resume pass has
			// finished.
			handler.post(new ConversationListRefreshTask(this));
		}

		if (DalnoroApplication.getInstance().getStorage().isStale()) {
			// runOnUiThread runs at once when already on the UI thread, so a stale store is
			// reloaded during this resume.
			runOnUiThread(new ConversationListReloadTask(this));
		}
	}

    @Override
	public void onPause() {
		// Drops every in-progress gap mark on pause, so rows do not keep showing a fetch after the
		// user returns.
		clearFetching();
		resumed = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		controller.removeListener(this);
		unreadTracker.removeListener(this);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putBoolean("showingToolbar", showingToolbar);
		// These keys must match the ones read in onRestoreInstanceState.
		bundle.putBoolean("hasRefreshed", hasRefreshed);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		if (bundle != null) {
			showingToolbar = bundle.getBoolean("showingToolbar");
			hasRefreshed = bundle.getBoolean("hasRefreshed");
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		// Reset first, so a long press on a row that is not a conversation leaves nothing selected
		// and onContextItemSelected ignores it.
		selectedConversation = null;
		if (view.getId() == listView.getId()) {
			AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) info;
			// The adapter's items can hold more than conversations, so the instanceof check below
			// decides whether a menu is built at all.
			Object selection = adapter.getItems().get(adapterInfo.position);
			if (selection instanceof Conversation) {
				selectedConversation = (Conversation) selection;
				// Multi-recipient conversations get the built recipient title; others use their
				// subject.
				if (selectedConversation.isMultiRecipient()) {
					menu.setHeaderTitle(conversationTitle(selectedConversation));
				} else {
					menu.setHeaderTitle(selectedConversation.getSubject());
				}
				// The item's id is the list view's id. onContextItemSelected matches on the title
				// text instead.
				menu.add(0, view.getId(), 0, getString(R.string.delete_conversation));
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean isHandled = false;
		if (selectedConversation != null) {
			// Matches on the localized title string, which is why the same string resource is used
			// when the item is added.
			if (item.getTitle().equals(getString(R.string.delete_conversation))) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The dialog is not cancelable, so only the Delete or Cancel button closes it.
				builder.setMessage(getString(R.string.delete_conversation_warning)).setCancelable(false)
						.setPositiveButton(getString(R.string.delete), new DialogConfirmListener(this))
						.setNegativeButton(getString(R.string.cancel), new DialogCancelListener(this))
						.setTitle(getString(R.string.delete))
						.setIcon(R.drawable.ic_dialog_alert_holo_dark);
				builder.create().show();
				isHandled = true;
			}
		}
		// Returns false when nothing was selected or the item didn't match.
		return isHandled;
	}

	private void setToolbarVisible(boolean visible, boolean animate) {
		// The flag is stored first, so it reflects the requested state even while an animation is
		// still running.
		showingToolbar = visible;
		if (visible) {
			// Starts the hold animation on the list view before the bottom layout becomes visible.
			listView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.hold));
			bottomSlideUpLayout.setVisibility(View.VISIBLE);

			if (animate) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_up_fast);
				animation.setAnimationListener(new ConversationListShowAnimationListener(this));
				toolbar.startAnimation(animation);
			} else {
				// Without animation the pad appears at once. In the animated case, showing it is
				// left to the animation listener.
				toolbarPad.setVisibility(View.VISIBLE);
			}
		} else {
			// The pad always goes first. Hiding the whole layout happens at once only when there
			// is no animation.
			toolbarPad.setVisibility(View.GONE);
			if (animate) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
				animation.setAnimationListener(new ConversationListHideAnimationListener(this));
				toolbar.startAnimation(animation);
			} else {
				bottomSlideUpLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isHandled;

		// Back sends the app to the background instead of finishing
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back moves the task to the background instead of finishing, and returns true so the
			// default finish does not run.
			moveTaskToBack(true);
			isHandled = true;
		} else {
			// Menu key toggles the bottom toolbar
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				// The menu key toggles the toolbar with animation, and the key is still passed on
				// to super.
				setToolbarVisible(!showingToolbar, true);
			}
			isHandled = super.onKeyUp(keyCode, event);
		}
		return isHandled;
	}

	private void updateTitle() {
		// The tracker's countContacts gives the unread number. For example, 0 shows plain
		// "messages", while 3 formats messages_unread with "3".
		int unreadCount = unreadTracker.countContacts();
		String title;
		if (unreadCount == 0) {
			title = getString(R.string.messages);
		} else {
			title = getString(R.string.messages_unread, String.valueOf(unreadCount));
		}
		navigationBar.setTitle(title);
	}

	@Override
	public final void onDone() {
		adapter.notifyDataSetChanged();
		updateTitle();
		// Setting the flag here means a later resume skips the automatic refresh.
		hasRefreshed = true;
	}

	@Override
	public final void onChanged() {
		adapter.notifyDataSetChanged();
	}

	/** Marks no gap as being fetched. */
	final void clearFetching() {
		fetchingGapStarts.clear();
		adapter.notifyDataSetChanged();
	}

	/** Marks a gap as being fetched and fetches its older messages. */
	final void fetchGap(FixedRange gap) {
		// The gap is marked, and the list redrawn, before the network call, so its row shows the
		// in-progress state right away. ConversationListGapCallback receives the gap so it can
		// undo the mark.
		fetchingGapStarts.add(gap.getStart());
		adapter.notifyDataSetChanged();
		NetworkManager.getInstance().fetchRange(gap, new ConversationListGapCallback(this, gap));
	}

	/** Returns whether the given gap's older messages are being fetched. */
	public static boolean isFetching(FixedRange range) {
		// Looks the gap up by start value, so any range with an equal start counts as being
		// fetched.
		return fetchingGapStarts.contains(range.getStart());
	}

	/**
	 * Formats the first recipient's name followed by either the second recipient's name,
	 * when there are exactly two, or the number of other recipients.
	 */
	private String conversationTitle(Conversation conversation) {
		StringBuilder builder = new StringBuilder();
		// The set's iteration order decides which recipient's name comes first.
		Set recipients = conversation.getPrimaryRecipients();
		Iterator iterator = recipients.iterator();
		// Needs at least one recipient, because next() on an empty set throws.
		builder.append(((me.dalnoro.contact.Contact)iterator.next()).getDisplayName());
		// With two recipients, the title is the first name followed by and_n with the second name.
		// With four, it is the first name followed by and_n_others with 3.
		if (recipients.size() == 2) {
			builder.append(getString(R.string.and_n, ((me.dalnoro.contact.Contact) iterator.next()).getDisplayName()));
		} else {
			builder.append(getString(R.string.and_n_others, recipients.size() - 1));
		}
		return builder.toString();
	}
}
