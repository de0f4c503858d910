/*
 * Lists the videos of one folder, or of the whole device when no folder extras arrive, and lets
 * the user play, inspect or delete them. LoadVideosTask scans in the background and installs a
 * VideoAdapter on the main thread. A tap stores the row in videoIndex and either shows a loaded
 * interstitial, whose close handler then starts playback, or starts playback at once; both paths
 * hand the whole list and the index to VideoPlayActivity, and on newer releases they first require
 * the write-settings permission. A multi-choice action mode collects checked rows in checkedVideos
 * for the info dialog and for DeleteVideosTask.
 */
package app.elbevo.sax.video.player.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.elbevo.sax.video.player.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.FileSizeFormat;
import unnamed.MediaScanner;
import unnamed.VideoAdapter;
import unnamed.VideoInfo;

public class VideoActivity extends AppCompatActivity {

    private ListView listView;
    private VideoAdapter adapter;
    /**
     * Mirrors the rows currently checked in the action mode; it is emptied when a new action mode
     * starts and read by the info and delete actions.
     */
    private List<VideoInfo> checkedVideos = new ArrayList<VideoInfo>();
    private Runnable emptyTask = new EmptyRunnable(this);
    private InterstitialAd interstitialAd;

    /**
     * Replaced wholesale by LoadVideosTask; the same list is passed to VideoPlayActivity, so its
     * order defines the indices playback uses.
     */
    private List<VideoInfo> videoList = new ArrayList<>();

    private String folderPath;
    private String folderName;
    /**
     * Set only when the delete action opens its dialog, so DeleteVideosTask and onPause can close
     * the action mode that is showing.
     */
    private ActionMode actionMode;

    Intent playIntent;
    Bundle playBundle;
    /**
     * Row tapped last; kept in a field because playback may be deferred until the interstitial
     * closes, and PlayAfterAdListener needs the same position.
     */
    int videoIndex;


    @Override
    public void onBackPressed() {
        // Always starts a fresh MainActivity and finishes this one, instead of relying on the back
        // stack holding the tab screen.
        Intent gotoMain = new Intent(this, MainActivity.class);
        startActivity(gotoMain);
        finish();
    }

    @SuppressLint({"NewApi", "WrongConstant"})
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, including request code 0 from the write-settings screen; it only
        // warns when the permission is still missing and does not start playback, so the tap has
        // to be repeated.
        if (!Settings.System.canWrite(this)) {
            Toast.makeText(this, "This permission is required.", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadAd() {
        // Requests the next interstitial; called once at startup and again after each ad closes,
        // so a fresh ad can be ready for the following tap.
        interstitialAd.loadAd(new AdRequest.Builder().
                addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_layout);

        //AdMob advertisement
        AdRequest adRequest = new AdRequest.Builder().build();
        final AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(adRequest);

        //AdmobInterstitial initialization
        interstitialAd = new InterstitialAd(getApplicationContext());
        // Without showAds no ad unit or listener is set and no ad is requested, so taps go through
        // the direct playback path.
        if (AppConfig.showAds) {
            interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            interstitialAd.setAdListener(new PlayAfterAdListener());
            loadAd();
        }

        // Extras "path" and "name" select one folder; with neither, LoadVideosTask scans every
        // video and onResume titles the screen "All Videos".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            folderPath = extras.getString("path");
            folderName = extras.getString("name");
        }
        findViewById(R.id.back_btn).setOnClickListener(new BackClickListener());
        listView = (ListView) findViewById(R.id.video_list);

        if (folderName != null) {
            this.setTitle(folderName);
        }

        // The list is filled asynchronously, so adapter stays null until onPostExecute; the
        // listeners set below only use it once rows exist.
        new LoadVideosTask(this).execute();

        listView.setOnItemClickListener(new VideoItemClickListener(this));
        //Add list item selection
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new MultiChoiceListener(this));
    }

    @Override
    public void onPause() {
        // Ends any open action mode so its selection does not outlive the visible screen.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (folderName != null) {
            this.setTitle(folderName);
        } else {
            this.setTitle("All Videos");
        }
        super.onResume();
    }

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    class VideoItemClickListener implements AdapterView.OnItemClickListener {
        VideoActivity activity;

        VideoItemClickListener(VideoActivity activity) {
            this.activity = activity;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Stored before any branch so that both the immediate path and
            // PlayAfterAdListener.onAdClosed start the same row.
            videoIndex = position;
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {

                // From API 25 (N_MR1) playback needs the write-settings permission; without it the
                // app's page in system settings opens and onActivityResult reports the outcome.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

                    if (Settings.System.canWrite(activity)) {
                        playIntent = new Intent(activity, VideoPlayActivity.class);
                        playBundle = new Bundle();

                        playBundle.putInt("video_index", videoIndex);
                        // The keys "video_index" and "video_list" inside the "video_info" bundle
                        // are the ones VideoPlayActivity.onCreate reads, so both sides must change
                        // together. The list is sent as Serializable, so its elements have to be
                        // serializable as well.
                        playBundle.putSerializable("video_list", (Serializable) activity.videoList);

                        playIntent.putExtra("video_info", playBundle);
                        activity.startActivity(playIntent);
                    } else {
                        Toast.makeText(activity, "Permission is required", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, 0);
                    }
                } else {
                    playIntent = new Intent(activity, VideoPlayActivity.class);
                    playBundle = new Bundle();

                    playBundle.putInt("video_index", videoIndex);
                    playBundle.putSerializable("video_list", (Serializable) activity.videoList);

                    playIntent.putExtra("video_info", playBundle);
                    activity.startActivity(playIntent);
                }
            }
        }
    }

    class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        VideoActivity activity;

        private LoadVideosTask(VideoActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Both extras missing means the device-wide scan; any other case asks for one folder
            // by folderPath.
            if ((folderPath == null) && (folderName == null)) {
                activity.videoList = new MediaScanner(activity)
                        .scanVideos();
            } else {
                activity.videoList = new MediaScanner(activity)
                        .getVideosInFolder(folderPath);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread, where the ListView may be touched, and wraps the list just
            // assigned in doInBackground.
            activity.adapter = new VideoAdapter(activity, videoList);
            activity.listView.setAdapter(adapter);
            super.onPostExecute(result);
        }
    }

    class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {
        private int selectedCount = 0;

        VideoActivity activity;

        MultiChoiceListener(VideoActivity activity) {
            this.activity = activity;
        }

        @SuppressLint("WrongConstant")
        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            View view;
            switch (item.getItemId()) {
                case R.id.info:
                    FloatingActionButton closeButton;
                    // Exactly one checked row shows its full details; zero or several rows show
                    // the short layout with a count and a summed size.
                    if (activity.checkedVideos.size() == 1) {
                        view = LayoutInflater.from(activity).inflate(R.layout.video_info, null);

                        TextView videoTitle = (TextView) view
                                .findViewById(R.id.ty_info_oneFile);
                        TextView fileName = (TextView) view
                                .findViewById(R.id.ty_info_fileName);
                        TextView filePath = (TextView) view
                                .findViewById(R.id.ty_info_filePath);
                        TextView fileFolder = (TextView) view
                                .findViewById(R.id.ty_info_fileFolder);
                        TextView fileDuration = (TextView) view
                                .findViewById(R.id.ty_info_fileDuration);
                        TextView fileResolution = (TextView) view
                                .findViewById(R.id.ty_info_fileResolution);
                        TextView fileDate = (TextView) view
                                .findViewById(R.id.ty_info_fileDate);

                        TextView fileExtension = (TextView) view
                                .findViewById(R.id.ty_info_fileSize);
                        closeButton = (FloatingActionButton) view
                                .findViewById(R.id.btn_confirmOk);

                        if (checkedVideos.get(0) != null) {
                            videoTitle.setText(checkedVideos.get(0).getTitle());
                            fileName.setText(checkedVideos.get(0).getFileName());
                            filePath.setText(checkedVideos.get(0).getPath());
                            fileFolder.setText(checkedVideos.get(0).getFolderPath());
                            fileDuration.setText(checkedVideos.get(0).getDuration());
                            fileResolution.setText(checkedVideos.get(0).getResolution());
                            fileDate.setText(checkedVideos.get(0).getDateAdded());
                            fileExtension.setText(checkedVideos.get(0).getFormat());

                        } else {
                            Toast.makeText(activity, "Size " + checkedVideos.size(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        view = LayoutInflater.from(activity).inflate(R.layout.video_info_sm, null);

                        TextView totalSize = (TextView) view
                                .findViewById(R.id.ty_info_fileSize);
                        closeButton = (FloatingActionButton) view
                                .findViewById(R.id.btn_confirmOk);

                        TextView fileCount = (TextView) view.findViewById(R.id.ty_info_filesTotal);
                        fileCount.setText("" + checkedVideos.size());

                        // Example: two checked videos of 1,000 and 2,500 bytes give a total of
                        // 3500, which FileSizeFormat turns into the displayed text.
                        long total = 0;
                        for (VideoInfo video : checkedVideos) {
                            total += video.getSize();
                        }
                        totalSize.setText(FileSizeFormat.format(total, false));
                    }

                    final Dialog infoDialog = new Dialog(activity);
                    infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    infoDialog.setContentView(view);

                    infoDialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    // Looks up the platform title divider by name and hides it when present; the
                    // null check covers a dialog that has no such view.
                    int dividerId = infoDialog.getContext().getResources()
                            .getIdentifier("android:id/titleDivider", null,
                                    null);
                    View divider = infoDialog.findViewById(dividerId);
                    if (divider != null) {
                        divider.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    }
                    infoDialog.show();
                    closeButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            infoDialog.dismiss();
                        }
                    });
                    break;
                case R.id.delete:

                    view = LayoutInflater.from(activity)
                            .inflate(R.layout.delete_video, null);
                    TextView messageTv = (TextView) view
                            .findViewById(android.support.design.R.id.message);
                    TextView titleTv = (TextView) view.findViewById(R.id.tv_title);
                    titleTv.setText(activity.getResources().getString(R.string.delete_video));
                    messageTv.setText(activity.getResources().getString(R.string.confirm_delete));
                    Button confirmBtn = (Button) view.findViewById(R.id.btn_confirmOk);
                    Button cancelBtn = (Button) view
                            .findViewById(R.id.btn_confirmCancel);
                    final Dialog deleteDialog = new Dialog(activity);
                    deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    deleteDialog.setContentView(view);
                    deleteDialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dividerId = deleteDialog.getContext().getResources()
                            .getIdentifier("android:id/titleDivider", null,
                                    null);
                    divider = deleteDialog.findViewById(dividerId);

                    if (divider != null) {
                        divider.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    }
                    deleteDialog.show();
                    // Remembered so DeleteVideosTask.onPostExecute can finish this same mode after
                    // the files are gone.
                    activity.actionMode = mode;

                    confirmBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The task copies checkedVideos when it is constructed, so later
                            // changes to the selection do not alter what is deleted.
                            new DeleteVideosTask().execute();
                            deleteDialog.dismiss();
                        }

                    });
                    cancelBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();
                        }
                    });
            }

            // The mode is not finished here; the delete path closes it only when its task
            // completes, and the info dialog leaves it open.
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Counter and list are reset together so the title count matches checkedVideos from
            // the first check.
            selectedCount = 0;
            // a new selection starts empty
            activity.checkedVideos.clear();
            MenuInflater inflater = activity.getMenuInflater();
            inflater.inflate(R.menu.management_action, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            activity.adapter.clearSelection();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position,
                                              long id, boolean checked) {
            if (checked) {
                // Example: checking rows 2 and 5 and then unchecking row 2 leaves one entry and
                // the title "1 selected". remove drops the first element equal to the adapter
                // item.
                activity.checkedVideos.add((VideoInfo) activity.adapter.getItem(position));
                selectedCount++;
            } else {
                activity.checkedVideos.remove(activity.adapter.getItem(position));
                selectedCount--;
            }
            // Marks the row in the adapter for highlighting; onDestroyActionMode clears these
            // marks when the mode ends.
            activity.adapter.setSelected(position, checked);

            mode.setTitle(selectedCount + " selected");
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu did not change, so it is not refreshed.
            return false;
        }

    }

    /**
     * Deletes the videos selected when it was made through MediaScanner; onPostExecute, on the main
     * thread, then drops them from the adapter and redraws the list.
     */
    class DeleteVideosTask extends AsyncTask<Void, Void, Void> {
        private final List<VideoInfo> videos = new ArrayList<>(checkedVideos);

        @Override
        protected Void doInBackground(Void... params) {
            new MediaScanner(VideoActivity.this).deleteVideos(videos);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            adapter.removeVideos(videos);
            adapter.notifyDataSetChanged();
            // Finishing the action mode runs onDestroyActionMode, which clears the adapter's
            // selection marks.
            actionMode.finish();
            super.onPostExecute(result);
        }

    }

    class EmptyRunnable implements Runnable {

        VideoActivity activity;

        EmptyRunnable(VideoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {

        }
    }

    class PlayAfterAdListener extends AdListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onAdClosed() {
            // Same gate as the tap handler: API 25 and up need the write-settings permission
            // before playback, otherwise the settings page opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

                if (Settings.System.canWrite(VideoActivity.this)) {
                    playIntent = new Intent(VideoActivity.this, VideoPlayActivity.class);
                    playBundle = new Bundle();

                    playBundle.putInt("video_index", videoIndex);
                    playBundle.putSerializable("video_list", (Serializable) videoList);

                    playIntent.putExtra("video_info", playBundle);
                    startActivity(playIntent);
                } else {
                    Toast.makeText(VideoActivity.this, "Permission is required", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 0);
                }
            } else {
                playIntent = new Intent(VideoActivity.this, VideoPlayActivity.class);
                playBundle = new Bundle();

                playBundle.putInt("video_index", videoIndex);
                playBundle.putSerializable("video_list", (Serializable) videoList);

                playIntent.putExtra("video_info", playBundle);
                startActivity(playIntent);
            }
            // Requests the next ad after every close, whichever branch ran, so later taps can show
            // one again.
            loadAd();
        }

        @Override
        public void onAdOpened() {
        }
    }


}
