/*
 * The app's start on this machine, where Robolectric stands in for the phone. It does the phone's
 * part and no more: it puts the videos of a list the user wrote into the phone's media store,
 * creates their files, starts the home screen, lets its background scans finish and prints what
 * the screen shows. Run it as the README says:
 *   mvn -q test -Dtest=Launcher -Dvideos=stubs/launcher/videos.txt
 * Each line of the list: folder path relative to external storage, file name, size in bytes,
 * duration in ms, resolution; separated by commas.
 */
package app.elbevo.sax.video.player;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.elbevo.sax.video.player.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("videos")))) {
            if (!line.trim().isEmpty()) {
                String[] field = line.split(",");
                addVideo(context, field[0].trim(), field[1].trim(), Long.parseLong(field[2].trim()),
                        Long.parseLong(field[3].trim()), field[4].trim());
            }
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println(home.getSupportActionBar().getTitle());
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("[" + tabs.getTabAt(i).getText() + "]");
            Fragment tab = home.getSupportFragmentManager().getFragments().get(i);
            ListView list = (ListView) tab.getView().findViewById(R.id.list);
            ListAdapter rows = list.getAdapter();
            for (int row = 0; rows != null && row < rows.getCount(); row++) {
                System.out.println("  " + texts(rows.getView(row, null, list)));
            }
        }
    }

    /**
     * Puts one video into the phone's media store and creates its file; returns the file's path.
     */
    public static String addVideo(Context context, String folder, String name, long size,
                                  long duration, String resolution) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.RELATIVE_PATH, folder + "/");
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.SIZE, size);
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put(MediaStore.Video.Media.RESOLUTION, resolution);
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Cursor cursor = context.getContentResolver()
                .query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(0));
        cursor.close();
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file.getPath();
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            line.append(i > 0 ? " | " : "").append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return line.toString();
    }
}
