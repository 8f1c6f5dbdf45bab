/*
 * Receives clicks from the two buttons of a MessageDialog, before the dialog closes.
 */
package me.dalnoro.ui.util;

public interface DialogCallback {

  void onLeftClick();
  void onRightClick();
}
