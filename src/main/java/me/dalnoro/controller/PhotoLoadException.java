package me.dalnoro.controller;

/**
 * Thrown when a photo cannot be loaded; keeps the cache involved.
 */
public final class PhotoLoadException extends Exception {
    private AttachmentCache reason;
    public PhotoLoadException(AttachmentCache cache) { reason = cache; }
}
