package me.dalnoro.controller;

/**
 * Holds an int state, which starts at 0, and an optional listener hook that does nothing by
 * default.
 */
public abstract class Listenable {

    private int state;

    public Listenable() {
        state = 0;
    }

    public final int getState() {
        return state;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public void setListener(ResultCallback2 listener) {

    }
}
