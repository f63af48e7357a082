/*
 * Builds a project picker with a left column of part labels inside a ScrollView and a ViewPager
 * holding one FindProjectFragment per part, all filled from the part list saved under "project".
 * When that file is absent, the list is fetched first. Tapping a label pages the pager. Paging
 * recolours the labels, scrolls the column to centre the chosen one and redraws the new page's
 * adapters. The fragments report picks through onSelectedItem. Up to three picks are kept in
 * selectedList, shown as removable chips and stored in preferences as comma-joined type ids. The
 * Next action reads those ids before opening PublishDiaryActivity, and a RESULT_OK from that
 * screen closes this page too.
 */
package cn.com.syrerel.yimei.module.illustration;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.FlowLayout;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.HttpJsonToObjectUtils;
import cn.com.syrerel.yimei.json.Json2List;
import cn.com.syrerel.yimei.model.ChildProjectItem;
import cn.com.syrerel.yimei.model.HotProject;
import cn.com.syrerel.yimei.model.PartProjectItem;
import cn.com.syrerel.yimei.model.StyleProjectItem;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.module.diary.PublishDiaryActivity;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.DatePickerPopupWindowUtils;
import cn.com.syrerel.yimei.utils.ObjectSeriToFileUtil;

import com.android.common.framework.http.client.CacheParams;
import com.android.common.util.IntentUtils;
import com.android.common.util.PreferencesUtils;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

/**
 * desc:    查项目页
 */
public class FindProjectActivity extends CustomActionBarActivity implements FindProjectFragment.OnProjectSelectedListener {

    private ScrollView scrollView;
    private ViewPager viewPager;
    private TextView[] toolsTextViews;
    private RelativeLayout[] relativeLayouts;
    private View[] views;
    private int scrllViewWidth = 0;
    private int scrollViewMiddle = 0;
    private LayoutInflater inflater;
    private ProjectAdapter projectAdapter;
    private List<FindProjectFragment> projectFragmentList;
    private ArrayList<ChildProjectItem> selectedList = null;
    private FlowLayout selectedFlowLayout;
    private int currentItem = 0;
    private int jumpType = 0;// 跳转到页面类型，0为查问项目页，1为发产品日记页
    private FindProjectFragment currentFragment;
    public ArrayList<PartProjectItem> projectpart = null;
    private ArrayList<StyleProjectItem> projectstyle = null;
    private ArrayList<ChildProjectItem> childProjec = null;
    private LinearLayout llayout_hotProject;
    private GridView gv_hotProject;
    private HotProjectAdapter hotProjectAdapter;
    private List<HotProject> hotProjectList = null;
    private LinearLayout llayout_header;
    private RelativeLayout rlayout_timePicker;
    private TextView tv_dateTime;
    private ImageView iv_timePicker;
    private String surgeryDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_project);
        // The starting intent must carry extras. jumpType decides which layout initView shows and
        // which page name onResume reports.
        jumpType = getIntent().getExtras().getInt("jumpType");
        // initView must run first because setListener uses the action bar button and
        // rlayout_timePicker, and initData needs hotProjectAdapter and the inflater that initView
        // creates.
        initView();
        setListener();
        // A part list already on file is shown straight away. Otherwise the three build steps wait
        // for the network reply in loadProjects().
        if (ObjectSeriToFileUtil.getObjectFromFile(this, "project") == null) {
            loadProjects();
        } else {
            initData();
            showToolsView();
            initPager();
        }
        // Resets the stored selection to "-1" each time the page is created, so ids picked on an
        // earlier visit are not sent by the Next action.
        deleteSelectProjectFromFile();
    }

    /** Shows the project parts once they are fetched and saved, when no tab has saved them yet. */
    private void loadProjects() {
        loadProjects(this, null, new HttpJsonToObjectUtils.HttpToObjectHelper<PartProjectItem>() {
            @Override
            public void onSuccess(int statusCode, Json2List<PartProjectItem> list) {
                // The page may have closed before the reply arrives. An empty list would leave
                // changeTextColor(0) no label to index, so the page stays without tabs.
                if (isFinishing() || list.getData() == null || list.getData().isEmpty()) {
                    return;
                }
                // initData reads the parts back from the file, which works because the static
                // loadProjects saves them before it calls this handler.
                initData();
                showToolsView();
                initPager();
            }
        });
    }

    /**
     * Fetches the project parts and the hot projects, saves them under "project" and Config.hotProject and hands
     * the answer on: the main tabs, the Cases tab and this page all load the projects through here.
     */
    public static void loadProjects(final Context context, CacheParams cacheParams, final HttpJsonToObjectUtils.HttpToObjectHelper handler) {
        HttpJsonToObjectUtils.RequestTList(context, Urls.Illustration_PROJECT_URL, PartProjectItem.class, cacheParams,
                new HttpJsonToObjectUtils.HttpToObjectHelper<PartProjectItem>() {
                    @Override
                    public void onSuccess(int statusCode, Json2List<PartProjectItem> list) {
                        // An empty or missing part list leaves the earlier file in place rather
                        // than overwriting it.
                        if (list.getData() != null && !list.getData().isEmpty()) {
                            // Saved as an ArrayList, the same type initData casts the file back
                            // to.
                            ObjectSeriToFileUtil.saveObjectToFile(context, new ArrayList<PartProjectItem>(list.getData()), "project");
                        }
                        // The hot list is saved on its own, even when the part list is empty.
                        if (list.getHot() != null) {
                            ObjectSeriToFileUtil.saveObjectToFile(context, list.getHot(), Config.hotProject);
                        }
                        // A null handler is allowed. The files are still refreshed, which suits
                        // callers that only want the data cached.
                        if (handler != null) {
                            handler.onSuccess(statusCode, list);
                        }
                    }

                    @Override
                    public void onFailure(Context context, String errorMessage) {
                        // Failures are only passed on, so nothing is saved and the earlier files
                        // stay as they were.
                        if (handler != null) {
                            handler.onFailure(context, errorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Context context, Throwable error, String errorMessage) {
                        if (handler != null) {
                            handler.onFailure(context, error, errorMessage);
                        }
                    }
                });
    }

    private void setListener() {
        actionBar.getActionRightIV().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the ids written by saveSelectProjectToFile, for example "12,7", or "-1"
                // when nothing is picked.
                String selectTypeIds = PreferencesUtils.getPreference(FindProjectActivity.this, "project_select_typeid", "typeid", "-1");
                Bundle bundle = null;
                if (selectTypeIds != null) {
                    bundle = new Bundle();
                    bundle.putString("selectTypeIds", selectTypeIds);
                    bundle.putString("surgeryDate", surgeryDate);
                    bundle.putInt("type", 1);
                }
                // 603 is the request code that onActivityResult matches to close this page after
                // the diary screen succeeds.
                IntentUtils.startActivityForResult(FindProjectActivity.this, PublishDiaryActivity.class, bundle, 603);
            }
        });

        rlayout_timePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示时间选择PopupWindow控件
                DatePickerPopupWindowUtils.showDatePickerPopupWindow(FindProjectActivity.this, findViewById(R.id.rlayout_root),
                        tv_dateTime.getText().toString(), new DatePickerPopupWindowUtils.CallBack() {
                            @Override
                            public void btnOk(String dateTime) {
                                // surgeryDate is what the Next action sends, so it is kept in step
                                // with the shown text.
                                surgeryDate = dateTime;
                                tv_dateTime.setText(dateTime);
                            }

                            @Override
                            public void btnCancel() {
                            }
                        });
            }
        });

    }

    private void initView() {
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        llayout_hotProject = (LinearLayout) findViewById(R.id.llayout_hotProject);
        gv_hotProject = (GridView) findViewById(R.id.gv_hotProject);
        hotProjectList = new ArrayList<>();
        hotProjectAdapter = new HotProjectAdapter(this, hotProjectList);
        gv_hotProject.setAdapter(hotProjectAdapter);

        llayout_header = (LinearLayout) findViewById(R.id.llayout_header);
        rlayout_timePicker = (RelativeLayout) findViewById(R.id.rlayout_timePicker);
        tv_dateTime = (TextView) findViewById(R.id.tv_dateTime);
        iv_timePicker = (ImageView) findViewById(R.id.iv_timePicker);
        // 显示当前时间
        String time = DatePickerPopupWindowUtils.getCurrentDate();
        // Starts as today's date, so Next sends a date even when the picker is never opened.
        surgeryDate = time;
        tv_dateTime.setText(time);

        selectedFlowLayout = (FlowLayout) findViewById(R.id.selectedFlowLayout);
        // Mode 0 hides the selection chips and date header and shows the hot projects. Mode 1 does
        // the reverse and adds a Next action.
        if (jumpType == 0) {
            actionBar.getTitleTV().setText("查项目");
            selectedFlowLayout.setVisibility(View.GONE);
            llayout_header.setVisibility(View.GONE);
            llayout_hotProject.setVisibility(View.VISIBLE);
        } else if (jumpType == 1) {
            actionBar.getTitleTV().setText("选择手术项目");
            actionBar.getActionRightIV().setText("下一步");
            actionBar.getActionRightIV().setVisibility(View.VISIBLE);
            llayout_header.setVisibility(View.VISIBLE);
            llayout_hotProject.setVisibility(View.GONE);
            actionBar.getActionRightIV().setTextColor(getResources().getColor(R.color.color_projectsel_next));
            // Next starts disabled. showDefaultHint enables it once selectedList holds a pick.
            actionBar.getActionRightIV().setEnabled(false);
        }
        actionBar.showLeftButton();
        scrollView = (ScrollView) findViewById(R.id.tools_scrlllview);
        // The adapter is only attached in initPager, after projectpart is loaded, because getCount
        // reads projectpart.
        projectAdapter = new ProjectAdapter(getSupportFragmentManager());
        inflater = LayoutInflater.from(this);
    }

    private void initData() {
        // A fresh empty list is created here. onSelectedItem and showDefaultHint rely on it
        // existing once the data is shown.
        selectedList = new ArrayList<ChildProjectItem>();

        /*
        * 从文件读取projectpart对象
        * */
        if (ObjectSeriToFileUtil.getObjectFromFile(this, "project") != null) {
            projectpart = (ArrayList<PartProjectItem>) ObjectSeriToFileUtil
                    .getObjectFromFile(this, "project");
        }

        if (ObjectSeriToFileUtil.getObjectFromFile(this, Config.hotProject) != null) {
            hotProjectList = (List<HotProject>) ObjectSeriToFileUtil.getObjectFromFile(this, Config.hotProject);
            hotProjectAdapter.setHotProjectList(hotProjectList);
        }
        // With the list still empty, this adds the hint view and keeps Next disabled.
        showDefaultHint();

        //初始化FindProjectFragment
        projectFragmentList = new ArrayList<FindProjectFragment>();
        // One fragment per part, so fragment i, page i and label i all refer to
        // projectpart.get(i). currentFragment starts as page 0 to match currentItem.
        if (projectpart != null && projectpart.size() > 0) {
            for (int i = 0; i < projectpart.size(); i++) {
                FindProjectFragment findProjectFragment = new FindProjectFragment();
                projectFragmentList.add(findProjectFragment);
            }
            currentFragment = projectFragmentList.get(0);
        }
    }

    private void showToolsView() {
        LinearLayout toolsLayout = (LinearLayout) findViewById(R.id.tools);
        // The three arrays share the part count as length, and changeTextColor and
        // changeTextLocation index them by page position.
        relativeLayouts = new RelativeLayout[projectpart.size()];
        toolsTextViews = new TextView[projectpart.size()];
        views = new View[projectpart.size()];
        for (int i = 0; i < projectpart.size(); i++) {
            View view = inflater.inflate(R.layout.illustration_find_project, null);
            // The view id is the label's index, which toolsItemListener passes straight to
            // setCurrentItem.
            view.setId(i);
            view.setOnClickListener(toolsItemListener);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_find_project);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(projectpart.get(i).getName());
            toolsLayout.addView(view);
            toolsTextViews[i] = textView;
            relativeLayouts[i] = relativeLayout;
            views[i] = view;
        }
        // Highlights the first label to match the pager's starting page 0.
        changeTextColor(0);
    }

    private void initPager() {
        viewPager = (ViewPager) findViewById(R.id.project_viewpager);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(projectAdapter);
        viewPager.setOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public void onSelectedItem(ChildProjectItem item) {
        if (item.getSelected()) {
            // With three picks already kept, a further pick is dropped without being stored or
            // shown.
            if(selectedList.size() == 3) return;
            selectedList.add(item);
            // Adding does not refresh the page. Removing (isRefresh true) redraws
            // currentFragment's adapters.
            saveSelectProjectToFile(selectedList, false);
        } else {
            selectedList.remove(item);
            saveSelectProjectToFile(selectedList, true);
        }
        loadSelectedLayout();
    }

    /**
     * 保存选择的项目到本地文件
     *
     * @param selectedList
     * @param isRefresh
     */
    private void saveSelectProjectToFile(ArrayList<ChildProjectItem> selectedList, boolean isRefresh) {
        // Joins the type ids with commas and no trailing comma, for example ids 12 and 7 become
        // "12,7". An empty list stores "-1" instead.
        if (selectedList != null && selectedList.size() > 0) {
            StringBuilder bulider = new StringBuilder();
            for (int i = 0; i < selectedList.size(); i++) {
                ChildProjectItem item = selectedList.get(i);
                if (i == selectedList.size() - 1) {
                    bulider.append(item.getTypeId());
                } else {
                    bulider.append(item.getTypeId() + ",");
                }
            }
            PreferencesUtils.setPreferences(this, "project_select_typeid", "typeid", bulider.toString());

        } else {
            //设置默认值
            PreferencesUtils.setPreferences(this, "project_select_typeid", "typeid", "-1");
        }
        if (isRefresh) {
            // Only the page currently shown is redrawn. onPageSelected redraws other pages when
            // they come into view.
            currentFragment.notifyStatusChange();
        }
    }

    /**
     * 删除保存选择的项目到本地文件
     */
    private void deleteSelectProjectFromFile() {
        PreferencesUtils.setPreferences(this, "project_select_typeid", "typeid", "-1");
    }

    private void loadSelectedLayout() {
        // The chips are rebuilt from scratch on every change. Each chip is tagged with its item so
        // its click handler knows what to remove.
        selectedFlowLayout.removeAllViews();
        if (selectedList != null && selectedList.size() > 0) {
            for (int i = 0; i < selectedList.size(); i++) {
                final View view = inflater.inflate(R.layout.adapter_project_selected, selectedFlowLayout, false);
                final TextView textView = (TextView) view.findViewById(R.id.tv_selected_project);
                view.setTag(selectedList.get(i));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a chip removes its item, saves the shorter list with a page
                        // refresh, then rebuilds all chips.
                        ChildProjectItem item = (ChildProjectItem) view.getTag();
                        if (selectedList.contains(item)) {
                            selectedList.remove(item);
                            saveSelectProjectToFile(selectedList, true);
                        }
                        selectedFlowLayout.removeView(view);
                        loadSelectedLayout();
                    }
                });
                textView.setText(selectedList.get(i).getName());
                selectedFlowLayout.addView(view);
            }
        }
        showDefaultHint();
    }

    private void showDefaultHint() {
        // An empty selection shows the hint view and disables Next. Any pick enables Next and
        // turns it black.
        if (selectedList == null || selectedList.size() == 0) {
            TextView textView = (TextView) inflater.inflate(R.layout.adapter_project_selected_default, selectedFlowLayout, false).findViewById(R.id.tv_selected_project_default);
            selectedFlowLayout.addView(textView);
            actionBar.getActionRightIV().setEnabled(false);
            actionBar.getActionRightIV().setTextColor(getResources().getColor(R.color.color_projectsel_next));
        } else if (selectedList.size() > 0){
            actionBar.getActionRightIV().setEnabled(true);
            actionBar.getActionRightIV().setTextColor(getResources().getColor(R.color.black));
        }
    }

    private void changeTextColor(int id) {
        // Every other label is reset to the grey background, the main text colour and no icon.
        for (int i = 0; i < toolsTextViews.length; i++) {
            if (i != id) {
                relativeLayouts[i].setBackgroundResource(R.color.color_f4f4f4);
                toolsTextViews[i].setTextColor(getResources().getColor(R.color.text_black_main));
                toolsTextViews[i].setCompoundDrawables(null, null, null, null);
            }
        }
        Resources res = getResources();
        Drawable drawable = res.getDrawable(R.mipmap.illustration_find);
        // length() here is the label's text length, so a label with no text gets no highlight.
        if (toolsTextViews != null && toolsTextViews[id] != null && toolsTextViews[id].length() > 0) {
            toolsTextViews[id].setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            relativeLayouts[id].setBackgroundResource(android.R.color.white);
            toolsTextViews[id].setTextColor(getResources().getColor(R.color.find_project_choose));
        }
    }

    private View.OnClickListener toolsItemListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(v.getId());
        }
    };

    //页面切换时更新左侧标签的颜色和滚动位置
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the pager on the reported position.
            if (viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position);
            }
            // Recolouring and scrolling happen only when the page actually changes.
            if (currentItem != position) {
                changeTextColor(position);
                changeTextLocation(position);
            }
            currentItem = position;

            // Redraws the newly shown page so picks made or removed on other pages show their
            // current state.
            currentFragment = projectFragmentList.get(position);
            currentFragment.notifyStatusChange();
        }
    };

    private void changeTextLocation(int clickPosition) {
        // Scrolls so the label's centre sits in the middle of the column. For example, a label
        // with top 400 and height 80 in a column 600 tall gives 400 - 300 + 40 = 140.
        int x = views[clickPosition].getTop() - getScrollViewMiddle() + getViewheight(views[clickPosition]) / 2;
        scrollView.smoothScrollTo(0, x);
    }

    private int getScrollViewMiddle() {
        // Cached after the first non-zero measure. Zero means not yet measured, so the value is
        // worked out again on the next call.
        if (scrollViewMiddle == 0) {
            scrollViewMiddle = getScrollViewheight() / 2;
        }
        return scrollViewMiddle;
    }

    private int getScrollViewheight() {
        if (scrllViewWidth == 0) {
            // Despite its name, the cached value is the column's height, from bottom minus top.
            scrllViewWidth = scrollView.getBottom() - scrollView.getTop();
        }
        return scrllViewWidth;
    }

    private int getViewheight(View view) {
        return view.getBottom() - view.getTop();
    }

    /**
     * Hands out the fragments prebuilt in projectFragmentList instead of creating new ones,
     * filling in their arguments on each request.
     */
    private class ProjectAdapter extends FragmentStatePagerAdapter {

        public ProjectAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            FindProjectFragment fragment = projectFragmentList.get(position);
            // The shared projectstyle field is overwritten with this part's style list on each
            // call, then sent as the "project" argument together with jumpType.
            projectstyle = projectpart.get(position).getItem();
            Bundle bundle = new Bundle();
            bundle.putSerializable("project", projectstyle);
            bundle.putInt("jumpType", jumpType);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes any data change rebuild every page.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            // The page count is the part count, so projectpart must be loaded before the adapter
            // is attached.
            return projectpart.size();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the diary flow bumps the counter. Both flows report their own page name.
        if (jumpType == 1) {
            CountUtils.incCounterAsyn(1454, "", Count.DEVIEC_ID);
            Mofang.onResume(this, "发日记-选择项目");
        } else {
            Mofang.onResume(this, "查项目页");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for request 603 closes the page. Every other result goes to the base
        // class.
        if ((resultCode == RESULT_OK) && (requestCode == 603)) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
