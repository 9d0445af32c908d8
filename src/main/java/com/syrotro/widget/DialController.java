/*
 * Round control that turns touches into Operate events for a listener. A press picks a part by its
 * distance and angle from the centre. Releasing without having turned reports that part, while
 * dragging from a side reports FORWARD or BACKWARD for every STEP_ANGLE degrees turned and moves
 * the marker with it. Each reported operation redraws the view and may also give a short
 * vibration. Texts, colours and drawables come from styled attributes, with built-in drawables as
 * fallbacks.
 */
package com.syrotro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round controller: the four sides of the outer ring give UP, DOWN, LEFT and RIGHT, the centre gives
 * ENTER, and turning a finger around the ring gives FORWARD (clockwise) or BACKWARD per STEP_ANGLE.
 */
public class DialController extends View {
    /** Degrees the finger has to turn around the ring for one FORWARD or BACKWARD. */
    private static final float STEP_ANGLE = 30f;
    /** Radius of the centre (ENTER) as a share of the outer radius. */
    private static final float INNER_RATIO = 0.4f;
    /**
     * Length of the vibration pulse for each reported operation, in milliseconds.
     */
    private static final long VIBRATE_MS = 20;

    public enum Operate {
        UP, DOWN, LEFT, RIGHT, FORWARD, BACKWARD, ENTER
    }

    public interface OnOperationListener {
        public void onOperation(Operate operate);
    }

    /**
     * Optional. Without a listener, operations still vibrate and redraw but are not reported
     * anywhere.
     */
    private OnOperationListener mListener;

    private String mTextUp;
    private String mTextDown;
    private String mTextLeft;
    private String mTextRight;
    private String mTextEnter;
    private Paint mTextPaint;
    private Paint mLinePaint;
    private Paint mPressedPaint;
    private Drawable mOuterRing;
    private Drawable mInnerRing;
    private Drawable mMarker;
    /**
     * Read from enableVibrate, false by default. Vibrating requires the VIBRATE permission.
     */
    private boolean mEnableVibrate;

    /** Part under the finger, null while nothing is pressed. */
    private Operate mPressed;
    /** True once the finger turned at least one step; the release then is no tap. */
    private boolean mTurned;
    /**
     * Finger angle at the last counted step. It advances by whole steps only, so the leftover of a
     * turn carries over to the next move.
     */
    private float mLastAngle;
    /** Marker position on the ring in degrees, 0 = right, clockwise. */
    private float mMarkerAngle = -90f;

    public DialController(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Styled attributes from the layout XML. They must be recycled once read, which happens
        // below before the other paints are set up.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DialController);
        mTextUp = a.getString(R.styleable.DialController_textUp);
        mTextDown = a.getString(R.styleable.DialController_textDown);
        mTextLeft = a.getString(R.styleable.DialController_textLeft);
        mTextRight = a.getString(R.styleable.DialController_textRight);
        mTextEnter = a.getString(R.styleable.DialController_textEnter);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(a.getColor(R.styleable.DialController_foreColor, Color.WHITE));
        // When foreSize is unset, the text size falls back to the Paint's own default.
        mTextPaint.setTextSize(a.getDimension(R.styleable.DialController_foreSize, mTextPaint.getTextSize()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mOuterRing = getDrawable(a, R.styleable.DialController_backgroundOuterRing, R.drawable.bg_outer_ring);
        mInnerRing = getDrawable(a, R.styleable.DialController_backgroundInnerRing, R.drawable.bg_inner_ring);
        mMarker = getDrawable(a, R.styleable.DialController_backgroundMarker, R.drawable.bg_marker);
        mEnableVibrate = a.getBoolean(R.styleable.DialController_enableVibrate, false);
        a.recycle();

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(getResources().getColor(R.color.color_bg_inner_ring_normal_stroke));
        mLinePaint.setStrokeWidth(getResources().getDimension(R.dimen.stroke_width));
        mPressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPressedPaint.setColor(getResources().getColor(R.color.color_pressed));
    }

    /**
     * Returns the attribute's drawable if one is set, otherwise the built-in resource given by
     * defaultId.
     */
    private Drawable getDrawable(TypedArray a, int index, int defaultId) {
        Drawable d = a.getDrawable(index);
        return (d != null) ? d : getResources().getDrawable(defaultId);
    }

    public void setOnOperationListener(OnOperationListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: as wide as allowed, no higher than allowed.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // With an UNSPECIFIED height, as inside a vertical scroll, h gives no limit, so the width
        // alone sets the side. Otherwise the smaller side wins: width 600 with height 400 gives
        // 400x400.
        int size = (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) ? w : Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    private float outerRadius() {
        // Half the shorter side, so the ring also fits a non-square view.
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = outerRadius();
        float inner = outer * INNER_RATIO;

        mOuterRing.setBounds((int)(cx - outer), (int)(cy - outer), (int)(cx + outer), (int)(cy + outer));
        mOuterRing.draw(canvas);
        // The pressed side is filled as a 90-degree pie slice from startAngleOf over the ring
        // drawable. The inner drawable, drawn later, covers the centre of the slice.
        if (mPressed != null && mPressed != Operate.ENTER) {
            RectF oval = new RectF(cx - outer, cy - outer, cx + outer, cy + outer);
            canvas.drawArc(oval, startAngleOf(mPressed), 90f, true, mPressedPaint);
        }
        // borders between the four sides
        for (int i = 0; i < 4; i++) {
            // Borders at 45, 135, 225 and 315 degrees match the side boundaries used by partAt.
            // They are drawn only across the ring, from the inner to the outer radius.
            double rad = Math.toRadians(45 + 90 * i);
            canvas.drawLine(cx + (float)Math.cos(rad) * inner, cy + (float)Math.sin(rad) * inner,
                            cx + (float)Math.cos(rad) * outer, cy + (float)Math.sin(rad) * outer, mLinePaint);
        }

        mInnerRing.setBounds((int)(cx - inner), (int)(cy - inner), (int)(cx + inner), (int)(cy + inner));
        mInnerRing.draw(canvas);
        if (mPressed == Operate.ENTER) {
            canvas.drawCircle(cx, cy, inner, mPressedPaint);
        }

        // The marker's half-size is a tenth of the ring width, and its centre sits 1.5 half-sizes
        // inside the outer edge at mMarkerAngle. Example: outer 200 and inner 80 give a half-size
        // of 12 and a centre radius of 182. The start angle of -90 puts it at the top.
        float markerSize = (outer - inner) * 0.1f;
        double rad = Math.toRadians(mMarkerAngle);
        float mx = cx + (float)Math.cos(rad) * (outer - markerSize * 1.5f);
        float my = cy + (float)Math.sin(rad) * (outer - markerSize * 1.5f);
        mMarker.setBounds((int)(mx - markerSize), (int)(my - markerSize), (int)(mx + markerSize), (int)(my + markerSize));
        mMarker.draw(canvas);

        // Side labels sit midway across the ring. ascent is negative and descent positive, so dy
        // shifts each baseline until the text is vertically centred on its point.
        float rt = (outer + inner) / 2f;
        float dy = -(mTextPaint.ascent() + mTextPaint.descent()) / 2f;
        canvas.drawText(mTextUp, cx, cy - rt + dy, mTextPaint);
        canvas.drawText(mTextDown, cx, cy + rt + dy, mTextPaint);
        canvas.drawText(mTextLeft, cx - rt, cy + dy, mTextPaint);
        canvas.drawText(mTextRight, cx + rt, cy + dy, mTextPaint);
        canvas.drawText(mTextEnter, cx, cy + dy, mTextPaint);
    }

    /**
     * Start angle of each side's slice, in drawArc's clockwise degrees. Each slice spans 90
     * degrees, e.g. RIGHT covers -45 to 45 as in partAt. UP takes the default of 225, which equals
     * -135.
     */
    private static float startAngleOf(Operate side) {
        switch (side) {
        case RIGHT:
            return -45f;
        case DOWN:
            return 45f;
        case LEFT:
            return 135f;
        default:
            return 225f;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        // degrees in (-180, 180], 0 = right, clockwise on screen
        float angle = (float)Math.toDegrees(Math.atan2(dy, dx));

        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Outside the circle partAt returns null, and returning false declines the gesture, so
            // no further events from it arrive.
            mPressed = partAt((float)Math.hypot(dx, dy), angle);
            mTurned = false;
            mLastAngle = angle;
            invalidate();
            return mPressed != null;
        case MotionEvent.ACTION_MOVE:
            // Turning only counts when the press started on a side; a press on the centre never
            // turns.
            if (mPressed != null && mPressed != Operate.ENTER) {
                // The change is wrapped into (-180, 180] so that crossing the left side, where
                // atan2 jumps between 180 and -180, counts as a small turn. For example, moving
                // from 170 to -170 gives -340, which wraps to 20.
                float delta = angle - mLastAngle;
                if (delta > 180f) {
                    delta -= 360f;
                } else if (delta <= -180f) {
                    delta += 360f;
                }
                // A fast move can span several steps, and each step is reported separately. A
                // delta of 75 gives two FORWARDs and leaves 15 to carry over through mLastAngle.
                while (Math.abs(delta) >= STEP_ANGLE) {
                    float step = (delta > 0) ? STEP_ANGLE : -STEP_ANGLE;
                    mTurned = true;
                    mLastAngle += step;
                    mMarkerAngle += step;
                    delta -= step;
                    operate((step > 0) ? Operate.FORWARD : Operate.BACKWARD);
                }
            }
            return true;
        case MotionEvent.ACTION_UP:
            // A tap reports the part pressed at ACTION_DOWN, even if the finger has since moved
            // onto another part.
            if (mPressed != null && !mTurned) {
                operate(mPressed);
            }
            mPressed = null;
            invalidate();
            return true;
        case MotionEvent.ACTION_CANCEL:
            // Cancel clears the press without reporting anything.
            mPressed = null;
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private Operate partAt(float r, float angle) {
        float outer = outerRadius();
        // At the boundaries, the inner radius itself counts as ENTER and the outer radius itself
        // still counts as a side. An angle of -45 is RIGHT, 45 is DOWN and -135 is UP. Angles from
        // 135 to 180 and below -135 are LEFT.
        if (r <= outer * INNER_RATIO) {
            return Operate.ENTER;
        } else if (r > outer) {
            return null;
        } else if (angle >= -45f && angle < 45f) {
            return Operate.RIGHT;
        } else if (angle >= 45f && angle < 135f) {
            return Operate.DOWN;
        } else if (angle >= -135f && angle < -45f) {
            return Operate.UP;
        }
        return Operate.LEFT;
    }

    private void operate(Operate operate) {
        if (mEnableVibrate) {
            ((Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_MS);
        }
        // Redraws so that a moved marker shows after a step.
        invalidate();
        if (mListener != null) {
            mListener.onOperation(operate);
        }
    }
}
