/*
 * A WebView whose only change is in touch handling: it asks its ancestors not to intercept, then
 * passes each event to the normal WebView handling.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class TouchWebView extends WebView {

    public TouchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Keeps parent views from intercepting touches so the page itself can scroll
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // This is requested on every event, because a ViewGroup clears the request when a new
        // gesture begins with ACTION_DOWN.
        this.requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(ev);
    }

}
