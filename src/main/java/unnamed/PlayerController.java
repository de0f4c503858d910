/*
 * Builds an overlay of playback controls inside a given frame and drives the player only through
 * PlayerControlListener. PlayerControllerBuilder collects the options, and attachTo inflates the
 * layout into the frame and wires the buttons, the seek bar, the volume bar and the surface touch.
 * While the controls show, one main-thread Handler reposts refreshTask every second to pull state
 * from the listener and holds hideTask to hide them; showControls restarts both tasks and
 * hideControls cancels both. Clicks go through onClick, which forwards to the listener and
 * restarts the timers, except for Close.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.elbevo.sax.video.player.R;

/**
 * The player's controls over the video: title, Previous, Play/Pause, Next, a seek bar with the
 * times, Rotate, Scale, Close and a volume bar. They show on a touch of the video and hide
 * after three seconds.
 */
public class PlayerController implements View.OnClickListener {

    /**
     * What the controls drive: the player screen.
     */
    public interface PlayerControlListener {
        void setScaleMode(String scaleMode);

        void onCloseRequested();

        int getCurrentPosition();

        int getBufferPercent();

        int getDuration();

        boolean isCompleted();

        boolean isPlaying();

        void pauseVideo();

        void seekTo(int time);

        void resumeVideo();

        void toggleOrientation();

        void onZoomChanged(String scaleMode);

        void playNext();

        void playPrevious();
    }

    /**
     * The order sets the cycle of the Scale button; scaleIndex starts at 0, so the first tap moves
     * from "Fit Screen" to "Stretch". These strings are the same ones ResizeSurfaceView compares
     * against.
     */
    private static final String[] SCALE_MODES = {"Fit Screen", "Stretch", "Original"};
    /**
     * Both delays are in milliseconds for Handler.postDelayed: the controls hide after 3 s, and
     * the views refresh every 1 s.
     */
    private static final int HIDE_DELAY = 3000;
    private static final int REFRESH_DELAY = 1000;

    private final PlayerControlListener listener;
    private final View controls;
    private final TextView titleView;
    private final TextView zoomText;
    private final TextView positionText;
    private final TextView durationText;
    private final SeekBar seekBar;
    private final Button playButton;
    private final Button scaleButton;
    /**
     * Bound to the main looper, so both tasks run on the UI thread and may touch the views
     * directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int scaleIndex;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    /**
     * Reposts itself after every run, so it keeps refreshing until removeCallbacks cancels it.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshState();
            handler.postDelayed(this, REFRESH_DELAY);
        }
    };

    /**
     * Private, so the only way to create a controller is PlayerControllerBuilder.attachTo.
     */
    private PlayerController(final PlayerControllerBuilder builder, FrameLayout frame) {
        listener = builder.listener;
        // Inflating with attachToRoot false lets the frame's layout params apply, and the addView
        // below does the actual attaching.
        controls = LayoutInflater.from(builder.context).inflate(R.layout.player_controller, frame, false);
        frame.addView(controls);
        titleView = (TextView) controls.findViewById(R.id.controller_title);
        zoomText = (TextView) controls.findViewById(R.id.zoom_text);
        positionText = (TextView) controls.findViewById(R.id.position_text);
        durationText = (TextView) controls.findViewById(R.id.duration_text);
        playButton = (Button) controls.findViewById(R.id.btn_play);
        scaleButton = (Button) controls.findViewById(R.id.btn_scale);
        // All six buttons share this one listener, and onClick tells them apart by view id.
        for (int id : new int[]{R.id.btn_previous, R.id.btn_play, R.id.btn_next, R.id.btn_rotate,
                R.id.btn_scale, R.id.btn_close}) {
            controls.findViewById(id).setOnClickListener(this);
        }
        controls.findViewById(R.id.btn_rotate)
                .setVisibility(builder.orientationEnabled ? View.VISIBLE : View.GONE);
        setVideoTitle(builder.videoTitle);

        seekBar = (SeekBar) controls.findViewById(R.id.seek_bar);
        // Builder flags default to false, so seeking stays disabled unless setSeekEnabled(true)
        // was called.
        seekBar.setEnabled(builder.seekEnabled);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // refreshState's setProgress also fires this callback with fromUser false; without
                // this check, every one-second refresh would seek to the current position.
                if (fromUser) {
                    listener.seekTo(progress);
                    // Restarts the three-second hide timer while the user drags.
                    showControls();
                }
            }
        });

        SeekBar volumeBar = (SeekBar) controls.findViewById(R.id.volume_bar);
        if (builder.volumeEnabled) {
            final AudioManager audioManager =
                    (AudioManager) builder.context.getSystemService(Context.AUDIO_SERVICE);
            // The bar is scaled to the music stream's own range, so each step of progress is one
            // volume index.
            volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeBar.setOnSeekBarChangeListener(new SeekBarListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // Flags 0 changes the volume without showing the system's volume UI.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                        showControls();
                    }
                }
            });
        } else {
            volumeBar.setVisibility(View.GONE);
        }

        // The surface is optional; without one, the controls only show through the public methods.
        if (builder.surfaceView != null) {
            builder.surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showControls();
                    // Returning false leaves the touch unconsumed, so other handlers still receive
                    // it.
                    return false;
                }
            });
        }
        // The controls start hidden, and with no tasks queued.
        hideControls();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close hides the controls, which cancels both tasks, and then returns early so
        // showControls does not bring them back.
        if (id == R.id.btn_close) {
            hideControls();
            listener.onCloseRequested();
            return;
        }
        if (id == R.id.btn_play) {
            // togglePlayback already calls showControls, and the return avoids a second call.
            togglePlayback();
            return;
        }
        if (id == R.id.btn_previous) {
            listener.playPrevious();
        } else if (id == R.id.btn_next) {
            listener.playNext();
        } else if (id == R.id.btn_rotate) {
            listener.toggleOrientation();
        } else if (id == R.id.btn_scale) {
            // The index wraps: 0 → 1 → 2 → 0, that is Fit Screen → Stretch → Original → Fit
            // Screen.
            scaleIndex = (scaleIndex + 1) % SCALE_MODES.length;
            String next = SCALE_MODES[scaleIndex];
            scaleButton.setText(next);
            listener.setScaleMode(next);
            // The listener receives both calls with the same mode, setScaleMode first.
            listener.onZoomChanged(next);
        }
        // Every button other than Close and Play restarts the timers here.
        showControls();
    }

    public void setVideoTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Playing: pauses. Completed: starts again from the beginning. Otherwise: resumes.
     */
    public void togglePlayback() {
        if (listener.isPlaying()) {
            listener.pauseVideo();
        } else if (listener.isCompleted()) {
            // Seeking to 0 before resuming makes a finished video play again from the start.
            listener.seekTo(0);
            listener.resumeVideo();
        } else {
            listener.resumeVideo();
        }
        showControls();
    }

    /**
     * Reads the play state, position, duration and buffer from the listener.
     */
    public void refreshState() {
        playButton.setText(listener.isPlaying() ? "Pause" : "Play");
        int duration = listener.getDuration();
        int position = listener.getCurrentPosition();
        // The bar's range is the duration itself, so progress is a position in the same unit as
        // getCurrentPosition.
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        // The long product avoids int overflow; for example, a duration of 3723000 at 40 % buffer
        // gives 148920000 / 100 = 1489200.
        seekBar.setSecondaryProgress((int) ((long) duration * listener.getBufferPercent() / 100));
        positionText.setText(VideoInfo.formatDuration(position));
        durationText.setText(VideoInfo.formatDuration(duration));
    }

    /**
     * Shows the controls, refreshing them every second while they show, and hides them after
     * three seconds.
     */
    public void showControls() {
        controls.setVisibility(View.VISIBLE);
        // Removing both tasks before posting them again stops repeated calls from stacking up
        // parallel refresh loops or early hides.
        handler.removeCallbacks(refreshTask);
        handler.removeCallbacks(hideTask);
        // Running the task directly refreshes the views at once and schedules the next refresh one
        // second later.
        refreshTask.run();
        handler.postDelayed(hideTask, HIDE_DELAY);
    }

    public void showZoomText(String text) {
        zoomText.setText(text);
    }

    /**
     * A back press while the controls show only hides them.
     */
    public boolean consumeBackPress() {
        // Returns true only when it hid the controls, so the caller lets the back press go on when
        // they were already hidden.
        if (controls.getVisibility() == View.VISIBLE) {
            hideControls();
            return true;
        }
        return false;
    }

    private void hideControls() {
        controls.setVisibility(View.GONE);
        handler.removeCallbacks(refreshTask);
        handler.removeCallbacks(hideTask);
    }

    /**
     * Stubs out the two tracking callbacks, so the seek-bar listeners above only implement
     * onProgressChanged.
     */
    private abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    }

    /**
     * Collects the options for PlayerController; the flags default to false and the title and
     * surface to null until set.
     */
    public static class PlayerControllerBuilder {
        private final Context context;
        private final PlayerControlListener listener;
        private String videoTitle;
        private SurfaceView surfaceView;
        private boolean seekEnabled;
        private boolean orientationEnabled;
        private boolean volumeEnabled;

        public PlayerControllerBuilder(Context context, PlayerControlListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public PlayerControllerBuilder setVideoTitle(String videoTitle) {
            this.videoTitle = videoTitle;
            return this;
        }

        public PlayerControllerBuilder setSurfaceView(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public PlayerControllerBuilder setSeekEnabled(boolean seekEnabled) {
            this.seekEnabled = seekEnabled;
            return this;
        }

        public PlayerControllerBuilder setOrientationEnabled(boolean orientationEnabled) {
            this.orientationEnabled = orientationEnabled;
            return this;
        }

        public PlayerControllerBuilder setVolumeEnabled(boolean volumeEnabled) {
            this.volumeEnabled = volumeEnabled;
            return this;
        }

        /**
         * Puts the controls into that frame.
         */
        public PlayerController attachTo(FrameLayout frame) {
            // Each call builds a new controller and adds another controls view to the frame.
            return new PlayerController(this, frame);
        }
    }
}
