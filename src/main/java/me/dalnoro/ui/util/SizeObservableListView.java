/*
 * Reports height changes to a single listener: after the framework records the new size, the
 * difference from the old height is sent when it is non-zero.
 */
package me.dalnoro.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SizeObservableListView extends ListView {

  private ListChangeListener sizeListener;

  public SizeObservableListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public final void setSizeChangedListener(ListChangeListener listener) {
    sizeListener = listener;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // e.g. shrinking from 800 to 500 px sends -300; a width-only change sends nothing.
    int diff = h - oldh;
    if (diff != 0 && sizeListener != null) sizeListener.onHeightChanged(diff);
  }
}
