/*
 * Holds one SessionManager made by init; getInstance returns null until init has run, and both
 * activity hooks change nothing.
 */
package cn.com.syrerel.common.okhttp;

import android.content.Context;

/**
 * The hooks HttpManager and the screens call when a screen comes to the front or leaves it. The
 * app keeps no session state of its own beyond the saved account, so they do nothing.
 */
public class SessionManager {

    private static SessionManager instance;

    public static void init(Context context) {
        if (instance == null) {
            instance = new SessionManager();
        }
    }

    public static SessionManager getInstance() {
        return instance;
    }

    public void onActivityResume() {
    }

    public void onActivityStop() {
    }
}
