package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Uris for the player.
 */
public class UriHelper {

    /**
     * The file's uri; the player opens it in this app's own process.
     */
    public static Uri fromFile(Context context, File file) {
        return Uri.fromFile(file);
    }
}
