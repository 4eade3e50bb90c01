/*
 * Favorite toggle image that reacts only after setSelectListener registers it as its own touch
 * listener. A release inside its bounds plays a pulse animation and reports the stored tag and
 * view when the animation ends. A press is accepted only 1000 ms or more after the last selection;
 * longPressed carries acceptance from down to up.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import jp.co.rentenor.crewmembersapp.R;

public class FavoriteSelectImageView extends ImageView implements View.OnTouchListener {

    public Context context = null;
    public OnSelectListener listener;

    public String tag;
    public boolean longPressed = false;
    /**
     * Event time of the last selection's ACTION_UP. It starts at 0, so the first press is accepted
     * once event times reach 1000 ms.
     */
    public long downTime = 0;

    public FavoriteSelectImageView(Context context ,AttributeSet attrs){
        super(context,attrs);
        this.context = context;
        this.setActivated(false);
    }

    public void setSelectListener(String tag, OnSelectListener l){
        this.setOnTouchListener(this);
        this.listener = l;
        this.tag = tag;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        boolean ret = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                long nowTime = event.getEventTime();

                // 前回の選択から1秒以上経過していれば選択を受け付ける
                if (1000 <= (nowTime - downTime)) {
                    longPressed = true;
                }

            } break;

            case MotionEvent.ACTION_UP:
            {
                float x = event.getX();
                float y = event.getY();

                // View内で指を離した場合
                if (!((( x < 0 ) || ( v.getMeasuredWidth() < x )) || ( ( y < 0 ) || ( v.getMeasuredHeight() < y ) ))) {

                    if (longPressed) {
                            Animation animation =
                                    AnimationUtils.loadAnimation(context, R.anim.favorite_select_pulse);
                            animation.setAnimationListener(new Animation.AnimationListener(){
                                @Override
                                public void onAnimationStart(Animation animation) {}
                                @Override
                                public void onAnimationRepeat(Animation animation) {}
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (listener != null) {
                                        // The selection is reported after the pulse ends, not on
                                        // the release itself.
                                        listener.onSelected(tag, v);
                                    }
                                }
                            });
                            startAnimation(animation);
                            longPressed = false;
                            downTime = event.getEventTime();
                    }

                } else {
                    // View外で離した場合は選択を解除
                    longPressed = false;
                }

            } break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                longPressed = false;
                break;

        }


        // Consuming every event keeps ACTION_UP coming after ACTION_DOWN.
        return ret;
    }

    public interface OnSelectListener {
        void onSelected(String tag, View view);
    }

}
