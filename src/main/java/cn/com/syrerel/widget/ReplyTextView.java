/*
 * Lets touches that land on a ClickableSpan open their link and reports every other touch as
 * unhandled, so the parent row can take it. The check depends on the view using
 * LocalLinkMovementMethod: during super.onTouchEvent, that method sets linkHit whenever it finds a
 * span under the finger.
 */
package cn.com.syrerel.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A reply whose names are links. A touch on a name goes to its link; any other touch goes to the
 * row holding the text.
 */
public class ReplyTextView extends TextView {

    private boolean linkHit;

    public ReplyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset before each event, so only a span found during this event counts as a hit.
        linkHit = false;
        super.onTouchEvent(event);
        // Returns false for a touch outside any link, which lets the row's own click and
        // long-press handling receive it.
        return linkHit;
    }

    public static class LocalLinkMovementMethod extends LinkMovementMethod {

        private static LocalLinkMovementMethod instance;

        /**
         * One shared instance serves every ReplyTextView, since the method holds no state of its
         * own.
         */
        public static LocalLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new LocalLinkMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // Converts the touch into the text layout's coordinates by removing padding and adding
            // any scroll.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout == null) {
                return false;
            }
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (links.length == 0) {
                return false;
            }
            // The link fires only when the finger lifts; returning true on the down as well keeps
            // the rest of the gesture on this text.
            if (action == MotionEvent.ACTION_UP) {
                links[0].onClick(widget);
            }
            // Flags the hit so ReplyTextView.onTouchEvent reports the touch as handled.
            if (widget instanceof ReplyTextView) {
                ((ReplyTextView) widget).linkHit = true;
            }
            return true;
        }
    }
}
