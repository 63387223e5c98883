package com.fenvonix.azmi2.pref;

import android.app.Activity;

/**
 * Stand-in for the Facebook ad network, which is not rebuilt here. No interstitial is ever loaded, so
 * showInterstitialAd runs the callback at once, as the manager does when it has no ad to show.
 */
public class FacebookManager {
    private static final FacebookManager instance = new FacebookManager();

    public static FacebookManager getInstance() {
        return instance;
    }

    public void showInterstitialAd(Activity activity, Runnable onClosed) {
        onClosed.run();
    }
}
