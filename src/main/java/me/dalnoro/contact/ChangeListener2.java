package me.dalnoro.contact;

/**
 * Receives events from EventBus.
 */
public interface ChangeListener2 {
    void onChange(MessageEvent event);
}
