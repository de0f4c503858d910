/*
 * Robolectric tests drive the home activity the way a user would and check what it shows, starts
 * and deletes. Before each test, three videos are added in two folders, and background scans are
 * set to run at once on the calling thread. Each test starts MainActivity, which fills the shared
 * home field; tab() finds a tab's list in it, and the Screens helpers tap rows, select rows, press
 * menu items and answer dialogs. Results are read back from started intents, dialog texts, files
 * on disk and adapter counts, so startHome must run before tab().
 */
package app.elbevo.sax.video.player;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.widget.ListView;

import app.elbevo.sax.video.player.Activity.MainActivity;
import app.elbevo.sax.video.player.Activity.VideoActivity;
import app.elbevo.sax.video.player.Activity.VideoPlayActivity;
import app.elbevo.sax.video.player.Fragment.FolderFragment;
import app.elbevo.sax.video.player.Fragment.VideoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.FolderItem;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity home;
    /**
     * Path that addVideo returns for beach.mp4; its parent is the Trip folder path, which the
     * folder intent and the folder info dialog must show.
     */
    private String beach;

    @Before
    public void addVideos() throws IOException {
        // Each AsyncTask's background work runs inline when it is executed, so the scans have
        // finished by the time setup() returns; individual tests swap this executor for their own.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppConfig.showAds = false;
        // Sizes are 4000, 1000 and 2000 bytes, and durations are in milliseconds, so beach's 65000
        // shows as "1:05". The Trip folder sums to 3000 bytes, shown as "2.9 KiB", and both
        // folders sum to 7000 bytes, shown as "6.8 KiB" (7000/1024 ≈ 6.84).
        addVideo(context, "DCIM/Camera", "birthday.mp4", 4000, 185000, "1920x1080");
        beach = addVideo(context, "Movies/Trip", "beach.mp4", 1000, 65000, "1280x720");
        addVideo(context, "Movies/Trip", "harbour.mp4", 2000, 3723000, "1280x720");
    }

    private void startHome() {
        // setup() takes the activity through create, start and resume; idle() then drains the main
        // looper so the scan results posted there reach both adapters.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * Searches the attached fragments for one of the given class and returns its list. If none is
     * attached it throws AssertionError naming the type, so the test fails with a clear message.
     */
    private ListView tab(Class<? extends Fragment> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (ListView) fragment.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /**
     * Takes the oldest started intent the shadow application has not yet handed out, so repeated
     * calls return intents in start order.
     */
    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void homeShowsItsToolbarAndTheFolderThenTheVideoTab() {
        startHome();

        assertEquals("Video Player", home.getSupportActionBar().getTitle());
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("FOLDER", tabs.getTabAt(0).getText());
        assertEquals("VIDEO", tabs.getTabAt(1).getText());
        // Two folder rows, Camera and Trip, and three video rows; the tests below rely on row 1
        // being Trip.
        assertEquals(2, tab(FolderFragment.class).getAdapter().getCount());
        assertEquals("Trip", ((FolderItem) tab(FolderFragment.class).getAdapter().getItem(1)).getName());
        assertEquals(3, tab(VideoFragment.class).getAdapter().getCount());
    }

    @Test
    public void bothTabsFinishTheirScansAfterHomeHasClosed() {
        // Scan work is collected here rather than run, so every scan is still pending when the
        // activity is destroyed below.
        List<Runnable> scans = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        ListView folders = tab(FolderFragment.class);
        ListView videos = tab(VideoFragment.class);

        // Runs the scans only after destroy, then idles to deliver their results. The lists
        // captured earlier must still be filled, which shows the tabs accept results after the
        // home screen has gone.
        controller.pause().stop().destroy();
        for (Runnable scan : scans) {
            scan.run();
        }
        idle();
        assertEquals(2, folders.getAdapter().getCount());
        assertEquals(3, videos.getAdapter().getCount());
    }

    @Test
    public void aFolderTapOpensItsScreenWithAdsOffAndAfterTheAd() {
        // Runs the same checks once with ads off and once with ads on. Each pass starts a fresh
        // home, and started() consumes that pass's intent.
        for (boolean ads : new boolean[]{false, true}) {
            AppConfig.showAds = ads;
            startHome();
            tap(tab(FolderFragment.class), 1);

            Intent opened = started();
            assertEquals(VideoActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(new File(beach).getParent(), opened.getStringExtra("path"));
            assertEquals("Trip", opened.getStringExtra("name"));
            assertTrue(home.isFinishing());
        }
    }

    @Test
    public void aVideoTapPlaysItWithTheWholeListOrAsksForWriteSettings() {
        for (boolean ads : new boolean[]{false, true}) {
            AppConfig.showAds = ads;
            startHome();
            tap(tab(VideoFragment.class), 1);

            Intent play = started();
            assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
            Bundle info = play.getBundleExtra("video_info");
            // The player receives the tapped row's index together with the whole list, not just
            // the one video; at index 1 that is beach.
            assertEquals(1, info.getInt("video_index"));
            List<VideoInfo> list = (List<VideoInfo>) info.getSerializable("video_list");
            assertEquals(3, list.size());
            assertEquals(beach, list.get(1).getPath());
        }

        // Sets the write-settings app op to errored. The next tap happens on the home left from
        // the ads-on pass, so the player is not started; the tap shows a toast and opens the
        // system write-settings screen instead.
        denyWriteSettings();
        tap(tab(VideoFragment.class), 1);
        assertEquals("Permission is required", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started().getAction());
    }

    @Test
    public void folderInfoShowsOneFolderOrTheCountAndSummedSize() {
        startHome();
        ListView folders = tab(FolderFragment.class);

        // Checking row 1 starts the list's multi-choice action mode, whose title counts the
        // checked rows.
        ActionMode mode = select(folders, 1, true);
        assertEquals("1 selected", mode.getTitle());
        Dialog info = press(folders, R.id.action_info);
        assertEquals("Trip", text(info, R.id.nameDirConst));
        assertEquals(new File(beach).getParent(), text(info, R.id.nameDirInfo));
        assertTrue(text(info, R.id.dateAddedDirInfo).matches("\\d+"));
        // One folder selected: Trip's 1000 + 2000 = 3000 bytes is 3000/1024 ≈ 2.93, which shows as
        // "2.9 KiB".
        assertEquals("2.9 KiB", text(info, R.id.sizeDirInfo));
        click(info, R.id.button1);
        assertFalse(info.isShowing());

        // Adding row 0 reuses the same action mode. The dialog for two folders shows only the
        // count and the summed 7000 bytes.
        select(folders, 0, true);
        assertEquals("2 selected", mode.getTitle());
        info = press(folders, R.id.action_info);
        assertEquals("2", text(info, R.id.selected_fd));
        assertEquals("6.8 KiB", text(info, R.id.size_total));
        // Unchecking one row updates the title and keeps the mode open while any row stays
        // checked.
        select(folders, 0, false);
        assertEquals("1 selected", mode.getTitle());
    }

    @Test
    public void folderDeleteRemovesItsVideosOnConfirmAndNothingOnCancel() {
        startHome();
        ListView folders = tab(FolderFragment.class);
        select(folders, 1, true);

        Dialog ask = press(folders, R.id.action_delete);
        assertEquals(context.getString(R.string.delete), text(ask, R.id.alertTitle));
        // button2 cancels: the file stays, the row stays and the action mode stays open for
        // another action.
        click(ask, R.id.button2);
        assertFalse(ask.isShowing());
        assertTrue(new File(beach).exists());
        assertEquals(2, folders.getAdapter().getCount());
        assertNotNull(mode(folders));

        // From here on, every background step is followed by a check that the list's own count
        // still matches its adapter, made before the main thread posts the result.
        checkListBeforePostStep(folders);
        click(press(folders, R.id.action_delete), R.id.button1);
        assertFalse(new File(beach).exists());
        // Only birthday.mp4 remains in the media store after Trip's two videos are deleted; the
        // finished delete also ends the action mode.
        assertEquals(1, new MediaScanner(context).scanVideos().size());
        assertEquals(1, folders.getAdapter().getCount());
        assertNull(mode(folders));
    }

    @Test
    public void videoInfoShowsOneVideoOrTheCountAndSummedSize() {
        startHome();
        ListView videos = tab(VideoFragment.class);

        select(videos, 1, true);
        Dialog info = press(videos, R.id.info);
        // The name is the title without its extension; size, type, the 65000 ms duration and the
        // resolution come from addVideo's arguments.
        assertEquals("beach", text(info, R.id.nameVideoInfo));
        assertEquals(beach, text(info, R.id.pathVideoInfo));
        assertFalse(text(info, R.id.dateAddedVideoInfo).isEmpty());
        assertEquals("1000 B", text(info, R.id.sizeVideoInfo));
        assertEquals("video/mp4", text(info, R.id.typeVideoInfo));
        assertEquals("1:05", text(info, R.id.durationVideoInfo));
        assertEquals("1280x720", text(info, R.id.resolVideoInfo));
        assertEquals("1000 B", text(info, R.id.size_total));
        click(info, R.id.button1);
        assertFalse(info.isShowing());

        // Adding row 2 gives a summed 3000 bytes ("2.9 KiB"), so row 2 is the 2000-byte
        // harbour.mp4 and not the 4000-byte birthday.mp4.
        ActionMode mode = select(videos, 2, true);
        assertEquals("2 selected", mode.getTitle());
        info = press(videos, R.id.info);
        assertEquals("2", text(info, R.id.selected_fd));
        assertEquals("2.9 KiB", text(info, R.id.size_total));
    }

    @Test
    public void videoDeleteRemovesItOnConfirmAndNothingOnCancel() {
        startHome();
        ListView videos = tab(VideoFragment.class);
        select(videos, 1, true);

        Dialog ask = press(videos, R.id.delete);
        assertEquals(context.getString(R.string.delete_title1), text(ask, R.id.alertTitle));
        click(ask, R.id.button2);
        assertTrue(new File(beach).exists());
        assertEquals(3, videos.getAdapter().getCount());

        checkListBeforePostStep(videos);
        // Confirming with button1 deletes the file and the row, leaves two videos and ends the
        // action mode.
        click(press(videos, R.id.delete), R.id.button1);
        assertFalse(new File(beach).exists());
        assertEquals(2, new MediaScanner(context).scanVideos().size());
        assertEquals(2, videos.getAdapter().getCount());
        assertNull(mode(videos));
    }
}
