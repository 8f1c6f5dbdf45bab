/*
 * Shows a cancelable full-screen dialog with a rounded black square in the middle holding an
 * indeterminate spinner and, when text is given, a one-line caption below it. The square's side is
 * the shorter screen dimension divided by 2.5; padding, corner radius and spinner size are derived
 * from it. fitTextSize shrinks the caption until it fits the square's inner width.
 */
package me.dalnoro.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.dalnoro.R;
import org.apache.commons.lang3.StringUtils;

public final class ProgressDialog extends Dialog {

  public ProgressDialog(Context context, String progressText) {
    super(context, R.style.fullscreen_under_statusbar);

    getWindow().getAttributes().windowAnimations = R.style.fade_in_out_animation;
    setCancelable(true);

    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    // Example: on a 720 by 1280 display the box is 720 / 2.5 = 288 px, with 28 px padding and
    // corner radius and a 96 px spinner.
    int width = display.getWidth();
    int height = display.getHeight();
    // Side length of the square progress box
    int boxSide = (int) (((width < height) ? width : height) / 2.5f);

    RelativeLayout background = new RelativeLayout(context);
    // The background fills the whole window behind the centered box.
    background.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent_black_radial_shape));
    setContentView(background, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

    LinearLayout inner = new LinearLayout(context);
    inner.setOrientation(LinearLayout.VERTICAL);
    int padding = boxSide / 10;
    inner.setPadding(padding, padding, padding, padding);
    PaintDrawable paint = new PaintDrawable(context.getResources().getColor(R.color.black));
    paint.setCornerRadius(padding);
    inner.setBackgroundDrawable(paint);
    RelativeLayout.LayoutParams innerParams = new RelativeLayout.LayoutParams(boxSide, boxSide);
    innerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    background.addView(inner, innerParams);

    RelativeLayout progressContainer = new RelativeLayout(context);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // Weight 1 gives the spinner's container whatever height the caption leaves inside the
    // fixed-size box.
    params.weight = 1;

    inner.addView(progressContainer, params);

    // Initialize progress bar
    ProgressBar progress =
        new ProgressBar(context, null, android.R.attr.progressBarStyleLargeInverse);
    progress.setIndeterminate(true);

    RelativeLayout.LayoutParams progressParams =
        new RelativeLayout.LayoutParams(boxSide / 3, boxSide / 3);
    progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);

    // Center the progress bar in its container
    progressContainer.addView(progress, progressParams);

    // The caption is added only when StringUtils.isNotEmpty(progressText) is true; otherwise the spinner
    // has the whole box.
    if (StringUtils.isNotEmpty(progressText)) {
      TextView progressTextView = new TextView(context);
      progressTextView.setText(progressText);
      progressTextView.setTextSize(16);
      progressTextView.setSingleLine(true);
      progressTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
      progressTextView.setTextColor(context.getResources().getColor(R.color.white));
      progressTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
      progressTextView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
      // The width inside the padding, 288 - 56 = 232 px in the example above.
      fitTextSize(boxSide - (padding * 2), progressTextView);
      inner.addView(progressTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
  }

  // Shrinks the text size from 16 down to at least 8 until the text fits without ellipsizing
  private static void fitTextSize(float desiredWidth, TextView myTextView) {

    CharSequence text = myTextView.getText();
    float textSize = 16;
    myTextView.setTextSize(16);
    // ellipsize returns the original text object when the text fits, so this reference comparison
    // detects a fit.
    while (text != TextUtils.ellipsize(text, myTextView.getPaint(), desiredWidth, TextUtils.TruncateAt.END)) {
      textSize--;
      // Size 8 is the last size set and measured; if it still does not fit, the loop stops at 7
      // without applying it, so the text stays at 8.
      if (textSize < 8) break;
      myTextView.setTextSize(textSize);
    }
  }
}
