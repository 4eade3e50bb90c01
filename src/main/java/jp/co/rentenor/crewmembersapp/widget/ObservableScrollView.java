/*
 * NestedScrollView that watches vertical drags to show or hide the host activity's title and bars,
 * and passes over-scroll events to an OverScrollListener. onTouchEvent records where a gesture
 * starts. Once the finger is more than 50 px away from that point, it calls setChromeVisible,
 * which also resets the drag state. Every touch event still goes to NestedScrollView, so scrolling
 * itself works as usual.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

import jp.co.rentenor.crewmembersapp.activity.RenteNorActivity;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;

// スクロールを検知する


public class ObservableScrollView extends NestedScrollView {

	public ScrollViewListener scrollListener = null;
	/**
	 * -1 means no start point is recorded for the current gesture.
	 */
	public int touchStartY = -1;
	/**
	 * true lets the next MOVE take a fresh start point.
	 */
	public boolean dragArmed = true;

	public ObservableScrollView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ObservableScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollViewListener(ScrollViewListener li2) {
		this.scrollListener = li2;
	}

	/**
	 * true calls setTitleViewVisibility(false) and turns bar animation off; false does the reverse.
	 * scrollListener must be a RenteNorFragment.ScrollHandler.
	 */
	public final void setChromeVisible(boolean visible) {
		if (scrollListener != null) {
			// ScrollViewListener declares no methods, so the listener is only used through this
			// cast.
			RenteNorFragment.ScrollHandler target = (RenteNorFragment.ScrollHandler)scrollListener;
			if (visible) {
				if (target.fragment.getNanoActivity() != null) {
					final RenteNorActivity activity = target.fragment.getNanoActivity();
					activity.setTitleViewVisibility(false);
					if (activity.toolbar != null)
						activity.toolbar.setAnimation(false);
					if (activity.globalNavi != null)
						activity.globalNavi.setAnimation(false);
				}
			} else {
				if (target.fragment.getNanoActivity() != null) {
					final RenteNorActivity activity = target.fragment.getNanoActivity();
					activity.setTitleViewVisibility(true);
					if (activity.toolbar != null)
						activity.toolbar.setAnimation(true);
					if (activity.globalNavi != null)
						activity.globalNavi.setAnimation(true);
				}
			}
		}
		// Because of this reset, each crossing acts once. The next MOVE takes its own Y as the new
		// start, so another 50 px is needed before it fires again.
		dragArmed = true;
		touchStartY = -1;
	}

	public OverScrollListener overScrollListener = null;
	public void setOnOverScrolledListener(OverScrollListener overScroll) {
		this.overScrollListener = overScroll;
	}
	@Override
	public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (overScrollListener != null) {
			overScrollListener.onOverScrolled2(this, scrollX, scrollY, clampedX, clampedY);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		int eventAction = event.getAction();
		int startThreshold = 50;
		int currentY = (int)event.getY();

		switch (eventAction) {
		case MotionEvent.ACTION_DOWN:
			dragArmed = false;
			touchStartY = currentY;
			break;

		case MotionEvent.ACTION_CANCEL:
			dragArmed = true;
			touchStartY = -1;
			break;

		case MotionEvent.ACTION_UP:
			// An UP with no recorded start leaves the state as it is.
			if (touchStartY == -1)
				break;
			dragArmed = true;
			touchStartY = -1;
			break;

		case MotionEvent.ACTION_MOVE:
			// Takes a start point when none exists, such as after a reset in setChromeVisible or
			// when no DOWN was seen.
			if (dragArmed && touchStartY == -1) {
				touchStartY = currentY;
			}
			dragArmed = false;
			if (touchStartY == -1)
				break;

			// Example with a start of 200: a move to 251 sets finger and calls
			// setChromeVisible(false). A move to 149 sets finger2 and calls
			// setChromeVisible(true). Anything from 150 to 250 does nothing.
			boolean finger = currentY > touchStartY + startThreshold;
			boolean finger2 = currentY < touchStartY - startThreshold;

			if (finger) {
				setChromeVisible(false);
			} else if (finger2) {
				setChromeVisible(true);
			}
		}
		return super.onTouchEvent(event);
	}


	// インターフェース
	// スクロールリスナー
	public interface ScrollViewListener {
	}
	public interface OverScrollListener {
		void onOverScrolled2(ObservableScrollView scrollView, int scrollX, int scrollY,
				boolean clampedX, boolean clampedY);
	}


}
