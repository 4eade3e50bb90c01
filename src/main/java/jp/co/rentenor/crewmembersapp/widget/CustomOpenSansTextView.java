package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;

public class CustomOpenSansTextView extends TextView {
    public CustomOpenSansTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public CustomOpenSansTextView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        applyFont();
    }

    public final void applyFont() {
        Typeface opensans = RenteNorApplication.sOpenSans;
        // OpenSans-Bold.ttf is loaded once into the static sOpenSans field, and later views reuse
        // it instead of reading the asset again.
        if (null == opensans) {
            RenteNorApplication.sOpenSans = CommonUtils.loadFont(getContext(), "OpenSans-Bold.ttf", Typeface.NORMAL);
        }
        // Only the typeface is passed, so no bold style from the layout is carried over.
        setTypeface(RenteNorApplication.sOpenSans);
    }
}
