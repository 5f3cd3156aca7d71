/*
 * Keeps the scroll position in offsetY, the number of pixels the list has moved up. Item i is
 * drawn at centre + i*itemHeight - offsetY, so the centred item is round(offsetY/itemHeight).
 * Drags change offsetY directly, a fast release flings the Scroller, and computeScroll copies its
 * position back. Drag and scroller steps clamp offsetY to the range 0 to maxOffset. When motion
 * ends, settle snaps to the nearest item and select reports a change.
 */
package com.lorroto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the item in the middle is the selection. When the wheel settles on a
 * different item (after a fling or setSeletion) the listener hears of it.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private final List<String> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int itemHeight;
    private final int minFling;
    private VelocityTracker tracker;
    private float lastY;
    private int offsetY;
    private int selectedIndex;
    private OnWheelViewListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(context);
        minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /** Shows a copy of the list, from its first item. */
    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        scroller.forceFinished(true);
        offsetY = 0;
        // Resets the index to 0 without notifying, so the listener hears nothing about the first
        // item until another item has been selected.
        selectedIndex = 0;
        invalidate();
    }

    public void setSeletion(int position) {
        scroller.forceFinished(true);
        // This offset is not clamped, so position must be a valid index into items, because select
        // reads items.get(position).
        offsetY = position * itemHeight;
        invalidate();
        select(position);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private void select(final int index) {
        // Skips reports for the index already selected, so settling twice on one item notifies
        // only once.
        if (index == selectedIndex) {
            return;
        }
        selectedIndex = index;
        final OnWheelViewListener l = listener;
        final String item = items.get(index);
        if (l != null) {
            // Posting delivers the callback after the current draw or touch handling, using the
            // listener and item captured at this point.
            post(new Runnable() {
                @Override
                public void run() {
                    l.onSelected(index, item);
                }
            });
        }
    }

    private void settle() {
        // Example with itemHeight 80: offsetY 130 gives 1.625, which rounds to 2, so the target is
        // 160 and startScroll moves 30 px over 200 ms. When that scroll ends, computeScroll calls
        // settle again; offsetY now equals the target, so select(2) runs.
        int index = Math.round(offsetY / (float) itemHeight);
        int target = index * itemHeight;
        if (target != offsetY) {
            scroller.startScroll(0, offsetY, 0, target - offsetY, 200);
            invalidate();
        } else {
            select(index);
        }
    }

    private int maxOffset() {
        // An empty list gives 0, so the wheel cannot move, and settle selects index 0, which
        // select ignores after setItems.
        return Math.max(0, items.size() - 1) * itemHeight;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offsetY = Math.max(0, Math.min(maxOffset(), scroller.getCurrY()));
            invalidate();
            // settle runs only on the last step, so a fling ends in a snap and a snap ends in a
            // selection.
            if (scroller.isFinished()) {
                settle();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging the finger up lowers event Y, which raises offsetY and brings later
                // items toward the centre.
                offsetY = Math.max(0, Math.min(maxOffset(), offsetY + (int) (lastY - event.getY())));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                int velocity = (int) tracker.getYVelocity();
                tracker.recycle();
                tracker = null;
                if (Math.abs(velocity) > minFling) {
                    // The velocity is negated because upward finger motion has negative Y velocity
                    // but raises offsetY. The bounds keep the fling between 0 and maxOffset.
                    scroller.fling(0, offsetY, 0, -velocity, 0, 0, 0, maxOffset());
                    invalidate();
                } else {
                    settle();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height defaults to five rows, and resolveSize honours an exact or at-most limit from
        // the parent.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centre = getHeight() / 2;
        int current = Math.round(offsetY / (float) itemHeight);
        // Shifts the text so it is vertically centred on y, because drawText places its baseline
        // there.
        float baseline = -(paint.ascent() + paint.descent()) / 2;
        for (int i = 0; i < items.size(); i++) {
            int y = centre + i * itemHeight - offsetY;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            paint.setColor(i == current ? 0xFF333333 : 0xFFAAAAAA);
            canvas.drawText(items.get(i), getWidth() / 2f, y + baseline, paint);
        }
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, centre - itemHeight / 2f, getWidth(), centre - itemHeight / 2f, paint);
        canvas.drawLine(0, centre + itemHeight / 2f, getWidth(), centre + itemHeight / 2f, paint);
    }

    /** Hears the item the wheel settles on; subclasses may call super.onSelected. */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }
}
