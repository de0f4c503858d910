package unnamed;

import java.io.File;

/**
 * A folder that holds videos, with the newest date added and the summed size of its videos.
 */
public class FolderItem {

    private final String path;
    /**
     * Package-private and mutable so MediaScanner can add up a folder's videos. Both start at
     * zero.
     */
    long dateAdded;
    long size;

    FolderItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        // The last path segment, such as Trip for Movies/Trip.
        return new File(path).getName();
    }

    /**
     * The newest date_added of the folder's videos, in seconds.
     */
    public long getDateAdded() {
        return dateAdded;
    }

    /**
     * The summed size of the folder's videos, in bytes.
     */
    public long getSize() {
        return size;
    }
}
