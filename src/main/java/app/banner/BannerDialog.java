/*
 * Shows a banner dialog at the top of the screen that slides in, can expand into a full view, and
 * slides away on tap, fling or the back key. Callers set stampCount, titleText, bodyText and
 * listener before the first show(), because onCreate reads them to pick the stamp or thank-you
 * view and to fill in text. Gestures and the back key call animateTo, whose animation callbacks
 * clear the shared animating flag and, when hiding, report to the listener, which must be a
 * BannerActivity.BannerDialogListener. showState swaps the content view, and viewFor maps each
 * state to its inflated view.
 */
package app.banner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import com.talbeza.android.abfsdk.R;

import app.storage.AppPreferences;
import jp.co.rentenor.crewmembersapp.RenteNorApplication;
import jp.co.rentenor.crewmembersapp.activity.BannerActivity;

public class BannerDialog extends Dialog {

	/**
	 * Y position the full view starts from when it slides in during expansion. It is static, so
	 * each new dialog's constructor overwrites it with the negative height of the shadow bitmap.
	 */
	public static float hiddenY = -700;

	/**
	 * Which view is showing: the stamp banner, the thank-you banner or the expanded full view.
	 * Tap, fling, back key and animateTo all branch on it.
	 */
	public enum BannerState {
		GetStamp,
		ThankYouForVisiting,
		Full
	};
	
	public interface BannerListener {
		
	}
	    
    /**
     * コンテキスト
     */
    public Context context;
    
    /**
     * 各表示
     */
    public View stampView = null;
    public View thankYouView = null;
    public View fullView = null;
    public View overlayView = null;
    
    /**
     * Set only through showState, and read by the gesture, back-key and animateTo paths to choose
     * a view and an action.
     */
    public BannerState state;
    /**
     * True while a gesture-started animation runs. The touch listener drops events until an
     * animation-end callback resets it, so taps cannot stack animations.
     */
    public boolean animating = false;
    /**
     * Derived in onCreate from stampCount. It chooses the starting state and is passed as the
     * keep-stamp flag when the stamp banner is hidden by a tap or an upward fling.
     */
    public boolean hasStamp = false;
    
    /**
     * リスナー
     */
    public BannerListener listener;
    
    /**
     * 表示内容
     */
    public String stampCount = null;
    public String bodyText = null;
    public String titleText = null;

    
    /**
     * The window sits at the top without dimming and fills the screen (-1 is MATCH_PARENT) until
     * the opening animation shrinks its height to wrap content.
     */
    public BannerDialog(Context context) {
        super(context, R.style.MessageDialogStyle);
        getWindow().setGravity(Gravity.TOP);
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setLayout(-1, -1);
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
        this.context = context;
        final Resources resources = context.getResources();
        // The shadow bitmap is decoded only to read its height and is then recycled; hiddenY
        // becomes that height negated, so a 120 px shadow starts the full view at -120.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.banner_shadow);
        float shadowSize = (float)bitmap.getHeight();
        bitmap.recycle();
        BannerDialog.hiddenY = -shadowSize;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // On a tap, the stamp and full views hide, while the thank-you view expands into
                // the full view.
                switch (state) {
                case GetStamp:
                    animating = true;
                    animateTo(3, hasStamp);
                    break;
                case ThankYouForVisiting:
                    animating = true;
                    animateTo(2, false);
                    break;
                case Full:
                    animating = true;
                    animateTo(4, false);
                    break;
                }
                return true;
            }		

            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                // Flings that are not mainly vertical are ignored; for example, velocityX 800 with
                // velocityY 500 returns at once.
                float yFactor = Math.abs(velocityX);
                if (!(Math.abs(velocityY) > yFactor)) return true;
                // A downward drag (the start point is above the end point) only expands the
                // thank-you banner; the other states ignore it.
                if (event1.getY() < event2.getY()) {
                    if (state == BannerState.ThankYouForVisiting) {
                        animating = true;
                        animateTo(2, false);
                    }
                    return true;
                }
                // An upward fling hides the current view, and only the stamp state passes hasStamp
                // on to the listener.
                animating = true;
                switch (state) {
                case GetStamp:
                    animateTo(3, hasStamp);
                    break;
                case ThankYouForVisiting:
                    animateTo(3, false);
                    break;
                case Full:
                    animateTo(4, false);
                    break;
                }
                return true;
            }		

        });
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                // Every event is consumed, and no gesture is analysed while an animation is
                // running.
                if (!animating) gestureDetector.onTouchEvent(event);
                return true;
            }
        };
        
        // 画面部品の読み込み
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each banner layout's body gets the same touch listener.
        stampView = inflater.inflate(R.layout.dialog_banner_stamp, null);
        stampView.findViewById(R.id.dialog_banner_body).setOnTouchListener(onTouchListener);
        thankYouView = inflater.inflate(R.layout.dialog_banner_thank_you, null);
        thankYouView.findViewById(R.id.dialog_banner_body).setOnTouchListener(onTouchListener);
        fullView = inflater.inflate(R.layout.dialog_banner_full, null);
        fullView.findViewById(R.id.dialog_banner_body).setOnTouchListener(onTouchListener);
        // overlayView reuses the thank-you layout with its content and icon hidden, so during
        // expansion it shows only the empty banner frame.
        overlayView = inflater.inflate(R.layout.dialog_banner_thank_you, null);
        overlayView.findViewById(R.id.dialog_banner_content).setVisibility(View.INVISIBLE);
        overlayView.findViewById(R.id.dialog_banner_icon).setVisibility(View.INVISIBLE);
		// compareTo compares strings lexicographically: "3" gives a positive result and a stamp,
		// while null, "" and "0" give none.
		if (stampCount == null || stampCount.compareTo("0") <= 0) {
			hasStamp = false;
		} else {
			hasStamp = true;
		}
        if (hasStamp) {
            TextView textView = (TextView)stampView.findViewById(R.id.stamp);
            if (textView != null) {
                textView.setText(titleText);
            }
        } else {
            // Without a stamp, the full view's shadow gets a bottom margin equal to the shadow
            // length, and its body gets the banner background color and a fixed banner height.
            ImageView imageView = (ImageView)fullView.findViewById(R.id.shadow);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)imageView.getLayoutParams(); 
            LinearLayout linearLayout = (LinearLayout)fullView.findViewById(R.id.dialog_banner_body);
            int contentSpace = (int) (imageView.getResources().getDimension(R.dimen.banner_full_shadow_length));
            int height = (int) (context.getResources().getDimension(R.dimen.banner_height));
            params.bottomMargin = contentSpace;
            imageView.setLayoutParams(params);
            linearLayout.setBackgroundColor(context.getResources().getColor(R.color.banner_background));
            imageView.setLayoutParams(params);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, height));
        }
        
        TextView memberIdTextView = (TextView)fullView.findViewById(R.id.member_id);
        TextView membersNameTextView = (TextView)fullView.findViewById(R.id.members_name);

        // An empty stored member name hides both name fields.
        if (AppPreferences.getMembersName(context).equals("")) {
            memberIdTextView.setVisibility(View.INVISIBLE);
            membersNameTextView.setVisibility(View.INVISIBLE);
        } else {
            String name = AppPreferences.getMembersName(context);
            
            // Full-width spaces in the name become ASCII spaces before display.
            name = name.replaceAll("　", " ");
            
            memberIdTextView.setText(name);
            String language = Locale.getDefault().getLanguage();
            // The members_name view is shown only when the default locale's language is Japanese.
            if (Locale.JAPANESE.toString().equals(language)) {
                membersNameTextView.setVisibility(View.VISIBLE);
            } else {
                membersNameTextView.setVisibility(View.INVISIBLE);
            }
        }
        
		// A null or empty bodyText leaves the layout's own body text in place.
		if (bodyText != null && !bodyText.equals("")) {
			TextView textView = (TextView)fullView.findViewById(R.id.body);
			textView.setText(bodyText);
		}

        // The content view must be set before animateTo(1), because that step animates
        // viewFor(state).
        if (hasStamp)
        	showState(BannerState.GetStamp);
        else
        	showState(BannerState.ThankYouForVisiting);
        animateTo(1, false);
    }

    @Override
    public void onWindowFocusChanged(boolean b) {
        super.onWindowFocusChanged(b);
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    
    @Override
    public void show() {
        super.show();
        // Vibrates for 500 ms on every show. Dialog.show runs onCreate on first display, so the
        // content fields must be set before this call.
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }
    
    @Override
    public void hide() {
        super.hide();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back hides the current view the way a gesture does, but it always reports false to the
    	// listener, does not set animating, and does not pass the key on to the superclass.
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		switch (state) {
    		case GetStamp:
    			animateTo(3, false);
    			break;
    		case ThankYouForVisiting:
    			animateTo(3, false);
    			break;
    		case Full:
    			animateTo(4, false);
    			break;
    		}
    		return false;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 1: 表示, 2: 全体表示, 3: 現在の表示を隠す, 4: 全体表示を隠す
     */
    public final void animateTo(int action, boolean scanReady) {
    	// Copied to a final local so the hide callback can hand it to the listener.
    	final boolean keepStamp = scanReady;
        switch (action) {
        case 1:
            // リサイズ
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // The view starts 300 px above its place and slides down to 0; animating is cleared
            // when the slide ends.
            final View targetView = viewFor(this.state);
            
            // 画面外に移動
            targetView.setTranslationY(-300);
            
            // オープンアニメーション
            targetView.animate()
	            .translationY(0)
	            .setListener(new AnimatorListenerAdapter() {
	                @Override
	                public void onAnimationEnd(Animator animation) {
	                	animating = false;
	                }
	            });
            break;

        case 2:
            // Switching the content to fullView removes the previous banner view, so overlayView
            // is added on top to fill the gap while fullView slides down from hiddenY.
            showState(BannerState.Full);
            // ダミービューを表示
            addContentView(overlayView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            		ViewGroup.LayoutParams.WRAP_CONTENT));
        	fullView.setY(hiddenY);
        	fullView.animate().cancel(); // アニメーションキャンセル
            fullView.animate()
	            .translationY(0)
	            .setDuration(300)
	            .setListener(new AnimatorListenerAdapter() {
	                @Override
	                public void onAnimationEnd(Animator animation) {
	                	animating = false;
	                	overlayView.setVisibility(View.GONE);
	                	// When the slide ends, the placeholder is hidden and the application's
	                	// banner data is cleared. This cast requires the dialog's context to be a
	                	// BannerActivity.
	                	RenteNorApplication app = (RenteNorApplication)((BannerActivity)BannerDialog.this.context).getApplication();
	        		    app.setBannerData(null);
	                }
	                
	                @Override
	                public void onAnimationStart(Animator animation) {
	                }
	            });
            break;

        case 3:
            // Slides the current view up by its own height so it ends just out of sight, then
            // tells the listener whether to keep the stamp.
            View view = this.viewFor(this.state);
            view.animate()
		        .translationY(-view.getHeight())
		        .setListener(new AnimatorListenerAdapter() {
		            @Override
		            public void onAnimationEnd(Animator animation) {
		            	animating = false;
		            	((BannerActivity.BannerDialogListener)listener).onBannerDialogListener(keepStamp);
		            }
		        });
            break;

        case 4:
            // Same hide path for the full view, over 300 ms, and it always reports false.
            fullView.animate()
	            .translationY(-fullView.getHeight())
	            .setDuration(300)
	            .setListener(new AnimatorListenerAdapter() {
	                @Override
	                public void onAnimationEnd(Animator animation) {
	                	animating = false;
	                	((BannerActivity.BannerDialogListener)listener).onBannerDialogListener(false);
	                }
	            });
            break;
        }
    }
    
    /**
     * The full view gets explicit MATCH_PARENT width and WRAP_CONTENT height; the other views use
     * setContentView's default parameters.
     */
    public final void showState(BannerState state) {
        this.state = state;
        if (this.state == BannerState.Full)
            setContentView(fullView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        else
            setContentView(viewFor(state));
    }
    
    /**
     * Maps each state to the view inflated in onCreate, so it returns null before onCreate has
     * run.
     */
    public final View viewFor(BannerState state) {
        switch (state) {
        case GetStamp:
            return stampView;
        case ThankYouForVisiting:
            return thankYouView;
        case Full:
        	return fullView;
        }
        return null;
    }
    
}
