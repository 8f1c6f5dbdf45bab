/*
 * Builds the bitmaps the UI shows for contacts, attachments and ads: photos that are
 * square-cropped, scaled and framed, using frame sizes chosen once per screen density in the
 * constructor. Images from files go through decodeSampled and decodeRotated, which shrink them to
 * a maximum side and apply the EXIF rotation. Bytes for remote attachments come from the
 * MessageStore and are decoded and cached by name and size in decodeAndCache. Placeholder bitmaps
 * for the default avatar, the empty attachment frame and the plain ad slot are built in the
 * constructor and returned when an image is missing or still downloading. Several helpers recycle
 * the bitmap they are given, so callers must not use it afterwards.
 */
package me.dalnoro.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import me.dalnoro.R;
import me.dalnoro.contact.Attachment;
import me.dalnoro.contact.Contact;
import me.dalnoro.contact.LocalAttachment;
import me.dalnoro.ui.util.DensityUtil;

public class AvatarRenderer {
    
        /**
         * Framed thumbnails of remote attachments, keyed by attachment name and filled only by
         * decodeAndCache.
         */
        private HashMap thumbnails;
        /**
         * Decoded remote attachments for every size other than THUMBNAIL, with the same key; an
         * entry may be null when its data failed to decode.
         */
        private HashMap fullSizes;
        /**
         * Maps a contact to its rounded, shadowed avatar; a contact without a photo is never
         * stored, so each call for it queries storage again.
         */
        private HashMap avatarCache;
        /**
         * Empty attachment frame with its overlay, built in the constructor and used as the
         * thumbnail when attachment data cannot be decoded.
         */
        private Bitmap attachmentBitmap; 
        private MessageStore source;
        private Context context;
        
        /**
         * Corner radius of the shadowed avatars from getRoundedAvatar, computed once when the
         * class loads.
         */
        private static final float frameRadius = (float) DensityUtil.dpToPx(6.0f);
 
        /**
         * Pixel sizes set per screen density in the constructor; every bitmap built from them has
         * to be made after that switch.
         */
        private int insetX, insetY, miniSize, shadowSize;
        private int frameWidth, frameHeight, photoWidth, photoHeight, slotWidth, slotHeight;
        
        private Bitmap attachmentButton, attachmentFrame, attachmentOverlay, attachmentGloss;
        /**
         * adBitmap is the ad slot with frame and gloss but no photo, returned while a URL image is
         * pending or when ad data cannot be decoded.
         */
        private Bitmap adFrame, adGloss, adBitmap;
        
        /**
         * Loads the contact's stored photo on every call, with no caching, and builds a 75dp
         * framed avatar from it; makeRoundAvatar recycles the loaded bitmap. Without a photo the
         * shared defaultAvatar is returned, so callers must not recycle the result.
         */
        public final Bitmap getContactAvatar(Contact c) {
            Bitmap b = DalnoroApplication.getInstance().getStorage().loadPhoto(c);
            if(b != null) {
                return makeRoundAvatar(b);
            } else {
                return defaultAvatar;
            }
        }
        
        public final Bitmap getRoundedAvatar(Contact c) {
            // A cache hit skips all decoding; a null here means either the avatar is not cached
            // yet or the contact has no photo.
            Bitmap rounded = (Bitmap) avatarCache.get(c);
            if(rounded == null) {
                Bitmap b = DalnoroApplication.getInstance().getStorage().loadPhoto(c);
                if(b != null) {
                    // Centre-crops to a square of the shorter side. For a 400x300 photo, dim is
                    // 300, dx is 50 and dy is 0, so src becomes columns 50..350 and dst stays the
                    // full 300x300 square.
                    int dim = Math.min(b.getWidth(), b.getHeight());
                    Bitmap small = Bitmap.createBitmap(dim, dim, Config.RGB_565);
                    Canvas canvas = new Canvas(small);
                    Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
                    Rect dst = new Rect(0, 0, dim, dim);
                    int dx = (src.width() - dst.width()) / 2;
                    int dy = (src.height() - dst.height()) / 2;
                    src.inset(Math.max(0, dx), Math.max(0, dy));
                    dst.inset(Math.max(0, -dx), Math.max(0, -dy));
                    canvas.drawBitmap(b, src, dst, null);
                    // Scales to miniWidth by miniHeight, both 50dp, with filtering; the original
                    // and the square copy are recycled right after because only scaled is used
                    // below.
                    Bitmap scaled = Bitmap.createScaledBitmap(small, miniWidth, miniHeight, true);
                    b.recycle();
                    small.recycle();
                    b = roundCorners(scaled, frameRadius);
                    // Draw the rounded photo over a soft drop shadow
                    int shadow = DensityUtil.dpToPx(1.5f);
                    // The canvas is larger by shadow on each side, and the photo sits at x =
                    // shadow, y = 0. The extra space at the sides and below holds the blur, which
                    // is moved down by half of shadow.
                    rounded = Bitmap.createBitmap(b.getWidth() + shadow * 2, b.getHeight() + shadow * 2, Config.ARGB_8888);
                    Canvas shadowCanvas = new Canvas(rounded);
                    Paint p = new Paint();
                    Rect shadowRect = new Rect(shadow, 0, b.getWidth() + shadow, b.getHeight());
                    RectF shadowRectF = new RectF(shadowRect);
                    p.setAntiAlias(true);
                    p.setColor(0);
                    // The round rect has the photo's size and position, so the translucent black
                    // shadow follows the rounded outline of the photo drawn over it.
                    p.setShadowLayer(shadow, 0.0f, shadow / 2.0f, 0x25000000);
                    shadowCanvas.drawRoundRect(shadowRectF, frameRadius, frameRadius, p);
                    shadowCanvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()),
                            new Rect(shadow, 0, b.getWidth() + shadow, b.getHeight()), null);
                    // Only a successful build is cached.
                    avatarCache.put(c, rounded);
                }
            }
            return rounded;
        }
        
        /**
         * Returns the image as JPEG at quality 80, after shrinking it to at most 1280 px on the
         * longer side and applying the EXIF rotation. Returns null when the file cannot be
         * decoded.
         */
        public static byte[] loadJpegBytes(String file) {
            byte[] data;
            Bitmap b = decodeSampled(file, 1280);
            if(b == null) {
                data = null;
            } else {
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.JPEG, 80, bao);
                data = bao.toByteArray();
            }
            return data;
        }
        
        /**
         * Uses the same downsampling and rotation as loadJpegBytes, without re-encoding.
         */
        public static Bitmap decodeFile(String file) {
            return decodeSampled(file, 1280);
        }
        
        /**
         * Reads only the bounds first, then takes the smallest integer sampleSize for which longer
         * side / sampleSize is at most maxDim. For a 4000 px side and maxDim 1280, 4000/3 = 1333
         * is too large and 4000/4 = 1000 fits, so sampleSize is 4. A side already within maxDim
         * keeps 1.
         */
        private static Bitmap decodeSampled(String file, int maxDim) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, opts);
            Rect r = new Rect(0, 0, opts.outWidth, opts.outHeight);
            int dim = Math.max(r.width(), r.height());
            int sampleSize = 1;
            while(dim/sampleSize > maxDim) sampleSize++;
            return decodeRotated(file, sampleSize);
        }
        
        /**
         * Decodes with the given sample size, then reads the EXIF orientation tag and rotates by
         * 90, 180 or 270 degrees; any other tag value leaves the image as decoded.
         */
        private static Bitmap decodeRotated(String file, int sampleSize) {
            Bitmap b;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize;
            b = BitmapFactory.decodeFile(file, opts);
            
            // check for orientation
            try {
                ExifInterface exifInterface = new ExifInterface(file);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int bitmapRotation = 0;
                switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmapRotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmapRotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmapRotation = 270;
                    break;
                }
                if(bitmapRotation != 0 && b != null) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(bitmapRotation);
                    // The rotated copy replaces b; a turn of 90 or 270 degrees swaps width and
                    // height.
                    b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                }
            } catch (IOException e) {
                // An EXIF read failure is only logged, and the unrotated bitmap (or null) is still
                // returned.
                e.printStackTrace();
            }
            
            return b;
        }
        
        /**
         * Returns the shared placeholder frame, so callers must not recycle it.
         */
        public final Bitmap getAttachmentFrame() {
            return attachmentBitmap;
        }

        /**
         * Local attachments are decoded from their file on every call and never cached. Remote
         * ones are looked up by name in the cache for the requested size. On a miss, the bytes
         * come from the MessageStore through loadBytes, and only non-null data is decoded and
         * cached; otherwise null is returned.
         */
        public final Bitmap getBitmap(Attachment a, ImageSize size, AttachmentCallback cb) {
            // Only JPEG attachments are expected; this check runs only when assertions are
            // enabled.
            assert a.isJpeg();
            Bitmap b;
            if(a instanceof LocalAttachment) {
                String local = ((LocalAttachment) a).getValue();
                b = loadSized(local, size);
            } else {
                String key = a.getName();
                if(size == ImageSize.THUMBNAIL) { b = (Bitmap) thumbnails.get(key); } else { b = (Bitmap) fullSizes.get(key); }
                if(b == null) {
                    byte[] data = loadBytes(a, cb);
                    if(data != null) b = decodeAndCache(a, size, data);
                }
            }
            return b;
        }
        
        public final byte[] loadBytes(Attachment a, AttachmentCallback cb) {
            return source.loadAttachmentData(a, cb);
        }
        
        /**
         * Images downloaded from URLs, filled only through cacheUrlBitmap.
         */
        private HashMap urlCache = new HashMap();
        
        /**
         * On a miss, starts a new ImageDownloadTask with the listener and returns the plain ad
         * slot as a placeholder; each call made before the URL is cached starts another task.
         */
        public final Bitmap getUrlBitmap(URL url, DownloadListener listener) {
            Bitmap b = (Bitmap) urlCache.get(url);
            if(b == null) {
                ImageDownloadTask task = new ImageDownloadTask(url, listener);
                task.execute(url);
                b = adBitmap; // show the ad bg for now
            }
            return b;
        }
        
        public final void cacheUrlBitmap(URL url, Bitmap bm) {
            urlCache.put(url, bm);
        }
        
        /**
         * Builds the 25dp-wide framed button for a local file; the file is decoded again on every
         * call.
         */
        public final Bitmap getMiniBitmap(LocalAttachment addr) {
            return loadSized(addr.getValue(), ImageSize.MINI);
        }
        
        /**
         * THUMBNAIL gives a framed square from a copy decoded to at most 640 px, and MINI gives a
         * small framed button. Any other size gives the file decoded to at most 1280 px. Returns
         * null when the file cannot be decoded.
         */
        private Bitmap loadSized(String local, ImageSize size) {
            Bitmap b;
            if(size == ImageSize.THUMBNAIL) {
                b = decodeSampled(local, 640);
                if(b != null) b = makeAttachment(b);
            } else if(size == ImageSize.MINI) {
                b = decodeSampled(local, 640);
                if(b == null) return null;
                int dim = Math.min(b.getWidth(), b.getHeight());
                Bitmap small = Bitmap.createBitmap(dim, dim, Config.RGB_565);
                Canvas canvas = new Canvas(small);
                Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
                Rect dst = new Rect(0, 0, dim, dim);
                int dx = (src.width() - dst.width()) / 2;
                int dy = (src.height() - dst.height()) / 2;
                src.inset(Math.max(0, dx), Math.max(0, dy));
                dst.inset(Math.max(0, -dx), Math.max(0, -dy));
                canvas.drawBitmap(b, src, dst, null);
                // Scales the square without filtering to 49x48 px, the size of the window at (8,7)
                // into which it is drawn inside the 65x64 button.
                Bitmap scaled = Bitmap.createScaledBitmap(small, 49, 48, false);
                b.recycle();
                small.recycle();
                b = scaled;
                // Now b is the cropped, scaled photo.
                Bitmap frame = Bitmap.createBitmap(65, 64, Config.ARGB_8888);
                canvas = new Canvas(frame);
                Rect and_frame = new Rect(0, 0, 65, 64);
                Rect contact_rect = new Rect(0, 0, 49, 48);
                Rect fit_position = new Rect(8, 7, 8+49, 7+48);
                canvas.drawBitmap(attachmentButton, and_frame, and_frame, null);
                canvas.drawBitmap(b, contact_rect, fit_position, null);
                canvas.drawBitmap(attachmentGloss, and_frame, and_frame, null);
                // Scales the finished 65x64 button so its width becomes 25dp. If dpToPx(25) gives
                // 50, scale is 50/65, the width is 50 and the height is (int)(64*50/65 + 0.5) =
                // (int)49.7 = 49.
                float scale = (float) DensityUtil.dpToPx(25.0f) / 65;
                int scaled_width = (int) (65 * scale + 0.5f); // +0.5 because we're rounding
                int scaled_height = (int) (64 * scale + 0.5f);
                b = Bitmap.createScaledBitmap(frame, scaled_width, scaled_height, false);
            } else {
                b = decodeSampled(local, 1280);
            }
            return b;
        }
        
        // Crops the photo to a square and places it in the attachment frame.
        private Bitmap makeAttachment(Bitmap contactPhoto) {
            // contactPhoto is recycled below, so callers must not use it afterwards.
            Bitmap b = contactPhoto;
            int dim = Math.min(b.getWidth(), b.getHeight());
            Bitmap small = Bitmap.createBitmap(dim, dim, Config.RGB_565);
            Canvas canvas = new Canvas(small);
            Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
            Rect dst = new Rect(0, 0, dim, dim);
            int dx = (src.width() - dst.width()) / 2;
            int dy = (src.height() - dst.height()) / 2;
            src.inset(Math.max(0, dx), Math.max(0, dy));
            dst.inset(Math.max(0, -dx), Math.max(0, -dy));
            canvas.drawBitmap(b, src, dst, null);
            // Scales without filtering to a miniSize square, which is 73 px at medium density.
            Bitmap scaled = Bitmap.createScaledBitmap(small, miniSize, miniSize, false);
            b.recycle();
            small.recycle();
            // Draws the frame first, then the photo at (insetX, insetY), then the overlay. At
            // medium density the 73 px photo lands at (10,17) in a 93x101 frame, leaving 10 px on
            // the right and 11 px below.
            Bitmap bm = Bitmap.createBitmap(frameWidth, frameHeight, Config.ARGB_8888);
            canvas = new Canvas(bm);
            Rect frameRect = new Rect(0, 0, frameWidth, frameHeight);
            canvas.drawBitmap(attachmentFrame, frameRect, frameRect, null);
            Rect dest = new Rect(insetX, insetY, insetX+miniSize, insetY+miniSize);
            Rect contact_rect = new Rect(0, 0, miniSize, miniSize);
            canvas.drawBitmap(scaled, contact_rect, dest, null);
            canvas.drawBitmap(attachmentOverlay, frameRect, frameRect, null);
            return bm;
        }
        
        /**
         * Corner radius, and outline radius, of the 75dp avatars from makeRoundAvatar.
         */
        private static final float cornerRadius = (float) DensityUtil.dpToPx(3.0f);
        
        /**
         * Pixel sizes computed once at class load: avatarWidth and avatarHeight size the output of
         * makeRoundAvatar, and miniHeight with miniWidth sizes the output of getRoundedAvatar.
         */
        private static int 
        avatarWidth  = DensityUtil.dpToPx(75.0f),
        avatarHeight = DensityUtil.dpToPx(75.0f),
        miniHeight   = DensityUtil.dpToPx(50.0f),
        strokeWidth  = DensityUtil.dpToPx(1.0f);
        
        public static final int miniWidth = DensityUtil.dpToPx(50.0f);
        
        /**
         * Rounded, framed version of the default avatar resource, built in the constructor and
         * returned for contacts without a photo.
         */
        private Bitmap defaultAvatar;
        
        /**
         * Recycles b. Centre-crops it to a square, scales it without filtering to avatarWidth by
         * avatarHeight, rounds the corners with cornerRadius and adds an outline through
         * putOnFrame.
         */
        private static Bitmap makeRoundAvatar(Bitmap b) {
            int dim = Math.min(b.getWidth(), b.getHeight());
            Bitmap small = Bitmap.createBitmap(dim, dim, Config.RGB_565);
            Canvas canvas = new Canvas(small);
            Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
            Rect dst = new Rect(0, 0, dim, dim);
            int dx = (src.width() - dst.width()) / 2;
            int dy = (src.height() - dst.height()) / 2;
            src.inset(Math.max(0, dx), Math.max(0, dy));
            dst.inset(Math.max(0, -dx), Math.max(0, -dy));
            canvas.drawBitmap(b, src, dst, null);
            Bitmap scaled = Bitmap.createScaledBitmap(small, avatarWidth, avatarHeight, false);
            b.recycle();
            small.recycle();
            Bitmap rounded = roundCorners(scaled, cornerRadius);
            return putOnFrame(rounded, cornerRadius);
        }
        
        /**
         * Copies b into a new bitmap of the same size and strokes a 1.5 px translucent black
         * rounded outline along its edge.
         */
        private static Bitmap putOnFrame(Bitmap b, float radius) {
            Bitmap framed = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Config.ARGB_8888);
            Canvas canvas = new Canvas(framed);
            Rect src = new Rect(0, 0, framed.getWidth(), framed.getHeight());
            canvas.drawBitmap(b, src, src, null);
            // inset by half the stroke width
            RectF rect = new RectF(0.75f, 0.75f, framed.getWidth()-0.75f, framed.getHeight()-0.75f);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(1.5f);
            p.setColor(0x77000000);
            canvas.drawRoundRect(rect, radius, radius, p);
            return framed;
        }
        
        /**
         * Draws an opaque rounded rect, then draws the photo with SRC_IN, which keeps photo pixels
         * only where the rect was drawn, so the corners stay transparent. Only the rect's alpha
         * affects the result, not its grey colour.
         */
        private static Bitmap roundCorners(Bitmap photo, float radius) {
            Bitmap bm = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            Paint p = new Paint();
            Rect r = new Rect(0, 0, photo.getWidth(), photo.getHeight());
            RectF rect = new RectF(r);
            p.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            p.setColor(0xFF424242);
            canvas.drawRoundRect(rect, radius, radius, p);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(photo, r, r, p);
            return bm;
        }
        
        /**
         * Thumbnails are framed by makeAttachment. Undecodable thumbnail data caches the shared
         * empty frame, so later calls return it without loading again. Other sizes are decoded as
         * they are; a failed decode stores null, which getBitmap treats as a miss and loads again.
         * data must not be null.
         */
        public final Bitmap decodeAndCache(Attachment a, ImageSize size, byte[] data) {
            Bitmap b;
            if(size == ImageSize.THUMBNAIL) {
                b = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (b == null) {
                    b = attachmentBitmap;
                }
                else {
                    b = makeAttachment(b);
                }
            } else {
                b = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            String key = a.getName();
            if(size == ImageSize.THUMBNAIL) { thumbnails.put(key, b); } else { fullSizes.put(key, b); }
            return b;
        }
        
        /**
         * Order matters: the density sizes are set first because the ad slot and empty frame
         * placeholders below are sized from them. The frame artwork must be decoded before
         * makeAttachment or makeAdBitmap can run.
         */
        public AvatarRenderer(Context ctx, MessageStore source) {
            this.context = ctx;
            this.source = source;
            thumbnails = new HashMap();
            fullSizes = new HashMap();
            avatarCache = new HashMap();
            // Exactly medium density uses the smallest set, and densities above 240 dpi use the
            // largest. Everything else, including 240 dpi and densities below medium, uses the
            // middle set.
            switch(DensityUtil.getDensityDpi()) {
                case DisplayMetrics.DENSITY_MEDIUM: {
                    insetX = 10;
                    insetY = 17;
                    shadowSize = 5;
                    miniSize = 73;
                    frameWidth = 93;
                    frameHeight = 101;
                    photoWidth = 88;
                    photoHeight = 68;
                    slotWidth = 108;
                    slotHeight = 88;
                    break;
                }
                default: {
                    if (DensityUtil.getDensityDpi() > 240) {
                        // super high res
                        insetX = 20;
                        insetY = 34;
                        shadowSize = 9;
                        miniSize = 146;
                        frameWidth = 186;
                        frameHeight = 202;
                        photoWidth = 174;
                        photoHeight = 134;
                        slotWidth = 216;
                        slotHeight = 176;
                    }
                    else {
                        insetX = 15;
                        insetY = 25;
                        shadowSize = 7;
                        miniSize = 110;
                        frameWidth = 140;
                        frameHeight = 152;
                        photoWidth = 130;
                        photoHeight = 100;
                        slotWidth = 162;
                        slotHeight = 132;
                    }   
                    break;
                }
            }
            Resources res = ctx.getResources();
            attachmentButton = BitmapFactory.decodeResource(res, R.drawable.attachment_button);
            attachmentGloss = BitmapFactory.decodeResource(res, R.drawable.attachment_button_gloss);
            adFrame = BitmapFactory.decodeResource(res, R.drawable.ad_frame);
            adGloss = BitmapFactory.decodeResource(res, R.drawable.ad_gloss);
            attachmentFrame = BitmapFactory.decodeResource(res, R.drawable.attachment_frame);
            attachmentOverlay = BitmapFactory.decodeResource(res, R.drawable.attachment_overlay);
            
            Bitmap raw = BitmapFactory.decodeResource(res, R.drawable.avatar_default);
            // makeRoundAvatar recycles raw, so only the rounded copy is kept.
            defaultAvatar = makeRoundAvatar(raw);
            {
                // Builds the two placeholders: adBitmap, the ad slot with frame and gloss but no
                // photo, and attachmentBitmap, the attachment frame with overlay but no photo.
                Bitmap bm = Bitmap.createBitmap(slotWidth, slotHeight, Config.ARGB_8888);
                Canvas canvas = new Canvas(bm);
                Rect r = new Rect(0, 0, slotWidth, slotHeight);
                canvas.drawBitmap(adFrame, r, r, null);
                canvas.drawBitmap(adGloss, r, r, null);
                adBitmap = bm;
                bm = Bitmap.createBitmap(frameWidth, frameHeight, Config.ARGB_8888);
                canvas = new Canvas(bm);
                Rect frameRect = new Rect(0, 0, frameWidth, frameHeight);
                canvas.drawBitmap(attachmentFrame, frameRect, frameRect, null);
                canvas.drawBitmap(attachmentOverlay, frameRect, frameRect, null);
                attachmentBitmap = bm;
            }
        }

        /**
         * Scales the ad image to the photo area and centres it in the slot between frame and
         * gloss; undecodable data gives the plain ad background.
         */
        public final Bitmap makeAdBitmap(byte[] data) {
            Bitmap raw = BitmapFactory.decodeByteArray(data, 0, data.length);
            if(raw == null) return adBitmap;
            // Scales to photoWidth by photoHeight with filtering, whatever the source aspect
            // ratio; raw is recycled right after.
            Bitmap b = Bitmap.createScaledBitmap(raw, photoWidth, photoHeight, true);
            raw.recycle();
            Bitmap bm = Bitmap.createBitmap(slotWidth, slotHeight, Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            int left, top;
            
            Rect r = new Rect(0, 0, slotWidth, slotHeight);
            canvas.drawBitmap(adFrame, r, r, null);
            Rect photoRect = new Rect(0, 0, photoWidth, photoHeight);
            // At medium density, the 88x68 photo is centred in the 108x88 slot at left 10, top 10.
            left = (slotWidth - photoWidth) / 2;
            top = (slotHeight - photoHeight) / 2;
            Rect dest = new Rect(left, top, left+photoWidth, top+photoHeight);
            canvas.drawBitmap(b, photoRect, dest, null);
            canvas.drawBitmap(adGloss, r, r, null);
            return bm;
        }

        /**
         * Width in pixels of the attachment frame at this screen density.
         */
        public final int getFrameWidth() {
            return frameWidth;
        }
}
