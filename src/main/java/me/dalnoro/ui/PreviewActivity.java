/*
 * Shows the bitmap placed in the static field before launch in a zoomable full-screen view, and a
 * tap finishes the screen. onDestroy clears the field so the bitmap is not kept once the screen is
 * gone.
 */
package me.dalnoro.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import me.dalnoro.ui.util.ZoomImageView;

/**
 * Full-screen, zoomable view of the bitmap handed in through the static field; a tap closes it.
 */
public class PreviewActivity extends Activity implements View.OnClickListener {

	public static Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ZoomImageView view = new ZoomImageView(this);
		// With no bitmap set, the view is shown empty.
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		}
		view.setOnClickListener(this);
		setContentView(view);
	}

	@Override
	public final void onClick(View view) {
		finish();
	}

	@Override
	public void onDestroy() {
		// A recreation after a configuration change therefore finds the field empty.
		bitmap = null;
		super.onDestroy();
	}
}
