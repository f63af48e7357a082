/*
 * Lets the user write a diary entry, a post or an order review as a title plus a body, where the
 * body is a NodeList of alternating text fields and images that generateViews draws into
 * ll_content. Photos from the album or camera go through resetData, which decodes and scales them,
 * inserts them at the caret of the focused field and records their paths. uploadData then hands
 * the pending paths to UploadService, whose listener keeps each UploadImage's status and server
 * path current. The right action-bar button runs validateData, then getNeedParameter, then
 * publishDiary, publishPost or publishShowOrder, depending on type. These steps share several
 * fields: focusEdtId, selStart and selEnd decide where new images go, edtMap holds each field's
 * last accepted text for the 700-character limit, and isPushing blocks a second submit while a
 * request is in flight.
 */
package cn.com.syrerel.yimei.module.diary;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.common.service.UploadListener;
import cn.com.syrerel.common.service.UploadService;
import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.InputMethodLayout;
import cn.com.syrerel.widget.niftyDialog.NiftyDialogBuilder;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.model.UploadImage;
import cn.com.syrerel.yimei.module.album.SysAlbumListActivity;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.module.diary.editor.CustomEditText;
import cn.com.syrerel.yimei.module.diary.editor.CustomImageView;
import cn.com.syrerel.yimei.module.diary.editor.NodeList;
import cn.com.syrerel.yimei.module.diary.editor.NodeView;
import cn.com.syrerel.yimei.module.post.PostsActivity;
import cn.com.syrerel.yimei.module.post.SelectCircleActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.AsyncDownloadUtils;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.DatePickerPopupWindowUtils;
import cn.com.syrerel.yimei.utils.SmileyParser;
import cn.com.syrerel.yimei.utils.SoftInputUtils;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;
import cn.com.syrerel.yimei.view.cropphoto.CameraUtils;
import cn.com.syrerel.yimei.view.cropphoto.CropPhotoUtils;

import com.android.common.framework.cache.CacheManager;
import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.JsonHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.DisplayUtils;
import com.android.common.util.IntentUtils;
import com.velrelin.android.basic.Mofang;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:发布日记(功能：新日记,续写,发帖,续写帖子,晒单)
 */
public class PublishDiaryActivity extends CustomActionBarActivity implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();

    private RelativeLayout rlayout_timePicker;  //时间选择栏
    private TextView tv_postOperationTime;//术后多少天
    private ImageView iv_picker;//键盘上同等位置的图片按钮，点击可以打开相册（可以免于关闭输入法再添加图片）。
    private ImageView img_photo;    //下方那个+号
    private ImageView iv_timePicker;//时间选择器
    private EditText et_diary_title;
    private TextView tv_tip;
    private TextView tv_num;
    private RelativeLayout rlayout_header;
    private RelativeLayout rel_org;
    private LinearLayout llayout;
    private LinearLayout llayout_picker;
    private LinearLayout ll_content;
    private RelativeLayout sv_root;

    private int limit = 20; //最多上传图片数量
    private ProgressBar progressBar;
    private UploadService uploadService = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Local paths of the images in the body, in the order they were picked; getNeedParameter,
     * validateData, setNeedShowImages and resetUploadImages all walk this list.
     */
    private ArrayList<String> selectedImages = null;
    /**
     * One UploadImage per path ever queued, matched by file path; this class adds entries but
     * never removes them, so an image deleted from the body keeps its entry and status here.
     */
    private ArrayList<UploadImage> upLoadImages = null;
    /**
     * Rebuilt by setNeedShowImages as the upLoadImages entries for selectedImages, in the same
     * order, so index i here and index i in selectedImages name the same picture;
     * deleUpLoadImagesShow relies on this.
     */
    private ArrayList<UploadImage> upLoadImagesShow = null;
    /**
     * Paths for the next uploadData call, refilled by resetUploadImages with every selected image
     * whose status is 0 or 3.
     */
    private ArrayList<String> needUploadImages = null;
    /**
     * Taken from the launching intent and sent as projectID by publishDiary only when non-empty.
     */
    private String selectTypeIds = null;

    private TextView txt_org, tv_dateTime;
    private ImageView iv_org_icon;
    private LinearLayout ll_organization;
    /**
     * Set from the "type" extra in onCreate; a missing extra gives 0, which matches none of the
     * TYPE_ cases, so initView and the publish switch then do nothing type-specific.
     */
    private int type = -1;
    private PopupWindow selPop;
    /**
     * Read in publishDiary's success runnable: it decides whether PostsActivity is opened and
     * whether isRefresh is returned to the caller.
     */
    private boolean isFromDetailInto = true;
    /**
     * True from the start of onActivityResult until onRestart; while it is set, the title field's
     * focus listener does not overwrite focusEdtId.
     */
    private boolean isBack = false;
    private String orgId = "";
    private String orgName = "";
    private String orgCity = "";
    private String doctorId = "";
    private String doctorName = ""; // 医生 名称
    private String price = "";

    private String imageUrls = "";
    private String title = "";
    private String diaryID = "";
    private String postID;
    private String circleID;
    private String activitiesID = "";
    private String orderID = "";//晒单ID
    private String surgeryDate;// 手术日期

    private UploadListener uploadListener;
    /**
     * Set in onDestroy so that a failType 19 callback arriving after the screen is gone does not
     * start another single-image upload.
     */
    private boolean isExistPage = false;
    private Handler handler = new Handler();
    /**
     * Set just before each publish request and checked at the top of every publish method, so
     * repeated taps send only one request at a time.
     */
    private boolean isPushing = false;
    /**
     * Id for body text fields; 1000 is the id of the first field, which onListLengthToHind looks
     * up by value. resetData refreshes this and imgid from the node list before each insert.
     */
    private int txtid = 1000;
    private int imgid = 10000;
    /**
     * Id of the field that last gained focus. insertViews passes it to insertNode as the insertion
     * target, the keyboard listener compares it with the title's id, and onRestart refocuses it.
     */
    int focusEdtId = 1000;
    private int selStart = 0;// 开始光标位置
    private int selEnd = 0;// 结束光标位置
    /**
     * Maps each body field id to the last text accepted for it, so an edit that pushes the total
     * past 700 characters can be rolled back; it is also handed to insertNode and
     * traversalNodeListToDel.
     */
    private Map<Integer, String> edtMap = new HashMap<Integer, String>();
    /**
     * When true, the layout listener keeps rel_org hidden after the keyboard closes; initView sets
     * it per mode.
     */
    private boolean isShow = false;
    private long duration;
    /**
     * Bitmaps decoded for the current pick only; resetData clears the list before decoding, so
     * insertViews never sees images from an earlier pick.
     */
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    private NodeList nodeList;// 节点列表
    private InputMethodLayout imlayout_content;
    private Bitmap bitmap;
    private ContentResolver resolver;
    public static final int PUBLISHSUCCESS = 603;// 发布成功

    public static final int TYPE_DIARY = 1;
    public static final int TYPE_POST = 2;// 发帖
    public static final int TYPE_SHOWORDER = 3;// 晒单

    private boolean mIsSoftKeyboardShowing;
    /**
     * Kept in a field so onDestroy can unregister exactly the listener that setListener added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publishdiary);

        // The extras are read before initView because its switch depends on type, diaryID, postID,
        // title and activitiesID.
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            selectTypeIds = intent.getStringExtra("selectTypeIds");
            diaryID = intent.getStringExtra("diaryID");
            title = intent.getStringExtra("title");
            surgeryDate = intent.getStringExtra("surgeryDate");
            // With no surgery date supplied, today is used, so calculateOperationDays always has a
            // start date; for a new diary this gives a day count of zero days after today.
            if (TextUtils.isEmpty(surgeryDate)) {
                surgeryDate = DatePickerPopupWindowUtils.getCurrentDate();
            }
            postID = intent.getStringExtra("postID");
            circleID = intent.getStringExtra("circleID");
            activitiesID = intent.getStringExtra("activitiesID");
            orderID = intent.getStringExtra("orderID");
            isFromDetailInto = intent.getBooleanExtra("isFromDetailInto", true);
        }

        // Order matters: initView looks up the views that setListener wires, and initData needs
        // both because generateViews fills ll_content and attaches listeners that touch rel_org,
        // llayout and llayout_picker.
        initView();
        setListener();
        initData();
    }

    private void initData() {
        // The body starts as a single text node with id txtid (1000). Its edtMap entry is set to
        // an empty string so the 700-character rollback has a value to restore before the user
        // types anything.
        nodeList = new NodeList();
        nodeList.addFirst(PublishDiaryActivity.this, txtid);
        if (edtMap != null) {
            edtMap.put(txtid, "");
        }
        // Focus starts on the title id. Until a body field gains focus, the keyboard listener
        // therefore hides the image-picker bar.
        focusEdtId = R.id.et_diary_title;
        onEditTextListener(nodeList.getFirst().getEditText());
        onListLengthToHind();
        generateViews();
    }

    // 顶层下面没有子（无内容）时，父帖 编辑显示Hint
    private void onListLengthToHind() {
        // The hint is shown only while the body is one text field with nothing after it; once an
        // image node follows, the first field's hint is cleared.
        if (nodeList.getFirst() != null && nodeList.getFirst().next == null) {
            if (type == TYPE_DIARY) {
                nodeList.getFirst().getEditText().setHint(
                        getResources().getString(R.string.diary_content_hint));
            } else if (type == TYPE_POST) {
                nodeList.getFirst().getEditText().setHint("来发起话题讨论或向专家咨询您的疑问吧");
            }

            nodeList.getFirst().getEditText().setHintTextColor(getResources().getColor(R.color.binding_color));
        } else {
            // The else branch clears the hint on the field with id 1000, the field initData
            // created first.
            EditText editText = nodeList.findEditTextById(1000);
            if (editText != null) {
                editText.setHint("");
            }
        }
    }

    private void initView() {

        needUploadImages = new ArrayList<String>();
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        sv_root = (RelativeLayout) findViewById(R.id.sv_root);
        et_diary_title = (EditText) findViewById(R.id.et_diary_title);
        ll_organization = (LinearLayout) findViewById(R.id.ll_organization);
        rel_org = (RelativeLayout) findViewById(R.id.rel_org);
        actionBar.getActionRightIV().setVisibility(View.VISIBLE);
        actionBar.getActionRightIV().setOnClickListener(this);
        actionBar.getActionRightIV().setTextColor(getResources().getColor(R.color.color_diary_black));
        actionBar.showLeftButton();
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        txt_org = (TextView) findViewById(R.id.txt_org);

        ll_content = (LinearLayout) findViewById(R.id.ll_content);

        img_photo = (ImageView) findViewById(R.id.img_photo);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        iv_org_icon = (ImageView) findViewById(R.id.iv_org_icon);

        tv_num = (TextView) findViewById(R.id.tv_num);
        rlayout_header = (RelativeLayout) findViewById(R.id.rlayout_header);
        rlayout_timePicker = (RelativeLayout) findViewById(R.id.rlayout_timePicker);
        tv_postOperationTime = (TextView) findViewById(R.id.tv_postOperationTime);
        tv_dateTime = (TextView) findViewById(R.id.tv_dateTime);
        iv_timePicker = (ImageView) findViewById(R.id.iv_timePicker);

        imlayout_content = (InputMethodLayout) findViewById(R.id.imlayout_content);
        llayout_picker = (LinearLayout) findViewById(R.id.llayout_picker);
        llayout = (LinearLayout) findViewById(R.id.llayout);
        iv_picker = (ImageView) findViewById(R.id.iv_picker);


        // Each mode sets the page title, the action-button text and which header rows show. A
        // diary or post is treated as a continuation when diaryID or postID is present, and then
        // the passed title is shown and cannot be edited.
        switch (type) {
            // 日记
            case TYPE_DIARY:
                actionBar.getActionRightIV().setText("发布");
                tv_tip.setVisibility(View.GONE);
                tv_num.setText("0/700");
                if (!TextUtils.isEmpty(diaryID)) {
                    isShow = true;
                    tv_dateTime.setVisibility(View.VISIBLE);
                    actionBar.getTitleTV().setText("续写日记");
                    et_diary_title.setEnabled(false);
                    if (!TextUtils.isEmpty(title)) {
                        et_diary_title.setText(title);
                        et_diary_title.setTextColor(getResources().getColor(R.color.color_diary_black));
                        rlayout_header.setVisibility(View.VISIBLE);
                        String currentDateTime = DatePickerPopupWindowUtils.getCurrentDate();
                        tv_dateTime.setText(currentDateTime);
                        // The header shows today's date plus the day count from surgeryDate to
                        // today, as computed by calculateOperationDays; the time picker in onClick
                        // recalculates it when another date is chosen.
                        String afterOperationDays = DatePickerPopupWindowUtils.calculateOperationDays(surgeryDate, currentDateTime);
                        tv_postOperationTime.setText(afterOperationDays);
                    }
                    rel_org.setVisibility(View.GONE);
                } else {
                    isShow = false;
                    actionBar.getTitleTV().setText("新日记");
                    et_diary_title.setEnabled(true);
                    rel_org.setVisibility(View.VISIBLE);
                    rlayout_header.setVisibility(View.VISIBLE);

                    String currentDateTime = DatePickerPopupWindowUtils.getCurrentDate();
                    tv_dateTime.setText(currentDateTime);
                    String afterOperationDays = DatePickerPopupWindowUtils.calculateOperationDays(surgeryDate, currentDateTime);
                    tv_postOperationTime.setText(afterOperationDays);
                }
                break;
            // 发帖
            case TYPE_POST:
                isShow = true;
                rel_org.setVisibility(View.GONE);
                rlayout_header.setVisibility(View.GONE);
                tv_tip.setVisibility(View.GONE);
                et_diary_title.setHint("写一个一目了然的标题，最多35个字");
                tv_num.setText("0/700");
                // Continuing a post publishes directly, with the button reading "完成" when a title
                // was passed. A new post shows "下一步" instead, because onClick sends it to circle
                // selection before anything is published.
                if (!TextUtils.isEmpty(postID)) {
                    actionBar.getTitleTV().setText("续写贴子");
                    actionBar.getActionRightIV().setText("发布");
                    et_diary_title.setEnabled(false);
                    if (!TextUtils.isEmpty(title)) {
                        et_diary_title.setText(title);
                        et_diary_title.setTextColor(getResources().getColor(R.color.color_diary_black));
                        actionBar.getActionRightIV().setText("完成");
                    }

                } else {
                    actionBar.getActionRightIV().setText("下一步");
                    actionBar.getTitleTV().setText("发帖讨论");
                    et_diary_title.setEnabled(true);
                }
                break;
            // 晒单
            case TYPE_SHOWORDER:
                isShow = false;
                tv_num.setText("0/700");
                rlayout_header.setVisibility(View.VISIBLE);
                rel_org.setVisibility(View.VISIBLE);
                tv_tip.setVisibility(View.VISIBLE);
                tv_dateTime.setVisibility(View.GONE);
                String currentDateTime = DatePickerPopupWindowUtils.getCurrentDate();
                tv_postOperationTime.setText(currentDateTime);

                actionBar.getActionRightIV().setText("发布");
                actionBar.getTitleTV().setText("发晒单");
                et_diary_title.setEnabled(true);
                et_diary_title.setHint("给晒单写个标题吧");
                // When an activity id was passed, getOrgInfo fills the organisation, doctor, price
                // and city from the server before the user opens the organisation screen.
                if (!TextUtils.isEmpty(activitiesID)) {
                    getOrgInfo();
                }
                break;
            default:
                break;
        }
        // The null checks keep any existing lists if initView runs again, so already-selected
        // images are not lost.
        if (selectedImages == null) {
            selectedImages = new ArrayList<String>();
        }
        if (upLoadImages == null) {
            upLoadImages = new ArrayList<UploadImage>();
        }
        if (upLoadImagesShow == null) {
            upLoadImagesShow = new ArrayList<UploadImage>();
        }
    }

    private void getOrgInfo() {
        // GETs organisation details for activitiesID. Unlike the publish calls, any status of 0 or
        // more counts as success here, and only the first element of the data array is read.
        String url = Urls.GET_ORGINFO + "?activitiesID=" + activitiesID;
        AsyncHttpClient httpClient = AsyncHttpClient.getHttpClientInstance();
        httpClient.get(PublishDiaryActivity.this, url, null, null, null,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        if (response != null && response.optInt("status") >= 0) {
                            try {
                                // An empty or missing data array makes getJSONArray or
                                // getJSONObject(0) throw JSONException, which is caught, so the
                                // organisation fields keep their earlier values and the view is
                                // not updated.
                                JSONArray jsonArray = response
                                        .getJSONArray("data");
                                orgName = jsonArray.getJSONObject(0).optString(
                                        "orgName");
                                doctorName = jsonArray.getJSONObject(0)
                                        .optString("doctorName");
                                price = jsonArray.getJSONObject(0).optString(
                                        "price");
                                orgCity = jsonArray.getJSONObject(0).optString(
                                        "city");
                                updateOrgView();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        AsyncDownloadUtils.exceptionHandler(PublishDiaryActivity.this, error);
                    }
                });
    }

    private void setListener() {
        img_photo.setOnClickListener(this);
        ll_organization.setOnClickListener(this);
        actionBar.getActionLeftIV().setOnClickListener(this);
        rlayout_timePicker.setOnClickListener(this);
        llayout_picker.setOnClickListener(this);

        // Turns UploadService callbacks into changeUploadImageStatus codes: a start becomes 2,
        // progress becomes 5, a success becomes 6 with the server path and progress 100, and a
        // failType 17 failure becomes 9 after a network toast.
        uploadListener = new UploadListener() {
            @Override
            public void onStart(ArrayList<String> pahtList) {
                Log.i(TAG, "onStart size:" + pahtList.size());
            }

            @Override
            public void onSingleSuccess(UploadImage uploadImage) {
                Log.i(TAG,
                        "onSingleSuccess imagePath:" + uploadImage.getFilePath()
                                + " httpPath:" + uploadImage.getHttpPath());
                changeUploadImageStatus(uploadImage.getFilePath(),
                        uploadImage.getHttpPath(), 6, 100);
            }

            @Override
            public void onSingleStart(String imagePath) {
                Log.i(TAG, "onSingleStart path:" + imagePath);
                changeUploadImageStatus(imagePath, "", 2, 0);
            }

            @Override
            public void onSingleProgress(String imagePath, int progress) {
                Log.i(TAG, "onSingleProgress imagePath:" + imagePath
                        + "progress:" + progress);
                changeUploadImageStatus(imagePath, "", 5, progress);
            }

            @Override
            public void onFail(int failType, String path) {
                switch (failType) {
                    case 17:
                        ToastUtils.show(PublishDiaryActivity.this, "网络不给力");
                        changeUploadImageStatus(path, "", 9, 0);
                        break;
                    // For failType 19, only that one path is uploaded again through
                    // onSingleUpload, and only while the activity has not been destroyed.
                    case 19:
                        if (!isExistPage) {
                            onSingleUpload(path);
                        }
                    default:
                        break;
                }
            }

            @Override
            public void onSuccess() {
                Log.i(TAG, "onSuccess");
            }

            @Override
            public void onPermissionError(int authType, String path) {

            }
        };
        // Key events for Enter are consumed, so pressing Enter in the title does nothing. Other
        // editor actions return false and get the default handling.
        et_diary_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

        et_diary_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            // Looks for the first character that SmileyParser flags as emoji, blanks it and the
            // character after it, trims the result and writes it back. If the flagged character is
            // the first half of a surrogate pair, blanking the next one removes the second half
            // too: "ab" plus a two-char emoji at index 2 becomes "ab". setText calls this watcher
            // again, so any further emoji are caught by the re-entry after the break.
            @Override
            public void afterTextChanged(Editable s) {
                String tmp = s.toString();
                StringBuffer sb = new StringBuffer(tmp);
                for (int i = 0; i < tmp.length(); i++) {
                    char c = sb.charAt(i);
                    if (SmileyParser.isContainEmoji(c)) {
                        Toast.makeText(PublishDiaryActivity.this, "不支持系统表情输入",
                                Toast.LENGTH_SHORT).show();
                        sb.setCharAt(i, ' ');// 空

                        if (tmp.length() != 1) {
                            sb.setCharAt(i + 1, ' ');
                        }
                        et_diary_title.setText(sb.toString().trim());
                        // The text may have shrunk, so the caret index is clamped to the new
                        // length.
                        et_diary_title.setSelection(Math.min(i, et_diary_title.getText().length()));
                        break;
                    }
                }
            }
        });

        et_diary_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes caused by returning from another activity or by generateViews
                // rebuilding the body are ignored, so they do not move the image-insertion target
                // to the title.
                if (hasFocus && !isBack && !isReLayout) {
                    focusEdtId = v.getId();
                }
            }
        });

        iv_picker.setOnClickListener(this);

        mIsSoftKeyboardShowing = false;
        // Treats the keyboard as showing when more than a third of the screen height is hidden.
        // For example, with screenHeight 1920 and a visible frame 1000 tall, the difference is
        // 920, which is more than 640, so the keyboard counts as open. The picker bars then show
        // only when a body field, not the title, has focus.
        mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int heightDifference = Env.screenHeight - (r.bottom - r.top);
                boolean isKeyboardShowing = heightDifference > Env.screenHeight / 3;

                if (isKeyboardShowing) {
                    int foucusId = focusEdtId;
                    rel_org.setVisibility(View.GONE);
                    if (et_diary_title.getId() == foucusId) {
                        llayout_picker.setVisibility(View.GONE);
                        llayout.setVisibility(View.GONE);
                    } else {
                        llayout.setVisibility(View.VISIBLE);
                        llayout_picker.setVisibility(View.VISIBLE);
                    }
                } else {
                    llayout_picker.setVisibility(View.GONE);
                    llayout.setVisibility(View.GONE);
                    if (!isShow) {
                        rel_org.setVisibility(View.VISIBLE);
                    } else {
                        rel_org.setVisibility(View.GONE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_num.getLayoutParams();
                        // Set only when it changes: setting layout params lays the window out
                        // again, which would call this listener again without end.
                        int margin = DisplayUtils.convertDIP2PX(PublishDiaryActivity.this, 10);
                        if (params.bottomMargin != margin) {
                            params.bottomMargin = margin;
                            tv_num.setLayoutParams(params);
                        }
                    }
                }
            }
        };
        // Registered on the decor view's tree so it runs on every layout pass; onDestroy removes
        // it.
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(mLayoutChangeListener);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = null;
        switch (v.getId()) {
            // For order reviews the picked date replaces the shown date directly. Other modes pass
            // the currently shown date, then recompute the day count against surgeryDate when the
            // user confirms.
            case R.id.rlayout_timePicker:
                if (type == TYPE_SHOWORDER) {
                    DatePickerPopupWindowUtils.showDatePickerPopupWindow(this,
                            findViewById(R.id.sv_root),
                            surgeryDate,
                            false,
                            false,
                            new DatePickerPopupWindowUtils.CallBack() {
                                @Override
                                public void btnOk(final String dateTime) {
                                    tv_postOperationTime.setText(dateTime);
                                }

                                @Override
                                public void btnCancel() {

                                }
                            });
                } else {
                    DatePickerPopupWindowUtils.showDatePickerPopupWindow(this,
                            findViewById(R.id.sv_root),
                            surgeryDate,
                            tv_dateTime.getText().toString(),
                            true,
                            new DatePickerPopupWindowUtils.CallBack() {
                                @Override
                                public void btnOk(final String dateTime) {
                                    tv_dateTime.setText(dateTime);
                                    String afterOperationDays = DatePickerPopupWindowUtils.calculateOperationDays(surgeryDate, dateTime);
                                    tv_postOperationTime.setText(afterOperationDays);
                                }

                                @Override
                                public void btnCancel() {

                                }
                            });
                }

                break;
            case R.id.ll_organization:
                // The current organisation values are passed so the organisation screen opens
                // filled in; its answer comes back in onActivityResult under request code 510.
                bundle = new Bundle();
                bundle.putString("orgId", orgId);
                bundle.putString("orgName", orgName);
                bundle.putString("orgCity", orgCity);
                bundle.putString("doctorId", doctorId);
                bundle.putString("doctorName", doctorName);
                bundle.putString("price", price);
                bundle.putString("activitiesID", activitiesID);
                IntentUtils.startActivityForResult(this, OrganizationActivity.class, bundle, 510);

                break;
            case R.id.iv_picker:
                // The keyboard is closed and the soft-input mode switched to pan/always-hidden
                // before the sheet opens, so the keyboard does not cover it. Touching a body field
                // (ACTION_UP) switches the mode back to adjust-resize.
                llayout_picker.setVisibility(View.GONE);
                SoftInputUtils.closedSoftInput(this);
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                popDialog();

                break;
            // Each sheet option first closes the popup, which restores the window alpha, before
            // starting the camera or the album.
            case R.id.txt_photograph:
                closePopupWindow();
                skipPhoto();

                break;
            case R.id.txt_album:
                closePopupWindow();
                skipToSysAlbum();
                break;
            case R.id.txt_cancle:
                closePopupWindow();
                break;
            case R.id.actionLeftIV:
                isExistPage();
                break;
            case R.id.actionRightIV:
                // Nothing is sent unless validateData passes. A new post is not published here:
                // the title, joined image URLs and body go to SelectCircleActivity under code 703,
                // and a RESULT_OK from it finishes this screen in onActivityResult.
                if (validateData()) {
                    switch (type) {
                        // 日记
                        case TYPE_DIARY:
                            publishDiary();
                            break;
                        // 帖子
                        case TYPE_POST:
                            if (!TextUtils.isEmpty(postID)) {
                                publishPost();
                            } else {
                                getNeedParameter();
                                bundle = new Bundle();
                                bundle.putString("title", et_diary_title.getText().toString());
                                if (!TextUtils.isEmpty(imageUrls)) {
                                    bundle.putString("imgUrls", imageUrls);
                                }
                                // The body is included only when the serialised content is
                                // non-empty, so the circle screen can tell an image-only post from
                                // one with text.
                                String contentTemp = nodeList.traversalNodeListToContent();
                                if (contentTemp != null && !contentTemp.equals("")) {
                                    bundle.putString("content", contentTemp);
                                }
                                IntentUtils.startActivityForResult(this,
                                        SelectCircleActivity.class, bundle,
                                        703);
                            }

                            break;
                        // 晒单
                        case TYPE_SHOWORDER:
                            publishShowOrder();
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void isExistPage() {
        // Confirm-exit dialog. onKeyDown sends the back key here, and the confirm button calls
        // onBackPressed directly rather than dispatching another key event, so the dialog is not
        // shown again.
        final NiftyDialogBuilder mDialog = new NiftyDialogBuilder(
                PublishDiaryActivity.this, R.style.dialog_untran, false);
        mDialog.withMessage("确认退出本次编辑？")
                .withButton1Text(getString(R.string.cancle))
                .withButton2Text(getString(R.string.sure))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }).show();
    }

    // 调用系统相机
    private void skipPhoto() {
        // 判断是否有内存卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File mediaStorageDir = Environment.getExternalStorageDirectory();
            File mediaFile = new File(mediaStorageDir, "/DCIM/Camera");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmss", Locale.SIMPLIFIED_CHINESE);
            String photoName = "IMG_" + sdf.format(new Date());
            // The camera writes to a URI built under CacheManager.userAvatar. The result under
            // request code 100 is read back from CropPhotoUtils' photo directory and file name,
            // not from this local URI.
            Uri fileUri = CropPhotoUtils.getOutputMediaFileUri(CacheManager.userAvatar, photoName);
            CameraUtils.startCamera(this, 100,
                    fileUri);
        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * 发布日记
     */
    private void publishDiary() {
        // isPushing stays true after a successful post because the screen finishes. It is cleared
        // on network failure, on a non-zero status and on a parse error, so the user can retry.
        if (isPushing) {
            return;
        }
        // Refreshes imageUrls from the current upload state, so images that finished uploading
        // since the last call are included.
        getNeedParameter();
        RequestParams params = new RequestParams();
        // A continuation identifies the diary by diaryID, while a new diary sends surgeryDate
        // instead. Both send the date shown in the header as nodeDate.
        if (!TextUtils.isEmpty(diaryID)) {
            params.put("diaryID", diaryID);
            params.put("nodeDate", tv_dateTime.getText().toString());
        } else {
            params.put("surgeryDate", surgeryDate);
            params.put("nodeDate", tv_dateTime.getText().toString());
        }
        params.put("title", et_diary_title.getText().toString());
        if (!TextUtils.isEmpty(selectTypeIds)) {
            params.put("projectID", selectTypeIds);
        }
        String contentTemp = nodeList.traversalNodeListToContent();
        if (contentTemp != null && !contentTemp.equals("")) {
            params.put("content", contentTemp);
        }
        params.put("image", imageUrls);

        // An organisation id takes precedence over a free-text organisation name, and the same
        // rule applies to the doctor id and name below.
        if (!TextUtils.isEmpty(orgId)) {
            params.put("orgID", orgId);
        } else if (!TextUtils.isEmpty(orgName)) {
            params.put("orgName", orgName);
        }
        // Only the last space-separated word of the city is sent, with "市" removed: "广东省 深圳市"
        // gives "深圳市" and then "深圳".
        if (!TextUtils.isEmpty(orgCity)) {
            String city = orgCity;
            String[] provinceCity = orgCity.split(" ");
            if (provinceCity.length >= 1) {
                city = provinceCity[provinceCity.length - 1];
            }
            city = city.replace("市", "");
            params.put("orgCity", city);
        }

        if (!TextUtils.isEmpty(doctorId)) {
            params.put("orgDoctorID", doctorId);
        } else if (!TextUtils.isEmpty(doctorName)) {
            params.put("orgDoctorName", doctorName);
        }
        if (!TextUtils.isEmpty(price)) {
            params.put("price", price);
        }
        // The version name is sent with its dots removed, so its digits run together.
        params.put("appVersion", Env.versionName.replace(".", ""));

        // The session is sent as a Cookie header named by Config.COMMON_SESSION_ID, using the
        // logged-in account's session id.
        Map<String, String> clientHeaderMap = new HashMap<String, String>();
        clientHeaderMap.put("Cookie", Config.COMMON_SESSION_ID + "="
                + AccountUtils.getLoginAccount(this).getSessionId());

        progressBar.setVisibility(View.VISIBLE);
        isPushing = true;
        AsyncHttpClient httpClient = AsyncHttpClient.getHttpClientInstance();
        httpClient.post(PublishDiaryActivity.this, Urls.ADDDIARY,
                clientHeaderMap, params, null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        progressBar.setVisibility(View.GONE);
                        try {
                            final JSONObject object = new JSONObject(content);
                            // Status 0 means success. A positive Integral value shows a centred
                            // toast with "+N"; otherwise a plain success toast is shown.
                            if (object.optInt("status") == 0) {
                                Log.i(TAG, "发布日记状态信息 " + content);
                                if (object.optInt("Integral") > 0) {
                                    ToastUtils.showInCenter(PublishDiaryActivity.this,
                                            R.mipmap.commenticon,
                                            "发布成功",
                                            "+" + object.optInt("Integral"));
                                } else {
                                    ToastUtils.show(PublishDiaryActivity.this,
                                            "发布成功", 1000);
                                }

                                // Leaving is delayed by 1000 ms so the toast can be seen first.
                                // handler is null after onDestroy, and then no runnable is posted.
                                if (handler != null) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Env.isFromLoginBack = true;

                                            Intent intent = new Intent();
                                            // PostsActivity opens when the screen was not entered
                                            // from a detail page or the server returned a
                                            // contentID. Continuing a diary from elsewhere reuses
                                            // diaryID; otherwise the server's contentID is used.
                                            // For example, entry from detail with diaryID set and
                                            // no contentID opens nothing and only returns
                                            // isRefresh.
                                            if (!isFromDetailInto || !TextUtils.isEmpty(object.optString("contentID"))) {
                                                Bundle bundle = new Bundle();
                                                if (!isFromDetailInto && !TextUtils.isEmpty(diaryID)) {
                                                    bundle.putString("contentID", diaryID);
                                                } else {
                                                    bundle.putString("contentID", object.optString("contentID"));
                                                }
                                                bundle.putBoolean("isSuccess", true);
                                                bundle.putInt("type", 1);
                                                IntentUtils.startActivity(
                                                        PublishDiaryActivity.this,
                                                        PostsActivity.class, bundle);
                                            }

                                            // Tells a detail screen that launched a continuation
                                            // to reload, via an isRefresh extra on the RESULT_OK
                                            // intent.
                                            if (isFromDetailInto
                                                    && !TextUtils.isEmpty(diaryID)) {
                                                intent.putExtra("isRefresh", true);
                                            }
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }, 1000);
                                }
                            } else {
                                ToastUtils.showInFailCenter(PublishDiaryActivity.this,
                                        object.optString("msg"), 1000);
                                isPushing = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isPushing = false;
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        isPushing = false;
                        progressBar.setVisibility(View.GONE);

                        AsyncDownloadUtils.exceptionHandler(PublishDiaryActivity.this, error);
                    }
                });

    }

    /**
     * 发布帖子
     */
    private void publishPost() {
        // Same guard-and-post sequence as publishDiary, but to Urls.ADDPOST with postID and
        // circleID. Unlike diaries, the image field is left out when no image URLs were collected.
        if (isPushing) {
            return;
        }
        getNeedParameter();
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(postID)) {
            params.put("postID", postID);
        }
        params.put("title", et_diary_title.getText().toString());
        params.put("circleID", circleID);
        String contentTemp = nodeList.traversalNodeListToContent();
        if (contentTemp != null && !contentTemp.equals("")) {
            params.put("content", contentTemp);
        }
        if (!TextUtils.isEmpty(imageUrls)) {
            params.put("image", imageUrls);
        }
        params.put("appVersion", Env.versionName.replace(".", ""));
        Map<String, String> clientHeaderMap = new HashMap<String, String>();
        clientHeaderMap.put("Cookie", Config.COMMON_SESSION_ID + "="
                + AccountUtils.getLoginAccount(this).getSessionId());

        progressBar.setVisibility(View.VISIBLE);
        isPushing = true;

        AsyncHttpClient httpClient = AsyncHttpClient.getHttpClientInstance();
        httpClient.post(PublishDiaryActivity.this, Urls.ADDPOST,
                clientHeaderMap, params, null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        progressBar.setVisibility(View.GONE);
                        try {
                            final JSONObject object = new JSONObject(content);
                            if (object.optInt("status") == 0) {
                                Log.i(TAG, "发布帖子状态信息 " + content);
                                if (object.optInt("Integral") > 0) {
                                    ToastUtils.showInCenter(PublishDiaryActivity.this,
                                            R.mipmap.commenticon,
                                            "发布成功",
                                            "+" + object.optInt("Integral"));
                                } else {
                                    ToastUtils.show(PublishDiaryActivity.this,
                                            "发布成功", 1000);
                                }

                                if (handler != null) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Env.isFromLoginBack = true;
                                            // PostsActivity is opened with type 2 only when the
                                            // server returned a contentID; the title passed is the
                                            // one from the launching intent, not the text field.
                                            if (!TextUtils.isEmpty(object.optString("contentID"))) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("contentID", object.optString("contentID"));
                                                bundle.putBoolean("isSuccess", true);
                                                bundle.putInt("type", 2);
                                                bundle.putString("title", title);
                                                IntentUtils
                                                        .startActivity(PublishDiaryActivity.this,
                                                                PostsActivity.class, bundle);
                                            }

                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }, 1000);
                                }
                            } else {
                                ToastUtils.showInFailCenter(PublishDiaryActivity.this,
                                        object.optString("msg"), 1000);
                                isPushing = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isPushing = false;
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        progressBar.setVisibility(View.GONE);
                        isPushing = false;

                        AsyncDownloadUtils.exceptionHandler(PublishDiaryActivity.this, error);
                    }
                });
    }

    /**
     * 发布晒单
     */
    private void publishShowOrder() {
        // Order reviews are posted to the same URL as diaries (Urls.ADDDIARY), with orderID in
        // place of the diary fields.
        if (isPushing) {
            return;
        }
        getNeedParameter();
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(orderID)) {
            params.put("orderID", orderID);
        }
        // When a title came with the intent, only nodeDate is sent, read from tv_dateTime.
        // Otherwise the date in tv_postOperationTime is sent as both surgeryDate and nodeDate.
        if (!TextUtils.isEmpty(title)) {
            params.put("nodeDate", tv_dateTime.getText().toString());
        } else {
            params.put("surgeryDate", tv_postOperationTime.getText().toString());
            params.put("nodeDate", tv_postOperationTime.getText().toString());
        }

        params.put("title", et_diary_title.getText().toString());

        String contentTemp = nodeList.traversalNodeListToContent();
        if (contentTemp != null && !contentTemp.equals("")) {
            params.put("content", contentTemp);
        }
        params.put("image", imageUrls);
        params.put("appVersion", Env.versionName.replace(".", ""));

        Map<String, String> clientHeaderMap = new HashMap<String, String>();
        clientHeaderMap.put("Cookie", Config.COMMON_SESSION_ID + "="
                + AccountUtils.getLoginAccount(this).getSessionId());

        progressBar.setVisibility(View.VISIBLE);
        isPushing = true;

        AsyncHttpClient httpClient = AsyncHttpClient.getHttpClientInstance();
        httpClient.post(PublishDiaryActivity.this, Urls.ADDDIARY, clientHeaderMap, params, null,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        progressBar.setVisibility(View.GONE);
                        try {
                            Log.i(TAG, "发布帖子状态信息 " + content);
                            final JSONObject object = new JSONObject(content);
                            // On success the user is asked to wait for review, and the screen
                            // finishes after 1000 ms without setting a result.
                            if (object.optInt("status") == 0) {
                                ToastUtils.show(PublishDiaryActivity.this,
                                        "发布成功，请耐心等待审核", 1000);
                                if (handler != null) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 1000);
                                }
                            } else {
                                ToastUtils.showInFailCenter(PublishDiaryActivity.this,
                                        object.optString("msg"), 1000);
                                isPushing = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        isPushing = false;
                        progressBar.setVisibility(View.GONE);

                        AsyncDownloadUtils.exceptionHandler(PublishDiaryActivity.this, error);
                    }
                });
    }

    /**
     * 获得需要的参数
     */
    private void getNeedParameter() {
        // Joins the server paths of the selected images in pick order, with ";myAppImg;" between
        // them. Three uploaded images with paths A, B and C give "A;myAppImg;B;myAppImg;C". The
        // separator is left off only after the last selected image.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectedImages.size(); i++) {
            String filePath = selectedImages.get(i);
            for (int j = 0; j < upLoadImagesShow.size(); j++) {
                if (upLoadImagesShow.get(j).getFilePath().equals(filePath)) {
                    if (i != (selectedImages.size() - 1)) {
                        sb.append(upLoadImagesShow.get(j).getHttpPath()
                                + ";myAppImg;");
                    } else {
                        sb.append(upLoadImagesShow.get(j).getHttpPath());
                    }
                    break;
                }
            }
        }
        imageUrls = sb.toString();
    }

    /**
     * 判断 发布父节点 或者 发帖  要发送的字段是否合法
     *
     * @return
     */
    private boolean validateData() {
        // Checks run in a fixed order and stop at the first failure: title present, title at most
        // 50 characters, body at most 700 characters, then content rules, then upload state.
        if (TextUtils.isEmpty(et_diary_title.getText())) {
            ToastUtils.show(this, getResources().getString(R.string.diary_title_null));
            return false;
        } else if (et_diary_title.getText().length() > 50) {
            ToastUtils.show(this, getResources().getString(R.string.diary_title_length));
            return false;
        } else if (nodeList.traversalNodeListToStatNums() > 700) {
            ToastUtils.show(this, getResources().getString(R.string.diary_content_length));
            return false;
        } else {
            // 校验图片 或者 内容
            if (type == TYPE_POST) {
                if (nodeList.traversalNodeListToContent().trim().length() == 0 && selectedImages.size() == 0) {
                    ToastUtils.show(this, getResources().getString(R.string.diary_content_null));
                    return false;
                }
            } else {
                if (selectedImages.size() == 0) {
                    ToastUtils.show(this, getResources().getString(R.string.diary_photo_null));
                    return false;
                }
            }
        }

        int i;
        // Any image still in status 1 blocks publishing. Status-3 images are counted instead, so
        // the toast can say how many uploads failed.
        for (i = 0; i < upLoadImagesShow.size(); i++) {
            if (upLoadImagesShow.get(i).getStatus() == 1) {
                ToastUtils.show(PublishDiaryActivity.this, "还有图片发送中，请稍后");
                return false;
            }
        }
        List<UploadImage> tempList = new ArrayList<UploadImage>();
        for (i = 0; i < upLoadImagesShow.size(); i++) {
            if (upLoadImagesShow.get(i).getStatus() == 3) {
                tempList.add(upLoadImagesShow.get(i));
            }
        }
        if (tempList.size() > 0) {
            ToastUtils.show(PublishDiaryActivity.this, "有" + tempList.size()
                    + "张图片上传失败，请重新上传！");
            return false;
        }
        return true;
    }

    /**
     * A new UploadService is created for each batch, and it uploads needUploadImages. resetData
     * must therefore run first, since it fills that list through resetUploadImages.
     */
    private void uploadData() {

        uploadService = new UploadService();
        uploadService.uploadPhotoToUpc(PublishDiaryActivity.this, needUploadImages,
                uploadListener);
    }

    /**
     * 改变需要上传的图片的状态
     *
     * @param path
     * @param httpPath
     * @param status
     */
    private void changeUploadImageStatus(String path, String httpPath,
                                         int status, int progress) {
        // Maps listener codes to stored statuses: 2 and 5 become 1, which validateData treats as
        // still sending; 6 becomes 2 and stores the server path; 9 becomes 3, which validateData
        // reports as failed. Progress is written for any code, and only the first entry with this
        // path changes.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        for (int i = 0; i < upLoadImages.size(); i++) {
            if (upLoadImages.get(i).getFilePath().equals(path)) {
                // 上传成功触发之前更正状态
                if (status == 2) {
                    upLoadImages.get(i).setStatus(1);
                } else if (status == 5) {
                    upLoadImages.get(i).setStatus(1);
                } else if (status == 6) {
                    upLoadImages.get(i).setStatus(2);

                    if (!TextUtils.isEmpty(httpPath)) {
                        upLoadImages.get(i).setHttpPath(httpPath);
                    }
                } else if (status == 9) {
                    upLoadImages.get(i).setStatus(3);
                }
                upLoadImages.get(i).setCurProgress(progress);
                break;
            }
        }
        // The shown list is rebuilt after every status change, so image views get their img tags
        // as soon as their server paths arrive.
        setNeedShowImages();
    }

    /**
     * 弹出上传的Dialog
     */
    private void showSendDialog(String title, int max) {

        // One dialog is created and then reused. Its cancel button tells the current uploadService
        // to stop sending before closing.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(PublishDiaryActivity.this);
        }

        DialogInterface.OnClickListener cloickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                uploadService.setStopSendThread(true);
                mProgressDialog.dismiss();
            }
        };

        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources()
                .getString(R.string.cancel), cloickListener);
        mProgressDialog.setMax(max);
        mProgressDialog.setMessage(title);
        mProgressDialog
                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * The bottom sheet's three options all use this activity's onClick. The window is dimmed to
     * half alpha while the sheet shows, and the dismiss listener restores full alpha.
     */
    private void popDialog() {
        View view = View.inflate(PublishDiaryActivity.this,
                R.layout.dailog_album_select, null);
        TextView txt_photograph = (TextView) view.findViewById(R.id.txt_photograph);
        TextView txt_album = (TextView) view.findViewById(R.id.txt_album);
        TextView txt_cancle = (TextView) view.findViewById(R.id.txt_cancle);
        txt_photograph.setOnClickListener(PublishDiaryActivity.this);
        txt_album.setOnClickListener(PublishDiaryActivity.this);
        txt_cancle.setOnClickListener(PublishDiaryActivity.this);
        selPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        selPop.setTouchable(true);
        selPop.setOutsideTouchable(true);
        selPop.setFocusable(true);
        selPop.setAnimationStyle(R.style.anim_menu_bottombar);
        setParentViewAlpha(0.5f);
        selPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setParentViewAlpha(1f);
            }
        });
        selPop.showAtLocation((View) findViewById(R.id.sv_root), Gravity.BOTTOM, 0, 0);
    }

    private void setParentViewAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    private void closePopupWindow() {
        // Nulling selPop makes the next popDialog build a fresh sheet. Alpha is also reset here
        // directly, besides the dismiss listener.
        if (selPop != null) {
            if (selPop.isShowing()) {
                selPop.dismiss();
                selPop = null;

                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        }
    }

    /**
     * 跳到系统相册
     */
    public void skipToSysAlbum() {
        Bundle bundle = new Bundle();
        // The album gets the number of free slots: with limit 20 and 7 images already selected, it
        // is told 13.
        bundle.putInt("limit", limit - selectedImages.size());
        IntentUtils.startActivityForResult(PublishDiaryActivity.this,
                SysAlbumListActivity.class, bundle,
                501);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // isBack is set for every result so that focus changes while this screen comes back do not
        // overwrite focusEdtId; onRestart clears it again.
        isBack = true;
        if (requestCode == 501) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                // Album picks are used only when the album reports isDone. resetData must run
                // before uploadData because it fills the queue that uploadData sends.
                if (bundle != null && bundle.getBoolean("isDone")) {
                    List<String> images = bundle.getStringArrayList("selectedImages");
                    resetData(images);
                    uploadData();
                }
            }
        } else if (requestCode == 510) {
            // Each of the six organisation fields is replaced with whatever the organisation
            // screen returned, then the summary label is rebuilt.
            if (data != null) {
                orgId = data.getStringExtra("orgId");
                orgName = data.getStringExtra("orgName");
                orgCity = data.getStringExtra("orgCity");
                doctorId = data.getStringExtra("doctorId");
                doctorName = data.getStringExtra("doctorName");
                price = data.getStringExtra("price");
                updateOrgView();
            }
        } else if (resultCode == RESULT_OK && requestCode == 100) {
            // The camera image is read from CropPhotoUtils' photo directory and file name and
            // turned into a path, then goes through the same resetData and uploadData steps as
            // album picks.
            Uri uri = Uri.fromFile(new File(CropPhotoUtils.getPhotoFileDir().getPath() + File.separator
                    + CropPhotoUtils.getPhotoFileName()));
            String urlImage = CropPhotoUtils.getUriString(this, uri);
            if (!TextUtils.isEmpty(urlImage)) {
                ArrayList<String> images = new ArrayList<String>();
                images.add(urlImage);
                resetData(images);
                uploadData();
            }
        } else if (resultCode == RESULT_OK
                && requestCode == 703) {
            // Circle selection finishing with RESULT_OK means the post was published there, so
            // this editor closes with RESULT_OK as well.
            setResult(RESULT_OK);
            finish();
        }
    }

    private void resetData(List<String> images) {
        // A null or empty pick is ignored, so no views are rebuilt and no upload starts.
        if (images == null || images.size() == 0) {
            return;
        }
        resolver = getContentResolver();
        bitmaps.clear();
        List<String> decodedImages = new ArrayList<String>();
        int hasIamges = selectedImages.size();
        int upImg;
        // Trims the pick to the free slots: with limit 20, 18 already selected and 5 picked, the
        // toast shows and only the first 2 are kept.
        if ((images.size() + hasIamges) > limit) {
            ToastUtils.show(PublishDiaryActivity.this, "最多上传" + limit + "张图片哦", Toast.LENGTH_LONG);
            upImg = limit - hasIamges;
            if (upImg > 0) {
                List<String> imgTemps = new ArrayList<String>();
                for (int i = 0; i < upImg; i++) {
                    imgTemps.add(images.get(i));
                }
                images = imgTemps;
            }
        }
        for (int i = 0; i < images.size(); i++) {
            Uri uri = Uri.parse("file://" + images.get(i));
            try {
                // Each image is decoded in full and then scaled to the screen width. A null decode
                // shows a toast and adds no view, and the path is left out of
                // selectedImages.
                bitmap = BitmapFactory.decodeStream(resolver
                        .openInputStream(uri));
                if (bitmap != null) {
                    bitmap = resizeImage(bitmap, Env.screenWidth, Env.screenHeight);
                    bitmaps.add(bitmap);
                    decodedImages.add(images.get(i));
                } else {
                    ToastUtils.show(PublishDiaryActivity.this, "false");
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // txtid and imgid are set to the current highest ids in the body, so the pre-increments in
        // insertViews give ids that are not yet in use.
        txtid = nodeList.traversalNodeListToFindEdtMaxId();
        imgid = nodeList.traversalNodeListToFindImgMaxId();
        if (bitmaps.size() > 0) {
            insertViews(bitmaps);
        }

        images = decodedImages;
        selectedImages.addAll(images);
        // After decoding, the new paths are registered in upLoadImages and the upload queue is
        // rebuilt from the whole selection.
        resetUploadImages(images);
    }

    private void insertViews(List<Bitmap> bitmaps) {
        // Splits or extends the focused field at its caret range selStart..selEnd and inserts the
        // bitmaps with the next text and image ids. The body is then redrawn from the node list.
        nodeList.insertNode(PublishDiaryActivity.this, focusEdtId, selStart, selEnd,
                ++txtid, ++imgid, bitmaps, edtMap);

        generateViews();
    }

    /**
     * True while generateViews runs, so focus events fired by removing and re-adding views do not
     * move focusEdtId to the title.
     */
    private boolean isReLayout = false;

    /**
     * @description:生成相应的View视图
     */
    private void generateViews() {
        // Redraws the body from scratch: clear ll_content, let the node list tidy itself with
        // edtMap, then add each node's text field and image in list order. Listeners are attached
        // again to every field on each redraw.
        isReLayout = true;
        ll_content.removeAllViews();
        nodeList.traversalNodeListToDel(edtMap);
        NodeView cur = nodeList.getHead().next;
        NodeView pre = nodeList.getHead();
        while (cur != null) {
            CustomEditText editText = cur.getEditText();
            onEditTextListener(editText);
            if (editText != null) {
                ll_content.addView(editText);
            }
            final CustomImageView imageView = cur.getImageView();
            if (imageView != null) {
                ll_content.addView(imageView);
                final NodeView finalCur = cur;
                final NodeView finalPre = pre;
                // The delete handler keeps the node and the node before it. It removes the image
                // from the node and from the upload lists, redraws, then moves focus if the
                // deleted node held it.
                imageView.setOnDeleImgListener(new CustomImageView.OnDeleImgListener() {

                    @Override
                    public void onDeleImage() {
                        finalCur.deleImg();
                        deleUpLoadImagesShow(imageView.getId());
                        generateViews();
                        if (finalCur.getFocus()) {
                            reSetFocusForDelCurNode(finalPre, finalCur);
                        }

                        // After a deletion, the caret goes to the end of whichever text field now
                        // has focus.
                        if (getCurrentFocus() instanceof EditText) {
                            EditText edt = (EditText) getCurrentFocus();
                            if (edt.getText().length() > 0) {
                                edt.setSelection(edt.length());
                            }
                        }
                    }
                });
            }
            pre = cur;
            cur = cur.next;
        }
        // Focus is given back to the field recorded in focusEdtId, so the caret does not jump to
        // the first field after every insert or delete.
        nodeList.reSetFocus(focusEdtId);
        onListLengthToHind();
        isReLayout = false;
    }

    /**
     * @description:删除当前图片时，重新寻找焦点
     */
    private void reSetFocusForDelCurNode(NodeView pre, NodeView cur) {
        // Focus moves to the text field of the node after the deleted one, with the caret at its
        // end. Nothing happens when the deleted node was the last.
        if (cur.next != null) {
            EditText editText = cur.next.getEditText();
            editText.requestFocus();
            if (editText.getText().length() > 0) {
                editText.setSelection(editText.getText().length());
            }
        }
    }

    /**
     * @description:删除之前显示图片的列表中的图片
     */

    private void deleUpLoadImagesShow(int id) {
        // Finds the shown entry by image view id and removes the same index from selectedImages.
        // This relies on the two lists being index-aligned, which setNeedShowImages keeps.
        for (int i = 0; i < upLoadImagesShow.size(); i++) {
            if (upLoadImagesShow.get(i).getImgId() == id) {
                upLoadImagesShow.remove(i);
                selectedImages.remove(i);
                break;
            }
        }
    }

    private void onEditTextListener(final CustomEditText editText) {
        // Every touch requests focus. On release, the picker bars are shown and the soft-input
        // mode switches to adjust-resize, undoing the pan mode set when the picker sheet opened.
        // Returning false lets the field handle the touch normally.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editText.requestFocus();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long downTime = event.getDownTime();
                        long eventTime = event.getEventTime();
                        duration = eventTime - downTime;
                        Log.i("test", "ACTION_MOVE===>" + duration);
                        break;
                    case MotionEvent.ACTION_UP:
                        rel_org.setVisibility(View.GONE);
                        llayout_picker.setVisibility(View.VISIBLE);
                        llayout.setVisibility(View.VISIBLE);
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Before each edit, the field's current text is saved as its rollback value; only
                // ids already in edtMap are tracked.
                if (edtMap.containsKey(editText.getId())) {
                    if (s == null) {
                        s = "";
                    }
                    if (!edtMap.get(editText.getId()).equals(s.toString())) {
                        edtMap.put(editText.getId(), s.toString());
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count spans every body field. An edit that takes the total from 698 to 703
                // shows a toast and restores the saved text, which runs this watcher again under
                // the limit, and the caret goes to the end. The counter never shows more than 700.
                int totalNum = nodeList.traversalNodeListToStatNums();
                if (totalNum > 700) {
                    ToastUtils.show(PublishDiaryActivity.this, "超过了700字哦", Toast.LENGTH_LONG);
                    if (editText != null) {
                        editText.setText(edtMap.get(editText.getId()));
                        if (edtMap.get(editText.getId()) != null
                                && !edtMap.get(editText.getId()).equals("")) {
                            editText.setSelection(edtMap.get(editText.getId())
                                    .length());
                        }
                    }
                } else {
                    if (edtMap.containsKey(editText.getId())) {
                        edtMap.put(editText.getId(), s.toString());
                    }
                }
                if (totalNum < 700) {
                    tv_num.setText(totalNum + "/700");
                } else {
                    tv_num.setText(700 + "/700");
                }
            }
        });
        // Only the focused field's caret is recorded, so insertViews places images at the caret of
        // the field the user is editing.
        editText.setOnSelectionChangedListener(new CustomEditText.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int selStart, int selEnd) {
                int id = editText.getId();
                if (id == focusEdtId) {
                    PublishDiaryActivity.this.selStart = selStart;
                    PublishDiaryActivity.this.selEnd = selEnd;
                }
            }
        });

        // Gaining focus sets focusEdtId and marks that node as focused in the list; the delete
        // handler reads this mark through getFocus.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusEdtId = v.getId();
                    nodeList.reSetFocus(focusEdtId);
                }
            }
        });
    }

    /**
     * @param image
     * @desription 压缩图片
     */
    private Bitmap compressImage(Bitmap image) {
        // The bitmap is encoded as JPEG into memory and decoded back, so the caller gets a new
        // Bitmap built from JPEG data rather than the one passed in.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        image.compress(Bitmap.CompressFormat.JPEG, 10, baos);

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * @param originalBitmap 原始图片
     * @param newWidth 新图片的宽
     * @param newHeight 新图片的高
     * @desription 图片大小变换
     */
    private Bitmap resizeImage(Bitmap originalBitmap, int newWidth, int newHeight) {
        int width = originalBitmap.getWidth();// 原图片的宽
        int height = originalBitmap.getHeight();// 原图片的高

        // Both axes use the width ratio, so the aspect ratio is kept: a 2160×3840 image on a
        // 1080-wide screen is scaled by 0.5 to 1080×1920.
        float scanleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scanleWidth, scanleWidth);
        // 缩放了图片
        Bitmap resizedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width,
                height, matrix, true);
        return compressImage(resizedBitmap);
    }

    /**
     * @param uri 图片地址
     * @param duplicatePath 存放图片路径
     * @param reqCode 请求码
     * @description:图片裁剪方法
     */
    private void startPhotoCrop(Uri uri, String duplicatePath, int reqCode) {
        // 准备裁剪信息
        CropPhotoUtils.preCrop(this, uri, duplicatePath);

        // Prepares the crop with CropPhotoUtils, then starts the crop action with the image URI,
        // an output directory under CacheManager.userAvatar and the name crop_avatar; the result
        // arrives under reqCode.
        Intent intent = new Intent("android.intent.action.CROP_YM");
        intent.putExtra("image_uri", uri);
        intent.putExtra("path",
                CacheManager.userAvatar.getPath());
        intent.putExtra("name",
                "crop_avatar");
        startActivityForResult(intent, reqCode);
    }

    /**
     * @param images
     * @desription resetUploadImages 重置上传的图片,改变状态
     */
    private void resetUploadImages(List<String> images) {
        // Each path without an entry gets a new UploadImage, while paths already known keep their
        // status and server path, so re-picking an uploaded image does not upload it again.
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                boolean isExist = false;
                String filePath = images.get(i);
                for (int j = 0; j < upLoadImages.size(); j++) {
                    if (upLoadImages.get(j).getFilePath().equals(filePath)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    UploadImage uploadImage = new UploadImage();
                    uploadImage.setFilePath(filePath);
                    upLoadImages.add(uploadImage);
                }
            }
        }
        // The queue is rebuilt from the whole selection, not just the new pick: any selected image
        // still in status 0 or 3 goes into it, so earlier failures are retried together with the
        // next pick.
        needUploadImages.clear();
        for (int i = 0; i < selectedImages.size(); i++) {
            String filePath = selectedImages.get(i);
            for (int j = 0; j < upLoadImages.size(); j++) {
                if (upLoadImages.get(j).getFilePath().equals(filePath)
                        && (upLoadImages.get(j).getStatus() == 0 || upLoadImages
                        .get(j).getStatus() == 3)) {
                    this.needUploadImages.add(filePath);
                }
            }
        }
        setNeedShowImages();
    }

    /**
     * @description: 获取需要显示的图片
     */
    private void setNeedShowImages() {
        // Collects, in selection order, the first upLoadImages entry for each selected path.
        upLoadImagesShow.clear();
        for (int i = 0; i < selectedImages.size(); i++) {
            String path = selectedImages.get(i);
            for (int j = 0; j < upLoadImages.size(); j++) {
                if (upLoadImages.get(j).getFilePath().equals(path)) {
                    upLoadImagesShow.add(upLoadImages.get(j));
                    break;
                }
            }
        }
        // The i-th image view takes the id of the i-th shown image. Image ids grow in the order the
        // pictures were picked, which is the order of upLoadImagesShow, so the views are paired by
        // id rather than by their place in the text, where a later picture can sit above.
        ArrayList<ImageView> imgList = nodeList.traversalNodeListToFindImgList();
        Collections.sort(imgList, new Comparator<ImageView>() {
            @Override
            public int compare(ImageView a, ImageView b) {
                return a.getId() - b.getId();
            }
        });
        for (int i = 0; i < imgList.size(); i++) {
            int id = imgList.get(i).getId();
            upLoadImagesShow.get(i).setImgId(id);
            // Once an image has a server path, its view's tag is set to an <img src='…'/> fragment
            // with that URL; views whose image is not uploaded yet keep their earlier tag.
            if (upLoadImagesShow.get(i).getHttpPath() != null && !upLoadImagesShow.get(i).getHttpPath().equals("")) {
                String httpPath = "<img src='" + upLoadImagesShow.get(i).getHttpPath() + "'/>";
                imgList.get(i).setTag(httpPath);
            }
        }

    }

    /**
     * 修改机构名称
     */
    private void updateOrgView() {
        // Builds a label naming which details are filled, in the order organisation, city, price,
        // doctor, joined by "、". For example, only orgName and price set gives "机构、价格". The icon
        // switches to the default image only when all four are empty.
        String tempStr = "";
        if (!TextUtils.isEmpty(orgName)) {
            tempStr = "机构";
        }
        if (!TextUtils.isEmpty(orgCity)) {
            if (!TextUtils.isEmpty(tempStr)) {
                tempStr += "、城市";
            } else {
                tempStr = "城市";
            }
        }
        if (!TextUtils.isEmpty(price)) {
            if (!TextUtils.isEmpty(tempStr)) {
                tempStr += "、价格";
            } else {
                tempStr = "价格";
            }
        }

        if (!TextUtils.isEmpty(doctorName)) {
            if (!TextUtils.isEmpty(tempStr)) {
                tempStr += "、医生";
            } else {
                tempStr = "医生";
            }
        }
        txt_org.setText(tempStr);
        if (TextUtils.isEmpty(orgName) && TextUtils.isEmpty(orgCity)
                && TextUtils.isEmpty(price) && TextUtils.isEmpty(doctorName)) {
            iv_org_icon.setImageResource(R.mipmap.img_org_defualt);
        } else {
            iv_org_icon.setImageResource(R.mipmap.img_org);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and opens the exit dialog instead of leaving at once; other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isExistPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // removeOnGlobalLayoutListener exists only from API 16, so older devices use the earlier
        // removeGlobalOnLayoutListener name for the same listener.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            getWindow().getDecorView().getViewTreeObserver()
                    .removeOnGlobalLayoutListener(mLayoutChangeListener);
        } else {
            getWindow().getDecorView().getViewTreeObserver()
                    .removeGlobalOnLayoutListener(mLayoutChangeListener);
        }
        super.onDestroy();
        progressBar.setVisibility(View.GONE);
        // With handler null, a publish response that arrives later schedules no finish runnable,
        // and isExistPage stops failType 19 retries.
        this.handler = null;
        this.uploadListener = null;
        isExistPage = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another activity clears isBack, so focus changes are recorded again.
        // The last focused field is refocused with its caret at the end.
        isBack = false;
        int resId = focusEdtId;
        View foucsView = findViewById(resId);
        if (foucsView != null) {
            foucsView.requestFocus();
            if (foucsView instanceof EditText) {
                int length = ((EditText) foucsView).getText().length();
                if (length > 0) {
                    ((EditText) foucsView).setSelection(length);
                }
            }
        }
    }

    // 用于各个界面统计调用
    @Override
    protected void onResume() {
        super.onResume();
        // Records a page count and page name that depend on the mode: continuing a diary, new
        // diary, continuing a post or new post. An order review without diaryID or postID matches
        // none of these branches.
        if (!TextUtils.isEmpty(diaryID)) {// 日记续写页
            CountUtils.incCounterAsyn(1428, "", Count.DEVIEC_ID);
            Mofang.onResume(PublishDiaryActivity.this, "日记续写页");
        } else if (TextUtils.isEmpty(diaryID)
                && type == TYPE_DIARY) {// 发日记-编辑页
            CountUtils.incCounterAsyn(1455, "", Count.DEVIEC_ID);
            Mofang.onResume(PublishDiaryActivity.this, "发日记-编辑页");
        } else if (!TextUtils.isEmpty(postID)) {// 帖子续写页
            CountUtils.incCounterAsyn(1429, "", Count.DEVIEC_ID);
            Mofang.onResume(PublishDiaryActivity.this, "帖子续写页");
        } else if (TextUtils.isEmpty(postID)
                && type == TYPE_POST) {// 发帖子-编辑页
            CountUtils.incCounterAsyn(1457, "", Count.DEVIEC_ID);
            Mofang.onResume(PublishDiaryActivity.this, "发帖子-编辑页");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    /**
     * 单张图片上传,用于重新上传失败的图片
     *
     * @param path
     */
    public void onSingleUpload(String path) {
        // Reuses the existing service when there is one and uploads just this path with the same
        // listener, so its status updates go through changeUploadImageStatus like a batch upload.
        if (!TextUtils.isEmpty(path)) {
            if (uploadService == null) {
                uploadService = new UploadService();
            }
            ArrayList<String> reList = new ArrayList<String>();
            reList.add(path);
            uploadService.uploadPhotoToUpc(this, reList, uploadListener);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press that lands inside iv_picker's on-screen rectangle, edges included, calls its
        // click handler directly; the event is then dispatched as usual. Raw screen coordinates
        // are compared with getLocationOnScreen, so the two use the same frame.
        if (iv_picker.isShown() && ev.getAction() == MotionEvent.ACTION_DOWN) {
            int[] location = {0, 0};
            iv_picker.getLocationOnScreen(location);
            float curX = ev.getRawX();
            float minX = location[0];
            float maxX = minX + iv_picker.getWidth();
            float curY = ev.getRawY();
            float minY = location[1];
            float maxY = minY + iv_picker.getHeight();
            if (minX <= curX && curX <= maxX && minY <= curY && curY <= maxY) {
                iv_picker.callOnClick();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
