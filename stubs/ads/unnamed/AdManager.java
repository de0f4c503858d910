/*
 * Stand-in for the ads service's interstitial. Loading succeeds as soon as an ad unit is set;
 * show() draws nothing: it uses the ad up, then tells the callback that it opened and closed.
 * Without an ad unit it never loads, so the screens take their direct path.
 */
package unnamed;

import android.content.Context;

public class AdManager {

    private String adUnitId;
    private AdCallback adCallback;
    private boolean loaded;

    public AdManager(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdCallback(AdCallback adCallback) {
        this.adCallback = adCallback;
    }

    public void loadAd(AdRequest request) {
        loaded = adUnitId != null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (adCallback != null) {
            adCallback.onAdOpened();
            adCallback.onAdClosed();
        }
    }
}
