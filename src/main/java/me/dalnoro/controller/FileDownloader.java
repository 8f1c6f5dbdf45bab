package me.dalnoro.controller;

import android.content.Context;

import java.net.URL;

import me.dalnoro.contact.Attachment;

/**
 * Fetches an attachment's bytes, keeps them in the store and hands them to the callback.
 */
final class FileDownloader implements DownloadListener {
    private MessageStore store;
    private Attachment attachment;
    private AttachmentCallback callback;

    FileDownloader(Context context, MessageStore store, Attachment attachment, AttachmentCallback callback) {
        this.store = store;
        this.attachment = attachment;
        this.callback = callback;
    }

    final void execute(URL url) {
        new ImageDownloadTask(url, this).execute(url);
    }

    @Override
    public final void onDownloaded(URL url, byte[] data) {
        store.saveAttachmentData(data, attachment);
        if (callback != null) callback.onAttachmentLoaded(attachment, data);
    }
}
