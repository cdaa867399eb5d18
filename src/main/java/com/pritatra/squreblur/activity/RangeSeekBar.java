/*
 * Thumb positions are stored as fractions normalizedMin ≤ normalizedMax in 0..1, turned into
 * values by toValue and into pixels by toScreen, which insets the track by thumbRadius at each
 * end. A touch down picks a thumb, each move or up updates it and notifies the listener, and an up
 * or a cancel releases it. minRangeValue and maxRangeValue must be set before values are read, set
 * or reported.
 */
package com.pritatra.squreblur.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.birthday.photo.annimation.video.maker.editor.song.R;

/**
 * A bar with two thumbs that mark a range between minRangeValue and maxRangeValue. Dragging a
 * thumb moves it within the range, never past the other thumb; each change is told to the
 * listener.
 */
public class RangeSeekBar<T extends Number> extends View {
    /**
     * The type of minRangeValue decides the type toValue returns.
     */
    public T minRangeValue;
    public T maxRangeValue;
    // Thumb positions as fractions 0..1 of the range.
    public double normalizedMin = 0.0d;
    public double normalizedMax = 1.0d;
    public RangeSeekBarListener<T> listener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp; it also sets the track inset, the touch reach and the default height of three radii.
     */
    public final float thumbRadius;
    // 1 while the min thumb is dragged, 2 for the max thumb, 0 for none.
    public int pressedThumb = 0;

    public interface RangeSeekBarListener<T> {
        void onRangeChanged(Number minValue, Number maxValue);
    }

    public RangeSeekBar(Context context) {
        super(context);
        this.thumbRadius = 12.0f * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Takes minRangeValue and maxRangeValue as the new range; both thumbs go to its ends.
     */
    public void applyRangeValues() {
        // Because positions are fractions, resetting them is enough for the thumbs to follow the
        // new ends.
        this.normalizedMin = 0.0d;
        this.normalizedMax = 1.0d;
        invalidate();
    }

    public void setSelectedMinValue(T value) {
        // Clamped between 0 and the max thumb: in a 0..100 range with the max thumb at 0.6, a min
        // of 80 lands at 0.6.
        this.normalizedMin = Math.max(0.0d, Math.min(toNormalized(value), this.normalizedMax));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        this.normalizedMax = Math.min(1.0d, Math.max(toNormalized(value), this.normalizedMin));
        invalidate();
    }

    public T getSelectedMinValue() {
        return toValue(this.normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(this.normalizedMax);
    }

    public void setOnRangeSeekBarChangeListener(RangeSeekBarListener<T> listener) {
        this.listener = listener;
    }

    public double toNormalized(T value) {
        double span = this.maxRangeValue.doubleValue() - this.minRangeValue.doubleValue();
        // Equal ends map every value to 0.
        return span == 0.0d ? 0.0d : (value.doubleValue() - this.minRangeValue.doubleValue()) / span;
    }

    @SuppressWarnings("unchecked")
    public T toValue(double normalized) {
        // In a 10..20 Integer range, 0.25 gives 12.5, which rounds to 13.
        double v = this.minRangeValue.doubleValue() + normalized * (this.maxRangeValue.doubleValue() - this.minRangeValue.doubleValue());
        // The value keeps the type of the range ends.
        if (this.minRangeValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(v));
        } else if (this.minRangeValue instanceof Long) {
            return (T) Long.valueOf(Math.round(v));
        } else if (this.minRangeValue instanceof Float) {
            return (T) Float.valueOf((float) v);
        }
        return (T) Double.valueOf(v);
    }

    public float toScreen(double normalized) {
        // With a radius of 24 px and a width of 300, fraction 0 maps to 24 px and 1 to 276.
        return (float) (this.thumbRadius + normalized * (getWidth() - 2.0f * this.thumbRadius));
    }

    public double toNormalizedFromScreen(float x) {
        float width = getWidth() - 2.0f * this.thumbRadius;
        // The inverse of toScreen, clamped: touches in the inset map to the ends, and a view
        // narrower than two radii maps everything to 0.
        return width <= 0.0f ? 0.0d : Math.max(0.0d, Math.min(1.0d, (x - this.thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width becomes 200 px; the height is three radii unless an exact height is
        // given.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (this.thumbRadius * 3.0f);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2.0f;
        // The full track is drawn first, then the selected segment between the thumbs, then both
        // thumbs on top.
        this.paint.setStrokeWidth(this.thumbRadius / 3.0f);
        this.paint.setColor(getResources().getColor(R.color.videoeffect_track));
        canvas.drawLine(this.thumbRadius, centerY, getWidth() - this.thumbRadius, centerY, this.paint);
        this.paint.setColor(getResources().getColor(R.color.videoeffect_range));
        canvas.drawLine(toScreen(this.normalizedMin), centerY, toScreen(this.normalizedMax), centerY, this.paint);
        this.paint.setColor(getResources().getColor(R.color.videoeffect_thumb));
        canvas.drawCircle(toScreen(this.normalizedMin), centerY, this.thumbRadius, this.paint);
        canvas.drawCircle(toScreen(this.normalizedMax), centerY, this.thumbRadius, this.paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(x - toScreen(this.normalizedMin));
                float toMax = Math.abs(x - toScreen(this.normalizedMax));
                // The nearer thumb within twice its radius is taken; on a tie, the one the touch
                // lies beyond, so two thumbs at one end can still be pulled apart.
                if (Math.min(toMin, toMax) > this.thumbRadius * 2.0f) {
                    // Returning false to the down means this view receives no further events for
                    // the gesture.
                    return false;
                }
                this.pressedThumb = toMin < toMax || (toMin == toMax && x < toScreen(this.normalizedMin)) ? 1 : 2;
                setPressed(true);
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (this.pressedThumb != 0) {
                    double n = toNormalizedFromScreen(x);
                    if (this.pressedThumb == 1) {
                        // Each thumb is clamped by the other, so the two can meet but never cross.
                        this.normalizedMin = Math.min(n, this.normalizedMax);
                    } else {
                        this.normalizedMax = Math.max(n, this.normalizedMin);
                    }
                    invalidate();
                    if (this.listener != null) {
                        // Sent on every move and on the up, even if the position did not change.
                        this.listener.onRangeChanged(getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                // The up first applies its final position and only then releases the thumb.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.pressedThumb = 0;
                    setPressed(false);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel releases the thumb without moving it or notifying the listener.
                this.pressedThumb = 0;
                setPressed(false);
                return true;
            default:
                return true;
        }
    }
}
