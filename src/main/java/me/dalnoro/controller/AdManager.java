/*
 * Keeps a current and a pending ad and chooses which provider serves the next one. A setAds call
 * that finds the stored list empty requests an initial ad and then rotates. Each rotate promotes
 * nextAd to currentAd and asks a newly picked provider for another, passing it a listener bound to
 * this manager. openLink opens an ad's url with ACTION_VIEW.
 */
package me.dalnoro.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public final class AdManager {
    AdInfo currentAd;
    AdInfo nextAd;
    private static boolean clearOnRead = false;
    private Random random = new Random();
    private List ads = new LinkedList();
    private AdServer fallbackProvider = new NullAdServer();

    public static void openLink(Context context, AdInfo ad) {
        Uri uri = Uri.parse(ad.url);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(i);
    }

    public final AdInfo getCurrentAd() {
        if (AdManager.clearOnRead) {
            currentAd = null;
        }
        return currentAd;
    }

    public final void rotate() {
        currentAd = nextAd;
        AdServer provider = pickProvider();
        NextAdListener listener = new NextAdListener(this);
        provider.requestAd(listener);
    }

    public final synchronized void setAds(List ads) {
        boolean first = this.ads.isEmpty();
        this.ads = ads;

        if (first) {
            CurrentAdListener listener = new CurrentAdListener(this);
            pickProvider().requestAd(listener);
            rotate();
        }
    }

    // Picks a provider at random, each one weighted by its proportion.
    private synchronized AdServer pickProvider() {
        AdServer selected = fallbackProvider;

        // Each provider enters once per unit of proportion, so proportions 2 and 1 give [A, A, B]
        // and A wins two draws in three. A proportion of zero or less adds nothing, and an empty
        // list leaves the NullAdServer fallback.
        List choices = new LinkedList();

        for (Iterator it = ads.iterator(); it.hasNext();) {
            AdServer ad = (AdServer) it.next();
            for (int m = 0; m < ad.getProportion(); ++m) {
                choices.add(ad);
            }
        }

        if (choices.size() > 1) {
            selected = (AdServer) choices.get(random.nextInt(choices.size()));
        } else if (choices.size() == 1) {
            selected = (AdServer) choices.get(0);
        }

        return selected;
    }
}
