package me.dalnoro.controller;

final class UrlInfo {
    private boolean secure;
    private String url;

    public UrlInfo(String url) {
        this.url = url;
        // Secure when the lowercased URL passes the check against "https".
        this.secure = org.b.a.a.d.b(url.toLowerCase(), "https");
    }

    public final String getUrl() {
        return url;
    }

    public final boolean isSecure() {
        return secure;
    }
}
