/*
 * Callback that receives a loaded attachment together with its raw bytes.
 */
package me.dalnoro.controller;

import me.dalnoro.contact.Attachment;

public interface AttachmentCallback {

	void onAttachmentLoaded(Attachment attachment, byte[] data);
}
