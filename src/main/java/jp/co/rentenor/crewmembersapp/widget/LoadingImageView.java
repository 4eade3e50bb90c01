package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.rentenor.crewmembersapp.R;

/**
 * Wraps a circular image, a placeholder and an empty-text label, held inline by the layouts and
 * bound when inflation ends (findViews). Only setImageDrawable checks for null.
 */
public final class LoadingImageView extends FrameLayout {

	public Context context;

	public View placeholderView;
	public CircleImageView circleImageView;
	public TextView emptyTextView;
	public FrameLayout contentLayout;

	public View contentView;


	public void setCircleView(float circleViewScale) {
		circleImageView.setCircleImageScale(circleViewScale);
		// PathとPaintが未生成なら生成する
		if (circleImageView.clipPath == null) {
			circleImageView.clipPath = new Path();
			circleImageView.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		placeholderView.setBackgroundResource(R.drawable.common_no_image);
	}


	public LoadingImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		// Inflated with no parent, so it stays detached until something adds contentView to a
		// container.
		contentView = LayoutInflater.from(context).inflate(R.layout.common_content, null);
	}

	/**
	 * The layouts hold the children inline (contentLayout, imageView, placeholderView,
	 * emptyTextView), so they are bound as soon as inflation ends; callers may bind again with
	 * findViews.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViews();
	}

	public void findViews() {

		circleImageView = (CircleImageView)findChildById(R.id.imageView);
		placeholderView = (View)findChildById(R.id.placeholderView);
		contentLayout = (FrameLayout)findChildById(R.id.contentLayout);
		emptyTextView = (TextView)findChildById(R.id.emptyTextView);

	}

	/**
	 * Looks among the children only: some layouts give this view itself the id imageView, which
	 * findViewById would return instead of the inner image.
	 */
	private View findChildById(int id) {
		for (int i = 0; i < getChildCount(); i++) {
			View found = getChildAt(i).findViewById(id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Exactly one of the image and the placeholder is visible: true shows the image, false shows
	 * the placeholder.
	 */
	public void setLoadingVisible(boolean isVisible){
		circleImageView.setVisibility(isVisible ? VISIBLE : GONE);
		placeholderView.setVisibility(isVisible ? GONE : VISIBLE);
	}

	public ImageView getImageView() {
		return this.circleImageView;
	}

	/**
	 * This overload takes pixels. The int overload below reads an integer resource as dp, so a
	 * literal int argument selects that one.
	 */
	public void setEmptyTextSize(float size) {
		emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setEmptyTextSize(int id) {
		float size = context.getResources().getInteger(id);
		emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}

	public void setImageDrawable(final Drawable drawable) {
		if(circleImageView != null) {
			circleImageView.setImageDrawable(drawable);
		}
	}

	public void setImageResource(int resId) {
		circleImageView.setImageResource(resId);
	}

	public void setImageScaleType(ImageView.ScaleType scaleType) {
		circleImageView.setScaleType(scaleType);
	}


}
