package me.dalnoro.ui;

/**
 * Scrolls the list toward the target gap once it is in the adapter's items.
 */
final class ConversationListScrollRunnable implements Runnable {

	private ConversationListAdapter adapter;
	
	ConversationListScrollRunnable(ConversationListAdapter adapter) {
		this.adapter = adapter;
	}
	
	/**
	 * Reads the static scrollTarget when run, not when posted, so the latest target wins.
	 */
	public final void run() {
		int position = adapter.getItems().indexOf(ConversationListActivity.scrollTarget);
		// A missing item (-1) skips scrolling. The +1 scrolls one row past the item.
		if (position >= 0) {
			adapter.activity.listView.smoothScrollToPosition(position + 1);
		}
	}
}
