/*
 * Shows the names of one genre category's sub-genres in an AdapterView, with one row per entry in
 * group.subGenres. Each row reuses the recycled view when one is given and inflates the grid item
 * layout otherwise.
 */
package app.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.coordinate.model.GenreCatalog;

import jp.co.rentenor.crewmembersapp.R;

public class TextListAdapter extends BaseAdapter {
    public Context context = null;
    public LayoutInflater inflater = null;
    public GenreCatalog.GenreCategory group;

    public TextListAdapter(Context context, GenreCatalog.GenreCategory group) {
        super();
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.group = group;
    }

    @Override
    public int getCount() {
        // Reads the category's list on every call, so the count follows changes to subGenres once
        // the view refreshes.
        return group.subGenres.size();
    }

    @Override
    public Object getItem(int position) {
        return group.subGenres.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // Inflated with no parent, so the layout root's layout parameters are not applied to
            // the row.
            view =	inflater.inflate(R.layout.tab_home_grid_item, null, false);
        } else {
            view = convertView;
        }

        // Runs for new and recycled views alike, so a reused row always gets the text for its
        // current position.
        TextView text = view.findViewById(R.id.grid_item_text);
        text.setText(group.subGenres.get(position).name);

        return view;
    }
}
