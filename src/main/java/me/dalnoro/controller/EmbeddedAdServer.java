package me.dalnoro.controller;

import java.util.LinkedList;
import java.util.List;

/**
 * setListener is overridden to ignore the listener.
 */
public final class EmbeddedAdServer extends AdServer {

    private List items = new LinkedList();

    @Override
    public final void requestAd(AdListener listener) {

    }
}
