/*
 * Binds VideoInfo rows to the row_video layout through the shared row() helper and removes videos
 * from the list it was given.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.elbevo.sax.video.player.R;

import java.util.List;

/**
 * Rows of videos: title, duration and size.
 */
public class VideoAdapter extends SelectableListAdapter<VideoInfo> {

    public VideoAdapter(Context context, List<VideoInfo> videos) {
        super(context, videos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled or new row gets its selection background before the title, duration and
        // size are set.
        View row = row(R.layout.row_video, position, convertView, parent);
        VideoInfo video = items.get(position);
        ((TextView) row.findViewById(R.id.row_title)).setText(video.getTitle());
        ((TextView) row.findViewById(R.id.row_duration)).setText(video.getDuration());
        ((TextView) row.findViewById(R.id.row_size)).setText(video.getSizeText());
        return row;
    }

    public void removeVideos(List<VideoInfo> videos) {
        // VideoInfo declares no equals, so removeAll removes only the very same instances that are
        // in the list. Nothing here calls notifyDataSetChanged, so the caller refreshes the list
        // afterwards.
        items.removeAll(videos);
    }
}
