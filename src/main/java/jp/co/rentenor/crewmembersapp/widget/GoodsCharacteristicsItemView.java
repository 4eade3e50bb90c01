package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GoodsCharacteristicsItemView extends FrameLayout{
    public String[] texts;
    /**
     * The three arrays are parallel: the label, value and unit ids at one index belong to the same
     * entry.
     */
    public static int[] labelIds = {2131297554, 2131297555, 2131297556};
    public static int[] valueIds = {2131297564, 2131297565, 2131297566};
    public static int[] unitIds = {2131297551, 2131297552, 2131297553};

    public GoodsCharacteristicsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodsCharacteristicsItemView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

}
