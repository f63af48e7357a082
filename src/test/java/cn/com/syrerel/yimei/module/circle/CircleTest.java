/*
 * Robolectric tests that drive the circle, post and publishing screens against a stub server whose
 * in-memory store, StubServer.STORE, supplies the data and also records what the screens change. A
 * test either builds an activity with the intent extras it reads or reaches it through the main
 * tabs. It calls Screens.settle after starting a screen or clicking, before reading views or the
 * store. Screens.follow picks up the activity that a click starts, so flows can be chained screen
 * by screen. Expected counts and values are read from the store rather than hard-coded where
 * possible.
 */
package cn.com.syrerel.yimei.module.circle;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.Screens;
import cn.com.syrerel.yimei.module.diary.DynamicReplyActivity;
import cn.com.syrerel.yimei.module.diary.PublishDiaryActivity;
import cn.com.syrerel.yimei.module.diary.SelectDiaryOrPostActivity;
import cn.com.syrerel.yimei.module.infocenter.LoginActivity;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;
import cn.com.syrerel.yimei.module.post.PostDetailActivity;
import cn.com.syrerel.yimei.module.post.PostDetailWebActivity;
import cn.com.syrerel.yimei.module.post.PostSelectedActivity;
import cn.com.syrerel.yimei.module.post.PostSelectedDetailActivity;
import cn.com.syrerel.yimei.module.post.PostsActivity;
import cn.com.syrerel.yimei.module.post.SelectCircleActivity;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.activity.MFSnsSelectPlatformActivity;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CircleTest {

    /**
     * JUnit runs this before every test, so each test starts with Screens.startServer already
     * called.
     */
    @Before
    public void setUp() {
        Screens.startServer();
    }

    /**
     * Reads laudCount from the first content row with the given contentID, so the like test can
     * compare the stored value before and after a click.
     */
    private static int laudCount(String contentID) {
        return StubServer.STORE.first("contents", "contentID", contentID).get("laudCount").getAsInt();
    }

    @Test
    public void circleTabShowsCategoriesAndTheFeed() {
        YimeiMainTabActivity tabs = Screens.tab(2);
        Screens.settle(1500);
        // Expects one child view in the category strip for each row in the circles table, e.g. six
        // circle rows give six children.
        assertEquals(StubServer.STORE.table("circles").size(),
                ((ViewGroup) tabs.findViewById(R.id.ll_circle_typeList)).getChildCount());
        assertTrue(Screens.rows(tabs, R.id.circle_listview) >= 10);
        ListView feed = (ListView) tabs.findViewById(R.id.circle_listview);
        // Position getHeaderViewsCount() is the first data row after any header views; the row
        // view is built from the adapter and its body is clicked directly.
        feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed).findViewById(R.id.ll_circle_body).performClick();
        PostsActivity post = Screens.follow(tabs, PostsActivity.class);
        assertTrue(post.getIntent().getStringExtra("contentID").length() > 0);
    }

    @Test
    public void oneCircleListsItsPosts() {
        CircleDetailActivity circle = Robolectric.buildActivity(CircleDetailActivity.class,
                new Intent().putExtra("circleName", "鼻部整形").putExtra("circleId", 24)).setup().get();
        Screens.settle(1500);
        int posts = 0;
        // Counts only rows in circle 24 whose type is the string "2", e.g. three rows with types
        // "2", "1", "2" give two, which must match the list's row count.
        for (com.google.gson.JsonObject c : StubServer.STORE.where("contents", "circleId", "24")) {
            posts += "2".equals(c.get("type").getAsString()) ? 1 : 0;
        }
        assertEquals(posts, Screens.rows(circle, R.id.lv_circle_detail_list));
    }

    @Test
    public void readAPostLikeItAndComment() {
        PostsActivity post = Robolectric.buildActivity(PostsActivity.class,
                new Intent().putExtra("contentID", "1004").putExtra("type", 2)).setup().get();
        Screens.settle(1500);
        // The count is read before clicking, so the check is relative to whatever value the store
        // holds at that point.
        int before = laudCount("1004");
        Screens.click(post, R.id.iv_postDetail_support);
        Screens.settle(1000);
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, laudCount("1004"));
        // This test never calls Screens.logIn, so tapping the comment tag is expected to lead to
        // LoginActivity.
        Screens.click(post, R.id.tv_comment_tag);
        Screens.follow(post, LoginActivity.class);
    }

    @Test
    public void postDetailScreensShowThePostAndItsComments() {
        // Logging in first is what lets the comment tag open DynamicReplyActivity instead of the
        // login screen.
        Screens.logIn();
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent().putExtra("contentID", "1006")).setup().get();
        Screens.settle(1500);
        Screens.click(detail, R.id.tv_comment_tag);
        Screens.follow(detail, DynamicReplyActivity.class);

        PostDetailWebActivity web = Robolectric.buildActivity(PostDetailWebActivity.class,
                new Intent().putExtra("contentID", "1006")).setup().get();
        Screens.settle(1500);
        WebView page = (WebView) web.findViewById(R.id.postdetail_webview);
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // The web screen loads the post as HTML data, so the check searches the last loaded data
        // for the post's text.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("腰腹吸脂"));
        web.actionBar.getShareBtn().performClick();
        MFSnsSelectPlatformActivity share = Screens.follow(web, MFSnsSelectPlatformActivity.class);
        // The share screen receives the post title inside the serialized MFSnsShareContent extra
        // "content".
        assertEquals("关于腰腹吸脂的问题", ((MFSnsShareContent) share.getIntent().getSerializableExtra("content")).getTitle());
        web.actionBar.getCollectBtn().performClick();
        Screens.settle(1000);
        // Collecting is verified through the store: a collections row whose typeID is the post's
        // contentID must exist.
        assertTrue(StubServer.STORE.first("collections", "typeID", "1006") != null);
    }

    @Test
    public void featuredPostsOpenTheirTopic() {
        PostSelectedActivity featured = Robolectric.buildActivity(PostSelectedActivity.class).setup().get();
        Screens.settle(1500);
        assertEquals(StubServer.STORE.table("selected").size(), Screens.rows(featured, R.id.special_detail_listview));
        ListView list = (ListView) featured.findViewById(R.id.special_detail_listview);
        // As in the circle feed, the first data row after the headers is built and clicked to open
        // its topic.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        PostSelectedDetailActivity topic = Screens.follow(featured, PostSelectedDetailActivity.class);
        Screens.settle(1500);
        assertTrue(((ListView) topic.findViewById(R.id.lv_post_selected_detail_head)).getAdapter().getCount() > 0);
    }

    @Test
    public void publishAPostIntoAChosenCircle() {
        Screens.logIn();
        YimeiMainTabActivity tabs = Screens.tab(2);
        Screens.settle(1500);
        Screens.click(tabs, R.id.img_write);
        SelectDiaryOrPostActivity choose = Screens.follow(tabs, SelectDiaryOrPostActivity.class);
        Screens.click(choose, R.id.rel_post);
        PublishDiaryActivity editor = Screens.follow(choose, PublishDiaryActivity.class);
        Screens.type(editor, R.id.et_diary_title, "新手求问鼻综合");
        ViewGroup content = (ViewGroup) editor.findViewById(R.id.ll_content);
        EditText text = null;
        // Stops at the first EditText child of ll_content; if there is none, text stays null and
        // the setText call below fails the test.
        for (int i = 0; i < content.getChildCount() && text == null; i++) {
            View child = content.getChildAt(i);
            text = child instanceof EditText ? (EditText) child : null;
        }
        text.setText("想做鼻综合，求推荐医生");
        editor.actionBar.getActionRightIV().performClick();
        SelectCircleActivity select = Screens.follow(editor, SelectCircleActivity.class);
        GridView grid = (GridView) select.findViewById(R.id.gv_selectcircle);
        // Position 1 is the second circle cell; with the stub data it maps to circleId 24, which
        // the final assertion checks on the saved post.
        grid.getAdapter().getView(1, null, grid).performClick();
        select.actionBar.getActionRightIV().performClick();
        Screens.settle(2000);
        // The select screen finishing after the confirm click shows the submission went through
        // before the store row is checked.
        assertTrue(select.isFinishing());
        assertEquals("24", StubServer.STORE.first("contents", "title", "新手求问鼻综合").get("circleId").getAsString());
    }
}
