/*
 * Shows a message banner at the top of the screen that slides in when created and slides out when
 * tapped. Callers set message and listener before show(). Because show runs onCreate on first
 * display, the inflated view exists when the text is filled in, and then the device vibrates for
 * 500 ms. The busy flag blocks repeat taps from a click until its animation ends, and the hide
 * animation notifies the listener, which must be a BannerActivity.MessageDialogListener.
 */
package app.banner;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talbeza.android.abfsdk.R;

import jp.co.rentenor.crewmembersapp.activity.BannerActivity;

public class MessageDialog extends Dialog {

	public interface MessageListener {
		
	}
	    
    /**
     * コンテキスト
     */
    public Context context;
  
    /**
     * 各表示
     */
    public View view = null;

    /**
     * リスナー
     */
    public MessageListener listener;
    
    /**
     * 表示内容
     */
    public String message = null;
    /**
     * True from a click until the hide animation ends; the open animation also resets it when it
     * finishes.
     */
    public boolean busy = false;
    
    /**
     * The window is top-aligned, undimmed, full width and wrap-content height (-1, -2), with a
     * translucent pixel format.
     */
    public MessageDialog(Context context) {
        super(context, R.style.MessageDialogStyle);
        getWindow().setGravity(Gravity.TOP);
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setLayout(-1, -2);
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        this.context = context;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 画面部品の読み込み
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_banner_message, null);

		// Listener
        view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 連打チェック
				if (busy)
					return;
				// Set before hiding, so further clicks return early until the hide animation ends.
				busy = true;
				
				animateTo(3);
			}
        });
        setContentView(view);
        
        animateTo(1);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    
    @Override
    public void show() {
        super.show();

        // The message is applied on every show, so changing message before a later show updates
        // the text.
        TextView messageText = (TextView)view.findViewById(R.id.message);
        messageText.setText(message);

        // 振動
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }
    
    @Override
    public void hide() {
        super.hide();
    }
    
    /**
     * 1: 表示, 3: 隠す
     */
    public final void animateTo(int action) {
        switch (action) {
        case 1:
            // リサイズ
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // The view starts 300 px above its place and slides down to 0; busy is reset when the
            // slide ends.
            final View targetView = view;
            
            // 画面外に移動
            targetView.setTranslationY(-300);
            
            // オープンアニメーション
            targetView.animate()
	            .translationY(0)
	            .setListener(new Animator.AnimatorListener() {
	                @Override
	                public void onAnimationEnd(Animator animation) {
	                    busy = false;
	                }

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationStart(Animator animation) {
					}
	            });
            break;

        case 3:
            // Slides the view up by its own height, then clears busy and calls the listener's
            // onMoveHidden.
            View view = this.view;
            view.animate()
		        .translationY(-view.getHeight())
		        .setListener(new Animator.AnimatorListener() {
		            @Override
		            public void onAnimationEnd(Animator animation) {
		                busy = false;
                        ((BannerActivity.MessageDialogListener)listener).onMoveHidden();
		            }

		            @Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationStart(Animator animation) {
					}
		        });
            break;
        }
    }

}
