/*
 * Robolectric test of browsing specials: the discount-special entry must list three specials. The
 * first special must open a SpecialDetailActivity titled 夏日美眼专场 with four deals, and its first
 * deal must open DetailActivity with activitiesID 1. Screens.settle is called before each row
 * count.
 */
package cn.com.syrerel.yimei.module.special;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.Screens;
import cn.com.syrerel.yimei.module.discount.DetailActivity;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SpecialsTest {

    @Before
    public void setUp() {
        Screens.startServer();
    }

    @Test
    public void specialsListOpensASpecialWithItsDeals() {
        YimeiMainTabActivity tabs = Screens.tab(1);
        Screens.click(tabs, R.id.tv_discount_special);
        Screens.settle(1000);
        assertEquals(3, Screens.rows(tabs, R.id.special_list));
        ListView list = (ListView) tabs.findViewById(R.id.special_list);
        // Position getHeaderViewsCount() is the first data row, because ListView.getAdapter
        // returns the header-wrapping adapter when headers exist. performClick on this fresh,
        // detached row fires only the row's own OnClickListener, never the list's item-click
        // listener.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        SpecialDetailActivity special = Screens.follow(tabs, SpecialDetailActivity.class);
        Screens.settle(1000);
        assertEquals("夏日美眼专场", Screens.text(special, R.id.special_detail_head_title));
        assertEquals(4, Screens.rows(special, R.id.special_detail_listview));
        ListView deals = (ListView) special.findViewById(R.id.special_detail_listview);
        deals.getAdapter().getView(deals.getHeaderViewsCount(), null, deals).performClick();
        assertEquals(1, Screens.follow(special, DetailActivity.class).getIntent().getIntExtra("activitiesID", 0));
    }
}
