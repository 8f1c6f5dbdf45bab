package me.dalnoro.ui;

/**
 * Scrolls the list toward the pending conversation once it is in the adapter's items.
 */
final class ConversationScrollRunnable2 implements Runnable {

	private ConversationListAdapter task;
	
	ConversationScrollRunnable2(ConversationListAdapter task) {
		this.task = task;
	}
	
	public final void run() {
		int position = task.getItems().indexOf(ConversationListActivity.pendingConversation);
		// A missing item (-1) skips scrolling. The +1 scrolls one row past the item.
		if (position >= 0) {
			task.activity.listView.smoothScrollToPosition(position + 1);
		}
	}
}
