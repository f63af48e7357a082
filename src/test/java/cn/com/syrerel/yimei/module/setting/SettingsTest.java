/*
 * Exercises the settings screens reached from tab 4: clearing the cache and logging out, binding a
 * phone, changing the password, feedback, the about page and the invite QR code. settings opens
 * SystemSettingActivity from the tabs. confirm presses the button with the given label in the
 * latest dialog, then waits a second for the reply. Results are read from toasts, from
 * AccountUtils login state and from StubServer.STORE rows.
 */
package cn.com.syrerel.yimei.module.setting;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.Screens;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.module.infocenter.LoginActivity;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.widget.activity.FullScreenActivity;
import com.velrelin.android.develop.sns.activity.MFSnsSelectPlatformActivity;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        Screens.startServer();
    }

    private static SystemSettingActivity settings() {
        YimeiMainTabActivity tabs = Screens.tab(4);
        Screens.click(tabs, R.id.rlayout_setting);
        return Screens.follow(tabs, SystemSettingActivity.class);
    }

    private static void confirm(Activity screen, String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button is found by its label text, so the helper works for any dialog that shows
        // one.
        Screens.find(dialog.getWindow().getDecorView(), button).performClick();
        Screens.settle(1000);
    }

    @Test
    public void clearTheCacheAndLogOut() {
        Screens.logIn();
        SystemSettingActivity settings = settings();
        // The cache size text must be non-empty before clearing and start with 0 afterwards.
        assertFalse(Screens.text(settings, R.id.tv_cache).isEmpty());
        Screens.click(settings, R.id.rlayout_clear_cache);
        Screens.settle(1500);
        assertTrue(Screens.text(settings, R.id.tv_cache).startsWith("0"));
        Screens.click(settings, R.id.logout);
        confirm(settings, settings.getString(R.string.sure));
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountUtils.isLogin(settings));
    }

    @Test
    public void bindAPhoneToTheAccount() {
        Screens.logIn("xiaoli", "abcdef");
        SystemSettingActivity settings = settings();
        Screens.click(settings, R.id.rlayout_account_safe);
        AccountSafeActivity safe = Screens.follow(settings, AccountSafeActivity.class);
        Screens.click(safe, R.id.rlayout_cellphone_number);
        BindingPhoneActivity bind = Screens.follow(safe, BindingPhoneActivity.class);
        Screens.type(bind, R.id.et_phone, "13312345678");
        Screens.click(bind, R.id.tv_getcaptcha);
        Screens.settle(1000);
        // The code the stub issued for the number is read from STORE.phoneCodes, so the binding is
        // accepted and stored on account 10002.
        Screens.type(bind, R.id.et_captcha, StubServer.STORE.phoneCodes.get("13312345678"));
        Screens.click(bind, R.id.btn_commit);
        Screens.settle(1000);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13312345678", StubServer.STORE.first("accounts", "userId", "10002").get("phoneNum").getAsString());
        assertTrue(bind.isFinishing());
        // The bind screen's result is handed to the account-safety screen, which must close on
        // receiving it.
        shadowOf(safe).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), null);
        assertTrue(safe.isFinishing());
    }

    @Test
    public void changeThePasswordWithTheImageCode() {
        Screens.logIn("dongdong", "dong123");
        UpdatePasswordActivity change = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        Screens.settle(1000);
        Screens.type(change, R.id.et_old_password, "dong123");
        Screens.type(change, R.id.et_new_password, "dong456");
        Screens.type(change, R.id.et_ensure_password, "dong456");
        // 0000 is a wrong image code here. The failed attempt must show the code-error toast and
        // leave the screen open.
        Screens.type(change, R.id.et_input_identifyingcode, "0000");
        Screens.click(change, R.id.btn_sumbit);
        Screens.settle(1500);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());

        // With the right image code the change succeeds, the screen closes and the user is logged
        // out. The new password then logs in again.
        Screens.type(change, R.id.et_input_identifyingcode, Screens.captcha());
        Screens.click(change, R.id.btn_sumbit);
        Screens.settle(2000);
        assertTrue(change.isFinishing());
        assertFalse(AccountUtils.isLogin(change));
        Screens.logIn(change, "dongdong", "dong456");
        assertTrue(AccountUtils.isLogin(change));
    }

    @Test
    public void feedbackAboutAndInvite() throws Exception {
        SystemSettingActivity settings = settings();
        Screens.click(settings, R.id.rlayout_feedback);
        FeedbackActivity feedback = Screens.follow(settings, FeedbackActivity.class);
        Screens.type(feedback, R.id.feedback_edit, "希望增加更多城市");
        Screens.type(feedback, R.id.feedback_contactinfo, "13800000000");
        Screens.click(feedback, R.id.feedback_post);
        Screens.settle(1500);
        // The newest feedback row is the last one in the stub's feedback list.
        assertEquals("希望增加更多城市", StubServer.STORE.feedback.get(StubServer.STORE.feedback.size() - 1).get("content").getAsString());

        Screens.click(settings, R.id.rlayout_about_us);
        AboutActivity about = Screens.follow(settings, AboutActivity.class);
        assertEquals("V" + Env.versionName, Screens.text(about, R.id.tv_now_edition));
        // Tapping the site text on the about page opens FullScreenActivity.
        Screens.find(about, "www.beautyportal.example").performClick();
        Screens.follow(about, FullScreenActivity.class);

        InventFriendActivity invite = Robolectric.buildActivity(InventFriendActivity.class).setup().get();
        // The QR bitmap's pixels pass through ZXing's luminance source and hybrid binarizer into
        // QRCodeReader. This checks the encoded text rather than the image itself.
        Bitmap qr = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.tv_erweima)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("http://www.app.example/zt/gz201505/yingtaobang/", new QRCodeReader().decode(scanned).getText());
        // The action bar's share button opens the share-platform picker.
        invite.actionBar.getShareBtn().performClick();
        Screens.follow(invite, MFSnsSelectPlatformActivity.class);
    }
}
