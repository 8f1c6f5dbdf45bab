package me.dalnoro.controller;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import java.util.UUID;

import org.xml.sax.SAXException;
import org.apache.commons.lang3.StringUtils;

/**
 * Ad provider whose device hash is created once and stored in shared preferences, so it stays the
 * same across launches.
 */
public final class FusionAdServer extends AdServer {
    private String url;
    private String account;
    private String fusionHash;

    public FusionAdServer() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DalnoroApplication.getInstance().getApplicationContext());
        fusionHash = prefs.getString("fusionHash", null);
        if (fusionHash == null) {
            fusionHash = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("fusionHash", fusionHash);
            editor.commit();
        }
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setAccount(String account) {
        this.account = account;
    }

    @Override
    public final void requestAd(AdListener listener) {
        AdResponseCallback cb = new AdResponseCallback(this, listener);
        NetworkManager.getInstance().fetchAd(this.url, this.account, this.fusionHash, cb);
    }

    /**
     * Returns an ad only when the link, text and image all pass the check; otherwise, or on a
     * parse error, returns null.
     */
    final AdInfo parseResponse(String inputText) {
        try {
            BannerXmlHandler bannerHandler = new BannerXmlHandler(this);
            Xml.parse(inputText, bannerHandler);
            if (
                    StringUtils.isNotEmpty(bannerHandler.bannerLink.toString()) &&
                            StringUtils.isNotEmpty(bannerHandler.bannerText.toString()) &&
                            StringUtils.isNotEmpty(bannerHandler.imageAddress.toString())) {
                return new AdInfo(
                        bannerHandler.bannerText.toString().trim(),
                        bannerHandler.bannerLink.toString().trim(),
                        bannerHandler.imageAddress.toString().trim());
            }
        } catch (SAXException se) {
            Log.e("SAX XML", "sax error", se);
        }
        return null;
    }

}
