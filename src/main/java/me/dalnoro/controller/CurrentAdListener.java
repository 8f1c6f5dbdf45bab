package me.dalnoro.controller;

/**
 * Stores each result as the owner's current ad.
 */
final class CurrentAdListener
        implements AdListener {

    private AdManager owner;

    CurrentAdListener(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(AdInfo info) {
        owner.currentAd = info;
    }
}
