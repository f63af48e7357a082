/*
 * Runs the reply editor for a diary entry or forum post: it reads target ids from the launching
 * Intent, restores a saved draft for that contentID from the local article table, and lets the
 * user type text or pick icons from a paged panel. A TextWatcher strips system emoji, shows a red
 * count past WORDS_LIMIT and enables the confirm button only while trimmed text is non-empty.
 * Confirming posts the text with a session cookie to Urls.POST_REPLY, and a zero status broadcasts
 * a bus Message, returns RESULT_OK and finishes. onPause stores the text as a draft, or deletes
 * the draft when the text is blank.
 */
package cn.com.syrerel.yimei.module.diary;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.common.db.DataBaseManager;
import cn.com.syrerel.widget.ResizeLayout;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.YiMeiApp;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.AsyncDownloadUtils;
import cn.com.syrerel.yimei.utils.SmileyParser;
import cn.com.syrerel.yimei.utils.SoftInputUtils;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.DisplayUtils;
import com.android.common.util.Logs;
import com.android.common.util.NetworkUtils;
import com.android.common.util.PreferencesUtils;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日记 or 论坛 回复页面
 */
public class DynamicReplyActivity extends Activity implements OnClickListener, ResizeLayout.OnResizeListener {

    private static final String TAG = DynamicReplyActivity.class.getSimpleName();
    public static final int DYNAMIC_LIST = 1;
    public static final int DYNAMIC_DETAIL = 2;
    public static final int BBS_POST_LIST = 3;
    public static final int PHOTO_REPLY = 3;

    private static final int SHOW_EXPRESSION = 1;
    private static final int HIDE_EXPRESSION = 2;

    private ResizeLayout mRootLayout = null;
    private TextView mConfirmTV = null;
    private TextView mTxtCountTV = null;
    private EditText mContentET = null;
    /**
     * Number of icon grids, computed in initViewPager as the icon count divided by 20, rounded up.
     */
    int page = 0;
    private int current = 0;
    /**
     * Icon resource ids shown in the panel; initExpressionSelectViews copies indexes 0 to 39 from
     * it, so it needs at least 40 entries.
     */
    private int[] expressions = Env.getExpression2XIcon();
    SmileyParser mSmileyParser = null;
    /**
     * Set to 230dp at start and overwritten by OnResize; it only gates showExpressionLayout
     * through the check that it is above zero, since the panel height itself is fixed at 200dp.
     */
    private int keyBoardHeigh = 0;

    private String replyID = "";
    /**
     * Last draft text written by the update branch of saveReplyDraft, used to skip an identical
     * update; the insert branch does not set it.
     */
    private String preDraft = "";
    /**
     * Tracked by OnResize from large height changes of the root layout; decides whether the icon
     * panel must wait for the keyboard to close.
     */
    private boolean isKeyBoardOpened = false;
    /**
     * Mirrors whether the confirm button is currently enabled, so the TextWatcher restyles it only
     * on the empty to non-empty transition.
     */
    private boolean hasContentInput = false;
    /**
     * 用来区分是 "楼主" 入口，还是 "回复楼层" 入口，以便区分设置不同的 hint
     */
    private int mFromType = -1;

    private static final String SP_REPLY_DRAFT = "reply_draft";

    /**
     * Text before the latest edit, captured in beforeTextChanged so afterTextChanged can tell
     * whether the emoji it finds was inserted as one or two chars.
     */
    private String preTmp = "";
    private int length = 0;
    private String tmp;
    private StringBuffer sb;
    private char c;
    private String tmp1;

    private String mTitleName = "";

    private SEND_TYPE replyType = SEND_TYPE.INVALID;
    private DraftType draftType = DraftType.INVALID;

    /**
     * Maximum length measured by SmileyParser.countLengthWithEmoji; above it the counter shows and
     * submit is refused.
     */
    private int WORDS_LIMIT = 150;

    private boolean IsFailureDialogAllowed = true;

    /**
     * Maps an icon resource id to the text token inserted into the edit field; filled for the
     * first grid here and extended when the user pages to the second.
     */
    private HashMap<Integer, String> emotionMap;
    private String[] systemExpressionNames;
    private String[] expressionNames;
    private ArrayList<View> pageViews;
    private ArrayList<ImageView> pointViews;
    /**
     * Cell arrays for the two grids: 20 icons each plus a delete icon in slot 20, which gives 21
     * cells or three rows of seven.
     */
    private int[] currentExpressions1;
    private int[] currentExpressions2;
    private RelativeLayout mExpressionLayout;
    private GridView mExpressionGv;
    private LinearLayout layout_point;
    private ViewPager viewPager;
    private List<ExpressionsAdapter> expressionsAdapters;
    private CheckedTextView mExpressionBtn;
    private String mContentType;
    private String mContentID;
    private String mReplyID;
    private String mReplySecondID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title bar must be removed before setContentView, otherwise requestWindowFeature
        // throws.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dynamic_reply);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the icon toggle so returning to the screen starts in keyboard mode.
        mExpressionBtn.setChecked(false);
        Mofang.onResume(this, this.getClass().getSimpleName());
    }

    /**
     * Reads the Intent extras, binds views, restores the draft, installs the touch and text
     * listeners and builds the icon panel; initContentET runs before initExpressionViews, which is
     * why it creates the SmileyParser itself when a draft exists.
     */
    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            mTitleName = intent.getStringExtra("replyName");
            mContentID = intent.getStringExtra("contentID");
            mContentType = intent.getStringExtra("contentType");
            mReplyID = intent.getStringExtra("replyID");
            mReplySecondID = intent.getStringExtra("replySecondID");
            // fromtype defaults to 0; only 1 is treated as replying to the topic author, which
            // changes the hint here and the request params and bus code in submit.
            mFromType = intent.getIntExtra("fromtype", 0);
        }
        mRootLayout = (ResizeLayout) findViewById(R.id.root_layout);
        mConfirmTV = (TextView) findViewById(R.id.tv_confirm);
        mConfirmTV.setClickable(true);
        mContentET = (EditText) findViewById(R.id.dyna_reply_content_et);
        mTxtCountTV = (TextView) findViewById(R.id.dyna_reply_txt_num);

        viewPager = (ViewPager) findViewById(R.id.vp_circle_contains);
        layout_point = (LinearLayout) findViewById(R.id.iv_image);

        if (mFromType == 1) {
            mTitleName = "楼主";
        }
        String hint = "回复" + mTitleName;
        initContentET(hint);

        // Keeps the current contentID in shared preferences under the reply_contentID file.
        PreferencesUtils.setPreferences(this, "reply_contentID", "relpyID", mContentID);

        // Touching the text field hides the icon panel and resets the toggle icon; returning false
        // lets the EditText still handle the touch and raise the keyboard.
        mContentET.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mExpressionLayout.setVisibility(View.GONE);
                mExpressionBtn.setChecked(false);
                mExpressionBtn.setCheckMarkDrawable(getResources().getDrawable(R.mipmap.pc_icon_input_emjo2x));
                return false;
            }
        });

        mContentET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                preTmp = s.toString();
            }

            // Scans for the first char SmileyParser.isContainEmoji flags and cuts it out; if the
            // text grew by exactly two chars since beforeTextChanged, for example from 2 to 4,
            // both chars at that index are removed, otherwise one.
            @Override
            public void afterTextChanged(Editable s) {
                tmp = s.toString();
                sb = new StringBuffer(tmp);
                for (int i = 0; i < tmp.length(); i++) {
                    c = sb.charAt(i);
                    if (SmileyParser.isContainEmoji(c)) {
                        Toast.makeText(DynamicReplyActivity.this, "不支持系统表情输入", Toast.LENGTH_SHORT).show();
                        sb.setCharAt(i, ' ');

                        if (preTmp.length() == tmp.length() - 2) {
                            sb.setCharAt(i + 1, ' ');
                            sb = new StringBuffer(tmp.substring(0, i) + tmp.substring(i + 2));
                        } else {
                            sb = new StringBuffer(tmp.substring(0, i) + tmp.substring(i + 1));
                        }
                        // setText fires this watcher again on the cleaned text, so a second
                        // flagged char is handled by that nested call; the break stops this pass
                        // from using indexes of the old text.
                        mContentET.setText(mSmileyParser.replace(sb.toString().trim()));
                        // Puts the cursor where the removed char was, clamped because trim in the
                        // line above may have shortened the text.
                        mContentET.setSelection(Math.min(i, mContentET.getText().length()));
                        break;
                    }
                }

                // A count of, say, 151 against the limit of 150 shows "151/150"; dropping back to
                // 150 or less hides the counter.
                length = SmileyParser.countLengthWithEmoji(DynamicReplyActivity.this, s.toString());
                if (length > WORDS_LIMIT) {
                    showCountTV(length);
                } else {
                    if (mTxtCountTV.isShown()) {
                        mTxtCountTV.setVisibility(View.GONE);
                    }
                }

                // Trimmed length decides the button, so whitespace-only text keeps confirm
                // disabled.
                final int contentLength = s.toString().trim().length();
                if (!hasContentInput && contentLength > 0) {
                    toggleConfirmBtn(R.color.white, R.drawable.app_reply_confirm_btn_active, true);
                } else if (contentLength == 0) {
                    toggleConfirmBtn(R.color.black, R.drawable.app_reply_confirm_btn, false);
                }
            }
        });

        mRootLayout.setOnResizeListener(this);
        mRootLayout.setOnClickListener(this);

        initExpressionViews();
    }

    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
        keyBoardHeigh = Math.abs(h - oldh);
        if (keyBoardHeigh < DisplayUtils.convertDIP2PX(getApplicationContext(), 230) ||
                keyBoardHeigh > Env.screenHeight / 2) {
            keyBoardHeigh = DisplayUtils.convertDIP2PX(getApplicationContext(), 230);
        }
        Logs.d("test", "" + keyBoardHeigh);
        if (oldh - h > 200) {
            isKeyBoardOpened = true;
            Logs.d(TAG, "OnResize openKeyBoard");
        } else if (h - oldh > 200) {
            isKeyBoardOpened = false;
            Logs.d(TAG, "OnResize closekeyBoard");
        }
    }

    private void closeSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mContentET.getWindowToken(), 0);
    }

    /**
     * Only calls showSoftInput for the content field; it never hides the keyboard.
     */
    protected void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mContentET, 0);
    }

    /**
     * The init calls at the end must keep their order: cell arrays first, then pages built from
     * them, then one dot per page, then the pager adapter and listener that use both.
     */
    private void initExpressionViews() {

        if (mSmileyParser == null) {
            mSmileyParser = new SmileyParser(getApplicationContext());
        }
        keyBoardHeigh = DisplayUtils.convertDIP2PX(getApplicationContext(), 230);
        mExpressionLayout = (RelativeLayout) findViewById(R.id.expressionLayout);
        mExpressionLayout.setVisibility(View.GONE);
        mExpressionBtn = (CheckedTextView) findViewById(R.id.dyna_reply_bottom_express);
        mExpressionBtn.setOnClickListener(new OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View view) {
                // toggle() runs before isChecked is read, so isChecked is the new state: checked
                // means the icon panel is being opened.
                mExpressionBtn.toggle();
                CheckedTextView v = (CheckedTextView) view;
                boolean isChecked = v.isChecked();
                if (isChecked) {

                    v.setCheckMarkDrawable(getResources().getDrawable(R.mipmap.pc_icon_input_keyboard2x));
                    // 如果小键盘已经弹出，就先关掉小键盘，延迟显示表情布局面板
                    if (isKeyBoardOpened) {
                        closeSoftInput();
                        // The panel is shown 300 ms later through mHandler so it does not appear
                        // while the keyboard is still closing.
                        showExpressionLayoutDelay();
                    } else {
                        showExpressionLayout();
                    }
                } else {
                    v.setCheckMarkDrawable(getResources().getDrawable(R.mipmap.pc_icon_input_emjo2x));
                    toggleSoftInput();
                    mExpressionLayout.setVisibility(View.GONE);
                }
            }
        });
        initExpressionSelectViews();
        initViewPager();
        Init_Point();
        initExpressionData();
    }

    /**
     * Fixes the panel height at 200dp and shows it at once.
     */
    private void showExpressionLayout() {
        if (mExpressionLayout != null && keyBoardHeigh > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, DisplayUtils.convertDIP2PX(getApplicationContext(), 200));
            mExpressionLayout.setLayoutParams(params);
        }
        mExpressionLayout.setVisibility(View.VISIBLE);
    }

    private void showExpressionLayoutDelay() {

        if (mExpressionLayout != null && keyBoardHeigh > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, DisplayUtils.convertDIP2PX(getApplicationContext(), 200));
            mExpressionLayout.setLayoutParams(params);
        }
        mHandler.sendEmptyMessageDelayed(SHOW_EXPRESSION, 300);
    }

    /**
     * Runs on the main thread and only changes panel visibility for the delayed show.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SHOW_EXPRESSION:
                    mExpressionLayout.setVisibility(View.VISIBLE);
                    break;
                case HIDE_EXPRESSION:
                    mExpressionLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Disables the confirm button to block repeat taps; paths that re-enable it are an over-limit
     * text, a missing network, a non-zero status and a request failure. An empty response body or
     * a JSON parse error leaves it disabled.
     */
    private void submit() {
        mConfirmTV.setClickable(false);

        Logs.d(TAG, "-------submit-------");
        String submitString = mContentET.getText().toString();
        int length = SmileyParser.countLengthWithEmoji(DynamicReplyActivity.this, submitString);
        if (length > WORDS_LIMIT) {
            ToastUtils.show(getApplicationContext(), "已经超过" + WORDS_LIMIT + "个字");
            mConfirmTV.setClickable(true);
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                mConfirmTV.setClickable(true);

            }

            // Left empty when not logged in, so the Cookie header then carries the session key
            // with no value.
            String sessionId = "";
            if (AccountUtils.isLogin(getApplicationContext())) {
                sessionId = AccountUtils.getLoginAccount(getApplicationContext()).getSessionId();
            }

            //Mofang（魔方） 自定义事件统计
            RequestParams params = new RequestParams();
            // A reply to the topic author sends only content type, text and contentID; a reply to
            // a floor also sends replySecondID and replyID. A contentType of "1" is logged as a
            // diary event, anything else as a bbs event, and a null contentType throws on equals.
            if (mFromType == 1) {//如果是回复楼主
                if (mContentType.equals("1")) {//日记
                    Mofang.onEvent(this, "diary_topic", "评论");
                } else {
                    Mofang.onEvent(this, "bbs_topic", "评论");
                }
                params.put("contentType", mContentType);//内容type
                params.put("replyContent", submitString);//回复内容
                params.put("contentID", mContentID);//内容id
            } else {
                if (mContentType.equals("1")) {//日记
                    Mofang.onEvent(this, "diary_topic", "回复评论");
                } else {
                    Mofang.onEvent(this, "bbs_topic", "回复评论");
                }
                params.put("contentType", mContentType);//内容type
                params.put("replyContent", submitString);//回复内容
                params.put("contentID", mContentID);//内容id
                params.put("replySecondID", mReplySecondID);
                params.put("replyID", mReplyID);
            }


            Map<String, String> clientHeaderMap = new HashMap<String, String>();
            clientHeaderMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
            AsyncHttpClient.getHttpClientInstance().post(DynamicReplyActivity.this,
                    Urls.POST_REPLY, clientHeaderMap, params, null, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            if (content != null && !"".equals(content)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(content);
                                    int status = jsonObject.optInt("status");
                                    if (status == 0) {

                                        // Event code 22 marks a reply to the topic author and 23 a
                                        // reply to a floor, posted on the shared bus for other
                                        // screens to refresh.
                                        Message message = Message.obtain();
                                        if (mFromType == 1) {//回复楼主
                                            message.what = 22;
                                        } else {
                                            message.what = 23;
                                        }
                                        BusProvider.getEventBusInstance().post(message);

                                        // A positive Integral value in the response shows a
                                        // centered toast with "+n"; otherwise a plain success
                                        // toast.
                                        if (jsonObject.optInt("Integral") > 0) {
                                            ToastUtils.showInCenter(DynamicReplyActivity.this, R.mipmap.commenticon,
                                                    "回复成功", "+" + jsonObject.optInt("Integral"));

                                        } else {
                                            ToastUtils.show(DynamicReplyActivity.this, "回复成功");
                                        }
                                        SoftInputUtils.closedSoftInput(DynamicReplyActivity.this);
                                        // Clearing the text makes the onPause that follows
                                        // finish() remove the stored draft for this contentID.
                                        mContentET.setText("");

                                        // Returns isRefresh=true so the caller that started this
                                        // Activity for a result can reload its list.
                                        Intent resultIntent = new Intent();
                                        resultIntent.putExtra("isRefresh", true);
                                        setResult(Activity.RESULT_OK, resultIntent);
                                        finish();

                                    } else {
                                        mConfirmTV.setClickable(true);
                                        ToastUtils.show(DynamicReplyActivity.this, jsonObject.optString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            mConfirmTV.setClickable(true);
                            super.onFailure(error, content);
                            // Button is re-enabled first so a failed post can be retried.
                            AsyncDownloadUtils.exceptionHandler(YiMeiApp.mAppContext, error);
                        }
                    });
        }
    }

    /**
     * Builds the two grid arrays from icons 0 to 19 and 20 to 39, each ending with the delete
     * icon, and maps the first 20 icons to their tokens; expressionNames must list tokens in the
     * same order as expressions.
     */
    private void initExpressionSelectViews() {
        expressionNames = getResources().getStringArray(R.array.default_smiley_texts);
        currentExpressions1 = new int[21];
        currentExpressions2 = new int[21];
        emotionMap = new HashMap<Integer, String>();
        System.arraycopy(expressions, 0, currentExpressions1, 0, 20);
        System.arraycopy(expressions, 20, currentExpressions2, 0, 20);
        currentExpressions1[20] = R.mipmap.emoticion_del;
        currentExpressions2[20] = R.mipmap.emoticion_del;
        for (int i = 0; i < 20; i++) {
            emotionMap.put(expressions[i], expressionNames[i]);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Tapping the area outside the editor sets Env.ClosdReplyActivity, closes the keyboard
            // and leaves the screen.
            case R.id.root_layout:// 点击空白处关闭activity
                Env.ClosdReplyActivity = true;
                SoftInputUtils.closedSoftInput(this);
                finish();
                break;
            // Reached only while toggleConfirmBtn has attached this listener, that is while the
            // text has content.
            case R.id.tv_confirm://提交按钮
                Mofang.onEvent(this, "post_comments", "发评论按钮点击数");
                submit();
                break;

        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saves the untrimmed text when it has any non-space char and otherwise deletes the draft,
        // so the table never keeps a blank draft.
        String draft = mContentET.getText().toString();
        if (draft.trim().length() > 0)
            saveReplyDraft(draft);
        else
            removeReplyDraft();

        Mofang.onPause(this);
    }

    /**
     * Every exit, including back, goes through here so the fade-out animation replaces the default
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        IsFailureDialogAllowed = false;
        overridePendingTransition(0, R.anim.alph_out);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public enum SEND_TYPE {
        INVALID
    }

    public enum DraftType {
        INVALID
    }

    /**
     * 数据库操作 获取回复内容
     */
    private String getReplyDraft() {
        // Returns "" when there is no contentID, the commentContent of the first matching row when
        // one exists, and null when no row matches or the query throws.
        String draft = null;
        if (TextUtils.isEmpty(mContentID)) {
            draft = "";
        } else {
            DataBaseManager dbManager = null;
            Cursor cursor = null;
            try {
                String sql = "select * from article where contentID=?";
                // Opens and closes the DataBaseManager on every call, so no connection stays open
                // between draft operations.
                dbManager = DataBaseManager.getInstance();
                cursor = dbManager.queryData2Cursor(sql, new String[]{mContentID});
                if (cursor.moveToFirst()) {
                    draft = cursor.getString(cursor
                            .getColumnIndex("commentContent"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (dbManager != null) {
                    dbManager.close();
                }
            }
        }
        return draft;
    }

    /**
     * 数据库操作 保存回复内容
     */
    private void saveReplyDraft(String draft) {
        String type = draftType.toString();
        // Inserts a row on the first save for this contentID and updates it later. For example: a
        // first pause inserts "hi"; the next pause with "hi" still updates because preDraft is ""
        // and then records "hi"; a third pause with "hi" skips the write.
        if (!TextUtils.isEmpty(draft)) {
            DataBaseManager dbManager = null;
            Cursor cursor = null;
            try {
                String sql = "select * from article where contentID=?";
                dbManager = DataBaseManager.getInstance();
                cursor = dbManager.queryData2Cursor(sql, new String[]{mContentID});
                int count = cursor.getCount();
                if (count == 0) {
                    String sql1 = "insert into article (contentID,commentContent) values(?,?)";
                    long id = dbManager.insertDataBySql(sql1, new String[]{mContentID, draft});
                    if (id > 0) {
                        Log.i(TAG, "插入成功");
                    }
                } else {
                    if (!draft.equals(preDraft)) {
                        String sql1 = "update article set commentContent=? where contentID=?";
                        dbManager.updateDataBySql(sql1, new String[]{draft, mContentID});
                        preDraft = draft;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (dbManager != null) {
                    dbManager.close();
                }
            }
        }
    }

    /**
     * 数据库操作 删除保存的回复内容
     */
    private void removeReplyDraft() {
        // Deletes every article row for the current contentID, but only after a query shows at
        // least one exists.
        DataBaseManager dbManager = null;
        Cursor cursor = null;
        try {
            String sql = "select * from article where contentID=?";
            dbManager = DataBaseManager.getInstance();
            cursor = dbManager.queryData2Cursor(sql, new String[]{mContentID});
            int count = cursor.getCount();
            if (count > 0) {
                int id = dbManager.deleteData("article", "contentID=?", new String[]{mContentID});
                if (id > 0) {
                    Log.i(TAG, "删除成功");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbManager != null) {
                dbManager.close();
            }
        }
    }

    /**
     * 编辑框内容初始化
     */
    private void initContentET(String hint) {

        // A restored draft is rendered through SmileyParser so its icon tokens show as images, the
        // cursor goes to its end, the confirm button is enabled and the counter shows if it is
        // over the limit.
        mContentET.setHint(hint);
        String draft = getReplyDraft();
        if (!TextUtils.isEmpty(draft)) {
            if (mSmileyParser == null) {
                mSmileyParser = new SmileyParser(getApplicationContext());
            }
            mContentET.setText(mSmileyParser.replace(draft));
            mContentET.setSelection(draft.length());
            int length = SmileyParser.countLengthWithEmoji(DynamicReplyActivity.this, draft);
            toggleConfirmBtn(R.color.white, R.drawable.app_reply_confirm_btn_active, true);
            if (length > WORDS_LIMIT) {
                showCountTV(length);
            }
        }
    }

    /**
     * Sets colour, background, clickability and the click listener together, and records the state
     * in the hasContentInput field.
     */
    private void toggleConfirmBtn(int textColor, int bgResource, boolean hasContentInput) {

        mConfirmTV.setTextColor(getResources().getColor(textColor));
        mConfirmTV.setBackgroundResource(bgResource);
        if (hasContentInput) {
            mConfirmTV.setClickable(true);
            mConfirmTV.setOnClickListener(this);
        } else {
            mConfirmTV.setClickable(false);
            mConfirmTV.setOnClickListener(null);
        }
        this.hasContentInput = hasContentInput;
    }

    /**
     * Shows "length/limit" with only the digits of length in red, for example "151" in "151/150";
     * the span covers 0 to the digit count of length.
     */
    private void showCountTV(int length) {
        if (!mTxtCountTV.isShown()) {
            mTxtCountTV.setVisibility(View.VISIBLE);
        }
        String text = length + "/" + WORDS_LIMIT;
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.color_red)), 0, String.valueOf(length).length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mTxtCountTV.setText(ss);
    }

    /**
     * Pages are a blank view, one grid per 20 icons, and another blank view; with 40 icons that is
     * 2 grids and 4 pages. The blank edges let onPageSelected bounce the user back to a grid.
     */
    private void initViewPager() {
        pageViews = new ArrayList<View>();
        // 左侧添加空页
        View nullView1 = new View(this);
        nullView1.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView1);

        // 中间表情页
        expressionsAdapters = new ArrayList<ExpressionsAdapter>();
        page = expressions.length % 20 == 0 ? expressions.length / 20 : expressions.length / 20 + 1;
        for (int i = 0; i < page; i++) {
            GridView view = new GridView(this);
            // Every grid starts on the first icon array; the ViewPagerAdapter swaps the second
            // grid's array when pages are instantiated.
            ExpressionsAdapter adapter = new ExpressionsAdapter(currentExpressions1);
            view.setAdapter(adapter);
            expressionsAdapters.add(adapter);
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(5, 35, 5, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }
        View nullView2 = new View(getApplicationContext());
        // 右侧添加空页面
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView2);
    }

    private void initExpressionData() {
        // Item 1 is the first grid, so the pager opens past the leading blank page.
        viewPager.setAdapter(new ViewPagerAdapter());
        viewPager.setCurrentItem(1);
        current = 0;

        viewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position 1 is the first grid, so current is the grid index; selecting a grid
                // adds its 20 icon tokens to emotionMap, and entries from a grid seen earlier stay
                // because keys are icon ids.
                current = position - 1;
                for (int i = 0; i < 20; i++) {
                    if (current == 0) {
                        emotionMap.put(expressions[i], expressionNames[i]);
                    } else if (current == 1) {
                        emotionMap.put(expressions[i + 20], expressionNames[i + 20]);
                    }
                }
                draw_Point(position);
                // Landing on a blank edge page jumps back to the neighbouring grid. With 4 pages,
                // position 3 moves to 2 and highlights dot 2; position 0 moves to 1 and highlights
                // dot 1.
                if (position == pointViews.size() - 1 || position == 0) {
                    if (position == 0) {
                        viewPager.setCurrentItem(position + 1);
                        pointViews.get(1).setBackgroundResource(R.mipmap.ciecle_point_2);
                    } else {
                        viewPager.setCurrentItem(position - 1);
                        pointViews.get(position - 1).setBackgroundResource(R.mipmap.ciecle_point_2);
                    }
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Highlights the dot at index and resets the rest, starting at 1 because dot 0 belongs to the
     * hidden leading blank page.
     */
    public void draw_Point(int index) {
        for (int i = 1; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.mipmap.ciecle_point_2);
            } else {
                pointViews.get(i).setBackgroundResource(R.mipmap.ciecle_point_1);
            }
        }
    }

    /**
     * Creates one 5dp dot per page including the blank pages, hides the first and last dot and
     * highlights dot 1 to match the starting item.
     */
    private void Init_Point() {
        pointViews = new ArrayList<ImageView>();
        ImageView imageView;
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(getApplicationContext());
            imageView.setBackgroundResource(R.mipmap.ciecle_point_1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = DisplayUtils.convertDIP2PX(this, 5);
            layoutParams.height = DisplayUtils.convertDIP2PX(this, 5);
            layout_point.addView(imageView, layoutParams);
            if (i == 0 || i == pageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            if (i == 1) {
                imageView.setBackgroundResource(R.mipmap.ciecle_point_2);
            }
            pointViews.add(imageView);

        }
    }

    /**
     * Serves the prebuilt pageViews list, adding and removing the same View objects, so page
     * identity is the View itself.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(pageViews.get(arg1));
        }

        /**
         * Adapter index here equals the page position: adapter 1 backs the grid at page 2 and gets
         * the second 20 icons when page 1 is built, while adapter 0 backs page 1 and keeps its
         * constructor array.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            if (arg1 == 0) {
                expressionsAdapters.get(0).setExpressions(currentExpressions1);
                expressionsAdapters.get(0).notifyDataSetChanged();
            } else if (arg1 == 1) {
                expressionsAdapters.get(1).setExpressions(currentExpressions2);
                expressionsAdapters.get(1).notifyDataSetChanged();
            }
            ((ViewPager) arg0).addView(pageViews.get(arg1));
            return pageViews.get(arg1);
        }
    }

    /**
     * Shows one 21-cell array for a grid: cells 0 to 19 insert an icon token and the last cell
     * deletes.
     */
    public class ExpressionsAdapter extends BaseAdapter {
        private int[] emoji;

        public ExpressionsAdapter(int[] expressions) {
            this.emoji = expressions;
        }

        public void setExpressions(int[] expressions) {
            this.emoji = expressions;
        }

        @Override
        public int getCount() {

            return emoji.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new cell on every call instead of reusing convertView; clicks act only while
         * the text field has focus.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.bbs_post_expression_item, null);
            ImageView expression = (ImageView) view.findViewById(R.id.expressionIv);
            expression.setImageResource(emoji[position]);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mContentET.hasFocus()) {

                        // 最后一格为删除键
                        if (position == emoji.length - 1) {
                            // The delete cell sends a KEYCODE_DEL down event to the field, so it
                            // removes the char before the cursor as the keyboard would.
                            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                                    KeyEvent.KEYCODE_DEL);
                            mContentET.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                        } else {

                            int start = mContentET.getSelectionStart();
                            Editable edit = mContentET.getEditableText();// 获取EditText的文字
                            // Inserts the token at the cursor, re-renders the whole text through
                            // SmileyParser, then puts the cursor after the token; with cursor 3
                            // and a token of 4 chars it lands at 7.
                            edit.insert(start, emotionMap.get(emoji[position]));
                            mContentET.setText(mSmileyParser.replace(mContentET.getText()));
                            mContentET.setSelection(start + emotionMap.get(emoji[position]).length());
                        }
                    }
                }
            });
            return view;
        }

    }

}
