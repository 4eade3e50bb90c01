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
 * Wraps a circular image, a placeholder and an empty-text label. findViews must run once the
 * children exist, because only setImageDrawable checks for null.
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

	public void findViews() {

		circleImageView = (CircleImageView)findViewById(R.id.imageView);
		placeholderView = (View)findViewById(R.id.placeholderView);
		contentLayout = (FrameLayout)findViewById(R.id.contentLayout);
		emptyTextView = (TextView)findViewById(R.id.emptyTextView);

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
