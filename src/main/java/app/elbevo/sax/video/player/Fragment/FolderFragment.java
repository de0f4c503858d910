/*
 * Lists the device's video folders and opens a tapped folder in VideoActivity, passing its path
 * and name as extras and then finishing the host activity. FolderLoadTask scans media on a worker
 * thread and installs the adapter on the main thread. When AppConfig.showAds is set, a loaded
 * interstitial is shown first, and FolderAdListener opens the folder once the ad closes, reading
 * the row from selectedIndex. A multi-choice action mode keeps selectedPaths and selectedFolders
 * in step with the checked rows. Its menu either shows folder details or, after confirmation, runs
 * FolderDeleteTask on a copy of the selected paths.
 */
package app.elbevo.sax.video.player.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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

import app.elbevo.sax.video.player.Activity.VideoActivity;
import app.elbevo.sax.video.player.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AppConfig;
import unnamed.FileSizeFormat;
import unnamed.FolderAdapter;
import unnamed.FolderItem;
import unnamed.MediaScanner;

public class FolderFragment extends Fragment  {

    /**
     * FolderLoadTask replaces this list as a whole; the click handlers look rows up in it by list
     * position.
     */
    private List<FolderItem> folders = new ArrayList<>();
    private ListView listView;
    /**
     * Stays null until FolderLoadTask's post step runs. The action mode callbacks and
     * FolderDeleteTask all reach the rows through it.
     */
    private FolderAdapter folderAdapter;
    /**
     * Position of the last tapped row. FolderAdListener reads it after an ad closes, so a click
     * must store it before the ad is shown.
     */
    int selectedIndex;
    private InterstitialAd interstitialAd;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_folder, container, false);
        // The InterstitialAd is always created, because the click listener calls isLoaded() on it
        // even when ads are off. It is only configured and loaded when AppConfig.showAds is set.
        interstitialAd = new InterstitialAd(getActivity());
        if(AppConfig.showAds){
            // The unit id and listener are set before loadAd, because the ad SDK needs the unit id
            // before a request; FolderAdListener is what turns a closed ad into opening the
            // folder.
            interstitialAd.setAdUnitId(getString(R.string.ad_unit_id_interstitial));
            interstitialAd.setAdListener(new FolderAdListener());
            loadAd();
        }
        // The task starts before listView is assigned below. This works because applyFolders runs
        // on the main thread, which is only free after onCreateView has returned.
        new FolderLoadTask(this).execute();
        listView = (ListView)rootView.findViewById(R.id.list);

        listView.setOnItemClickListener(new FolderClickListener(this));
        listView.setOnItemLongClickListener(new FolderLongClickListener(this));

        // In MULTIPLE_MODAL mode a long press starts the action mode run by
        // FolderActionModeCallback. While that mode is active, a tap toggles a row's check instead
        // of reaching FolderClickListener.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new FolderActionModeCallback(this));

        return rootView;
    }
    /**
     * Builds a fresh request each time. It runs once at start and again after every closed ad, so
     * a later tap can find isLoaded() true.
     */
    private void loadAd(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        interstitialAd.loadAd(adRequest);
    }
    /**
     * doInBackground and onPostExecute only forward, through runInBackground and runPostExecute,
     * to loadFolders on the worker thread and applyFolders on the main thread.
     */
    class FolderLoadTask extends AsyncTask<Void, Void, Void> {
        final FolderFragment fragment;
        // Taken on the main thread when the task is made, so the scan and the adapter still have
        // it after the fragment is detached.
        final Context context;

        private FolderLoadTask(FolderFragment folderFragment) {
            fragment = folderFragment;
            context = folderFragment.getContext();
        }
        @Override
        protected Void doInBackground(Void... params) {
            return runInBackground(params);
        }
        @Override
        protected void onPostExecute(Void result) {
            runPostExecute(result);
        }
        protected Void loadFolders(Void[] params) {
            // getFolders is read only after scanVideos has run on the same scanner instance.
            MediaScanner mediaScanner = new MediaScanner(context);
            mediaScanner.scanVideos();
            // Written from the worker thread. AsyncTask runs onPostExecute only after
            // doInBackground completes, so applyFolders sees this list.
            fragment.folders = mediaScanner.getFolders();
            return null;
        }
        protected void applyFolders(Void result) {
            // The adapter is built from the list just scanned; before this the ListView shows no
            // rows.
            fragment.folderAdapter = new FolderAdapter(context, fragment.folders);
            fragment.listView.setAdapter(fragment.folderAdapter);
            // This calls AsyncTask's own onPostExecute rather than this class's override, so it
            // does not loop back into runPostExecute.
            super.onPostExecute(result);
        }
        protected Void runInBackground(Void[] params) {
            return loadFolders(params);
        }
        protected void runPostExecute(Void result) {
            applyFolders(result);
        }
    }

    class FolderAdListener extends AdListener {
        @Override
        @SuppressLint("WrongConstant")
        public void onAdClosed() {
            // selectedIndex was set by the tap that showed the ad. For example, tapping row 2 with
            // an ad ready leads here to open folders.get(2).
            Intent intent = new Intent(getContext(), VideoActivity.class);
            intent.putExtra("path", folders.get(selectedIndex).getPath());
            intent.putExtra("name", folders.get(selectedIndex).getName());
            getContext().startActivity(intent);
            // The host activity is finished after VideoActivity is started, so it leaves the back
            // stack.
            getActivity().finish();
            // A shown interstitial cannot be shown again, so a new load is requested here for the
            // next tap.
            loadAd();
        }
        @Override
        public void onAdOpened() {}
    }

    class FolderClickListener implements AdapterView.OnItemClickListener {
        final FolderFragment fragment;
        Intent intent;
        FolderClickListener(FolderFragment folderFragment) {
            fragment = folderFragment;
        }
        /**
         * When an ad is ready, opening the folder waits for FolderAdListener.onAdClosed; otherwise
         * the folder opens at once.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedIndex = position;
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                // This branch is taken on every tap when AppConfig.showAds is off, since no ad was
                // ever requested. The extras match those FolderAdListener sends.
                intent = new Intent(view.getContext(), VideoActivity.class);
                intent.putExtra("path", fragment.folders.get(position)
                        .getPath());
                intent.putExtra("name", fragment.folders.get(position)
                        .getName());
                view.getContext().startActivity(intent);
                getActivity().finish();
            }
        }
    }

    /**
     * Returns false for every long press, so it never consumes one.
     */
    class FolderLongClickListener implements AdapterView.OnItemLongClickListener {
        final FolderFragment fragment;
        FolderLongClickListener(FolderFragment folderFragment) {
            fragment = folderFragment;
        }
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return false;
        }
    }

    /**
     * Holds the paths of checked rows in check order, and FolderDeleteTask copies it. Only
     * onCreateActionMode clears it.
     */
    private List<String> selectedPaths = new ArrayList<>();
    /**
     * Holds the FolderItem of each checked row, appended alongside selectedPaths; the info action
     * reads it.
     */
    private List<FolderItem> selectedFolders = new ArrayList<>();

    class FolderActionModeCallback implements AbsListView.MultiChoiceModeListener {
        final FolderFragment fragment;
         FolderActionModeCallback(FolderFragment folderFragment) {
            fragment = folderFragment;
            selectedCount = 0;
        }
        /**
         * Counts checked rows for the mode title and is reset when a mode is created. For example,
         * checking rows 1 and 4 and then unchecking 1 leaves 1 and the title "1 selected".
         */
        private int selectedCount;
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                default: break;

                // Asks for confirmation in a custom dialog; nothing is deleted until the yes
                // button is tapped.
                case R.id.action_delete: {
                    final View dialogView;
                    final Button yes;
                    final Button cancel;
                    dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.delete_dialog, null);
                    final TextView message = (TextView) dialogView.findViewById(android.support.design.R.id.message);
                    TextView title = (TextView) dialogView.findViewById(R.id.alertTitle);
                    title.setText(fragment.getResources().getString(R.string.delete));
                    message.setText(fragment.getResources().getString(R.string.delete_conf));
                    yes = (Button) dialogView.findViewById(R.id.button1);
                    cancel = (Button) dialogView.findViewById(R.id.button2);
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(dialogView);
                    // The flag allows the lock screen to activate while this dialog is visible and
                    // the screen is on. The transparent window leaves only the inflated layout's
                    // own drawing.
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // The platform title divider is looked up by name; when the dialog has no such
                    // view, the null check skips the recolor.
                    final View dividerView = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (dividerView != null) {
                        dividerView.setBackgroundColor(Color.TRANSPARENT);
                    }

                    dialog.show();
                    dialog.show();

                    yes.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // The delete task takes its own copy of selectedPaths when it is made,
                            // so a new action mode may clear them while it runs.
                            new FolderDeleteTask(FolderFragment.this).execute();
                            dialog.dismiss();
                            // Finishing the mode calls onDestroyActionMode, which clears the
                            // adapter's highlights; the selection lists keep their contents until
                            // the next mode is created.
                            mode.finish();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    break;
                }
                // A single selected folder shows its own name, path, date and size. Any other
                // count, including none, shows the number of folders and their summed size.
                case R.id.action_info: {
                    final View dialogView;
                    final Button close;
                    if (fragment.selectedFolders.size() == 1) {
                        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_info_fd, null);
                        final TextView nameDir = (TextView) dialogView.findViewById(R.id.nameDirInfo);
                        TextView dateAdded = (TextView) dialogView.findViewById(R.id.dateAddedDirInfo);
                        TextView sizeOfDir = (TextView) dialogView.findViewById(R.id.sizeDirInfo);
                        close = (Button) dialogView.findViewById(R.id.button1);
                        ((TextView)dialogView.findViewById(R.id.nameDirConst)).setText(fragment.selectedFolders.get(0).getName());
                        nameDir.setText(fragment.selectedFolders.get(0).getPath());
                        // %d with Locale.US writes the date as plain ASCII digits whatever the
                        // device locale, and it needs getDateAdded to return an integer type.
                        dateAdded.setText(String.format(Locale.US, "%d", fragment.selectedFolders.get(0).getDateAdded()));
                        sizeOfDir.setText(FileSizeFormat.format(fragment.selectedFolders.get(0).getSize(), false));
                    } else {
                        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_info_fd1, null);
                        final TextView totalSize = (TextView) dialogView.findViewById(R.id.size_total);
                        close = (Button) dialogView.findViewById(R.id.button1);
                        TextView totalFolders = (TextView) dialogView.findViewById(R.id.selected_fd);
                        // This is the same list as fragment.selectedFolders, because onCreateView
                        // passes this fragment as the callback's fragment.
                        totalFolders.setText(selectedFolders.size() + "");
                        long total = 0;
                        // For example, folder sizes 1000 and 2500 give a total of 3500, which
                        // FileSizeFormat then renders.
                        for (int i = 0; i < selectedFolders.size(); i++) {
                            total += selectedFolders.get(i).getSize();
                        }
                        totalSize.setText(FileSizeFormat.format(total, false));
                    }
                    final Dialog infoDialog = new Dialog(getActivity());
                    infoDialog.setContentView(dialogView);
                    infoDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                    infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    final View dividerView = infoDialog.findViewById(infoDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (dividerView != null) {
                        dividerView.setBackgroundColor(Color.TRANSPARENT);
                    }
                    infoDialog.show();
                    close.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            infoDialog.dismiss();
                        }
                    });
                    break;
                }
            }
            // false reports the menu click as not handled by this callback; any dialog is already
            // showing by then.
            return false;
        }

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            selectedCount = 0;
            // A new selection starts empty.
            selectedPaths.clear();
            selectedFolders.clear();
            getActivity().getMenuInflater().inflate(R.menu.cab_folder, menu);
            // Returning true lets the mode start with the cab_folder menu.
            return true;
        }

        public void onDestroyActionMode(ActionMode mode) {
            // Only the adapter's highlighting is reset here; selectedPaths and selectedFolders
            // stay filled until onCreateActionMode clears them.
            folderAdapter.clearSelection();
        }

        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            if (checked) {
                selectedCount++;
                // The path and the item are appended together, so both lists grow in the same
                // order.
                selectedPaths.add(((FolderItem)folderAdapter.getItem(position)).getPath());
                selectedFolders.add(((FolderItem)folderAdapter.getItem(position)));
            } else {
                // remove(Object) drops only the first entry equal to the row's path or item.
                selectedPaths.remove(((FolderItem)folderAdapter.getItem(position)).getPath());
                selectedFolders.remove(((FolderItem) folderAdapter.getItem(position)));
                selectedCount--;
            }
            // Mirrors the check into the adapter so the row can be drawn as selected.
            folderAdapter.setSelected(position, checked);
            mode.setTitle(selectedCount + " selected");
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // false tells the framework the menu was not changed.
            return false;
        }
    }

    /**
     * Deletes the folders selected when it was made from storage on the worker thread; their rows
     * are removed from the adapter in the post step, on the main thread.
     */
    class FolderDeleteTask extends AsyncTask<Void, Void, Void> {
        final FolderFragment fragment;
        final Context context;
        final List<String> paths;

        private  FolderDeleteTask(FolderFragment folderFragment) {
            fragment = folderFragment;
            context = folderFragment.getContext();
            paths = new ArrayList<>(folderFragment.selectedPaths);
        }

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
            // Storage deletion gets only the snapshot of paths; the rows stay in the adapter until
            // the post step.
            mediaScanner.deleteFolders(paths);
            return null;
        }

        protected void refreshAdapter(Void result) {
            // The same paths that were deleted are dropped from the adapter, and
            // notifyDataSetChanged then makes the ListView redraw without them.
            folderAdapter.removeFolders(paths);
            folderAdapter.notifyDataSetChanged();
            // As in FolderLoadTask, this reaches AsyncTask's own onPostExecute, not the override.
            super.onPostExecute(result);
        }

        protected Void runInBackground(Void[] params) {
            return deleteSelected(params);
        }

        protected void runPostExecute(Void result) {
            refreshAdapter(result);
        }
    }

}
