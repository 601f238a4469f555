// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here). There is no ad
// server, so the interstitial is never loaded and show() is never reached.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    /**
     * Dropped; the SDK's loadAd requests use it.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
