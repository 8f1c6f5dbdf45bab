/*
 * Keeps a URL and whether it begins with "https" in any letter case, decided once at construction;
 * a null url throws.
 */
package me.dalnoro.controller;

import org.apache.commons.lang3.StringUtils;

final class UrlInfo {
    private boolean secure;
    private String url;

    public UrlInfo(String url) {
        this.url = url;
        this.secure = StringUtils.startsWith(url.toLowerCase(), "https");
    }

    public final String getUrl() {
        return url;
    }

    public final boolean isSecure() {
        return secure;
    }
}
