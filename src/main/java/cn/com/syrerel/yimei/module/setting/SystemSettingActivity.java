/*
 * Drives the settings screen: each row click is routed through onClick to clearing caches, the
 * account-safety screen, feedback, about, or logout. Cache clearing goes through a confirm dialog
 * to cleanCache, which empties the article table, shows mPd and hands ccHandler to CacheUtil so
 * the reply can close the spinner and reset the size label. Logout confirms through a
 * NiftyDialogBuilder, then wipes per-user files, preferences and static lists and posts a message
 * on the event bus. isSettingToLogin links the account row, the login screen and onResume, so a
 * user sent to log in first lands on the account-safety screen when they return logged in.
 */
package cn.com.syrerel.yimei.module.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.common.db.DataBaseManager;
import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.niftyDialog.NiftyDialogBuilder;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.module.infocenter.InfoCenterFragment;
import cn.com.syrerel.yimei.module.infocenter.LoginActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.CacheUtil;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.util.IntentUtils;
import com.android.common.util.PreferencesUtils;
import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.activity.MFSnsSelectPlatformActivity;

/**
 * 系统设置
 */
public class SystemSettingActivity extends CustomActionBarActivity implements View.OnClickListener {
    private RelativeLayout rl_clearcache;
    private RelativeLayout rl_accountsafe;
    private RelativeLayout rl_feedback;
    private RelativeLayout rl_aboutus;
    private RelativeLayout rl_edition;
    private Button bt_logout;
    private TextView tv_cachedata;
    private TextView tv_edition;

    private ProgressDialog mPd;

    /**
     * Set only when the account row sends a logged-out user to LoginActivity; onResume reads and
     * clears it.
     */
    private boolean isSettingToLogin = false;

    /**
     * Handles any message the same way without checking what, and reads mPd, so it depends on
     * cleanCache assigning mPd before passing this handler on.
     */
    @SuppressLint("HandlerLeak")
    private Handler ccHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mPd.cancel();
            // The label is set to a fixed zero rather than measured again with
            // CacheUtil.getAllCacheSize.
            tv_cachedata.setText("0.0M");
            Toast.makeText(SystemSettingActivity.this, "清除缓存成功!", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_setting);
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("系统设置");
        actionBar.showLeftButton();
        initView();
        initData();
        // initView has to run before initData and getVersion, because both write to text views
        // that it looks up.
        getVersion();
        setListener();
    }

    private void initData() {
        // The size comes back as a string and only gets an M suffix appended here.
        String cacheData = CacheUtil.getAllCacheSize(this);
        tv_cachedata.setText(cacheData + "M");
    }

    private void initView() {
        rl_clearcache = (RelativeLayout) findViewById(R.id.rlayout_clear_cache);
        rl_accountsafe = (RelativeLayout) findViewById(R.id.rlayout_account_safe);
        rl_feedback = (RelativeLayout) findViewById(R.id.rlayout_feedback);
        rl_aboutus = (RelativeLayout) findViewById(R.id.rlayout_about_us);
        rl_edition = (RelativeLayout) findViewById(R.id.rlayout_now_edition);
        bt_logout = (Button) findViewById(R.id.logout);
        tv_cachedata = (TextView) findViewById(R.id.tv_cache);
        tv_edition = (TextView) findViewById(R.id.tv_edition);
        // Hidden here for the first frame; onResume checks login again and toggles the button on
        // each return.
        if (!AccountUtils.isLogin(this)) {
            bt_logout.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        rl_clearcache.setOnClickListener(this);
        rl_accountsafe.setOnClickListener(this);
        rl_feedback.setOnClickListener(this);
        rl_aboutus.setOnClickListener(this);
        rl_edition.setOnClickListener(this);
        bt_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlayout_clear_cache:
                cacheClean();
                break;
            case R.id.rlayout_account_safe:
                // Logged-in users go straight to the account-safety screen with request code 0;
                // others are sent to login, and the flag defers the redirect to onResume.
                if (AccountUtils.isLogin(this)) {
                    IntentUtils.startActivityForResult(this, AccountSafeActivity.class, null, 0);
                } else {
                    isSettingToLogin = true;
                    IntentUtils.startActivity(this, LoginActivity.class, null);
                }

                break;
            case R.id.rlayout_feedback:
                IntentUtils.startActivity(this, FeedbackActivity.class, null);

                break;
            case R.id.rlayout_about_us:
                IntentUtils.startActivity(this, AboutActivity.class, null);
                break;
            case R.id.logout:
                logout();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK closes this screen whatever the request code; in this class only
        // AccountSafeActivity is started for a result, both times with code 0.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    private void logout() {
        // isFinishing keeps the dialog from being shown on an activity that is already closing.
        if (this == null || isFinishing()) {
            return;
        }
        final NiftyDialogBuilder mDialog = new NiftyDialogBuilder(this, R.style.dialog_untran, false);
        mDialog.withMessage("您确定要退出当前帐号吗？").
                withButton1Text(getString(R.string.cancle)).
                withButton2Text(getString(R.string.sure)).
                setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                }).
                setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Local cleanup runs only when loginOut reports success; on failure the
                        // dialog is just dismissed and the user stays on this screen.
                        boolean isLoginout = AccountUtils.loginOut(getApplicationContext());
                        if (isLoginout) {
                            deleteFile("interest");//退出当前帐号需要删除用户的感兴趣标签数据
                            deleteFile(Config.Did_item);//退出当前用户需要删除用户出现的专辑数据
                            PreferencesUtils.clearPreference(SystemSettingActivity.this, "headurlfile");
                            PreferencesUtils.clearPreference(SystemSettingActivity.this, "score_preference");
                            // Static fields and lists live as long as the process, so they are
                            // reset here or they would keep the previous user's values.
                            InfoCenterFragment.isDefaultIcon = false;
                            Config.didItemList.clear();
                            Config.interestList.clear();
                            MFSnsSelectPlatformActivity.isLogin = false;
                            ToastUtils.show(getApplicationContext(), "注销成功", Toast.LENGTH_SHORT);
                            // A message with what 1 goes on the shared event bus for its
                            // subscribers; onBackPressed then leaves the settings screen.
                            Message message = Message.obtain();
                            message.what = 1;
                            BusProvider.getEventBusInstance().post(message);
                            onBackPressed();
                        }
                        mDialog.dismiss();
                    }
                }).
                show();
    }

    private void cacheClean() {
        if (this == null || this == null) {
            return;
        }
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("清除缓存")
                .setMessage("你确定清除所有缓存吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        cleanCache();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog cacheDialog = alertBuilder.create();
        cacheDialog.show();
    }

    /**
     * 清除缓存
     */
    private void cleanCache() {
        // The article table is emptied before the spinner appears, and mPd is created before
        // clearAllCache so ccHandler never finds it unset.
        clearCommentData();//清除评论本地数据
        mPd = new ProgressDialog(this);
        mPd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPd.setTitle("请稍候");
        mPd.setMessage("正在清除缓存...");
        mPd.show();
        CacheUtil.clearAllCache(this, getSupportFragmentManager(), ccHandler);
    }

    protected void clearCommentData() {
        // Uses the shared DataBaseManager instance and closes it right after clearing the article
        // table.
        DataBaseManager dbManager = DataBaseManager.getInstance();
        dbManager.clearTable("article");
        dbManager.close();
    }

    /**
     * 得到当前应用版本
     */
    public void getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            // The label shows versionName with a V prefix; any exception, such as a failed package
            // lookup, is printed and leaves the label as laid out.
            String version = info.versionName;
            // 将当前版本在设置界面上显示
            tv_edition.setText("V" + version);
        } catch (Exception e) {
            e.printStackTrace();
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
        // The flag is cleared before relaunching so a later resume does not open
        // AccountSafeActivity again; if the user came back still logged out, it stays set and a
        // later logged-in resume still redirects.
        if (isSettingToLogin && AccountUtils.isLogin(this)) {//如果是从login那回来的，就跳到accoutnsafe
            isSettingToLogin = false;
            IntentUtils.startActivityForResult(this, AccountSafeActivity.class, null, 0);
        }
        // Logout visibility follows login state on every resume, since login or logout can happen
        // on other screens.
        if (!AccountUtils.isLogin(this)) {
            bt_logout.setVisibility(View.GONE);
        } else {
            bt_logout.setVisibility(View.VISIBLE);
        }

        // Tags the screen with the simple class name SystemSettingActivity, pairing with
        // Mofang.onPause in onPause.
        Mofang.onResume(this, getClass().getSimpleName());
    }
}
