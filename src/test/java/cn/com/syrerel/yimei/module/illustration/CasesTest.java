/*
 * Robolectric tests for the case screens against the stub server: the cases tab with paging and a
 * project strip that opens a filtered list, a project detail page, and FindProjectActivity in its
 * two modes. With jumpType 0 it shows hot projects that open their detail; with jumpType 1 it
 * picks projects for a new diary.
 */
package cn.com.syrerel.yimei.module.illustration;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.syrerel.widget.HorizontalListView;
import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.Screens;
import cn.com.syrerel.yimei.model.HotProject;
import cn.com.syrerel.yimei.module.diary.PublishDiaryActivity;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CasesTest {

    @Before
    public void setUp() {
        Screens.startServer();
    }

    @Test
    public void casesTabListsCasesAndFiltersByProject() {
        YimeiMainTabActivity tabs = Screens.tab(3);
        Screens.settle(1000);
        // The first page shows 10 cases; tapping the footer loads four more.
        assertEquals(10, Screens.rows(tabs, R.id.illustration_listview));
        ((PullToRefreshListView) tabs.findViewById(R.id.illustration_listview)).getmFooterView().performClick();
        Screens.settle(1000);
        assertEquals(14, Screens.rows(tabs, R.id.illustration_listview));

        HorizontalListView strip = (HorizontalListView) tabs.findViewById(R.id.hlv_illustration_project);
        assertEquals(15, strip.getAdapter().getCount());
        // Position 2 of the project strip opens the filtered list with positionID 2, which holds
        // one case.
        strip.performItemClick(null, 2, 2);
        IllustrationProjectrActivity filtered = Screens.follow(tabs, IllustrationProjectrActivity.class);
        assertEquals(2, filtered.getIntent().getIntExtra("positionID", 0));
        Screens.settle(1000);
        assertEquals(1, Screens.rows(filtered, R.id.illustration_project_listview));
    }

    @Test
    public void projectDetailShowsItsIntroductionAndCases() {
        ProjectDetailActivity detail = Robolectric.buildActivity(ProjectDetailActivity.class,
                new Intent().putExtra("projectID", 311)).setup().get();
        Screens.settle(1500);
        WebView page = (WebView) detail.findViewById(R.id.article_webview);
        // Project 311's introduction is HTML loaded into the WebView, and its case list has one
        // row.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("祛痘切开"));
        assertEquals(1, Screens.rows(detail, R.id.illustration_project_listview));
    }

    @Test
    public void findProjectShowsHotProjects() {
        FindProjectActivity find = Robolectric.buildActivity(FindProjectActivity.class,
                new Intent().putExtra("jumpType", 0)).setup().get();
        Screens.settle(1000);
        GridView hot = (GridView) find.findViewById(R.id.gv_hotProject);
        assertEquals(3, hot.getAdapter().getCount());
        // Tapping the first hot project opens its detail with projectID equal to that item's
        // typeId.
        hot.getAdapter().getView(0, null, hot).performClick();
        ProjectDetailActivity detail = Screens.follow(find, ProjectDetailActivity.class);
        assertEquals(((HotProject) hot.getAdapter().getItem(0)).getTypeId(), detail.getIntent().getIntExtra("projectID", 0));
    }

    @Test
    public void chooseSurgeryProjectsForADiary() {
        FindProjectActivity find = Robolectric.buildActivity(FindProjectActivity.class,
                new Intent().putExtra("jumpType", 1)).setup().get();
        Screens.settle(1000);
        // In jumpType 1 the confirm icon is disabled until a project is ticked.
        assertTrue(!find.actionBar.getActionRightIV().isEnabled());
        Screens.find(find, "眼部切开").performClick();
        assertTrue(find.actionBar.getActionRightIV().isEnabled());
        find.actionBar.getActionRightIV().performClick();
        PublishDiaryActivity publish = Screens.follow(find, PublishDiaryActivity.class);
        // The chosen project ids reach the editor as the selectTypeIds string, here "151" for the
        // one project ticked.
        assertEquals("151", publish.getIntent().getStringExtra("selectTypeIds"));
    }
}
