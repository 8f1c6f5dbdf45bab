package me.dalnoro.contact;

/**
 * Callback fired when an item finishes; Contact calls it from markDeleted.
 */
public interface CompletionListener
  {
    public void onCompleted();
  } // CompletionListener
