/*
 * Shows short messages through Android Toasts, keeping two shared static toast instances so that a
 * new message replaces the previous one instead of stacking. The plain show overloads reuse one
 * toast, updating its text and duration. The centered methods use a second toast placed at screen
 * center, and some of them inflate a custom layout for it. showSaveFlow remembers the last
 * no-image flag it saw for each caller tag, so its notice appears only when that flag turns on,
 * and onActivityPaused cancels the plain toast.
 */
package cn.com.syrerel.yimei.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.yimei.R;

import com.android.common.util.NetworkUtils;

import java.util.HashMap;

public class ToastUtils {
    /**
     * Shared by the plain show overloads; it is created from the first non-null context and reused
     * afterwards.
     */
    private static Toast toast;
    /**
     * Kept apart from the plain toast, so the centered methods can cancel or restyle it without
     * touching plain messages.
     */
    private static Toast incenterToast = null;

    /**
     * Last no-image flag seen for each tag passed to showSaveFlow; entries are only added or
     * overwritten, never removed.
     */
    private static HashMap<String, Boolean> saveFlowModes = new HashMap<String, Boolean>();

    /**
     * 取消当前显示的toast
     */
    public static void onActivityPaused() {
        // Only the plain toast is cancelled; a centered toast that is showing stays on screen.
        if (toast != null) {
            toast.cancel();
        }
    }

    public synchronized static void show(Context context, String msg, int duration) {
        if (context != null) {
            try {
                // The first call creates the toast; later calls change the text and duration of
                // the same instance, so a rapid series of messages replaces one another rather
                // than queueing.
                if (toast == null) {
                    toast = Toast.makeText(context, msg, duration);
                } else {
                    toast.setText(msg);
                    toast.setDuration(duration);
                }
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public synchronized static void show(Context context, int resId) {
        if (context != null) {
            try {
                // Same reuse as the String overload, but the text comes from a string resource and
                // the duration is always short.
                if (toast == null) {
                    toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(resId);
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showNetworkException(Context context) {
        if (context != null) {
            // The message is resolved from the app's string resources through the given context
            // and then goes through the shared plain toast.
            show(context, context.getString(R.string.hit_network_failure), Toast.LENGTH_SHORT);
        }
    }

    public static void getDataFailure(Context context) {
        if (context != null) {
            show(context, context.getString(R.string.hit_no_data), Toast.LENGTH_SHORT);
        }
    }

    public static void getConnectTimeoutFailure(Context context) {
        if (context != null) {
            show(context, context.getString(R.string.connection_timeout), Toast.LENGTH_SHORT);
        }
    }

    public static void showLoadFailure(Context context) {
        if (context != null) {
            show(context, context.getString(R.string.hit_prase_json_failure), Toast.LENGTH_SHORT);
        }
    }

    /**
     * 提示各个Activity是否在无图模式下
     */
    public synchronized static void showSaveFlow(String tagClassName, boolean currentSaveFlow, Context context) {
        // The notice is considered only when a context exists and NetworkUtils reports a network
        // state other than 1.
        if (context != null && NetworkUtils.getNetworkState(context) != 1 &&
                NetworkUtils.getNetworkState(context) != 1) {
            // Example: the first call for tag A with true shows the notice and stores true; a
            // second true shows nothing; false is stored silently, and the next true shows the
            // notice again.
            if (saveFlowModes.containsKey(tagClassName)) {
                if (saveFlowModes.get(tagClassName) != currentSaveFlow &&
                        currentSaveFlow == true) {
                    ToastUtils.show(context, "无图模式", Toast.LENGTH_LONG);
                }
            } else {
                if (currentSaveFlow == true) {
                    ToastUtils.show(context, "无图模式", Toast.LENGTH_LONG);
                }
            }
            // The flag is stored whether or not a notice was shown, so the next call for this tag
            // compares against this one.
            saveFlowModes.put(tagClassName, currentSaveFlow);
        }
    }

    public synchronized static void showSignUpPetrol(Context context,String arg,String activity_name) {
    }

    public synchronized static void showSingleTextToast(Context context, String text) {
        Toast toast = new Toast(context);
    }

    /**
     * 显示在屏幕中央
     */
    public synchronized static void showInCenter(Context context, String txt) {
        // Cancelling the old centered toast before making a new one keeps only the newest centered
        // message on screen.
        if (incenterToast != null) {
            incenterToast.cancel();
        }
        incenterToast = Toast.makeText(context, txt,
                Toast.LENGTH_SHORT);
        incenterToast.setGravity(Gravity.CENTER, 0, 0);
        incenterToast.show();
    }

    public synchronized static void showInCenter(Context context, int txtID) {
        if (incenterToast == null) {
            incenterToast = new Toast(context);
        }
    }

    /**
     * Fills the center layout with an image resource, a title and a number text, then installs
     * that layout as the view of the shared centered toast.
     */
    public synchronized static void showInCenter(Context context, int resId, String txtname, String txtnumber) {
        // The centered toast is created once and reused, so each call replaces its view.
        if (incenterToast == null) {
            incenterToast = new Toast(context);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the layout becomes the toast's own root view.
        View layout = inflater.inflate(R.layout.toast_center_layout, null);
        TextView tvTitle = (TextView) layout.findViewById(R.id.toast_txt);
        ImageView btn_share = (ImageView) layout.findViewById(R.id.toast_image);
        TextView btnNumTextView = (TextView) layout.findViewById(R.id.toast_number);
        btnNumTextView.setText(txtnumber);
        tvTitle.setText(txtname);
        btn_share.setImageResource(resId);

        incenterToast.setView(layout);
        incenterToast.setDuration(Toast.LENGTH_SHORT);
        incenterToast.setGravity(Gravity.CENTER, 0, 0);
        incenterToast.show();

    }

    /**
     * Shows a failure hint in its own centered layout.
     */
    public synchronized static void showInFailCenter(Context context, String hintStr, int time) {
        if (incenterToast == null) {
            incenterToast = new Toast(context);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.toast_center_fail_layout, null);
        TextView failText = (TextView) layout.findViewById(R.id.toast_txt);
        failText.setText(hintStr);

        incenterToast.setView(layout);
        incenterToast.setDuration(Toast.LENGTH_SHORT);
        incenterToast.setGravity(Gravity.CENTER, 0, 0);
        // This call overrides the short duration set two lines above, so the time argument decides
        // how long the hint stays.
        incenterToast.setDuration(time);
        incenterToast.show();

    }

    public synchronized static void showInCenter(Context context, int imgId, int txtID) {
        if (incenterToast == null) {
            incenterToast = new Toast(context);
        }
    }

    public synchronized static void showSignIn(Context context, String res){
    }
}
