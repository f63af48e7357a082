/*
 * Tests the launch path: the splash timer, the first-start guide pager, the interest and age
 * picker, the main tab host, matching the located city, and the double-back exit. Each test builds
 * its activities with Robolectric, follows started intents with Screens.follow and waits with
 * Screens.settle where the code runs on timers. The location test swaps in ShanghaiGeocoder
 * through @Config. While the test is registered on the event bus, onEventMainThread collects the
 * city messages into the cities field.
 */
package cn.com.syrerel.yimei.module.launcher;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.GridView;

import com.android.common.util.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import android.location.Geocoder;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.Screens;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.model.InterestItem;
import cn.com.syrerel.yimei.module.circle.CircleFragment;
import cn.com.syrerel.yimei.module.discount.DisCountFragment;
import cn.com.syrerel.yimei.module.home.HomeFragment;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;
import cn.com.syrerel.yimei.utils.ObjectSeriToFileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Filled only by onEventMainThread during the city test. JUnit creates a new instance for each
     * test, so the list starts empty every time.
     */
    private final List<Object> cities = new ArrayList<Object>();

    @Before
    public void setUp() {
        Screens.startServer();
    }

    @Test
    public void theFirstStartShowsTheGuideWhoseLastPageOpensTheMainTabs() {
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // On a first start, the splash opens the guide rather than the tabs once its delay has
        // passed.
        Screens.settle(1100);
        GuideActivity guide = Screens.follow(splash, GuideActivity.class);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
        assertEquals(4, pages.getAdapter().getCount());
        // Index 3 is the last of the four pages. The pager can hold neighbouring pages as children
        // as well, so every child that has a click listener is tapped, and the entry on the last
        // page closes the guide.
        pages.setCurrentItem(3);
        Screens.settle(100);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).hasOnClickListeners()) {
                pages.getChildAt(i).performClick();
            }
        }
        assertTrue(guide.isFinishing());
        Screens.follow(guide, YimeiMainTabActivity.class);
    }

    @Test
    public void theInterestPickerSavesTheChosenInterestsAndOneAge() {
        // Config.interestList is static, so it is cleared first to keep entries from another test
        // out of the saved list.
        cn.com.syrerel.yimei.config.Config.interestList.clear();
        NewerGuideActivity picker = Robolectric.buildActivity(NewerGuideActivity.class).setup().get();
        Screens.settle(1000);
        GridView grid = (GridView) picker.findViewById(R.id.gv_guide_interest);
        // The first grid cell is taken from the adapter and its check box clicked, which selects
        // exactly one interest.
        CheckBox first = (CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_guide_interest);
        first.performClick();
        // Clicking the 90 button and then the 80 button checks that only the last age chosen is
        // saved.
        picker.findViewById(R.id.radio_guide_age_90).performClick();
        picker.findViewById(R.id.radio_guide_age_80).performClick();
        Screens.click(picker, R.id.btn_guide_visit);
        // The chosen interests are read back from the serialized file named interest, and the age
        // from the ageGroup preferences.
        List<InterestItem> saved = (List<InterestItem>) ObjectSeriToFileUtil.getObjectFromFile(picker, "interest");
        assertEquals(1, saved.size());
        assertEquals(first.getText().toString(), saved.get(0).getName());
        assertEquals("80", PreferencesUtils.getPreference(picker, cn.com.syrerel.yimei.config.Config.ageGroup, "age", ""));
        Screens.follow(picker, YimeiMainTabActivity.class);
    }

    @Test
    public void splashOpensTheMainTabsAfterOneSecond() {
        // Calling isFirstIn before the splash is built makes this a later start, so the splash
        // goes to the tabs instead of the guide.
        com.android.common.util.AppUtils.isFirstIn(RuntimeEnvironment.getApplication());
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Nothing has started at 900 ms and the splash has finished by 1100 ms, which brackets its
        // one-second delay.
        Screens.settle(900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Screens.settle(200);
        assertTrue(splash.isFinishing());
        YimeiMainTabActivity tabs = Screens.follow(splash, YimeiMainTabActivity.class);
        FragmentTabHost host = (FragmentTabHost) tabs.findViewById(android.R.id.tabhost);
        assertEquals(5, host.getTabWidget().getTabCount());
        // Tab tags are fragment class simple names. Switching to tabs 1 and 2 creates those
        // fragments, which are then found under the same tags.
        assertEquals(HomeFragment.class.getSimpleName(), host.getCurrentTabTag());
        host.setCurrentTab(1);
        host.setCurrentTab(2);
        Screens.settle(100);
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("DisCountFragment") instanceof DisCountFragment);
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("CircleFragment") instanceof CircleFragment);
    }

    /** The device's geocoder, which places every location in 上海市 after a lookup of half a second, as one over the network takes. */
    @Implements(Geocoder.class)
    public static class ShanghaiGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws InterruptedException {
            Thread.sleep(500);
            // Only the locality is set, and latitude, longitude and maxResults are ignored, so
            // every location maps to the same city.
            Address address = new Address(Locale.CHINA);
            address.setLocality("上海市");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ShanghaiGeocoder.class)
    public void laterStartsMatchTheLocatedCityAgainstTheCityList() {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the app as already started and grants coarse location. It then gives the enabled
        // network provider a last known location, so the launcher can locate without a real fix.
        com.android.common.util.AppUtils.isFirstIn(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(1);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // Registering this test makes onEventMainThread receive the bus messages. The finally
        // block unregisters it even if setup throws, so later events do not reach this instance.
        BusProvider.getEventBusInstance().register(this);
        try {
            Robolectric.buildActivity(LauncherActivity.class).setup();
            // 4.5 seconds covers the splash delay, the geocoder's half-second sleep and the
            // replies that follow.
            Screens.settle(4500);
        } finally {
            BusProvider.getEventBusInstance().unregister(this);
        }
        // Exactly one what-21 message is expected, carrying the city name without the locality's
        // last character. The same name must be saved to the city preferences.
        assertEquals(Collections.<Object>singletonList("上海"), cities);
        assertEquals("上海", PreferencesUtils.getPreference(app, "city_info_prefenrences", "city_name", ""));
    }

    /**
     * Receives Message events from the bus and records the obj of only those whose what is 21.
     */
    public void onEventMainThread(Message message) {
        if (message.what == 21) {
            cities.add(message.obj);
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() {
        YimeiMainTabActivity tabs = Robolectric.buildActivity(YimeiMainTabActivity.class).setup().get();
        // The first back press only shows the exit toast. After 2.5 seconds the window has passed,
        // so the second press again only shows the toast and leaves the tabs open.
        back(tabs);
        assertEquals(tabs.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(tabs.isFinishing());
        Screens.settle(2500);
        back(tabs);
        assertFalse(tabs.isFinishing());
        // The third press comes within two seconds of the second, so the app finishes and calls
        // System.exit. This SecurityManager turns the exit into a SecurityException so the JVM
        // running the tests survives, and finally removes it again.
        SecurityManager exitBlocker = new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
                if (perm.getName().startsWith("exitVM")) {
                    throw new SecurityException("exit");
                }
            }
        };
        System.setSecurityManager(exitBlocker);
        try {
            back(tabs);
        } catch (SecurityException expected) {
            // System.exit, after finish
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(tabs.isFinishing());
    }

    /**
     * Sends a full down and up pair, as a real key press does, since the activity may act on
     * either event.
     */
    private static void back(YimeiMainTabActivity tabs) {
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
