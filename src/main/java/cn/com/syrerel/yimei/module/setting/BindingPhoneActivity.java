/*
 * Binds a phone number to the logged-in account in two steps: request a text captcha for the
 * entered number, then submit the number and the captcha. Both actions first go through
 * validateData, which checks the captcha only on submit, and then call RegisterService with a
 * listener whose callbacks update the screen. A successful captcha request starts a background
 * thread that sends one Message per second to the handler. The handler counts down on the captcha
 * view and re-enables it at zero. A successful binding posts a what 18 Message on the event bus,
 * opens YimeiMainTabActivity, returns RESULT_OK and finishes; failures only show the server
 * message in a toast.
 */
package cn.com.syrerel.yimei.module.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.model.Account;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.AsyncDownloadUtils;
import cn.com.syrerel.yimei.utils.RegisterService;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Description:绑定手机号码页面
 */
public class BindingPhoneActivity extends CustomActionBarActivity implements View.OnClickListener {
    /**
     * Read once in initView; the hint, the prefilled number and the row visibility all come from
     * this snapshot.
     */
    private Account account;
    private Button btn_commit;
    private TextView tv_getcaptcha;
    private EditText et_captcha;
    private EditText et_phone;
    private TextView tv_account_hint;
    private boolean isThird = false;
    private RelativeLayout rel_account_password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_layout);
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("绑定手机号码");
        actionBar.showLeftButton();
        initView();
        setListener();
    }

    private void initView() {
        account = AccountUtils.getLoginAccount(this);
        tv_account_hint = (TextView) findViewById(R.id.tv_account_hint);
        tv_getcaptcha = (TextView) findViewById(R.id.tv_getcaptcha);
        btn_commit = (Button) this.findViewById(R.id.btn_commit);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_captcha = (EditText) findViewById(R.id.et_captcha);
        rel_account_password = (RelativeLayout) this.findViewById(R.id.rel_account_password);
        // Names the account by its username, or by its nickname when the username is empty.
        if (!TextUtils.isEmpty(account.getUsername())) {
            tv_account_hint.setText("你将为你的帐号 " + account.getUsername() + " 绑定手机号码");
        } else {
            tv_account_hint.setText("你将为你的帐号 " + account.getNickname() + " 绑定手机号码");
        }
        // 预填已有的手机号码
        if (!TextUtils.isEmpty(account.getPhoneNum()) && validatePhone(account.getPhoneNum())) {
            et_phone.setText(account.getPhoneNum());
            // Moves the cursor to the end of the prefilled number so typing continues after it.
            et_phone.setSelection(account.getPhoneNum().length());
        }
        // Type 1 accounts keep the password row; every other type hides it.
        if (account.getType() == 1) {
            isThird = false;
        } else {
            isThird = true;
            rel_account_password.setVisibility(View.GONE);
        }
    }

    /**
     * 校验手机号码
     */
    private boolean validatePhone(String username) {
        // Same rule as in AccountSafeActivity: exactly 11 digits starting with 1. It is used here
        // only to decide whether to prefill; the input checks use the different pattern in
        // validateData.
        boolean result = false;
        String regExp = "^[1][0-9]{10}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(username);
        if (m.matches()) {
            result = true;
        }
        return result;
    }

    private void setListener() {
        tv_getcaptcha.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        // Focus on the captcha view runs the same check as its click, only to show a toast. The
        // result is ignored and no request is sent.
        tv_getcaptcha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    validateData(false);
                }
            }
        });


        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input is skipped, so clearing the field keeps whatever color was set last.
                // The color only signals validity: the view stays clickable either way, and
                // validateData makes the real check.
                if (et_phone.getText().toString() != null && !et_phone.getText().toString().equals("")) {
                    // Requires a 1, then one or more digits from 3 to 8, then nine digits. For
                    // example, "13812345678" matches, while "12812345678" fails at the 2.
                    String regExp = "^[1][3-8]+\\d{9}";
                    Pattern p = Pattern.compile(regExp);
                    Matcher m = p.matcher(et_phone.getText().toString());
                    if (m.matches()) {
                        tv_getcaptcha.setTextColor(getResources().getColor(R.color.blue_next));
                    } else {
                        tv_getcaptcha.setTextColor(Color.parseColor("#999999"));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getcaptcha://获取验证码
                validateAndCaptcha();
                break;
            case R.id.btn_commit://绑定手机
                validateAndCommit();
                break;
        }
    }

    private void validateAndCaptcha() {
        // false skips the captcha check, since no captcha exists yet.
        if (validateData(false)) {
            sendCaptcha();
        }
    }

    private void validateAndCommit() {
        // true makes validateData also require a non-empty captcha before submitting.
        if (validateData(true)) {
            commit();
        }
    }

    private void commit() {
        // Sends the number and the captcha exactly as typed; the listener applies the outcome to
        // this screen.
        RegisterService.bindPhoneNum(this, et_phone.getText().toString(), et_captcha.getText().toString(), new RegisterService.RegisterListener() {
            @Override
            public void onSuccess(JSONObject success) {
                ToastUtils.show(BindingPhoneActivity.this, "绑定成功");
                // On success, what 18 is posted on the event bus, on which the account screens
                // redraw, the main tab screen is opened, and the caller gets RESULT_OK.
                Message message = Message.obtain();
                message.what = 18;
                BusProvider.getEventBusInstance().post(message);
                Intent intent = new Intent(BindingPhoneActivity.this, YimeiMainTabActivity.class);
                startActivity(intent);
                // AccountSafeActivity, which starts this screen for a result, then returns
                // RESULT_OK and finishes as well.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String content) {
                // On failure the inputs are left as they are, so the user can retry.
                ToastUtils.show(BindingPhoneActivity.this, content);
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, each with one toast: empty number, then a
     * number not matching the pattern, then an empty captcha, which is checked only when
     * isValCaptArea is true. Returns true only when every check applied passes.
     */
    private boolean validateData(boolean isValCaptArea) {
        boolean result = false;
        if (et_phone.getText().toString() != null && !et_phone.getText().toString().equals("")) {
            String regExp = "^[1][3-8]+\\d{9}";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(et_phone.getText().toString());
            if (!m.matches()) {
                ToastUtils.show(this, "手机号码错误");
            } else if (isValCaptArea && TextUtils.isEmpty(et_captcha.getText())) {
                ToastUtils.show(this, "请输入验证码");
            } else {
                result = true;
            }
        } else {
            ToastUtils.show(this, "请输入手机号");
        }
        return result;
    }


    /**
     * 发送验证码
     */
    private void sendCaptcha() {
        // Disabled before the request so repeated taps cannot start a second request while one is
        // pending.
        tv_getcaptcha.setEnabled(false);
        RegisterService.getPhoneCaptcha(et_phone.getText().toString(), false, true, null, new RegisterService.RegisterListener() {
            @Override
            public void onSuccess(JSONObject success) {
                ToastUtils.show(BindingPhoneActivity.this.getApplicationContext(), "验证码已发送", Toast.LENGTH_SHORT);
                // Stays disabled through the countdown; the handler turns it back on at zero.
                tv_getcaptcha.setEnabled(false);
                tv_getcaptcha.setClickable(false);
                startCountdown(tv_getcaptcha);
            }

            @Override
            public void onFailure(int code, String content) {
                ToastUtils.show(BindingPhoneActivity.this, content, Toast.LENGTH_SHORT);
                // Re-enables the captcha view and makes the phone field editable, so the user can
                // correct the number and ask again.
                tv_getcaptcha.setClickable(true);
                tv_getcaptcha.setEnabled(true);
                et_phone.setFocusable(true);
                et_phone.setFocusableInTouchMode(true);
            }

            @Override
            public void onFailure(Context context, Throwable error, String content) {
                // Runs the superclass handling first, then the same re-enabling, then passes the
                // error to AsyncDownloadUtils.exceptionHandler.
                super.onFailure(context, error, content);
                tv_getcaptcha.setClickable(true);
                tv_getcaptcha.setEnabled(true);
                et_phone.setFocusable(true);
                et_phone.setFocusableInTouchMode(true);
                AsyncDownloadUtils.exceptionHandler(context, error);
            }
        });
    }

    /**
     * The thread sends 61 Messages, with arg1 counting from 60 down to 0, and sleeps 1000 ms after
     * each one, so the countdown lasts about a minute. It updates tv_getcaptcha through the
     * handler, whatever view is passed in.
     */
    private void startCountdown(final TextView tv) {
        Thread thread = new Thread() {
            public void run() {
                super.run();
                for (int i = 60; i >= 0; i--) {
                    Message msg = new Message();
                    msg.arg1 = i;
                    msg.what = 1;
                    handler.sendMessage(msg);
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Created as a field, so it is bound to the thread that constructs the activity, the main
     * thread. That lets the countdown messages touch views. Only what 1 is handled.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if (msg.what == 1) {
                // For example, arg1 59 shows "59s后重新获取".
                tv_getcaptcha.setText(msg.arg1 + "s后重新获取");
                // At 0 the view is re-enabled, the phone field is made editable again, and the
                // label is reset, replacing the "0s" text set just before.
                if (msg.arg1 == 0) {
                    tv_getcaptcha.setEnabled(true);
                    tv_getcaptcha.setClickable(true);
                    et_phone.setFocusable(true);
                    et_phone.setFocusableInTouchMode(true);
                    tv_getcaptcha.setText("点击获取验证码");
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to ToastUtils and to Mofang; onResume reports the screen to Mofang
        // under its simple class name.
        ToastUtils.onActivityPaused();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, this.getClass().getSimpleName());
    }
}
