/*
 * Draws adapter items as a vertical wheel five rows tall and turns drags and flings into a scroll
 * position. The position is initPosition plus totalScrollY pixels. Touch moves change totalScrollY
 * directly; on release, smoothScroll or scrollBy works out the distance to a whole row, and
 * startScroll hands it to a SmoothScrollTask run every 10 ms on a timer. getCurrentItem and onDraw
 * derive rows from the same two values, so they agree on the middle item. Without looping, the
 * scroll is clamped so the first and last item can reach the middle but not pass it.
 */
package com.oblanix.bbtim.pikerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 滚轮: a vertical wheel of items. totalScrollY is the scroll from initPosition in pixels; a
 * scroll always settles on a whole item (SmoothScrollTask), and the item then in the middle is
 * reported to onItemSelectedListener.
 */
public class WheelView extends View {

    public enum ACTION {
        FLING, DRAG
    }

    private static final int VISIBLE_ITEMS = 5;

    OnItemSelectedListener onItemSelectedListener;
    Handler handler;
    /**
     * totalScrollY, itemHeight and initPosition are package-private, so other classes in this
     * package can read and change the scroll state directly.
     */
    float totalScrollY;
    boolean isLoop;
    /**
     * Twice the text size in pixels, set by setTextSize; every scroll step and clamp is measured
     * in it.
     */
    float itemHeight;
    /**
     * Index in the middle when totalScrollY is 0.
     */
    int initPosition;

    private WheelAdapter adapter;
    private String label;
    private GestureDetector gestureDetector;
    private Timer timer;
    private TimerTask task;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Raw screen Y of the last touch event, used for the move delta.
     */
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new WheelHandler(this);
        gestureDetector = new GestureDetector(context, new WheelFlingListener(this));
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public int getItemsCount() {
        // With no adapter the count is 0, so getCurrentItem returns 0 and onDraw draws nothing.
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public void setCurrentItem(int index) {
        initPosition = index;
        // Dropping the old scroll makes index alone the middle item.
        totalScrollY = 0;
        invalidate();
    }

    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        // Rounds to the nearest row, e.g. initPosition 2, itemHeight 60 and totalScrollY 100 give
        // 2 + 2 = 4.
        int index = initPosition + Math.round(totalScrollY / itemHeight);
        if (isLoop) {
            // Positive modulo: with 10 items, index -3 gives 7 rather than -3.
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    /**
     * size in sp.
     */
    public void setTextSize(float size) {
        paint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
        // onMeasure makes the view five rows tall, hence the requestLayout; e.g. 18 sp at
        // scaledDensity 2 gives 36 px text, 72 px rows and a 360 px view.
        itemHeight = paint.getTextSize() * 2;
        requestLayout();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /**
     * Shown after the middle item, e.g. a unit.
     */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        isLoop = cyclic;
    }

    public void cancelFuture() {
        if (task != null) {
            // Only the task is cancelled; the timer is kept for the next scroll.
            task.cancel();
            task = null;
        }
    }

    /**
     * Settles on the nearest whole item.
     */
    public void smoothScroll(ACTION action) {
        // Remainder forced into [0, itemHeight): with itemHeight 60, totalScrollY 130 gives 10 and
        // moves -10 to 120, while -130 gives 50 and moves +10 to -120.
        float offset = ((totalScrollY % itemHeight) + itemHeight) % itemHeight;
        startScroll(offset > itemHeight / 2 ? itemHeight - offset : -offset);
    }

    /**
     * A fling: runs on a tenth of the speed, then settles on a whole item.
     */
    public void scrollBy(float velocityY) {
        // A downward fling (positive velocity) lowers totalScrollY, bringing earlier items to the
        // middle.
        float target = totalScrollY - velocityY / 10;
        if (!isLoop) {
            float top = -initPosition * itemHeight;
            float bottom = (getItemsCount() - 1 - initPosition) * itemHeight;
            target = Math.max(top, Math.min(bottom, target));
        }
        // Rounds the target to a whole row; e.g. itemHeight 60, totalScrollY 0 and velocity -1300
        // give target 130, row 2, distance 120.
        startScroll(Math.round(target / itemHeight) * itemHeight - totalScrollY);
    }

    private void startScroll(float distance) {
        cancelFuture();
        if (timer == null) {
            // Daemon timer made once and reused; tasks run on its thread, not the UI thread,
            // starting now and every 10 ms.
            timer = new Timer(true);
        }
        task = new SmoothScrollTask(this, (int) distance);
        timer.schedule(task, 0, 10);
    }

    void onItemSelected() {
        if (onItemSelectedListener != null) {
            // Reported 200 ms later through the view's message queue on the UI thread.
            postDelayed(new ItemSelectedRunnable(this), 200);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height ignores heightMeasureSpec: always five rows.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                (int) (itemHeight * VISIBLE_ITEMS));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        // first is the row at or above the middle; offset, in [0, itemHeight), is how far it has
        // moved up.
        int first = (int) Math.floor(totalScrollY / itemHeight);
        float offset = totalScrollY - first * itemHeight;
        int current = getCurrentItem();
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        // Seven rows, -3 to 3: one beyond the five visible at each end, so rows sliding in at the
        // edges are drawn.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = initPosition + first + i;
            if (isLoop) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = String.valueOf(adapter.getItem(index));
            // current rounds while first floors, so once offset passes half a row the highlighted
            // item is the one at i = 1, which is then nearer the middle.
            if (index == current && label != null) {
                text = text + " " + label;
            }
            paint.setColor(index == current ? Color.BLACK : Color.GRAY);
            float y = centerY + i * itemHeight - offset;
            // Subtracting the mean of ascent (negative) and descent centres the glyphs on y
            // instead of sitting them on it.
            canvas.drawText(text, getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; its result on release decides whether this view
        // still settles the scroll.
        boolean fling = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any running scroll so the finger takes over.
                cancelFuture();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises totalScrollY.
                totalScrollY += lastY - event.getRawY();
                lastY = event.getRawY();
                if (!isLoop) {
                    float top = -initPosition * itemHeight;
                    float bottom = (getItemsCount() - 1 - initPosition) * itemHeight;
                    // E.g. initPosition 3, 10 items and itemHeight 60 clamp to [-180, 360], so
                    // item 0 or item 9 is the furthest that reaches the middle.
                    totalScrollY = Math.max(top, Math.min(bottom, totalScrollY));
                }
                invalidate();
                break;
            default:
                // Up, cancel and any other action settle on a whole row unless the detector
                // handled the event.
                if (!fling) {
                    smoothScroll(ACTION.DRAG);
                }
                break;
        }
        // Always true, so the view keeps getting the rest of the gesture.
        return true;
    }
}
