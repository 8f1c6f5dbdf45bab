package me.dalnoro.ui;

final class ConversationRefreshRunnable implements Runnable {
	private ConversationActivity activity;

	ConversationRefreshRunnable(ConversationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.resizeTextBar(true);
	}
}
