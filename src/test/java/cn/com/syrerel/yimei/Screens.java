/*
 * Shared helpers that drive the app's screens in Robolectric tests the way a user would. They
 * start the stub server, advance real time and the main looper together, open tabs, type and
 * click, find views by their text, and turn an activity's started intent into the next built
 * activity. Most helpers assert as they go, so a missing view or an unexpected next screen fails
 * the calling test at that point. settle sleeps the real thread, so waits add up in wall-clock
 * time.
 */
package cn.com.syrerel.yimei;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.concurrent.TimeUnit;

import cn.com.syrerel.yimei.module.infocenter.LoginActivity;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import server.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in backend, time passing as on a device, and following screens. */
public final class Screens {

    /**
     * Never instantiated; every member is static.
     */
    private Screens() {
    }

    /** Lets Android's own TabHost build the tab bar, as a device does (robolectric.properties names it). */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    public static void startServer() {
        try {
            // Any failure while starting, checked or not, becomes a RuntimeException, so setUp
            // methods need no throws clause.
            StubServer.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the app's network threads and main-thread timers run for a while. */
    public static void settle(long millis) {
        // Runs in 50 ms steps. A real sleep lets background network threads make progress, then
        // the main looper's clock moves by the same 50 ms, so callbacks and timers due by then
        // run. settle(100) takes two steps, any value from 1 to 50 takes one step, and 0 takes
        // none.
        for (long t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** The main tabs as the splash opens them, showing the tab at the given index. */
    public static YimeiMainTabActivity tab(int index) {
        // setup() takes the activity through create, start and resume before the tab is switched.
        YimeiMainTabActivity tabs = Robolectric.buildActivity(YimeiMainTabActivity.class).setup().get();
        ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        // Gives the chosen tab's fragment time to load its data.
        settle(300);
        return tabs;
    }

    /** Fills in the login screen that the given screen started and logs in through it. */
    public static LoginActivity logIn(Activity from, String username, String password) {
        // The login screen must be the activity that from started, or follow fails.
        LoginActivity login = follow(from, LoginActivity.class);
        // The ids are used as the layout names them: the username goes into
        // et_register_identifying_code and the password into et_register_editText_phone.
        type(login, R.id.et_register_identifying_code, username);
        type(login, R.id.et_register_editText_phone, password);
        click(login, R.id.button_login);
        // Allows 1500 ms for the login request to the stub server and for handling its response.
        settle(1500);
        return login;
    }

    /** Logs the stored account meimei in through the app's login screen. */
    public static void logIn() {
        // Fixed credentials; the assert in logIn(String, String) fails if they do not end up
        // logged in.
        logIn("meimei", "123456");
    }

    public static void logIn(String username, String password) {
        // A bare host activity starts LoginActivity, so that follow can pick up that intent as the
        // host's started activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.startActivity(new Intent(host, LoginActivity.class));
        logIn(host, username, password);
        assertTrue(AccountUtils.isLogin(host));
    }

    /** The code on the captcha picture the app fetched last, as the user reads it. */
    public static String captcha() {
        String last = null;
        // Keeps the last value in the map's iteration order; this is the newest code only if the
        // map keeps insertion order, and the result is null when no captcha has been fetched.
        for (String code : StubServer.STORE.captchas.values()) {
            last = code;
        }
        return last;
    }

    /** The rows a list shows, without its header and footer rows. */
    public static int rows(Activity screen, int listId) {
        ListView list = (ListView) screen.findViewById(listId);
        // An adapter count of 12 with one header and one footer gives 10.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The shown view that reads the given text, as a user finds it on screen. */
    public static View find(Activity screen, String text) {
        // Searching from the decor view also covers views in the window that sit outside the
        // content layout.
        View found = find(screen.getWindow().getDecorView(), text);
        assertNotNull("nothing reads " + text, found);
        return found;
    }

    public static View find(View v, String text) {
        // A view that is not VISIBLE is skipped together with all its children; only each view's
        // own flag is checked, not whether it lies on screen.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The full text must match exactly; the search is depth-first in child order and the first
        // match wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The id must name a TextView on the screen, or the cast or the lookup throws.
     */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Brings a screen back to the front after the one it opened has closed. */
    public static void back(Activity screen) {
        // Pause followed by resume repeats what happens on returning from a screen that was
        // opened, so onResume code runs again; settle then lets any requests it starts finish.
        new Instrumentation().callActivityOnPause(screen);
        new Instrumentation().callActivityOnResume(screen);
        settle(1500);
    }

    public static void type(Activity screen, int id, String text) {
        EditText field = (EditText) screen.findViewById(id);
        // Focus is set on the view and on the shadow activity, so getCurrentFocus returns this
        // field, which is what code such as closedSoftInput reads.
        field.requestFocus();
        shadowOf(screen).setCurrentFocus(field);
        field.setText(text);
    }

    public static void click(Activity screen, int id) {
        // performClick returns true only when a click listener ran, so clicking a view without one
        // fails the test.
        assertTrue(screen.findViewById(id).performClick());
    }

    /** Opens the screen that the given one started last, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // The returned intent is consumed, so the same start cannot be followed twice.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        // The screen is built with the intent that was actually started, so its extras arrive as
        // the app set them.
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
