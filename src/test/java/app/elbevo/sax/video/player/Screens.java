package app.elbevo.sax.video.player;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.view.ActionMode;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on the list screens: tap a row, select rows, press a menu item, read and press
 * the dialog that shows.
 */
final class Screens {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(ListView list, int position) {
        // Builds the row view without a recycled view; the position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Checking a row in this list starts or updates the action mode, which is returned.
     */
    static ActionMode select(ListView list, int position, boolean checked) {
        list.setItemChecked(position, checked);
        return mode(list);
    }

    static ActionMode mode(ListView list) {
        // Reads a private field of AbsListView; it is null while no action mode is open.
        return ReflectionHelpers.getField(list, "mChoiceActionMode");
    }

    static Dialog press(ListView list, int menuItem) {
        AbsListView.MultiChoiceModeListener callback = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
        // Sends the menu item straight to the list's choice callback, with no real menu behind it.
        callback.onActionItemClicked(mode(list), new RoboMenuItem(menuItem));
        idle();
        // If the press shows no dialog, this returns whichever dialog was shown last.
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * Runs each background step at once, then checks that the list still agrees with its adapter
     * before the main thread's post step, as the list must whenever it lays itself out.
     */
    static void checkListBeforePostStep(ListView list) {
        // Replaces the executor for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(work -> {
            work.run();
            // Runs after the background work, before its result is posted to the main thread.
            assertEquals(list.getCount(), list.getAdapter().getCount());
        });
    }

    static void denyWriteSettings() {
        Context context = RuntimeEnvironment.getApplication();
        // Sets the write settings operation to errored for this app, so write permission reads as
        // not granted.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), context.getPackageName(),
                AppOpsManager.MODE_ERRORED);
    }
}
