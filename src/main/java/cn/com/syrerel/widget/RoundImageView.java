/*
 * Builds a clip path on each draw and paints the image only inside it. Any type other than 1 gives
 * an oval that fills the view, which is a circle only when the view is square.
 */
package cn.com.syrerel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A picture clipped to a circle (type 0) or to a rectangle with rounded corners (type 1).
 */
public class RoundImageView extends ImageView {

    private final Path clip = new Path();
    private int type;
    /**
     * In dp; used only when type is 1.
     */
    private int borderRadius = 10;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    /** The corner radius, in dp. */
    public void setBorderRadius(int radiusDp) {
        this.borderRadius = radiusDp;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        if (type == 1) {
            // Converts dp to pixels on each draw: a radius of 10 at density 3 is 30 pixels.
            float r = borderRadius * getResources().getDisplayMetrics().density;
            clip.addRoundRect(bounds, r, r, Path.Direction.CW);
        } else {
            clip.addOval(bounds, Path.Direction.CW);
        }
        // The clip is set before the image is drawn and undone after, so it does not limit
        // anything drawn later on this canvas.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
