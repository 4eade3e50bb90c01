/*
 * Applies the font from Medium.otf, loaded once into the static sTelmina application field. Bold
 * is kept only when the inflated typeface style equals 1 (Typeface.BOLD); other styles, italic
 * included, fall back to NORMAL.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;

public class CustomTerminaTextView extends TextView {


    /**
     * Passing 0 as defStyle applies no default style attribute beyond the given XML attributes.
     */
    public CustomTerminaTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTerminaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyFont();
    }

    /**
     * 独自フォント読み込みと適用
     */
    public final void applyFont() {

        // テルミナ体ロードチェック
        Typeface mTelmina = RenteNorApplication.sTelmina;
        if (null == mTelmina) {
            RenteNorApplication.sTelmina = CommonUtils.loadFont(getContext(), "Medium.otf", Typeface.NORMAL);
        }

        if (1 == this.getTypeface().getStyle()) {
            setTypeface(RenteNorApplication.sTelmina, Typeface.BOLD);
        } else {
            setTypeface(RenteNorApplication.sTelmina, Typeface.NORMAL);
        }

    }
}
