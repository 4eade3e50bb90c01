/*
 * FrameLayout for the my-page screen that keeps its host RenteNorActivity, taken from the
 * constructor's context. removeAllViews is overridden to return at once. initialFocus turns false
 * the first time the window gains focus.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;

public class MyPageLayout extends FrameLayout {

	public RenteNorActivity activity;
	public boolean initialFocus = true;

	public MyPageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be a RenteNorActivity, otherwise construction throws
		// ClassCastException.
		this.activity = (RenteNorActivity)context;
	}

	public MyPageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (RenteNorActivity)context;
	}

	@Override
	public void removeAllViews() {
			// Children stay attached whenever removeAllViews is called on this layout.
			return;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// 初回のフォーカス取得時のみ
		if (hasWindowFocus && initialFocus) {
			initialFocus = false;
		}
	}

}
