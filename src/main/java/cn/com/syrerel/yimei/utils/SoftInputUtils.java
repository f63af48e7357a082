/*
 * Helpers for hiding the on-screen keyboard: isShouldHideInput decides from a touch whether it
 * landed away from a text field, and closedSoftInput then hides the keyboard for whichever view
 * holds focus.
 */
package cn.com.syrerel.yimei.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftInputUtils {

    /** True when v is a text field and the touch falls outside it. */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        // A null view, or any view that is not an EditText, never asks for the keyboard to be
        // hidden.
        if (!(v instanceof EditText)) {
            return false;
        }
        int[] location = new int[2];
        v.getLocationInWindow(location);
        float x = event.getX();
        float y = event.getY();
        // The field's box comes from getLocationInWindow, so the event's x and y must be in window
        // coordinates as well; a touch exactly on an edge counts as inside.
        return x < location[0] || x > location[0] + v.getWidth() || y < location[1] || y > location[1] + v.getHeight();
    }

    public static void closedSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow needs a window token, so nothing is hidden when no view has
        // focus.
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
