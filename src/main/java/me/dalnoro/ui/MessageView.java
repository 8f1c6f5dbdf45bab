/*
 * Renders one chat message as a row: a date or sending-status line, an optional avatar for
 * incoming messages, a bubble with linkified text, an optional image thumbnail, and sending or
 * failed indicators. setController must be called before setMessage, which clears the per-message
 * state, resolves the attachment thumbnail and then recomputes every layout parameter. If the
 * thumbnail is not cached, the controller gets this view as callback; onAttachmentLoaded decodes
 * the data into the controller's cache and posts follow-up work to the UI thread. Pixel sizes are
 * static, so all instances share them.
 */
package me.dalnoro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.dalnoro.R;
import me.dalnoro.contact.Attachment;
import me.dalnoro.contact.Draft;
import me.dalnoro.contact.Contact;
import me.dalnoro.contact.ContactInfo;
import me.dalnoro.contact.Incoming;
import me.dalnoro.controller.AttachmentCallback;
import me.dalnoro.controller.AvatarRenderer;
import me.dalnoro.controller.ImageSize;
import me.dalnoro.ui.util.DateFormatter;
import me.dalnoro.ui.util.DensityUtil;

public class MessageView extends RelativeLayout implements AttachmentCallback {

	static private int textPaddingTop = DensityUtil.dpToPx(9);
	static private int textPaddingBottom = DensityUtil.dpToPx(10);
	static private int smallPadding = DensityUtil.dpToPx(5);
	static private int sideGap = DensityUtil.dpToPx(75);
	static private int wideSideGap = DensityUtil.dpToPx(60);
	static private int areaPaddingBottom = DensityUtil.dpToPx(9);
	static private int verticalMargin = DensityUtil.dpToPx(3);
	static private int attachmentPadding = DensityUtil.dpToPx(7);
	static private int attachmentOffset = DensityUtil.dpToPx(12);
	static private int spacing = DensityUtil.dpToPx(5);
	
	/**
	 * Stays 0; setController assigns it 0 again and both attachment paddings use it as their top.
	 */
	static private int attachmentPaddingTop;
	/**
	 * Zero means no controller has supplied a frame width yet; setController uses this as its
	 * one-time guard.
	 */
	static private int frameWidth = 0;
	/**
	 * Shared by all instances; computed with frameWidth 0 here and recomputed once the first
	 * controller supplies the real frame width.
	 */
	static private int textAreaWidth = frameWidth + spacing + attachmentPadding * 2;
	static private int avatarGap = AvatarRenderer.miniWidth;
	static private int avatarPadding = smallPadding;
	
	private TextView dateTextView;
	private ImageView avatarView;
	private RelativeLayout messageArea;
	private ImageView attachmentView;
	private TextView textView;
	private ImageView failedStatusView;
	private ProgressBar sendingStatusView;
	
	private ContactInfo message;
	private boolean hasAvatar;
	
	/**
	 * Compared by identity in onAttachmentLoaded, so data arriving for an attachment this view no
	 * longer shows is ignored.
	 */
	Attachment attachment;
	AvatarRenderer controller;
	private Bitmap thumbnail;
	/**
	 * True only once a real thumbnail is on screen; showPreview does nothing while it is false.
	 */
	boolean thumbnailLoaded;
	
	public MessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// opens the full-size attachment once its thumbnail has been loaded
	void showPreview() {
		if (thumbnailLoaded) {
			// The full-size bitmap reaches PreviewActivity through a static field, so it must be
			// assigned before the activity starts.
			PreviewActivity.bitmap = controller.getBitmap(attachment, ImageSize.FULL, this);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(getContext(), PreviewActivity.class.getName());
			getContext().startActivity(intent);
		}
	}
	
	public final void setController(AvatarRenderer controller) {
		this.controller = controller;
		// Only the first controller sets the static widths, since frameWidth is non-zero
		// afterwards; later controllers do not change them.
		if (frameWidth == 0) {
			frameWidth = controller.getFrameWidth();
			textAreaWidth = frameWidth + spacing + attachmentPadding * 2;
			attachmentPaddingTop = 0;
		}
	}
	
	public synchronized final void setMessage(ContactInfo message) {
		assert controller != null;
		this.message = message;
		// Reset so a view given a new message keeps no thumbnail, avatar or loaded flag from the
		// previous one.
		thumbnail = null;
		hasAvatar = false;
		thumbnailLoaded = false;
		// updateAttachment looks the attachment view up itself, so it works before updateLayout
		// has cached the child views; updateLayout then sets the slot's visibility from hasImage.
		updateAttachment();
		updateLayout(message);
	}

	private void updateLayout(ContactInfo message) {
		// A null avatarView marks the first call: children are looked up and the font size is
		// applied only then, so a later text-size change reaches only views laid out afterwards.
		if (avatarView == null) {
			dateTextView = (TextView) findViewById(R.id.message_date_text_view);
			avatarView = (ImageView) findViewById(R.id.avatar_view);
			messageArea = (RelativeLayout) findViewById(R.id.message_area);
			attachmentView = (ImageView) findViewById(R.id.attachment_view);
			textView = (TextView) findViewById(R.id.message_text_view);
			failedStatusView = (ImageView) findViewById(R.id.message_failed_status);
			sendingStatusView = (ProgressBar) findViewById(R.id.message_sending_status);
			String textSize = AppearanceActivity.getTextSize(getContext());
			float fontSize = 14;
			// Maps the setting to sp: "small" 12, "medium" 14, "large" 16; any other value keeps
			// 14.
			if ("small".equals(textSize)) {
				fontSize = 12;
			} else if ("medium".equals(textSize)) {
				fontSize = 14;
			} else if ("large".equals(textSize)) {
				fontSize = 16;
			}
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		}
		
		// hasImage decides whether the attachment slot is shown and widened, here and in the
		// text padding below.
		boolean hasAttachment = message.hasImage();
		boolean isIncoming = (message instanceof Incoming);
	
		// avatar
		final int paddingRight, paddingLeft;
		if (isIncoming) {
			Bitmap mini = null;
			// Uses the first contact in the set's iteration order that has a rounded avatar; an
			// empty set or no avatars leaves the avatar hidden.
			for (Contact contact : (java.util.Set<Contact>) message.getGroups()) {
				mini = controller.getRoundedAvatar(contact);
				if (mini != null) break;
			}
			hasAvatar = mini != null;
			if (hasAvatar) {
				// This becomes the bubble's left margin, so the text clears the avatar image and
				// its padding.
				paddingLeft = avatarGap + avatarPadding;
				avatarView.setImageBitmap(mini);
				RelativeLayout.LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				avatarView.setPadding(avatarPadding, avatarPadding, avatarPadding, avatarPadding);
				avatarView.setLayoutParams(layout);
				avatarView.setVisibility(VISIBLE);
			} else {
				paddingLeft = 0;
				avatarView.setVisibility(GONE);
			}
			paddingRight = 0;
		} else {
			hasAvatar = false;
			paddingRight = 0;
			paddingLeft = 0;
			avatarView.setVisibility(GONE);
		}
		
		// time status message
		if (message instanceof Draft) {
			// A deleted draft shows no date and later gets the failed indicator; other drafts show
			// the sending label.
			if (((Draft)message).isDeleted()) {
				dateTextView.setText("");
			} else {
				dateTextView.setText(getContext().getString(R.string.sending));
			}
		} else {
			dateTextView.setText(DateFormatter.formatDateTime(message.getDate()));
		}
		
		// outer message area
		RelativeLayout.LayoutParams areaLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		areaLayout.addRule(RelativeLayout.BELOW, R.id.message_date_text_view);
		areaLayout.addRule(isIncoming ? RelativeLayout.ALIGN_PARENT_LEFT
				: RelativeLayout.ALIGN_PARENT_RIGHT);
		if (isIncoming) {
			// With an avatar the right gap shrinks from 75dp to 60dp, partly offsetting the width
			// the avatar takes on the left.
			if (hasAvatar) {
				messageArea.setPadding(smallPadding, 0, wideSideGap, areaPaddingBottom);
			} else {
				messageArea.setPadding(smallPadding, 0, sideGap, areaPaddingBottom);
			}
		} else {
			messageArea.setPadding(sideGap, 0, smallPadding, areaPaddingBottom);
		}
		messageArea.setLayoutParams(areaLayout);
		
		// attachment
		RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (isIncoming) {
			// The attachment is pinned to the bubble's outer edge, the side where the text padding
			// below reserves room for it.
			layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.message_text_view);
		} else {
			layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.message_text_view);
		}
		attachmentView.setLayoutParams(layoutParams);
		attachmentView.setOnClickListener(new MessageViewClickListener(this));
		if (hasAttachment) {
			attachmentView.setVisibility(VISIBLE);
			if (isIncoming) {
				attachmentView.setPadding(attachmentOffset + attachmentPadding, attachmentPaddingTop,
						spacing + attachmentPadding, 0);
			} else {
				attachmentView.setPadding(spacing + attachmentPadding, attachmentPaddingTop,
						attachmentOffset + attachmentPadding, 0);
			}
		} else {
			attachmentView.setVisibility(GONE);
		}
		
		
		// inner message area
		textView.setText(message.getTitle());
		Linkify.addLinks(textView, Linkify.WEB_URLS);
		// With density 1 and a frame width of 100: textAreaWidth is 100 + 5 + 14 = 119, so right
		// is 124 with an image and 5 + 7 = 12 without; left is 12 + 7 = 19. Outgoing bubbles swap
		// the two, which puts the reserved room on the left.
		int right = spacing + (message.hasImage() ? textAreaWidth : attachmentPadding);
		int left = attachmentOffset + attachmentPadding;
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (isIncoming) {
			textView.setBackgroundDrawable(getBubbleBackground(true));
			textView.setPadding(left, textPaddingTop, right, textPaddingBottom);
			params.setMargins(paddingLeft, verticalMargin, 0, 0);
		} else {
			textView.setBackgroundDrawable(getBubbleBackground(false));
			textView.setPadding(right, textPaddingTop, left, textPaddingBottom);
			params.setMargins(0, verticalMargin, paddingRight, 0);
		}
		textView.setLayoutParams(params);
		 
		// Non-drafts hide both indicators; a deleted draft shows failed; any other draft shows
		// sending.
		int sending = GONE, failed = GONE;
		if (message instanceof Draft) {
			if (((Draft)message).isDeleted()) {
				failed = VISIBLE;
			} else {
				sending = VISIBLE;
			}
		}
		if (sendingStatusView.getVisibility() != sending) {
			sendingStatusView.setVisibility(sending);
		}
		if (failedStatusView.getVisibility() != failed) {
			failedStatusView.setVisibility(failed);
		}
	}
	
	private Drawable getBubbleBackground(boolean received) {
		// Received bubbles only tell "green" (silver) apart from the white default; sent bubbles
		// map "green", "blue" and "pink" and use cyan for anything else.
		String color = AppearanceActivity.getBubbleColor(getContext());
		int resource;
		if (received) {
			resource = R.drawable.sms_left_white_states;
			if (color.equals("green")) {
				resource = R.drawable.sms_left_silver_states;
			}
		} else {
			resource = R.drawable.sms_right_cyan_states;
			if (color.equals("green")) {
				resource = R.drawable.sms_right_green_states;
			} else if (color.equals("blue")) {
				resource = R.drawable.sms_right_blue_states;
			} else if (color.equals("pink")) {
				resource = R.drawable.sms_right_pink_states;
			}
		}
		return getResources().getDrawable(resource);
	}
	
	final synchronized void updateAttachment() {
		attachment = message.getImageAttachment();
		ImageView view = (ImageView) findViewById(R.id.attachment_view);
		// Before inflation the view is absent and nothing changes, though the attachment field is
		// still updated.
		if (view != null) {
			if (attachment != null) {
				view.setVisibility(VISIBLE);
				// Returns a cached thumbnail or null; on null the frame placeholder is shown until
				// onAttachmentLoaded fills the cache.
				thumbnail = controller.getBitmap(attachment, ImageSize.THUMBNAIL, this);
				if (thumbnail != null) {
					view.setImageBitmap(thumbnail);
					thumbnailLoaded = true;
				} else {
					view.setImageBitmap(controller.getAttachmentFrame());
					thumbnailLoaded = false;
				}
			} else {
				view.setVisibility(GONE);
			}
		}
	}

	@Override
	public final void onAttachmentLoaded(Attachment attachment, byte[] data) {
		// Null data and late results for another attachment are dropped; otherwise the thumbnail
		// is cached and the rest is queued on the view's UI thread.
		if (attachment != this.attachment || data == null) return;
		controller.decodeAndCache(attachment, ImageSize.THUMBNAIL, data);
		post(new MessageViewRunnable(this));
	}

}
