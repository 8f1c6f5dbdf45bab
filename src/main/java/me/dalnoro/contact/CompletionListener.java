package me.dalnoro.contact;

/**
 * Callback fired when an item finishes; Draft calls it from markDeleted.
 */
public interface CompletionListener
  {
    public void onCompleted();
  } // CompletionListener
