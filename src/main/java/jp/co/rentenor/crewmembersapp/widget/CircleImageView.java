package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Draws the bitmap clipped to a scaled circle centered in the view, but only once clipPath has
 * been assigned.
 */
public class CircleImageView extends AppCompatImageView
{
    /** 원형 클리핑 경로 */
    public Path clipPath;
    /** paint */
    public Paint paint;

    /** circleScale */
    public float circleScale = 0;

    /**
     * CircleImageView.
     */
    public CircleImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        if(null == clipPath) {
            // Without a clip path, the view draws as a normal ImageView.
            super.onDraw(canvas); return;
        }

        Drawable drawable = getDrawable();
        if (null == drawable || 0 == getWidth() || 0 == getHeight()) {
            super.onDraw(canvas); return;
        }
        // Drawables that are not BitmapDrawable are not drawn at all on this path.
        if(!(drawable instanceof BitmapDrawable)) { return; }
        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
        if (null == bitmap) { return; }

        // Zero means unset, so setCircleImageScale(0) also ends up at 0.66.
        if (circleScale == 0) {
            circleScale = 0.66f;
        }

        // An offscreen buffer is allocated on every draw and recycled at the end of this method.
        Bitmap circleBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas circleCanvas = new Canvas(circleBitmap);
        circleCanvas.drawARGB(0, 0, 0, 0);

        // Example: width 300 at scale 0.66 gives 198. With zero padding, the center is at 99 and
        // the radius is 99.
        clipPath.reset();
        // canvas 내부의 어디에 원을 그려 넣을지 결정
        clipPath.addCircle(
                ((canvas.getWidth() * circleScale) / 2), // 원의 중심 좌표 x
                ((canvas.getHeight() * circleScale) / 2), // 원의 중심 좌표 y
                ((( canvas.getWidth() * circleScale ) - getPaddingStart() - getPaddingEnd())/2), // 반지름
                Path.Direction.CW
        );

        // The clip is set before scale(), so the circle is in unscaled buffer pixels while the
        // bitmap is drawn scaled.
        circleCanvas.clipPath(clipPath);
        circleCanvas.scale(circleScale, circleScale);

        // 비트맵을 지정한 위치에 지정한 사각형 크기로 변형하면서 그려 넣는다.
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // getPaddingStart 까지 이동 : 캔버스 크기를 축소시켰으므로, 끝까지 이동하지 않도록 조절
        int padding = (int) ((getPaddingStart() - (getPaddingStart()* circleScale)));

        Rect dst = new Rect(
                getPaddingStart() + padding,// 좌상단.x
                getPaddingTop() + padding,// 좌상단.y
                canvas.getWidth() - getPaddingEnd() - padding,// 우하단.x
                canvas.getHeight() - getPaddingBottom() - padding// 우하단.y
        );

        circleCanvas.drawBitmap(bitmap, src, dst, paint);

        // 버퍼에 그린 비트맵 데이터를 화면에 그린다.
        canvas.drawBitmap(circleBitmap, ((getWidth() - (getWidth() * circleScale)) / 2), ((getHeight() - (getHeight() * circleScale)) / 2) , null);

        circleBitmap.recycle();
    }

    /**
     * 원형확대 배율 전달
     * @param paramScale 확대배율
     */
    public void setCircleImageScale(final float paramScale) {
        circleScale = paramScale;
    }

}
