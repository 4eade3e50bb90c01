/*
 * Backs a suggestion list in an AdapterView. Count and items come straight from results.list, and
 * each row shows the keyword of the entry at its position.
 */
package app.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.coordinate.model.KeywordSuggestResponse;

import jp.co.rentenor.crewmembersapp.R;

/**
 * Adapter for keyword suggestions. Each row shows the keyword of one entry in results.list.
 */
public class SearchItemAdapter extends BaseAdapter {

    public LayoutInflater inflater = null;
    public Context context;
    public KeywordSuggestResponse results;

    public SearchItemAdapter(Context context,KeywordSuggestResponse results) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.results = results;
    }

    @Override
    public int getCount() {
        // results and its list are read on every call, so both must be non-null for the adapter to
        // work.
        return this.results.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.results.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemLayout = convertView;

        // A recycled row is reused, and a new one is inflated only when none is passed in.
        if(itemLayout == null) {

            itemLayout = inflater.inflate(R.layout.search_item_suggest_word,null,false );

        }

        TextView searchWord = (TextView) itemLayout.findViewById(R.id.search_word);

        // Leaves the row text as it was when the list is empty.
        if(!results.list.isEmpty()) {
            searchWord.setText(results.list.get(position).keyword);
        }

        return itemLayout;
    }
}
