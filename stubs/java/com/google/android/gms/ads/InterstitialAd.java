/*
 * Stand-in for the ad service's interstitial (no registry here serves the ads library): it never
 * loads an ad, so it is never shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        // Fixed false; the real one returns true once an ad loads.
        return false;
    }

    public void show() {
    }
}
