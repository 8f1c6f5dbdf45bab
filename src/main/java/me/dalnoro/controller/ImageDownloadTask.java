/*
 * Downloads a URL's body into memory on a background thread. Percentage progress is published
 * while the server reports a content length. The bytes go to the listener on the UI thread only
 * when the download completes.
 */
package me.dalnoro.controller;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class ImageDownloadTask extends AsyncTask<URL, Integer, byte[]> {

	private URL url;

	private DownloadListener listener;

	public ImageDownloadTask(URL url, DownloadListener downloadListener) {
		super();
		listener = downloadListener;
		this.url = url;
	}

	@Override
	protected final byte[] doInBackground(URL[] params) {
		return download(params);
	}

	@Override
	protected final void onPostExecute(byte[] result) {
		if(result != null){
			// Reports the URL given to the constructor, not the one passed to execute.
			listener.onDownloaded(this.url, result);
		}
	}

	private byte[] download(URL... downloadLocations) {
		try {
			URL location = downloadLocations[0];
			HttpURLConnection connection = (HttpURLConnection) location.openConnection();

			InputStream is = (InputStream) location.getContent();
			int length = connection.getContentLength();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];

			// read in chunks and report progress about every one percent
			int total = 0;
			int lastPercent = -1;
			// With a non-positive content length, this loops until end of stream and publishes no
			// progress.
			while(length <= 0 || total < length){
				int toRead = chunk.length;
				if(length > 0 && (length - total) < toRead){
					toRead = length - total;
				}
				int count = is.read(chunk, 0, toRead);
				if(count == -1){
					break;
				}
				buffer.write(chunk, 0, count);
				total += count;
				if(length > 0){
					// Widened to long so total times 100 cannot overflow; for example, 8192 of
					// 20000 bytes gives 40.
					int percent = (int) ((long) total * 100L / length);
					if(percent != lastPercent){
						lastPercent = percent;
						publishProgress(percent);
					}
				}
			}

			is.close();

			// A stream that ends short of the announced length is treated as a failure.
			if(length > 0 && total < length){
				return null;
			}

			return buffer.toByteArray();
		} catch(MalformedURLException e) {
		} catch(IOException e) {
		} catch(Exception e) {
		}
		return null;
	}
}
