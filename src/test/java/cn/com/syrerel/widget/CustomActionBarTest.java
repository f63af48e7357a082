/*
 * Checks that a CustomActionBar built on a plain Robolectric activity finds its title text, title
 * image, share and collect views, and that its left button starts hidden until showLeftButton
 * makes it visible.
 */
package cn.com.syrerel.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomActionBarTest {

    @Test
    public void inflatesHeaderAndFindsItsViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomActionBar bar = new CustomActionBar(activity);
        assertNotNull(bar.getTitleTV());
        assertNotNull(bar.getTitleIV());
        assertNotNull(bar.getShareBtn());
        assertNotNull(bar.getCollectBtn());
        // The left image starts as GONE, and showLeftButton is what switches it to VISIBLE.
        assertEquals(View.GONE, bar.getActionLeftIV().getVisibility());
        bar.showLeftButton();
        assertEquals(View.VISIBLE, bar.getActionLeftIV().getVisibility());
    }
}
