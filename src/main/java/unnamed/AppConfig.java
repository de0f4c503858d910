package unnamed;

/**
 * App-wide settings.
 */
public class AppConfig {

    /**
     * With ads on, a tap on a folder or a video first shows an interstitial and opens its screen
     * when the ad closes; with ads off, the tap opens it at once.
     */
    public static boolean showAds = true;
}
