/*
 * Shows an ad's text and picture in a row. setAdInfo sets the text and asks the image loader for a
 * bitmap at the ad's URL, passing this view as download listener, and shows whatever comes back at
 * once, null included. When onDownloaded later delivers bytes, it decodes and caches them and
 * posts a runnable holding this view to show the result.
 */
package me.dalnoro.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;

import me.dalnoro.R;
import me.dalnoro.controller.AdInfo;
import me.dalnoro.controller.AvatarRenderer;
import me.dalnoro.controller.DownloadListener;

/**
 * Ad row of a conversation: the ad's text and its picture, fetched through the image loader.
 */
public class AdView extends LinearLayout implements DownloadListener {

	private AvatarRenderer imageLoader;
	private Bitmap image;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setImageLoader(AvatarRenderer imageLoader) {
		this.imageLoader = imageLoader;
	}

	public final void setAdInfo(AdInfo adInfo) {
		((TextView) findViewById(R.id.ad_text)).setText(adInfo.text);
		// Cleared first, so a malformed URL leaves no picture from a previous ad on this view.
		image = null;
		try {
			// setImageLoader must have been called before setAdInfo, because imageLoader is used
			// here without a null check.
			image = imageLoader.getUrlBitmap(new URL(adInfo.imageUrl), this);
		} catch (MalformedURLException e) {
			// no picture for this ad
		}
		showImage();
	}

	void showImage() {
		((ImageView) findViewById(R.id.ad_image)).setImageBitmap(image);
	}

	@Override
	public final void onDownloaded(URL url, byte[] data) {
		image = imageLoader.makeAdBitmap(data);
		imageLoader.cacheUrlBitmap(url, image);
		// post runs the runnable on the UI thread, where the ImageView may be touched, whatever
		// thread the download finished on.
		post(new AdViewRunnable(this));
	}
}
