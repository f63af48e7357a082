/*
 * Draws the adapter's items as rows of one fixed height around a middle band, and turns vertical
 * drags into changes of currentItem. While the finger moves, offset holds the part of a row
 * dragged so far. Each whole row's worth moves the index by one through setCurrentItem, which
 * notifies the change listeners. On release the rest of the drag is rounded to the nearest row and
 * offset is set back to zero. Scroll listeners bracket each drag, and cyclic mode wraps indexes at
 * both ends.
 */
package cn.com.syrerel.widget.CityWheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of choices: the current item sits in the middle between the others, and dragging turns
 * the wheel. When let go it settles on the nearest item.
 */
public class WheelView extends View {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * 36dp per row; at density 2 that is 72 pixels, which is the unit for both drawing and drag
     * steps.
     */
    private final int itemHeight;

    private ArrayWheelAdapter<?> adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private float lastY;
    /**
     * Pixels dragged but not yet turned into an index change; after each move it stays under one
     * row height.
     */
    private float offset;
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = (int) (36 * density);
        textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Keeps the index inside the new adapter; with an empty adapter min gives -1 and max
        // brings it back to 0.
        currentItem = Math.max(0, Math.min(currentItem, count() - 1));
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int n = count();
        if (n == 0) {
            return;
        }
        if (cyclic) {
            // Wraps negative indexes too: with 10 items, -1 becomes ((-1 % 10) + 10) % 10 = 9.
            index = ((index % n) + n) % n;
        } else if (index < 0 || index >= n) {
            return;
        }
        // Listeners fire only on a real change, but the view is redrawn either way so a reset
        // offset shows.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Six text sizes wide as the preferred width; the height asks for visibleItems whole rows.
        int width = (int) (textPaint.getTextSize() * 6);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        // One extra row is drawn above and below the visible ones, so rows sliding in during a
        // drag are already painted; with 5 visible, i runs from -3 to 3.
        for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic && n > 0) {
                index = ((index % n) + n) % n;
            }
            String text = adapter == null ? null : adapter.getItem(index);
            if (text == null) {
                continue;
            }
            textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // Adding half of the negated ascent plus descent puts the text's vertical middle on
            // the row centre instead of its baseline.
            float y = centerY + i * itemHeight + offset - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, getWidth() / 2f, y, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingStarted(this);
                    }
                }
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down 100 pixels with 72-pixel rows gives steps 1: the index drops by
                // one and offset keeps the remaining 28.
                int steps = (int) (offset / itemHeight);
                if (steps != 0) {
                    int before = currentItem;
                    setCurrentItem(currentItem - steps);
                    offset -= steps * itemHeight;
                    // At the first or last item of a non-cyclic wheel the index cannot move, so
                    // the leftover offset is dropped rather than letting the text drift.
                    if (before == currentItem) {
                        offset = 0;
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half a row the wheel moves one more row in the drag's direction; otherwise
                // it springs back to the current item.
                if (Math.abs(offset) > itemHeight / 2f) {
                    setCurrentItem(currentItem - (int) Math.signum(offset));
                }
                offset = 0;
                invalidate();
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingFinished(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
