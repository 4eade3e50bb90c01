package app.home.adapter;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.coordinate.model.GoodsItem;
import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

import text.LogFormat;

/**
 * Touch on a color swatch of a home new-arrival item. On press it shows the swatch's popup,
 * marks the swatch as selected, records its color for the row (so a tap on the item opens that
 * color) and loads the color's image into the item image. On release or cancel the popup is hidden
 * again.
 */
public class ThumbnailTouchListener implements View.OnTouchListener {
    public final FeatureListHelper.ItemViewHolder owner;
    public final View popup;
    public final GoodsItem item;
    public final int position;
    public final LinearLayout tabs;
    public final GoodsItem.GoodsImage entry;
    public final LoadingImageView image;

    public ThumbnailTouchListener(FeatureListHelper.ItemViewHolder owner, View popup, GoodsItem item,
                                  int position, LinearLayout tabs, GoodsItem.GoodsImage entry,
                                  LoadingImageView image) {
        this.owner = owner;
        this.popup = popup;
        this.item = item;
        this.position = position;
        this.tabs = tabs;
        this.entry = entry;
        this.image = image;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // owner.selected is the holder's busy flag: a second finger is refused until the
                // touch that set it ends.
                if (owner.selected) {
                    return false;
                }
                owner.selected = true;
                popup.setVisibility(View.VISIBLE);
                FeatureListHelper.selectedIds.put(position, entry.colorCode);

                // Every swatch back to normal, then this one selected.
                for (int i = 0; i < tabs.getChildCount(); i++) {
                    ViewGroup row = (ViewGroup) tabs.getChildAt(i);
                    for (int j = 0; j < row.getChildCount(); j++) {
                        View swatch = row.getChildAt(j).findViewById(R.id.selectedR);
                        if (swatch != null) {
                            swatch.setBackgroundResource(R.drawable.bg_color_tab_normal);
                        }
                    }
                }
                View selected = v.findViewById(R.id.selectedR);
                if (selected != null) {
                    selected.setBackgroundResource(R.drawable.bg_color_tab_selected);
                }

                if (!TextUtils.isEmpty(entry.button)) {
                    String url = CommonUtils.toAbsoluteImageUrl(entry.button, false);
                    LogFormat.loadImage(owner.fragment, url, image, null);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                popup.setVisibility(View.GONE);
                owner.selected = false;
                break;
            default:
                break;
        }
        return true;
    }
}
