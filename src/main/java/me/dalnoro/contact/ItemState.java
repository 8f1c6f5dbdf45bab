/*
 * States an item can report, such as failed sending or unread.
 */
package me.dalnoro.contact;

public enum ItemState {
    NONE, SENDING, FAILED_SEND, UNREAD
}
