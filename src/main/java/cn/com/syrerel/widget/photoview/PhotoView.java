/*
 * Hands zooming to a PhotoViewAttacher made in the constructor, and fits the picture to the view
 * again whenever a new drawable is set.
 */
package cn.com.syrerel.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A picture the user can zoom and move; see PhotoViewAttacher.
 */
public class PhotoView extends ImageView {

    private final PhotoViewAttacher attacher;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor can call setImageDrawable before the attacher field is
        // assigned, hence the null check.
        if (attacher != null) {
            attacher.update();
        }
    }
}
