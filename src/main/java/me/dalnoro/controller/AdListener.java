package me.dalnoro.controller;

/**
 * Receives a loaded ad, or null when none could be loaded.
 */
public interface AdListener {
    public void onResult(AdInfo info);
}
