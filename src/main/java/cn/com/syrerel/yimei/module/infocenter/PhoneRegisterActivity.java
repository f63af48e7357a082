/*
 * Runs a phone-number sign-up screen: the user asks for an SMS code, then sends phone, code and
 * password, and on success is logged in and taken to DataCompleteActivity. One click listener
 * routes taps by view id. The code request first calls RegisterService.confirmMobileNum and only
 * on success calls getPhoneCaptcha. A background thread then posts one-second ticks to the
 * handler, which counts down the button label. Registration checks the fields, calls
 * registerByPhone, logs in through AccountUtils, fetches the user score and stores the credentials
 * in RegisterService's static fields.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.HttpJsonToObjectUtils;
import cn.com.syrerel.yimei.json.Json2Object;
import cn.com.syrerel.yimei.model.Account;
import cn.com.syrerel.yimei.model.UserScore;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.RegisterService;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.http.client.CacheParams;
import com.android.common.util.IntentUtils;
import com.android.common.util.PreferencesUtils;
import com.velrelin.android.basic.Mofang;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 注册
 *
 */
public class PhoneRegisterActivity extends CustomActionBarActivity {
    private EditText idEt, passwdEt,captchaEt;//idEt:手机号;passwdEt:密码;captchaEt:验证码
    private TextView getCaptchaTv,registertTv,user_agreementTv;//getCaptchaTv:获取验证码,registertTv:注册,user_agreementTv:用户协议
    /**
     * phone and passwd are copied from the inputs before regist() runs, and regist() reads these
     * fields rather than the views, so they must be set first.
     */
    private String id, passwd,phone;
    private CheckBox chk_regist_user_agreement;
    private Button button_login;
    private Intent intent;
    private Bundle bundle;

    /**
     * A single listener is used for every clickable view, and v.getId() decides which branch runs.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            int id = v.getId();
            if (id == R.id.tv_get_identifying_code) {
                if (validatePhone()) {
                    // The button is disabled before any network call so repeated taps send no
                    // extra requests. Each failure callback re-enables it, while success leaves it
                    // disabled until the countdown reaches zero.
                    getCaptchaTv.setClickable(false);
                    RegisterService.confirmMobileNum(idEt.getText().toString(), new RegisterService.RegisterListener() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            getCaptchaTv.setClickable(false);
                            phone = idEt.getText().toString();
                            RegisterService.getPhoneCaptcha(phone, false, true, null, new RegisterService.RegisterListener() {
                                @Override
                                public void onSuccess(JSONObject json) {
                                    ToastUtils.show(getApplicationContext(), "验证码已发送", Toast.LENGTH_SHORT);
                                    // The countdown keeps the button disabled for about 61
                                    // seconds, with ticks from 60 down to 0.
                                    startCountdown(getCaptchaTv);
                                }

                                @Override
                                public void onFailure(int code, String errorInfo) {
                                    ToastUtils.show(PhoneRegisterActivity.this, errorInfo, Toast.LENGTH_SHORT);
                                    getCaptchaTv.setClickable(true);
                                }

                                @Override
                                public void onFailure(Context context, Throwable error, String content) {
                                    // The super call keeps the listener's default handling of
                                    // network errors before the button is re-enabled.
                                    super.onFailure(context, error, content);
                                    getCaptchaTv.setClickable(true);
                                }
                            });
                        }

                        // Code 43 gives its own message; any other code shows the server's message.
                        // Either way the button becomes clickable again.
                        @Override
                        public void onFailure(int code, String errorInfo) {
                            getCaptchaTv.setClickable(true);
                            // 43: 手机号已注册
                            if (code == 43) {
                                ToastUtils.show(PhoneRegisterActivity.this, "该手机号已经注册");
                            } else {
                                ToastUtils.show(PhoneRegisterActivity.this, errorInfo, Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void onFailure(Context context, Throwable error, String content) {
                            super.onFailure(context, error, content);
                            getCaptchaTv.setClickable(true);
                        }
                    });
                }
            } else if (id == R.id.button_register) {
                // The counter is bumped on every tap, before validation, so it counts attempts and
                // not successful registrations.
                CountUtils.incCounterAsyn(995,
                        "", Count.DEVIEC_ID);
                passwd = passwdEt.getText().toString();
                phone = idEt.getText().toString();
                // validate() shows a toast for the first rule that fails and returns false, so
                // regist() runs only when all checks pass.
                if (validate()) {
                    regist();
                }
            } else if (id == R.id.actionRightIV) {
                Intent _intent = new Intent(PhoneRegisterActivity.this, LoginActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if LoginActivity is already in the back stack, the
                // activities above it are closed and that instance is brought forward.
                _intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(_intent);
            } else if (id == R.id.tv_regiester_regist_user_agreement) {
                Intent _intent = new Intent(PhoneRegisterActivity.this, UserAgreement.class);
                _intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(_intent);
            }

        }
    };

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_layout);

        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);//设置actionBar的字体图标颜色
        actionBar.getTitleTV().setText(R.string.app_register);
        actionBar.showLeftButton();
        initView();
        setFocusListener();
    }

    private void incArticleCount() {
        CountUtils.incCounterAsyn(997,
                "", Count.DEVIEC_ID);
    }
    /**
     * 初始化View
     */
    private void initView() {
        idEt = (EditText) findViewById(R.id.et_register_editText_phone);//Id:手机号码
        passwdEt = (EditText) findViewById(R.id.et_regist_editText_pwd);//密码
        captchaEt = (EditText) findViewById(R.id.et_register_identifying_code);//验证码
        getCaptchaTv= (TextView) findViewById(R.id.tv_get_identifying_code);//获取验证码
        registertTv= (TextView) findViewById(R.id.button_register);//注册
        user_agreementTv= (TextView) findViewById(R.id.tv_regiester_regist_user_agreement);//用户协议
        //TextView下划线
        user_agreementTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        user_agreementTv.getPaint().setAntiAlias(true);//抗锯齿
        chk_regist_user_agreement=(CheckBox) findViewById(R.id.chk_regist_user_agreement);
        getCaptchaTv.setOnClickListener(clickListener);
        registertTv.setOnClickListener(clickListener);
        user_agreementTv.setOnClickListener(clickListener);
    }

    private void setFocusListener() {
        captchaEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The check runs only when a phone number was typed, so moving focus past an empty
                // field does not raise the "required" toast early.
                if (hasFocus && !TextUtils.isEmpty(idEt.getText())) {
                    validatePhone();
                }
            }
        });
        passwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(idEt.getText())) {
                    validatePhone();
                }
            }
        });
    }

    @Override
    protected void handleButton() {
        super.handleButton();

    }

    /**
     * 手机格式验证
     */
    private boolean validatePhone() {
        boolean isOK = false;//手机号是否正确
        if (idEt.getText().toString() != null && !idEt.getText().toString().equals("")) {
            // The number must be exactly 11 digits, start with 1 and have 3–8 as the second digit;
            // matches() tests the whole input. For example, "13812345678" passes, while
            // "12345678901" (second digit 2) and "1381234567" (10 digits) fail.
            String regExp = "^[1][3-8]\\d{9}";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(idEt.getText().toString());
            if (!m.matches()) {
                ToastUtils.show(this, "手机号码错误");
            } else {
                isOK = true;
            }
        } else {
            ToastUtils.show(this, "手机号必须输入");
        }
        return isOK;
    }

    /**
     * 内容的验证
     *
     * @return
     */
    private boolean validate() {
        boolean isOk = false;

        // The checks run in this order: all three fields filled, phone format, password length,
        // agreement ticked. For example, a filled form with the five-character password "abc12"
        // stops at the password toast.
        if (TextUtils.isEmpty(idEt.getText().toString()) || TextUtils.isEmpty(passwdEt.getText().toString())
                || TextUtils.isEmpty(captchaEt.getText().toString())) {
            ToastUtils.show(getApplicationContext(), "请完善注册信息");
        } else {
            boolean isPhone = false;
            isPhone = validatePhone();
            if (isPhone) {
                // Both bounds are inclusive, so passwords of exactly 6 or 16 characters are
                // accepted.
                if (passwdEt.getText().length() < 6 || passwdEt.getText().length() > 16) {
                    ToastUtils.show(this, "密码至少6个字符，最多16个字符");
                } else {
                    if (!chk_regist_user_agreement.isChecked()) {
                        ToastUtils.show(this, "请先阅读协议并同意");
                    } else {
                        isOk = true;
                    }
                }
            }
        }
        return isOk;
    }

    /**
     * 提交手机注册的内容
     */
    protected void regist() {
        RegisterService.registerByPhone(phone, captchaEt.getText().toString(), phone, passwd,
                new RegisterService.RegisterListener() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        ToastUtils.show(getApplicationContext(), "注册成功");
                        // The app logs in at once with the same phone and password. A failed login
                        // is ignored without any message.
                        AccountUtils.login(PhoneRegisterActivity.this, phone, passwd, null, null, new AccountUtils.LoginResult() {
                            @Override
                            public void onSuccess(Account account) {
                                // After a successful login, the code sets the global flag, starts
                                // the score request and posts event 18 on the shared bus.
                                Env.GOUPDATEHEAD = true;
                                getUserScore();
                                Message message = Message.obtain();
                                message.what = 18;
                                BusProvider.getEventBusInstance().post(message);
                            }

                            @Override
                            public void onFailure(int errorCode, String msg) {
                            }
                        });
                        // These static fields are set as soon as registration succeeds, whether or
                        // not the login that was just started later succeeds.
                        RegisterService.isRegist = true;//已注册
                        RegisterService.isMail = false;
                        RegisterService.userName = phone;
                        RegisterService.passwd = passwd;
                        Message msg = new Message();
                        msg.what = 2;
                        // Navigation is queued as handler message 2 one second later, and it does
                        // not wait for the login result.
                        handler.sendMessageDelayed(msg, 1000);
                    }

                    @Override
                    public void onFailure(int code, String errorInfo) {
                        // Codes 46, 45 and 44 map to fixed messages. Any other code, including the
                        // server's own error text, falls back to the generic failure toast.
                        if (code == 46) {
                            ToastUtils.show(getApplicationContext(), "该手机号已注册");
                        } else if (code == 45) {
                            ToastUtils.show(getApplicationContext(), "验证码错误或失效");
                        } else if (code == 44) {
                            ToastUtils.show(getApplicationContext(), "验证码错误");
                        } else {
                            ToastUtils.show(getApplicationContext(), "注册失败，请稍候再试！");
                        }

                    }
                });
    }

    /**
     * This runs only from the login success callback, when AccountUtils is expected to hold the
     * new logged-in account and its session id.
     */
    private void getUserScore() {
        String url = Urls.GET_USER_SCORE;
        String get_url = "";
        String user_id = AccountUtils.getUserID(this);
        String sessionId = AccountUtils.getLoginAccount(this).getSessionId();
        // The user id is added as a raw query parameter without URL encoding.
        get_url = url + "?userId=" + user_id;
        CacheParams cacheParams = new CacheParams(1, 3600, true);
        HttpJsonToObjectUtils.RequestT(getApplicationContext(), get_url, UserScore.class, sessionId, cacheParams, new HttpJsonToObjectUtils.HttpToObjectHelper() {
            @Override
            public void onSuccess(int statusCode, Json2Object json) {
                super.onSuccess(statusCode, json);
                // When the response holds a UserScore, its hasGetScore value is saved as
                // "score_state" in the "score_preference" store. Event 20 is posted whenever json
                // is non-null, even if the data is missing.
                if (json != null && !json.equals("")) {
                    UserScore userScore = (UserScore) json.getData();
                    int scoreState;
                    if (userScore != null) {
                        scoreState = userScore.getHasGetScore();
                        PreferencesUtils.setPreferences(PhoneRegisterActivity.this, "score_preference", "score_state", scoreState);
                    }
                    Message message = Message.obtain();
                    message.what = 20;
                    BusProvider.getEventBusInstance().post(message);
                }
            }

            @Override
            public void onFailure(Context context, String msg) {
                super.onFailure(context, msg);
            }
        });
    }
    /**
     * 开始计时
     *
     * @param tv
     */
    private void startCountdown(final TextView tv) {
        // The thread only posts messages and never touches views itself, because the handler
        // applies every label change on the UI thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                int timeOut = 60;
                // The loop runs for timeOut 60, 59, … 0, posting 61 ticks about one second apart.
                // The final tick with arg1 0 is the one that re-enables the button.
                while (timeOut >= 0) {
                    Message msg = new Message();
                    msg.arg1 = timeOut;
                    msg.what = 1;
                    handler.sendMessage(msg);
                    timeOut--;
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
    @Override
    public void onPause() {
        super.onPause();
        // ToastUtils and Mofang are told the screen is paused, in step with the matching calls in
        // onResume.
        ToastUtils.onActivityPaused();
        Mofang.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The counter is bumped each time the screen returns to the foreground, not only on first
        // creation.
        CountUtils.incCounterAsyn(997,
                "", Count.DEVIEC_ID);
        Mofang.onResume(this, "注册");
    }
    /**
     * The handler is built while the activity is created on the main thread, so its no-argument
     * constructor binds it to the main looper, and the countdown thread's messages run where view
     * updates are allowed.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Each tick shows text such as "59s后重新获取". On the tick with arg1 0 the label is
                // replaced by "获取验证码" and the button becomes clickable again.
                getCaptchaTv.setText(msg.arg1 + "s" + "后重新获取");
                if (msg.arg1 == 0) {
                    getCaptchaTv.setClickable(true);
                    getCaptchaTv.setText("获取验证码");
                }
            }else if (msg.what == 2) {
                // Message 2 opens the data-completion screen with no extras, and this activity is
                // left in the back stack.
                IntentUtils.startActivity(PhoneRegisterActivity.this, DataCompleteActivity.class,null);
            }
        }
    };
}
