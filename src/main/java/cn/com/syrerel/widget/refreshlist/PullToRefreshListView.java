/*
 * Grows a header at the top of the list by changing its layout height. Downward drags while the
 * first row shows add part of the finger's travel; letting go past the refresh height holds the
 * header open and calls onRefresh, otherwise the header closes. onScroll calls onLoadMore when the
 * last row comes into view and the adapter has items. Flags let each request fire once until
 * stopRefresh, stopLoadMore or notMoreData. Scroll listeners set from outside are kept and called
 * from the list's own listener.
 */
package cn.com.syrerel.widget.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A list that refreshes when pulled down past its top and loads the next page when its footer
 * scrolls into view. It adds two header rows of its own, the pull header and an empty row, so the
 * adapter's first item sits at position 2.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface PullAndRefreshListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Divides finger travel, so dragging 120 px grows the header by 60 px.
     */
    private static final float PULL_RESISTANCE = 2f;

    private final LinearLayout mHeaderView;
    private final TextView mHeaderText;
    private final TextView mFooterView;
    /**
     * 60 dp in pixels: the height a pull must pass to refresh, and the height the header holds
     * while refreshing.
     */
    private final int mRefreshHeight;

    private PullAndRefreshListViewListener mListener;
    private OnScrollListener mScrollListener;
    private String mTimeTag = "";
    private String mLastTime;

    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mNoMoreData;
    private float mLastY = -1;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRefreshHeight = (int) (60 * density);

        mHeaderView = new LinearLayout(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderView.addView(mHeaderText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Both header rows start at height 0 and are added with no data and as not selectable, so
        // they take no space until pulled.
        addHeaderView(mHeaderView, null, false);
        View spacer = new View(context);
        spacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(spacer, null, false);

        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        int pad = (int) (12 * density);
        mFooterView.setPadding(pad, pad, pad, pad);
        mFooterView.setText("正在加载...");
        mFooterView.setVisibility(GONE);
        // A tap on the footer tries to load the next page under the same checks as scrolling to
        // it.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooterView, null, false);

        // Registers through super because the override below only stores a listener from outside.
        super.setOnScrollListener(this);
    }

    public void setPullAndRefreshListViewListener(PullAndRefreshListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    /** Shows the footer and loads the next page when it comes into view. */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Turning loading back on clears the no-more-data state, but the footer keeps whatever
        // text notMoreData set.
        mNoMoreData = false;
        mFooterView.setVisibility(enable ? VISIBLE : GONE);
    }

    /** The key under which the time of the last refresh is remembered and shown. */
    public void setTimeTag(String tag) {
        mTimeTag = tag;
        // Reads the saved time at once so the pull hint can show it; it is null when nothing was
        // saved under this key.
        mLastTime = getContext().getSharedPreferences("pull_refresh_time", Context.MODE_PRIVATE).getString(tag, null);
    }

    public TextView getmFooterView() {
        return mFooterView;
    }

    /** Opens the header in its refreshing state and asks the listener for the first page. */
    public void showHeaderAndRefresh() {
        setSelection(0);
        startRefresh();
    }

    /** Closes the header; a successful refresh is remembered as the last refresh time. */
    public void stopRefresh(boolean success) {
        mRefreshing = false;
        if (success) {
            // The time is formatted as month-day hours:minutes and saved with commit, which writes
            // on the calling thread.
            mLastTime = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
            getContext().getSharedPreferences("pull_refresh_time", Context.MODE_PRIVATE).edit()
                    .putString(mTimeTag, mLastTime).commit();
        }
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
    }

    public void hideFooterView() {
        mFooterView.setVisibility(GONE);
    }

    /** The last page is shown: the footer says so and no more pages are asked for. */
    public void notMoreData() {
        mLoading = false;
        mNoMoreData = true;
        mFooterView.setText("没有更多数据了");
        mFooterView.setVisibility(VISIBLE);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    private void startRefresh() {
        // Ignored while a refresh runs, so a second pull or call cannot ask for another one.
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mHeaderText.setText("正在刷新...");
        setHeaderHeight(mRefreshHeight);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Every check must pass: loading is enabled, more data may exist, no load or refresh is
        // running and the footer is shown. hideFooterView therefore stops further loads too.
        if (!mEnablePullLoad || mNoMoreData || mLoading || mRefreshing || mFooterView.getVisibility() != VISIBLE) {
            return;
        }
        mLoading = true;
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        // Heights below zero become zero, since an upward drag can make the height plus delta
        // negative.
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that arrives without a recorded down starts measuring from this point.
                if (mLastY < 0) {
                    mLastY = ev.getRawY();
                }
                float delta = (ev.getRawY() - mLastY) / PULL_RESISTANCE;
                mLastY = ev.getRawY();
                int height = mHeaderView.getLayoutParams().height;
                // The header grows only while the top row shows, and once open it follows upward
                // moves too, so the user can push it shut. Returning true keeps the list from
                // scrolling meanwhile.
                if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || delta > 0)) {
                    setHeaderHeight((int) (height + delta));
                    // Example: with a refresh height of 120 px, a header of 100 px plus a delta of
                    // 30 passes it, so the hint switches to the release text.
                    String hint = height + delta > mRefreshHeight ? "松开刷新" : "下拉刷新";
                    mHeaderText.setText(mLastTime == null ? hint : hint + "  上次更新: " + mLastTime);
                    return true;
                }
                break;
            default:
                mLastY = -1;
                // Up, cancel and any other action end the gesture: a header past the refresh
                // height starts a refresh, a smaller one closes.
                if (!mRefreshing && mHeaderView.getLayoutParams().height > 0) {
                    if (mEnablePullRefresh && mHeaderView.getLayoutParams().height > mRefreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // More rows than headers and footer means the adapter has items, and reaching the total
        // means the last row, the footer, is in view.
        if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}
