/*
 * Shows a QR code for the app recommendation URL and lets the user share that URL through an
 * action-bar share button. The screen reuses a platform-selection share layout, moving its bottom
 * block to the top and hiding its share label, divider and cancel button. onCreate runs view
 * setup, data setup and QR rendering in that order, and the share flow reads the same url field.
 * The share listener records per-platform success events through Mofang, and the activity
 * lifecycle also reports pause and resume to it.
 */
package cn.com.syrerel.yimei.module.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.EncodingHandler;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.util.Logs;
import com.android.common.util.NetworkUtils;
import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InventFriendActivity extends CustomActionBarActivity implements View.OnClickListener {
    private RelativeLayout velrelin_bottom_layout;
    private TextView tv_share;
    private View view;
    private Button bt_cancel;
    private RelativeLayout erweima_rl;
    private ImageView iv_erweima;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Set once in initData and read by both the QR code and the share content, so it is null until
     * onCreate reaches initData.
     */
    private String url;

    /**
     * initView and initData must both run before showView, because showView needs iv_erweima and
     * url assigned. Otherwise it would hit a null view or encode a null URL.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrelin_weibo_select_platform_activity);
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("邀请好友");
        actionBar.showLeftButton();
        actionBar.showShareButton();
        initView();
        initData();
        showView();
    }

    /**
     * Any exception from encoding or display is caught and only printed, which leaves the image
     * view empty instead of crashing the screen.
     */
    private void showView() {
        try {
            Bitmap bitmap = EncodingHandler.createQRCode(url, 350);
            iv_erweima.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initData() {
        url = Urls.APP_RECOMMEND;
    }

    /**
     * The new WRAP_CONTENT params with ALIGN_PARENT_TOP replace whatever params the layout
     * declared for this block. That pins it to the top.
     */
    private void initView() {
        velrelin_bottom_layout = (RelativeLayout) findViewById(R.id.velrelin_bottom_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        velrelin_bottom_layout.setLayoutParams(params);

        tv_share = (TextView) findViewById(R.id.tv_share);
        tv_share.setVisibility(View.GONE);
        view = findViewById(R.id.view);
        view.setVisibility(View.GONE);
        bt_cancel = (Button) findViewById(R.id.velrelin_share_cancle);
        bt_cancel.setVisibility(View.GONE);
        iv_erweima = (ImageView) findViewById(R.id.tv_erweima);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * With no network, a toast is shown and the method returns before any share content or
     * listener is built.
     */
    @Override
    public void onSharePressed() {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.show(this, "未找到网络连接！", Toast.LENGTH_SHORT);
            return;
        }
        MFSnsShareContent content = new MFSnsShareContent();
        content.setWapUrl(url);
        // The title repeats the URL at the end, so platforms that only show the text still carry
        // the link.
        content.setTitle("我在使用“樱桃帮”，发现很多超值整形优惠和走在变美路上的朋友，你也一起来吧，点击以下地址下载：" + url);
        content.setUrl(url);

        // Each platform success callback reports a "share" event labelled with that platform.
        // onSucceeded and onRenrenSucceeded record nothing.
        MFSnsShareListener lisenter = new MFSnsShareListener() {

            @Override
            public void onTextSharedCopy(Context context) {
                copyLink(context, url);
            }

            @Override
            public void onTencentWeiBoSucceeded(Context context) {
                Mofang.onEvent(context, "share", "腾讯微博");
            }

            @Override
            public void onTencentQzoneSucceeded(Context context) {
                Mofang.onEvent(context, "share", "QQ空间");
            }

            @Override
            public void onSucceeded(Context context) {
            }

            @Override
            public void onSinaSucceeded(Context context) {
                Mofang.onEvent(context, "share", "新浪微博");
            }

            @Override
            public void onRenrenSucceeded(Context context) {
            }

            @Override
            public void onFailed(Context context, String message) {
                Logs.d("fuckshare", message);
            }

            @Override
            public void onWeiXinSucceeded(Context context) {
                Mofang.onEvent(context, "share", "微信好友");
            }

            @Override
            public void onTencentQQSucceeded(Context context) {
                Mofang.onEvent(context, "share", "QQ好友");
            }

            @Override
            public void onWeiXinFriendsSucceeded(Context context) {
                Mofang.onEvent(context, "share", "微信朋友圈");
            }

            @Override
            public void onPause(Context context) {
                Mofang.onPause((Activity) context);
            }

            @Override
            public void onResume(Context context) {
                Mofang.onResume((Activity) context, "文章页-分享页面");
            }

            // Runs the listener's default behaviour first and then reports the pause.
            @Override
            public void onSelectedPause(Context context) {
                super.onSelectedPause(context);
                Mofang.onPause((Activity) context);
            }

            // A toast appears only when the client is not installed. If it is installed but
            // unsupported, nothing is shown.
            @Override
            public void onWeiXinNoSupported(Context context, boolean isInstalled) {
                if (!isInstalled) {
                    ToastUtils.show(context, "请先安装微信客户端", Toast.LENGTH_SHORT);
                }
            }

        };


        MFSnsService.share1(this, url, content, lisenter);

    }

    /**
     * Places the trimmed text on the system clipboard and confirms with a toast. SuppressLint
     * silences the lint API-level warning for this clipboard class.
     */
    @SuppressLint("NewApi")
    public static void copyLink(Context context, String text) {
        ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text.trim());
        ToastUtils.show(context, "复制链接成功！", Toast.LENGTH_SHORT);
    }

    /**
     * The toast helper is told about the pause before Mofang, so toasts can be tied to the
     * activity state.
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
        Mofang.onResume(this, "邀请朋友");
    }
}
