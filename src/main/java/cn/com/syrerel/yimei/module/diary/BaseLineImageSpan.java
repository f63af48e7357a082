/*
 * An ImageSpan whose draw override moves its drawable down from the line bottom by an amount
 * chosen by comparing the drawable's height with the paint's font height, then adds a fixed 4.5dp
 * shift.
 */
package cn.com.syrerel.yimei.module.diary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import cn.com.syrerel.yimei.YiMeiApp;

import com.android.common.util.DisplayUtils;

public class BaseLineImageSpan extends ImageSpan {

	public BaseLineImageSpan(Context context,int resourceId) {
		super(context, resourceId);
	}
	public BaseLineImageSpan(Drawable d) {
		super(d);
	}
	/**
	 * 文字图片居中
	 */
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		Drawable d = getDrawable();
		canvas.save();
		int transY = 0;
		transY = bottom - d.getBounds().bottom;
		int delte = 0;
		// Worked case for a taller drawable: line top 0, bottom 40, bounds bottom 30, font height
		// 20. transY = 10 and delte = 10, so transY ends at 0 before the 4.5dp shift.
		if (d.getBounds().bottom > paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top) {
			delte = bottom - top - d.getBounds().bottom;
		} else {
			delte = bottom - top - (paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top);
			// Only a drawable no taller than the font is also lifted by the font descent.
			transY-=paint.getFontMetricsInt().descent;
		}
		transY-=delte;
		canvas.translate(x, transY+DisplayUtils.convertDIP2PX(YiMeiApp.mAppContext,4.5f));
		d.draw(canvas);
		canvas.restore();
	}
}
