package me.dalnoro.contact;

/**
 * Receives events from EventBus.
 */
public interface MessageEventListener {
    void onChange(MessageEvent event);
}
