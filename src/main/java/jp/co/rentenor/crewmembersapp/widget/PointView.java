/*
 * Shows a member's rank progress as three weighted bars in a LinearLayout plus three digit
 * tickers. setupPointView reads the values from MemberInfo, binds the views and builds two
 * CountAnimations. playAnimations then zeroes the tickers and the first two bars. 300 ms later it
 * grows those bars to their targets over 1000 ms while the tickers roll to their values. The third
 * bar takes the leftover weight, so the three targets sum to PLATINUM's level plus 6.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.robinhood.ticker.TickerView;

import app.member.MemberInfo;
import app.util.CommonUtils;
import jp.co.rentenor.crewmembersapp.R;

/**
 * ポイント表示Viewです。
 *
 */
public class PointView extends RelativeLayout {

	public Context context;
	public View primaryBar;
	public View secondaryBar;
	public View tertiaryBar;
	public TickerView primaryTicker;
	public TickerView secondaryTicker;
	public TickerView tertiaryTicker;
	public TextView remainingText;

	public int levelValue;
	public int pointValue;
	public int remainingWeight;
	public String primaryValue;
	public LinearLayout.LayoutParams primaryParams;
	public LinearLayout.LayoutParams secondaryParams;
	public LinearLayout.LayoutParams tertiaryParams;

	public CountAnimation primaryAnimation;
	public CountAnimation secondaryAnimation;


	/**
	 * コンストラクタ
	 */
	public PointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * 画面上の配置Viewに取得したポイントの値を設定します。
	 * @param info 取得したメンバー情報
	 */
	public void setupPointView(final MemberInfo info) {
		// Must run before playAnimations. The animations keep the first call's start weight and
		// take this call's target.
		TickerView.ScrollingDirection dir = TickerView.ScrollingDirection.DOWN;

		primaryValue = info.expireDate;
		primaryTicker = (TickerView)findViewById(R.id.certificatePrimaryTickerView);
		primaryTicker.setAnimationDuration(1000);
		// Each ticker rolls through the digits 0 to 9 over 1000 ms.
		primaryTicker.setCharacterLists("0123456789");
		primaryTicker.setPreferredScrollingDirection(dir);

		// ユーザのランクを取得
		TextView tv_rankTextView = (TextView)findViewById(R.id.rankTextView);
		CommonUtils.MemberRank rank = CommonUtils.MemberRank.fromCode(info.issueDate);
		tv_rankTextView.setText(rank.getLabel(CommonUtils.Language.JPN));
		// levelValue is both the first bar's target weight and the second ticker's value.
		levelValue = rank.getLevel();

		secondaryTicker = (TickerView)findViewById(R.id.certificateSecondaryTickerView);
		secondaryTicker.setAnimationDuration(1000);
		secondaryTicker.setCharacterLists("0123456789");
		secondaryTicker.setPreferredScrollingDirection(dir);
		primaryBar = findViewById(R.id.certificatePrimaryBar);
		primaryParams = (LinearLayout.LayoutParams)primaryBar.getLayoutParams();
		if (primaryAnimation == null) {
			primaryAnimation = new CountAnimation(primaryBar, primaryParams.weight, levelValue);
		} else {
			// Cancelling stops any running animation before it is replaced. The bar keeps whatever
			// weight it had reached until playAnimations resets it.
			primaryAnimation.cancel();
			primaryAnimation = new CountAnimation(primaryBar, primaryAnimation.startWeight, levelValue);
		}

		pointValue = info.getCompleteness();
		tertiaryTicker = (TickerView)findViewById(R.id.certificateTertiaryTickerView);
		tertiaryTicker.setAnimationDuration(1000);
		tertiaryTicker.setCharacterLists("0123456789");
		tertiaryTicker.setPreferredScrollingDirection(dir);
		remainingText = (TextView)findViewById(R.id.certificateTextView);
		// Example: pointValue 4 puts 2 into the remaining-upgrade text.
		remainingText.setText(context.getString(R.string.point_remaining_upgrade, String.valueOf(6 - pointValue)));
		secondaryBar = findViewById(R.id.certificateSecondaryBar);
		secondaryParams = (LinearLayout.LayoutParams)secondaryBar.getLayoutParams();
		if (secondaryAnimation == null) {
			secondaryAnimation = new CountAnimation(secondaryBar, secondaryParams.weight, pointValue);
		} else {
			secondaryAnimation.cancel();
			secondaryAnimation = new CountAnimation(secondaryBar, secondaryAnimation.startWeight, pointValue);
		}

		tertiaryBar = findViewById(R.id.certificateTertiaryBar);
		tertiaryParams = (LinearLayout.LayoutParams)tertiaryBar.getLayoutParams();
		// Example: with PLATINUM's level L, rank level 2 and pointValue 4, the third bar gets L +
		// 6 - 4 - 2 = L.
		remainingWeight = CommonUtils.MemberRank.PLATINUM.getLevel() + 6 - pointValue - levelValue;
		// Only the third bar is sized here; the first two keep their layout weights until an
		// animation runs.
		tertiaryParams.weight = remainingWeight;
		tertiaryBar.setLayoutParams(tertiaryParams);

	}

	/** アニメーションを実行します。 */
	public void playAnimations() {
		// Before setupPointView has run, the bars are null and nothing happens. The new Handler
		// uses the calling thread's Looper, so this must be called on a thread that has one, such
		// as the UI thread.
		if (primaryBar == null || secondaryBar == null)
			return;

		primaryAnimation.cancel();
		secondaryAnimation.cancel();
		primaryTicker.setText("0", false);
		secondaryTicker.setText("0", false);
		tertiaryTicker.setText("0", false);

		// バーリセット
		primaryParams.weight = 0.0f;
		primaryBar.setLayoutParams(primaryParams);
		secondaryParams.weight = 0.0f;
		secondaryBar.setLayoutParams(secondaryParams);
		tertiaryParams.weight = 1.0f;
		tertiaryBar.setLayoutParams(tertiaryParams);

		// 実行
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				// バーアニメ、ティッカー実行
				tertiaryParams.weight = remainingWeight;
				tertiaryBar.setLayoutParams(tertiaryParams);
				primaryBar.startAnimation(primaryAnimation);
				secondaryBar.startAnimation(secondaryAnimation);
				primaryTicker.setText(primaryValue, true);
				secondaryTicker.setText(String.valueOf(levelValue), true);
				tertiaryTicker.setText(String.valueOf(pointValue), true);

			}
		}, 300);

	}

	/**
	 * レイアウトのweightを変化させるアニメーションです。
	 */
	public class CountAnimation extends Animation {

		public final View targetView;
		public final float startWeight;
		public final float weightDelta;

		/**
		 * コンストラクタ
		 * @param pView アニメーション対象View
		 * @param startWeight 開始値
		 * @param endWeight 終了値
		 */
		public CountAnimation(View pView, float startWeight, float endWeight) {
			this.targetView = pView;
			this.startWeight = startWeight;
			this.weightDelta = endWeight - startWeight;
			// 1000 ms matches the ticker duration set in setupPointView.
			setDuration(1000);
		}

		@Override
		public void applyTransformation(float factor, Transformation transformation) {
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)targetView.getLayoutParams();
			// factor runs from 0 to 1, so the weight moves from startWeight to startWeight +
			// weightDelta, the end weight. Example: from 0 to 3, factor 0.5 gives 1.5.
			p.weight = startWeight + weightDelta * factor;
			targetView.setLayoutParams(p);
		}

		@Override
		public boolean willChangeBounds() {
			// true tells the animation system that the layout bounds change on each frame.
			return true;
		}
	}

}
