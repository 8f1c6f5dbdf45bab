/*
 * Events ContactGroupManager.refresh dispatches on EventBus when a REFRESH adds items.
 */
package me.dalnoro.contact;

public enum MessageEvent
  {
    INCOMING_INBOX_MESSAGE,
    INCOMING_OUTBOX_MESSAGE;
  }
