/*
 * Receives the bytes fetched from a URL once a download finishes.
 */
package me.dalnoro.controller;

import java.net.URL;

public interface DownloadListener {

    public abstract void onDownloaded(URL url, byte[] data);
}
