/*
 * Lets the user pick one circle from a grid and then publishes a post to it. The post's title,
 * content and image URLs come from the intent extras. onCreate loads a cached circle list, reads
 * the extras, builds the grid and wires the listeners, in that order. Selecting a circle in the
 * adapter enables the publish button, which sends the post with the session cookie. On success it
 * shows a toast, and one second later opens PostsActivity for the new content and finishes with
 * RESULT_OK. Returning from that screen with the same request code also finishes with RESULT_OK.
 */
package cn.com.syrerel.yimei.module.post;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.model.CircleType;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.AsyncDownloadUtils;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.ObjectSeriToFileUtil;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.IntentUtils;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCircleActivity extends CustomActionBarActivity {

    private GridView mGridView;
    private ArrayList<CircleType> circleTypes;
    private String content, title, imgUrls;
    private SelectCircleAdapter selectCircleAdapter;
    /**
     * Index into circleTypes of the cell last toggled, set by the adapter listener and read by
     * publishPost.
     */
    private int mposition;
    /**
     * Request code used to open PostsActivity; onActivityResult matches on it.
     */
    public static final int PUBLISHTOSELECT = 703;

    /**
     * Keys are circle image ids as returned by CircleType.getImageID, and values are the
     * unselected icons. The adapter looks icons up by these keys.
     */
    private HashMap<Integer, Integer> imageMap = new HashMap<Integer, Integer>() {
        {
            put(23, R.mipmap.selectcircle_type_normal_1);
            put(24, R.mipmap.selectcircle_type_normal_2);
            put(25, R.mipmap.selectcircle_type_normal_3);
            put(26, R.mipmap.selectcircle_type_normal_4);
            put(27, R.mipmap.selectcircle_type_normal_5);
            put(28, R.mipmap.selectcircle_type_normal_6);
            put(29, R.mipmap.selectcircle_type_normal_7);
            put(30, R.mipmap.selectcircle_type_normal_8);
            put(31, R.mipmap.selectcircle_type_normal_9);
            put(32, R.mipmap.selectcircle_type_normal_10);
            put(33, R.mipmap.selectcircle_type_normal_11);
        }
    };

    private HashMap<Integer, Integer> imageMapSelected = new HashMap<Integer, Integer>() {
        {
            put(23, R.mipmap.selectcircle_type_selected_1);
            put(24, R.mipmap.selectcircle_type_selected_2);
            put(25, R.mipmap.selectcircle_type_selected_3);
            put(26, R.mipmap.selectcircle_type_selected_4);
            put(27, R.mipmap.selectcircle_type_selected_5);
            put(28, R.mipmap.selectcircle_type_selected_6);
            put(29, R.mipmap.selectcircle_type_selected_7);
            put(30, R.mipmap.selectcircle_type_selected_8);
            put(31, R.mipmap.selectcircle_type_selected_9);
            put(32, R.mipmap.selectcircle_type_selected_10);
            put(33, R.mipmap.selectcircle_type_selected_11);
        }
    };

    private Handler handler = new Handler();
    /**
     * Time of the last accepted publish click. A click at 2500 ms after it is ignored, while one
     * at 3001 ms is accepted.
     */
    private long lastClickTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectcircle_layout);
        // initData must run before initView, because the adapter is built from circleTypes. If no
        // cached file exists, circleTypes stays null and the grid shows nothing.
        initData();
        getBundleData();
        initView();
        setListener();
        showToolsView();
    }

    private void initData() {
        if (null != ObjectSeriToFileUtil.getObjectFromFile(this, "circle")) {
            circleTypes = (ArrayList<CircleType>) ObjectSeriToFileUtil.getObjectFromFile(this, "circle");
            // Trims the cached list. A release build drops the last entry and a non-release build
            // drops the first; the first entry is then dropped in both cases. A release list of 5
            // ends with 3 circles (indexes 1 to 3 of the original); a non-release list of 5 also
            // ends with 3 (indexes 2 to 4).
            if (Config.release) {
                circleTypes.remove(circleTypes.size() - 1);
            } else {
                circleTypes.remove(0);
            }
            imageMap.remove(33);
            imageMapSelected.remove(33);
            circleTypes.remove(0);
        }
    }

    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        // content and imgUrls may be empty; publishPost sends them only when they are non-empty.
        content = bundle.getString("content");
        title = bundle.getString("title");
        imgUrls = bundle.getString("imgUrls");
    }

    private void initView() {
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("选择圈子");
        actionBar.showLeftButton();
        actionBar.getActionRightIV().setText("发布");
        actionBar.getActionRightIV().setVisibility(View.VISIBLE);
        actionBar.getActionRightIV().setTextColor(getResources().getColor(R.color.color_projectsel_next));
        // Publishing stays disabled until a circle is selected in the grid.
        actionBar.getActionRightIV().setEnabled(false);
        mGridView = (GridView) findViewById(R.id.gv_selectcircle);
        selectCircleAdapter = new SelectCircleAdapter(this, circleTypes, imageMap, imageMapSelected);
        mGridView.setAdapter(selectCircleAdapter);
    }

    private void setListener() {
        actionBar.getActionRightIV().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((System.currentTimeMillis() - lastClickTime) > 1000 * 3) {
                    lastClickTime = System.currentTimeMillis();
                    publishPost();
                }
            }
        });

        selectCircleAdapter.setOnItemChangeListener(new SelectCircleAdapter.OnItemChangeListener() {
            @Override
            public void OnItemChange(Boolean isSelect, int position) {
                mposition = position;
                // The button follows isSelect. Selecting a cell enables it in black; deselecting
                // disables it in the grey colour again.
                for (int i = 0; i < circleTypes.size(); i++) {
                    if (isSelect) {
                        actionBar.getActionRightIV().setEnabled(true);
                        actionBar.getActionRightIV().setTextColor(SelectCircleActivity.this.getResources().getColor(R.color.black));
                    } else {
                        actionBar.getActionRightIV().setEnabled(false);
                        actionBar.getActionRightIV().setTextColor(SelectCircleActivity.this.getResources().getColor(R.color.color_projectsel_next));
                    }
                }
            }
        });
    }

    private void publishPost() {
        RequestParams params = new RequestParams();
        params.put("title", title);
        // Uses the circle at mposition, which is the one left selected when the button is enabled.
        params.put("circleID", String.valueOf(circleTypes.get(mposition).getTypeID()));
        if (!TextUtils.isEmpty(content)) {
            params.put("content", content);
        }

        if (!TextUtils.isEmpty(imgUrls)) {
            params.put("image", imgUrls);
        }
        // Dots are stripped from the version name, so "3.2.1" is sent as "321".
        params.put("appVersion", Env.versionName.replace(".", ""));

        Map<String, String> clientHeaderMap = new HashMap<>();
        // Sends the login session as a cookie named by Config.COMMON_SESSION_ID.
        clientHeaderMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + AccountUtils.getLoginAccount(this).getSessionId());
        AsyncHttpClient.getHttpClientInstance().post(this, Urls.ADDPOST, clientHeaderMap, params, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(final String content) {
                super.onSuccess(content);
                try {
                    final JSONObject object = new JSONObject(content);

                    // Status 0 counts as success. A positive Integral value is shown as "+N" in
                    // the centred toast.
                    if (object.optInt("status") == 0) {
                        actionBar.getActionRightIV().setEnabled(true);
                        if (object.optInt("Integral") > 0) {
                            ToastUtils.showInCenter(SelectCircleActivity.this, R.mipmap.commenticon, "发布成功", "+" + object.optInt("Integral"));
                        } else {
                            ToastUtils.show(SelectCircleActivity.this, "发布成功", 1000);
                        }
                        if (handler != null) {
                            // Navigation waits 1000 ms, the same length as the plain success
                            // toast.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // PostsActivity opens only when the response carries a
                                    // non-empty contentID. This activity finishes with RESULT_OK
                                    // either way.
                                    if (!TextUtils.isEmpty(object.optString("contentID"))) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("contentID", object.optString("contentID"));
                                        bundle.putBoolean("isSuccess", true);
                                        bundle.putInt("type", 2);
                                        IntentUtils.startActivityForResult(SelectCircleActivity.this, PostsActivity.class, bundle, PUBLISHTOSELECT);
                                    }
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }, 1000);
                        }
                    } else {
                        ToastUtils.showInFailCenter(SelectCircleActivity.this, "发布失败，请重试", 1000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                AsyncDownloadUtils.exceptionHandler(SelectCircleActivity.this, error);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics calls: a counter and a page-view start on each resume, with the matching
        // page-view end in onPause.
        CountUtils.incCounterAsyn(1458, "", Count.DEVIEC_ID);
        Mofang.onResume(this, "选择圈子页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    private void showToolsView() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code for this request closes the screen with RESULT_OK.
        if (requestCode == PUBLISHTOSELECT) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
