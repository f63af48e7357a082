/*
 * Shows the results of one keyword search across five categories: activities, circle posts,
 * hospitals, doctors and projects. onCreate reads the keyword from the launching intent's "key"
 * extra, binds views and adapters, wires click handlers and then sends the search request. A
 * successful response records the keyword in search history and hands each category's entity to
 * its show method, which toggles that section and feeds its adapter. showLoadingOrErrorOrNoData
 * picks between the loading, error, empty and content states. Tapping the search text reruns the
 * request with the edited keyword, and each "more" row opens FindMoreActivity after setting its
 * static searchType.
 */
package cn.com.syrerel.yimei.module.search;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.syrerel.common.okhttp.HttpManager;
import cn.com.syrerel.widget.ExpandListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.okhttp.OkHttpJsonToObjectUtils;
import cn.com.syrerel.yimei.model.SearchResult;
import cn.com.syrerel.yimei.module.base.BaseFragmentActivity;
import cn.com.syrerel.yimei.module.circle.CircleAdapter;
import cn.com.syrerel.yimei.module.discount.DisCountAdapter;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.SearchUtils;
import cn.com.syrerel.yimei.utils.TextUtils;

import com.android.common.util.IntentUtils;
import com.velrelin.android.basic.Mofang;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Handles every click on the page itself, so all tappable views share one onClick that dispatches
 * on view id.
 */
public class FindResultActivity extends BaseFragmentActivity implements View.OnClickListener {
    private Button btn_back;
    private EditText edt_find;
    private ImageView iv_cancle;
    private TextView tv_find;
    private LinearLayout ll_activities;
    private ExpandListView list_activities;
    private RelativeLayout rel_activities_more;
    private LinearLayout ll_post;
    private ExpandListView list_post;
    private RelativeLayout rel_post_more;
    private LinearLayout ll_hospital;
    private ExpandListView list_hospital;
    private RelativeLayout rel_hospital_more;
    private LinearLayout ll_nodata;
    private LinearLayout exceptionView;
    private LinearLayout ll_loading;
    private LinearLayout ll_doctor;
    private ExpandListView list_doctor;
    private RelativeLayout rel_doctor_more;
    /**
     * Each category has its own section layout, list, "more" row and adapter; the show methods
     * read and toggle all four together.
     */
    private DoctorItemAdapter doctorItemAdapter;
    private DisCountAdapter activityAdapter;
    private CircleAdapter circleAdapter;
    private HospitalItemAdapter hospitalItemAdapter;
    private ScrollView scl_content;
    private LinearLayout ll_project;
    private ExpandListView list_project;
    private RelativeLayout ll_project_more;
    private ProjectItemAdapter projectItemAdapter;
    /**
     * Current search keyword. It is null if the intent had no "key" extra, since getStringExtra
     * returns null then, and it is replaced on each accepted tap of tv_find.
     */
    private String key="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_result);
        // getKey must run before initView, which copies key into the edit text. initView must run
        // before setListener and getData, because both use the views and adapters it assigns.
        getKey();
        initView();
        setListener();
        getData();
    }

    /**
     * Registers this activity for the five "more" rows, the back, clear and search controls, and
     * the error panel, which doubles as a retry button.
     */
    private void setListener() {
        rel_activities_more.setOnClickListener(this);
        rel_post_more.setOnClickListener(this);
        rel_hospital_more.setOnClickListener(this);
        ll_project_more.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        iv_cancle.setOnClickListener(this);
        tv_find.setOnClickListener(this);
        exceptionView.setOnClickListener(this);
        rel_doctor_more.setOnClickListener(this);
    }

    private void getKey() {
        key = getIntent().getStringExtra("key");
    }

    /**
     * Builds the request URL by URL-encoding the keyword as UTF-8 under the name parameter, with a
     * null keyword sent as empty. For example, the keyword "a b" becomes name=a+b. Every call,
     * whether from onCreate, a new search or a retry, restarts from the loading state.
     */
    private void getData() {
        String url = null;
        try {
            url = Urls.GET_SEARCH + "?name=" + URLEncoder.encode(key == null ? "" : key, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Hides the error, empty and content panels while the request is in flight, so a retry
        // does not leave stale results visible.
        showLoadingOrErrorOrNoData(true, false, false);
        // Parses the response body into SearchResult. The callbacks below decide which of the
        // state panels ends up visible.
        OkHttpJsonToObjectUtils.RequestT(this, url, SearchResult.class, HttpManager.RequestType.FORCE_NETWORK, new OkHttpJsonToObjectUtils.OkHttpCallBack<SearchResult>() {

            @Override
            public void onSuccess(SearchResult searchResult) {
                super.onSuccess(searchResult);
                // The keyword is saved to history only once a response arrives, so searches that
                // fail are not recorded.
                SearchUtils.updateHistoryData(FindResultActivity.this, key);
                // The empty state is chosen only when every one of the five categories is either
                // absent or has a total of zero or less. One category with a total of 1 is enough
                // to show the content panel.
                if ((searchResult.getActivity() == null || searchResult.getActivity().getTotal() <= 0)
                        && (searchResult.getCircle() == null || searchResult.getCircle().getTotal() <= 0)
                        && (searchResult.getDoctor() == null || searchResult.getDoctor().getTotal() <= 0)
                        && (searchResult.getHospital() == null || searchResult.getHospital().getTotal() <= 0)
                        && (searchResult.getProject() == null || searchResult.getProject().getTotal() <= 0)) {
                    showLoadingOrErrorOrNoData(false, false, true);
                } else {
                    showLoadingOrErrorOrNoData(false, false, false);
                    if (searchResult != null) {
                        // Each show method handles a null entity itself by hiding its section, so
                        // missing categories need no check here.
                        showActivities(searchResult.getActivity());
                        showDiraryAndPost(searchResult.getCircle());
                        showHospital(searchResult.getHospital());
                        showDoctors(searchResult.getDoctor());
                        showProjects(searchResult.getProject());
                    }
                }
            }

            // Both failure callbacks show the error panel, and tapping it calls getData again with
            // the same keyword.
            @Override
            public void onFailure(String content) {
                super.onFailure(content);
                showLoadingOrErrorOrNoData(false, true, false);
            }

            @Override
            public void onFailure(Context context, Throwable error) {
                showLoadingOrErrorOrNoData(false, true, false);
                super.onFailure(context, error);
            }
        });
    }

    /**
     * The projects section is visible only when total is above zero. The "more" row appears only
     * above 4: a total of 5 shows it and a total of 4 hides it. Data is still handed to the
     * adapter when total is zero, while the section stays hidden.
     */
    private void showProjects(SearchResult.ProjectEntity projectEntity) {
        if (projectEntity != null) {
            if (projectEntity.getTotal() > 0) {
                ll_project.setVisibility(View.VISIBLE);
                if (projectEntity.getTotal() > 4) {
                    ll_project_more.setVisibility(View.VISIBLE);
                } else {
                    ll_project_more.setVisibility(View.GONE);
                }
            } else {
                ll_project.setVisibility(View.GONE);
            }
            // total drives visibility while getData supplies the rows. The two are read
            // separately, so the list may hold fewer items than total.
            if (projectEntity.getData() != null) {
                projectItemAdapter.setData(projectEntity.getData());
            }
        } else {
            ll_project.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same rules as showProjects, with the same threshold of 4 for the doctors' "more"
     * row.
     */
    private void showDoctors(SearchResult.DoctorEntity doctor) {
        if (doctor != null) {
            if (doctor.getTotal() > 0) {
                ll_doctor.setVisibility(View.VISIBLE);
                if (doctor.getTotal() > 4) {
                    rel_doctor_more.setVisibility(View.VISIBLE);
                } else {
                    rel_doctor_more.setVisibility(View.GONE);
                }
            } else {
                ll_doctor.setVisibility(View.GONE);
            }
            if (doctor.getData() != null) {
                doctorItemAdapter.setData(doctor.getData());
            }
        } else {
            ll_doctor.setVisibility(View.GONE);
        }
    }

    /**
     * Hospitals use a lower threshold than projects and doctors: the "more" row appears from a
     * total of 4 upward, that is, above 3.
     */
    private void showHospital(SearchResult.HospitalEntity hospital) {
        if (hospital != null) {
            if (hospital.getTotal() > 0) {
                ll_hospital.setVisibility(View.VISIBLE);
                if (hospital.getTotal() > 3) {
                    rel_hospital_more.setVisibility(View.VISIBLE);
                } else {
                    rel_hospital_more.setVisibility(View.GONE);
                }
            } else {
                ll_hospital.setVisibility(View.GONE);
            }
            if (hospital.getData() != null) {
                hospitalItemAdapter.setData(hospital.getData());
            }
        } else {
            ll_hospital.setVisibility(View.GONE);
        }
    }

    /**
     * Circle posts use the threshold of 3 for the "more" row, like hospitals and activities.
     */
    private void showDiraryAndPost(SearchResult.CircleEntity circle) {
        if (circle != null) {
            if (circle.getTotal() > 0) {
                ll_post.setVisibility(View.VISIBLE);
                if (circle.getTotal() > 3) {
                    rel_post_more.setVisibility(View.VISIBLE);
                } else {
                    rel_post_more.setVisibility(View.GONE);
                }

            } else {
                ll_post.setVisibility(View.GONE);
            }
            if (circle.getData() != null) {
                // The server's sysTime is passed to the adapter together with the posts. When it
                // is empty, the device's current local time, formatted as yyyy-MM-dd HH:mm:ss, is
                // used in its place.
                String time = circle.getSysTime();
                if (TextUtils.isEmpty(time)) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    time = formatter.format(new Date());
                }
                circleAdapter.setCircleLists(circle.getData(), time);
                circleAdapter.notifyDataSetChanged();
            }
        } else {
            ll_post.setVisibility(View.GONE);
        }
    }

    /**
     * Activities follow the same pattern with a threshold of 3: a total of 4 shows the "more" row
     * and a total of 3 hides it.
     */
    private void showActivities(SearchResult.ActivityEntity activity) {
        if (activity != null) {
            if (activity.getTotal() > 0) {
                ll_activities.setVisibility(View.VISIBLE);
                if (activity.getTotal() > 3) {
                    rel_activities_more.setVisibility(View.VISIBLE);
                } else {
                    rel_activities_more.setVisibility(View.GONE);
                }
            } else {
                ll_activities.setVisibility(View.GONE);
            }
            if (activity.getData() != null) {
                activityAdapter.setDiscountses(activity.getData());
                activityAdapter.notifyDataSetChanged();
            }
        } else {
            ll_activities.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view and attaches an adapter to each result list before any response can
     * arrive. Each list pauses image loading while it is scrolled or flung, because both flags
     * passed to PauseOnScrollListener are true.
     */
    private void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        edt_find = (EditText) findViewById(R.id.edt_find);
        iv_cancle = (ImageView) findViewById(R.id.iv_cancle);
        tv_find = (TextView) findViewById(R.id.tv_find);
        // Prefills the search box with the incoming keyword and places the cursor after it, so the
        // user can keep typing to refine the search.
        if (key != null) {
            edt_find.setText(key);
            edt_find.setSelection(key.length());
        }
        ll_activities = (LinearLayout) findViewById(R.id.ll_activities);
        list_activities = (ExpandListView) findViewById(R.id.list_activities);
        rel_activities_more = (RelativeLayout) findViewById(R.id.rel_activities_more);
        list_activities.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        activityAdapter = new DisCountAdapter(this, false);
        list_activities.setAdapter(activityAdapter);

        ll_post = (LinearLayout) findViewById(R.id.ll_post);
        list_post = (ExpandListView) findViewById(R.id.list_post);
        list_post.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        rel_post_more = (RelativeLayout) findViewById(R.id.rel_post_more);
        circleAdapter = new CircleAdapter(this);
        list_post.setAdapter(circleAdapter);

        ll_hospital = (LinearLayout) findViewById(R.id.ll_hospital);
        list_hospital = (ExpandListView) findViewById(R.id.list_hospital);
        rel_hospital_more = (RelativeLayout) findViewById(R.id.rel_hospital_more);
        list_hospital.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        ll_doctor = (LinearLayout) findViewById(R.id.ll_doctor);
        list_doctor = (ExpandListView) findViewById(R.id.list_doctor);
        list_doctor.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        rel_doctor_more = (RelativeLayout) findViewById(R.id.rel_doctor_more);
        doctorItemAdapter = new DoctorItemAdapter(this, false);
        list_doctor.setAdapter(doctorItemAdapter);

        ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
        exceptionView = (LinearLayout) findViewById(R.id.exceptionView);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        scl_content = (ScrollView) findViewById(R.id.scl_content);

        ll_project = (LinearLayout) findViewById(R.id.ll_project);
        list_project = (ExpandListView) findViewById(R.id.list_project);
        list_project.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        ll_project_more = (RelativeLayout) findViewById(R.id.ll_project_more);
        projectItemAdapter = new ProjectItemAdapter(this);
        list_project.setAdapter(projectItemAdapter);
        hospitalItemAdapter = new HospitalItemAdapter(this);
        list_hospital.setAdapter(hospitalItemAdapter);
    }

    /**
     * Each flag drives its own panel independently, and every caller passes at most one true flag.
     * The content scroll view is visible only when all three flags are false. For example, (false,
     * false, true) shows the empty panel and hides the content.
     */
    private void showLoadingOrErrorOrNoData(boolean isLoading, boolean isError, boolean isNodata) {
        if (isLoading) {
            ll_loading.setVisibility(View.VISIBLE);
        } else {
            ll_loading.setVisibility(View.GONE);
        }
        if (isError) {
            exceptionView.setVisibility(View.VISIBLE);
        } else {
            exceptionView.setVisibility(View.GONE);
        }
        if (isNodata) {
            ll_nodata.setVisibility(View.VISIBLE);
        } else {
            ll_nodata.setVisibility(View.GONE);
        }
        if (isLoading == false && isError == false && isNodata == false) {
            scl_content.setVisibility(View.VISIBLE);
        } else {
            scl_content.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Back leaves through onBackPressed, and the clear icon only empties the input without
        // searching again.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.iv_cancle:
                edt_find.setText("");
                break;
            case R.id.tv_find:
                // An empty field is ignored. Otherwise the trimmed text replaces key and the whole
                // result page reloads in place rather than opening a new screen.
                if (!TextUtils.isEmpty(edt_find.getText())) {
                    // Counts the event under the same counter id used by every "more" branch and
                    // by onResume.
                    CountUtils.incCounterAsyn(1757, "", Count.DEVIEC_ID);
                    key = edt_find.getText().toString().trim();
                    getData();
                }
                break;
            case R.id.rel_activities_more://活动
                CountUtils.incCounterAsyn(1757, "", Count.DEVIEC_ID);
                // searchType is a static field on FindMoreActivity, so it must be set before the
                // start call. Only the keyword travels in the bundle.
                FindMoreActivity.searchType = FindMoreActivity.MoreType.Activities;
                Bundle bundle1 = new Bundle();
                bundle1.putString("key", key);
                // key here is the last searched keyword, which can differ from unsent text still
                // in the search box.
                IntentUtils.startActivity(this, FindMoreActivity.class, bundle1);
                break;
            case R.id.rel_post_more://贴子
                CountUtils.incCounterAsyn(1757, "", Count.DEVIEC_ID);
                FindMoreActivity.searchType = FindMoreActivity.MoreType.Circle;
                Bundle bundle2 = new Bundle();
                bundle2.putString("key", key);
                IntentUtils.startActivity(this, FindMoreActivity.class, bundle2);
                break;
            case R.id.rel_hospital_more://医院
                CountUtils.incCounterAsyn(1757, "", Count.DEVIEC_ID);
                FindMoreActivity.searchType = FindMoreActivity.MoreType.Hospital;
                Bundle bundle3 = new Bundle();
                bundle3.putString("key", key);
                IntentUtils.startActivity(this, FindMoreActivity.class, bundle3);
                break;
            case R.id.rel_doctor_more:
                CountUtils.incCounterAsyn(1757, "", Count.DEVIEC_ID);
                FindMoreActivity.searchType = FindMoreActivity.MoreType.Doctor;
                Bundle bundle5 = new Bundle();
                bundle5.putString("key", key);
                IntentUtils.startActivity(this, FindMoreActivity.class, bundle5);
                break;
            case R.id.ll_project_more:
                CountUtils.incCounterAsyn(1757, "", Count.DEVIEC_ID);
                FindMoreActivity.searchType = FindMoreActivity.MoreType.Project;
                Bundle bundle4 = new Bundle();
                bundle4.putString("key", key);
                IntentUtils.startActivity(this, FindMoreActivity.class, bundle4);
                break;
            // Retries with the current key.
            case R.id.exceptionView:
                getData();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from FindMoreActivity or a detail page reports and
        // counts this page again.
        Mofang.onResume(this, "搜索结果页");
        CountUtils.incCounterAsyn(1757, "", Count.DEVIEC_ID);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the Mofang.onResume call above for this page.
        Mofang.onPause(this);
    }
}
