/*
 * Binds FolderItem rows to the row_folder layout through the shared row() helper and removes
 * folders by path from the list it was given.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.elbevo.sax.video.player.R;

import java.util.Iterator;
import java.util.List;

/**
 * Rows of video folders: name and path.
 */
public class FolderAdapter extends SelectableListAdapter<FolderItem> {

    public FolderAdapter(Context context, List<FolderItem> folders) {
        super(context, folders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // row() either recycles convertView or inflates a new row, and sets the selection
        // background before the texts are filled in.
        View row = row(R.layout.row_folder, position, convertView, parent);
        FolderItem folder = items.get(position);
        ((TextView) row.findViewById(R.id.row_name)).setText(folder.getName());
        ((TextView) row.findViewById(R.id.row_path)).setText(folder.getPath());
        return row;
    }

    public void removeFolders(List<String> folderPaths) {
        // The explicit iterator lets rows be removed during the loop without a
        // ConcurrentModificationException. Paths match only by exact string equality, so a path
        // that differs only by a trailing separator is kept. Nothing here calls
        // notifyDataSetChanged, so the caller refreshes the list afterwards.
        for (Iterator<FolderItem> it = items.iterator(); it.hasNext(); ) {
            if (folderPaths.contains(it.next().getPath())) {
                it.remove();
            }
        }
    }
}
