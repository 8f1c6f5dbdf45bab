package me.dalnoro.controller;

/**
 * Holds an int proportion, which starts at 0, and an optional ad request hook that does nothing by
 * default.
 */
public abstract class AdServer {

    private int proportion;

    public AdServer() {
        proportion = 0;
    }

    public final int getProportion() {
        return proportion;
    }

    public final void setProportion(int proportion) {
        this.proportion = proportion;
    }

    public void requestAd(AdListener listener) {

    }
}
