package me.dalnoro.ui;

/**
 * Only holds a reference to the adapter it was made with.
 */
final class ConversationHolder {

    private ConversationListAdapter adapter;

    ConversationHolder(ConversationListAdapter adapter) {
        this.adapter = adapter;
    }

}
