/*
 * Queries the external video table of MediaStore into VideoInfo objects and derives folders from
 * their parent paths. scanVideos reads every row sorted by path and rebuilds the folder list that
 * getFolders returns, so getFolders is empty until the first scan. getVideosInFolder narrows the
 * query with a LIKE on the path and keeps only direct children. deleteFolders runs that query for
 * each folder and passes the result to deleteVideos, which removes each file and then its store
 * row by id. All reads go through query, which maps columns by position.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's videos from the media store, groups them into folders, and deletes them.
 */
public class MediaScanner {

    /**
     * The order matters: query reads the cursor by index 0 to 8 in exactly this order, so adding
     * or moving a column means changing the VideoInfo construction there too.
     */
    private static final String[] COLUMNS = {
            MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE};

    private final ContentResolver resolver;
    /**
     * Replaced, not cleared, by each scan, so a list already handed out by getFolders keeps its
     * old contents.
     */
    private List<FolderItem> folders = new ArrayList<>();

    public MediaScanner(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * Every video, in path order; the folders of these videos are kept for getFolders().
     */
    public List<VideoInfo> scanVideos() {
        List<VideoInfo> videos = query(null, null);
        // LinkedHashMap keeps first-seen order, and since the videos arrive sorted by path, the
        // folders come out in path order of their first video.
        Map<String, FolderItem> byPath = new LinkedHashMap<>();
        for (VideoInfo video : videos) {
            String folderPath = video.getFolderPath();
            FolderItem folder = byPath.get(folderPath);
            if (folder == null) {
                folder = new FolderItem(folderPath);
                byPath.put(folderPath, folder);
            }
            folder.size += video.getSize();
            // dateAdded starts at 0, so the maximum is simply the newest video's value as long as
            // the values are not negative.
            folder.dateAdded = Math.max(folder.dateAdded, video.dateAdded);
        }
        folders = new ArrayList<>(byPath.values());
        return videos;
    }

    /**
     * The folders found by the last scanVideos().
     */
    public List<FolderItem> getFolders() {
        return folders;
    }

    /**
     * The videos directly in that folder; those of its subfolders are left out.
     */
    public List<VideoInfo> getVideosInFolder(String folderPath) {
        // The LIKE pattern also matches files in subfolders, and any '_' or '%' in folderPath acts
        // as a wildcard. For example, .../Trip/Night/fireworks.mp4 matches .../Trip/%, but its
        // parent is .../Trip/Night, so the equality check below drops it.
        List<VideoInfo> videos = query(MediaStore.Video.Media.DATA + " LIKE ?",
                new String[]{folderPath + File.separator + "%"});
        List<VideoInfo> inFolder = new ArrayList<>();
        for (VideoInfo video : videos) {
            if (video.getFolderPath().equals(folderPath)) {
                inFolder.add(video);
            }
        }
        return inFolder;
    }

    /**
     * Deletes each video's file and its media store row.
     */
    public void deleteVideos(List<VideoInfo> videos) {
        for (VideoInfo video : videos) {
            // The boolean result of File.delete is ignored, so the store row below is deleted even
            // when the file could not be removed.
            new File(video.getPath()).delete();
            resolver.delete(ContentUris.withAppendedId(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.id), null, null);
        }
    }

    /**
     * Deletes every video of each folder, as deleteVideos does.
     */
    public void deleteFolders(List<String> folderPaths) {
        for (String folderPath : folderPaths) {
            // Each folder needs its own query, so deleting n folders costs n queries followed by
            // one delete per video.
            deleteVideos(getVideosInFolder(folderPath));
        }
    }

    private List<VideoInfo> query(String selection, String[] selectionArgs) {
        List<VideoInfo> videos = new ArrayList<>();
        // The last argument sorts by the DATA path column, which gives every caller its lists in
        // path order.
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                selection, selectionArgs, MediaStore.Video.Media.DATA);
        // ContentResolver.query can return null, which is treated as no videos instead of failing.
        if (cursor == null) {
            return videos;
        }
        try {
            while (cursor.moveToNext()) {
                videos.add(new VideoInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getLong(4), cursor.getString(5), cursor.getLong(6),
                        cursor.getString(7), cursor.getLong(8)));
            }
        } finally {
            // The cursor is closed in finally, so it is released even if a column read throws.
            cursor.close();
        }
        return videos;
    }
}
