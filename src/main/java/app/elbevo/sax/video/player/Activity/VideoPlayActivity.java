/*
 * Plays one entry of a video list full screen and steps through the list on request. onCreate
 * reads the list and index sent by VideoActivity, or a plain data URI, and registers for surface
 * events; once the surface exists, initPlayer builds the MediaPlayer and PlayerController, binds
 * the display and prepares synchronously, and onPrepared picks the orientation, starts playback
 * and shows the controls. PlayerController drives playback through the PlayerControlListener
 * methods here, while scaleMode and the video size feed every ResizeSurfaceView layout. Destroying
 * the surface pauses the player and recreating it resumes; closing or destroying the screen
 * releases it.
 */
package app.elbevo.sax.video.player.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.elbevo.sax.video.player.R;
import app.elbevo.sax.video.player.VideoPlayer.ResizeSurfaceView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;
import unnamed.PlayerController;
import unnamed.UriHelper;
import unnamed.VideoInfo;

public class VideoPlayActivity extends Activity
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
        PlayerController.PlayerControlListener {

    ResizeSurfaceView surfaceView;
    Uri videoUri;
    MediaPlayer mediaPlayer;
    private int videoWidth;
    private int videoHeight;
    /**
     * Current scale mode passed to every setVideoLayout call; setScaleMode replaces it, and
     * onZoomChanged passes it along with the new mode.
     */
    private String scaleMode = "Fit Screen";
    private View loadingView;
    private String videoPath;
    private View videoContainer;
    PlayerController playerController;
    private String videoTitle;
    private List<VideoInfo> videoList = new ArrayList<VideoInfo>();
    /**
     * Index into videoList of the video on screen; playNext and playPrevious move it before
     * calling loadCurrentVideo.
     */
    private int currentIndex;

    /**
     * Set by onCompletion and cleared by onPrepared and resumeVideo, so the controller can tell a
     * finished video from a paused one.
     */
    private boolean completed;

    class ControlClickListener implements View.OnClickListener {
        VideoPlayActivity activity;

        ControlClickListener(VideoPlayActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.playerController.togglePlayback();
        }
    }

    /**
     * Switches to videoList[currentIndex]. The first call builds the player; later calls reset and
     * reuse it. prepare() is synchronous and ends in onPrepared, which starts playback; a video
     * that cannot be opened closes the screen.
     */
    private void loadCurrentVideo() {
        videoPath = videoList.get(currentIndex).getPath();
        videoTitle = videoList.get(currentIndex).getTitle();

        videoUri = UriHelper.fromFile(this, new File(videoPath));

        playerController.setVideoTitle(videoTitle);
        if (mediaPlayer == null) {
            initPlayer();
        } else {
            // reset returns the player to the idle state, the only state where setDataSource is
            // allowed, so the same instance can take the next file.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(this, videoUri);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                onCloseRequested();
            }
        }

    }

    private void releasePlayer() {
        // Nulling the field makes the getters report 0 and false, and makes repeated calls, such
        // as onCloseRequested followed by onDestroy, do nothing.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initPlayer() {
        surfaceView.getHolder().addCallback(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // The activity is both context and listener, so the controller's buttons call back into
        // pauseVideo, seekTo, playNext and the other methods here.
        playerController = new PlayerController.PlayerControllerBuilder(this, this)
                .setVideoTitle(videoTitle)
                .setSurfaceView(surfaceView)
                .setSeekEnabled(true)
                .setOrientationEnabled(true)
                .setVolumeEnabled(true)
                .attachTo((FrameLayout) findViewById(R.id.controller));

        // Any setup failure releases the player and leaves mediaPlayer null, and the branch below
        // then finishes the activity.
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(this, videoUri);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            releasePlayer();
        } catch (SecurityException e) {
            e.printStackTrace();
            releasePlayer();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            releasePlayer();
        } catch (IOException e) {
            e.printStackTrace();
            releasePlayer();
        }
        // Binds the surface before prepare, so video frames have a place to draw once playback
        // starts. A source that cannot be opened or prepared closes the screen, as a missing path
        // does.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceView.getHolder());
            try {
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                onCloseRequested();
            }
        } else {
            finish();
        }
    }

    @Override
    public void setScaleMode(String scaleMode) {
        this.scaleMode = scaleMode;
        surfaceView.setVideoLayout(DisplayUtils.getScreenWidth(this, "pixel"),
                DisplayUtils.getScreenHeight(this, "pixel"), videoWidth,
                videoHeight, this.scaleMode);
    }

    @Override
    public void onCloseRequested() {
        releasePlayer();
        finish();
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public int getCurrentPosition() {
        // Guarded because the player is null before the surface exists and after release, while
        // the controller may still ask.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercent() {
        return 0;
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @SuppressLint("WrongConstant")
    public boolean isPortrait() {
        // Compares the requested orientation, not the current one; onPrepared and
        // toggleOrientation are what set it.
        return this.getRequestedOrientation()
                == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void playNext() {

        if (videoList.size() != 0) {
            // Wraps past the end: with three videos and currentIndex 2, 3 >= 3, so the index
            // returns to 0.
            if (!((currentIndex + 1 >= videoList.size()) || (videoList.size() == 0))) {
                currentIndex += 1;
                loadCurrentVideo();
            } else {
                currentIndex = 0;
                loadCurrentVideo();
            }
        }
    }

    public void playPrevious() {

        if (videoList.size() != 0) {
            // Does not wrap: at index 0 the index stays 0 and the first video is loaded again.
            if ((currentIndex - 1 >= 0)) {
                currentIndex -= 1;
                loadCurrentVideo();
            } else {
                currentIndex = 0;
                loadCurrentVideo();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player is not restarted; refreshState lets the controller show the finished state.
        completed = true;
        playerController.refreshState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Width and height stay 0 until the first onPrepared, so no layout is computed before the
        // video size is known.
        if (videoWidth > 0 && videoHeight > 0) {
            surfaceView.setVideoLayout(DisplayUtils.getScreenWidth(this, "pixel"),
                    DisplayUtils.getScreenHeight(this, "pixel"), videoWidth,
                    videoHeight, scaleMode);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, which would otherwise throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.l_player_test);

        Intent videoIntent = getIntent();

        Bundle videoInfo = videoIntent.getBundleExtra("video_info");

        // Without the bundle the intent's data URI is played and videoList stays empty, so next
        // and previous do nothing.
        if (videoInfo != null) {
            videoList = (List<VideoInfo>) videoInfo.getSerializable("video_list");
            currentIndex = videoInfo.getInt("video_index");

            videoPath = videoList.get(currentIndex).getPath();
            videoTitle = videoList.get(currentIndex).getTitle();

            // An empty path finishes the activity; finish takes effect after onCreate returns, so
            // the views below are still set up.
            if ((videoPath == null) || videoPath.isEmpty()) {
                this.finish();
            } else {
                videoUri = UriHelper.fromFile(this, new File(videoPath));
            }
        } else {
            videoUri = videoIntent.getData();
        }

        surfaceView = (ResizeSurfaceView) findViewById(R.id.custom_texture_view);
        videoContainer = findViewById(R.id.video_container);
        loadingView = findViewById(R.id.loadingPanel);

        // The player is not built here; surfaceCreated builds it once the surface is ready, so
        // setDisplay gets a valid holder.
        surfaceView.getHolder().addCallback(this);
        videoContainer.setOnClickListener(new ControlClickListener(this));
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onPrepared(MediaPlayer mp) {
        loadingView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        completed = false;

        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();

        // Example: 1920x1080 requests landscape and 1080x1920 portrait; a square 720x720 is not
        // wider than tall and also gets portrait.
        if (videoWidth > videoHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mediaPlayer.start();

        playerController.showControls();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Uses the container's size rather than the screen's, and waits until onPrepared has
        // recorded nonzero dimensions.
        if ((videoHeight > 0) && (videoWidth > 0)) {
            surfaceView.setVideoLayout(videoContainer.getWidth(), videoContainer.getHeight(),
                    mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), scaleMode);
            surfaceView.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }

    @Override
    public void pauseVideo() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(int time) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(time);
        }
    }

    @Override
    public void resumeVideo() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            completed = false;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The first creation builds the player; a recreated surface, for example after returning
        // to the screen, is rebound and playback resumes.
        if (mediaPlayer == null) {
            initPlayer();
        } else {
            mediaPlayer.setDisplay(surfaceView.getHolder());
            mediaPlayer.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With no controller the player was never fully set up or back already cleared it, so it
        // is released; otherwise it is only paused so surfaceCreated can resume it.
        if (playerController == null) {
            releasePlayer();
        } else if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void toggleOrientation() {
        if (isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onZoomChanged(String scaleMode) {
        // Passes both the stored mode and the requested one, then shows the surface's resulting
        // zoom percentage as text.
        surfaceView.setVideoLayout(DisplayUtils.getScreenWidth(this, "pixel"),
                DisplayUtils.getScreenHeight(this, "pixel"),
                mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), this.scaleMode, scaleMode);
        playerController.showZoomText(surfaceView.getZoomPercentage() + "%");
    }

    @Override
    public void onBackPressed() {

        if (playerController != null) {
            // The controller gets the press first; only when it declines is the player stopped and
            // released and the screen left. With no controller the press is ignored.
            if (!playerController.consumeBackPress()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                playerController = null;

                super.onBackPressed();

                finish();
            }
        }
    }
}
