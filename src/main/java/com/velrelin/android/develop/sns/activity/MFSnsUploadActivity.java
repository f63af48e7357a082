/*
 * Presents a compose screen that shares text, and optionally one image, to one of two microblog
 * platforms and reports the outcome. onCreate calls initView, which reads the "type", "content"
 * and "platform" intent extras, fills the views, sets the character budget and starts loading the
 * image. submit runs its checks and starts sendThread, which calls sendToPlatform off the main
 * thread, stores shareResult and posts to the doresult handler; the handler reports through the
 * static listener, shows a toast and closes the screen. The listener must be set through
 * setShareListener before the activity starts for any callback to fire.
 */
package com.velrelin.android.develop.sns.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsHttpUtil;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 上传微博界面 Activity
 */
public class MFSnsUploadActivity extends Activity {

    /**
     * Static, so it is shared by every instance of this screen; each lifecycle and result callback
     * checks it for null first.
     */
    private static MFSnsShareListener shareListener;

    private EditText contentEditText = null;
    private TextView countTextView = null;

    private String type;
    private MFSnsShareContent contentMessage;
    /**
     * Budget for the editable text; initView lowers it by the hidden content's length, and each
     * counter and the submit check compare against it.
     */
    private int contentlength = 140;

    private int platform;// 平台 新浪微博/腾讯微博

    private ImageView shareImage;
    /**
     * isHttpImage marks an image that must be downloaded first; submit refuses while it is true
     * and imageDownDone is still false.
     */
    private boolean isHttpImage = false;
    private boolean imageDownDone = false;

    private TextView tittleView;
    private TextView submit;

    private FrameLayout cancleLayout;
    private LinearLayout topLayout;

    public static void setShareListener(MFSnsShareListener shareListener) {
        MFSnsUploadActivity.shareListener = shareListener;
    }

    private ProgressBar weiboShareProgressBar = null;

    /**
     * 处理点击事件
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ids are resolved by name through MFSnsConfig, so the submit id is looked up again on
            // each click; both the back area and the outer top layer close the screen.
            int id = v.getId();
            if (id == MFSnsConfig.getIdByReflection(MFSnsUploadActivity.this, "id", "velrelin_weibo_share_activity_submit")) {
                submit();// 发送
            } else if (id == cancleLayout.getId()) {
                back();// 返回
            } else if (id == topLayout.getId()) {
                back();// 返回
            }
        }
    };

    /**
     * 初始化界面
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(MFSnsConfig.getIdByReflection(this, "layout", "velrelin_weibo_share_activity"));
        initView();
    }

    private void initView() {
        type = getIntent().getStringExtra("type");// 上传方式
        contentMessage = (MFSnsShareContent) getIntent().getSerializableExtra("content");
        // Defaults to -1; any value other than 2 gets the Sina title, but sendThread sends only
        // for 1 or 2, so other values leave shareResult null and end as a failure.
        platform = getIntent().getIntExtra("platform", -1);

        if (contentMessage != null) {
            // The hidden content is appended to the text on send, so it uses up part of the
            // budget; URLs in it are first replaced by the placeholder. If lengthOfQuanJiao
            // returned 30, the budget would drop from 140 to 110.
            if (contentMessage.getHideContent() != null && !contentMessage.getHideContent().equals("")) {
                contentlength = contentlength
                        - MFSnsUtil.lengthOfQuanJiao(replaceHttpAddress(contentMessage.getHideContent()));
            }
        }

        tittleView = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_title"));
        if (platform == 2) {
            tittleView.setText("腾讯微博");
        } else {
            tittleView.setText("新浪微博");
        }

        topLayout = (LinearLayout) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_top_trans_layout"));

        submit = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_weibo_share_activity_submit"));

        cancleLayout = (FrameLayout) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_back_layout"));

        shareImage = (ImageView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_share_image"));

        contentEditText = (EditText) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_weibo_share_activity_content"));

        weiboShareProgressBar = (ProgressBar) findViewById(MFSnsConfig.getIdByReflection(this, "id",
                "velrelin_weibo_share_refresh_loadprogress"));

        if (contentMessage != null) {
            contentEditText.setText(contentMessage.getContent());
        }

        if (contentMessage != null && contentMessage.getImage() != null && !"".equals(contentMessage.getImage())) {
            setImage(contentMessage.getImage());
        }

        countTextView = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_weibo_share_count"));
        // The initial counter uses the raw character count. For example, 150 characters against a
        // 140 budget shows "over by 10" in red; 100 characters shows 40 remaining in grey.
        int shareLength = contentEditText.getText().toString().length();
        if (shareLength > contentlength) {
            countTextView.setText("已超过" + (shareLength - contentlength) + "字");
            countTextView.setTextColor(Color.parseColor("#CF1111"));
        } else {
            countTextView.setText("还可以输入" + (contentlength - shareLength) + "字");
            countTextView.setTextColor(Color.parseColor("#B3B3B3"));
        }

        contentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Recomputed after every edit. Text over the budget is only flagged here; submit
                // is what rejects it.
                int shareLength = contentEditText.getText().toString().length();
                if (shareLength > contentlength) {
                    countTextView.setText("已超过" + (shareLength - contentlength) + "字");
                    countTextView.setTextColor(Color.parseColor("#CF1111"));

                } else {
                    countTextView.setText("还可以输入" + (contentlength - shareLength) + "字");
                    countTextView.setTextColor(Color.parseColor("#B3B3B3"));
                }

            }
        });

        submit.setOnClickListener(listener);
        topLayout.setOnClickListener(listener);
        cancleLayout.setOnClickListener(listener);

    }

    private void updateTextMum() {
        // This counter measures with lengthOfQuanJiao after URL replacement, so its figure can
        // differ from the raw length used by initView and submit.
        int shareLength = MFSnsUtil.lengthOfQuanJiao(replaceHttpAddress(contentEditText.getText().toString()));
        if ((contentlength - shareLength) < 0) {
            countTextView.setText("已超过" + (shareLength - contentlength) + "字");
            countTextView.setTextColor(Color.parseColor("#CF1111"));

        } else {
            countTextView.setText("还可以输入" + (contentlength - shareLength) + "字");
            countTextView.setTextColor(Color.parseColor("#B3B3B3"));

        }
    }

    /**
     * 请求上传
     */
    private void submit() {

        // Checks run in order; the first one that fails shows a toast and returns, leaving the
        // button enabled.
        if (!MFSnsHttpUtil.isNetworkAvailable(this)) {
            showToast("没有找到可用网络");
            return;
        }

        // 图片没有下载完成
        if ((isHttpImage) && !imageDownDone) {
            showToast("图片尚未下载完成，请稍等");
            return;
        }

        // The text is trimmed, so surrounding whitespace is not counted; 141 non-space characters
        // against a budget of 140 is rejected.
        if ((contentEditText.getText().toString() == null)
                || (contentEditText.getText().toString().trim().length() > contentlength)) {
            showToast("字数超过限制");
            return;
        }

        // Only the Tencent account is checked here; a missing Sina account makes sendToPlatform
        // return null, which the handler reports as a failure.
        if (platform == 2) {
            MFSnsUser user = MFSnsUtil.getOpenUser(this, platform);
            if (user == null) {
                showToast("分享失败！您未开通腾讯微博！");
                return;
            }
        }

        // The progress bar and the disabled button stay that way until doresult runs.
        weiboShareProgressBar.setVisibility(View.VISIBLE);
        submit.setEnabled(false);
        sendThread.start();
    }

    /**
     * Runs the network upload off the main thread. The result goes into the shareResult field, and
     * the message's obj is only a label the handler never reads.
     */
    private Thread sendThread = new Thread(new Runnable() {

        @Override
        public void run() {
            if (platform == 2) {
                shareResult = sendToPlatform(2);
            } else if (platform == 1) {
                shareResult = sendToPlatform(1);
            }
            Message msg = new Message();
            msg.obj = "shareResult";
            doresult.sendMessage(msg);
        }
    });

    private String shareResult;

    /**
     * The field is initialised while the activity is constructed on the main thread, so the
     * handler is bound to the main looper and handleMessage may touch views.
     */
    private Handler doresult = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            weiboShareProgressBar.setVisibility(View.GONE);
            submit.setEnabled(true);

            // 回调上传结果
            if ((shareListener != null)) {
                // The platform callback fires only when the result equals the literal
                // "mf_share_success"; platform 1 calls the Sina method and any other value calls
                // the Tencent one.
                if ("mf_share_success".equals(shareResult)) {
                    if (platform == 1) {
                        shareListener.onSinaSucceeded(MFSnsUploadActivity.this);
                    } else {
                        shareListener.onTencentWeiBoSucceeded(MFSnsUploadActivity.this);
                    }
                }
            }

            String result = "";
            // When type is "1", the success toast is replaced by the listener's onSuccess; any
            // other type shows the toast. Any non-success result, including null, shows the
            // failure toast, and back then closes the screen in every case.
            if (MFSnsShareListener.SHARE_RESULT_SUCCESS.equals(shareResult)) {
                if (!type.equals("1")) {
                    result = result + "分享成功";
                    showToast(result);// 分享成功提示
                } else if (shareListener != null) {
                    shareListener.onSuccess(MFSnsUploadActivity.this);
                }

            } else {
                result = result + "分享失败";
                showToast(result);// 分享失败提示
            }

            back();
        }
    };

    /**
     * 将内容中的网址替换为固定长度的占位文字
     */

    public String replaceHttpAddress(String needReplaceStr) {
        if (needReplaceStr != null && !needReplaceStr.equals("")) {
            String ragex = "(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*";
            Pattern pat = Pattern.compile(ragex);
            Matcher mat = pat.matcher(needReplaceStr);
            String retuStr = mat.replaceAll("此处一个长度十一的占位");
            return retuStr;
        } else {
            // Null or empty input is returned unchanged.
            return needReplaceStr;
        }
    }

    // type:1为新浪微博分享，2为腾讯微博分享

    private String sendToPlatform(int type) {

        // Without a stored account for this platform it returns null, which the handler treats as
        // a failure.
        MFSnsUser user = MFSnsUtil.getOpenUser(this, type);
        if (user == null) {
            return null;
        }

        String result = null;

        String editText = "";
        String hideContent = "";
        String image = "";
        String title = "";
        String url = "";

        // Each optional field defaults to "", so the concatenation below never inserts the word
        // "null".
        if (contentEditText.getText() != null) {
            editText = contentEditText.getText().toString();
        }

        if (contentMessage.getHideContent() != null) {
            hideContent = contentMessage.getHideContent().toString();
        }

        if (contentMessage.getImage() != null) {
            image = contentMessage.getImage().toString();
        }

        if (contentMessage.getTitle() != null) {
            title = contentMessage.getTitle().toString();
        }

        if (contentMessage.getUrl() != null) {
            url = contentMessage.getUrl().toString();
        }

        switch (type) {
            case 1:
                // Both cases have the same shape: a remote image is uploaded from the cache file,
                // and a local image from its own path.
                if ((contentMessage.getImage() != null) && !"".equals(contentMessage.getImage())) {
                    File uploadImage;
                    if (isHttpImage) {
                        uploadImage = new File(getCachUrl());
                    } else {
                        uploadImage = new File(contentMessage.getImage());
                    }
                    // The text sent is the edited text with the hidden content appended, which is
                    // why initView reserves budget for it.
                    result = MFSnsUtil.uploadWithPic(type, editText + hideContent, user.getAccessToken(), user.getOpenId(), uploadImage);
                } else {
                    result = MFSnsUtil.upload(type, editText + hideContent, user.getAccessToken(), user.getOpenId());
                }
                break;
            case 2:
                if ((contentMessage.getImage() != null) && !"".equals(contentMessage.getImage())) {
                    File uploadImage;
                    if (isHttpImage) {
                        uploadImage = new File(getCachUrl());
                    } else {
                        uploadImage = new File(contentMessage.getImage());
                    }
                    result = MFSnsUtil.uploadWithPic(type, editText + hideContent, user.getAccessToken(), user.getOpenId(), uploadImage);
                } else {
                    result = MFSnsUtil.upload(type, editText + hideContent, user.getAccessToken(), user.getOpenId());

                }
                break;

            default:
                break;
        }

        return result;
    }

    private void setImage(String imageUrl) {
        // Any string starting with "http", including "https", is treated as remote.
        if (imageUrl.startsWith("http")) {
            isHttpImage = true;
            // The cache holds one URL and one file. On a match the file is reused at once;
            // otherwise the AsyncTask downloads it, and imageDownDone stays false until it
            // finishes.
            if (getCach(imageUrl)) {
                imageDownDone = true;
                viewSetImage(getCachUrl(), shareImage);

            } else {
                DownloadTask downloadTask = new DownloadTask();
                downloadTask.execute(imageUrl);
            }
        } else {
            imageDownDone = true;
            viewSetImage(imageUrl, shareImage);
        }
    }

    /**
     * 判断传入的 Url 是否为缓存的 Url
     * @param imageUrl 当前图片所对应的下载地址
     * @return boolean 是否有缓存
     */

    private boolean getCach(String imageUrl) {
        // Reads the single stored URL; the "" default means nothing matches unless a URL was saved
        // before.
        SharedPreferences mSharedPreferences = getSharedPreferences("uploadImage", Context.MODE_PRIVATE);
        String cacheUrl = mSharedPreferences.getString("imageUrl", "");
        if (imageUrl.equals(cacheUrl)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * commit writes synchronously; it is called from doInBackground, so the write happens off the
     * main thread.
     */
    private void setCach(String imageUrl) {
        SharedPreferences mySharedPreferences = getSharedPreferences("uploadImage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("imageUrl", imageUrl);
        editor.commit();
    }

    /**
     * 获得图片路径
     * @return String 缓存的图片的路径
     */

    private String getCachUrl() {
        // getDir creates the private directory when needed; the fixed file name is the path that
        // setImage and sendToPlatform read for remote images.
        String cacheDir = getDir("cacheImg", Context.MODE_PRIVATE).getAbsolutePath().toString();
        String imageUrl = cacheDir + "/" + "shareImg.cache";
        return imageUrl;
    }

    @SuppressLint("NewApi")
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the image URL. It is recorded in preferences after saveImage returns,
            // so a later launch with the same URL skips the download.
            File file = MFSnsUtil.saveImage(MFSnsUploadActivity.this, params[0]);

            setCach(params[0]);

            return file.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only a non-empty path marks the image as done; otherwise submit stays blocked for a
            // remote image.
            if ((result != null) && (!result.equals(""))) {
                imageDownDone = true;
                viewSetImage(result, shareImage);
            }

        }

    }

    /**
     * 按文件路径解码图片并显示
     * @param uri 图片的文件路径
     * @param imageView 显示出来的ImageView
     */

    @SuppressLint("NewApi")
    private void viewSetImage(String uri, ImageView imageView) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // inDensity tells the decoder the file is high density (240), and setTargetDensity
        // rescales it to the screen. For example, a 300-pixel-wide bitmap draws 400 pixels wide on
        // a 320-density display.
        opt.inDensity = DisplayMetrics.DENSITY_HIGH;
        BitmapDrawable bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeFile(uri, opt));
        // 设置density
        bitmapDrawable.setTargetDensity(getApplicationContext().getResources().getDisplayMetrics());
        imageView.setImageDrawable(bitmapDrawable);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // After a 100 ms delay the top layer gets a translucent dark background; back resets its
        // alpha to zero so the dimming is gone before the exit animation.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                topLayout.setBackgroundColor(Color.parseColor("#b0222222"));
            }
        }, 100);
        // Lifecycle events are forwarded so the listener can track this screen.
        if (shareListener != null)
            shareListener.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shareListener != null)
            shareListener.onPause(this);
    }

    private void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("NewApi")
    private void back() {
        // The layer is cleared before finish. overridePendingTransition then gives no animation to
        // the screen underneath and plays bottom_fade_out, found by name, on this one.
        topLayout.setBackgroundColor(Color.parseColor("#00222222"));
        finish();
        overridePendingTransition(0, MFSnsConfig.getIdByReflection(this, "anim", "bottom_fade_out"));
    }

    @Override
    public void onBackPressed() {
        // The system back button takes the same closing path as the on-screen back controls.
        back();
    }

}
