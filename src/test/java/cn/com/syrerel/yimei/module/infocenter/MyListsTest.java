/*
 * Robolectric tests for the personal lists reached from tab 4 of the main screen: score, posts,
 * messages, home page, diaries and collections. Most expected values are read from
 * StubServer.STORE, so they follow the stub data; the fixed counts match it as it is. Each list is
 * checked after settling, since it is loaded from the server.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.Screens;
import cn.com.syrerel.yimei.module.discount.DetailActivity;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

    @Before
    public void setUp() {
        Screens.startServer();
    }

    @Test
    public void myScoreShowsTheTotalAndTheRecords() {
        Screens.logIn();
        YimeiMainTabActivity tabs = Screens.tab(4);
        Screens.click(tabs, R.id.rlayout_user_score);
        UserScoreActivity score = Screens.follow(tabs, UserScoreActivity.class);
        Screens.settle(1500);
        // The total shown must equal the account's score field as a string, and the record list
        // holds one entry per row in scores for this user.
        assertEquals(StubServer.STORE.first("accounts", "userId", "10001").get("score").getAsString(),
                Screens.text(score, R.id.tv_scoreTotal));
        assertEquals(StubServer.STORE.where("scores", "userId", "10001").size(), ((ListView) score.findViewById(R.id.score_record_list)).getAdapter().getCount());
    }

    @Test
    public void myPostsMessagesAndHomePage() {
        Screens.logIn();
        YimeiMainTabActivity tabs = Screens.tab(4);
        Screens.click(tabs, R.id.rlayout_userInvitation);
        UserPostActivity posts = Screens.follow(tabs, UserPostActivity.class);
        Screens.settle(1500);
        // The default account has 7 posts, also shown as 7 rows on its home page.
        assertEquals(7, Screens.rows(posts, R.id.pl_userPost));

        Screens.click(tabs, R.id.rlayout_userNews);
        UserMessageActivity messages = Screens.follow(tabs, UserMessageActivity.class);
        Screens.settle(1500);
        assertTrue(Screens.rows(messages, R.id.pl_userMessage) >= 1);

        Screens.click(tabs, R.id.imageview_avatar);
        UserHomePageActivity home = Screens.follow(tabs, UserHomePageActivity.class);
        Screens.settle(1500);
        assertEquals("美美", Screens.text(home, R.id.tv_nickName));
        assertEquals(7, Screens.rows(home, R.id.pl_userHomePage));
    }

    @Test
    public void myDiaries() {
        // The diary list is checked for this other account, which has 7 diaries.
        Screens.logIn("xiaoli", "abcdef");
        YimeiMainTabActivity tabs = Screens.tab(4);
        Screens.click(tabs, R.id.rlayout_userDiary);
        UserDiaryActivity diaries = Screens.follow(tabs, UserDiaryActivity.class);
        Screens.settle(1500);
        assertEquals(7, Screens.rows(diaries, R.id.pl_userDiary));
    }

    @Test
    public void collectedDealsAndCasesShowInMyCollections() {
        Screens.logIn();
        for (int type = 1; type <= 2; type++) {
            // Type 1 collects deal 2 and type 2 collects case 502; the collect button must switch
            // to the collected icon each time.
            Intent open = new Intent().putExtra("type", type).putExtra(type == 1 ? "activitiesID" : "exampleID", type == 1 ? 2 : 502);
            DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
            Screens.settle(1000);
            detail.actionBar.getCollectBtn().performClick();
            Screens.settle(1000);
            assertEquals(R.mipmap.common_btn_collected, shadowOf(detail.actionBar.getCollectBtn().getBackground()).getCreatedFromResId());
        }
        YimeiMainTabActivity tabs = Screens.tab(4);
        Screens.click(tabs, R.id.rlayout_user_collect);
        UserCollectionActivity collections = Screens.follow(tabs, UserCollectionActivity.class);
        Screens.settle(1500);
        // Only the deal shows in the deals list; the case shows under the cases tab.
        assertEquals(1, Screens.rows(collections, R.id.pl_collection));
        ListView deals = (ListView) collections.findViewById(R.id.pl_collection);
        deals.performItemClick(null, deals.getHeaderViewsCount(), 0);
        DetailActivity deal = Screens.follow(collections, DetailActivity.class);
        Screens.settle(1000);
        // Tapping collect on the opened deal removes it again, so the deals list shows its no-data
        // view.
        deal.actionBar.getCollectBtn().performClick();
        Screens.settle(1500);
        assertTrue(collections.findViewById(R.id.ll_noData).isShown());
        Screens.click(collections, R.id.tv_collection_cases);
        Screens.settle(1500);
        assertEquals(1, Screens.rows(collections, R.id.pl_collectionCase));
    }
}
