/*
 * Draws the given index strings evenly down its height and maps each touch's y position to one of
 * them. While a finger is down, moving into a new cell highlights it, calls the listener once and
 * shows the string in the optional TextView. Lifting or cancelling clears the highlight and hides
 * the TextView.
 */
package com.lorroto.widget.citychoose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/** A column of index letters; touching one reports it and shows it in the given TextView. */
public class SideBar extends View {
    private ArrayList<String> letters = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * Index of the highlighted entry, or -1 when no finger is down.
     */
    private int choose = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 scaled pixels, so the size follows the user's font scale.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setIndexText(ArrayList<String> indexText) {
        letters = indexText;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.isEmpty()) {
            return;
        }
        // Each entry gets an equal cell: 26 entries in a 520-pixel view get 20 pixels each.
        float cell = getHeight() / (float) letters.size();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == choose ? 0xFF3399FF : 0xFF666666);
            // Ascent is negative, so subtracting half of ascent plus descent centers the glyphs on
            // the cell's middle.
            canvas.drawText(letters.get(i), getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return false;
        }
        // The touch's share of the height times the count: y 270 of 520 with 26 entries gives
        // 13.5, cut to 13. The clamp keeps drags above or below the view on the first or last
        // entry.
        int index = (int) (event.getY() / getHeight() * letters.size());
        index = Math.max(0, Math.min(letters.size() - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Fires only on entering a new cell, so holding still within one entry does not
                // repeat the callback.
                if (index != choose) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letters.get(index));
                    }
                    if (textView != null) {
                        textView.setText(letters.get(index));
                        textView.setVisibility(View.VISIBLE);
                    }
                }
        }
        invalidate();
        // Claiming every event, the down event included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
