/*
 * Stand-in for the ads service's listener of an interstitial: the screens extend it to act when
 * the ad opens and closes.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
