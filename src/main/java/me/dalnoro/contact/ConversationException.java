/*
 * Checked exception with no message or cause.
 */
package me.dalnoro.contact;

public final class ConversationException extends Exception {

    public ConversationException() {
        super();
    }
}
