/*
 * Robolectric tests of how the app turns a push broadcast into a notification. A JSON message is
 * broadcast, the app's receiver posts a notification, and each test inspects the intent that
 * tapping it would send. The cases cover a link that maps to a detail screen with ids as extras, a
 * plain message that opens the launcher or brings the running app back, a message list filtered
 * out by version, and a custom link followed from inside a detail page's WebView. Each test starts
 * the stub server first, because the screens fetch from it.
 */
package cn.com.syrerel.common.jpush;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.Screens;
import cn.com.syrerel.yimei.module.discount.DetailActivity;
import cn.com.syrerel.yimei.module.discount.DoctorDetailActivity;
import cn.com.syrerel.yimei.module.launcher.LauncherActivity;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Robolectric's application for the current test; broadcasts and system services go through
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Screens.startServer();
    }

    /** Pushes the message as the push service broadcasts it; the tap of the newest notification, or null. */
    private Intent push(String message) {
        // Built like the push service's own broadcast: the received-message action, the package
        // name as category, and the JSON under EXTRA_MESSAGE.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, message));
        // Gives the receiver and any worker thread time to post the notification.
        Screens.settle(100);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only the last posted notification is examined; getSavedIntent recovers the Intent
        // wrapped in its PendingIntent, and an empty list gives null so a test can assert that
        // nothing was shown.
        return shown.isEmpty() ? null : shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
    }

    @Test
    public void aPushedEventOpensItsScreenWhenTapped() {
        // Type 2 with a link: the trailing 14 of the link must arrive as activitiesID, push_id
        // "88" as the notification extra, and the type extra as 1.
        Intent tap = push("{\"type\":2,\"content\":\"新活动上线\",\"url\":\"pcladybrowser://activities-info/14\",\"push_id\":\"88\"}");
        assertEquals(DetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(14, tap.getIntExtra("activitiesID", 0));
        assertEquals(1, tap.getIntExtra("type", 0));
        assertEquals("88", tap.getStringExtra("notification"));
    }

    @Test
    public void aMessageWithoutLinkOpensTheLauncherOrBringsTheRunningAppBack() {
        Intent closed = push("{\"type\":1,\"content\":\"今天有新日记\",\"push_id\":\"7\"}");
        assertEquals(LauncherActivity.class.getName(), closed.getComponent().getClassName());
        // With no task of the app running, the tap opens the launcher and carries this flag set to
        // true.
        assertTrue(closed.getBooleanExtra("notifaction", false));

        // Fakes a running task whose base and top are the main tabs, so the second push finds the
        // app already open.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, YimeiMainTabActivity.class);
        task.topActivity = task.baseActivity;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Intent running = push("{\"type\":1,\"content\":\"今天有新日记\",\"push_id\":\"8\"}");
        // This time only the package is checked: the tap targets the app's own component and the
        // flag extra is absent.
        assertEquals(app.getPackageName(), running.getComponent().getPackageName());
        assertFalse(running.hasExtra("notifaction"));
    }

    @Test
    public void aMessageListForOtherVersionsShowsNothing() {
        // The only message asks for app version 99999 or higher, which the test expects the app
        // not to meet, so no notification is posted and push returns null.
        assertNull(push("{\"messages\":[{\"app_id\":\"1\",\"app_ver\":\">=99999\",\"content\":\"新版本\","
                + "\"lang\":\"all\",\"os_ver\":\"\",\"push_id\":5,\"ts\":1}]}"));
    }

    @Test
    public void aLinkInAPageOpensItsScreenWithTheIdItNames() {
        // The detail screen is built directly with the extras a push tap would give it.
        Intent open = new Intent(app, DetailActivity.class).putExtra("type", 1).putExtra("activitiesID", 14).putExtra("title", "优惠详情");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        WebView page = (WebView) detail.findViewById(R.id.detail_webview);
        // The WebViewClient must claim the custom link by returning true rather than loading it,
        // and the app must start the doctor screen with the 3 from the path; the query part does
        // not change the id.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "pcladybrowser://doctor-index/3?from=page"));
        assertEquals(3, Screens.follow(detail, DoctorDetailActivity.class).getIntent().getIntExtra("doctorID", 0));
    }
}
