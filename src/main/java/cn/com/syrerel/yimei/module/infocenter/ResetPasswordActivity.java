/*
 * Drives a three-step password reset for a phone number. Step 1 sends an SMS code, then verifies
 * the typed code and keeps the token the server returns. Step 2 posts the new password with that
 * token, an image captcha and the cookie captured when the captcha image was downloaded. Step 3
 * only closes the screen. currentStep decides which panel hideOrShowUI shows and which action the
 * commit button runs, and it only advances inside success callbacks. Background threads download
 * the captcha image and run the resend countdown, and they hand their results to the UI thread
 * through handler.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.utils.RegisterService;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;
import com.velrelin.android.basic.Mofang;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class ResetPasswordActivity extends CustomActionBarActivity implements View.OnClickListener {

    private ImageView iv_reset_state;
    private TextView tv_reset_step1, tv_reset_step2, tv_reset_step3, tv_getcaptcha_txt;
    private EditText et_register_editText_phone, et_reset_identifying_code, et_reset_pwd, et_reset_confirmpwd, et_input_identifyingcode;
    private Button btn_commitn;
    private LinearLayout ll_reset_state1, ll_reset_state2, ll_reset_state3;
    private ImageView iv_identifyingcode;
    /**
     * Holds 1, 2 or 3. It starts at 1, is raised only by the step1 and step2 success callbacks,
     * and is never lowered.
     */
    private int currentStep = 1;

    /**
     * Filled from the message field of the step-1 response and sent as the token parameter in
     * step2. It stays null until step 1 succeeds.
     */
    private String token;
    /**
     * Session cookie in name=value form. The captcha download thread writes it each time an image
     * loads, and step2 sends it as the Cookie header, so the reset request carries the same
     * session as the image download.
     */
    private String cookie;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_resetpswd);
        // initView must run before setListener, because the listeners are attached to the views it
        // looks up. hideOrShowUI then shows the step-1 panel, since currentStep starts at 1.
        initView();
        setListener();
        hideOrShowUI();
    }

    private void initView() {
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText(R.string.resetpswd);
        actionBar.showLeftButton();


        iv_reset_state = (ImageView) findViewById(R.id.iv_reset_state);
        btn_commitn = (Button) findViewById(R.id.btn_commitn);

        ll_reset_state1 = (LinearLayout) findViewById(R.id.ll_reset_state1);
        tv_reset_step1 = (TextView) findViewById(R.id.tv_reset_step1);
        et_register_editText_phone = (EditText) findViewById(R.id.et_register_editText_phone);
        tv_getcaptcha_txt = (TextView) findViewById(R.id.tv_getcaptcha_txt);
        et_reset_identifying_code = (EditText) findViewById(R.id.et_reset_identifying_code);

        ll_reset_state2 = (LinearLayout) findViewById(R.id.ll_reset_state2);
        tv_reset_step2 = (TextView) findViewById(R.id.tv_reset_step2);
        et_reset_pwd = (EditText) findViewById(R.id.et_reset_pwd);
        et_reset_confirmpwd = (EditText) findViewById(R.id.et_reset_confirmpwd);
        et_input_identifyingcode = (EditText) findViewById(R.id.et_input_identifyingcode);
        iv_identifyingcode = (ImageView) findViewById(R.id.iv_identifyingcode);

        ll_reset_state3 = (LinearLayout) findViewById(R.id.ll_reset_state3);
        tv_reset_step3 = (TextView) findViewById(R.id.tv_reset_step3);
        // Starts the image captcha download as soon as the views exist, so an image and cookie are
        // ready by the time step 2 is shown.
        getCaptchaPic();
    }

    private void setListener() {
        tv_getcaptcha_txt.setOnClickListener(this);
        btn_commitn.setOnClickListener(this);
        iv_identifyingcode.setOnClickListener(this);
        // Warns on entering the confirm field if the first password is outside 6 to 16 characters.
        // This is only a toast; submission is still gated by validate2.
        et_reset_confirmpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus &&!TextUtils.isEmpty(et_reset_pwd.getText().toString())) {
                    if (et_reset_pwd.getText().length() < 6 || et_reset_pwd.getText().length() > 16) {
                        ToastUtils.show(ResetPasswordActivity.this, "密码至少6个字符，最多16个字符");
                    }
                }
            }
        });
        // On entering the image captcha field, checks both passwords once either one is filled.
        // Length is checked first, then equality, so at most one toast appears.
        et_input_identifyingcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus&&(!TextUtils.isEmpty(et_reset_pwd.getText().toString())||!TextUtils.isEmpty(et_reset_confirmpwd.getText().toString()))) {
                    if (et_reset_pwd.getText().length() < 6 || et_reset_pwd.getText().length() > 16 || et_reset_confirmpwd.getText().length() < 6 || et_reset_confirmpwd.getText().length() > 16) {
                        ToastUtils.show(ResetPasswordActivity.this, "密码至少6个字符，最多16个字符");
                    } else {
                        if (!et_reset_pwd.getText().toString().equals(et_reset_confirmpwd.getText().toString())) {
                            ToastUtils.show(ResetPasswordActivity.this, "两次密码不一致，请重新输入");
                        }
                    }
                }
            }
        });
        et_register_editText_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validates only when focus leaves a non-empty field, so an untouched field raises
                // no toast.
                if (!hasFocus && !TextUtils.isEmpty(et_register_editText_phone.getText())) {
                    validatePhone();

                }

            }
        });

    }


    /**
     * Shows exactly one of the three panels and its indicator image. Only the current step's label
     * is recolored and none is reset, so the labels of earlier steps keep the theme color.
     */
    private void hideOrShowUI() {
        if (currentStep == 1) {
            tv_reset_step1.setTextColor(getResources().getColor(R.color.theme));
            iv_reset_state.setBackgroundResource(R.mipmap.bg_pwd_logon1);
            ll_reset_state1.setVisibility(View.VISIBLE);
            ll_reset_state2.setVisibility(View.GONE);
            ll_reset_state3.setVisibility(View.GONE);
        } else if (currentStep == 2) {
            tv_reset_step2.setTextColor(getResources().getColor(R.color.theme));
            iv_reset_state.setBackgroundResource(R.mipmap.bg_pwd_logon2);
            ll_reset_state1.setVisibility(View.GONE);
            ll_reset_state2.setVisibility(View.VISIBLE);
            ll_reset_state3.setVisibility(View.GONE);
        } else if (currentStep == 3) {
            tv_reset_step3.setTextColor(getResources().getColor(R.color.theme));
            iv_reset_state.setBackgroundResource(R.mipmap.bg_pwd_logon3);
            ll_reset_state1.setVisibility(View.GONE);
            ll_reset_state2.setVisibility(View.GONE);
            ll_reset_state3.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the captcha image refreshes it. The SMS button needs a valid phone first. The
        // commit button runs the action for currentStep, after that step's validation.
        switch (v.getId()) {
            case R.id.iv_identifyingcode:
                getCaptchaPic();
                break;
            case R.id.tv_getcaptcha_txt:
                if (validatePhone()) {
                    getCaptcha();
                }
                break;
            case R.id.btn_commitn:
                switch (currentStep) {
                    case 1:
                        if (validatePhone() && validateCaptcha()) {
                            step1();
                        }
                        break;
                    case 2:
                        if (validate2()) {
                            step2();
                        }
                        break;
                    case 3:
                        // Step 3 needs no validation; the button only closes the screen.
                        step3();
                        break;
                }
        }
    }

    private void step1() {
        // Reuses getPhoneCaptcha with the entered SMS code to verify it. On success the panel
        // advances to step 2; on failure the server's message is shown and currentStep stays at 1.
        RegisterService.getPhoneCaptcha(et_register_editText_phone.getText().toString(), true, true, et_reset_identifying_code.getText().toString(), new RegisterService.RegisterListener() {
            @Override
            public void onSuccess(JSONObject success) {
                currentStep = 2;
                token = success.optString("message");//保存重置密码的Token
                hideOrShowUI();
            }

            @Override
            public void onFailure(int code, String content) {
                ToastUtils.show(ResetPasswordActivity.this, content, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Returns true only when all three step-2 fields are filled, both passwords have 6 to 16
     * characters, and the two match. For example, a 5-character password fails the length check.
     * Each failed check shows only its own toast.
     */
    private boolean validate2() {
        boolean isValid = false;
        if (TextUtils.isEmpty(et_reset_pwd.getText()) || TextUtils.isEmpty(et_reset_confirmpwd.getText()) || TextUtils.isEmpty(et_input_identifyingcode.getText())) {
            ToastUtils.show(this, "请填完信息");

        } else {
            if (et_reset_pwd.getText().length() < 6 || et_reset_pwd.getText().length() > 16 || et_reset_confirmpwd.getText().length() < 6 || et_reset_confirmpwd.getText().length() > 16) {
                ToastUtils.show(this, "密码至少6个字符，最多16个字符");
            } else {
                if (!et_reset_pwd.getText().toString().equals(et_reset_confirmpwd.getText().toString())) {
                    ToastUtils.show(this, "两次密码不一致，请重新输入");
                } else {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    private void step2() {
        Map<String, String> headers = new HashMap<String, String>();
        // cookie is the value taken from the captcha image response, so the reset request is sent
        // in the session where that captcha was issued.
        headers.put("Cookie", cookie);
        RequestParams params = new RequestParams();
        params.put("captcha", et_input_identifyingcode.getText().toString());
        params.put("password", et_reset_pwd.getText().toString());
        params.put("passwordConfirm", et_reset_confirmpwd.getText().toString());
        params.put("token", token);


        // The encoding flags go on the query string, while the form fields travel in params.
        AsyncHttpClient.getHttpClientInstance().post(this, Urls.RESET_PASSWORD + "?req_enc=utf-8&resp_enc=utf-8", headers, params, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Status 0 moves to step 3. Any other status shows desc and fetches a new
                    // captcha image, so the user retries with a fresh one.
                    if (jsonObject.optInt("status") == 0) {
                        currentStep = 3;
                        hideOrShowUI();
                    } else {
                        ToastUtils.show(ResetPasswordActivity.this, jsonObject.optString("desc"));
                        getCaptchaPic();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtils.show(ResetPasswordActivity.this, content);
                // Transport failures also refresh the captcha image before the user retries.
                getCaptchaPic();
            }
        });
    }

    private void step3() {
        finish();
    }

    private void getCaptcha() {
        // Disabled while a request is running, which prevents duplicate sends. Every failure path
        // below re-enables it, and on success the countdown re-enables it when it reaches 0.
        tv_getcaptcha_txt.setEnabled(false);

        RegisterService.confirmMobileNum(et_register_editText_phone.getText().toString(), new RegisterService.RegisterListener() {
            @Override
            public void onSuccess(JSONObject success) {
                // A successful confirmMobileNum is treated as the number being unregistered, so no
                // code is sent.
                ToastUtils.show(ResetPasswordActivity.this, "您未注册，不能重置密码");
                tv_getcaptcha_txt.setEnabled(true);
            }

            @Override
            public void onFailure(int code, String content) {
                // Only failure code 43 goes on to request the SMS code, with both flags false and
                // no code. Any other code just re-enables the button without a message.
                if (code == 43) {
                    RegisterService.getPhoneCaptcha(et_register_editText_phone.getText().toString(), false, false, null, new RegisterService.RegisterListener() {
                        @Override
                        public void onSuccess(JSONObject success) {
                            tv_getcaptcha_txt.setEnabled(false);
                            ToastUtils.show(getApplicationContext(), "验证码已发送", Toast.LENGTH_SHORT);
                            startCountdown(tv_getcaptcha_txt);
                        }

                        @Override
                        public void onFailure(int code, String content) {
                            ToastUtils.show(ResetPasswordActivity.this, content, Toast.LENGTH_SHORT);
                            tv_getcaptcha_txt.setEnabled(true);
                        }
                    });
                } else {
                    tv_getcaptcha_txt.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Context context, Throwable error, String content) {
                super.onFailure(context, error, content);
                tv_getcaptcha_txt.setEnabled(true);
            }
        });
    }

    private void getCaptchaPic() {
        // Runs on its own thread because Android forbids network calls on the main thread. The
        // bitmap is passed to handler instead of being set here, because views must be touched on
        // the UI thread.
        new Thread() {
            public void run() {
                try {
                    HttpGet request = new HttpGet("http://captcha.example/captcha/v.jpg?req_enc=utf-8&resp_enc=utf-8");
                    request.addHeader("User-Agent", "Sample Android APP");
                    request.addHeader("Accept-Encoding", "gzip, deflate");
                    HttpParams params = new BasicHttpParams();

                    SchemeRegistry schReg = new SchemeRegistry();
                    schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                    schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
                    // A new client and connection manager are built on every fetch.
                    ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

                    DefaultHttpClient httpClient = new DefaultHttpClient(conMgr, params);

                    HttpResponse response = httpClient.execute(request);
                    // Non-200 replies are ignored, leaving the previous image and cookie in place.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                        InputStream inputStream = response.getEntity().getContent();
                        //取头信息，保存验证码会话的Cookie

                        Header header = response.getFirstHeader("Set-Cookie");
                        // Keeps only the part before the first semicolon, dropping the cookie
                        // attributes. For example, "SESSION=abc; Path=/" becomes "SESSION=abc".
                        cookie = header.getValue().split(";")[0].trim();


                        Message msg = new Message();
                        msg.what = 2;
                        // The image is decoded here on the background thread, and the stream is
                        // closed only after the message is sent.
                        msg.obj = BitmapFactory.decodeStream(inputStream);

                        handler.sendMessage(msg);
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ;
        }.start();

    }

    // what == 1: 倒计时刷新；what == 2: 显示图片验证码
    Handler handler = new Handler() {
        // The handler is created while the activity is constructed on the main thread, so
        // handleMessage runs on the UI thread for messages from both worker threads.
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                tv_getcaptcha_txt.setText(msg.arg1 + "s后重新获取");
                // The final countdown message, with arg1 at 0, restores the button text and makes
                // the button clickable again.
                if (msg.arg1 == 0) {
                    tv_getcaptcha_txt.setEnabled(true);
                    tv_getcaptcha_txt.setText("点击获取验证码");
                }
            } else if (msg.what == 2) {
                iv_identifyingcode.setImageBitmap((Bitmap) msg.obj);
            }
        }
    };

    /**
     * Sends 61 messages with what=1, counting from 60 down to 0, one second apart, so the label
     * counts down for about a minute. The handler updates tv_getcaptcha_txt directly.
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

    private boolean validatePhone() {
        boolean isValid = false;
        if (et_register_editText_phone.getText().toString() == null || et_register_editText_phone.getText().toString().equals("")) {
            ToastUtils.show(this, "手机号必须输入");

        } else {

            // Requires the whole string to be a leading 1, then one or more digits from 3 to 8,
            // then nine digits. For example, 13812345678 matches as 1, then 3, then 812345678.
            String regExp = "^[1][3-8]+\\d{9}";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(et_register_editText_phone.getText().toString());
            if (!m.matches()) {
                ToastUtils.show(this, "请输入正确的手机号");

            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Only checks that the SMS code field is non-empty; whether the code is correct is decided by
     * the server in step1.
     */
    private boolean validateCaptcha() {
        boolean result = true;
        if (TextUtils.isEmpty((et_reset_identifying_code.getText().toString()))) {
            ToastUtils.show(this, "请输入验证码");

            result = false;
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // ToastUtils.onActivityPaused and Mofang.onPause are called after the base pause.
        ToastUtils.onActivityPaused();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Matches the Mofang call in onPause and passes this class's simple name.
        Mofang.onResume(this, getClass().getSimpleName());
    }
}
