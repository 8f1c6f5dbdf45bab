/*
 * Handles pinch gestures for ZoomImageView by changing its shared matrix, scale and pan limits
 * directly. Each step's factor is clamped to 0.95–1.05, and the total scale is clamped to the
 * view's minScale..maxScale. When zooming out, the translation is pulled back inside the pan
 * limits so no gap opens at an edge. onScaleBegin switches the view to zoom mode, which stops the
 * touch listener from dragging.
 */
package me.dalnoro.ui.util;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

final class ImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

  private ZoomImageView imageView;

  ImageScaleListener(ZoomImageView zoomImageView) {
    imageView = zoomImageView;
  }

  @Override
  public final boolean onScaleBegin(ScaleGestureDetector detector) {
    imageView.touchMode = ZoomImageView.ZOOM;
    return true;
  }

  @Override
  public final boolean onScale(ScaleGestureDetector detector) {
    // Limiting each step keeps zoom gradual: a detector factor of 1.2 is applied as 1.05.
    float scaleFactor = Math.min(Math.max(.95f, detector.getScaleFactor()), 1.05f);
    float originalScale = imageView.scale;
    imageView.scale *= scaleFactor;

    if (imageView.scale > imageView.maxScale) {
      imageView.scale = imageView.maxScale;
      // Recomputes the factor actually applied so the matrix and scale stay in step: 2.9 times
      // 1.05 is 3.045, clamped to 3, so the factor becomes 3 / 2.9 ≈ 1.034.
      scaleFactor = imageView.maxScale / originalScale;
    } else if (imageView.scale < imageView.minScale) {
      imageView.scale = imageView.minScale;
      scaleFactor = imageView.minScale / originalScale;
    }

    // Pan limits at the new scale, reduced by twice the centering margin set in onMeasure, scaled.
    imageView.maxTranslateX =
        imageView.viewWidth * imageView.scale
            - imageView.viewWidth
            - (2 * imageView.offsetX * imageView.scale);
    imageView.maxTranslateY =
        imageView.viewHeight * imageView.scale
            - imageView.viewHeight
            - (2 * imageView.offsetY * imageView.scale);

    // While the scaled image is no larger than the view in one dimension, scale around the view
    // centre so it stays centred; otherwise scale around the fingers.
    if (imageView.displayWidth * imageView.scale <= imageView.viewWidth
        || imageView.displayHeight * imageView.scale <= imageView.viewHeight) {
      imageView.matrix.postScale(
          scaleFactor, scaleFactor, imageView.viewWidth / 2, imageView.viewHeight / 2);
      if (scaleFactor < 1) {
        imageView.matrix.getValues(imageView.matrixValues);
        float x = imageView.matrixValues[Matrix.MTRANS_X];
        float y = imageView.matrixValues[Matrix.MTRANS_Y];
        if (scaleFactor < 1) {
          // A scaled image narrower than the view only needs its vertical offset corrected;
          // otherwise only the horizontal one.
          if (Math.round(imageView.displayWidth * imageView.scale) < imageView.viewWidth) {
            if (y < -imageView.maxTranslateY)
              imageView.matrix.postTranslate(0, -(y + imageView.maxTranslateY));
            else if (y > 0) imageView.matrix.postTranslate(0, -y);
          } else {
            if (x < -imageView.maxTranslateX)
              imageView.matrix.postTranslate(-(x + imageView.maxTranslateX), 0);
            else if (x > 0) imageView.matrix.postTranslate(-x, 0);
          }
        }
      }
    } else {
      imageView.matrix.postScale(
          scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
      imageView.matrix.getValues(imageView.matrixValues);
      float x = imageView.matrixValues[Matrix.MTRANS_X];
      float y = imageView.matrixValues[Matrix.MTRANS_Y];
      // Zooming in needs no correction; zooming out can pull an edge inward, so each offset is
      // clamped into [-maxTranslate, 0].
      if (scaleFactor < 1) {
        if (x < -imageView.maxTranslateX)
          imageView.matrix.postTranslate(-(x + imageView.maxTranslateX), 0);
        else if (x > 0) imageView.matrix.postTranslate(-x, 0);
        if (y < -imageView.maxTranslateY)
          imageView.matrix.postTranslate(0, -(y + imageView.maxTranslateY));
        else if (y > 0) imageView.matrix.postTranslate(0, -y);
      }
    }
    return true;
  }
}
