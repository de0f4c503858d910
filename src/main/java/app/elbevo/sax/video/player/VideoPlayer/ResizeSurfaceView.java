package app.elbevo.sax.video.player.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * The player's surface, sized for the scale mode: "Fit Screen", "Stretch" or "Original". Its
 * layout centres it in its parent.
 */
public class ResizeSurfaceView extends SurfaceView {

    private int videoWidth;
    private int shownWidth;

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The video's own size.
     */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
    }

    /**
     * "Fit Screen" is the largest size with the video's aspect that fits the screen, "Stretch" the
     * screen's size and "Original" the video's own size. A video without a size is left as it is.
     */
    public void setVideoLayout(int screenWidth, int screenHeight, int videoWidth, int videoHeight,
                               String scaleMode) {
        // A zero or negative side would divide by zero below, so the layout and both stored widths
        // stay as they were.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        int width = videoWidth;
        int height = videoHeight;
        if ("Stretch".equals(scaleMode)) {
            width = screenWidth;
            height = screenHeight;
        } else if ("Fit Screen".equals(scaleMode)) {
            // Compares the two aspects by cross-multiplying in long, so large sizes cannot
            // overflow int. A video wider than the screen fills the width. Example: 1920x1080 on a
            // 1080x1920 screen gives 1080x607.
            if ((long) videoWidth * screenHeight > (long) screenWidth * videoHeight) {
                width = screenWidth;
                height = (int) ((long) screenWidth * videoHeight / videoWidth);
            } else {
                height = screenHeight;
                width = (int) ((long) screenHeight * videoWidth / videoHeight);
            }
        }
        // Kept for getZoomPercentage, which divides the shown width by this one.
        this.videoWidth = videoWidth;
        shownWidth = width;
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    /**
     * Lays the video out for the new mode, when the controller changes it.
     */
    public void setVideoLayout(int screenWidth, int screenHeight, int videoWidth, int videoHeight,
                               String currentMode, String newMode) {
        setVideoLayout(screenWidth, screenHeight, videoWidth, videoHeight, newMode);
    }

    /**
     * The shown width as a whole percentage of the video's own width.
     */
    public int getZoomPercentage() {
        // Example: a video 1280 wide shown 1920 wide gives 150. With no width known it reports
        // 100.
        return videoWidth > 0 ? Math.round(shownWidth * 100f / videoWidth) : 100;
    }
}
