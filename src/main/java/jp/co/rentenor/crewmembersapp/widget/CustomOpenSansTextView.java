package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;

public class CustomOpenSansTextView extends TextView {
    private static Typeface sOpenSansBold;

    public CustomOpenSansTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public CustomOpenSansTextView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        applyFont();
    }

    public final void applyFont() {
        Typeface opensans = sOpenSansBold;
        // OpenSans-Bold.ttf is loaded once into the static sOpenSansBold field, and later views reuse
        // it instead of reading the asset again.
        if (null == opensans) {
            sOpenSansBold = CommonUtils.loadFont(getContext(), "OpenSans-Bold.ttf", Typeface.NORMAL);
        }
        // Only the typeface is passed, so no bold style from the layout is carried over.
        setTypeface(sOpenSansBold);
    }
}
