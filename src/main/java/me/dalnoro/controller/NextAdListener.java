package me.dalnoro.controller;

/**
 * Stores each result as the owner's next ad.
 */
final class NextAdListener
        implements AdListener {

    private AdManager owner;

    NextAdListener(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(AdInfo info) {
        owner.nextAd = info;
    }
}
