/*
 * Keeps a single shared list of message event listeners and passes each dispatched event to every
 * listener.
 */
package me.dalnoro.contact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class EventBus {
    private static EventBus instance;
    private List listeners = new ArrayList();

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public final void addListener(MessageEventListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(MessageEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners run synchronously, in the order they were added.
     */
    public final void dispatch(MessageEvent event) {
        for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
            MessageEventListener listener = (MessageEventListener) iterator.next();
            listener.onChange(event);
        }
    }
}
