/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, birthday, city, liked and
 * used items, and signature. Values are read from the stored account and local files, edited
 * through dialogs and popups, and on submit posted to the server as a form with the session
 * cookie. The avatar path runs camera or gallery, then crop, then upload. Selected items live in
 * shared Config lists while a popup is open and are saved to files, which the display and submit
 * code read back. When RegisterService.isRegist is set, leaving the screen opens the main tabs and
 * clears that flag.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.widget.CityWheelView.ArrayWheelAdapter;
import cn.com.syrerel.widget.CityWheelView.OnWheelChangedListener;
import cn.com.syrerel.widget.CityWheelView.WheelView;
import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.expandview.ExpandGridView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.JSONHelper;
import cn.com.syrerel.yimei.model.Account;
import cn.com.syrerel.yimei.model.InterestItem;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.DatePickerPopupWindowUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.ObjectSeriToFileUtil;
import cn.com.syrerel.yimei.utils.RegisterService;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;
import cn.com.syrerel.yimei.view.cropphoto.CameraUtils;
import cn.com.syrerel.yimei.view.cropphoto.CircularImage;
import cn.com.syrerel.yimei.view.cropphoto.CropPhotoUtils;

import com.android.common.framework.cache.CacheManager;
import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.FileUtils;
import com.android.common.util.IntentUtils;
import cn.com.syrerel.yimei.utils.InternalConfigUtil;
import com.android.common.util.Logs;
import com.android.common.util.PreferencesUtils;
import com.velrelin.android.basic.Mofang;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCompleteActivity extends CustomActionBarActivity implements View.OnClickListener {

    private EditText nickText;
    private RadioGroup radioGroupSex;
    private TextView birthdayText;
    private TextView cityText;
    private TextView consumedText;
    private TextView interestedText;
    private TextView submit;
    /**
     * Points at the view found in bindData, not initView; the signature watcher set up later in
     * setListener writes to it.
     */
    private TextView signature_num;//剩余可输入字数
    private RadioButton radioMale;
    private RadioButton radioFemale;
    private final int TAKE_PHOTO = 0;
    private final int CHOOSE_FROME_PHOTOS = 1;
    private final int SHOW_BIG_AVATAR = 2;
    private final int SHOW_AVATAR = 3;
    private PopupWindow pw;//选择喜爱项目使用项目popwindow
    private Button cancel_choose;
    private Button finish_choose;
    private ExpandGridView egv_interest;
    ChooseInterestItemAdapter interestItemAdapter;
    private ChooseDidItemAdapter didAdapter;
    private CircularImage avatarImage;
    private EditText signatureText;
    /**
     * Comma-joined type IDs of the liked items, rebuilt from the "interest" file on each submit.
     */
    private String likeProject = "";
    /**
     * Comma-joined type IDs of the used items, rebuilt from the Config.Did_item file on each
     * submit.
     */
    private String useProject = "";
    private String nickname;
    /**
     * Uses "1" for male and "2" for female. It starts as the account value and the radio group
     * listener overwrites it.
     */
    private String sex;
    private String birthday = "";
    /**
     * Two characters derived from the birthday in updateUserInfo and sent as the "age" field.
     */
    private String age = "";
    /**
     * Holds the picked city as "province city", or the province alone, until updateUserInfo turns
     * it into the server's comma form.
     */
    private String city = "";
    /**
     * Province names; entry i pairs with citys.get(i), and both are filled by getAddress.
     */
    private String[] provience;
    private ArrayList<String[]> citys;
    /**
     * Holds the cropped avatar's URI once a crop returns. Submit uploads the avatar only when this
     * is non-null.
     */
    private Uri picuri;
    /**
     * The full item catalogue. The liked-items and used-items popups share it, so both grids offer
     * the same choices.
     */
    private ArrayList<InterestItem> allInterestItems;
    private ArrayList<InterestItem> selectedInterestItems;
    private Account account;
    private String signature = "";
    private ImageView iv_bigAvatar;//显示大头像
    private PopupWindow popupWindow;//显示大头像popwindow
    /**
     * Set only by the gallery path in onActivityResult. uploadHeadImage accepts it in place of a
     * logged-in check.
     */
    private boolean isChangAvatar = false;//是否更换过头像
    private final String ADDRESS_CONFIG = "address.config";//地址配置文件
    private TextView tv_datacomplete_percent;
    private DisplayImageOptions displayImageOptions;
    private int widthPixels;//设备宽度
    private int heightPixels;//设备高度
    private String headUrl;
    private String imgUrl;

    public static final String UPDATE_HEAD = "ACTION_UPDATE_HEAD";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datacomplete);
        // Keeps the keyboard closed on entry, even though the nickname field would otherwise take
        // focus.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Screen size is kept for sizing the large-avatar popup.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("个人资料");
        actionBar.showLeftButton();
        // The "skip for now" button appears only during registration. It goes through onClick to
        // onBackPressed, which opens the main tabs.
        if (RegisterService.isRegist){
            actionBar.showRightButton();
            actionBar.getActionRightIV().setText("暂时跳过");
            actionBar.getActionRightIV().setOnClickListener(this);
        }
        // Order matters: initView finds the views, and bindData fills them and creates the item
        // list. getAddress must load provinces before the city dialog opens, and setListener needs
        // signature_num, which bindData assigns.
        initView();
        bindData();
        getAddress();
        setListener();
    }

    private void getAddress() {
        // Any failure only prints a stack trace, which leaves provience and citys null.
        try {
            JSONObject obj = InternalConfigUtil.getJsonObjectByFile(this, ADDRESS_CONFIG);
            JSONArray provienceArray = obj.getJSONArray("provience");
            JSONArray citysArray = obj.getJSONArray("city");
            provience = getProvience(provienceArray);
            citys = getCity(citysArray);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "city" array of arrays, keeping the order so that entry i holds the cities of
     * province i. For example [["a","b"],[]] becomes two arrays, the second empty, which the city
     * dialog treats as a province with no cities.
     */
    private ArrayList<String[]> getCity(JSONArray citysArray) throws JSONException {
        int len1 = citysArray.length();
        ArrayList<String[]> citys = new ArrayList<String[]>();
        for (int i = 0; i < len1; i++) {
            JSONArray cityArray = citysArray.getJSONArray(i);
            int len2 = cityArray.length();
            String[] city = new String[len2];
            for (int j = 0; j < len2; j++) {
                city[j] = cityArray.getString(j);
            }
            citys.add(city);
        }
        return citys;
    }

    /**
     * Copies the JSON array of province names into a plain array for the wheel adapter.
     */
    private String[] getProvience(JSONArray provienceArray) throws JSONException {
        int length = provienceArray.length();
        String[] provience = new String[length];
        for (int i = 0; i < length; i++) {
            provience[i] = provienceArray.getString(i);
        }
        return provience;
    }

    private void setListener() {
        birthdayText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        interestedText.setOnClickListener(this);
        consumedText.setOnClickListener(this);
        // Puts the cursor after any prefilled nickname so typing appends.
        if (!TextUtils.isEmpty(nickText.getText().toString())) {
            nickText.setSelection(nickText.getText().toString().length());
        }
        nickText.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            String nickName;

            CharSequence sequence;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                sequence = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                nickName = editable.toString();
                selectionStart = nickText.getSelectionStart();
                selectionEnd = nickText.getSelectionEnd();
                String regext = "^[a-zA-Z0-9\u4E00-\u9FA5]+$";
                Pattern pattern = Pattern.compile(regext);
                Matcher matcher = pattern.matcher(nickName);
                if (nickName.length() > 0) {
                    if (!matcher.matches()) {
                        // Removes the single character before the cursor, which is taken to be the
                        // one just typed, then writes the text back and restores the cursor.
                        editable.delete(selectionStart -1, selectionEnd);
                        int tempSelectionStart = selectionStart;
                        nickText.setText(editable);
                        nickText.setSelection(tempSelectionStart);
                        ToastUtils.show(DataCompleteActivity.this, "请输入中文、字母、数字组成的昵称", Toast.LENGTH_SHORT);
                    }
                }
                double len = 0;
                for (int i = 0; i < nickName.length(); i++) {
                    int num = nickName.charAt(i);
                    if (num > 0 && num < 127) {
                        len += 1;
                    } else {
                        len += 2;
                    }
                }
                if (len > 15) {
                    ToastUtils.show(DataCompleteActivity.this, "输入昵称过长", Toast.LENGTH_SHORT);
                    editable.delete(selectionStart - 1, selectionEnd);
                    nickText.setText(editable);
                    nickText.setSelection(nickName.length());
                }
            }

        });
        signatureText.addTextChangedListener(new TextWatcher() {
            CharSequence sequence;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                sequence = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = sequence.length();
                int dNum = 50 - len;
                if (len < 50) {
                    signature_num.setText("还可以输入" + dNum + "个字");
                    signature_num.setTextColor(Color.GRAY);
                } else {
                    signature_num.setText("还可以输入" + dNum + "个字");
                    signature_num.setTextColor(Color.GRAY);
                    ToastUtils.show(DataCompleteActivity.this, "输入字数已达上限", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void initView() {
        avatarImage = (CircularImage) findViewById(R.id.iv_avatar);
        nickText = (EditText) findViewById(R.id.datacomplete_infor_nick);
        birthdayText = (TextView) findViewById(R.id.datacomplete_infor_birthday);
        cityText = (TextView) findViewById(R.id.datacomplete_infor_city);
        consumedText = (TextView) findViewById(R.id.datacomplete_infor_consumed);
        interestedText = (TextView) findViewById(R.id.datacomplete_infor_interested);
        signatureText = (EditText) findViewById(R.id.tv_datacomplete_infor_signature);
        tv_datacomplete_percent = (TextView) findViewById(R.id.tv_datacomplete_percent);
        submit = (TextView) findViewById(R.id.tv_datacomplete_infor_commit);
        radioGroupSex = (RadioGroup) findViewById(R.id.datacomplete_infor_sex);
        radioMale = (RadioButton) findViewById(R.id.radioMale);
        radioFemale = (RadioButton) findViewById(R.id.radioFemale);
        submit.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        ImageLoaderOptionUtils.BuildParams params = new ImageLoaderOptionUtils.BuildParams();
        params.setLoadingImg(R.mipmap.personal_home_avatar_default);
        params.setFailImg(R.mipmap.personal_home_avatar_default);
        displayImageOptions = ImageLoaderOptionUtils.instanceOption(params);
    }

    private void bindData() {
        // Reads the stored account; the fields below assume its nickname, city, sex and other
        // getters return non-null strings.
        account = AccountUtils.getLoginAccount(getApplicationContext());
        // The avatar URL comes from the "headurl" preference rather than the account. The
        // large-avatar popup reads the same key.
        imgUrl = PreferencesUtils.getPreference(this, "headurlfile", "headurl", "");
        ImageLoader.getInstance().displayImage(imgUrl, avatarImage, displayImageOptions);
        // An empty account nickname falls back to the login user name.
        if ("".equals(account.getNickname())) {
            nickText.setText(AccountUtils.getUserName(this));
        } else {
            nickText.setText(account.getNickname());
        }
        birthdayText.setText(account.getBirthday());
        // The account stores the city comma-separated, for example "X,Y", and the form shows it
        // space-separated as "X Y". updateUserInfo converts it back.
        cityText.setText(account.getCity().replaceAll(",", " "));
        signatureText.setText(account.getSignature());
        String signature = signatureText.getText().toString();
        signature_num = (TextView) findViewById(R.id.signature_num);
        double len = signature.length();
        // Shows the remaining signature length from the prefilled text, for example 20 characters
        // gives "30".
        String sLength = String.valueOf(Math.round(50 - len)).substring(0);
        signature_num.setText("还可以输入" + sLength + "个字");
        sex = account.getSex();
        // Must exist before readAllItemsFromFile, which clears and refills this list.
        allInterestItems = new ArrayList<InterestItem>();
        // Values other than "1" or "2" leave both radios unchecked and keep sex as stored.
        if (sex.equals("1")) {
            radioMale.setChecked(true);
        } else if (sex.equals("2")) {
            radioFemale.setChecked(true);
        }
        radioGroupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioMale.getId()) {
                    sex = "1";
                } else if (checkedId == radioFemale.getId()) {
                    sex = "2";
                }
            }
        });
        // Fills the two item summaries from the saved selection files before the catalogue loads.
        showInterestItem("interest");
        showDidItem(Config.Did_item);
        readAllItemsFromFile();
        tv_datacomplete_percent.setText("资料完善度" + account.getPercent() + "%");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_avatar:
                editAvatar();
                break;
            case R.id.datacomplete_infor_birthday:
                String birthday = birthdayText.getText().toString();
                // The picker starts from the text currently shown, and OK writes the chosen date
                // straight into birthdayText. updateUserInfo reads it from there.
                DatePickerPopupWindowUtils.showDatePickerPopupWindow(this,findViewById(R.id.sv_root), true, birthday, false, new DatePickerPopupWindowUtils.CallBack() {
                    @Override
                    public void btnOk(String dateTime) {
                        birthdayText.setText(dateTime);
                    }

                    @Override
                    public void btnCancel() {

                    }
                });
                break;
            case R.id.datacomplete_infor_city:
                showCityDialog(view);
                break;
            case R.id.datacomplete_infor_consumed:
                showDidItemPopWindow();
                break;
            case R.id.datacomplete_infor_interested:
                showChooseInterestItemPopWindow();
                break;
            // The profile post and the avatar upload start independently. Each reports through its
            // own toast, and the profile success path finishes the activity.
            case R.id.tv_datacomplete_infor_commit:
                updateUserInfo();
                if (picuri != null) {
                    uploadHeadImage();
                }
                break;
            case R.id.actionRightIV:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 更改头像
     */
    private void editAvatar() {
        // Item 0 opens the camera writing to "original_avatar" in the avatar cache (result code
        // 100). Item 1 opens the gallery (code 200). Item 2 shows the current avatar large. Codes
        // 100 and 200 are handled in onActivityResult.
        new AlertDialog.Builder(DataCompleteActivity.this)
                .setTitle("更换头像")
                .setItems(R.array.avatar_operation, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Uri fileUri = CropPhotoUtils.getOutputMediaFileUri(CacheManager.userAvatar, "original_avatar");
                                CameraUtils.startCamera(DataCompleteActivity.this, 100, fileUri);
                                break;
                            case 1:
                                CameraUtils.getLocalImage(DataCompleteActivity.this, 200);
                                break;
                            case 2:
                                showBigAvatarPopupWindow();
                                break;
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 显示大头像popwindow
     */
    private void showBigAvatarPopupWindow() {
        View view = View.inflate(this, R.layout.activity_datacomplete_bigavatar, null);
        iv_bigAvatar = (ImageView) view.findViewById(R.id.iv_bigAvatar);

        // Shows the last uploaded avatar from preferences, not a freshly cropped but unsent one.
        String url = PreferencesUtils.getPreference(this, "headurlfile", "headurl", "");
        ImageLoader.getInstance().displayImage(url, iv_bigAvatar, displayImageOptions);

        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        /*
         * 设置可触屏
		 */
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
		/*
		 * 设置透明背景
		 */
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        /*
         * 添加变灰效果
		 */
        setParentViewAlpha((float) 0.3);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setParentViewAlpha(1);
            }
        });

        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        iv_bigAvatar.measure(w, h);
        int height = iv_bigAvatar.getMeasuredHeight();
        int i1 = heightPixels/2;
        popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        popupWindow.showAtLocation((View) findViewById(R.id.sv_root), Gravity.CENTER, 0, 0);
    }

    /**
     * Handles a gallery pick. The picked URI goes to the cropper with no duplicate path, and its
     * result comes back under request code 2.
     */
    private void readLocalImage(Intent data) {
        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                startPhotoCrop(uri, null, 2);
            }
        }
    }

    /**
     * The cropper returns the cropped file's URI under "crop_image_uri". It is kept in picuri for
     * upload and shown at once as the avatar, before any upload.
     */
    private void readCropImage(Intent data) {
        if (data != null) {
            picuri = data.getParcelableExtra("crop_image_uri");
            Bitmap photo = CropPhotoUtils.getBitmap(this, picuri);
            Drawable drawable = new BitmapDrawable(this.getResources(), photo);
            avatarImage.setImageDrawable(drawable);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored, so the previous avatar and picuri stay as they
        // were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // The camera result is read from the photo file CropPhotoUtils names, not from
                    // the intent, so data may be null here.
                    Uri uri = Uri.fromFile(new File(CropPhotoUtils.getPhotoFileDir().getPath() + File.separator + CropPhotoUtils.getPhotoFileName()));
                    startPhotoCrop(uri, CropPhotoUtils.getUriString(this, uri), 2);
                    break;
                case 200:
                    if (data != null) {
                        readLocalImage(data);
                        isChangAvatar = true;
                    }
                    break;
                case 2:
                    if (data != null) {
                        readCropImage(data);
                    }
                    break;
            }
        }
    }

    /**
     * Starts the cropper through the "android.intent.action.CROP_YM" action. It is told the source
     * image and to write "crop_avatar" into the avatar cache directory, and its result arrives as
     * reqCode.
     */
    private void startPhotoCrop(Uri uri, String duplicatePath, int reqCode) {
        CropPhotoUtils.preCrop(this, uri, duplicatePath);
        Intent intent = new Intent("android.intent.action.CROP_YM");
        intent.putExtra("image_uri", uri);
        intent.putExtra("path", CacheManager.userAvatar.getPath());
        intent.putExtra("name", "crop_avatar");
        startActivityForResult(intent, reqCode);
    }

    private void uploadHeadImage() {
        // Runs when the user is logged in or has picked a gallery image. The caller has already
        // checked that picuri is non-null.
        if (AccountUtils.isLogin(getApplicationContext()) || isChangAvatar) {
            File file = new File(picuri.getPath());
            ToastUtils.show(getApplicationContext(), "上传中...", Toast.LENGTH_SHORT);
            PersonInfoUtil.uploadUserAvatar(this, file, new PersonInfoUtil.UploadAvatarListener() {
                @Override
                public void onSuccess(int statusCode) {
                    // Status 0 from the upload helper means success. Messages 17 and 19 go out on
                    // the event bus, and Env.GOUPDATEHEAD is set for other screens to read.
                    if (statusCode == 0) {
                        ToastUtils.show(DataCompleteActivity.this, "上传成功", Toast.LENGTH_SHORT);
                        Message message = Message.obtain();
                        message.what = 17;
                        BusProvider.getEventBusInstance().post(message);
                        Env.GOUPDATEHEAD = true;
                        Message message1 = Message.obtain();
                        message1.what = 19;
                        BusProvider.getEventBusInstance().post(message1);
                    } else {
                        ToastUtils.show(DataCompleteActivity.this, "上传失败", Toast.LENGTH_SHORT);
                        Logs.i("msg", "头像上传失败，错误码" + statusCode);
                    }
                }
                @Override
                public void onFailure(int statusCode) {
                    // A 404 failure is reported as a missing avatar; any other status is reported
                    // as a network problem.
                    if (404 == statusCode) {
                        ToastUtils.show(DataCompleteActivity.this, "头像不存在，请重试", Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.show(DataCompleteActivity.this, "头像上传失败，请检查网络", Toast.LENGTH_SHORT);
                        Logs.i("msg", "头像上传失败，错误码" + statusCode);
                    }
                }
            });
        }
    }

    /**
     * Builds two linked wheels: provinces on the left, and on the right the cities of the selected
     * province, starting with province 0. Changing the province swaps the right adapter and resets
     * it to the first city.
     */
    private void showCityDialog(View view) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("请选择城市");
        LinearLayout llContent = new LinearLayout(this);
        llContent.setOrientation(LinearLayout.HORIZONTAL);
        final WheelView wheelLeft = new WheelView(this);
        wheelLeft.setVisibleItems(5);
        wheelLeft.setCyclic(false);
        wheelLeft.setAdapter(new ArrayWheelAdapter<String>(provience, 5));
        final WheelView wheelRight = new WheelView(this);
        wheelRight.setVisibleItems(5);
        wheelRight.setCyclic(false);
        String[] ss = citys.get(0);
        wheelRight.setAdapter(new ArrayWheelAdapter<String>(citys.get(0), 5));
        LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        paramsLeft.gravity = Gravity.LEFT;
        LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        paramsRight.gravity = Gravity.RIGHT;
        llContent.addView(wheelLeft, paramsLeft);
        llContent.addView(wheelRight, paramsRight);
        wheelLeft.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                wheelRight.setAdapter(new ArrayWheelAdapter<String>(citys.get(newValue)));
                wheelRight.setCurrentItem(0);
            }
        });

        DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int leftPosition = wheelLeft.getCurrentItem();
                String vLeft = provience[leftPosition];
                String[] rightArray = citys.get(leftPosition);
                // A province with an empty city list yields the province alone; otherwise the
                // result is "province city" joined by a space.
                if (rightArray.length == 0) {
                    city = vLeft;
                } else {
                    String vRight = rightArray[wheelRight.getCurrentItem()];
                    city = vLeft + " " + vRight;
                }
                cityText.setText(city);
                dialog.dismiss();
            }
        };
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", listenerOK);
        DialogInterface.OnClickListener listenerCancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", listenerCancel);
        dialog.setView(llContent);
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * The text is split on "-" as year, month, day. The month is lowered by one because DatePicker
     * months start at 0, so "1990-5-20" opens at init(1990, 4, 20). Closing the dialog in any way
     * writes the picker's date through setBirth.
     */
    private void showBirthDialog() {
        View view = this.getLayoutInflater().inflate(R.layout.dialog_birth_selector, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        if (!birthdayText.getText().equals("")) {
            String[] str = birthdayText.getText().toString().split("-");
            datePicker.init(Integer.parseInt(str[0]), Integer.parseInt(str[1]) - 1,
                    Integer.parseInt(str[2]), null);
        } else {
            Calendar cal = Calendar.getInstance();
            datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH), null);
        }
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    setBirth(datePicker.getYear(), datePicker.getMonth(),
                            datePicker.getDayOfMonth());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setBirth(int year, int month, int day) {
        // Adds the month offset back and keeps no zero padding, for example (1990, 4, 20) gives
        // "1990-5-20".
        birthday = year + "-" + (month + 1) + "-" + day;
        birthdayText.setText(birthday);
    }

    /**
     * Opens the shared item popup for used items, backed by Config.didItemList and the
     * Config.Did_item file. Previously saved items are passed to the adapter as the preselection.
     */
    private void showDidItemPopWindow() {
        initPopupWindow();
        cancel_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel empties the shared list, so the choices from this popup session are
                // dropped.
                Config.didItemList.clear();
                closePopupWindow();
            }
        });
        finish_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // saveItemsToFile writes nothing for an empty list, so an empty selection is
                // stored here as null instead. The summary then shows blank.
                if (Config.didItemList.size() == 0) {
                    ObjectSeriToFileUtil.saveObjectToFile(DataCompleteActivity.this, null, Config.Did_item);
                }
                saveItemsToFile(Config.didItemList, Config.Did_item);
                showDidItem(Config.Did_item);
                closePopupWindow();
            }
        });
        ArrayList<InterestItem> selectedDidItems = getItemFromFile(Config.Did_item);
        if (selectedDidItems != null) {
            didAdapter = new ChooseDidItemAdapter(DataCompleteActivity.this, allInterestItems, selectedDidItems);
        } else {
            didAdapter = new ChooseDidItemAdapter(DataCompleteActivity.this, allInterestItems, null);
        }
        egv_interest.setAdapter(didAdapter);
    }

    /**
     * Same flow as showDidItemPopWindow, but backed by Config.interestList and the "interest"
     * file.
     */
    private void showChooseInterestItemPopWindow() {
        initPopupWindow();
        cancel_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Config.interestList.clear();
                closePopupWindow();
            }
        });
        finish_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Config.interestList.size() == 0) {
                    ObjectSeriToFileUtil.saveObjectToFile(DataCompleteActivity.this, null, "interest");
                }
                saveItemsToFile(Config.interestList, "interest");
                showInterestItem("interest");
                closePopupWindow();
            }
        });
        ArrayList<InterestItem> selectedInterestItems = getItemFromFile("interest");
        if (selectedInterestItems != null) {
            interestItemAdapter = new ChooseInterestItemAdapter(DataCompleteActivity.this, allInterestItems, selectedInterestItems);
        } else {
            interestItemAdapter = new ChooseInterestItemAdapter(DataCompleteActivity.this, allInterestItems, null);
        }
        egv_interest.setAdapter(interestItemAdapter);
    }

    /**
     * Each call inflates a fresh popup and replaces egv_interest and the two buttons, so callers
     * must set listeners and the adapter after this call. The window is dimmed to half opacity
     * until dismissal.
     */
    private void initPopupWindow() {
        View view = View.inflate(this, R.layout.activity_datacomplete_interestitem, null);
        egv_interest = (ExpandGridView) view.findViewById(R.id.egv_interest);
        cancel_choose = (Button) view.findViewById(R.id.cancel_choose);
        finish_choose = (Button) view.findViewById(R.id.finish_choose);
        pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        pw.setFocusable(true);
        pw.setAnimationStyle(R.style.anim_menu_bottombar);
        setParentViewAlpha(0.5f);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setParentViewAlpha(1);
            }
        });
        pw.showAtLocation((View) findViewById(R.id.sv_root), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 添加弹出的popWindow的时候背景变灰色效果
     */
    private void setParentViewAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /**
     * Clearing pw and resetting alpha here also covers a dismissal that the listener has already
     * handled.
     */
    private void closePopupWindow() {
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
            pw = null;
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1;
            getWindow().setAttributes(params);
        }
    }
    private void showDidItem(String name) {
        String didItems = showSelectedItem(name);
        if (didItems != null) {
            consumedText.setText(didItems);
        } else {
            consumedText.setText("");
        }
    }
    private void showInterestItem(String name) {
        String interestItems = showSelectedItem(name);
        if (interestItems != null) {
            interestedText.setText(interestItems);
        } else {
            interestedText.setText("");
        }
    }

    /**
     * Joins the saved item names with spaces and drops the trailing one, so items "A" and "B" give
     * "A B". Returns null when nothing is stored.
     */
    private String showSelectedItem(String name) {
        ArrayList<InterestItem> selectedItems = getItemFromFile(name);
        StringBuffer sBuffer = new StringBuffer();
        String s = null;
        String s1;
        if (selectedItems != null) {
            for (int i = 0; i < selectedItems.size(); i++) {
                s = sBuffer.append(selectedItems.get(i).getName()).append(" ").toString();
            }
            s1 = s.substring(0, s.lastIndexOf(" "));
            return s1;
        }
        return null;
    }

    private ArrayList<InterestItem> getItemFromFile(String name) {
        ArrayList<InterestItem> items = (ArrayList<InterestItem>) ObjectSeriToFileUtil.getObjectFromFile(this, name);
        if (items != null) {
            return items;
        } else {
            return null;
        }
    }
    /**
     * Empty or null lists are skipped, which leaves the file untouched.
     */
    private void saveItemsToFile(List<InterestItem> content,String name) {
        if (content != null && content.size() > 0) {
            ObjectSeriToFileUtil.saveObjectToFile(this, content, name);
        }
    }

    /**
     * The item catalogue comes from the serialized "guide_project" file, or from the bundled
     * guidelist.config asset while that file holds nothing.
     */
    private void readAllItemsFromFile() {
        ArrayList<InterestItem> items = (ArrayList<InterestItem>) ObjectSeriToFileUtil.getObjectFromFile(this, "guide_project");
        if (items == null) {
            readAllItemsFromAssets();
            return;
        }
        updateInterestItem(items);
        updateDidItem(items);
    }

    private void readAllItemsFromAssets() {
        // Parses the bundled JSON list of items. On any error the catalogue keeps its previous
        // contents, which is empty at startup.
        InputStream is = null;
        try {
            is = this.getAssets().open("guidelist.config");
            String result = FileUtils.readTextInputStream(is);
            ArrayList<InterestItem> items = JSONHelper.getList(result, InterestItem.class);
            updateInterestItem(items);
            updateDidItem(items);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the shared catalogue; updateDidItem fills the same list.
     */
    private void updateInterestItem(ArrayList<InterestItem> items) {
        allInterestItems.clear();
        allInterestItems.addAll(items);
    }

    private void updateDidItem(ArrayList<InterestItem> items) {
        allInterestItems.clear();
        allInterestItems.addAll(items);
    }

    /**
     * Joins the stored items' type IDs with commas, so items with IDs 3 and 7 give "3,7". Returns
     * null when no file is stored, and the caller turns that into "".
     */
    private String getItemId(String name) {
        ArrayList<InterestItem> items = getItemFromFile(name);
        StringBuffer sBuffer = new StringBuffer();
        String s;
        String typeId = null;
        if (items == null) {
            return null;
        } else {
            for (InterestItem item : items) {
                typeId = sBuffer.append(item.getTypeID()).append(",").toString();
            }
            s = typeId.substring(0, typeId.lastIndexOf(","));
        }
        return s;
    }

    private void updateUserInfo() {
        nickname = nickText.getText().toString();
        signature = signatureText.getText().toString();
        // An empty birthday label leaves the field at its last value, which starts as "" or is set
        // by setBirth.
        if (!TextUtils.isEmpty(birthdayText.getText())) {
            birthday = birthdayText.getText().toString();
        }
        // Takes the third character of the birthday and appends "0", so "1995-3-8" yields "90".
        if (birthday.length() > 3) {
            age = birthday.charAt(2) + "0";
        }

        // Reverses the display format, so "X省 Y市" becomes "X,Y" after the separator swap and
        // removal of the province and city suffix characters.
        city = cityText.getText().toString().replaceAll(" ", ",");
        city = city.replace("省", "").replace("市", "");
        likeProject = getItemId("interest");
        useProject = getItemId(Config.Did_item);

        if (likeProject == null) {
            likeProject = "";
        }
        if (useProject == null) {
            useProject = "";
        }

        if (signature == null) {
            signature = "";
        }

        RequestParams params = new RequestParams();
        params.put("nickname", nickname);
        params.put("sex", sex);
        params.put("birthday", birthday);
        params.put("age", age);
        params.put("city", city);
        params.put("likeProject",likeProject);
        params.put("useProject", useProject);
        params.put("signature", signature);

        Map<String, String> clientHeaderMap = new HashMap<String, String>();
        // Authenticates the post by sending the stored session id as a cookie named by
        // Config.COMMON_SESSION_ID.
        clientHeaderMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + AccountUtils.getLoginAccount(this).getSessionId());
        AsyncHttpClient.getHttpClientInstance().post(getApplicationContext(), Urls.UPDATE_USER_INFO, clientHeaderMap, params, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // An empty body or JSON that cannot be parsed is ignored silently, so the screen
                // stays open with no message.
                if (content != null && !"".equals(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        int status = jsonObject.optInt("status");
                        // On status 0, message 17 is posted, the registration flow ends and the
                        // activity closes. Any other status shows the server's "msg" text.
                        if (status == 0) {
                            Message message = Message.obtain();
                            message.what = 17;
                            BusProvider.getEventBusInstance().post(message);
                            escapeRegist();
                            ToastUtils.show(getApplicationContext(), "提交成功");
                            finish();
                        } else {
                            ToastUtils.show(getApplicationContext(), jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtils.show(getApplicationContext(), "网络不给力");
            }
        });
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
        Mofang.onResume(this, getClass().getSimpleName());
    }

    /**
     * Only in the registration flow, leaving this screen opens the main tabs; that ends the flow.
     */
    private void escapeRegist(){
        if (RegisterService.isRegist)
            IntentUtils.startActivity(this, YimeiMainTabActivity.class,null);
        RegisterService.isRegist = false;
    }

    /**
     * Both the system back key and the registration skip button end up here. The activity finishes
     * first, and then, during registration, the main tabs open.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        escapeRegist();
    }
}
