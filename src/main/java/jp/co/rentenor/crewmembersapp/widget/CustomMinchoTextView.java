/*
 * Text view in the mincho font from ipaexm.otf, cached in a static application field after the
 * first load. Font padding stays off unless the default language is English and the view's first
 * styleable attribute asks for it.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util.CommonUtils;

import java.util.Locale;

import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.R;

/**
 * セリフフォントTextView
 */
public class CustomMinchoTextView extends TextView {
    public CustomMinchoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.applyFont(context, attrs);
    }

    public CustomMinchoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.applyFont(context, attrs);
    }

    /**
     * 明朝体の独自フォント読み込みと適用
     * @param context コンテキスト
     * @param attr 拡張属性
     */
    public final void applyFont(Context context, AttributeSet attr) {

        Typeface mincho = RenteNorApplication.sMincho;
        if (null == mincho) {
            RenteNorApplication.sMincho = CommonUtils.loadFont(getContext(), "ipaexm.otf", Typeface.NORMAL);
        }
        setTypeface(RenteNorApplication.sMincho);

        // ”底上げ” の対策
        boolean isPad = false;
        String language = Locale.getDefault().getLanguage();
        // Locale.ENGLISH.toString() is "en", so this matches the language code of any English
        // locale. Other languages and a null attribute set leave isPad false.
        if (Locale.ENGLISH.toString().equals(language)) {
            if (null != attr) {
                TypedArray type = context.obtainStyledAttributes(attr, R.styleable.CustomMinchoTextView);
                // Index 0 is the first attribute of the CustomMinchoTextView styleable; it
                // defaults to false when not set in XML.
                isPad = type.getBoolean(0, false);
            }
        }

        setIncludeFontPadding(isPad);
    }

}
