package cn.com.syrerel.yimei;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.concurrent.TimeUnit;

import server.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in backend, time passing as on a device, and following screens. */
public final class Screens {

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
            StubServer.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the app's network threads and main-thread timers run for a while. */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Opens the screen that the given one started last, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
