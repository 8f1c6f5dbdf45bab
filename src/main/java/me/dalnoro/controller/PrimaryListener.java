package me.dalnoro.controller;

/**
 * Stores each result as the owner's current ad.
 */
final class PrimaryListener
        implements ResultCallback2 {

    private AdManager owner;

    PrimaryListener(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(AdInfo info) {
        owner.currentAd = info;
    }
}
