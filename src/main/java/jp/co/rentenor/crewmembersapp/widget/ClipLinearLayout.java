/*
 * Makes this layout measure as if it were offered a square. The larger of the two incoming sizes
 * becomes an AT_MOST cap for both width and height. For example, 300 by 500 becomes a cap of 500
 * in each direction.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ClipLinearLayout extends LinearLayout {
    /**
     * 생성자.
     */
    public ClipLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 생성자.
     */
    public ClipLinearLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 치수설정. 가로/세로 중 큰 값을 양쪽의 최대 크기로 사용한다.
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int s = Math.max(w, h);
        // AT_MOST replaces whatever mode the parent passed, so an EXACTLY spec becomes only a cap,
        // and the children decide the final size within it.
        int m = MeasureSpec.makeMeasureSpec(s, MeasureSpec.AT_MOST);
        super.onMeasure(m, m);
    }
}
