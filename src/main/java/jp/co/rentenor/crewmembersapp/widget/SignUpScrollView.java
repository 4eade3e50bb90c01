/*
 * A ScrollView that passes its size changes and touch events on to optional listeners set by the
 * host. Each callback runs the ScrollView behaviour first and then forwards the same arguments, so
 * a listener sees the state after scrolling has been handled.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * サインアップ用ScrollView
 *
 */
public class SignUpScrollView extends ScrollView {

    /**
     * タッチ変化イベント通知IF
     *
     */
    public interface TouchEventListener {
        void onTouch(MotionEvent event);

    }

    /**
     * サイズ変更イベント通知IF
     *
     */
    public interface SizeChangedListener {
        void onSizeChanged2(int w, int h, int oldw, int oldh);
    }

    /**
     * サイズ変更イベント通知I/F
     */
    public SizeChangedListener sizeChangedListener = null;
    /**タッチ変化イベント通知I/F*/
    public TouchEventListener touchEventListener = null;

    /**
     * コンストラクタ
     *
     * @param context 本クラスを格納するアクティビティ
     * @param attrs AttributeSet
     */
    public SignUpScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs the superclass first so the view's own layout state is updated before the listener
     * hears of it; with no listener set, only the default behaviour runs.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.sizeChangedListener != null) {
            this.sizeChangedListener.onSizeChanged2(w, h, oldw, oldh);
        }
    }

    /**
     * タッチイベントリスナー
     *
     * @param event 発生したイベントの内容
     * @return false：他コンポーネントのタッチ処理に任せる、true:上記の記述がない場合は、タッチ処理のコンポーネントはこのイベントが動作しない
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scroll handling's result is ignored and true is always returned, so this view keeps
        // receiving the rest of each gesture even when the superclass would not claim it.
        super.onTouchEvent(event);
        if (this.touchEventListener != null) {
            this.touchEventListener.onTouch(event);
        }
        return true;
    }

    /**
     * サイズ変更イベントの登録
     * @param sizeChangedListener
     */
    public void setSizeChangedListener(SizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    /**
     * タッチイベントの登録
     *
     * @param touchEventListner TouchEventListener
     */
    public void setTouchEventListener(TouchEventListener touchEventListner) {
        this.touchEventListener = touchEventListner;
    }

}
