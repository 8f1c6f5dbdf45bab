/*
 * Reasons passed to group listeners when a conversation changes.
 */
package me.dalnoro.contact;

public enum ChangeReason {
    SENDING, REFRESH, INIT, ARCHIVE, OLDER, MERGE, NONE
}
