/*
 * Drives the user-centre screens end to end under Robolectric against the stub server. Each test
 * reaches tab 4 of the main tabs, or builds a screen directly, and acts through the Screens
 * helpers. It then checks views, toasts, started intents and the rows in StubServer.STORE.
 * Screens.settle is called after each action whose outcome arrives as a server reply, before
 * anything from that reply is read. text reads a TextView's current text from any activity.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.Screens;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import com.velrelin.android.develop.sns.activity.MFSnsSelectPlatformActivity;
import cn.com.syrerel.yimei.view.cropphoto.CropActivity;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    @Before
    public void setUp() {
        // Runs before every test, because the logins, codes and STORE lookups below all go through
        // the stub server.
        Screens.startServer();
    }

    @Test
    public void myPageLogsInAndShowsTheProfile() {
        // Tab index 4 holds the nickname, login link and profile fields. Before anyone logs in,
        // the nickname view shows the login hint string.
        YimeiMainTabActivity tabs = Screens.tab(4);
        assertEquals(tabs.getString(R.string.app_login_hint), text(tabs, R.id.textview_nickname));
        Screens.click(tabs, R.id.login_txt);
        // The returned login screen finishing and the stored user ID becoming 10001 together show
        // that the stub accepted the account and password.
        LoginActivity login = Screens.logIn(tabs, "meimei", "123456");
        assertTrue(login.isFinishing());
        assertEquals("10001", AccountUtils.getUserID(login));
        // Returning to the tabs is what lets the page show the logged-in nickname, sign and score.
        // The score is compared with the stub's account row rather than a fixed number, so it
        // follows the data.
        Screens.back(tabs);
        assertEquals("美美", text(tabs, R.id.textview_nickname));
        assertEquals("爱美的人生", text(tabs, R.id.textview_sign));
        assertEquals(StubServer.STORE.first("accounts", "userId", "10001").get("score").getAsString(),
                text(tabs, R.id.tv_score_num_txt));
    }

    @Test
    public void myPageShowsTheUnreadMessageCount() {
        // Adds an unread copy of the first message row. deepCopy leaves the stored original
        // unchanged, so only the copy carries the false read flag.
        JsonObject unread = StubServer.STORE.table("messages").get(0).getAsJsonObject().deepCopy();
        unread.addProperty("read", false);
        StubServer.STORE.table("messages").add(unread);
        Screens.logIn();
        YimeiMainTabActivity tabs = Screens.tab(4);
        // The wait lets the unread-count reply arrive before the badge is read.
        Screens.settle(1500);
        // The expected badge value is counted from the stub's rows for user 10001 whose read flag
        // is false, so it stays correct whatever messages the data holds.
        long count = StubServer.STORE.where("messages", "userId", "10001").stream().filter(m -> !m.get("read").getAsBoolean()).count();
        assertEquals(String.valueOf(count), text(tabs, R.id.tv_messageNum));
        assertTrue(tabs.findViewById(R.id.tv_messageNum).isShown());
    }

    @Test
    public void callTheHotlineAndInviteFriends() {
        YimeiMainTabActivity tabs = Screens.tab(4);
        Screens.click(tabs, R.id.rlayout_notesContact);
        // The hotline row opens a dialog. Its negative button is the one that places the call, as
        // the CALL intent checked below shows.
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        call.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle(100);
        Intent dial = shadowOf(tabs).getNextStartedActivity();
        assertEquals("android.intent.action.CALL", dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        Screens.click(tabs, R.id.rlayout_recommend_to_friends);
        // The recommend row opens the share-platform picker, which must receive the type extra
        // "7".
        MFSnsSelectPlatformActivity share = Screens.follow(tabs, MFSnsSelectPlatformActivity.class);
        assertEquals("7", share.getIntent().getStringExtra("type"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        YimeiMainTabActivity tabs = Screens.tab(4);
        Screens.click(tabs, R.id.login_txt);
        // A wrong password for an existing account must show the refusal toast, keep the login
        // screen open and leave nobody logged in.
        LoginActivity login = Screens.logIn(tabs, "meimei", "654321");
        assertEquals("密码错,登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(AccountUtils.isLogin(login));
    }

    @Test
    public void afterThreeFailuresTheCaptchaIsAsked() {
        YimeiMainTabActivity tabs = Screens.tab(4);
        Screens.click(tabs, R.id.login_txt);
        LoginActivity login = Screens.logIn(tabs, "xiaoli", "wrong");
        // Three more failed taps, each waited out, bring up the captcha dialog as the latest
        // dialog.
        for (int i = 0; i < 3; i++) {
            Screens.click(login, R.id.button_login);
            Screens.settle(1500);
        }
        AlertDialog captcha = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(captcha.isShowing());
        // The right password is typed, and the dialog's captcha field gets the text from
        // Screens.captcha. The positive button then retries, and success logs in as user 10002.
        Screens.type(login, R.id.et_register_editText_phone, "abcdef");
        ((TextView) captcha.findViewById(R.id.txt_captcha)).setText(Screens.captcha());
        captcha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(1500);
        assertEquals("10002", AccountUtils.getUserID(login));
    }

    @Test
    public void registerByPhoneThenCompleteTheProfile() {
        YimeiMainTabActivity tabs = Screens.tab(4);
        Screens.click(tabs, R.id.login_txt);
        // follow returns the activity started from the given one, here the login screen opened by
        // the login link.
        LoginActivity login = Screens.follow(tabs, LoginActivity.class);
        Screens.click(login, R.id.tv_register_txt);
        PhoneRegisterActivity register = Screens.follow(login, PhoneRegisterActivity.class);
        Screens.type(register, R.id.et_register_editText_phone, "13800138000");
        Screens.click(register, R.id.tv_get_identifying_code);
        Screens.settle(1000);
        // This first number is one the stub already has registered, so asking for a code must be
        // refused with the already-registered toast.
        assertEquals("该手机号已经注册", ShadowToast.getTextOfLatestToast());

        Screens.type(register, R.id.et_register_editText_phone, "13700137000");
        Screens.click(register, R.id.tv_get_identifying_code);
        Screens.settle(1000);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // The SMS code is read from STORE.phoneCodes, where the stub keeps the code it issued for
        // each number.
        Screens.type(register, R.id.et_register_identifying_code, StubServer.STORE.phoneCodes.get("13700137000"));
        Screens.type(register, R.id.et_regist_editText_pwd, "abc123");
        ((CheckBox) register.findViewById(R.id.chk_regist_user_agreement)).setChecked(true);
        Screens.click(register, R.id.button_register);
        Screens.settle(2500);
        assertTrue(AccountUtils.isLogin(register));
        assertEquals("13700137000", AccountUtils.getUserName(register));

        DataCompleteActivity profile = Screens.follow(register, DataCompleteActivity.class);
        // During first profile completion, the right action-bar button is the skip button.
        Button skip = profile.actionBar.getActionRightIV();
        assertEquals("暂时跳过", skip.getText().toString());
        skip.performClick();
        Screens.follow(profile, YimeiMainTabActivity.class);
        // A DataCompleteActivity built afresh after the skip must not show the skip button, so the
        // skip outlives the instance that handled it.
        DataCompleteActivity later = Robolectric.buildActivity(DataCompleteActivity.class).setup().get();
        assertNotEquals(View.VISIBLE, later.actionBar.getActionRightIV().getVisibility());
    }

    @Test
    public void resetThePasswordWithTheSmsAndImageCodes() {
        YimeiMainTabActivity tabs = Screens.tab(4);
        Screens.click(tabs, R.id.login_txt);
        LoginActivity login = Screens.follow(tabs, LoginActivity.class);
        Screens.click(login, R.id.tv_forgetpw_txt);
        ResetPasswordActivity reset = Screens.follow(login, ResetPasswordActivity.class);
        Screens.type(reset, R.id.et_register_editText_phone, "13600136000");
        // Step one of the reset fetches the SMS code for the number and submits it. Success hides
        // the phone field and shows the new-password fields.
        Screens.click(reset, R.id.tv_getcaptcha_txt);
        Screens.settle(1000);
        Screens.type(reset, R.id.et_reset_identifying_code, StubServer.STORE.phoneCodes.get("13600136000"));
        Screens.click(reset, R.id.btn_commitn);
        Screens.settle(1000);
        assertTrue(reset.findViewById(R.id.et_reset_pwd).isShown());
        assertFalse(reset.findViewById(R.id.et_register_editText_phone).isShown());
        Screens.type(reset, R.id.et_reset_pwd, "newpass1");
        Screens.type(reset, R.id.et_reset_confirmpwd, "newpass1");
        // Step two also needs the image code, which Screens.captcha supplies.
        Screens.type(reset, R.id.et_input_identifyingcode, Screens.captcha());
        Screens.click(reset, R.id.btn_commitn);
        Screens.settle(1000);
        // ll_reset_state3 becoming visible marks the final step, and the password fields are gone.
        assertEquals(View.VISIBLE, reset.findViewById(R.id.ll_reset_state3).getVisibility());
        assertFalse(reset.findViewById(R.id.et_reset_pwd).isShown());

        Screens.click(tabs, R.id.login_txt);
        // Logging in with the new password as user 10003 shows that the stub stored the reset.
        Screens.logIn(tabs, "lanlan", "newpass1");
        assertEquals("10003", AccountUtils.getUserID(tabs));
    }

    @Test
    public void editTheProfileWithANewAvatar() throws Exception {
        // Logs in as user 10002 before the tabs are opened, so the edit link leads to that
        // account's profile.
        Screens.logIn("xiaoli", "abcdef");
        YimeiMainTabActivity tabs = Screens.tab(4);
        Screens.click(tabs, R.id.tv_edit);
        DataCompleteActivity profile = Screens.follow(tabs, DataCompleteActivity.class);
        assertEquals("小丽", text(profile, R.id.datacomplete_infor_nick));
        Screens.type(profile, R.id.datacomplete_infor_nick, "小丽酱");
        Screens.type(profile, R.id.tv_datacomplete_infor_signature, "今天也要美");

        Screens.click(profile, R.id.iv_avatar);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the avatar chooser starts a pick intent for a result.
        shadowOf(choose).clickOnItem(1);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 400 by 300 PNG is written to the cache directory and returned as the pick result, so
        // the activity has a real image file to pass on to cropping.
        File photo = new File(profile.getCacheDir(), "photo.png");
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The pick result makes the profile start the crop action. Resolving the intent through
        // the package manager gives it a component, so CropActivity can be built with it. Its
        // result code and intent are then fed back as a real crop would return them.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("android.intent.action.CROP_YM", crop.intent.getAction());
        Intent cropIntent = new Intent(crop.intent).setComponent(crop.intent.resolveActivity(profile.getPackageManager()));
        CropActivity cropScreen = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        Screens.click(cropScreen, R.id.crop_ok);
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        Screens.click(profile, R.id.tv_datacomplete_infor_commit);
        // The upload and the profile replies share one toast, so it is read after each reply.
        boolean uploaded = false;
        // Runs main-looper tasks one at a time for at most 200 rounds of 50 ms, about ten seconds.
        // It stops once the upload toast has been seen and the profile screen is finishing.
        for (int i = 0; i < 200 && !(uploaded && profile.isFinishing()); i++) {
            // The real sleep gives work done off the main thread time to post back between rounds.
            Thread.sleep(50);
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                uploaded |= "上传成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }
        assertTrue(uploaded);
        // The stub files the avatar under face/ followed by the user ID, and the account row holds
        // the new nickname.
        assertTrue(StubServer.STORE.uploads.containsKey("face/10002"));
        assertEquals("小丽酱", StubServer.STORE.first("accounts", "userId", "10002").get("nickname").getAsString());
        Screens.back(tabs);
        // Back on the tabs the new sign shows, so the page reloads the profile when it returns.
        assertEquals("今天也要美", text(tabs, R.id.textview_sign));
    }

    /**
     * The id must belong to a TextView, or a subclass of one, in that activity's layout. Otherwise
     * the cast fails, and an id that is not found gives a null view.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
