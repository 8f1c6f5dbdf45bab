/*
 * Single-method interface through which an implementer receives a DalnoroManager.
 */
package me.dalnoro.controller;

public interface ResultCallback {
    public void onResult(DalnoroManager target);
}
