// Stand-in for Google Mobile Ads' InterstitialAd. There is no ad network: a load leaves an ad
// ready at once, and show() shows a ready ad (logs it) and then, as a user closing it, tells the
// listener that it closed. With no ad ready, show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener = new AdListener();
    private boolean ready;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        ready = true;
        Log.i("Ads", "Interstitial loaded for " + adUnitId);
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        Log.i("Ads", "Interstitial shown for " + adUnitId);
        adListener.onAdClosed();
    }
}
