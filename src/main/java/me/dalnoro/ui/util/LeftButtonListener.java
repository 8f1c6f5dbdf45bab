/*
 * Forwards a left-button click to the dialog's callback, if one is set, then always dismisses the
 * dialog.
 */
package me.dalnoro.ui.util;

import android.view.View;

final class LeftButtonListener implements View.OnClickListener {

  private MessageDialog dialog;

  LeftButtonListener(MessageDialog messageDialog) {
    dialog = messageDialog;
  }

  @Override
  public final void onClick(View v) {
    if (dialog.listener != null) dialog.listener.onLeftClick();
    dialog.dismiss();
  }
}
