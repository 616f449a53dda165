/*
 * Stand-in for the interstitial ad library, which is not served: it shows no ad, and showAds
 * tells the listener at once that the ad was closed.
 */
package com.iplex.adslibrariy;

import android.content.Context;

public abstract class LoadIntrestialAd {

    public abstract void onAdClose();

    public static class Builder {

        public static Builder build(int adUnitId, Context context) {
            return new Builder();
        }

        public void showAds(LoadIntrestialAd listener) {
            listener.onAdClose();
        }
    }
}
