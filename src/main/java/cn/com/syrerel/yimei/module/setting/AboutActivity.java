/*
 * Builds the about screen: a white action bar with a back button, the app version read from Env,
 * and one tappable text that opens FullScreenActivity on a fixed web address. onCreate finds the
 * views first, then fills the version and attaches the click listener, so both later steps rely on
 * initView having run. Results coming back from other activities are passed to the SSO login
 * helper once one exists. Each pause and resume is reported to the Mofang library, and pauses also
 * go to ToastUtils.
 */
package cn.com.syrerel.yimei.module.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.activity.FullScreenActivity;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.util.IntentUtils;
import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:关于我们页面
 */
public class AboutActivity extends CustomActionBarActivity implements View.OnClickListener {
    /**
     * The only view on this screen that gets a click listener; it opens the web page.
     */
    private TextView tv_wap;
    private MFSnsSSOLogin mSSOLogin;
    private ImageView iv_adduser;
    private TextView tv_edition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before getVersion and setListener because both use the fields it
        // fills. In the reverse order, setListener would dereference a null tv_wap, and getVersion
        // would only print the caught exception.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("关于我们");
        actionBar.showLeftButton();
        initView();
        getVersion();
        setListener();
    }

    private void setListener() {
        tv_wap.setOnClickListener(this);
    }

    private void initView() {
        tv_wap = (TextView) this.findViewById(R.id.wap_detail);
        tv_edition = (TextView) this.findViewById(R.id.tv_now_edition);
    }

    /**
     * Only wap_detail is registered with this listener, so any other id falls through and does
     * nothing. The address goes into the bundle under the key "url", and the bundle is handed with
     * the target class to IntentUtils.startActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wap_detail:
                String url = "http://www.beautyportal.example";
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                IntentUtils.startActivity(this, FullScreenActivity.class, bundle);
                break;
        }
    }

    // 关注我们
    private void attentionMe() {
        // 1为新浪微博
        boolean isAuthorized = MFSnsUtil.isAuthorized(this, 1);
        if (isAuthorized) {
            MFSnsUser user = MFSnsUtil.getOpenUser(this, 1);
            String token = user.getAccessToken();
            addAttention(token);
        } else {
            MFSnsAuthListener listener = new MFSnsAuthListener() {
                @Override
                public void onSucceeded(Context context, MFSnsUser user) {
                    MFSnsUser user1 = MFSnsUtil.getOpenUser(AboutActivity.this, 1);
                    String token = user1.getAccessToken();
                    addAttention(token);
                }
            };
            mSSOLogin = new MFSnsSSOLogin();
            // 1为新浪
            mSSOLogin.SSOLogin(this, 1, listener);
        }

    }

    Handler addAttentionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String toastinfo = "";
            int arg1 = msg.arg1;
            if (arg1 == 0) {
                toastinfo = "关注成功";
            } else if (arg1 == 1) {
                toastinfo = "已经添加过关注";
            } else {
                toastinfo = "关注失败";
            }
            ToastUtils.show(AboutActivity.this, toastinfo, Toast.LENGTH_SHORT);
        }
    };

    @SuppressLint("HandlerLeak")
    private void addAttention(final String access_token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = MFSnsUtil.addAttentionSina(access_token, getString(R.string.attentionym));
                Message msg = new Message();
                try {
                    JSONObject obj = new JSONObject(result);
                    String id = obj.optString("id");
                    if (id != null && !"".equals(id)) {
                        msg.arg1 = 0;
                    } else {
                        int error_code = obj.optInt("error_code");
                        if (error_code == 400) {
                            msg.arg1 = 1;
                        } else {
                            msg.arg1 = 2;
                        }
                    }
                } catch (JSONException e) {
                    msg.arg1 = 2;
                    e.printStackTrace();
                }
                addAttentionHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * mSSOLogin stays null until an SSO login is started from this activity, so until then results
     * reach only the superclass. Once it is set, every result is forwarded to it, whatever its
     * request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSSOLogin != null) {
            mSSOLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Prefixes the version with "V", so a versionName of "2.1" shows as "V2.1". Any exception,
     * such as the tv_edition view not being found, is printed and the text is left unchanged.
     */
    public void getVersion() {
        try {
            tv_edition.setText("V" + Env.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the pause to ToastUtils and to Mofang, pairing with the report in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ToastUtils.onActivityPaused();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is reported to Mofang under the class's simple name, here "AboutActivity".
        Mofang.onResume(this, this.getClass().getSimpleName());
    }
}
