/*
 * Lists videos and plays a tapped one by passing the whole playlist and the tapped index to
 * VideoPlayActivity. The list holds either one folder's videos, named by the host activity's path
 * and name extras, or the full media scan. VideoLoadTask fills playlist on a worker thread and
 * sets the adapter on the main thread. Playback first waits for a loaded interstitial to close. On
 * API 23 and up it also needs the system write-settings permission; without it the settings screen
 * opens instead. A multi-choice action mode collects selectedVideos for an info dialog or for a
 * confirmed VideoDeleteTask, which finishes the mode once deletion completes.
 */
package app.elbevo.sax.video.player.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.elbevo.sax.video.player.Activity.VideoPlayActivity;
import app.elbevo.sax.video.player.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.FileSizeFormat;
import unnamed.MediaScanner;
import unnamed.VideoAdapter;
import unnamed.VideoInfo;

public class VideoFragment extends Fragment {

    /**
     * Holds the checked videos in check order. It is cleared when an action mode starts and copied
     * by VideoDeleteTask.
     */
    private List<VideoInfo> selectedVideos = new ArrayList<>();
    /**
     * VideoLoadTask replaces this list. It is sent whole as video_list, so a row position is also
     * the index into it.
     */
    private List<VideoInfo> playlist = new ArrayList<>();
    private VideoAdapter videoAdapter;
    private ListView listView;
    /**
     * folderPath and title come from the activity's extras and stay null without them; loadVideos
     * and onResume branch on them.
     */
    private String folderPath;
    private String title;
    /**
     * Set only when the delete dialog opens. VideoDeleteTask and onPause finish the mode through
     * it.
     */
    private ActionMode actionMode;
    private Handler handler = new Handler();
    private InterstitialAd interstitialAd;
    /**
     * The row of the last tap. VideoAdListener reads it after the ad closes, so the click stores
     * it before calling show().
     */
    int selectedIndex;
    /**
     * Rebuilt for each playback start, either by the click listener or by the ad listener.
     */
    Intent playIntent;
    Bundle playBundle;
    private Runnable idleTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_video, container, false);
        // Created even when ads are off, because VideoClickListener calls isLoaded() on every tap;
        // it is only set up and loaded when showAds is set.
        interstitialAd = new InterstitialAd(getActivity());
        if(AppConfig.showAds){
            interstitialAd.setAdUnitId(getString(R.string.ad_unit_id_interstitial));
            interstitialAd.setAdListener(new VideoAdListener());
            loadAd();
        }
        // The keys match the path and name extras that FolderFragment puts on its VideoActivity
        // intent. Without extras both fields stay null and the full scan is listed.
        Bundle extras = getActivity().getIntent().getExtras();

        if (extras != null){
            folderPath =  extras.getString("path");
            title = extras.getString("name");
        }
        listView = (ListView)rootView.findViewById(R.id.list);
        // The title is set before the scan starts, and onResume sets it again each time the
        // fragment resumes.
        if (title != null){getActivity().setTitle(title);}
        // listView is already assigned above, and applyVideos runs on the main thread after
        // onCreateView returns.
        new VideoLoadTask(this).execute();

        listView.setOnItemClickListener(new VideoClickListener(this));

        // A long press starts VideoActionModeCallback's mode; while it is active, taps toggle
        // checks instead of playing.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new VideoActionModeCallback(this));

        return rootView;
    }
    /**
     * Builds a fresh request on each call: once at start and again after every closed ad.
     */
    private void loadAd(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        interstitialAd.loadAd(adRequest);
    }
    
    /**
     * doInBackground and onPostExecute forward, through runInBackground and runPostExecute, to
     * loadVideos on the worker thread and applyVideos on the main thread.
     */
    class VideoLoadTask extends AsyncTask<Void, Void, Void> {
        final VideoFragment fragment;
        // Taken on the main thread when the task is made, so the scan and the adapter still have
        // it after the fragment is detached.
        final Context context;
        private  VideoLoadTask(VideoFragment videoFragment) {
                    fragment = videoFragment;
                    context = videoFragment.getContext();
        }
        @Override
        protected Void doInBackground(Void... params) {
                    return runInBackground(params);
        }
        @Override
        protected void onPostExecute(Void result) {
                    runPostExecute(result);
        }
        protected Void loadVideos(Void[] params) {
                    // The full scan runs only when both path and name are null. If only one is
                    // set, getVideosInFolder is still used, with folderPath possibly null.
                    if (fragment.folderPath == null && fragment.title == null){
                    fragment.playlist = new MediaScanner(context).scanVideos();}
                    else {
                    fragment.playlist = new MediaScanner(context).getVideosInFolder(fragment.folderPath);}
                    return null;
        }
        protected void applyVideos(Void result) {
                    // The adapter is built from the playlist just loaded; before this the list
                    // shows no rows and videoAdapter is null.
                    fragment.videoAdapter = new VideoAdapter(context, fragment.playlist);
                    fragment.listView.setAdapter(fragment.videoAdapter);
                    // This reaches AsyncTask's own onPostExecute, not this class's override, so it
                    // does not recurse.
                    super.onPostExecute(result);
        }
        protected Void runInBackground(Void[] params) {
                    return loadVideos(params);
        }
        protected void runPostExecute(Void result) {
                    applyVideos(result);
        }

    }

    class VideoAdListener extends AdListener {
        @Override
        @SuppressLint("WrongConstant")
        public void onAdClosed() {
            // Below API 23 write-settings access needs no runtime grant, so playback starts
            // directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
                playIntent = new Intent(getContext(), VideoPlayActivity.class);
                playBundle = new Bundle();
                // For example, a tap on row 4 of ten videos sends video_index 4 and all ten
                // entries as video_list.
                playBundle.putInt("video_index", selectedIndex);
                // The cast needs the runtime playlist object to be Serializable, and its VideoInfo
                // elements must be Serializable too for the intent to be delivered.
                playBundle.putSerializable("video_list",(Serializable) playlist);
                playIntent.putExtra("video_info",playBundle);
                startActivity(playIntent);
            } else {
                // From API 23 on, Settings.System.canWrite must report the permission as granted
                // before the player starts.
                if (Settings.System.canWrite(getContext())) {
                    playIntent = new Intent(getContext(), VideoPlayActivity.class);
                    playBundle = new Bundle();
                    playBundle.putInt("video_index", selectedIndex);
                    playBundle.putSerializable("video_list",(Serializable) playlist);
                    playIntent.putExtra("video_info",playBundle);
                    startActivity(playIntent);
                } else {
                    Toast.makeText(getContext(), "Permission is required", Toast.LENGTH_SHORT).show();
                    // Opens the system screen for this package's write-settings permission.
                    // Playback is not restarted afterwards; onActivityResult only checks the
                    // grant.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                    startActivityForResult(intent, 0);
                }
            }
            // A shown interstitial cannot be reused, so the next one is requested here.
            loadAd();
        }
        @Override
        public void onAdOpened() {}
    }

    class VideoClickListener implements AdapterView.OnItemClickListener {
        final VideoFragment fragment;
        VideoClickListener (VideoFragment videoFragment) {
            fragment = videoFragment;
        }
        @SuppressLint("WrongConstant")
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedIndex = position;
            // When an ad is ready, playback waits for VideoAdListener.onAdClosed; the same
            // start-or-ask-permission logic then runs there.
            if (interstitialAd.isLoaded()){
                interstitialAd.show();
            } else {
                // With no ad ready, which is every tap when showAds is off, the permission check
                // and start run at once. fragment.playlist is the same list as playlist, since
                // onCreateView passes this fragment.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
                    playIntent = new Intent(getContext(), VideoPlayActivity.class);
                    playBundle = new Bundle();
                    playBundle.putInt("video_index", selectedIndex);
                    playBundle.putSerializable("video_list",(Serializable)fragment.playlist);
                    playIntent.putExtra("video_info",playBundle);
                    fragment.startActivity(playIntent);
                } else {
                    if (Settings.System.canWrite(getContext())) {
                        playIntent = new Intent(getContext(), VideoPlayActivity.class);
                        playBundle = new Bundle();
                        playBundle.putInt("video_index", selectedIndex);
                        playBundle.putSerializable("video_list",(Serializable)fragment.playlist);
                        playIntent.putExtra("video_info",playBundle);
                        fragment.startActivity(playIntent);
                    } else {
                        Toast.makeText(getContext(), "Permission is required", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                        // Started through the fragment, so the result comes back to this
                        // fragment's onActivityResult.
                        fragment.startActivityForResult(intent, 0);
                    }
                }
            }
        }
    }

    @SuppressLint({"NewApi", "WrongConstant"})
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen is the only request started in this code, always from the API 23+
        // branches, so canWrite is reached there without a version check. It only warns when the
        // permission is still missing.
        if (!android.provider.Settings.System.canWrite(getContext())) {
            Toast.makeText(getContext(), "This permission is required.", Toast.LENGTH_SHORT).show();
        }
    }

    class VideoActionModeCallback implements AbsListView.MultiChoiceModeListener {
         final VideoFragment fragment;
          VideoActionModeCallback(VideoFragment videoFragment) {
                fragment = videoFragment;
                selectedCount = 0;
        }
        /**
         * Counts checked rows for the title and is reset in onCreateActionMode. For example, three
         * checks and one uncheck give "2 selected".
         */
        private int selectedCount;
        @SuppressLint("WrongConstant")
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                default: break;
                case R.id.info: {
                    final View infoView;
                    final FloatingActionButton closeButton;
                    // Exactly one selection shows full details, and a null entry gets a toast
                    // instead. Zero or more than one show the count and the summed getSize.
                    if (fragment.selectedVideos.size() == 1) {
                        infoView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_info_vf, null);
                        TextView nameVideo = (TextView) infoView.findViewById(R.id.nameVideoInfo);
                        TextView pathVideo = (TextView) infoView.findViewById(R.id.pathVideoInfo);
                        TextView dateAdded = (TextView) infoView.findViewById(R.id.dateAddedVideoInfo);
                        TextView sizeVideo = (TextView) infoView.findViewById(R.id.sizeVideoInfo);
                        closeButton = (FloatingActionButton) infoView.findViewById(R.id.button1);
                        TextView typeVideo = (TextView) infoView.findViewById(R.id.typeVideoInfo);
                        TextView durationVideo = (TextView) infoView.findViewById(R.id.durationVideoInfo);
                        TextView resolVideo = (TextView) infoView.findViewById(R.id.resolVideoInfo);
                        TextView sizeTotal = (TextView) infoView.findViewById(R.id.size_total);
                        if (fragment.selectedVideos.get(0) != null) {
                            nameVideo.setText(fragment.selectedVideos.get(0).getTitle());
                            pathVideo.setText(fragment.selectedVideos.get(0).getPath());
                            // These getters feed setText directly, so each gives text: a number
                            // would be taken as a string resource id.
                            dateAdded.setText(fragment.selectedVideos.get(0).getDateAdded());
                            // getSizeText gives the single video's formatted size, and it fills
                            // both the size and the total fields.
                            sizeVideo.setText(fragment.selectedVideos.get(0).getSizeText());
                            typeVideo.setText(fragment.selectedVideos.get(0).getType());
                            durationVideo.setText(fragment.selectedVideos.get(0).getDuration());
                            resolVideo.setText(fragment.selectedVideos.get(0).getResolution());
                            sizeTotal.setText(fragment.selectedVideos.get(0).getSizeText());
                        } else {
                            // The dialog is still shown after this toast, with its fields left as
                            // inflated.
                            Toast.makeText(getContext(), "Size " + fragment.selectedVideos.size(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        infoView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_info_vf1, null);
                        TextView totalSize = (TextView) infoView.findViewById(R.id.size_total);
                        closeButton = (FloatingActionButton) infoView.findViewById(R.id.button1);
                        TextView totalVideos = (TextView) infoView.findViewById(R.id.selected_fd);
                        totalVideos.setText(selectedVideos.size() + "");
                        // For example, none selected gives a count of 0 and a total of 0, while
                        // sizes 700 and 300 give 1000.
                        long total = 0;
                        for (VideoInfo v : selectedVideos) {
                            total += v.getSize();
                        }
                        totalSize.setText(FileSizeFormat.format(total, false));

                    }
                    final Dialog infoDialog = new Dialog(getContext());
                    infoDialog.setContentView(infoView);
                    // The flag allows the lock screen to activate while this dialog is visible and
                    // the screen is on; the transparent window leaves only the layout's own
                    // background.
                    infoDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                    infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // The platform title divider is found by name; when no such view exists, the
                    // null check skips the recolor.
                    final View dividerView = infoDialog.findViewById(infoDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (dividerView != null) {
                        dividerView.setBackgroundColor(Color.TRANSPARENT);
                    }
                    infoDialog.show();

                    // closeButton was found in whichever layout was inflated, so it is set on both
                    // branches.
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            infoDialog.dismiss();
                        }
                    });


                    break; }

                // Shows a confirmation dialog; deletion starts only from the yes button.
                case R.id.delete: {

                    TextView message;
                    TextView title;
                    View dialogView;
                    Button yes;
                    Button cancel;

                    dialogView = LayoutInflater.from(getContext()).inflate(R.layout.delete_dialog, null);
                    message = (TextView) dialogView.findViewById(android.support.design.R.id.message);
                    title = (TextView) dialogView.findViewById(R.id.alertTitle);
                    title.setText(fragment.getResources().getString(R.string.delete_title1));
                    message.setText(fragment.getResources().getString(R.string.delete_from));
                    yes = (Button) dialogView.findViewById(R.id.button1);
                    cancel = (Button) dialogView.findViewById(R.id.button2);
                    final Dialog dialog = new Dialog(getContext());
                    dialog.setContentView(dialogView);
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    View dividerView = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (dividerView != null) {
                        dividerView.setBackgroundColor(Color.TRANSPARENT);
                    }

                    dialog.show();
                    // Saved so VideoDeleteTask can finish this mode once deletion is done; cancel
                    // leaves the mode open with its selection.
                    fragment.actionMode = mode;


                    yes.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // The task copies selectedVideos when it is made. The dialog closes
                            // now, but the mode stays open until the task's post step finishes it.
                            new VideoDeleteTask().execute();
                            dialog.dismiss();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    break;
                }

            }
            // false reports the menu click as not handled by this callback; any dialog is already
            // showing.
            return false;
        }

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            selectedCount = 0;
            // A new selection starts empty.
            fragment.selectedVideos.clear();
            getActivity().getMenuInflater().inflate(R.menu.cab_video, menu);
            // Returning true lets the mode start with the cab_video menu.
            return true;
        }

        public void onDestroyActionMode(ActionMode mode) {
            // Only adapter highlighting is cleared; selectedVideos keeps its entries until the
            // next onCreateActionMode.
            videoAdapter.clearSelection();
        }

        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            if (checked) {
                fragment.selectedVideos.add(((VideoInfo)videoAdapter.getItem(position)));
                selectedCount++;
            } else {
                // remove(Object) drops only the first entry equal to the row's item.
                fragment.selectedVideos.remove((VideoInfo)videoAdapter.getItem(position));
                selectedCount--;
            }
            // Mirrors the check into the adapter so the row can be drawn as selected.
            videoAdapter.setSelected(position, checked);
            mode.setTitle(selectedCount + " selected");
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // false tells the framework the menu was not changed.
            return false;
        }
    }

    @Override
    public void onPause() {
        // Hide the "edit mode" action bar.
        if (actionMode != null) {
            // actionMode is set only once the delete dialog has been opened, so a mode begun
            // without that is not finished here.
            actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // When viewing a single folder.
        if (title != null) {
            getActivity().setTitle(title);
        } else {getActivity().setTitle("All Videos");}
        super.onResume();
    }

    /**
     * Deletes the videos selected when it was made from storage off the main thread, then drops
     * them from the adapter, refreshes the list and closes the action mode on the main thread.
     */
    class VideoDeleteTask extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private final List<VideoInfo> videos;
        private  VideoDeleteTask(){
            // The context is read here on the main thread, so the worker step uses only context
            // and videos and never touches the fragment.
            context = getContext();
            videos = new ArrayList<>(selectedVideos);
        }
        /**
         * doInBackground and onPostExecute forward, through runInBackground and runPostExecute, to
         * deleteSelected and refreshAfterDelete.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return runInBackground(params);
        }
        @Override
        protected void onPostExecute(Void result) {
            runPostExecute(result);
        }
        protected Void deleteSelected(Void[] params) {
            MediaScanner mediaScanner = new MediaScanner(context);
            mediaScanner.deleteVideos(videos);
            return null;
        }
        protected void refreshAfterDelete(Void result) {
            // removeVideos receives the same objects that were deleted, and notifyDataSetChanged
            // then redraws the list.
            videoAdapter.removeVideos(videos);
            videoAdapter.notifyDataSetChanged();
            // actionMode is non-null here because it was stored when the delete dialog opened,
            // before yes could start this task. Finishing it runs onDestroyActionMode.
            actionMode.finish();
            // This reaches AsyncTask's own onPostExecute, not the override.
            super.onPostExecute(result);
        }
        protected Void runInBackground(Void[] params) {
            return deleteSelected(params);
        }
        protected void runPostExecute(Void result) {
            refreshAfterDelete(result);
        }
    }
    }
