/*
 * Robolectric tests for VideoActivity that add three videos to the media store, two in Movies/Trip
 * and one in its Night subfolder, then open the screen with or without a folder in its intent.
 * They check the title and row count, that back starts MainActivity, and that a tap starts
 * VideoPlayActivity with the folder's list and the tapped index. They also check the info dialog
 * for one and for two selected rows, and deleting on confirm versus on cancel. AsyncTasks run
 * inline and idle() follows each open, so the list is filled before any assertion.
 */
package app.elbevo.sax.video.player;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ActionMode;
import android.widget.ListView;

import app.elbevo.sax.video.player.Activity.MainActivity;
import app.elbevo.sax.video.player.Activity.VideoActivity;
import app.elbevo.sax.video.player.Activity.VideoPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.AppConfig;
import unnamed.MediaScanner;
import unnamed.VideoInfo;

import static app.elbevo.sax.video.player.Launcher.addVideo;
import static app.elbevo.sax.video.player.Screens.checkListBeforePostStep;
import static app.elbevo.sax.video.player.Screens.click;
import static app.elbevo.sax.video.player.Screens.denyWriteSettings;
import static app.elbevo.sax.video.player.Screens.idle;
import static app.elbevo.sax.video.player.Screens.mode;
import static app.elbevo.sax.video.player.Screens.press;
import static app.elbevo.sax.video.player.Screens.select;
import static app.elbevo.sax.video.player.Screens.tap;
import static app.elbevo.sax.video.player.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The folder screen: one folder's videos, or all videos when no folder is passed.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private VideoActivity screen;
    private ListView list;
    private String beach;
    private String harbour;

    @Before
    public void addVideos() throws IOException {
        // Runs AsyncTasks on the calling thread, so their results are ready without waiting on a
        // background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With ads off, a tap opens the next screen at once, so started() can see it right away.
        AppConfig.showAds = false;
        // Sizes 1000 and 2000 bytes and durations 65000 and 3723000 ms feed the size and duration
        // checks below.
        beach = addVideo(context, "Movies/Trip", "beach.mp4", 1000, 65000, "1280x720");
        harbour = addVideo(context, "Movies/Trip", "harbour.mp4", 2000, 3723000, "640x480");
        // This video sits one level deeper, so the Trip folder must leave it out and "All Videos"
        // must include it.
        addVideo(context, "Movies/Trip/Night", "fireworks.mp4", 4000, 42000, "720x1280");
    }

    private void open(String name) {
        Intent intent = new Intent(context, VideoActivity.class);
        if (name != null) {
            // The folder passed is the parent of beach, which is the Trip folder.
            intent.putExtra("path", new File(beach).getParent()).putExtra("name", name);
        }
        screen = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        idle();
        list = (ListView) screen.findViewById(R.id.video_list);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next started
     * activity.
     */
    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aFolderListsJustItsVideosUnderItsNameAndBackGoesHome() {
        open("Trip");
        assertEquals("Trip", screen.getTitle());
        // Two rows, because fireworks lives in the Night subfolder.
        assertEquals(2, list.getAdapter().getCount());
        // Rows come in path order, so harbour.mp4 follows beach.mp4.
        assertEquals(harbour, ((VideoInfo) list.getAdapter().getItem(1)).getPath());

        screen.findViewById(R.id.back_btn).performClick();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        open(null);
        assertEquals("All Videos", screen.getTitle());
        // With no folder extra, the screen lists all three videos.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void aTapPlaysTheVideoWithTheFolderListOrAsksForWriteSettings() {
        // The same play intent is expected with ads both off and on.
        for (boolean ads : new boolean[]{false, true}) {
            AppConfig.showAds = ads;
            open("Trip");
            tap(list, 1);

            Intent play = started();
            assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
            Bundle info = play.getBundleExtra("video_info");
            // The index matches the tapped row, and the list holds just the folder's two videos.
            assertEquals(1, info.getInt("video_index"));
            assertEquals(2, ((List<VideoInfo>) info.getSerializable("video_list")).size());
        }

        AppConfig.showAds = false;
        open("Trip");
        // Once write settings are denied, the tap shows a toast and opens the system's
        // write-settings screen instead of the player.
        denyWriteSettings();
        tap(list, 1);
        assertEquals("Permission is required", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started().getAction());
    }

    @Test
    public void infoShowsOneVideoOrTheCountAndSummedSize() {
        open("Trip");

        ActionMode mode = select(list, 0, true);
        assertEquals("1 selected", mode.getTitle());
        Dialog info = press(list, R.id.info);
        assertEquals("beach", text(info, R.id.ty_info_oneFile));
        assertEquals("beach.mp4", text(info, R.id.ty_info_fileName));
        assertEquals(beach, text(info, R.id.ty_info_filePath));
        assertEquals(new File(beach).getParent(), text(info, R.id.ty_info_fileFolder));
        // 65000 ms is 65 s, which shows as 1:05.
        assertEquals("1:05", text(info, R.id.ty_info_fileDuration));
        assertEquals("1280x720", text(info, R.id.ty_info_fileResolution));
        assertFalse(text(info, R.id.ty_info_fileDate).isEmpty());
        assertEquals("mp4", text(info, R.id.ty_info_fileSize));
        click(info, R.id.btn_confirmOk);
        assertFalse(info.isShowing());

        select(list, 1, true);
        assertEquals("2 selected", mode.getTitle());
        info = press(list, R.id.info);
        assertEquals("2", text(info, R.id.ty_info_filesTotal));
        // 1000 + 2000 = 3000 bytes, and 3000 / 1024 ≈ 2.93, which shows as "2.9 KiB".
        assertEquals("2.9 KiB", text(info, R.id.ty_info_fileSize));
        // Unselecting a row updates the action mode title as well.
        select(list, 1, false);
        assertEquals("1 selected", mode.getTitle());
    }

    @Test
    public void deleteRemovesTheVideoOnConfirmAndNothingOnCancel() {
        open("Trip");
        select(list, 0, true);

        Dialog ask = press(list, R.id.delete);
        assertEquals(context.getString(R.string.delete_video), text(ask, R.id.tv_title));
        assertEquals(context.getString(R.string.confirm_delete), text(ask, R.id.message));
        // Cancel leaves both the file and the row in place.
        click(ask, R.id.btn_confirmCancel);
        assertTrue(new File(beach).exists());
        assertEquals(2, list.getAdapter().getCount());

        checkListBeforePostStep(list);
        click(press(list, R.id.delete), R.id.btn_confirmOk);
        assertFalse(new File(beach).exists());
        // A fresh scan finds only harbour and fireworks now that beach is gone.
        assertEquals(2, new MediaScanner(context).scanVideos().size());
        assertEquals(1, list.getAdapter().getCount());
        // After the delete, the action mode has ended.
        assertNull(mode(list));
    }
}
