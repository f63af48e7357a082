/*
 * A plain View that keeps an integer status set from outside. Its drawing is the base View's.
 */
package cn.com.syrerel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ResetPwView extends View {
	/**
	 * Holds 1 until setStatus is called.
	 */
	private int status = 1;
	private Context context;
	private Bitmap cirleBitmap;

	public ResetPwView(Context context) {
		super(context);
		init();
	}

	public ResetPwView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Only stores the value. It does not call invalidate, so no redraw follows by itself.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	private void init() {

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

}
