/*
 * Lays out a header bar, the content child and a footer bar, and shifts them by two offsets.
 * pullDownY grows when the user drags down while the child is at its top; pullUpY grows when the
 * user drags up while the child is at its end. A release past a bar's height holds the offset at
 * that height and calls onRefresh or onLoadMore; any other release animates back to 0. The held
 * state blocks new pulls until refreshFinish or loadmoreFinish shows the result, waits 800 ms and
 * animates back.
 */
package com.lorroto.widget.pullableview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wraps one scrollable child (PullableGridView, PullableExpandableListView): pulling it down past
 * its top asks for a refresh, pulling it up past its end asks for more.
 */
public class PullToRefreshLayout extends ViewGroup {
    /**
     * Any value other than SUCCEED is reported as a failure.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    private OnRefreshListener listener;
    private TextView header;
    private TextView footer;
    private View content;
    private float pullDownY;
    private float pullUpY;
    private float lastY;
    /**
     * Set by the first move in a gesture that pulls; it decides whether the release is handled
     * here or passed to the child.
     */
    private boolean pulling;
    private boolean refreshing;
    private boolean loading;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = newBar(context);
        footer = newBar(context);
    }

    private TextView newBar(Context context) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        // 60 dp tall; this height is also the release threshold for refresh and load.
        bar.setHeight((int) (60 * getResources().getDisplayMetrics().density));
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the bars are added, because the header then takes index 0; only this first
        // child from the layout is measured and laid out.
        content = getChildAt(0);
        addView(header, 0);
        addView(footer);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void refreshFinish(int refreshResult) {
        header.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                moveTo(true, 0);
            }
        }, 800);
    }

    public void loadmoreFinish(int refreshResult) {
        footer.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                moveTo(false, 0);
            }
        }, 800);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Halving adds resistance: a 100-pixel finger move shifts the content 50 pixels.
                // lastY is updated even when the move is ignored, so later pulls do not jump.
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                if (refreshing || loading) {
                    break;
                }
                // Continues an open pull down, or starts one when the finger moves down, no pull
                // up is open and the child cannot scroll further up.
                if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && !content.canScrollVertically(-1))) {
                    pullDownY = Math.max(0, pullDownY + dy);
                    // With a 60 dp bar at density 2 (120 px), the text switches after 240 pixels
                    // of finger travel.
                    header.setText(pullDownY >= header.getHeight() ? "释放立即刷新" : "下拉刷新");
                } else if (pullUpY > 0 || (dy < 0 && !content.canScrollVertically(1))) {
                    pullUpY = Math.max(0, pullUpY - dy);
                    footer.setText(pullUpY >= footer.getHeight() ? "释放立即加载" : "上拉加载更多");
                } else {
                    // Neither pull applies, so the event goes to the child unchanged.
                    break;
                }
                requestLayout();
                if (!pulling) {
                    pulling = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // On the first pulling move the child gets a cancel so it drops its own press
                    // or scroll; later moves are consumed here.
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) {
                    break;
                }
                if (pullDownY > 0) {
                    refreshing = pullDownY >= header.getHeight();
                    moveTo(true, refreshing ? header.getHeight() : 0);
                    if (refreshing) {
                        header.setText("正在刷新...");
                        // The listener is called without a null check, so it must be set before
                        // any pull can pass the bar.
                        listener.onRefresh(this);
                    }
                } else if (pullUpY > 0) {
                    loading = pullUpY >= footer.getHeight();
                    moveTo(false, loading ? footer.getHeight() : 0);
                    if (loading) {
                        footer.setText("正在加载...");
                        listener.onLoadMore(this);
                    }
                }
                // Consumed, because the child was already cancelled when the pull began.
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Animates the chosen offset to the target over 200 ms and lays out again on each frame.
     */
    private void moveTo(final boolean down, float target) {
        ValueAnimator animator = ValueAnimator.ofFloat(down ? pullDownY : pullUpY, target).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (down) {
                    pullDownY = (Float) animation.getAnimatedValue();
                } else {
                    pullUpY = (Float) animation.getAnimatedValue();
                }
                requestLayout();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        header.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        footer.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The content is always exactly this layout's size, so pulling moves it rather than
        // resizing it.
        content.measure(width, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int shift = (int) (pullDownY - pullUpY);
        // The header's bottom edge sits at pullDownY, so at 0 it is just above the top; with
        // pullDownY 50 and a 120-pixel bar it spans -70 to 50.
        header.layout(0, (int) pullDownY - header.getMeasuredHeight(), width, (int) pullDownY);
        content.layout(0, shift, width, shift + height);
        // The footer's top sits pullUpY above the bottom, so at 0 it is hidden just below the
        // bottom edge.
        footer.layout(0, height - (int) pullUpY, width, height - (int) pullUpY + footer.getMeasuredHeight());
    }

    public interface OnRefreshListener {
        /**
         * Receives the layout so the handler can call refreshFinish or loadmoreFinish when it is
         * done.
         */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
