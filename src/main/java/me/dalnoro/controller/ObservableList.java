package me.dalnoro.controller;

import java.util.LinkedList;
import java.util.List;

/**
 * setListener is overridden to ignore the listener.
 */
public final class ObservableList extends Listenable {

    private List items = new LinkedList();

    @Override
    public final void setListener(ResultCallback2 listener) {

    }
}
