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

/**
 * Lists video folders; a tap opens VideoActivity for that folder, and a long press starts a
 * multi-select mode with delete and info actions.
 */
public class FolderFragment extends Fragment  {

    private List<FolderItem> folders = new ArrayList<>();
    private ListView listView;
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
            interstitialAd.setAdUnitId(getString(R.string.ad_unit_id_interstitial));
            interstitialAd.setAdListener(new FolderAdListener());
            loadAd();
        }
        // The task runs before listView is assigned, but it only touches listView in
        // onPostExecute, which runs on the main thread after this method has returned.
        new FolderLoadTask(this).execute();
        listView = (ListView)rootView.findViewById(R.id.list);

        listView.setOnItemClickListener(new FolderClickListener(this));
        listView.setOnItemLongClickListener(new FolderLongClickListener(this));

        // MULTIPLE_MODAL makes a long press check an item and start the action mode, which the
        // FolderActionModeCallback listener then drives.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new FolderActionModeCallback(this));

        return rootView;
    }
    private void loadAd(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        interstitialAd.loadAd(adRequest);
    }
    /**
     * Scans the folders off the main thread, then builds the adapter on it. folders stays the
     * empty initial list until the scan finishes.
     */
    class FolderLoadTask extends AsyncTask<Void, Void, Void> {
        final FolderFragment fragment;
        // Taken on the main thread when the task is made, so the scan and the adapter still have
        // it after the fragment is detached.
        final Context context;

        private FolderLoadTask(FolderFragment folderfragment) {
            fragment = folderfragment;
            context = folderfragment.getContext();
        }
        @Override
        protected Void doInBackground(Void... avoid) {
            return runInBackground(avoid);
        }
        @Override
        protected void onPostExecute(Void avoid) {
            runPostExecute(avoid);
        }
        protected Void loadFolders(Void avoid[]) {
            MediaScanner mediascanner = new MediaScanner(context);
            mediascanner.scanVideos();
            // The list is replaced, not filled in place, so the adapter has to be built from the
            // new reference in applyFolders.
            fragment.folders = mediascanner.getFolders();
            return null;
        }
        protected void applyFolders(Void avoid) {
            fragment.folderAdapter = new FolderAdapter(context, fragment.folders);
            fragment.listView.setAdapter(fragment.folderAdapter);
            super.onPostExecute(avoid);
        }
        protected Void runInBackground(Void avoid[]) {
            return loadFolders(avoid);
        }
        protected void runPostExecute(Void avoid) {
            applyFolders(avoid);
        }
    }

    /**
     * After an interstitial closes, this opens the folder that was tapped before the ad, then
     * preloads the next ad.
     */
    class FolderAdListener extends AdListener {
        @Override
        @SuppressLint("WrongConstant")
        public void onAdClosed() {
            Intent intent = new Intent(getContext(), VideoActivity.class);
            // selectedIndex indexes folders, so the list must not change between the tap and the
            // ad closing, or another folder opens.
            intent.putExtra("path", ((FolderItem)folders.get(selectedIndex)).getPath());
            intent.putExtra("name", ((FolderItem)folders.get(selectedIndex)).getName());
            getContext().startActivity(intent);
            // The hosting activity finishes once the folder view starts, whether the ad path or
            // the direct path was taken.
            getActivity().finish();
            // An interstitial can only be shown once, so a fresh one is requested for the next
            // tap.
            loadAd();
        }
        @Override
        public void onAdOpened() {}
    }

    class FolderClickListener implements AdapterView.OnItemClickListener {
        final FolderFragment fragment;
        Intent intent;
        FolderClickListener(FolderFragment folderfragment) {
            fragment = folderfragment;
        }
        /**
         * When an ad is ready, opening the folder waits for FolderAdListener.onAdClosed; otherwise
         * the folder opens at once.
         */
        public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
            selectedIndex = i;
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                intent = new Intent(view.getContext(), VideoActivity.class);
                intent.putExtra("path", ((FolderItem)fragment.folders.get(i))
                        .getPath());
                intent.putExtra("name", ((FolderItem)fragment.folders.get(i))
                        .getName());
                view.getContext().startActivity(intent);
                getActivity().finish();
            }
        }
    }

    class FolderLongClickListener implements AdapterView.OnItemLongClickListener {
        final FolderFragment fragment;
        FolderLongClickListener(FolderFragment folderfragment) {
            fragment = folderfragment;
        }
        public boolean onItemLongClick(AdapterView<?> adapterview, View view, int i, long l) {
            // Returning false lets the list handle the long press itself, which starts the
            // multi-choice action mode.
            return false;
        }
    }

    /**
     * These two lists are filled in step while items are checked. Paths drive deletion and items
     * drive the info dialog.
     */
    private List<String> selectedPaths = new ArrayList<>();
    private List<FolderItem> selectedFolders = new ArrayList<>();

    class FolderActionModeCallback implements AbsListView.MultiChoiceModeListener {
        final FolderFragment fragment;
         FolderActionModeCallback(FolderFragment folderfragment) {
            fragment = folderfragment;
            selectedCount = 0;
        }
        private int selectedCount;
        public boolean onActionItemClicked(ActionMode actionmode, MenuItem menuitem) {
            switch (menuitem.getItemId()) {
                default: break;

                case R.id.action_delete: {
                    final View dialogview;
                    final Button yes;
                    final Button cancel;
                    dialogview = LayoutInflater.from(getActivity()).inflate(R.layout.delete_dialog, null);
                    final TextView message = (TextView) dialogview.findViewById(android.support.design.R.id.message);
                    TextView title = (TextView) dialogview.findViewById(R.id.alertTitle);
                    title.setText(fragment.getResources().getString(R.string.delete));
                    message.setText(fragment.getResources().getString(R.string.delete_conf));
                    yes = (Button) dialogview.findViewById(R.id.button1);
                    cancel = (Button) dialogview.findViewById(R.id.button2);
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(dialogview);
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    final View dividerView = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (dividerView != null) {
                        dividerView.setBackgroundColor(Color.TRANSPARENT);
                    }

                    // show() is called twice on the same dialog. The second call has no further
                    // visible effect.
                    dialog.show();
                    final ActionMode actionMode = actionmode;
                    dialog.show();

                    yes.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // The delete task takes its own copy of selectedPaths when it is made,
                            // so a new action mode may clear them while it runs.
                            new FolderDeleteTask(FolderFragment.this).execute();
                            dialog.dismiss();
                            actionMode.finish();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    break;
                }
                case R.id.action_info: {
                    final View dialogview1;
                    final Button close;
                    // Exactly one selection shows that folder's details. Zero or more than one
                    // show the count and the summed size; with zero, that is 0 and a size of 0.
                    if (fragment.selectedFolders.size() == 1) {
                        dialogview1 = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_info_fd, null);
                        final TextView nameDir = (TextView) dialogview1.findViewById(R.id.nameDirInfo);
                        TextView dateAdded = (TextView) dialogview1.findViewById(R.id.dateAddedDirInfo);
                        TextView sizeOfDir = (TextView) dialogview1.findViewById(R.id.sizeDirInfo);
                        close = (Button) dialogview1.findViewById(R.id.button1);
                        ((TextView)dialogview1.findViewById(R.id.nameDirConst)).setText(((FolderItem) fragment.selectedFolders.get(0)).getName());
                        nameDir.setText(((FolderItem) fragment.selectedFolders.get(0)).getPath());
                        // getDateAdded is printed as a raw number with the US locale, so the
                        // digits are ASCII whatever the device language.
                        dateAdded.setText(String.format(Locale.US, "%d", ((FolderItem) fragment.selectedFolders.get(0)).getDateAdded()));
                        sizeOfDir.setText(FileSizeFormat.format(((FolderItem) fragment.selectedFolders.get(0)).getSize(), false));
                    } else {
                        dialogview1 = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_info_fd1, null);
                        final TextView totalSize = (TextView) dialogview1.findViewById(R.id.size_total);
                        close = (Button) dialogview1.findViewById(R.id.button1);
                        TextView totalFolders = (TextView) dialogview1.findViewById(R.id.selected_fd);
                        totalFolders.setText(selectedFolders.size() + "");
                        long total = 0;
                        for (int i = 0; i < selectedFolders.size(); i++) {
                            total += selectedFolders.get(i).getSize();
                        }
                        totalSize.setText(FileSizeFormat.format(total, false));
                    }
                    final Dialog showinfoDialog = new Dialog(getActivity());
                    showinfoDialog.setContentView(dialogview1);
                    showinfoDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                    showinfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    final View dividerView = showinfoDialog.findViewById(showinfoDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (dividerView != null) {
                        dividerView.setBackgroundColor(Color.TRANSPARENT);
                    }
                    showinfoDialog.show();
                    close.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            showinfoDialog.dismiss();
                        }
                    });
                    break;
                }
            }
            // Returning false for every item, including the handled ones, leaves the action mode
            // open; only a confirmed delete finishes it.
            return false;
        }

        public boolean onCreateActionMode(ActionMode actionmode, Menu menu) {
            selectedCount = 0;
            // A new selection starts empty.
            selectedPaths.clear();
            selectedFolders.clear();
            getActivity().getMenuInflater().inflate(R.menu.cab_folder, menu);
            return true;
        }

        public void onDestroyActionMode(ActionMode actionmode) {
            // The adapter's highlight is cleared, but the selection lists are kept until the next
            // onCreateActionMode.
            folderAdapter.clearSelection();
        }

        /**
         * Both lists and the counter must change together. Removal is by equals, so the first
         * matching path is the one dropped.
         */
        public void onItemCheckedStateChanged(ActionMode actionmode, int i, long l, boolean flag) {
            if (flag) {
                selectedCount++;
                selectedPaths.add(((FolderItem)folderAdapter.getItem(i)).getPath());
                selectedFolders.add(((FolderItem)folderAdapter.getItem(i)));
            } else {
                selectedPaths.remove(((FolderItem)folderAdapter.getItem(i)).getPath());
                selectedFolders.remove(((FolderItem) folderAdapter.getItem(i)));
                selectedCount--;
            }
            folderAdapter.setSelected(i, flag);
            // The title follows selectedCount, for example "3 selected" after three checks.
            actionmode.setTitle(selectedCount + " selected");
        }

        public boolean onPrepareActionMode(ActionMode actionmode, Menu menu) {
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

        private  FolderDeleteTask(FolderFragment folderfragment) {
            fragment = folderfragment;
            context = folderfragment.getContext();
            paths = new ArrayList<>(folderfragment.selectedPaths);
        }

        @Override
        protected Void doInBackground(Void... avoid) {
            return runInBackground(avoid);
        }

        @Override
        protected void onPostExecute(Void avoid) {
            runPostExecute(avoid);
        }

        protected Void deleteSelected(Void avoid[]) {
            MediaScanner mediascanner = new MediaScanner(context);
            mediascanner.deleteFolders(paths);
            return null;
        }

        protected void refreshAdapter(Void avoid) {
            folderAdapter.removeFolders(paths);
            folderAdapter.notifyDataSetChanged();
            super.onPostExecute(avoid);
        }

        protected Void runInBackground(Void avoid[]) {
            return deleteSelected(avoid);
        }

        protected void runPostExecute(Void avoid) {
            refreshAdapter(avoid);
        }
    }

}
