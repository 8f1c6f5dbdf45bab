/*
 * Shows a full-screen dialog from a layout resource, with an optional title, message and left
 * button and an always-visible right button. Both constructors go through setupViews; only the
 * second stores a DialogCallback, which the button listeners read before dismissing. Blank strings
 * hide the title, message or left button, and a blank right label falls back to the ok string.
 */
package me.dalnoro.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import me.dalnoro.R;

public final class MessageDialog extends Dialog {

  /**
   * Package-visible so the button listeners can read it; null with the first constructor, so
   * clicks only dismiss.
   */
  DialogCallback listener;

  public MessageDialog(Context context, String title, String message) {
    super(context, R.style.fullscreen_under_statusbar);
    // A null left label hides the left button, leaving a single OK button.
    setupViews(context, title, message, null, context.getString(R.string.ok));
  }

  public MessageDialog(
      Context context,
      String title,
      String message,
      String leftButton,
      String rightButton,
      DialogCallback dialogListener) {
    super(context, R.style.fullscreen_under_statusbar);
    listener = dialogListener;
    setupViews(context, title, message, leftButton, rightButton);
  }

  private void setupViews(
      Context context, String title, String message, String leftButton, String rightButton) {

    getWindow().getAttributes().windowAnimations = R.style.fade_in_out_animation;
    setCancelable(true);
    // Must precede the findViewById calls below, which look inside this content.
    setContentView(R.layout.dialog);

    TextView titleText = (TextView) findViewById(R.id.dialog_title);
    TextView messageText = (TextView) findViewById(R.id.dialog_message);

    Button leftButtonView = (Button) findViewById(R.id.dialog_button_left);
    Button rightButtonView = (Button) findViewById(R.id.dialog_button_right);

    if (StringUtils.isBlank(title)) titleText.setVisibility(View.GONE);
    else titleText.setText(title);

    if (StringUtils.isBlank(message)) messageText.setVisibility(View.GONE);
    else messageText.setText(message);

    if (StringUtils.isBlank(leftButton)) leftButtonView.setVisibility(View.GONE);
    else {
      leftButtonView.setText(leftButton);
      // With both buttons shown, each gets a 2 dp margin on its inner side, a 4 dp gap between
      // them, converted with DensityUtil's cached density.
      LinearLayout.LayoutParams left = (LinearLayout.LayoutParams) leftButtonView.getLayoutParams();
      left.setMargins(0, 0, DensityUtil.dpToPx(2), 0);
      leftButtonView.setLayoutParams(left);
      LinearLayout.LayoutParams right =
          (LinearLayout.LayoutParams) rightButtonView.getLayoutParams();
      right.setMargins(DensityUtil.dpToPx(2), 0, 0, 0);
      rightButtonView.setLayoutParams(right);
      leftButtonView.setOnClickListener(new LeftButtonListener(this));
    }

    // The right button always gets a listener, so it always dismisses the dialog.
    if (StringUtils.isBlank(rightButton)) rightButtonView.setText(context.getString(R.string.ok));
    else rightButtonView.setText(rightButton);
    rightButtonView.setOnClickListener(new RightButtonListener(this));
  }
}
