/*
 * Keeps one Runnable on a main-thread Handler that turns the page and then posts itself again, so
 * pages turn every interval until stopped. startAutoScroll and stopAutoScroll set the running flag
 * that touch handling checks. While running, a finger down cancels the pending turn, and lifting
 * the finger starts a full interval again. Detaching from the window drops the pending turn, so
 * the Handler stops calling a detached view.
 */
package cn.com.syrerel.widget.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager that turns to the next page on its own every interval, and pauses while touched.
 */
public class AutoScrollViewPager extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 3000;
    private boolean running;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Wraps around with modulo: with 4 pages, page 3 goes to 0. With no adapter or a
            // single page it only posts itself again.
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        running = true;
        // Removing first keeps a second start from queuing a second runnable, which would turn
        // pages twice per interval.
        handler.removeCallbacks(next);
        handler.postDelayed(next, interval);
    }

    public void stopAutoScroll() {
        running = false;
        handler.removeCallbacks(next);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (running) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(next);
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                handler.postDelayed(next, interval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
