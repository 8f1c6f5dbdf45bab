package me.dalnoro.controller;

/**
 * Receives a loaded ad, or null when none could be loaded.
 */
public interface ResultCallback2 {
    public void onResult(AdInfo info);
}
