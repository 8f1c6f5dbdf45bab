/*
 * Reloads application storage and rebuilds the conversation list activity's state. It resets the
 * controller and registers the activity as a listener on the sync client, which becomes the unread
 * tracker. Last, it installs a new adapter and notifies it.
 */
package me.dalnoro.ui;

import me.dalnoro.controller.DalnoroApplication;

final class ConversationListReloadTask implements Runnable {

    private ConversationListActivity activity;

    ConversationListReloadTask(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The reload runs before the controller reset and the adapter rebuild that follow.
        DalnoroApplication.getInstance().getStorage().reload();

        this.activity.controller.reset();
        this.activity.unreadTracker = this.activity.controller.getSyncClient();
        this.activity.unreadTracker.addListener(this.activity);

        this.activity.adapter = new ConversationListAdapter(activity, this.activity, this.activity.controller.getSyncClient(), this.activity.controller.getConversation());

        this.activity.listView.setAdapter(this.activity.adapter);

        this.activity.adapter.notifyDataSetChanged();
    }

}
