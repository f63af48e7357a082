/*
 * An EditText that, on each drag move, asks its ancestors not to intercept touch events. A
 * scrolling parent then leaves the drag to the text field. Every other touch is handled by
 * EditText as usual.
 */
package cn.com.syrerel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class ScrowEditText extends EditText {



	public ScrowEditText(Context context)
	{
		super(context);
	}

	public ScrowEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ScrowEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0)
	{
		if (arg0.getAction() == MotionEvent.ACTION_MOVE)
		{
			// The request travels up through every ancestor and lasts for the rest of the current
			// gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(arg0);
	}
}
