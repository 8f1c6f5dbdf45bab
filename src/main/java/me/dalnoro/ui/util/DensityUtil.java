/*
 * Caches the default display's metrics in static fields and converts dp to pixels with them. Call
 * initialize first; until then the density is 1 and the width and dpi are 0.
 */
package me.dalnoro.ui.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class DensityUtil {

  private static int screenWidth;
  private static int densityDpi;
  private static float density = 1;

  public static void initialize(Context context) {
    DisplayMetrics metrics = new DisplayMetrics();
    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
        .getDefaultDisplay()
        .getMetrics(metrics);
    densityDpi = metrics.densityDpi;
    density = metrics.density;
    screenWidth = metrics.widthPixels;
  }

  public static int dpToPx(float dp) {
    // Adding .5 before truncating rounds positive values to the nearest pixel, e.g. 10 dp at
    // density 2.75 gives 28 px.
    return (int) (dp * density + .5f);
  }

  public static int getScreenWidth() {
    return screenWidth;
  }

  public static int getDensityDpi() {
    return densityDpi;
  }
}
