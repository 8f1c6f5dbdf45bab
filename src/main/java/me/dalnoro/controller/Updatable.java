/*
 * Implemented by anything that can be told to refresh itself through update.
 */
package me.dalnoro.controller;

public interface Updatable {

    public abstract void update();
}
