package me.dalnoro.controller;

/**
 * One banner ad: its text, the link it opens and the image shown.
 */
public final class AdInfo {
    public final String text;
    public final String url;
    public final String imageUrl;

    public AdInfo(String text, String url, String imageUrl) {
        this.text = text;
        this.url = url;
        this.imageUrl = imageUrl;
    }
}
