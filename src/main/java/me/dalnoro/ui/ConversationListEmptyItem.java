/*
 * Holds a reference to a conversation list adapter and has no behaviour of its own.
 */
package me.dalnoro.ui;

final class ConversationListEmptyItem {

    private ConversationListAdapter adapter;

    ConversationListEmptyItem(ConversationListAdapter adapter) {
        this.adapter = adapter;
    }

}
