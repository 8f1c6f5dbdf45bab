package me.dalnoro.controller;

/**
 * Thrown when an address has not been looked up yet; keeps the cache involved.
 */
public final class NotLookedUpException extends Exception {
    private UserLookupCache reason;
    public NotLookedUpException(UserLookupCache cache) { reason = cache; }
}
