/*
 * ImageView that paints a dark circle with a white cross in its top-right corner over the image
 * and claims every touch inside the square around that mark; a finger lifted there calls the
 * delete listener. Drawing and hit testing share one radius in pixels, so the mark and its touch
 * area stay the same size.
 */
package cn.com.syrerel.yimei.module.diary.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A picture in the diary editor, with a delete mark in its top right corner; a tap on the mark
 * asks the OnDeleImgListener to remove it.
 */
public class CustomImageView extends ImageView {

    public interface OnDeleImgListener {
        void onDeleImage();
    }

    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cross = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private OnDeleImgListener listener;

    public CustomImageView(Context context) {
        super(context);
        // 12 dp in pixels: at density 2.0 the radius is 24 px, the mark 48 px across and the cross
        // stroke 4.8 px wide.
        radius = 12 * context.getResources().getDisplayMetrics().density;
        circle.setColor(Color.argb(180, 0, 0, 0));
        cross.setColor(Color.WHITE);
        cross.setStrokeWidth(radius / 5);
    }

    public void setOnDeleImgListener(OnDeleImgListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() - radius;
        float cy = radius;
        // Each cross arm reaches half the radius from the centre on both axes, e.g. 12 px each way
        // for a 24 px radius.
        float d = radius / 2;
        canvas.drawCircle(cx, cy, radius, circle);
        canvas.drawLine(cx - d, cy - d, cx + d, cy + d, cross);
        canvas.drawLine(cx - d, cy + d, cx + d, cy - d, cross);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is the 2r by 2r square in the corner, a little larger than the circle.
        boolean onMark = event.getX() >= getWidth() - 2 * radius && event.getY() <= 2 * radius;
        if (onMark && event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onDeleImage();
        }
        // Returning true for every event on the mark, ACTION_DOWN included, keeps the gesture with
        // this view so the ACTION_UP arrives; elsewhere the normal ImageView handling decides.
        return onMark || super.onTouchEvent(event);
    }
}
