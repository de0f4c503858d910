/*
 * Reads the display size from the context's resources and returns it either in raw pixels or
 * converted to dp.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The display's size, in pixels for the unit "pixel" and in dp for "dp".
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context, String unit) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return inUnit(metrics.widthPixels, metrics, unit);
    }

    public static int getScreenHeight(Context context, String unit) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return inUnit(metrics.heightPixels, metrics, unit);
    }

    private static int inUnit(int pixels, DisplayMetrics metrics, String unit) {
        // Any unit other than exactly "dp", null included, returns raw pixels; "dp" divides by
        // density and rounds, so 1080 px at density 2.75 gives 392.7, which rounds to 393.
        return "dp".equals(unit) ? Math.round(pixels / metrics.density) : pixels;
    }
}
