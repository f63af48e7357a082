/*
 * Stacks a top strip, the content from createLoadableView and a bottom strip, and the content
 * takes all spare height. dispatchTouchEvent sees each gesture before the children do. The first
 * move after a down picks the pull direction from the sign of the travel and whether the content
 * is at its top or bottom, and that side's strip opens. On release a long enough pull shows the
 * loading text and reports the direction; a shorter one closes both strips.
 */
package cn.com.syrerel.widget.refreshwebview;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A paged view: pulling down past its top asks for the previous page ("down"), pulling up past
 * its bottom for the next one ("up"). A strip above and below shows the title of the page a pull
 * would open, and its loading text once the pull is let go.
 */
public abstract class PullToPageBase<T extends View> extends LinearLayout {

    public interface OnPageListener {
        /** A pull was let go far enough: "down" or "up". */
        void onPage(String type);

        /** A pull started; the titles for "down" or "up" can be set now. */
        void initTitle(String type);
    }

    private final TextView upStrip;
    private final TextView downStrip;
    private final T loadableView;
    /**
     * 60 dp in pixels, compared with the straight distance from the down point to the release
     * point.
     */
    private final int threshold;
    private OnPageListener listener;
    private String upTitle = "";
    private String downTitle = "";
    private String upLoading = "";
    private String downLoading = "";
    /**
     * The y of the last down, or -1 after a release, so a move with no down opens no pull.
     */
    private float startY = -1;
    /**
     * null, "down" or "up"; set once per gesture and cleared only by onRefreshComplete, so after a
     * reported page the strip stays open until then.
     */
    private String pulling;

    protected PullToPageBase(Context context) {
        super(context);
        setOrientation(VERTICAL);
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        downStrip = strip(context);
        // downStrip is added above the content and upStrip below it, each on the side of the pull
        // that opens it.
        upStrip = strip(context);
        loadableView = createLoadableView(context);
        addView(downStrip);
        addView(loadableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(upStrip);
    }

    private static TextView strip(Context context) {
        TextView strip = new TextView(context);
        strip.setGravity(Gravity.CENTER);
        strip.setVisibility(GONE);
        return strip;
    }

    protected abstract T createLoadableView(Context context);

    /** The view is scrolled to its very top. */
    protected abstract boolean isAtTop();

    /** The view is scrolled to its very bottom. */
    protected abstract boolean isAtBottom();

    public T getLoadableView() {
        return loadableView;
    }

    public void setOnRefreshListener(OnPageListener listener) {
        this.listener = listener;
    }

    public void setUpTitle(String title) {
        upTitle = title;
    }

    public void setDownTitle(String title) {
        downTitle = title;
    }

    public void setUpLoading(String loading) {
        upLoading = loading;
    }

    public void setDownLoading(String loading) {
        downLoading = loading;
    }

    /** Ends a pull: both strips close. */
    public void onRefreshComplete() {
        pulling = null;
        upStrip.setVisibility(GONE);
        downStrip.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - startY;
                // The direction is chosen once, on the first move that qualifies; moving back past
                // the start later does not change it.
                if (pulling == null && startY >= 0) {
                    if (dy > 0 && isAtTop()) {
                        pulling = "down";
                    } else if (dy < 0 && isAtBottom()) {
                        pulling = "up";
                    }
                    if (pulling != null && listener != null) {
                        // initTitle runs before the strip text is set below, so titles it sets
                        // show on this same move.
                        listener.initTitle(pulling);
                    }
                }
                if ("down".equals(pulling)) {
                    downStrip.setText(downTitle);
                    downStrip.setVisibility(VISIBLE);
                } else if ("up".equals(pulling)) {
                    upStrip.setText(upTitle);
                    upStrip.setVisibility(VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float pulled = Math.abs(ev.getY() - startY);
                startY = -1;
                // Example: with a 120 px threshold, releasing 150 px from the down point reports
                // the page; 100 px closes the strips.
                if (pulling != null && pulled > threshold && listener != null) {
                    (pulling.equals("down") ? downStrip : upStrip).setText(pulling.equals("down") ? downLoading : upLoading);
                    listener.onPage(pulling);
                } else {
                    onRefreshComplete();
                }
                break;
        }
        // Touches always go on to the children, so the content still scrolls during a pull.
        return super.dispatchTouchEvent(ev);
    }
}
