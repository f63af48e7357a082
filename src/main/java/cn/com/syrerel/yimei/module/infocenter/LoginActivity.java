/*
 * Drives the login screen: sign-in with account and password, plus third-party sign-in through
 * Sina Weibo, QQ and WeChat, all of which finish in the shared loginResult callback. Password
 * login reads the two inputs, calls AccountUtils.login and disables the button until a callback
 * arrives. Social login authorizes through the MFSns SDK first; onActivityResult must forward
 * results to ssoLogin for that to finish; then the open user goes to AccountUtils.checkBind. On
 * failure code 4 a captcha dialog is built: getCaptchaPic fetches the image on a worker thread,
 * keeps its cookie in a field and hands the bitmap to handler, and reLogin resubmits with captcha
 * and cookie.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import cn.com.syrerel.yimei.utils.SoftInputUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;
import cn.com.syrerel.yimei.wxapi.WXService;

import com.android.common.framework.http.client.CacheParams;
import com.android.common.util.IntentUtils;
import com.android.common.util.Logs;
import com.android.common.util.PreferencesUtils;
import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;
import com.velrelin.android.develop.sns.activity.MFSnsSelectPlatformActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * 登录界面
 *
 */
public class LoginActivity extends CustomActionBarActivity implements OnClickListener {
    private Button button_login;
    private TextView button_register;
    TextView txt_next;
    private EditText login_editText_account, login_editText_password;
    private String username, password, cookie;
    /**
     * Target activity from the launching intent's "class" extra; when set to another activity, a
     * successful login starts it instead of returning a result.
     */
    private Class aclass;
    private Intent intent;
    private Bundle bundle;
    private ImageView iv_qq_login, iv_wx_login, iv_sina_login;
    ImageView img_captcha;
    private TextView tv_forgetpw_txt;
    TextView txt_captcha;
    private ProgressBar progressBar;
    private MFSnsSSOLogin ssoLogin;
    AlertDialog captchaDialog;
    /**
     * Static, so the "more than 3 failures" toast appears once per process, not once per screen.
     */
    private static boolean isHintErrorDialog = true;

    /**
     * Set while a request is running and cleared in both callbacks; only the three social buttons
     * check it, while the login button is disabled instead.
     */
    private boolean isLoging = false;
    /**
     * Social user from the latest authorization; wxLogin reuses it on later taps instead of asking
     * the SDK again.
     */
    private MFSnsUser user = null;
    /**
     * Shared result handler for password login and for every checkBind call, so success and
     * failure handling is the same whatever the sign-in method.
     */
    private AccountUtils.LoginResult loginResult = new AccountUtils.LoginResult() {

        @Override
        public void onSuccess(Account accunt) {
            Log.i("test", "account==>" + accunt.toString());
            isLoging = false;
            ToastUtils.show(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT);
            if (accunt != null) {
                // Account types match the checkBind arguments below: 1 for passport login, 2 Sina,
                // 3 QQ, 4 WeChat; other values send no analytics event.
                if (accunt.getType() == 1) {
                    //真实账户 类型太平洋通行证
                    Mofang.onEvent(LoginActivity.this, "passport_login_success", "太平洋通行证登录");
                } else if (accunt.getType() == 2) {
                    //新浪微博
                    Mofang.onEvent(LoginActivity.this, "passport_login_success", "新浪微博");
                } else if (accunt.getType() == 3) {
                    //QQ
                    Mofang.onEvent(LoginActivity.this, "passport_login_success", "qq");
                } else if (accunt.getType() == 4) {
                    //微信
                    Mofang.onEvent(LoginActivity.this, "passport_login_success", "微信");
                }
            }
            progressBar.setVisibility(View.GONE);
            // 隐藏输入键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // If the caller named a different activity, it is started with the caller's whole
            // extras bundle; otherwise the original intent goes back with RESULT_OK.
            if (aclass != null && aclass != LoginActivity.class) {
                IntentUtils.startActivity(LoginActivity.this, aclass, bundle);
            } else {
                setResult(RESULT_OK, intent);
            }
            // The flag and the score request run before onBackPressed closes this screen, so other
            // screens can refresh the avatar and the daily score state.
            Env.GOUPDATEHEAD = true;
            getUserScore();
            MFSnsSelectPlatformActivity.isLogin = true;
            onBackPressed();
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            isLoging = false;
            Logs.i("login", "login failure code ===" + errorCode);
            progressBar.setVisibility(View.GONE);
            // 隐藏输入键盘
            SoftInputUtils.closedSoftInput(LoginActivity.this);
            // Re-enables the login button that login() disabled, so the user can retry after any
            // failure.
            button_login.setClickable(true);
            // Code 4 means more than three failed attempts (per the toast), so the user must now
            // enter an image captcha.
            if (errorCode == 4) {//弹出图片验证码
                if (isHintErrorDialog) {
                    isHintErrorDialog = false;
                    ToastUtils.show(LoginActivity.this, "失败超过3次，请输入验证码", Toast.LENGTH_SHORT);
                }
                // Each code 4 failure inflates a new view and replaces the captcha view fields, so
                // reLogin and the handler always work on the newest dialog.
                View constructorView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.dialog_captch, null);
                txt_captcha = (TextView) constructorView.findViewById(R.id.txt_captcha);
                txt_next = (TextView) constructorView.findViewById(R.id.txt_next);
                img_captcha = (ImageView) constructorView.findViewById(R.id.img_captcha);
                // The "next" text reloads the image, which also replaces the stored cookie so it
                // matches the newest captcha.
                txt_next.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        getCaptchaPic();
                    }

                });
                getCaptchaPic();
                // setCancelable(false) keeps back presses from closing the dialog, so it closes
                // only through its buttons or the fallback branch below.
                captchaDialog = new AlertDialog.Builder(LoginActivity.this).setView(constructorView).
                        setNegativeButton("取消",
                                new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Sets the private mShowing flag on the dialog's
                                            // superclass to true, so the dialog's own dismiss
                                            // handling after the button click closes it; any
                                            // reflection failure is ignored.
                                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            field.set(dialog, true);
                                        } catch (Exception e) {
                                        }
                                    }
                                }).setCancelable(false).setPositiveButton("提交", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Setting mShowing to false makes the dismiss calls that follow do
                            // nothing, so the dialog stays open for another try if the captcha
                            // login fails again.
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, false);
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                        // Resubmits with the captcha text and the cookie saved from the latest
                        // image download.
                        reLogin();
                    }
                }).create();
                captchaDialog.show();
                captchaDialog.getButton(DialogInterface.BUTTON_POSITIVE).
                        setTextColor(getResources().getColor(R.color.color_red));
                captchaDialog.getButton(DialogInterface.BUTTON_NEGATIVE).
                        setTextColor(getResources().getColor(R.color.color_red));
            } else if (errorCode == 7) {
                getCaptchaPic();
                ToastUtils.show(LoginActivity.this, "验证码错误", Toast.LENGTH_SHORT);
            } else if (errorCode == 6) {
                getCaptchaPic();
                ToastUtils.show(LoginActivity.this, "验证码失效", Toast.LENGTH_SHORT);
            } else if (errorCode == -1) {
                ToastUtils.show(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT);
            } else {
                // For any other error, the mShowing flag is set back to true before dismiss, so a
                // captcha dialog kept open by the submit button really closes.
                if (captchaDialog != null) {
                    try {
                        Field field = captchaDialog.getClass().getSuperclass().getDeclaredField("mShowing");
                        field.setAccessible(true);
                        field.set(captchaDialog, true);
                        captchaDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
                progressBar.setVisibility(View.GONE);
                ToastUtils.show(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT);
            }

        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        // 样式
        initView();
        initIntent();
        // 监听
        setListener();
    }

    /**
     * Counts one event with counter id 998, the same id onResume uses.
     */
    private void incArticleCount() {
        CountUtils.incCounterAsyn(998, "", Count.DEVIEC_ID);
    }

    /**
     * 获取启动时传入的数据
     */
    private void initIntent() {
        intent = getIntent();
        // Both fields stay null without extras; a null aclass leads to the setResult path on
        // success.
        if (intent.getExtras() != null) {
            aclass = (Class) intent.getExtras().getSerializable("class");
            bundle = intent.getExtras();
        }
    }

    private void initView() {
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText(R.string.app_login);
        actionBar.showLeftButton();
        button_login = (Button) findViewById(R.id.button_login);
        button_register = (TextView) findViewById(R.id.tv_register_txt);
        login_editText_account = (EditText) findViewById(R.id.et_register_identifying_code);
        login_editText_password = (EditText) findViewById(R.id.et_register_editText_phone);
        iv_qq_login = (ImageView) findViewById(R.id.iv_qq_login);
        iv_wx_login = (ImageView) findViewById(R.id.iv_wx_login);
        iv_sina_login = (ImageView) findViewById(R.id.iv_sina_login);
        progressBar = (ProgressBar) findViewById(R.id.app_progressbar);
        progressBar.setVisibility(View.GONE);
        tv_forgetpw_txt = (TextView) findViewById(R.id.tv_forgetpw_txt);
    }

    private void setListener() {
        button_login.setOnClickListener(this);
        button_register.setOnClickListener(this);
        iv_qq_login.setOnClickListener(this);
        iv_wx_login.setOnClickListener(this);
        iv_sina_login.setOnClickListener(this);
        tv_forgetpw_txt.setOnClickListener(this);
    }

    /**
     * 注册按钮的方法
     */
    protected void regist() {
        // CLEAR_TOP removes activities above an existing copy of the register screen; its result
        // comes back in onActivityResult, which only forwards it to ssoLogin.
        Intent intent = new Intent(this, PhoneRegisterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forgetpw_txt:
                IntentUtils.startActivity(this, ResetPasswordActivity.class, null);
                break;
            case R.id.tv_register_txt:
                regist();
                break;
            case R.id.button_login:
                // 点击登录
                CountUtils.incCounterAsyn(996, "", Count.DEVIEC_ID);
                // Null captcha and cookie mean a normal first attempt without a captcha.
                login(null, null);
                break;
            case R.id.iv_wx_login:
                if (!isLoging)
                    wxLogin();
                break;
            case R.id.iv_qq_login:
                if (!isLoging)
                    qqLogin();
                break;
            case R.id.iv_sina_login:
                if (!isLoging)
                    sinaLogin();
                break;
        }
    }

    /**
     * The cookie parameter hides the field of the same name; reLogin passes the field in
     * explicitly.
     */
    private void login(String captcha, String cookie) {
        Mofang.onEvent(this, "passport_login", "太平洋通行证登录");
        username = login_editText_account.getText().toString().trim();
        password = login_editText_password.getText().toString().trim();
        // 隐藏输入键盘
        SoftInputUtils.closedSoftInput(LoginActivity.this);
        // Empty input only shows a toast: no request is sent and isLoging stays false.
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(this, "请输入帐号", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, "请输入密码", Toast.LENGTH_SHORT);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // The button is disabled right after the request starts; only onFailure enables it
            // again, since success closes the screen.
            AccountUtils.login(this, username, password, captcha, cookie, loginResult);
            button_login.setClickable(false);
            isLoging = true;
        }
    }

    /**
     * 新浪微博登录
     */
    private void sinaLogin() {
        Mofang.onEvent(this, "passport_login", "新浪微博");
        // SDK platform 1 becomes account type 2 for checkBind; an existing authorization skips the
        // SSO flow.
        if (MFSnsUtil.isAuthorized(this, 1)) {
            MFSnsUser user = MFSnsUtil.getOpenUser(this, 1);
            progressBar.setVisibility(View.VISIBLE);
            AccountUtils.checkBind(this, user, 2, loginResult);
        } else {
            MFSnsAuthListener listener = new MFSnsAuthListener() {

                @Override
                public void onSucceeded(Context arg0, MFSnsUser user) {
                    // 处理授权成功的逻辑
                    LoginActivity.this.user = user;
                    progressBar.setVisibility(View.GONE);
                    AccountUtils.checkBind(LoginActivity.this, LoginActivity.this.user, 2, loginResult);
                }
            };
            // Kept in a field so onActivityResult can pass the SSO result back to the SDK.
            ssoLogin = new MFSnsSSOLogin();
            ssoLogin.SSOLogin(this, 1, listener);
        }
    }

    /**
     * 微信登录
     */
    private void wxLogin() {
        Mofang.onEvent(this, "passport_login", "微信");
        // A missing or old WeChat app only shows a toast; the code still goes on to authorize.
        if (!WXService.getWXAPI(this).isWXAppInstalled()) {
            ToastUtils.show(this, "您尚未安装微信或微信版本太低", Toast.LENGTH_SHORT);
        }
        // Platform 5 becomes account type 4; a user already in the field is used first, then the
        // SDK's stored user.
        if (MFSnsUtil.isAuthorized(this, 5)) {
            if (user != null)
                AccountUtils.checkBind(this, user, 4, loginResult);
            else {
                user = MFSnsUtil.getOpenUser(this, 5);
                AccountUtils.checkBind(this, user, 4, loginResult);
            }
        } else {
            MFSnsAuthListener listener = new MFSnsAuthListener() {

                @Override
                public void onSucceeded(Context arg0, MFSnsUser user) {
                    // 授权成功的逻辑
                    LoginActivity.this.user = user;
                    AccountUtils.checkBind(LoginActivity.this, LoginActivity.this.user, 4, loginResult);

                }
            };
            // WeChat uses WXService's SSO object, not ssoLogin, so onActivityResult does not
            // forward to it.
            WXService.getSsoAuth().SSOLogin(this, 5, listener);
        }
    }

    /**
     * QQ登录
     */
    private void qqLogin() {
        Mofang.onEvent(this, "passport_login", "qq");
        // Platform 3 is also account type 3. An existing authorization whose stored user is null
        // still falls back to a fresh SSO login.
        if (MFSnsUtil.isAuthorized(this, 3)) {
            MFSnsUser user = MFSnsUtil.getOpenUser(this, 3);
            if (user != null)
                AccountUtils.checkBind(this, user, 3, loginResult);
            else {
                MFSnsAuthListener listener = new MFSnsAuthListener() {

                    @Override
                    public void onSucceeded(Context arg0, MFSnsUser user) {
                        // 处理授权成功的逻辑
                        LoginActivity.this.user = user;
                        AccountUtils.checkBind(LoginActivity.this, LoginActivity.this.user, 3, loginResult);
                    }
                };
                ssoLogin = new MFSnsSSOLogin();
                ssoLogin.SSOLogin(this, 3, listener);
            }
        } else {
            MFSnsAuthListener listener = new MFSnsAuthListener() {

                @Override
                public void onSucceeded(Context arg0, MFSnsUser user) {
                    // 处理授权成功的逻辑
                    LoginActivity.this.user = user;
                    AccountUtils.checkBind(LoginActivity.this, LoginActivity.this.user, 3, loginResult);
                }
            };
            ssoLogin = new MFSnsSSOLogin();
            ssoLogin.SSOLogin(this, 3, listener);
        }
    }

    /**
     * 获取用户积分信息
     */
    private void getUserScore() {
        // Needs a logged-in account, because the session id from getLoginAccount is sent along
        // with the request.
        String url = Urls.GET_USER_SCORE + "?userId=" + AccountUtils.getUserID(this);
        CacheParams params = new CacheParams(1, 3600, true);// 缓存设置
        HttpJsonToObjectUtils.RequestT(getApplicationContext(), url, UserScore.class, AccountUtils.getLoginAccount(this)
                .getSessionId(), params, new HttpJsonToObjectUtils.HttpToObjectHelper() {

            @Override
            public void onSuccess(final int statusCode, final Json2Object json2Object) {
                super.onSuccess(statusCode, json2Object);
                // hasGetScore is saved under "score_state" in "score_preference", then message 20
                // is posted on the event bus so listeners can re-read it.
                if (json2Object != null && !json2Object.equals("")) {
                    UserScore userScore = (UserScore) json2Object.getData();
                    if (userScore != null) {
                        int score_state = userScore.getHasGetScore();
                        // 用户当日是否已经领取积分
                        PreferencesUtils.setPreferences(LoginActivity.this, "score_preference", "score_state",
                                score_state);
                    }
                    Message msg = Message.obtain();
                    msg.what = 20;
                    BusProvider.getEventBusInstance().post(msg);
                }
            }

            @Override
            public void onFailure(final Context context, final String errorContent) {
                super.onFailure(context, errorContent);
            }
        });
    }

    /**
     * 重新登陆
     */
    private void reLogin() {
        // Reads the captcha field of the newest dialog view; an empty entry only shows a toast and
        // the dialog stays open.
        if (TextUtils.isEmpty(txt_captcha.getText().toString())) {
            ToastUtils.show(this, "请输入验证码");
        } else {
            login(txt_captcha.getText().toString(), cookie);
        }
    }

    /**
     * 获取验证码图片
     */
    private void getCaptchaPic() {
        // Network I/O runs on a new thread; the bitmap reaches the UI only through handler, and
        // the cookie field is written on this thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpGet httpRequest = new HttpGet("https://captcha.beauty-portal.example/captcha/v.jpg?" +
                            "req_enc=utf-8&resp_enc=utf-8");
                    httpRequest.addHeader("User-Agent", "PCGroup Android APP");
                    httpRequest.addHeader("Accept-Encoding", "gzip, deflate");
                    HttpParams params = new BasicHttpParams();
                    SchemeRegistry schReg = new SchemeRegistry();
                    schReg.register(new Scheme("http", PlainSocketFactory
                            .getSocketFactory(), 80));
                    schReg.register(new Scheme("https", SSLSocketFactory
                            .getSocketFactory(), 443));
                    ClientConnectionManager conman = new ThreadSafeClientConnManager(
                            params, schReg);
                    DefaultHttpClient httpClient = new DefaultHttpClient(conman, params);
                    HttpResponse httpResponse = httpClient.execute(httpRequest);
                    // Responses other than 200 are ignored: the image and cookie keep their old
                    // values.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        Header cookieHeader = httpResponse.getFirstHeader("Set-Cookie");
                        // Keeps only the first name=value pair of the header, for example
                        // "sid=abc; Path=/" gives "sid=abc".
                        cookie = cookieHeader.getValue().split(";")[0].trim();
                        Message message = new Message();
                        message.what = 1;
                        // The stream is decoded before close(); decodeStream can return null,
                        // which clears the image view.
                        message.obj = BitmapFactory.decodeStream(inputStream);
                        handler.sendMessage(message);
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Runs on the main thread and applies what 1 messages from getCaptchaPic to the current
     * captcha image view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                img_captcha.setImageBitmap((Bitmap) msg.obj);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the SDK only after a Sina or QQ SSO login has created ssoLogin; super is
        // not called.
        if (ssoLogin != null) {
            ssoLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 关闭Toast
        ToastUtils.onActivityPaused();
        Mofang.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        CountUtils.incCounterAsyn(998, "", Count.DEVIEC_ID);
        Mofang.onResume(this, "登录");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
