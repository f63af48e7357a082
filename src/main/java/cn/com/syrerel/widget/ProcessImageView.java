/*
 * Draws the picture first, then the progress overlay on top of it. setProgress and setFailStauts
 * store their state and redraw, and onDraw picks the failed look or the progress look from that
 * state.
 */
package cn.com.syrerel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An upload's progress over its picture: the part still to send is shaded and the percentage
 * written in the middle; a failed upload shows "重试".
 */
public class ProcessImageView extends ImageView {

    private final Paint shade = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Percent sent, used as 0 to 100 by the shading below.
     */
    private int progress;
    private boolean failed;

    public ProcessImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(Color.argb(150, 0, 0, 0));
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setFailStauts(boolean failed) {
        this.failed = failed;
        invalidate();
    }

    public boolean getFailStatus() {
        return failed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (failed) {
            canvas.drawRect(0, 0, w, h, shade);
            canvas.drawText("重试", w / 2f, h / 2f, text);
        } else {
            // The shaded band grows down from the top and shrinks as progress rises: at 30 percent
            // of a 200-pixel view, the top 140 pixels are shaded.
            canvas.drawRect(0, 0, w, h * (100 - progress) / 100f, shade);
            // The text is drawn on its baseline at the vertical centre, so it sits just above the
            // middle.
            canvas.drawText(progress + "%", w / 2f, h / 2f, text);
        }
    }
}
