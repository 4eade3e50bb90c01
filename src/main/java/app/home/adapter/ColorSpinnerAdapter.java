/*
 * Renders a spinner's drop-down rows so the option equal to the goods item's current count stands
 * out in bold with the f171a3 color. Every other option gets the default typeface and the 333333
 * color. Both colors are read from the resources of the list adapter's fragment.
 */
package app.home.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.coordinate.model.GoodsItem;

import java.util.List;

import jp.co.rentenor.crewmembersapp.R;

public class ColorSpinnerAdapter extends ArrayAdapter {
    public final CrewMemberListAdapter context;
    public final GoodsItem adapterPref;

    public ColorSpinnerAdapter(CrewMemberListAdapter listAdapter, Context context, int type, List data, GoodsItem adapter) {
        super(context, type, data);
        this.context = listAdapter;
        adapterPref = adapter;
    }

    @Override
    public View getDropDownView(int position, View itemView, ViewGroup parent){
        // The superclass inflates or reuses the row, and the cast holds only when the row layout's
        // root is a TextView.
        TextView view = (TextView) super.getDropDownView(position, itemView, parent);
        int color = 0;
        Typeface bold = null;
        // Each item is cast to String, so the list must hold strings. For example, with cnt "2",
        // the row "2" is highlighted. Both branches set color and typeface because a reused row
        // would otherwise keep the previous row's style.
        if (((String)getItem(position)).equals(adapterPref.cnt)) {
            color = this.context.fragment.getResources().getColor(R.color.color_f171a3);
            bold = Typeface.DEFAULT_BOLD;
        } else {
            color = this.context.fragment.getResources().getColor(R.color.color_333333);
            bold = Typeface.DEFAULT;
        }
        view.setTextColor(color);
        view.setTypeface(bold);
        return view;
    }
}
