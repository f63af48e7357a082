/*
 * Creates one child per adapter item in rebuild, then places the children left to right and starts
 * a new row when the next child would go past the width inside the padding. onMeasure and onLayout
 * use the same wrapping rule, so the height counted for the rows that show matches the children
 * onLayout leaves visible. The row count is reported from onMeasure only when it changes.
 */
package cn.com.syrerel.widget.flowlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The items of a CustomAdapter laid out in rows that wrap. Only the first three rows show until
 * hasShowAll is set; the OnRowListener learns how many rows all the items take.
 */
public class CustomListView extends ViewGroup {

    private static final int COLLAPSED_ROWS = 3;

    public interface OnRowListener {
        void onRow(int row);
    }

    /**
     * Read during measure and layout, so after changing it the caller must request a layout for
     * the height and visibility to follow.
     */
    public boolean hasShowAll;

    private CustomAdapter adapter;
    private OnRowListener onRowListener;
    /**
     * -1 means nothing has been reported yet, so the first measure after rebuild always calls the
     * listener, even with zero rows.
     */
    private int reportedRows = -1;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRowListener(OnRowListener listener) {
        this.onRowListener = listener;
    }

    public void setAdapter(CustomAdapter adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        rebuild();
    }

    void rebuild() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
        reportedRows = -1;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int rows = 0;
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The first child always opens row 1. Later a child starts a new row only if the
            // current row already holds something, so a child wider than the whole width gets a
            // row to itself instead of leaving an empty row. Example with width 100 and children
            // 60, 50, 30: the rows are [60] and [50, 30].
            if (rows == 0 || (x > 0 && x + child.getMeasuredWidth() > maxWidth)) {
                if (rows > 0 && (hasShowAll || rows <= COLLAPSED_ROWS)) {
                    height += rowHeight;
                }
                rows++;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        if (rows > 0 && (hasShowAll || rows <= COLLAPSED_ROWS)) {
            height += rowHeight;
        }
        if (rows != reportedRows && onRowListener != null) {
            reportedRows = rows;
            onRowListener.onRow(rows);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rows = 1;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxWidth) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
                rows++;
            }
            boolean shown = hasShowAll || rows <= COLLAPSED_ROWS;
            child.setVisibility(shown ? VISIBLE : GONE);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
