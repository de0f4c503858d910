package unnamed;

import java.util.Locale;

/**
 * Readable file sizes, such as "999 B", "1.5 KiB" or "2.0 MB".
 */
public class FileSizeFormat {

    /**
     * Below one unit the size stays in bytes; above, it gets one decimal and a unit prefix, in
     * steps of 1000 (kB, MB, GB...) when si is set and of 1024 (KiB, MiB, GiB...) otherwise.
     */
    public static String format(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Negative sizes also stay in bytes.
        if (bytes < unit) {
            return bytes + " B";
        }
        double value = bytes;
        int exponent = 0;
        // The cap of 6 keeps the index inside the six prefixes, up to exa.
        while (value >= unit && exponent < 6) {
            value /= unit;
            exponent++;
        }
        // Example: 1536 bytes without si give 1.5 KiB. 2000000 bytes with si give 2.0 MB.
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exponent - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", value, prefix);
    }
}
