package jp.co.rentenor.crewmembersapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that selects a range between an absolute minimum and maximum (the price
 * range of the search refine screen, as indexes into its price steps). Dragging moves the thumb
 * nearer to the touch; the listener hears the new range when the drag ends, or while dragging once
 * setNotifyWhileDragging(true) is called.
 *
 * @param <T> the value type; the selected values are whole numbers of it
 */
public class RangeSeekBar<T extends Number> extends View {

    /** Hears the selected range change. */
    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    public T absoluteMinValue;
    public T absoluteMaxValue;

    private double selectedMin;
    private double selectedMax = 1;
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> listener;
    /** The thumb being dragged: -1 none, 0 the minimum one, 1 the maximum one. */
    private int draggedThumb = -1;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(4 * density);
        rangePaint.setColor(Color.DKGRAY);
        rangePaint.setStrokeWidth(4 * density);
        thumbPaint.setColor(Color.BLACK);
    }

    /** Keeps the selection inside a changed absolute range; call after setting the absolute values. */
    public void updateValueRange() {
        selectedMin = Math.max(0, Math.min(1, selectedMin));
        selectedMax = Math.max(selectedMin, Math.min(1, selectedMax));
        invalidate();
    }

    public T getSelectedMinValue() {
        return toValue(selectedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(selectedMax);
    }

    public void setSelectedMinValue(T value) {
        selectedMin = Math.min(toFraction(value), selectedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        selectedMax = Math.max(toFraction(value), selectedMin);
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double touched = Math.max(0, Math.min(1, (event.getX() - thumbRadius) / (getWidth() - 2 * thumbRadius)));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                double toMin = Math.abs(touched - selectedMin);
                double toMax = Math.abs(touched - selectedMax);
                // A touch halfway between the thumbs takes the minimum; on thumbs stacked at one
                // value, the side of the touch chooses, and at 0 the maximum moves.
                draggedThumb = toMin < toMax || (toMin == toMax && (selectedMin != selectedMax
                        || touched < selectedMin || (touched == selectedMin && selectedMin > 0))) ? 0 : 1;
                moveThumb(touched);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggedThumb < 0) {
                    return false;
                }
                moveThumb(touched);
                if (notifyWhileDragging) {
                    notifyListener();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggedThumb >= 0) {
                    moveThumb(touched);
                    draggedThumb = -1;
                    notifyListener();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        float width = getWidth() - 2 * thumbRadius;
        // The thumbs sit on the whole values, so they snap to the steps.
        float minX = thumbRadius + (float) (toFraction(getSelectedMinValue()) * width);
        float maxX = thumbRadius + (float) (toFraction(getSelectedMaxValue()) * width);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, linePaint);
        canvas.drawLine(minX, y, maxX, y, rangePaint);
        canvas.drawCircle(minX, y, thumbRadius, thumbPaint);
        canvas.drawCircle(maxX, y, thumbRadius, thumbPaint);
    }

    private void moveThumb(double touched) {
        if (draggedThumb == 0) {
            selectedMin = Math.min(touched, selectedMax);
        } else {
            selectedMax = Math.max(touched, selectedMin);
        }
        invalidate();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    private double span() {
        return absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue();
    }

    /** Where value lies between the absolute minimum (0) and maximum (1). */
    private double toFraction(T value) {
        return span() == 0 ? 0 : (value.doubleValue() - absoluteMinValue.doubleValue()) / span();
    }

    /** The whole value at a fraction of the range, of the same type as the absolute values. */
    @SuppressWarnings("unchecked")
    private T toValue(double fraction) {
        long value = Math.round(absoluteMinValue.doubleValue() + fraction * span());
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) value);
        }
        return (T) Long.valueOf(value);
    }
}
