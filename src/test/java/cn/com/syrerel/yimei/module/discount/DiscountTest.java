/*
 * Robolectric tests for the deal screens against the stub server: the discount tab's list, its
 * city and project filters, the seckill list and the detail pages for deals, hospitals and cases.
 * rows() counts data rows only, so its numbers can be compared with the stub data no matter how
 * many header or footer views a list adds. The tab tests reach the deal list through the fragment
 * tagged "DisCountFragment" and its child tagged "activity".
 */
package cn.com.syrerel.yimei.module.discount;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;

import com.android.common.util.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.Screens;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;
import cn.com.syrerel.yimei.module.order.CreateOrderActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiscountTest {

    @Before
    public void setUp() {
        Screens.startServer();
    }

    /**
     * The adapter count includes header and footer views, so both are subtracted; for example 12
     * entries with one header and one footer give 10 data rows.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void discountTabListsDealsAndFollowsTheChosenCity() {
        // The deal list lives in the child fragment tagged "activity" inside the
        // "DisCountFragment" fragment.
        YimeiMainTabActivity tabs = Screens.tab(1);
        Screens.settle(1000);
        Fragment deals = tabs.getSupportFragmentManager().findFragmentByTag("DisCountFragment")
                .getChildFragmentManager().findFragmentByTag("activity");
        ListView list = (ListView) deals.getView().findViewById(R.id.discount_list);
        assertEquals(10, rows(list));
        // A bare city name posted on the event bus reloads the list for that city, shrinking it
        // from 10 to 3 rows, and saves the name in preferences.
        BusProvider.getEventBusInstance().post("杭州");
        Screens.settle(1500);
        assertEquals(3, rows(list));
        assertEquals("杭州", PreferencesUtils.getPreference(tabs, "city_info_prefenrences", "city_name", ""));
        // Position getHeaderViewsCount() is the first deal; it opens DetailActivity in type 1.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        DetailActivity detail = Screens.follow(tabs, DetailActivity.class);
        assertEquals(1, detail.getIntent().getIntExtra("type", 0));
    }

    @Test
    public void projectFilterOffersTheProjectsOnAFirstStart() {
        // Starting on tab 0 and then switching the tab host to tab 1 reaches the discount tab as a
        // first start would.
        YimeiMainTabActivity tabs = Screens.tab(0);
        Screens.settle(1000);
        ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Screens.settle(1000);
        Fragment deals = tabs.getSupportFragmentManager().findFragmentByTag("DisCountFragment")
                .getChildFragmentManager().findFragmentByTag("activity");
        deals.getView().findViewById(R.id.discount_all_layout).performClick();
        // The filter popup shows the project list with its 15 entries and hides the city list.
        View popup = ((ActivityFragment) deals).getPopupWindow().getContentView();
        ListView parts = (ListView) popup.findViewById(R.id.part_listView);
        assertEquals(15, parts.getAdapter().getCount());
        assertTrue(parts.isShown());
        assertFalse(popup.findViewById(R.id.city_listView).isShown());
        // Choosing project entry 2 narrows the deal list to a single row.
        parts.getAdapter().getView(2, null, parts).findViewById(R.id.ll_realcontent).performClick();
        Screens.settle(1500);
        assertEquals(1, rows((ListView) deals.getView().findViewById(R.id.discount_list)));
    }

    @Test
    public void seckillListShowsOnlySeckillDeals() {
        // The seckill extra "1" restricts the list to the 4 seckill deals.
        DiscountListActivity seckill = Robolectric.buildActivity(DiscountListActivity.class,
                new Intent().putExtra("seckill", "1")).setup().get();
        Screens.settle(1500);
        assertEquals(4, Screens.rows(seckill, R.id.discount_list));
    }

    @Test
    public void hospitalPageLeadsToItsDoctors() {
        DetailActivity hospital = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("type", 3).putExtra("businessID", 201)).setup().get();
        Screens.settle(1000);
        Screens.click(hospital, R.id.detail_doctors);
        DoctorListActivity doctors = Screens.follow(hospital, DoctorListActivity.class);
        Screens.settle(1000);
        assertEquals(2, Screens.rows(doctors, R.id.special_detail_listview));
        ListView list = (ListView) doctors.findViewById(R.id.special_detail_listview);
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        DoctorDetailActivity doctor = Screens.follow(doctors, DoctorDetailActivity.class);
        Screens.settle(1000);
        assertEquals("王医生", Screens.text(doctor, R.id.doctordetail_head_name));
    }

    @Test
    public void casePageOffersNeitherBuyNorDoctors() {
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("type", 2).putExtra("exampleID", 502)).setup().get();
        Screens.settle(1000);
        assertFalse(page.findViewById(R.id.detail_buy).isShown());
        assertFalse(page.findViewById(R.id.detail_doctors).isShown());
    }

    @Test
    public void dealPageBuysOnlyAfterLogin() {
        DetailActivity deal = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("type", 1).putExtra("activitiesID", 4)).setup().get();
        Screens.settle(1500);
        assertTrue(Screens.text(deal, R.id.detail_price).contains("￥"));
        // The first tap on buy happens while logged out; only the tap after logging in opens the
        // order form for this deal.
        Screens.click(deal, R.id.detail_buy);
        Screens.logIn(deal, "meimei", "123456");
        Screens.click(deal, R.id.detail_buy);
        CreateOrderActivity form = Screens.follow(deal, CreateOrderActivity.class);
        assertEquals("肉毒素除皱", Screens.text(form, R.id.tv_order_subject));
    }
}
