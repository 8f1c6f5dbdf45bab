/*
 * Runnable that calls resizeTextBar(true) on the conversation activity; the text watcher calls
 * resizeTextBar(false) on each change.
 */
package me.dalnoro.ui;

final class ConversationResizeTextBarRunnable implements Runnable {
	private ConversationActivity activity;

	ConversationResizeTextBarRunnable(ConversationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.resizeTextBar(true);
	}
}
