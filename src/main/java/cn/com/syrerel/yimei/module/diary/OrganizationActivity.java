/*
 * Edits a diary entry's institution details: institution, city, doctor and price. Values from the
 * launching intent prefill the views, and the address config loaded at creation feeds a two-wheel
 * city picker. Tapping the institution or doctor opens SearchActivity for a result, and
 * onActivityResult passes the reply to bindUI, which updates the stored ids and the shown text.
 * The right action button is enabled once any field has text. Tapping it either returns the fields
 * to the caller or, when isComplete is set, posts them to the server and finishes after a short
 * delay.
 */
package cn.com.syrerel.yimei.module.diary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.syrerel.widget.CityWheelView.ArrayWheelAdapter;
import cn.com.syrerel.widget.CityWheelView.OnWheelChangedListener;
import cn.com.syrerel.widget.CityWheelView.WheelView;
import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.AsyncDownloadUtils;
import cn.com.syrerel.yimei.utils.SoftInputUtils;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.IntentUtils;
import cn.com.syrerel.yimei.utils.InternalConfigUtil;
import com.velrelin.android.basic.Mofang;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Description :机构信息
 */
public class OrganizationActivity extends CustomActionBarActivity implements View.OnClickListener {
    public static final int ORGANIZATION = 510;
    private final String TAG = getClass().getSimpleName();
    private final String ADDRESS_CONFIG = "address.config";
    /**
     * Province names, parallel by index with citys: citys.get(i) holds the cities of provience[i].
     * Both are filled by getAddress and stay null if the config cannot be read.
     */
    private String[] provience;
    private ArrayList<String[]> citys;
    /**
     * Start as "" and are overwritten from intent extras. An orgId or doctorId that is empty or
     * "0" makes completeOrgInfo send the typed name instead of the id.
     */
    private String orgId = "", orgName = "", orgCity = "", doctorId = "", doctorName = "", price = "", activitiesID = "";
    /**
     * Guard for the price watcher. It is cleared just before the watcher trims the text to one
     * decimal place, so the watcher call fired by that setText falls into the else branch. That
     * branch sets it back to true without trimming again.
     */
    private boolean Tag = true;
    private TextView ed_org, et_city, et_doctor;
    private EditText et_price;
    private ProgressBar progressBar;
    private boolean isComplete = false; //是否是完善信息
    /**
     * Sent as the diaryID parameter when submitting in completion mode.
     */
    private String diaryID = "";
    /**
     * Delays finish() after a successful submit.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getBunlde must run before initView because initView prefills views from the fields it
        // sets. setListener runs after the prefill, so those setText calls fire no watchers.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization);
        getBunlde();
        initView();
        setListener();
        getAddress();
    }


    private void getBunlde() {
        // Absent string extras come back as null and replace the "" defaults. With no intent the
        // fields keep "".
        Intent intent = getIntent();
        if (intent != null) {
            orgId = intent.getStringExtra("orgId");
            orgName = intent.getStringExtra("orgName");
            orgCity = intent.getStringExtra("orgCity");
            doctorId = intent.getStringExtra("doctorId");
            doctorName = intent.getStringExtra("doctorName");
            price = intent.getStringExtra("price");
            activitiesID = intent.getStringExtra("activitiesID");
            isComplete = intent.getBooleanExtra("isComplete", false); //是否是完善信息 true 是
            diaryID = intent.getStringExtra("diaryID"); //日志id
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {

        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("机构信息");
        actionBar.getActionRightIV().setText("完成");
        // The button starts disabled with the grey colour and is enabled below if any value was
        // prefilled.
        actionBar.getActionRightIV().setEnabled(false);
        actionBar.getActionRightIV().setVisibility(View.VISIBLE);
        actionBar.getActionRightIV().setOnClickListener(this);
        actionBar.getActionRightIV().setTextColor(getResources().getColor(R.color.color_projectsel_next));
        actionBar.showLeftButton();
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        ed_org = (TextView) findViewById(R.id.ed_org);
        et_city = (TextView) findViewById(R.id.et_city);
        et_price = (EditText) findViewById(R.id.et_price);
        et_doctor = (TextView) findViewById(R.id.et_doctor);

        if (!TextUtils.isEmpty(orgName)) {
            ed_org.setText(orgName);
        }
        if (!TextUtils.isEmpty(orgCity)) {
            et_city.setText(orgCity);
        }
        if (!TextUtils.isEmpty(price)) {
            et_price.setText(price);
        }
        if (!TextUtils.isEmpty(doctorName)) {
            et_doctor.setText(doctorName);
        }
        if (!TextUtils.isEmpty(orgId) && !TextUtils.isEmpty(orgCity) && !orgId.equals("0")) {//如果机构id存在,并且城市存在且,机构id不为0,则城市不允许选择
            et_city.setEnabled(false);
        }
        // Any one prefilled value is enough to enable submitting.
        if (!TextUtils.isEmpty(orgName)
                || !TextUtils.isEmpty(orgCity)
                || !TextUtils.isEmpty(price)
                || !TextUtils.isEmpty(doctorName)) {
            actionBar.getActionRightIV().setEnabled(true);
            actionBar.getActionRightIV().setTextColor(getResources().getColor(R.color.text_black_main));
        }
        // With an activitiesID every field becomes read-only and its hint is cleared, so only the
        // prefilled text shows.
        if (!TextUtils.isEmpty(activitiesID)) {
            actionBar.getActionRightIV().setVisibility(View.VISIBLE);
            ed_org.setEnabled(false);
            et_city.setEnabled(false);
            et_price.setEnabled(false);
            et_doctor.setEnabled(false);
            ed_org.setHint("");
            et_city.setHint("");
            et_price.setHint("");
            et_doctor.setHint("");
        }

    }

    private void setListener() {
        // The institution, city and doctor fields act as pickers on click; price is typed
        // directly.
        ed_org.setOnClickListener(this);
        et_city.setOnClickListener(this);
        et_doctor.setOnClickListener(this);

        ed_org.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each of the four watchers uses the same pair of checks: first disable if the
                // other three fields are empty, then re-enable if its own text is non-empty. The
                // button thus stays enabled while any field has text. Example: clearing the
                // institution while the city holds a value leaves the button enabled.
                if (TextUtils.isEmpty(et_city.getText()) && TextUtils.isEmpty(et_doctor.getText()) && TextUtils.isEmpty(et_price.getText())) {
                    actionBar.getActionRightIV().setEnabled(false);
                    actionBar.getActionRightIV().setTextColor(getResources().getColor(R.color.color_projectsel_next));
                }
                if (!TextUtils.isEmpty(s)) {
                    actionBar.getActionRightIV().setEnabled(true);
                    actionBar.getActionRightIV().setTextColor(getResources().getColor(R.color.text_black_main));
                }
            }
        });

        //城市填写监听
        et_city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the institution watcher, with the city as the watched field.
                if (TextUtils.isEmpty(ed_org.getText()) && TextUtils.isEmpty(et_doctor.getText()) && TextUtils.isEmpty(et_price.getText())) {
                    actionBar.getActionRightIV().setEnabled(false);
                    actionBar.getActionRightIV().setTextColor(getResources().getColor(R.color.color_projectsel_next));
                }
                if (!TextUtils.isEmpty(s)) {
                    actionBar.getActionRightIV().setEnabled(true);
                    actionBar.getActionRightIV().setTextColor(getResources().getColor(R.color.text_black_main));
                }
            }
        });

        //医生姓名填写监听
        et_doctor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule, with the doctor name as the watched field.
                if (TextUtils.isEmpty(et_city.getText()) && TextUtils.isEmpty(ed_org.getText()) && TextUtils.isEmpty(et_price.getText())) {
                    actionBar.getActionRightIV().setEnabled(false);
                    actionBar.getActionRightIV().setTextColor(getResources().getColor(R.color.color_projectsel_next));
                }
                if (!TextUtils.isEmpty(s)) {
                    actionBar.getActionRightIV().setEnabled(true);
                    actionBar.getActionRightIV().setTextColor(getResources().getColor(R.color.text_black_main));
                }
            }
        });

        //价格填写监听
        et_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule, with the price as the watched field, plus the format limits below.
                if (TextUtils.isEmpty(et_city.getText()) && TextUtils.isEmpty(ed_org.getText()) && TextUtils.isEmpty(et_doctor.getText())) {
                    actionBar.getActionRightIV().setEnabled(false);
                    actionBar.getActionRightIV().setTextColor(getResources().getColor(R.color.color_projectsel_next));
                }
                if (!TextUtils.isEmpty(s)) {
                    // A leading dot clears the field. The resulting watcher call sees empty text
                    // and only disables the button if the other fields are empty too.
                    if (s.toString().startsWith(".")) {
                        et_price.setText("");
                    } else {
                        actionBar.getActionRightIV().setEnabled(true);
                        actionBar.getActionRightIV().setTextColor(getResources().getColor(R.color.text_black_main));
                        // Example: typing "12.345" splits into "12" and "345". The integer part is
                        // no more than 6 digits and there are decimals, so Tag is cleared and the
                        // text becomes "12.3". In the re-entered call Tag is false, so the else
                        // branch resets Tag to true and trims nothing.
                        if (s.toString().contains(".") && Tag == true) {
                            //有小数点时：整数部分超过6位则只保留前7个字符，否则截取到小数点后一位
                            String[] temp = s.toString().split("[.]");
                            if (temp.length > 0) {
                                // Example: "1234567.5" is cut to its first 7 characters,
                                // "1234567". The re-entered call sees no dot and leaves it alone.
                                // The return skips the cursor move here, and the re-entered call
                                // performs it instead.
                                if (temp[0].length() > 6) {
                                    et_price.setText(s.toString().substring(0, 7));
                                    return;
                                } else if (temp.length > 1 && !TextUtils.isEmpty(temp[1])) {
                                    Tag = false;
                                    et_price.setText(s.toString().substring(0, temp[0].length() + 2));
                                }
                            }
                        } else {
                            Tag = true;
                            // Without a dot the price is capped at 7 characters, for example
                            // "12345678" becomes "1234567".
                            if (s.length() > 7 && !s.toString().contains(".")) {
                                String temp = s.toString().substring(0, 7);
                                et_price.setText(temp);
                            }
                        }
                        // setText replaces the content, so the cursor is moved back to the end for
                        // continued typing.
                        et_price.setSelection(et_price.getText().length());
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // One bundle serves all cases. Type 1 searches institutions and type 2 searches doctors,
        // both with request code 0, and the current text goes along as "content".
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.ed_org:
                bundle.putInt("type", 1);  //搜索机构
                if (!TextUtils.isEmpty(ed_org.getText().toString())) {
                    bundle.putString("content", ed_org.getText().toString());
                }
                IntentUtils.startActivityForResult(OrganizationActivity.this, SearchActivity.class, bundle, 0);
                break;
            case R.id.et_city:
                showCityDialog();
                break;
            case R.id.et_doctor:
                // Passes the current orgId, which is "" when no institution record is chosen.
                bundle.putString("orgId", orgId);
                bundle.putInt("type", 2); //搜索医生
                if (!TextUtils.isEmpty(et_doctor.getText().toString())) {
                    bundle.putString("content", et_doctor.getText().toString());
                }
                IntentUtils.startActivityForResult(OrganizationActivity.this, SearchActivity.class, bundle, 0);
                break;
            // The "完成" action button.
            case R.id.actionRightIV:
                Intent intent = new Intent();
                // Completion mode submits to the server; otherwise the values go back to the
                // caller.
                if (isComplete) { //是否是完善信息
                    completeOrgInfo();
                } else {
                    // Names, city and price come from the visible text. The ids come from the
                    // fields set by the intent or by bindUI.
                    intent.putExtra("orgId", orgId);
                    intent.putExtra("orgName", ed_org.getText().toString());
                    intent.putExtra("orgCity", et_city.getText().toString());
                    intent.putExtra("doctorId", doctorId);
                    intent.putExtra("doctorName", et_doctor.getText().toString());
                    intent.putExtra("price", et_price.getText().toString());
                    setResult(Activity.RESULT_OK, intent);
                    SoftInputUtils.closedSoftInput(this);
                    finish();
                }
                break;
        }
    }

    /**
     * 完善机构信息接口
     */

    private void completeOrgInfo() {
        // Only non-empty values are added. A known id is preferred over the typed name for both
        // institution and doctor.
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(diaryID)) {
            params.put("diaryID", diaryID);
        }
        if (!TextUtils.isEmpty(orgId) && !orgId.equals("0")) {
            params.put("orgID", orgId);
        } else {
            if (!TextUtils.isEmpty(ed_org.getText().toString())) {
                params.put("orgName", ed_org.getText().toString());
            }
        }
        if (!TextUtils.isEmpty(et_city.getText().toString())) {
            // Reduces the picker's "province city" text to the city alone. Example: "广东省 广州市"
            // becomes "广东省,广州市", and removing every 省 and 市 gives "广东,广州". Splitting then keeps
            // "广州". A single value such as "北京" has no comma and is sent as is.
            String city = et_city.getText().toString().replaceAll(" ", ",").replace("省", "").replace("市", "");
            if (city.contains(",")) {
                city = city.split(",")[1];
            }
            params.put("orgCity", city);
        }
        if (!TextUtils.isEmpty(doctorId) && !doctorId.equals("0")) {
            params.put("orgDoctorID", doctorId);
        } else {
            if (!TextUtils.isEmpty(et_doctor.getText().toString())) {
                params.put("orgDoctorName", et_doctor.getText().toString());
            }
        }
        if (!TextUtils.isEmpty(et_price.getText().toString())) {
            params.put("price", et_price.getText().toString());
        }
        SoftInputUtils.closedSoftInput(this);
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> clientHeaderMap = new HashMap<>();
        // The request carries the logged-in account's session id as a cookie.
        clientHeaderMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + AccountUtils.getLoginAccount(this).getSessionId());
        AsyncHttpClient.getHttpClientInstance().post(this, Urls.PERFECTORG, clientHeaderMap, params, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Status 0 counts as success and finishes after 1000 ms with isRefresh=true as
                    // the result. Any other status shows a failure toast and keeps the screen open
                    // for another try.
                    if (jsonObject.optInt("status") == 0) {
                        Log.i(TAG, "完善机构状态信息 " + content);
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.putExtra("isRefresh", true);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            }, 1000);
                        }
                    } else {
                        ToastUtils.showInFailCenter(OrganizationActivity.this, "机构信息完善失败，请重试", 1000);
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, and the progress bar is hidden.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Network failures hide the progress bar and hand the error to AsyncDownloadUtils.
                progressBar.setVisibility(View.GONE);
                AsyncDownloadUtils.exceptionHandler(OrganizationActivity.this, error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies that carry data with result code 1 or 2 are handled, and both go the same
        // way. RESULT_OK (-1) and RESULT_CANCELED (0) are ignored. back_type defaults to 1 when
        // missing. Every launch uses request code 0, so requestCode is not checked.
        if (data != null) {
            int back_type = data.getIntExtra("back_type", 1);
            switch (resultCode) {
                case 1:
                    bindUI(back_type, data);
                    break;
                case 2:
                    bindUI(back_type, data);
                    break;
            }
        }
    }

    /**
     * 绑定数据
     */
    private void bindUI(int back_type, Intent intent) {
        // Case 1 is a chosen institution record. Id, name and city are reset, then filled from the
        // extras. The city is locked when the institution has one and unlocked otherwise.
        switch (back_type) {
            case 1:
                orgId = "";
                if (!TextUtils.isEmpty(intent.getStringExtra("orgId"))) {
                    orgId = intent.getStringExtra("orgId");
                }
                orgName = "";
                if (!TextUtils.isEmpty(intent.getStringExtra("orgName"))) {
                    orgName = intent.getStringExtra("orgName");
                    ed_org.setText(orgName);
                }
                orgCity = "";
                if (!TextUtils.isEmpty(intent.getStringExtra("orgCity"))) {
                    orgCity = intent.getStringExtra("orgCity");
                    et_city.setText(orgCity);
                    et_city.setEnabled(false);
                } else {
                    et_city.setEnabled(true);//机构没有城市时，允许用户选择城市
                }
                break;
            // Case 2 is a chosen doctor record: doctorId and doctorName are reset and then
            // refilled from the extras.
            case 2:
                doctorId = "";
                if (!TextUtils.isEmpty(intent.getStringExtra("doctorId"))) {
                    doctorId = intent.getStringExtra("doctorId");
                }
                doctorName = "";
                if (!TextUtils.isEmpty(intent.getStringExtra("doctorName"))) {
                    doctorName = intent.getStringExtra("doctorName");
                    et_doctor.setText(doctorName);
                }
                break;
            // Case 3 is a typed institution name. orgId is cleared so completeOrgInfo sends
            // orgName, and the city stays selectable.
            case 3:
                orgId = "";
                orgName = "";
                if (!TextUtils.isEmpty(intent.getStringExtra("orgName"))) {
                    orgName = intent.getStringExtra("orgName");
                    ed_org.setText(orgName);
                    et_city.setEnabled(true);//用户自己填写的机构，允许用户选择城市
                }
                break;
            // Case 4 is a typed doctor name. doctorId is cleared so the name is sent instead.
            case 4:
                doctorId = "";
                doctorName = "";
                if (!TextUtils.isEmpty(intent.getStringExtra("doctorName"))) {
                    doctorName = intent.getStringExtra("doctorName");
                    et_doctor.setText(doctorName);
                }
                break;

        }
    }

    /**
     * 读取地址配置
     */
    private void getAddress() {
        try {
            // The config JSON holds a "provience" array of names and a "city" array of arrays,
            // matched by index. Any failure is only printed.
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
     * Each inner array becomes a String[]. An empty inner array gives a zero-length array, which
     * the dialog treats as a province with no cities.
     */
    private ArrayList<String[]> getCity(JSONArray citysArray) throws JSONException {
        int len1 = citysArray.length();
        ArrayList<String[]> citys = new ArrayList<String[]>();
        JSONArray cityArray;
        for (int i = 0; i < len1; i++) {
            cityArray = citysArray.getJSONArray(i);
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
     * Copies the JSON array of province names into a String[] of the same length and order.
     */
    private String[] getProvience(JSONArray provienceArray) throws JSONException {
        int length = provienceArray.length();
        String[] provience = new String[length];
        for (int i = 0; i < length; i++) {
            provience[i] = provienceArray.getString(i);
        }
        return provience;
    }

    /**
     * 地址展示
     */
    private void showCityDialog() {
        // Builds a dialog with two wheels side by side. The left wheel lists provinces, and the
        // right starts on the cities of the first province.
        final AlertDialog dialog = new AlertDialog.Builder(OrganizationActivity.this).create();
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
        LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        paramsLeft.gravity = Gravity.LEFT;
        LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        paramsRight.gravity = Gravity.RIGHT;
        llContent.addView(wheelLeft, paramsLeft);
        llContent.addView(wheelRight, paramsRight);
        wheelLeft.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Moving the left wheel swaps in that province's city list and resets the right
                // wheel to its first entry.
                wheelRight.setAdapter(new ArrayWheelAdapter<String>(citys.get(newValue)));
                wheelRight.setCurrentItem(0);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For a province without cities orgCity is just the province name. Otherwise it is
                // the province and city joined by a space, and completeOrgInfo later splits the
                // text on that space.
                int leftPosition = wheelLeft.getCurrentItem();
                String vLeft = provience[leftPosition];
                String[] rightArray = citys.get(leftPosition);
                if (rightArray.length == 0) {
                    orgCity = vLeft;
                } else {
                    int rightPosition = wheelRight.getCurrentItem();
                    String vRight = rightArray[rightPosition];
                    orgCity = vLeft + " " + vRight;
                }
                // The new text fires the city watcher, which enables the action button.
                et_city.setText(orgCity);
                dialog.dismiss();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setView(llContent);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Notifies ToastUtils and Mofang that this activity is paused.
        ToastUtils.onActivityPaused();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume to Mofang under this activity's simple class name.
        Mofang.onResume(this, getClass().getSimpleName());
    }
}
