package cn.com.syrerel.yimei.module.infocenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.Screens;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    @Before
    public void setUp() {
        Screens.startServer();
    }

    @Test
    public void myPageLogsInAndShowsTheProfile() {
        YimeiMainTabActivity tabs = Screens.tab(4);
        assertEquals(tabs.getString(R.string.app_login_hint), text(tabs, R.id.textview_nickname));
        Screens.click(tabs, R.id.login_txt);
        LoginActivity login = Screens.logIn(tabs, "meimei", "123456");
        assertTrue(login.isFinishing());
        assertEquals("10001", AccountUtils.getUserID(login));
        Screens.back(tabs);
        assertEquals("美美", text(tabs, R.id.textview_nickname));
        assertEquals("爱美的人生", text(tabs, R.id.textview_sign));
        assertEquals("120", text(tabs, R.id.tv_score_num_txt));
    }

    @Test
    public void wrongPasswordIsRefused() {
        YimeiMainTabActivity tabs = Screens.tab(4);
        Screens.click(tabs, R.id.login_txt);
        LoginActivity login = Screens.logIn(tabs, "meimei", "654321");
        assertEquals("密码错,登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(AccountUtils.isLogin(login));
    }

    @Test
    public void afterThreeFailuresTheCaptchaIsAsked() {
        YimeiMainTabActivity tabs = Screens.tab(4);
        Screens.click(tabs, R.id.login_txt);
        StubServer.STORE.captchas.clear();
        LoginActivity login = Screens.logIn(tabs, "xiaoli", "wrong");
        for (int i = 0; i < 3; i++) {
            Screens.click(login, R.id.button_login);
            Screens.settle(1500);
        }
        AlertDialog captcha = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(captcha.isShowing());
        Screens.type(login, R.id.et_register_editText_phone, "abcdef");
        ((TextView) captcha.findViewById(R.id.txt_captcha)).setText(StubServer.STORE.captchas.values().iterator().next());
        captcha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(1500);
        assertEquals("10002", AccountUtils.getUserID(login));
    }

    @Test
    public void registerByPhoneThenCompleteTheProfile() {
        YimeiMainTabActivity tabs = Screens.tab(4);
        Screens.click(tabs, R.id.login_txt);
        LoginActivity login = Screens.follow(tabs, LoginActivity.class);
        Screens.click(login, R.id.tv_register_txt);
        PhoneRegisterActivity register = Screens.follow(login, PhoneRegisterActivity.class);
        Screens.type(register, R.id.et_register_editText_phone, "13800138000");
        Screens.click(register, R.id.tv_get_identifying_code);
        Screens.settle(1000);
        assertEquals("该手机号已经注册", ShadowToast.getTextOfLatestToast());

        Screens.type(register, R.id.et_register_editText_phone, "13700137000");
        Screens.click(register, R.id.tv_get_identifying_code);
        Screens.settle(1000);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        Screens.type(register, R.id.et_register_identifying_code, StubServer.STORE.phoneCodes.get("13700137000"));
        Screens.type(register, R.id.et_regist_editText_pwd, "abc123");
        ((CheckBox) register.findViewById(R.id.chk_regist_user_agreement)).setChecked(true);
        Screens.click(register, R.id.button_register);
        Screens.settle(2500);
        assertTrue(AccountUtils.isLogin(register));
        assertEquals("13700137000", AccountUtils.getUserName(register));

        DataCompleteActivity profile = Screens.follow(register, DataCompleteActivity.class);
        Button skip = profile.actionBar.getActionRightIV();
        assertEquals("暂时跳过", skip.getText().toString());
        skip.performClick();
        Screens.follow(profile, YimeiMainTabActivity.class);
        DataCompleteActivity later = Robolectric.buildActivity(DataCompleteActivity.class).setup().get();
        assertNotEquals(View.VISIBLE, later.actionBar.getActionRightIV().getVisibility());
    }

    @Test
    public void resetThePasswordWithTheSmsAndImageCodes() {
        YimeiMainTabActivity tabs = Screens.tab(4);
        Screens.click(tabs, R.id.login_txt);
        LoginActivity login = Screens.follow(tabs, LoginActivity.class);
        StubServer.STORE.captchas.clear();
        Screens.click(login, R.id.tv_forgetpw_txt);
        ResetPasswordActivity reset = Screens.follow(login, ResetPasswordActivity.class);
        Screens.type(reset, R.id.et_register_editText_phone, "13600136000");
        Screens.click(reset, R.id.tv_getcaptcha_txt);
        Screens.settle(1000);
        Screens.type(reset, R.id.et_reset_identifying_code, StubServer.STORE.phoneCodes.get("13600136000"));
        Screens.click(reset, R.id.btn_commitn);
        Screens.settle(1000);
        assertEquals(View.VISIBLE, reset.findViewById(R.id.ll_reset_state2).getVisibility());
        Screens.type(reset, R.id.et_reset_pwd, "newpass1");
        Screens.type(reset, R.id.et_reset_confirmpwd, "newpass1");
        Screens.type(reset, R.id.et_input_identifyingcode, StubServer.STORE.captchas.values().iterator().next());
        Screens.click(reset, R.id.btn_commitn);
        Screens.settle(1000);
        assertEquals(View.VISIBLE, reset.findViewById(R.id.ll_reset_state3).getVisibility());

        Screens.click(tabs, R.id.login_txt);
        Screens.logIn(tabs, "lanlan", "newpass1");
        assertEquals("10003", AccountUtils.getUserID(tabs));
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
