/*
 * Displays a drawable that can be dragged, pinch-zoomed and double-tap zoomed inside an ImageView.
 * Layout fits the image with CENTER_INSIDE, snapshots that fit, then switches to MATRIX so
 * gestures control a private matrix. onTouch runs a small state machine, and every state change
 * copies the displayed matrix into baseMatrix. Pinch and double tap rebuild from that snapshot,
 * while drag translates step by step and only while the image still overlaps an inset area of the
 * view. Holding a finger still resets the fit, and the matrix, minimum scale and state survive
 * instance-state saving.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public final class ZoomImageView extends ImageView implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, View.OnTouchListener{

    public static final String LOG_TAG = ZoomImageView.class.getSimpleName();

    /**
     * Milliseconds a finger must stay down without moving before ResetTask refits the image.
     */
    public static final int LONG_PRESS_DELAY = ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout();

    /**
     * Scratch points shared by every instance and reused on each isInsidePolygon call, so that
     * method must only be called from one thread at a time.
     */
    public static final Point scratchA = new Point();
    public static final Point scratchB = new Point();

    /**
     * Working matrix; changes reach the screen only when passed to super.setImageMatrix.
     */
    public final Matrix matrix = new Matrix();

    public final float[] matrixValues = new float[9];

    /**
     * Snapshot of the displayed matrix taken at the last state change; pinch and double tap scale
     * from it instead of compounding each event.
     */
    public final Matrix baseMatrix = new Matrix();

    /**
     * First pointer's reference position: the down point for slop checks, then the last move
     * position while dragging, so drag deltas are per event.
     */
    public float touchX;

    public float touchY;

    /**
     * Second pointer's position when the pinch began, used only by the slop check.
     */
    public float touchX2;

    public float touchY2;

    /**
     * A value of -1 means no second pointer is tracked, so its slop check is skipped.
     */
    public int firstPointerId;

    public int secondPointerId;

    /**
     * Drawing rect shrunk by 50 px per side; a drag is applied only if the moved image still
     * overlaps this area.
     */
    public final RectF viewRect = new RectF();

    /**
     * The four sides of viewRect in clockwise order, built on the first rejected drag; a null
     * first entry marks them as stale.
     */
    public final Segment[] edges = new Segment[4];

    /**
     * Drawable bounds in drawable coordinates, mapped through matrix to find the on-screen
     * corners.
     */
    public final RectF imageRect = new RectF();

    /**
     * Image corners as x,y pairs in the order top-left, top-right, bottom-right, bottom-left.
     */
    public final float[] cornerPoints = new float[8];

    /**
     * Finger distance when the pinch began; at least 15 px, so the span ratio never divides by a
     * tiny value.
     */
    public float startSpan;

    public float pivotX;

    public float pivotY;

    /**
     * Pinches that would leave the range from minScale to maxScale are not applied; resetImage
     * replaces minScale with the fitted scale.
     */
    public float maxScale = 2;

    public float minScale = 0.1f;

    public Runnable longPressTask;

    /**
     * -1 after a reset, 0 idle, 1 one finger down, 2 dragging, 3 two fingers down, 4 pinching.
     */
    public int state;

    public Context context;

    public GestureDetector gestureDetector;

    /**
     * Set by onRestoreInstanceState so the next reset keeps the restored matrix instead of
     * refitting.
     */
    public boolean skipReset;

    /**
     * The caller's filter, reapplied when a touch ends or is cancelled.
     */
    public ColorFilter colorFilter;

    /**
     * True when matrix has changed since matrixValues was last filled; readers refresh the array
     * first.
     */
    public boolean matrixDirty;
    /** The drawable the last layout fitted; a new drawable is fitted even when the size is unchanged. */
    private Drawable fittedDrawable;

    public ZoomImageView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();
        // Of the detector callbacks only onDoubleTap returns true, so double taps are the only
        // events it consumes.
        gestureDetector = new GestureDetector(context, this);
        setOnTouchListener(this);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom){
        super.onLayout(changed, left, top, right, bottom);
        // Refits when the bounds change or a different drawable is set, but only once the view has
        // a size and a drawable.
        if((changed || getDrawable() != fittedDrawable) && getWidth() != 0 && getHeight() != 0 && getDrawable() != null){
            fittedDrawable = getDrawable();
            state = -1;
            resetImage();
        }
    }

    /**
     * Cancels a pending long-press reset, refits the image unless a restored matrix must be kept,
     * and refreshes the geometry used for drag limits.
     */
    public final void resetImage(){
        if(longPressTask != null){
            removeCallbacks(longPressTask);
        }
        if(!skipReset){
            super.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Setting the frame again makes ImageView recompute its CENTER_INSIDE matrix for the
            // current bounds.
            setFrame(getLeft(), getTop(), getRight(), getBottom());
            state = -1;
            // Forcing state to -1 first guarantees setState sees a change and snapshots the fitted
            // matrix.
            setState(0);
            // The fitted scale becomes the smallest scale a pinch may reach.
            minScale = getMatrixScale();
        }
        skipReset = false;
        Drawable drawable = getDrawable();
        if(drawable != null){
            imageRect.set(drawable.getBounds());
        }else{
            imageRect.setEmpty();
        }
        Rect viewRect = new Rect();
        getDrawingRect(viewRect);
        this.viewRect.set(viewRect);
        this.viewRect.inset(50f, 50f);
        edges[0] = null;
        // The base class is switched to MATRIX last, so the fitted matrix is shown unchanged under
        // the new scale type.
        super.setScaleType(ImageView.ScaleType.MATRIX);
        super.setImageMatrix(matrix);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Clears a pending restore, so a configuration change delivered to this view leads to a
        // fresh fit.
        skipReset = false;
    }

    @Override
    public void onDetachedFromWindow(){
        if(longPressTask != null){
            removeCallbacks(longPressTask);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onDoubleTap(MotionEvent e){
        // Truncating the scale picks the step: 1.4 becomes 1, so the image doubles; 2.5 becomes 2,
        // so it halves; 0.8 becomes 0, so the tap is not consumed.
        float scale = getMatrixScale();
        pivotX = e.getX();
        pivotY = e.getY();
        switch((int)scale){
            case 1:
                scale = 2;
                break;
            case 2:
                scale = 0.5f;
                break;
            default:
                return false;
        }
        // Scaling starts from the base snapshot around the tap point, not from the current working
        // matrix.
        matrix.set(baseMatrix);
        matrixDirty = true;
        if(matrix.postScale(scale, scale, pivotX, pivotY)){
            matrixDirty = true;
            super.setImageMatrix(matrix);
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e){
        return false;
    }

    @Override
    public Parcelable onSaveInstanceState(){
        SavedState ss = new SavedState(super.onSaveInstanceState());
        // Refreshes the cached values so the saved array matches the displayed matrix.
        if(matrixDirty){
            matrix.getValues(matrixValues);
            matrixDirty = false;
        }
        ss.zoomState = state;
        ss.scale = minScale;
        // The cached array is passed without copying; it is written into the parcel when the state
        // is saved.
        ss.matrixValues = matrixValues;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state){
        if(state instanceof SavedState){
            SavedState ss = (SavedState)state;
            super.onRestoreInstanceState(ss.getSuperState());
            // The restored matrix is applied by the next resetImage, which then skips the
            // CENTER_INSIDE fit.
            skipReset = true;
            System.arraycopy(ss.matrixValues, 0, matrixValues, 0, ss.matrixValues.length);
            matrix.setValues(matrixValues);
            this.state = ss.zoomState;
            this.minScale = ss.scale;
        }else{
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event){
        // A consumed double tap ends handling here; all other events go through the state machine
        // below.
        if(gestureDetector.onTouchEvent(event)){
            return true;
        }
        Drawable after = getDrawable();
        if(after == null){
            return super.onTouchEvent(event);
        }
        switch(event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                // Both reference positions start at the down point, and the second pointer id is
                // cleared.
                firstPointerId = 0;
                secondPointerId = -1;
                touchX = event.getX();
                touchY = event.getY();
                touchX2 = event.getX();
                touchY2 = event.getY();
                if(longPressTask == null){
                    longPressTask = new ResetTask();
                }
                // Pressing without moving for LONG_PRESS_DELAY refits the image, unless a move, a
                // second finger, up or cancel removes the task first.
                postDelayed(longPressTask, LONG_PRESS_DELAY);
                setState(1);
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressTask);
                // Reapplies the caller's filter through super, so colorFilter keeps the stored
                // value.
                super.setColorFilter(colorFilter);
                setState(0);
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPressTask);
                super.setColorFilter(colorFilter);
                setState(0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger during a single touch cancels the long press; from any state
                // other than 1 or 2 the event goes to the default handling.
                switch(state){
                    case 1:
                        removeCallbacks(longPressTask);
                        break;
                    case 2:
                        break;
                    default:
                        return super.onTouchEvent(event);
                }
                // Records both pointers by index, and starts a pinch around their midpoint only
                // when the fingers are at least 15 px apart.
                if(event.getPointerCount() > 1){
                    if(event.getPointerCount() > 1){
                        firstPointerId = event.getPointerId(0);
                        touchX = event.getX(0);
                        touchY = event.getY(0);
                        secondPointerId = event.getPointerId(1);
                        touchX2 = event.getX(1);
                        touchY2 = event.getY(1);
                        float span = (float) Math.hypot(touchX2 - touchX, touchY2 - touchY);
                        // too close together to start a pinch
                        if(!(span < 15f)){
                            startSpan = span;
                            pivotX = (touchX + touchX2) / 2;
                            pivotY = (touchY + touchY2) / 2;
                            setState(3);
                        }
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Returning to idle snapshots the current zoom as the new base, so the next pinch
                // starts from it.
                setState(0);
                break;
            case MotionEvent.ACTION_MOVE:
                switch(state){
                    case 1:
                        // Movement past the slop turns the touch into a drag and cancels the
                        // reset.
                        if(exceedsTapSlop(event)){
                            removeCallbacks(longPressTask);
                            setState(2);
                            return true;
                        }
                        break;
                    case 2:
                        float dx = event.getX() - touchX;
                        float dy = event.getY() - touchY;
                        float x;
                        // Rebuilds the image corners, maps them to the screen, then shifts them by
                        // this event's delta to test the position the drag would produce.
                        x = imageRect.left;
                        cornerPoints[0] = cornerPoints[6] = x;
                        x = imageRect.top;
                        cornerPoints[1] = cornerPoints[3] = x;
                        x = imageRect.bottom;
                        cornerPoints[5] = cornerPoints[7] = x;
                        x = imageRect.right;
                        cornerPoints[2] = cornerPoints[4] = x;
                        matrix.mapPoints(cornerPoints);
                        for(int i = 0; i < 8; i += 2){
                            cornerPoints[i] += dx;
                            cornerPoints[i + 1] += dy;
                        }
                        // The move is allowed if any moved image corner lies in the inset view
                        // area or any inset-area corner lies inside the moved image.
                        boolean inside = viewRect.contains(cornerPoints[0], cornerPoints[1]) || viewRect.contains(
                                cornerPoints[2], cornerPoints[3]) || viewRect.contains(cornerPoints[4], cornerPoints[5]) || viewRect.contains(
                                cornerPoints[6], cornerPoints[7]) || isInsidePolygon(viewRect.left, viewRect.top, cornerPoints) || isInsidePolygon(
                                viewRect.right, viewRect.top, cornerPoints) || isInsidePolygon(viewRect.right, viewRect.bottom, cornerPoints) || isInsidePolygon(
                                viewRect.left, viewRect.bottom, cornerPoints);
                        // The inset-area edges are built once, on the first miss, and reused until
                        // resetImage marks them stale.
                        if(!inside && edges[0] == null){
                            edges[0] = new Segment(viewRect.left, viewRect.top, viewRect.right, viewRect.top);
                            edges[1] = new Segment(viewRect.right, viewRect.top, viewRect.right, viewRect.bottom);
                            edges[2] = new Segment(viewRect.right, viewRect.bottom, viewRect.left, viewRect.bottom);
                            edges[3] = new Segment(viewRect.left, viewRect.bottom, viewRect.left, viewRect.top);
                        }
                        // As a last test, each image side in turn is checked for crossing any
                        // inset-area edge; one Segment is reused for all four sides.
                        Segment edge = new Segment(cornerPoints[0], cornerPoints[1], cornerPoints[2], cornerPoints[3]);
                        if(!inside){
                            inside = segmentCrossesEdges(edge, edges);
                            if(!inside){
                                edge.setPoints(cornerPoints[2], cornerPoints[3], cornerPoints[4], cornerPoints[5]);
                                inside = segmentCrossesEdges(edge, edges);
                                if(!inside){
                                    edge.setPoints(cornerPoints[4], cornerPoints[5], cornerPoints[6], cornerPoints[7]);
                                    inside = segmentCrossesEdges(edge, edges);
                                    if(!inside){
                                        edge.setPoints(cornerPoints[6], cornerPoints[7], cornerPoints[0], cornerPoints[1]);
                                        inside = segmentCrossesEdges(edge, edges);
                                    }
                                }
                            }
                        }
                        if(inside && (dx != 0 || dy != 0)){
                            if(matrix.postTranslate(dx, dy)){
                                matrixDirty = true;
                                super.setImageMatrix(matrix);
                            }
                        }
                        // The reference point advances even when the move is rejected, so the
                        // finger travel beyond the limit is dropped and does not catch up later.
                        touchX = event.getX();
                        touchY = event.getY();
                        if(inside){
                            return true;
                        }else{
                            break;
                        }
                    case 3:
                        // The pinch is applied only after either finger leaves the slop, and the
                        // base is re-snapshotted at that moment.
                        if(exceedsTapSlop(event)){
                            setState(4);
                            return true;
                        }
                        break;
                    case 4:
                        // Each event rebuilds from the base, so the zoom follows the total span
                        // ratio and does not compound per event.
                        matrix.set(baseMatrix);
                        matrixDirty = true;
                        float scale = getMatrixScale();
                        // For example, base scale 1, start span 200 and current span 300 give
                        // factor 1.5 and scale 1.5, which is applied; a span of 500 gives 2.5,
                        // above the default maxScale of 2, so it is not applied.
                        float factor = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) / startSpan;
                        scale *= factor;
                        boolean valid = true;
                        if(scale < minScale || scale > maxScale){
                            valid = false;
                        }else{
                            if(matrix.postScale(factor, factor, pivotX, pivotY)){
                                matrixDirty = true;
                                super.setImageMatrix(matrix);
                            }
                        }
                        if(valid){
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e){
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e){}

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e){}

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e){
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e){
        return false;
    }

    @Override
    public void setImageMatrix(Matrix m){
        // the given matrix is ignored; the internal one is always applied
        super.setImageMatrix(matrix);
    }

    public Bitmap getCurrentImage(){
        // Renders the drawable with the current image matrix into a view-sized bitmap;
        // Bitmap.createBitmap rejects a zero width or height, so call it after layout.
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(result);
        bitmapCanvas.setMatrix(super.getImageMatrix());
        getDrawable().draw(bitmapCanvas);
        return result;
    }

    @Override
    public void setScaleType(ScaleType scaleType){
        // the scale type is always forced to MATRIX
        super.setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Reads the X scale entry from the cached values, refreshing them first if the matrix changed;
     * a value of zero or below is reported as 1.
     */
    private float getMatrixScale(){
        if(matrixDirty){
            matrix.getValues(matrixValues);
            matrixDirty = false;
        }
        float curScale = Math.min(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSCALE_X]);
        if(curScale <= 0){
            curScale = 1;
        }
        return curScale;
    }

    public float getScale(){
        return getMatrixScale();
    }

    @Override
    public void setColorFilter(ColorFilter cf){
        // Stores the filter so touch end can restore it.
        colorFilter = cf;
        super.setColorFilter(cf);
    }

    public void setMinScale(float scale){
        // Accepted only if 0 < scale ≤ maxScale; for example, setMinScale(3) with maxScale 2 is
        // ignored. An unchanged value returns early, skipping the clamp.
        if(!(this.maxScale < scale) && !(scale <= 0)){
            if(this.minScale == scale){
                return;
            }
            this.minScale = scale;
            clampScaleToRange();
        }
    }

    public void setMaxScale(float scale){
        // Accepted only if scale > 0 and at least minScale.
        if(!(this.minScale > scale) && !(scale <= 0)){
            if(this.maxScale == scale){
                return;
            }
            this.maxScale = scale;
            clampScaleToRange();
        }
    }

    /**
     * If the current scale is outside the range, the matrix is replaced by a pure scale at the
     * nearest limit, which drops any translation; for example, a scale of 2.5 with maxScale 2
     * becomes a scale of 2 anchored at the origin.
     */
    public final void clampScaleToRange(){
        float scale = getMatrixScale();
        boolean scaleChanged = false;
        if(scale < minScale){
            scale = minScale;
            scaleChanged = true;
        }else if(scale > maxScale){
            scale = maxScale;
            scaleChanged = true;
        }
        if(scaleChanged){
            matrix.setScale(scale, scale);
            matrixDirty = true;
            super.setImageMatrix(matrix);
            invalidate();
        }
    }

    /**
     * Each state change copies the displayed matrix into baseMatrix and into the working matrix,
     * marking the cache stale only if the working matrix differed.
     */
    private void setState(int newState){
        if(this.state != newState){
            this.state = newState;
            baseMatrix.set(getImageMatrix());
            if(!matrix.equals(baseMatrix)){
                matrix.set(baseMatrix);
                matrixDirty = true;
            }
        }
    }

    /**
     * True if the tracked first pointer moved at least 15 px (squared distance 225), or if it is
     * missing from the event; the second pointer is checked only when the first stayed within the
     * slop. A move of (9, 12) gives 81 + 144 = 225, which counts as exceeding.
     */
    public final boolean exceedsTapSlop(MotionEvent event){
        int pointerIndex = event.findPointerIndex(firstPointerId);
        int pointerIndex2 = event.findPointerIndex(secondPointerId);
        boolean exceedsSlop = true;
        if(pointerIndex >= 0){
            float dx = event.getX(pointerIndex) - touchX;
            float dy = event.getY(pointerIndex) - touchY;
            if(dx * dx + dy * dy < 225){
                exceedsSlop = false;
            }else{
                exceedsSlop = true;
            }
        }
        if(!exceedsSlop && pointerIndex2 >= 0){
            float dx = event.getX(pointerIndex2) - touchX2;
            float dy = event.getY(pointerIndex2) - touchY2;
            if(dx * dx + dy * dy < 225){
                exceedsSlop = false;
            }else{
                exceedsSlop = true;
            }
        }
        return exceedsSlop;
    }

    /**
     * Returns true when every edge-to-target cross product is zero or below, which holds for
     * points inside or on a polygon whose vertices run in the clockwise screen order of
     * cornerPoints; fewer than three vertices return false. For square
     * (0,0),(10,0),(10,10),(0,10), target (5,5) gives -50 on every edge.
     */
    public static final boolean isInsidePolygon(float targetX, float targetY, float[] vertices){
        int vertexCount = vertices.length & 0x7fffffff;
        if(vertexCount < 6){
            return false;
        }
        boolean allToLeft = true;
        for(int i = 0; i < vertexCount; i += 2){
            scratchA.x = targetX;
            scratchA.y = targetY;
            scratchA.x -= vertices[i];
            scratchA.y -= vertices[i + 1];
            if(i + 2 < vertexCount){
                scratchB.x = vertices[i + 2];
                scratchB.y = vertices[i + 3];
            }else{
                scratchB.x = vertices[0];
                scratchB.y = vertices[1];
            }
            scratchB.x -= vertices[i];
            scratchB.y -= vertices[i + 1];
            if(cross(scratchA, scratchB) > 0){
                allToLeft = false;
                break;
            }
        }
        return allToLeft;
    }

    /**
     * Standard straddle test: a crossing needs each segment's endpoints on opposite sides of the
     * other. A product below 0.1 rather than below zero also accepts endpoints on or very near the
     * line. A null array returns false.
     */
    public static final boolean segmentCrossesEdges(Segment first, Segment[] edges){
        int length = edges == null ? 0 : edges.length;
        boolean crosses = false;
        Point delta = first.end.subtract(first.start);
        for(int i = 0; i < length; i++){
            boolean opposed;
            Point deltaLeft = edges[i].start.subtract(first.start);
            Point deltaRight = edges[i].end.subtract(first.start);
            float crossLeft = cross(delta, deltaLeft);
            float crossRight = cross(delta, deltaRight);
            // For first (0,0)-(10,0) and edge (5,-5)-(5,5), the crosses are -50 and 50, product
            // -2500, so the reverse test runs and also gives -2500.
            opposed = crossLeft * crossRight < .1f;

            if(opposed){
                crosses = true;
                Point edgeDelta = edges[i].end.subtract(edges[i].start);
                deltaLeft = first.start.subtract(edges[i].start);
                deltaRight = first.end.subtract(edges[i].start);
                crossLeft = cross(edgeDelta, deltaLeft);
                crossRight = cross(edgeDelta, deltaRight);
                opposed = crossLeft * crossRight < .1f;
                crosses = opposed;
                if(crosses){
                    break;
                }
            }else{
                crosses = false;
            }
        }
        return crosses;
    }

    /**
     * Z component of the 2D cross product; its sign tells which side of left the vector right
     * points to.
     */
    public static final float cross(Point left, Point right){
        return (left.x * right.y) - (right.x * left.y);
    }

    /**
     * Parcel fields are written and read in the same order: state, minimum scale, then the nine
     * matrix values.
     */
    public static final class SavedState extends BaseSavedState{

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>(){
            @Override
            public SavedState createFromParcel(Parcel src){
                return new SavedState(src);
            }

            @Override
            public SavedState[] newArray(int s){
                return new SavedState[s];
            }
        };

        public float scale;

        public int zoomState;

        public float[] matrixValues = new float[9];

        public SavedState(Parcelable s){
            super(s);
        }

        public SavedState(Parcel src){
            super(src);
            zoomState = src.readInt();
            scale = src.readFloat();
            // Parcel.readFloatArray requires the stored length to equal the array's length of
            // nine.
            src.readFloatArray(matrixValues);
        }

        @Override
        public void writeToParcel(Parcel dst, int flags){
            super.writeToParcel(dst, flags);
            dst.writeInt(zoomState);
            dst.writeFloat(scale);
            dst.writeFloatArray(matrixValues);
        }
    }

    /**
     * Mutable 2D point also used as a vector; subtract allocates a new point and leaves both
     * operands unchanged.
     */
    public static final class Point{

        public float x;

        public float y;

        public Point(float x, float y){
            super();
            this.x = x;
            this.y = y;
        }

        public Point(){
            super();
        }

        public Point subtract(Point point){
            return new Point(x - point.x, y - point.y);
        }
    }

    public static final class Segment{

        public final Point start;

        public final Point end;

        /**
         * Mutates the existing endpoints in place, which lets one Segment be reused for several
         * sides without allocation.
         */
        public Segment setPoints(float startX, float startY, float endX, float endY){
            start.x = startX;
            start.y = startY;
            end.x = endX;
            end.y = endY;
            return this;
        }

        public Segment(float startX, float startY, float endX, float endY){
            super();
            start = new Point(startX, startY);
            end = new Point(endX, endY);
        }
    }

    /**
     * Posted on touch down and run after LONG_PRESS_DELAY unless removed, refitting the image
     * through resetImage.
     */
    public final class ResetTask implements Runnable{

        @Override
        public void run(){
            resetImage();
        }
    }
}
