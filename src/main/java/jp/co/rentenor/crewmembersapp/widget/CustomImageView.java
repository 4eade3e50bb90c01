/*
 * Image view with two jobs. Its touch handling claims only the down event, and stays silent while
 * a static drag flag is set or for the favorite tab icon. setCustomImage clips a bitmap to rounded
 * corners or falls back to a default drawable, tagging which source was used.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import jp.co.rentenor.crewmembersapp.R;

/**
 * 独自ロジックの実装
 */
public class CustomImageView extends ImageView {
    
    public Context context;

    public static void setFinishMembersCard(boolean enabled) {
    }

    /**
     * ドラッグ中かどうか
     */
    public static boolean dragMode = false;

    /**
     * The flag is static, so setting it affects every instance at once.
     */
    public static void setDragMode(boolean enabled) {
        CustomImageView.dragMode = enabled;
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // ドラッグ中、またはタッチ対象が特定のViewの時は無視
        if (dragMode || R.id.favorite_tab_icon == this.getId()) {
            // Returning false here also skips super, so the view's own press and click handling
            // does not run.
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            super.onTouchEvent(event);
            return false;
        }

        // Down 時は発行
        else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning true only for ACTION_DOWN keeps the rest of the gesture coming to this
            // view; the other actions still reach super but report false.
            super.onTouchEvent(event);
            return true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            super.onTouchEvent(event);
            return false;
        }

        else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            super.onTouchEvent(event);
            return false;
        }

        super.onTouchEvent(event);

        return false;
    }

    /**
     * 角丸に加工した画像を設定する
     * @param bitmap 元画像（null の場合はデフォルト画像）
     */
    public void setCustomImage(Bitmap bitmap) {
        if (bitmap == null) {
            setTag(R.id.tag_image_source, "resource");
            setImageResource(R.drawable.img_custom_image_default);
        } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Rect rect = new Rect(0, 0, width, height);
            RectF rectf = new RectF(0, 0, width, height);

            // The rounded rectangle is drawn first into an empty ARGB_8888 bitmap. SRC_IN then
            // keeps source pixels only where that shape is opaque, giving corners of radius 8
            // pixels.
            Bitmap customBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(customBitmap);

            Paint mPaint  = new Paint();
            mPaint.setAntiAlias(true);

            canvas.drawRoundRect(rectf, 8, 8, mPaint);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, mPaint);

            setTag(R.id.tag_image_source, "bitmap");
            setImageBitmap(customBitmap);
            // The passed bitmap is recycled, so the caller must not draw or read it after this
            // call.
            bitmap.recycle();
        }
    }

}
