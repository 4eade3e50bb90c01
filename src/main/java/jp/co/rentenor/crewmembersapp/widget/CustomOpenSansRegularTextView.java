/*
 * Applies OpenSans-Regular.ttf to each instance. The font is loaded on the first construction into
 * a static application field, and later views reuse that Typeface.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;

public class CustomOpenSansRegularTextView extends TextView {
    public CustomOpenSansRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public CustomOpenSansRegularTextView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        applyFont();
    }

    public final void applyFont() {
        Typeface opensans = RenteNorApplication.sOpenSans;
        if (null == opensans) {
            RenteNorApplication.sOpenSans = CommonUtils.loadFont(getContext(), "OpenSans-Regular.ttf", Typeface.NORMAL);
        }
        // Uses the static field rather than the local copy, which is null on the first call before
        // loading.
        setTypeface(RenteNorApplication.sOpenSans);
    }
}
