package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {
    /** 키 이벤트 리스너 */
    public OnKeyPreImeListener keyPreImeListener = null;

    /**
     * 생성자
     * @param context Context
     * @param attrs AttributeSet
     */
    public CustomEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 생성자
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyleAttr 스타일 속성
     */
    public CustomEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * View class override
     * @param keyCode KeyEvent code
     * @param event KeyEvent
     */
    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        if (keyPreImeListener != null) {
            // The listener sees every key before the IME handles it, for both down and up events.
            // Its result is ignored, and super alone decides whether the key is consumed.
            keyPreImeListener.onKeyPreIme(keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * 키이벤트 전달
     * @param listener 키이벤트
     */
    public void setOnKeyPreImeListener(final OnKeyPreImeListener listener) {
        this.keyPreImeListener = listener;
    }

    /**
     * 키이벤트
     */
    public interface OnKeyPreImeListener {
        /**
         * 키이벤트
         * @param keyCode KeyEvent Code
         * @param event KeyEvent
         */
        void onKeyPreIme(int keyCode, KeyEvent event);
    }

}
