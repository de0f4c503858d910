/*
 * Robolectric tests play videos in the player activity and check its controls. Before each test,
 * three 1000-byte videos named a, b and c are added and registered with the shadow media player as
 * 60000 ms long with no preparation delay, then scanned into videos. A create listener copies
 * videoWidth and videoHeight into every new shadow player, so a test must set those fields before
 * play() to get a differently shaped video. play() and start() launch the activity and act as the
 * surface does; tests then press buttons and read texts, orientation, layout sizes and the private
 * mediaPlayer field.
 */
package app.elbevo.sax.video.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import app.elbevo.sax.video.player.Activity.VideoPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.MediaScanner;
import unnamed.VideoInfo;

import static app.elbevo.sax.video.player.Launcher.addVideo;
import static app.elbevo.sax.video.player.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private List<VideoInfo> videos;
    private VideoPlayActivity screen;
    /**
     * The create listener reads these fields when each player is created, not when it is
     * registered, so later changes affect later players.
     */
    private int videoWidth = 1280;
    private int videoHeight = 720;

    @Before
    public void addVideos() throws IOException {
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            Uri uri = Uri.fromFile(new File(addVideo(context, "Movies", name, 1000, 60000, "1280x720")));
            // Without this registration the shadow player has no media info for the file's data
            // source, and preparing it would not give the 60000 ms duration the tests rely on.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // The tests assume the scan order a, b, c: index 1 is titled "b", and index 2 is the last
        // one for wrapping.
        videos = new MediaScanner(context).scanVideos();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // The shadow keeps the video size in private fields, so the size is set by reflection
            // when each player is created.
            ReflectionHelpers.setField(shadow, "videoWidth", videoWidth);
            ReflectionHelpers.setField(shadow, "videoHeight", videoHeight);
        });
    }

    /**
     * Starts the player as the lists do, then does the phone's part: the surface is created and
     * the prepared video starts.
     */
    private void play(List<VideoInfo> list, int index) {
        // Uses the same extra keys and layout that a tap in the video list sends. The copy into an
        // ArrayList makes the list Serializable whatever type the scan returned.
        Bundle info = new Bundle();
        info.putInt("video_index", index);
        info.putSerializable("video_list", new ArrayList<>(list));
        start(new Intent(context, VideoPlayActivity.class).putExtra("video_info", info));
    }

    private void start(Intent intent) {
        screen = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().visible().get();
        // Screens that finish during setup (an empty path or an unopenable file) skip the surface
        // step.
        if (!screen.isFinishing()) {
            ShadowSurfaceView.FakeSurfaceHolder holder =
                    shadowOf((SurfaceView) view(R.id.custom_texture_view)).getFakeSurfaceHolder();
            // Calls surfaceCreated on every registered callback, as a real surface would; idle()
            // then runs the work that prepares and starts the video.
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            idle();
        }
    }

    private <T extends View> T view(int id) {
        return (T) screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void press(int button) {
        view(button).performClick();
        idle();
    }

    private MediaPlayer player() {
        // Reads the activity's private mediaPlayer field by reflection, so a rename of that field
        // breaks these tests.
        return ReflectionHelpers.getField(screen, "mediaPlayer");
    }

    @Test
    public void playsTheChosenVideoInTheOrientationOfItsShape() {
        play(videos, 1);
        assertEquals(View.GONE, view(R.id.loadingPanel).getVisibility());
        assertTrue(screen.isPlaying());
        assertEquals("b", text(R.id.controller_title));
        // A 1280x720 video is wider than it is tall, so the screen asks for landscape; the
        // 720x1280 player created next asks for portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());

        videoWidth = 720;
        videoHeight = 1280;
        play(videos, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
    }

    @Test
    public void nextWrapsPastTheLastAndPreviousStaysAtTheFirst() {
        // Starts at the last video. Next wraps to a, previous at a stays on a, and next then
        // previous returns to a. The last check shows the player was given a's file again.
        play(videos, 2);
        press(R.id.btn_next);
        assertEquals("a", text(R.id.controller_title));
        assertTrue(screen.isPlaying());
        press(R.id.btn_previous);
        assertEquals("a", text(R.id.controller_title));
        press(R.id.btn_next);
        assertEquals("b", text(R.id.controller_title));
        press(R.id.btn_previous);
        assertEquals("a", text(R.id.controller_title));
        assertEquals(DataSource.toDataSource(context, Uri.fromFile(new File(videos.get(0).getPath()))),
                shadowOf(player()).getDataSource());
    }

    @Test
    public void playPauseTogglesAndAfterTheEndStartsAgainFromTheBeginning() {
        play(videos, 0);
        press(R.id.btn_play);
        assertFalse(screen.isPlaying());
        assertEquals("Play", text(R.id.btn_play));
        press(R.id.btn_play);
        assertTrue(screen.isPlaying());
        assertEquals("Pause", text(R.id.btn_play));

        // Advances the clock 61 seconds, past the 60000 ms duration, so the shadow player reaches
        // completion.
        shadowOf(context.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(screen.isCompleted());
        assertFalse(screen.isPlaying());
        press(R.id.btn_play);
        assertTrue(screen.isPlaying());
        assertFalse(screen.isCompleted());
        // Play after completion restarts from position 0 instead of staying at the end.
        assertEquals(0, screen.getCurrentPosition());
    }

    @Test
    public void scaleResizesTheSurfaceAndShowsTheZoom() {
        play(videos, 0);
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        View surface = view(R.id.custom_texture_view);

        // The first press stretches the surface to the full display and shows the zoom as width ×
        // 100 / 1280, rounded; a 480-pixel-wide display, for example, gives 37.5, shown as "38%".
        press(R.id.btn_scale);
        assertEquals("Stretch", text(R.id.btn_scale));
        assertEquals(display.widthPixels, surface.getLayoutParams().width);
        assertEquals(display.heightPixels, surface.getLayoutParams().height);
        assertEquals(Math.round(display.widthPixels * 100f / 1280) + "%", text(R.id.zoom_text));

        // Original uses the video's own 1280x720 pixels, which is 100%.
        press(R.id.btn_scale);
        assertEquals("Original", text(R.id.btn_scale));
        assertEquals(1280, surface.getLayoutParams().width);
        assertEquals(720, surface.getLayoutParams().height);
        assertEquals("100%", text(R.id.zoom_text));

        // Fit Screen fills the width and keeps 16:9; a 480-pixel width, for example, gives a
        // height of 480 × 720 / 1280 = 270.
        press(R.id.btn_scale);
        assertEquals("Fit Screen", text(R.id.btn_scale));
        assertEquals(display.widthPixels, surface.getLayoutParams().width);
        assertEquals(display.widthPixels * 720 / 1280, surface.getLayoutParams().height);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTallVideoInPortraitShowsEveryButtonWholeOnTheScreen() {
        videoWidth = 720;
        videoHeight = 1280;
        play(videos, 0);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        for (int id : new int[]{R.id.btn_previous, R.id.btn_play, R.id.btn_next, R.id.btn_rotate,
                R.id.btn_scale, R.id.btn_close}) {
            View button = view(id);
            int[] where = new int[2];
            button.getLocationOnScreen(where);
            assertTrue(button.isShown() && button.getWidth() > 0 && button.getHeight() > 0);
            // Only the horizontal fit is checked: each button's left edge and right edge must lie
            // within the screen width.
            assertTrue(where[0] >= 0 && where[0] + button.getWidth() <= screenWidth);
        }
    }

    @Test
    public void rotateFlipsTheOrientation() {
        play(videos, 0);
        // The video is 1280x720, so the screen starts in landscape and each rotate press switches
        // to the other orientation.
        press(R.id.btn_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        press(R.id.btn_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
    }

    @Test
    public void closeAndBackCloseThePlayerAndBackFirstHidesTheControls() {
        play(videos, 0);
        press(R.id.btn_close);
        assertTrue(screen.isFinishing());

        play(videos, 0);
        // The controls container is the play button's grandparent; its visibility is what the
        // first back press changes.
        View controls = (View) view(R.id.btn_play).getParent().getParent();
        assertEquals(View.VISIBLE, controls.getVisibility());
        // The first back press only hides the controls, and the second one finishes the screen.
        screen.onBackPressed();
        assertEquals(View.GONE, controls.getVisibility());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aViewIntentPlaysItsUri() {
        Uri uri = Uri.fromFile(new File(videos.get(2).getPath()));
        // A plain view intent with a file URI, and no bundle, is enough to start playback of that
        // file.
        start(new Intent(Intent.ACTION_VIEW, uri));
        assertTrue(screen.isPlaying());
        assertEquals(DataSource.toDataSource(context, uri), shadowOf(player()).getDataSource());
    }

    @Test
    public void anEmptyPathOrAVideoThatCannotBeOpenedClosesTheScreen() {
        // Clears the video's path by reflection, so the player is started with an empty path and
        // must finish.
        ReflectionHelpers.setField(videos.get(0), "path", "");
        play(videos, 0);
        assertTrue(screen.isFinishing());

        Uri unreadable = Uri.fromFile(new File(context.getFilesDir(), "unreadable.mp4"));
        // Makes setting this data source throw IOException, so the player cannot open the file and
        // closes the screen.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, unreadable),
                new IOException("unreadable"));
        start(new Intent(Intent.ACTION_VIEW, unreadable));
        assertTrue(screen.isFinishing());
    }
}
