package me.dalnoro.controller;

/**
 * Stores each result as the owner's next ad.
 */
final class SecondaryListener
        implements ResultCallback2 {

    private AdManager owner;

    SecondaryListener(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(AdInfo info) {
        owner.nextAd = info;
    }
}
