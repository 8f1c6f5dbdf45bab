/*
 * Drives panning and tap detection for ZoomImageView. Each event goes first to the view's scale
 * detector, then the current translation is read from the shared matrix. A down enters drag mode;
 * moves in drag mode shift the image with each axis clamped to [-maxTranslate, 0]; an up less than
 * 3 pixels from the down point counts as a click. The matrix is reapplied and the view redrawn
 * after every event.
 */
package me.dalnoro.ui.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

final class ImageTouchListener implements View.OnTouchListener {

  private ZoomImageView imageView;

  ImageTouchListener(ZoomImageView zoomImageView) {
    imageView = zoomImageView;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {

    // Handle touch events here...
    imageView.scaleDetector.onTouchEvent(event);

    // The scale detector has already seen this event, so a pinch that just began has set touchMode
    // to ZOOM and the drag branch below is skipped.
    imageView.matrix.getValues(imageView.matrixValues);
    float x = imageView.matrixValues[Matrix.MTRANS_X];
    float y = imageView.matrixValues[Matrix.MTRANS_Y];
    PointF currentPoint = new PointF(event.getX(), event.getY());

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        imageView.lastPoint.set(event.getX(), event.getY());
        imageView.startPoint.set(imageView.lastPoint);
        imageView.touchMode = ZoomImageView.DRAG;
        break;

      case MotionEvent.ACTION_MOVE:
        if (imageView.touchMode == ZoomImageView.DRAG) {
          float deltaX = currentPoint.x - imageView.lastPoint.x;
          float deltaY = currentPoint.y - imageView.lastPoint.y;
          float scaleWidth = Math.round(imageView.displayWidth * imageView.scale);
          float scaleHeight = Math.round(imageView.displayHeight * imageView.scale);

          // When the scaled image is narrower than the view, horizontal panning is frozen and only
          // vertical panning is clamped; the height case mirrors this.
          if (scaleWidth < imageView.viewWidth) {
            deltaX = 0;
            if (y + deltaY > 0)
              deltaY = -y;
            else if (y + deltaY < -imageView.maxTranslateY) deltaY = -(y + imageView.maxTranslateY);
          } else if (scaleHeight < imageView.viewHeight) {
            deltaY = 0;
            if (x + deltaX > 0)
              deltaX = -x;
            else if (x + deltaX < -imageView.maxTranslateX) deltaX = -(x + imageView.maxTranslateX);
          } else {
            // e.g. x = -10 and deltaX = 25 would give 15, so deltaX becomes 10 and the left edge
            // stops at 0.
            if (x + deltaX > 0)
              deltaX = -x;
            else if (x + deltaX < -imageView.maxTranslateX) deltaX = -(x + imageView.maxTranslateX);

            if (y + deltaY > 0)
              deltaY = -y;
            else if (y + deltaY < -imageView.maxTranslateY) deltaY = -(y + imageView.maxTranslateY);
          }
          imageView.matrix.postTranslate(deltaX, deltaY);
          // Only advanced while dragging, so each delta is measured from the previous move.
          imageView.lastPoint.set(currentPoint.x, currentPoint.y);
        }
        break;

      case MotionEvent.ACTION_UP:
        imageView.touchMode = ZoomImageView.MODE_NONE;
        int xDiff = (int) Math.abs(currentPoint.x - imageView.startPoint.x);
        int yDiff = (int) Math.abs(currentPoint.y - imageView.startPoint.y);
        // Less than 3 pixels of movement on both axes since the down counts as a tap.
        if (xDiff < 3 && yDiff < 3) {
          imageView.performClick();
        }
        break;

      // Lifting one finger of a pinch ends zoom mode; dragging resumes only after the next down.
      case MotionEvent.ACTION_POINTER_UP:
        imageView.touchMode = ZoomImageView.MODE_NONE;
        break;
    }
    imageView.setImageMatrix(imageView.matrix);
    imageView.invalidate();
    return true;
  }
}
