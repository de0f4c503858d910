/*
 * Tests MediaScanner's listing, folder grouping and deletion against the Robolectric media store,
 * along with FileSizeFormat. Setup adds beach.mp4 (1000 B, 65 s) and harbour.mkv (2000 B, 3723000
 * ms) to Movies/Trip, and fireworks.mp4 (500 B, 42 s) to Movies/Trip/Night. It then finds
 * harbour's id with a first scan and updates its DATE_ADDED row. Tests rely on those fixed values,
 * and on Night being a subfolder of Trip, to check that folder sizes and deletes do not reach into
 * subfolders.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static app.elbevo.sax.video.player.Launcher.addVideo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private String trip;
    private String night;

    @Before
    public void addVideos() throws IOException {
        trip = new File(addVideo(context, "Movies/Trip", "beach.mp4", 1000, 65000, "1280x720")).getParent();
        addVideo(context, "Movies/Trip", "harbour.mkv", 2000, 3723000, "640x480");
        night = new File(addVideo(context, "Movies/Trip/Night", "fireworks.mp4", 500, 42000, "720x1280")).getParent();
        ContentValues newer = new ContentValues();
        // DATE_ADDED is in seconds. The test checks only the "2033-05-1" prefix, so the local time
        // zone cannot shift the result out of it.
        newer.put(MediaStore.Video.Media.DATE_ADDED, 2000000000L);
        long harbour = named(new MediaScanner(context).scanVideos(), "harbour").id;
        context.getContentResolver().update(ContentUris.withAppendedId(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, harbour), newer, null, null);
    }

    /**
     * Returns the first video with that title, or fails with the title and the whole list.
     */
    private static VideoInfo named(List<VideoInfo> videos, String title) {
        for (VideoInfo video : videos) {
            if (video.getTitle().equals(title)) {
                return video;
            }
        }
        throw new AssertionError("no video " + title + " in " + videos);
    }

    @Test
    public void scanListsEveryVideoAndGroupsThemIntoFolders() {
        MediaScanner scanner = new MediaScanner(context);
        List<VideoInfo> videos = scanner.scanVideos();

        assertEquals(3, videos.size());
        VideoInfo harbour = named(videos, "harbour");
        assertEquals("harbour.mkv", harbour.getFileName());
        assertEquals(trip, harbour.getFolderPath());
        // 3723000 ms is 3723 s, which is 1 h 2 min 3 s, so "1:02:03"; under an hour the hour part
        // is left out, as in 42000 ms giving "0:42".
        assertEquals("1:02:03", harbour.getDuration());
        assertEquals("0:42", named(videos, "fireworks").getDuration());
        assertEquals("640x480", harbour.getResolution());
        assertTrue(harbour.getDateAdded(), harbour.getDateAdded().startsWith("2033-05-1"));
        assertEquals("mkv", harbour.getFormat());
        assertEquals("video/x-matroska", harbour.getType());
        assertEquals(2000, harbour.getSize());
        // 2000 / 1024 ≈ 1.95, shown as "2.0 KiB".
        assertEquals("2.0 KiB", harbour.getSizeText());

        List<FolderItem> folders = scanner.getFolders();
        assertEquals(2, folders.size());
        // Folder order is not part of the contract, so Trip is picked by its path.
        FolderItem tripFolder = folders.get(0).getPath().equals(trip) ? folders.get(0) : folders.get(1);
        assertEquals("Trip", tripFolder.getName());
        // Trip's size is 1000 + 2000 = 3000 bytes: fireworks, in the Night subfolder, is not
        // counted. The folder carries harbour's updated date.
        assertEquals(3000, tripFolder.getSize());
        assertEquals(2000000000L, tripFolder.getDateAdded());
    }

    @Test
    public void aFolderHoldsItsOwnVideosWithoutItsSubfolders() {
        List<VideoInfo> inTrip = new MediaScanner(context).getVideosInFolder(trip);

        assertEquals(2, inTrip.size());
        named(inTrip, "beach");
        named(inTrip, "harbour");
        // Night holds only fireworks.
        assertEquals(1, new MediaScanner(context).getVideosInFolder(night).size());
    }

    @Test
    public void deleteRemovesTheFilesAndTheRows() {
        MediaScanner scanner = new MediaScanner(context);
        VideoInfo beach = named(scanner.scanVideos(), "beach");

        scanner.deleteVideos(Collections.singletonList(beach));
        assertFalse(new File(beach.getPath()).exists());
        assertEquals(2, scanner.scanVideos().size());

        VideoInfo harbour = named(scanner.scanVideos(), "harbour");
        // Deleting the Trip folder removes harbour but leaves fireworks in its subfolder, so one
        // video remains.
        scanner.deleteFolders(Arrays.asList(trip));
        assertFalse(new File(harbour.getPath()).exists());
        List<VideoInfo> left = scanner.scanVideos();
        assertEquals(1, left.size());
        assertEquals("fireworks", left.get(0).getTitle());
    }

    @Test
    public void sizesStepByUnitsOf1024Or1000() {
        // With false, sizes step by 1024 and use KiB and MiB; with true, they step by 1000 and use
        // kB and GB. So 1000 B stays bytes in the first case and becomes "1.0 kB" in the second,
        // 1536/1024 = 1.5, and 2500000000/1000³ = 2.5.
        assertEquals("999 B", FileSizeFormat.format(999, false));
        assertEquals("1000 B", FileSizeFormat.format(1000, false));
        assertEquals("1.0 kB", FileSizeFormat.format(1000, true));
        assertEquals("1.5 KiB", FileSizeFormat.format(1536, false));
        assertEquals("1.0 MiB", FileSizeFormat.format(1048576, false));
        assertEquals("2.5 GB", FileSizeFormat.format(2500000000L, true));
    }
}
