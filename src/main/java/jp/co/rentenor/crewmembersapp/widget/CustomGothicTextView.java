/*
 * Sets every instance to the gothic font from ipaexg.otf. The font is loaded into a static
 * application field on the first construction, and later views reuse it.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.CommonUtils;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;

/**
 * 独自フォントTextView
 */
public class CustomGothicTextView extends AppCompatTextView {

    public CustomGothicTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomGothicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * 独自フォント読み込みと適用
     */
    public final void init() {

        // ゴシックロードチェック
        Typeface mGothic = RenteNorApplication.sGothic;
        if (null == mGothic) {
            RenteNorApplication.sGothic = CommonUtils.loadFont(getContext(), "ipaexg.otf", Typeface.NORMAL);
        }

        // The style of the typeface set from the XML attributes decides the weight. Only style 1
        // (Typeface.BOLD) stays bold; italic and bold-italic become NORMAL.
        if (1 == this.getTypeface().getStyle()) {
            setTypeface(RenteNorApplication.sGothic, Typeface.BOLD);
        } else {
            setTypeface(RenteNorApplication.sGothic, Typeface.NORMAL);
        }
    }


}
