package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.elbevo.sax.video.player.R;

import java.util.List;

/**
 * A list's rows with their selection; a selected row gets its own background colour. It shows the
 * very list it is given, so a removal here is seen by everyone holding that list.
 */
abstract class SelectableListAdapter<T> extends BaseAdapter {

    final Context context;
    final List<T> items;
    /**
     * Keyed by position, not by item, so a mark stays on its position when items move.
     */
    private final SparseBooleanArray selected = new SparseBooleanArray();

    SelectableListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows are removed.
        return position;
    }

    /**
     * The row view for that position, inflated from the layout unless it is recycled, and
     * coloured for its selection.
     */
    View row(int layout, int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old texts and colour. The background is therefore set on every
        // call, and callers must set every field.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false);
        row.setBackgroundColor(selected.get(position)
                ? context.getResources().getColor(R.color.selected_row) : Color.TRANSPARENT);
        return row;
    }

    public void setSelected(int position, boolean isSelected) {
        selected.put(position, isSelected);
        // Notifies so the visible rows repaint their colours.
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
    }
}
