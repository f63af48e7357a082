/*
 * Keeps at most one ProgressDialog, held in a static field. Showing a new dialog first dismisses
 * the old one.
 */
package cn.com.syrerel.yimei.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One waiting dialog at a time.
 */
public class DialogUtils {

    private static ProgressDialog dialog;

    public static void showProgressDialog(Context context) {
        hideProgressDialog();
        // Indeterminate and cancelable, so back closes the dialog.
        dialog = ProgressDialog.show(context, null, "加载中...", true, true);
    }

    public static void hideProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog wasn't showing.
        dialog = null;
    }
}
