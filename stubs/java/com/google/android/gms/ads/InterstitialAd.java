package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's full-screen ad (no ad service here): no ad ever loads, so
 * isLoaded() is false.
 */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Always false here, while the real ad reports true once one loads.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
