/*
 * Drives the app from the launcher intent through every screen it starts on its own, waiting
 * between steps so network work and timers can run. The walk stops when a screen starts nothing
 * more; a first-run guide is paged through and tapped to move on. It then prints the visible texts
 * of the final screen and renders that screen's view tree into a PNG using native graphics. Only
 * the current activity is kept, and earlier ones stay in whatever state they reached.
 */
package cn.com.syrerel.yimei;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import cn.com.syrerel.yimei.module.launcher.GuideActivity;
import cn.com.syrerel.yimei.module.launcher.LauncherActivity;
import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a launcher does, with the stand-in backend behind it: LauncherActivity,
 * then each screen it starts in turn. Prints the texts on the last screen and writes a picture of
 * it to target/start.png. Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Started directly, so any failure is thrown out of the method as it is.
        StubServer.start();
        // The intent carries the launcher action and category, as a home screen would send them.
        Activity screen = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        while (true) {
            // Each round waits 1.5 s first, so splash timers and requests can start the next
            // screen before the code looks for it.
            settle(1500);
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Only the guide gets taps; any other screen that starts nothing ends the walk.
            if (next == null && screen instanceof GuideActivity) {
                // The first start shows the guide; the user pages to its last picture and taps it.
                ViewPager pages = (ViewPager) screen.findViewById(R.id.viewpager);
                pages.setCurrentItem(pages.getAdapter().getCount() - 1);
                settle(100);
                // Clicks every page view the pager holds, since no child index is known to hold
                // the last picture; the started intent is read afterwards.
                for (int i = 0; i < pages.getChildCount(); i++) {
                    pages.getChildAt(i).callOnClick();
                }
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            System.out.println("started " + next.getComponent().getClassName());
            // The class is loaded from the name in the intent's component, so any screen can be
            // followed without being known in advance; asSubclass throws if it is not an Activity.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("screen " + screen.getClass().getSimpleName() + ":");
        printTexts(root);
        // The size comes from the laid-out decor view, and createBitmap throws if the width or
        // height is zero.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode set on the class is what makes this draw real pixels.
        root.draw(new Canvas(picture));
        // The target folder must already exist; try-with-resources closes the file.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/start.png");
    }

    /** Lets the app's background work and timers run for a while, as a device would. */
    private static void settle(long millis) throws InterruptedException {
        // Works like Screens.settle but in 100 ms steps, so 1500 gives 15 rounds.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and hidden branches were already cut off by the visibility
        // check.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
