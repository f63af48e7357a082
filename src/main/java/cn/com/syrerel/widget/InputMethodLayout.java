/*
 * A LinearLayout made from XML attributes only; it changes nothing in how it measures, lays out or
 * draws.
 */
package cn.com.syrerel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The editor's content area, which the soft keyboard resizes.
 */
public class InputMethodLayout extends LinearLayout {

    public InputMethodLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
