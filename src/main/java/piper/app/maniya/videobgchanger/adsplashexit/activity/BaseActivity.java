/*
 * Wraps one AdMob interstitial per activity. initAdmobInterstitial creates it with the ad unit ID
 * from string resources and must run first, because loadAdmobInterstitial and
 * showAdmobIntrestitial both use the field it sets.
 */
package piper.app.maniya.videobgchanger.adsplashexit.activity;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import piper.app.maniya.videobgchanger.R;

/**
 * Holds the AdMob interstitial that the app's screens load on start and show after a save.
 */
public class BaseActivity extends Activity {
    /**
     * Null until initAdmobInterstitial runs, so calling either of the other two methods before
     * that throws NullPointerException.
     */
    private InterstitialAd admobInterstitial;

    public void initAdmobInterstitial() {
        admobInterstitial = new InterstitialAd(this);
        admobInterstitial.setAdUnitId(getString(R.string.admob_inter));
    }

    public void loadAdmobInterstitial() {
        admobInterstitial.loadAd(new AdRequest.Builder().build());
    }

    public void showAdmobIntrestitial() {
        // The ad is shown only if it is really loaded.
        if (admobInterstitial.isLoaded())
            admobInterstitial.show();
    }
}
