/*
 * Shows the account security screen: a masked phone number, the login username when it is not
 * itself a phone number, and a password strength label, with rows to bind a phone and to change
 * the password. initData sets visibility and text from the logged-in Account's type, username,
 * phone number and password grade. It runs in onCreate, and again whenever a Message with what 18
 * arrives on the event bus, which BindingPhoneActivity posts after a successful binding. The
 * activity registers on the bus in onCreate and unregisters in onDestroy. If either child screen
 * returns RESULT_OK, this screen also returns RESULT_OK and closes.
 */
package cn.com.syrerel.yimei.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.model.Account;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.util.IntentUtils;
import com.velrelin.android.basic.Mofang;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description:账号安全页面
 */
public class AccountSafeActivity extends CustomActionBarActivity implements View.OnClickListener {
    private RelativeLayout rlayout_bindphone;
    private RelativeLayout rlayout_updatepwd;
    private RelativeLayout rlayout_passport;
    /**
     * Request code for BindingPhoneActivity. The password screen is also started with 0, and
     * onActivityResult does not look at request codes, so both children are treated the same.
     */
    private int requestBunlde = 0;
    private int requsetModifyPw = 1;
    private TextView tv_passport_info;
    private TextView tv_phone;
    private ImageView iv_icon;
    private TextView tv_password_level;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe);
        BusProvider.getEventBusInstance().register(this);
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("帐号安全");
        actionBar.showLeftButton();
        initView();
        setListener();
        // initData runs after setListener so that its clearing of the bind row listener, for
        // phone-number usernames, is not undone. In the other order, setListener would re-enable
        // binding.
        initData();
    }

    private void initView() {
        rlayout_updatepwd = (RelativeLayout) this.findViewById(R.id.rlayout_password);
        rlayout_bindphone = (RelativeLayout) this.findViewById(R.id.rlayout_cellphone_number);
        rlayout_passport = (RelativeLayout) this.findViewById(R.id.rlayout_passport);
        tv_passport_info = (TextView) this.findViewById(R.id.tv_passport_info);
        tv_password_level = (TextView) this.findViewById(R.id.tv_password_level);
        tv_phone = (TextView) this.findViewById(R.id.tv_phone);
        iv_icon = (ImageView) this.findViewById(R.id.iv_icon);
    }

    private void setListener() {
        rlayout_updatepwd.setOnClickListener(this);
        rlayout_bindphone.setOnClickListener(this);
    }

    /**
     * Called by the event bus on the main thread. Only what 18 is handled: it rereads the account
     * so a newly bound number shows. Any other code is ignored.
     */
    public void onEventMainThread(Message message) {
        switch (message.what) {
            case 18:
                initData();
                break;
        }
    }

    private void initData() {
        Account account = AccountUtils.getLoginAccount(this);
        // Type 1 accounts whose username matches the phone pattern show the masked username as
        // their phone. Rows hidden here are never shown again when initData reruns.
        if (account.getType() == 1) {
            if (validatePhone(account.getUsername())) {
                // substring(3,8) takes the five characters after the first three, and replace
                // swaps them for four stars. For example, "13812345678" has "12345" replaced and
                // shows as "138****678".
                tv_phone.setText(account.getUsername().toString().replace
                        (account.getUsername().substring(3, 8), "****"));
                // Clearing the listener makes the bind row inert for such accounts; the icon and
                // the passport row are hidden as well.
                rlayout_bindphone.setOnClickListener(null);
                iv_icon.setVisibility(View.GONE);
                rlayout_passport.setVisibility(View.GONE);
            } else {
                if (account.getPhoneNum() != null && !"".equals(account.getPhoneNum()) && validatePhone(account.getPhoneNum())) {
                    // Same masking but with five stars, so "13812345678" shows as "138*****678". A
                    // missing or invalid number leaves the text as it was.
                    tv_phone.setText(account.getPhoneNum().toString().replace(account.getPhoneNum().substring(3, 8), "*****"));
                }
                tv_passport_info.setText(account.getUsername());
            }
        } else {
            // Accounts of any other type show the masked phone number when it is valid, otherwise
            // the phone_info prompt, and never show the passport or password rows.
            if (account.getPhoneNum() != null && !"".equals(account.getPhoneNum()) && validatePhone(account.getPhoneNum())) {
                tv_phone.setText(account.getPhoneNum().toString().replace(account.getPhoneNum().substring(3, 8), "*****"));
            } else {
                tv_phone.setText(getResources().getString(R.string.phone_info));
            }
            rlayout_passport.setVisibility(View.GONE);
            rlayout_updatepwd.setVisibility(View.GONE);
        }
        // Grade 1 maps to low, 2 to medium, and 3 or above to high, with the word shown in red
        // after the label. Zero, negative values and anything else leave the text unchanged.
        int mode = account.getPwGrade();
        if (mode == 1) {
            tv_password_level.setText(Html.fromHtml("等级" + "<font color='red'>" + "低" + "</font>"));
        } else if (mode == 2) {
            tv_password_level.setText(Html.fromHtml("等级" + "<font color='red'>" + "中" + "</font>"));
        } else if (mode >= 3) {
            tv_password_level.setText(Html.fromHtml("等级" + "<font color='red'>" + "高" + "</font>"));
        }
    }

    /**
     * 校验手机号码
     */
    private boolean validatePhone(String username) {
        // Accepts exactly 11 digits starting with 1. For example, "13812345678" passes, while
        // "23812345678" or a 12-digit number fails. The pattern is compiled again on each call.
        boolean result = false;
        String regExp = "^[1][0-9]{10}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(username);
        if (m.matches()) {
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Each row starts its screen with request code 0, so the results cannot be told apart.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rlayout_cellphone_number://绑定手机
                intent.setClass(this, BindingPhoneActivity.class);
                startActivityForResult(intent, requestBunlde);
                break;
            case R.id.rlayout_password://修改密码
                IntentUtils.startActivityForResult(this, UpdatePasswordActivity.class, null, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //绑定手机返回
        if ((resultCode) == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ToastUtils.onActivityPaused();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering messages to a
        // destroyed activity.
        BusProvider.getEventBusInstance().unregister(this);
    }

}
