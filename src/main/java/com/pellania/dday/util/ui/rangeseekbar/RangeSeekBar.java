/*
 * Draws a horizontal track with one round thumb and turns touches along it into a whole-number
 * value. The setters change the value or the label flag and then invalidate, and onDraw maps the
 * value to an x position. onTouchEvent does the reverse mapping, stores the value, redraws and
 * tells the listener. Both mappings use trackStart and trackWidth, so the thumb's centre reaches
 * both track ends without its circle leaving the padded area.
 */
package com.pellania.dday.util.ui.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over the whole numbers 1 to 100 whose thumb selects the range's upper value; the lower
 * value stays at 1. The values handed to the listener are Integers.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private static final int MIN_VALUE = 1;
    private static final int MAX_VALUE = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Starts at the top of the range, so a bar that nobody has set or touched shows its thumb at
     * the right end.
     */
    private int selectedMaxValue = MAX_VALUE;
    private boolean showValueOverThumb = false;
    private OnRangeSeekBarChangeListener<T> listener = null;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setSelectedMaxValue(T value) {
        // Clamped to the range, so 150 becomes 100 and 0 becomes 1; the listener is not called
        // here, only after a touch.
        selectedMaxValue = Math.max(MIN_VALUE, Math.min(MAX_VALUE, value.intValue()));
        invalidate();
    }

    public void setSelectedValueShowOverLabel(boolean show) {
        showValueOverThumb = show;
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackWidth() {
        // Width left after both paddings and one thumb radius at each end; it can be zero or
        // negative before layout.
        return getWidth() - getPaddingRight() - thumbRadius() - trackStart();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() - getPaddingBottom() - 1.5f * thumbRadius();
        // Example: value 50 on a 198-pixel track lies 49/99 of the way along, 98 pixels right of
        // trackStart.
        float thumbX = trackStart() + trackWidth() * (selectedMaxValue - MIN_VALUE) / (MAX_VALUE - MIN_VALUE);

        paint.setStrokeWidth(4 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(trackStart(), y, trackStart() + trackWidth(), y, paint);
        paint.setColor(Color.rgb(0x1E, 0x6F, 0xD9));
        canvas.drawLine(trackStart(), y, thumbX, y, paint);
        canvas.drawCircle(thumbX, y, thumbRadius(), paint);

        if (showValueOverThumb) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText(String.valueOf(selectedMaxValue), thumbX, y - 1.6f * thumbRadius(), paint);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture while the thumb is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A press moves the thumb as a drag does.
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Before layout there is no track to map onto, and this guard keeps the division
                // below from using a zero width.
                if (trackWidth() <= 0) {
                    return true;
                }
                // Example: on a 198-pixel track, a touch 99 pixels right of trackStart gives 1 +
                // round(49.5) = 51.
                int value = MIN_VALUE + Math.round((event.getX() - trackStart()) * (MAX_VALUE - MIN_VALUE) / trackWidth());
                value = Math.max(MIN_VALUE, Math.min(MAX_VALUE, value));
                // Repeated events at the same value neither redraw nor notify.
                if (value != selectedMaxValue) {
                    selectedMaxValue = value;
                    invalidate();
                    if (listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, (T) Integer.valueOf(MIN_VALUE), (T) Integer.valueOf(value));
                    }
                }
                return true;
            default:
                // Other actions, such as a cancel, get the default View handling.
                return super.onTouchEvent(event);
        }
    }
}
