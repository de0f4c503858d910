/*
 * Stand-in for the ads service's listener of an interstitial: the screens extend it to act when
 * the ad opens and closes.
 */
package unnamed;

public abstract class AdCallback {

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
