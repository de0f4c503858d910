/*
 * Holds one media store row as immutable fields, apart from the package-level id and dateAdded,
 * and formats them for display: duration as clock text, date from seconds, size in binary units
 * and format from the extension. MediaScanner builds these objects and groups them by
 * getFolderPath.
 */
package unnamed;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One video of the media store. Serializable, since the player gets the whole list in a Bundle.
 */
public class VideoInfo implements Serializable {

    final long id;
    private final String title;
    private final String fileName;
    private final String path;
    private final long duration;
    private final String resolution;
    final long dateAdded;
    private final String type;
    private final long size;

    VideoInfo(long id, String title, String fileName, String path, long duration,
              String resolution, long dateAdded, String type, long size) {
        this.id = id;
        this.title = title;
        this.fileName = fileName;
        this.path = path;
        this.duration = duration;
        this.resolution = resolution;
        this.dateAdded = dateAdded;
        this.type = type;
        this.size = size;
    }

    /**
     * Milliseconds as m:ss, or h:mm:ss from one hour on; for example 65000 is 1:05.
     */
    static String formatDuration(long millis) {
        // Integer division truncates, so 65999 ms is still 65 s and shows as 1:05.
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            // For example, 3723000 ms is 3723 s, which shows as 1:02:03 because minutes are taken
            // modulo 60.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public String getFolderPath() {
        // File.getParent returns null for a path that has no separator.
        return new File(path).getParent();
    }

    public String getDuration() {
        return formatDuration(duration);
    }

    public String getResolution() {
        return resolution;
    }

    public String getDateAdded() {
        // dateAdded is in seconds, hence × 1000 for Date. The text uses the device's default time
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(dateAdded * 1000));
    }

    /**
     * The MIME type, such as video/mp4.
     */
    public String getType() {
        return type;
    }

    /**
     * The file's extension, such as mp4.
     */
    public String getFormat() {
        // With no dot in the path, lastIndexOf gives -1 and the whole path comes back.
        return path.substring(path.lastIndexOf('.') + 1);
    }

    public long getSize() {
        return size;
    }

    public String getSizeText() {
        // Binary units with one decimal, so 1000 bytes stays "1000 B" and 3000 bytes becomes "2.9
        // KiB".
        return FileSizeFormat.format(size, false);
    }
}
