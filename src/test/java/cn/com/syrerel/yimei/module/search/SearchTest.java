/*
 * Checks search from the home tab and from a FindActivity built directly. A keyword leads to
 * FindResultActivity, whose lists show two entries of each kind, and the more links open
 * FindMoreActivity with every match. The counts come from the stub server's data for each keyword.
 */
package cn.com.syrerel.yimei.module.search;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.Screens;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        Screens.startServer();
    }

    @Test
    public void searchShowsEachKindAndMoreOfOne() {
        YimeiMainTabActivity tabs = Screens.tab(0);
        Screens.click(tabs, R.id.img_search);
        FindActivity find = Screens.follow(tabs, FindActivity.class);
        Screens.type(find, R.id.et_find_key, "玻尿酸");
        Screens.click(find, R.id.btn_find_search);
        FindResultActivity results = Screens.follow(find, FindResultActivity.class);
        Screens.settle(1000);
        assertEquals(2, ((ListView) results.findViewById(R.id.list_activities)).getAdapter().getCount());
        assertEquals(2, ((ListView) results.findViewById(R.id.list_post)).getAdapter().getCount());

        Screens.click(results, R.id.rel_activities_more);
        FindMoreActivity more = Screens.follow(results, FindMoreActivity.class);
        Screens.settle(1000);
        assertEquals(2, Screens.rows(more, R.id.list_more));

        // Going back to the search screen must show the keyword just searched first in the history
        // list.
        Screens.back(find);
        ListView history = (ListView) find.findViewById(R.id.lv_find_history);
        assertEquals("玻尿酸", history.getAdapter().getItem(0));
    }

    @Test
    public void searchedProjectsOpenTheirPagesAndMore() {
        FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
        Screens.type(find, R.id.et_find_key, "注射");
        Screens.click(find, R.id.btn_find_search);
        FindResultActivity results = Screens.follow(find, FindResultActivity.class);
        Screens.settle(1000);
        ListView projects = (ListView) results.findViewById(R.id.list_project);
        assertEquals(2, projects.getAdapter().getCount());
        // Clicking the first row's project_item_two view must start that project's page with
        // projectID 221.
        projects.getAdapter().getView(0, null, projects).findViewById(R.id.project_item_two).performClick();
        assertEquals(221, shadowOf(results).getNextStartedActivity().getIntExtra("projectID", 0));

        Screens.click(results, R.id.ll_project_more);
        FindMoreActivity more = Screens.follow(results, FindMoreActivity.class);
        Screens.settle(1000);
        // The more screen lists all seven matches, while the result screen showed only two.
        assertEquals(7, Screens.rows(more, R.id.list_more));
    }
}
