/*
 * Robolectric tests of sharing the app to Sina Weibo from the user-centre tab. weiboComposer walks
 * from tab 4 through the platform picker to the composer. One test submits the prefilled text and
 * expects the success toast and a finishing composer; the other empties the text and expects the
 * failure toast. Screens.startServer runs before each test.
 */
package com.velrelin.android.develop.sns.activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.Screens;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() {
        Screens.startServer();
    }

    /** The user centre's share, sent to Sina Weibo: the picker, the stand-in sign-in, then the composer. */
    private static MFSnsUploadActivity weiboComposer() {
        YimeiMainTabActivity tabs = Screens.tab(4);
        Screens.click(tabs, R.id.rlayout_recommend_to_friends);
        MFSnsSelectPlatformActivity picker = Screens.follow(tabs, MFSnsSelectPlatformActivity.class);
        Screens.click(picker, R.id.velrelin_share_sina);
        Screens.settle(100);
        MFSnsUploadActivity composer = Screens.follow(picker, MFSnsUploadActivity.class);
        Screens.settle(1000);
        return composer;
    }

    @Test
    public void aWeiboPostIsSent() {
        MFSnsUploadActivity composer = weiboComposer();
        assertTrue(Screens.text(composer, R.id.velrelin_weibo_share_activity_content).startsWith("我在使用“樱桃帮”"));
        Screens.click(composer, R.id.velrelin_weibo_share_activity_submit);
        Screens.settle(500);
        // ShadowToast.getTextOfLatestToast gives only the most recent toast's text, so a toast
        // shown earlier in the flow cannot satisfy this check.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(composer.isFinishing());
    }

    @Test
    public void anEmptyPostIsReportedAsFailed() {
        MFSnsUploadActivity composer = weiboComposer();
        // Typing empty text into the content field is the only step that differs from
        // aWeiboPostIsSent, and this test does not check whether the composer finishes.
        Screens.type(composer, R.id.velrelin_weibo_share_activity_content, "");
        Screens.click(composer, R.id.velrelin_weibo_share_activity_submit);
        Screens.settle(500);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }
}
