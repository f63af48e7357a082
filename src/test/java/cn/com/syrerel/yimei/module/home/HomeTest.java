/*
 * Robolectric tests for the home tab against the stub server: the banner and recommendation feed
 * with its paging, the entrances that open other screens, a city change reloading the feed and the
 * daily sign-in popup for a logged-in user. Each test opens the main screen on tab 0 and settles
 * before reading views, since their content comes from the server.
 */
package cn.com.syrerel.yimei.module.home;

import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.common.util.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.Screens;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.module.discount.DetailActivity;
import cn.com.syrerel.yimei.module.discount.DiscountListActivity;
import cn.com.syrerel.yimei.module.diary.OrganizationListActivity;
import cn.com.syrerel.yimei.module.illustration.FindProjectActivity;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;
import cn.com.syrerel.yimei.module.post.PostSelectedActivity;
import cn.com.syrerel.yimei.module.search.FindActivity;
import cn.com.syrerel.yimei.utils.AutoSignInPopupWindow;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        Screens.startServer();
    }

    @Test
    public void homeFeedPagesThroughTheRecommendations() {
        YimeiMainTabActivity tabs = Screens.tab(0);
        Screens.settle(1000);
        // The banner has three pages, one indicator dot each.
        assertEquals(3, ((ViewGroup) tabs.findViewById(R.id.llayout_points)).getChildCount());
        assertEquals("找医院", Screens.text(tabs, R.id.tv_choose_place));
        assertEquals("精选帖", Screens.text(tabs, R.id.tv_index_post_selected));
        assertEquals(3, ((ListView) tabs.findViewById(R.id.lv_hot_shop_activity)).getAdapter().getCount());
        PullToRefreshListView feed = (PullToRefreshListView) tabs.findViewById(R.id.discount_list);
        // The feed's top section is built from header views; the count is read before paging and
        // checked to be more than two.
        int header = feed.getHeaderViewsCount();
        assertEquals(10, Screens.rows(tabs, R.id.discount_list));
        // Tapping the footer loads the next page, growing the feed from 10 to 14 rows.
        feed.getmFooterView().performClick();
        Screens.settle(1500);
        assertEquals(14, Screens.rows(tabs, R.id.discount_list));
        assertTrue(header > 2);
    }

    @Test
    public void entrancesAndPicturesOpenTheirScreens() {
        YimeiMainTabActivity tabs = Screens.tab(0);
        Screens.settle(1000);
        Screens.click(tabs, R.id.img_search);
        // Each entrance is clicked and the screen it starts is followed before the next click.
        Screens.follow(tabs, FindActivity.class);
        Screens.click(tabs, R.id.ll_choose_place);
        Screens.follow(tabs, OrganizationListActivity.class);
        Screens.click(tabs, R.id.ll_index_find_project);
        assertEquals(0, Screens.follow(tabs, FindProjectActivity.class).getIntent().getIntExtra("jumpType", -1));
        Screens.click(tabs, R.id.ll_index_one_activity);
        assertEquals("1", Screens.follow(tabs, DiscountListActivity.class).getIntent().getStringExtra("seckill"));
        Screens.click(tabs, R.id.ll_index_post_selected);
        Screens.follow(tabs, PostSelectedActivity.class);

        ((ViewPager) tabs.findViewById(R.id.view_pager)).getChildAt(0).performClick();
        // Each getNextStartedActivity call takes the next intent started by the tab screen, so the
        // three checks below see the banner and the two activity pictures in order.
        Intent focus = shadowOf(tabs).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), focus.getComponent().getClassName());
        assertEquals(1, focus.getIntExtra("activitiesID", 0));
        Screens.click(tabs, R.id.iv_index_activity2);
        Intent example = shadowOf(tabs).getNextStartedActivity();
        assertEquals(2, example.getIntExtra("type", 0));
        assertEquals(502, example.getIntExtra("exampleID", 0));
        Screens.click(tabs, R.id.iv_index_activity3);
        Intent project = shadowOf(tabs).getNextStartedActivity();
        assertEquals(6, project.getIntExtra("type", 0));
        assertEquals(2, project.getIntExtra("projectID", 0));
    }

    @Test
    public void aNewCityReloadsTheFeedForIt() {
        YimeiMainTabActivity tabs = Screens.tab(0);
        Screens.settle(1000);
        // The home screen takes the city as a Message with what 21 and the name as obj, unlike the
        // discount tab, which takes a plain string.
        Message city = Message.obtain();
        city.what = 21;
        city.obj = "北京";
        BusProvider.getEventBusInstance().post(city);
        Screens.settle(1500);
        assertEquals("北京", PreferencesUtils.getPreference(tabs, "city_info_prefenrences", "city_name", ""));
        ListView like = (ListView) tabs.findViewById(R.id.lv_hot_shop_activity);
        like.getAdapter().getView(0, null, like).performClick();
        // After the reload the first recommended deal is the one with activitiesID 14.
        assertEquals(14, Screens.follow(tabs, DetailActivity.class).getIntent().getIntExtra("activitiesID", 0));
    }

    @Test
    public void loggedInHomeSignsInOnceADay() {
        // An earlier test's popup is never auto-dismissed once its looper is cleared; the app keeps one popup.
        ReflectionHelpers.setStaticField(AutoSignInPopupWindow.class, "pw_tip", null);
        Screens.logIn("tiantian", "tian123");
        // Score is read before the home tab opens, so the check shows the sign-in added to it.
        int before = StubServer.STORE.first("accounts", "userId", "10004").get("score").getAsInt();
        YimeiMainTabActivity tabs = Screens.tab(0);
        // Polls in rounds of settle(100), at most 50 of them, until a popup appears, and then
        // requires it to be showing.
        for (int t = 0; t < 50 && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == null; t++) {
            Screens.settle(100);
        }
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertTrue(StubServer.STORE.first("accounts", "userId", "10004").get("score").getAsInt() > before);
    }
}
