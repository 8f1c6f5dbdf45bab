/*
 * Shows a bitmap that can be pinch-zoomed and dragged through its own image matrix. onMeasure fits
 * the bitmap into the view, centres it, and records the display size, margins and pan limits.
 * ImageScaleListener and ImageTouchListener then read and update these package-visible fields and
 * the shared matrix. The bitmap should be set before measuring, since the fit uses its stored
 * size.
 */
package me.dalnoro.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public final class ZoomImageView extends ImageView {

  /**
   * Touch modes shared with the listeners; ZOOM blocks dragging until the next down.
   */
  static final int DRAG = 1;
  static final int ZOOM = 2;
  static final int MODE_NONE = 0;

  float viewWidth;
  float viewHeight;
  private float bitmapWidth;
  private float bitmapHeight;
  float maxTranslateX;
  float maxTranslateY;
  float displayWidth;
  float displayHeight;

  Matrix matrix = new Matrix();
  int touchMode = MODE_NONE;
  PointF lastPoint = new PointF();
  PointF startPoint = new PointF();
  /**
   * Scale is relative to the fitted size, so 1 means fit-to-view and zoom runs from 1 to 3.
   */
  float minScale = 1;
  float maxScale = 3;
  float scale = 1;
  /**
   * A nine-value buffer reused by every Matrix.getValues call.
   */
  float[] matrixValues;
  float offsetX;
  float offsetY;

  ScaleGestureDetector scaleDetector;
  @SuppressWarnings("unused") private Context context;

  public ZoomImageView(Context context) {
    super(context);
    super.setClickable(true);
    this.context = context;
    // The detector receives events only through ImageTouchListener, which feeds it each one.
    scaleDetector = new ScaleGestureDetector(context, new ImageScaleListener(this));
    matrix.setTranslate(1f, 1f);
    matrixValues = new float[9];
    setImageMatrix(matrix);
    setScaleType(ScaleType.MATRIX);

    setOnTouchListener(new ImageTouchListener(this));
  }

  @Override
  public final void setImageBitmap(Bitmap bitmap) {
    super.setImageBitmap(bitmap);
    bitmapWidth = bitmap.getWidth();
    bitmapHeight = bitmap.getHeight();
  }

  /**
   * Restores only the zoom ceiling to 3; the current scale and matrix stay as they are.
   */
  public final void resetZoom() {
    maxScale = 3;
  }

  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    viewWidth = MeasureSpec.getSize(widthMeasureSpec);
    viewHeight = MeasureSpec.getSize(heightMeasureSpec);

    float fitScale;

    // Fit to screen.
    float scaleX = viewWidth / bitmapWidth;
    float scaleY = viewHeight / bitmapHeight;
    // Example: a 1000 by 500 view and a 500 by 500 bitmap give scales 2 and 1, so fitScale is 1.
    // That leaves 500 px of spare width, 250 per side, a 500 by 500 display size, and pan limits
    // of -500 and 0.
    fitScale = Math.min(scaleX, scaleY);
    matrix.setScale(fitScale, fitScale);
    setImageMatrix(matrix);
    // Every measure pass resets to the fitted view, discarding any zoom or pan.
    this.scale = 1f;

    // Center the image
    float redundantYSpace = viewHeight - (fitScale * bitmapHeight);
    float redundantXSpace = viewWidth - (fitScale * bitmapWidth);

    offsetY = redundantYSpace;
    offsetX = redundantXSpace;
    redundantYSpace /= 2;
    redundantXSpace /= 2;
    matrix.postTranslate(redundantXSpace, redundantYSpace);
    displayWidth = viewWidth - (redundantXSpace * 2);
    displayHeight = viewHeight - (redundantYSpace * 2);
    offsetX = redundantXSpace;
    offsetY = redundantYSpace;
    maxTranslateX = viewWidth * this.scale - viewWidth - (2 * redundantXSpace * this.scale);
    maxTranslateY = viewHeight * this.scale - viewHeight - (2 * redundantYSpace * this.scale);
    setImageMatrix(matrix);
  }
}
