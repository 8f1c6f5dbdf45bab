/*
 * Holds the metadata of one attachment: a name, a MIME type and a URL.
 */
package me.dalnoro.contact;

import java.net.URL;

public class Attachment {
    private String name;
    private String mimeType;
    private URL url;
    private boolean loaded = false;

    /**
     * The match is exact and case-sensitive, so only the literal "image/jpeg" counts; a null MIME
     * type gives false.
     */
    public final boolean isJpeg() {
        return "image/jpeg".equals(mimeType);
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getMimeType() {
        return mimeType;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final URL getUrl() {
        return url;
    }

    public final void setUrl(URL value) {
        url = value;
    }
}
