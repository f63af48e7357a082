/*
 * Lets a logged-in user change their password. The screen shows a captcha image from the server,
 * checks input as each field gains focus, and posts the change together with the session and
 * captcha cookies. getCaptcha runs on a worker thread: it stores the captcha cookie in a field and
 * passes the decoded bitmap to handler, which shows it on the UI thread. commit depends on that
 * cookie, so a fresh captcha is fetched on create, when tv_next is tapped and after any failed
 * submit. After a successful change the account is logged out, local data is cleared and the login
 * screen opens.
 */
package cn.com.syrerel.yimei.module.setting;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.YiMeiApp;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.module.infocenter.InfoCenterFragment;
import cn.com.syrerel.yimei.module.infocenter.LoginActivity;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.AsyncDownloadUtils;
import cn.com.syrerel.yimei.utils.MD5;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;
import cn.com.syrerel.yimei.utils.ValidateUtils;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.IntentUtils;
import com.android.common.util.PreferencesUtils;
import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.activity.MFSnsSelectPlatformActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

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
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordActivity extends CustomActionBarActivity implements View.OnClickListener {
    private EditText et_old_pwd, et_new_pwd, et_ensure_pwd;
    private TextView tv_pwd_check;
    private EditText et_input_identifyingcode;
    private ImageView iv_et_input_identifyingcode;
    /**
     * The "name=value" pair from the captcha response's first Set-Cookie header. It is null until
     * a captcha download succeeds, and each new download replaces it.
     */
    private String cookie;
    private TextView tv_next;
    private Button btn_sumbit;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread. Worker threads post here to touch views.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // decodeStream can return null, and setImageBitmap(null) then clears the captcha
                // image.
                iv_et_input_identifyingcode.setImageBitmap((Bitmap) msg.obj);
            }else if(msg.what == 2){
                onBackPressed();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_update_password_layout);
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("修改密码");
        actionBar.showLeftButton();
        initView();
        setListeners();
        // Runs after initView so the ImageView field is set before the worker thread's bitmap
        // reaches handler.
        getCaptcha();

    }

    private void setListeners() {
        tv_next.setOnClickListener(this);
        btn_sumbit.setOnClickListener(this);
        // Focusing the old password field only refreshes the strength label; no check is made
        // here.
        et_old_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    checkPwGrade();
                }
            }
        });

        // An old password that is typed in is hashed with MD5 and compared with the stored account
        // password. A mismatch shows a toast and skips the strength refresh. An empty old password
        // skips the check.
        et_new_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if(!TextUtils.isEmpty(et_old_pwd.getText().toString())){
                        String pwTemp = et_old_pwd.getText().toString();
                        String password = MD5.digest2Str(pwTemp);
                        if (!password.equals(AccountUtils.getLoginAccount(UpdatePasswordActivity.this).getPassword())) {
                            ToastUtils.show(UpdatePasswordActivity.this, "当前密码错误");
                            return;
                        }
                    }
                    checkPwGrade();
                }
            }
        });
        // Same old-password check, then a 6–16 character rule on the new password. For example,
        // "abc12" (5 chars) shows the length toast and leaves the label as it was. An empty new
        // password goes straight to checkPwGrade, which then hides the label.
        et_ensure_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if(!TextUtils.isEmpty(et_old_pwd.getText().toString())){
                        String pwTemp = et_old_pwd.getText().toString();
                        String password = MD5.digest2Str(pwTemp);
                        if (!password.equals(AccountUtils.getLoginAccount(UpdatePasswordActivity.this).getPassword())) {
                            ToastUtils.show(UpdatePasswordActivity.this, "当前密码错误");
                            return;
                        }
                    }
                    if (!TextUtils.isEmpty(et_new_pwd.getText().toString())) {
                        if (et_new_pwd.getText().length() < 6 || et_new_pwd.getText().length() > 16) {
                            ToastUtils.show(UpdatePasswordActivity.this, "密码至少6个字符，最多16个字符");
                        }else{
                            checkPwGrade();
                        }
                    }else{
                        checkPwGrade();
                    }

                }
            }
        });
        // Runs the checks in a fixed order (old password, new length, confirm length, match) and
        // reports only the first failure. The strength label is refreshed only when all of them
        // pass.
        et_input_identifyingcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if(!TextUtils.isEmpty(et_old_pwd.getText().toString())){
                        String pwTemp = et_old_pwd.getText().toString();
                        String password = MD5.digest2Str(pwTemp);
                        if (!password.equals(AccountUtils.getLoginAccount(UpdatePasswordActivity.this).getPassword())) {
                            ToastUtils.show(UpdatePasswordActivity.this, "当前密码错误");
                            return;
                        }
                    }
                    if (!TextUtils.isEmpty(et_new_pwd.getText().toString())
                            && (et_new_pwd.getText().length() < 6 || et_new_pwd.getText().length() > 16)) {
                        ToastUtils.show(UpdatePasswordActivity.this, "密码至少6个字符，最多16个字符");
                    } else if (!TextUtils.isEmpty(et_ensure_pwd.getText().toString())
                            && (et_ensure_pwd.getText().length() < 6 || et_ensure_pwd.getText().length() > 16)) {
                        ToastUtils.show(UpdatePasswordActivity.this, "密码至少6个字符，最多16个字符");
                    } else if(!et_ensure_pwd.getText().toString().equals(et_new_pwd.getText().toString())){
                        ToastUtils.show(UpdatePasswordActivity.this, "两次密码不一致，请重新输入");
                    } else{
                        checkPwGrade();
                    }

                }
            }
        });

    }

    /**
     * 验证密码等级
     */
    private void checkPwGrade() {
        // The label is shown only when both fields are filled, each is 6–24 characters long and
        // they are identical. If both are filled but differ, the label keeps its previous
        // visibility and text.
        if (!TextUtils.isEmpty(et_new_pwd.getText().toString()) && !TextUtils.isEmpty(et_ensure_pwd.getText().toString())) {// 新密码和确认密码都输入，且两者相等才验证密码等级
            if (et_new_pwd.getText().toString().length() >= 6 && et_new_pwd.getText().toString().length() <= 24
                    && et_ensure_pwd.getText().toString().length() >= 6 && et_ensure_pwd.getText().toString().length() <= 24
                    && et_ensure_pwd.getText().toString().equals(et_new_pwd.getText().toString())) {
                tv_pwd_check.setVisibility(View.VISIBLE);
                // 1 maps to low, 2 to medium and 3 or more to high. Any other value makes the
                // label visible but leaves its previous text.
                int mode = ValidateUtils.validatePwGrade(et_ensure_pwd.getText().toString());
                if (mode == 1) {// 等级为1
                    tv_pwd_check.setText(Html.fromHtml("等级" + "<font color='red'>" + "低" + "</font>"));
                } else if (mode == 2) {// 等级为2
                    tv_pwd_check.setText(Html.fromHtml("等级" + "<font color='red'>" + "中" + "</font>"));
                } else if (mode >= 3) {// 等级高于2
                    tv_pwd_check.setText(Html.fromHtml("等级" + "<font color='red'>" + "高" + "</font>"));
                }
            }
        } else {// 有一个不填就隐藏
            tv_pwd_check.setVisibility(View.GONE);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView() {
        et_old_pwd = (EditText) findViewById(R.id.et_old_password);
        et_new_pwd = (EditText) findViewById(R.id.et_new_password);
        et_ensure_pwd = (EditText) findViewById(R.id.et_ensure_password);
        tv_pwd_check = (TextView) findViewById(R.id.tv_pwd_check);
        et_input_identifyingcode = (EditText) findViewById(R.id.et_input_identifyingcode);
        iv_et_input_identifyingcode = (ImageView) findViewById(R.id.iv_identifyingcode);
        tv_next = (TextView) findViewById(R.id.tv_next);
        btn_sumbit = (Button) findViewById(R.id.btn_sumbit);
    }

    @Override
    public void onClick(View v) {
        // Tapping tv_next fetches a new captcha; the submit button runs commit. Other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.tv_next:
                getCaptcha();
                break;
            case R.id.btn_sumbit:
                commit();
                break;
            default:
                break;

        }
    }

    /**
     * 提交保存
     */
    private void commit() {
        // validateData shows its own toast on failure, so commit simply does nothing in that case.
        if (validateData()) {
            Map<String, String> headers = new HashMap<String, String>();
            // The session id of the stored account and the captcha cookie are joined into one
            // Cookie header, so the server can match the typed captcha to the image it sent.
            headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + AccountUtils.getLoginAccount(this).getSessionId()
                    + ";" + cookie);
            RequestParams params = new RequestParams();
            params.put("captcha", et_input_identifyingcode.getText().toString());
            // The raw field text is sent. The MD5 digest is used only for the local comparison.
            params.put("password", et_old_pwd.getText().toString());
            params.put("newPassword", et_new_pwd.getText().toString());
            params.put("newPasswordConfirm", et_ensure_pwd.getText().toString());
            AsyncHttpClient.getHttpClientInstance().post(this,
                    Urls.CHANGE_PASSWORD + "?req_enc=utf-8&resp_enc=utf-8", headers, params, null,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            super.onSuccess(statusCode, content);
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                // A status of 0 means success. Any other status shows the server's
                                // desc text and fetches a new captcha for the retry.
                                if (jsonObject.optInt("status") == 0) {
                                    ToastUtils.show(UpdatePasswordActivity.this, "修改成功");
                                    // Runs one second later on the UI thread, through handler.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 退出登录
                                            AccountUtils.loginOut(UpdatePasswordActivity.this);
                                            // 清空当前收藏列表
                                            deleteFile("interest");
                                            deleteFile(Config.Did_item);
                                            // 清除缓存的用户头像
                                            PreferencesUtils.clearPreference(UpdatePasswordActivity.this,
                                                    "headurlfile");
                                            // 清除当前积分值
                                            PreferencesUtils
                                                    .clearPreference(UpdatePasswordActivity.this, "score_preference");
                                            // Resets static state shared with other screens, so
                                            // they no longer show the old account's data.
                                            InfoCenterFragment.isDefaultIcon = false;
                                            Config.didItemList.clear();
                                            Config.interestList.clear();
                                            MFSnsSelectPlatformActivity.isLogin = false;
                                            // This Message goes to the app-wide event bus, not to
                                            // handler, so its what value of 1 is unrelated to the
                                            // captcha message.
                                            Message message = Message.obtain();
                                            message.what = 1;
                                            BusProvider.getEventBusInstance().post(message);

                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("class", YimeiMainTabActivity.class);
                                            // The new password is read from the field when the
                                            // Runnable runs, one second after the response
                                            // arrives.
                                            bundle.putString("password", et_new_pwd.getText().toString());
                                            //跳转到登录
                                            IntentUtils.startActivity(UpdatePasswordActivity.this,
                                                    LoginActivity.class,bundle);
                                            // The result is set before finish so the calling
                                            // activity receives RESULT_OK.
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }, 1000);

                                } else {
                                    ToastUtils.show(UpdatePasswordActivity.this, jsonObject.optString("desc"));
                                    getCaptcha();
                                }
                            } catch (JSONException e) {

                                // A body that is not valid JSON is only logged. No toast is shown
                                // and no new captcha is fetched.
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            // Network or HTTP errors go to the shared exception handler, then a
                            // new captcha and cookie are fetched.
                            AsyncDownloadUtils.exceptionHandler(YiMeiApp.mAppContext, error);
                            getCaptcha();
                        }

                    });
        }
    }

    private boolean validateData() {
        boolean flag = false;

        // Any empty field gives one "please complete the information" toast and stops before the
        // other checks.
        if (TextUtils.isEmpty(et_old_pwd.getText()) || TextUtils.isEmpty(et_new_pwd.getText())
                || TextUtils.isEmpty(et_ensure_pwd.getText()) || TextUtils.isEmpty(et_input_identifyingcode.getText())) {
            ToastUtils.show(this, "请补全信息");
            return false;
        }
        // Always true at this point, because an empty old password has already returned false.
        if(!TextUtils.isEmpty(et_old_pwd.getText().toString())){
            String pwTemp = et_old_pwd.getText().toString();
            String password = MD5.digest2Str(pwTemp);
            // The stored account password is compared against the MD5 digest string, never against
            // the raw text.
            if (!password.equals(AccountUtils.getLoginAccount(this).getPassword())) {
                ToastUtils.show(this, "当前密码错误，请重新输入");
                return false;
            }
        }
        // Both limits are inclusive: 6 and 16 characters pass, 5 and 17 fail. checkPwGrade allows
        // up to 24 for the label, but submission stops at 16.
        if (et_new_pwd.getText().length() < 6 || et_new_pwd.getText().length() > 16) {
            ToastUtils.show(this, "密码至少6个字符，最多16个字符");
            return false;
        }
        // The match check runs only after the length check passes, so a too-short mismatched pair
        // reports the length first.
        if (!et_ensure_pwd.getText().toString().equals(et_new_pwd.getText().toString())) {
            ToastUtils.show(this, "两次密码不一致，请重新输入");
            return false;
        }
        flag = true;

        return flag;
    }

    private void getCaptcha() {
        // Each call starts its own thread. If two downloads overlap, the one that finishes last
        // sets both the cookie and the image.
        new Thread() {
            public void run() {

                try {
                    HttpGet request = new HttpGet("http://captcha.example/captcha/v.jpg?req_enc=utf-8&resp_enc=utf-8");
                    request.addHeader("User-Agent", "PCGroup Android APP");
                    request.addHeader("Accept-Encoding", "gzip, deflate");
                    HttpParams params = new BasicHttpParams();
                    // Each fetch builds a new client with its own scheme registry, using http on
                    // port 80 and https on port 443.
                    SchemeRegistry schReg = new SchemeRegistry();
                    schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                    schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
                    ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
                    DefaultHttpClient httpClient = new DefaultHttpClient(conMgr, params);
                    HttpResponse response = httpClient.execute(request);
                    // Any non-200 response is dropped silently, and the previous image and cookie
                    // stay in place.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream input = response.getEntity().getContent();
                        // If no Set-Cookie header is present, getValue below throws. The generic
                        // catch then logs it and the image is not updated.
                        Header header = response.getFirstHeader("Set-Cookie");

                        // Keeps only the text before the first ';'. For example, "SID=abc; Path=/"
                        // becomes "SID=abc".
                        cookie = header.getValue().split(";")[0].trim();
                        Message msg = new Message();
                        msg.what = 1;
                        // The cookie is assigned before the bitmap is posted, so the cookie
                        // already matches the image when it appears.
                        msg.obj = BitmapFactory.decodeStream(input);
                        handler.sendMessage(msg);
                        // The stream is closed only after decoding has read it completely.
                        input.close();
                    }

                } catch (IOException e) {

                    e.printStackTrace();
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause is reported to ToastUtils and to Mofang analytics after the superclass has paused.
        ToastUtils.onActivityPaused();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the simple class name to Mofang as the page name, paired with the onPause call
        // above.
        Mofang.onResume(this, getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
