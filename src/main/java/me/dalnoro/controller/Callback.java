package me.dalnoro.controller;

/**
 * Told when the account has merged new data.
 */
public interface Callback {
    public void onDone();
}
