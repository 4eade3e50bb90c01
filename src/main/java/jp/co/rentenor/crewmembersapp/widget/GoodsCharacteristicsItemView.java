/*
 * Frame layout holding a texts array and three static id tables for marker, option text and
 * selected views. The tables are parallel: index 0 lists the views suffixed _1, index 1 those
 * suffixed _2, and index 2 those suffixed _3.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import jp.co.rentenor.crewmembersapp.R;

public class GoodsCharacteristicsItemView extends FrameLayout{
    public String[] texts;
    public static int[] labelIds = {R.id.characteristic_option_marker_1, R.id.characteristic_option_marker_2, R.id.characteristic_option_marker_3};
    public static int[] valueIds = {R.id.characteristic_option_text_1, R.id.characteristic_option_text_2, R.id.characteristic_option_text_3};
    public static int[] unitIds = {R.id.characteristic_option_selected_1, R.id.characteristic_option_selected_2, R.id.characteristic_option_selected_3};

    /**
     * Delegates with defStyle 0, adding no behaviour at construction.
     */
    public GoodsCharacteristicsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodsCharacteristicsItemView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

}
