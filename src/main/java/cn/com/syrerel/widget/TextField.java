/*
 * A TextView that splits its string into lines by summing character widths against the screen
 * width minus a margin. It draws those lines with its own Paint after the normal TextView drawing.
 * Text arrives through the three-argument constructor or setText(CharSequence, Context). Both
 * store the string, get the WindowManager and call initString. initString fills strVector and
 * lineCount and sets m_iTextHeight, which onMeasure uses.
 */
package cn.com.syrerel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

public class TextField extends TextView
{
	private Paint mPaint = null;

	Vector strVector = new Vector();

	private int screenWidth, screenHeight;

	private int margin = 30;

	/**
	 * x is half of margin (15) and y is the first baseline.
	 */
	private int x = margin / 2, y = 30;

	int mFontHeight = 0;

	/**
	 * Static, so it is shared by every instance and holds the value from the last initString call.
	 */
	public static int m_iTextHeight;

	int lineCount = 0;

	private WindowManager wm = null;

	private String mString = "";

	/**
	 * wm stays null here, so initString cannot run until setText(CharSequence, Context) supplies a
	 * context.
	 */
	public TextField(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		System.out.println("wm    " + wm);
	}

	public TextField(Context context, AttributeSet attrs, String a)
	{
		super(context, attrs);
		mString = a;
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		initString();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawColor(Color.alpha(0));
		// Line i sits at baseline y + mFontHeight*i. For example, a font height of 30 gives
		// baselines 30, 60 and 90.
		for (int i = 0, j = 0; i < lineCount; i++, j++)
		{
			canvas.drawText(((String) (strVector.elementAt(i))), x, y + mFontHeight * j, mPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// m_iTextHeight is a plain pixel count, not a measure spec. For any value below 2^30 its
		// mode bits read as UNSPECIFIED, so measureHeight returns m_iTextHeight itself.
		int measuredHeight = measureHeight(m_iTextHeight);
		int measuredWidth = measureWidth(widthMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
		System.out.println("measuredHeight " + measuredHeight);
		// These params carry the computed size to the next layout pass. super.onMeasure runs last
		// and sets the measured size again by TextView's own rules.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(measuredWidth, measuredHeight);
		setLayoutParams(lp);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private int measureHeight(int measureSpec)
	{
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = m_iTextHeight;
		if (specMode == MeasureSpec.AT_MOST)
		{
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY)
		{
			result = specSize;
		}
		return result;
	}

	public void initString()
	{

		m_iTextHeight = 2000;
		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(40);
		mPaint.setTextSize(25);
		mPaint.setAntiAlias(true);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		screenWidth = wm.getDefaultDisplay().getWidth() - margin;
		// Line height is the distance from the font top to its descent, rounded up, plus 4 px of
		// spacing.
		mFontHeight = (int) Math.ceil(fm.descent - fm.top) + 4;
		char ch;
		float[] widths = new float[1];
		String srt;
		int istart = 0;
		lineCount = 0;
		strVector.removeAllElements();
		// split the text into lines at '\n' or when the line width exceeds the screen width
		for (int i = 0, w = 0; i < mString.length(); i++)
		{
			ch = mString.charAt(i);

			mPaint.getTextWidths(srt = String.valueOf(ch), widths);
			if (ch == '\n')
			{
				lineCount++;
				strVector.addElement(mString.substring(istart, i));
				istart = i + 1;
				w = 0;
			} else
			{

				w += (int) Math.ceil(widths[0]);
				// A character that pushes the width past screenWidth ends the line before itself.
				// i-- then replays it as the first character of the next line. Example: with a
				// screenWidth of 100 and 30 px characters, characters 0–2 fill a line (90) and
				// character 3 starts the next.
				if (w > screenWidth)
				{
					lineCount++;
					strVector.addElement(mString.substring(istart, i));
					istart = i;
					i--;
					w = 0;
				} else if (i == mString.length() - 1)
				{
					lineCount++;
					strVector.addElement(mString.substring(istart, mString
							.length()));
				}
			}
		}
		// Leaves room for two extra lines. Example: 3 lines at a font height of 30 give (3+2)*30+2
		// = 152.
		m_iTextHeight = (lineCount + 2) * mFontHeight + 2;
	}

	private int measureWidth(int measureSpec)
	{
		// 500 is used only when the spec is UNSPECIFIED.
		int result = 500;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.AT_MOST)
		{
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY)
		{
			result = specSize;
		}
		return result;
	}

	/**
	 * This overload must be used for this view's own line split. super.setText also hands the text
	 * to TextView, whose drawing runs first in onDraw.
	 */
	public void setText(CharSequence str, Context context)
	{
		mString = str.toString();
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		initString();
		super.setText(str);
	}
}
