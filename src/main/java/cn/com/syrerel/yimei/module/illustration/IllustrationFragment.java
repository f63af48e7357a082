/*
 * Shows a paged, pull-to-refresh list of case entries (Illustration) under a header strip of
 * project categories that opens a per-category screen. The view is inflated once. initView reads
 * the default category order from assets, restores saved categories from the "project" file and
 * passes the first-page URL to the inherited loadLocalDdata, while onCreateView starts a category
 * request. loadData and the callback in getIllustrationData share the page state: loadData moves
 * or resets pageNo and builds currentUrl, and the callback overwrites the counters from the
 * response, then appends or replaces items. Fetched categories are reordered to the assets order
 * and saved back to the "project" file.
 */
package cn.com.syrerel.yimei.module.illustration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.syrerel.widget.HorizontalListView;
import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.HttpJsonToObjectUtils;
import cn.com.syrerel.yimei.json.JSONHelper;
import cn.com.syrerel.yimei.json.Json2List;
import cn.com.syrerel.yimei.model.ChildProjectItem;
import cn.com.syrerel.yimei.model.Illustration;
import cn.com.syrerel.yimei.model.InterestItem;
import cn.com.syrerel.yimei.model.PartProjectItem;
import cn.com.syrerel.yimei.model.StyleProjectItem;
import cn.com.syrerel.yimei.module.base.BaseMultiImgFragment;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.ObjectSeriToFileUtil;
import cn.com.syrerel.yimei.utils.SpannableUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.http.client.CacheParams;
import com.android.common.util.FileUtils;
import com.android.common.util.IntentUtils;
import com.android.common.util.NetworkUtils;
import com.velrelin.android.basic.Mofang;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IllustrationFragment extends BaseMultiImgFragment implements View.OnClickListener {
    private ArrayList<Illustration> illustrations;
    /**
     * Static, so one list serves all instances. Each readGuideDataFromAssets call replaces it, and
     * reSort takes its order from it.
     */
    public static ArrayList<InterestItem> defaultProjectList;//默认的项目类型列表
    /**
     * The same instance is handed to ProjectListAadpter in getHeadView, so getProectList clears
     * and refills it in place and the adapter sees the new items after notifyDataSetChanged.
     */
    public ArrayList<PartProjectItem> projectpart;
    private ArrayList<StyleProjectItem> projectstyle;
    private ArrayList<ChildProjectItem> childProjec;
    private PullToRefreshListView mListView;
    private boolean isLoadMore = false;//是否加载更多
    private boolean isRefresh = false;//是否刷新
    /**
     * Starts at 1 and is reset to 1 by every non-append load; the server's reply can overwrite it.
     */
    private int pageNo = 1;//当前页面
    private int pageSize = 10;//每页数据条数
    /**
     * Stays 0 until a response sets it, and loadData treats any value below 1 as an unknown page
     * count.
     */
    private int pageCount = 0;//总共页面数

    private HorizontalListView hListView;
    private ProgressBar mProgressBar;//进度条
    private LinearLayout mExceptionView;//异常界面
    private View mRootView;//fragment的rootView，保证只inflate一次布局文件
    private String currentUrl = "";

    private Map<String, Integer> localProjects = new HashMap<String, Integer>();
    /**
     * Fourteen icons indexed by header position minus one, the same length as ProjectCounterId, so
     * each category index reaches both arrays.
     */
    final int[] mImage = new int[]{R.mipmap.project_type_eye, R.mipmap.project_type_nose,
            R.mipmap.project_type_acne, R.mipmap.project_type_flod, R.mipmap.project_type_chest,
            R.mipmap.project_type_slimming, R.mipmap.project_type_face, R.mipmap.project_type_cheek,
            R.mipmap.project_type_chie, R.mipmap.project_type_whitening, R.mipmap.project_type_lip,
            R.mipmap.project_type_zhimao, R.mipmap.project_type_oral, R.mipmap.project_type_taiwan};


    private IllustrationAdapter mIllustrationAdapter;
    private TextView findProject, totalproject;

    private int total;
    private AbsListView.OnScrollListener mOnScrollListener;

    private LinearLayout head;
    private ProjectListAadpter mProjectListAadpter;
    private boolean isHome = false;

    public IllustrationFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The cached root view keeps its loaded list when the fragment's view is recreated; in the
        // else branch the old parent drops it first, because a view can have only one parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_illustration, null);
            initView(mRootView);
            // Categories are requested only when the view is first built, not on each view
            // recreation.
            getProectList();
        } else {
            ViewGroup viewGroup = (ViewGroup) mRootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeAllViewsInLayout();
            }
        }
        return mRootView;
    }


    private void initView(View view) {
        illustrations = new ArrayList<Illustration>();
        projectpart = new ArrayList<PartProjectItem>();
        findProject = (TextView) view.findViewById(R.id.tv_illustration_find_project);
        mProgressBar = (ProgressBar) view.findViewById(R.id.loading_progress);
        mExceptionView = (LinearLayout) view.findViewById(R.id.exceptionView);

        findProject.setOnClickListener(this);
        mExceptionView.setOnClickListener(this);

        mListView = (PullToRefreshListView) view.findViewById(R.id.illustration_listview);
        readGuideDataFromAssets();//读取assets的配置文件
        // A saved category list, if present, replaces the empty one so the header can show
        // categories before the network answers.
        if (ObjectSeriToFileUtil.getObjectFromFile(getActivity(), "project") != null) {
            projectpart = (ArrayList) ObjectSeriToFileUtil.getObjectFromFile(getActivity(), "project");
        }

        mListView.addHeaderView(getHeadView());
        mListView.setTimeTag("IllustrationFragment");
        mListView.setPullLoadEnable(true);
        mListView.setDivider(getActivity().getResources().getDrawable(R.mipmap.horizontal_line_bg));
        mListView.getmFooterView().setText("正在努力加载中....");
        mListView.setOnScrollListener(mOnScrollListener);
        mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        // Pauses image loading while the list scrolls or flings, which keeps scrolling smooth on
        // long lists.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        mIllustrationAdapter = new IllustrationAdapter(getActivity(), isHome);
        // The adapter holds this list instance, so later clear/addAll calls show up after
        // notifyDataSetChanged.
        mIllustrationAdapter.setIllustration(illustrations);
        mListView.setAdapter(mIllustrationAdapter);
        // The progress bar stays up and the list hidden until a data load succeeds or the
        // exception view takes over.
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        readLocalData();
    }


    /**
     * 读取assets中的默认项目类型列表
     */
    private void readGuideDataFromAssets() {
        // Reset before reading, so a failed read leaves an empty list, and reSort then keeps the
        // server's order.
        defaultProjectList = new ArrayList<InterestItem>();
        InputStream is = null;
        try {
            is = getActivity().getAssets().open("guidelist.config");
            String guideStr = FileUtils.readTextInputStream(is);
            defaultProjectList = JSONHelper.getList(guideStr, InterestItem.class);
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

    private void readLocalData() {
        initPageUrl();
        loadLocalDdata(currentUrl);
    }

    /**
     * Public entry point that scrolls back to the top and reloads from page 1, dropping any
     * appended pages.
     */
    public void refreshContent() {
        if (mListView != null) {
            mListView.setSelection(0);//返回顶部
        }
        loadData(false);//重新加载第一页
    }

    /**
     * 适配头
     */
    @SuppressWarnings("deprecation")
    private View getHeadView() {
        //横向项目列表适配器
        View headView = getActivity().getLayoutInflater().inflate(R.layout.illustration_list_head,null);
        totalproject = (TextView) headView.findViewById(R.id.iv_illustration_project_total);
        hListView = (HorizontalListView) headView.findViewById(R.id.hlv_illustration_project);
        mProjectListAadpter = new ProjectListAadpter(getActivity(), projectpart, mImage);
        hListView.setAdapter(mProjectListAadpter);
        //横向项目
        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 only triggers a pull-style refresh. Every later position maps to the
                // category one index lower, e.g. position 3 uses projectpart.get(2), mImage[2] and
                // ProjectCounterId[2].
                if (position == 0) {
                    mListView.showHeaderAndRefresh();
                }
                //查看案例
                if (position > 0 && (projectpart != null && projectpart.size() > 0)) {
                    Intent intent = new Intent(getActivity(), IllustrationProjectrActivity.class);
                    Bundle bundle = new Bundle();
                    projectstyle = projectpart.get(position - 1).getItem();
                    bundle.putSerializable("stylelist", projectstyle);
                    bundle.putInt("positionID", projectpart.get(position - 1).getTypeId());
                    bundle.putInt("type", 4);
                    bundle.putInt("image", mImage[position - 1]);
                    bundle.putString("projectpart", projectpart.get(position - 1).getName());//父项目名称
                    CountUtils.incCounterAsyn(ProjectCounterId[position - 1], "", Count.DEVIEC_ID);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        return  headView;
    }

    @Override
    protected void upDateUI(JSONObject jsonObject) {
        super.upDateUI(jsonObject);
        // With no local JSON the list falls back to a network request for the current page.
        if(jsonObject == null){
            getIllustrationData();
        }else {
            Json2List json2List =Json2List.fromJson(jsonObject.toString(), Illustration.class);
            List<Illustration> list = json2List.getData();
            total = json2List.getTotal();
            if(list != null && list.size() > 0) {
                String itotal = "全部共" + total + "个案例";
                // For "全部共37个案例" the span runs from index 3 (after 共) to index 5 (where 个 starts),
                // so only the count digits turn red.
                totalproject.setText(SpannableUtils.setTextForeground(itotal, itotal.indexOf("共") + 1, itotal.indexOf("个"), Color.RED));
                // Only this branch changes the list, after the first element is checked to be an
                // Illustration.
                if(list.get(0) instanceof Illustration){
                    illustrations.clear();
                    illustrations.addAll(list);
                    mIllustrationAdapter.notifyDataSetChanged();
                }
                mProgressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }else {
                // Local data that parses to an empty list triggers a network load of page 1.
                loadData(false);
            }
        }
    }

    @Override
    protected void loadData(boolean isLoadMore) {
        // Stored in the field because the request callback reads it later to decide between
        // appending and replacing.
        this.isLoadMore = isLoadMore;
        if(isLoadMore){
            // The page is advanced before checking it; with pageCount 3 and pageNo 3 it becomes 4,
            // which exceeds 3, so the footer shows no more data and no request is sent.
            pageNo++;
            if(pageCount <1){
                mListView.hideFooterView();
            }else{
                if(pageCount < pageNo){
                    mListView.notMoreData();
                    return;
                }
            }
        }else{
            pageNo = 1;
        }
        initPageUrl();
        getIllustrationData();
        // The category list is reread from the saved file on every load, so it matches the last
        // successful category fetch.
        if (ObjectSeriToFileUtil.getObjectFromFile(getActivity(), "project") != null) {
            projectpart = (ArrayList) ObjectSeriToFileUtil.getObjectFromFile(getActivity(), "project");
        }
    }

    private void initPageUrl() {
            // For page 2 this produces Illustration_LIST_URL followed by "?pageNo=2&pageSize=10".
            currentUrl = Urls.Illustration_LIST_URL + "?pageNo=" + pageNo + "&pageSize=" + pageSize;
    }
    /**
     * 获取案例数据
     */
    private void getIllustrationData() {
        initPageUrl();
        CacheParams cacheParams = new CacheParams(
                1,
                3600, true);
        HttpJsonToObjectUtils.RequestTList(getActivity(), currentUrl, Illustration.class, cacheParams, new HttpJsonToObjectUtils.HttpToObjectHelper<Illustration>() {
            @Override
            public void onSuccess(int statusCode, Json2List json2List) {
                super.onSuccess(statusCode, json2List);
                if((json2List != null && !json2List.equals(""))){
                    ArrayList<Illustration> arrayList = (ArrayList<Illustration>)json2List.getData();
                    if(arrayList != null){
                        // The server's page number and page total replace the local counters, so
                        // the next load-more moves on from the page the server says it returned.
                        pageNo =  json2List.getPageNo();
                        pageCount = json2List.getPageTotal();
                        total = json2List.getTotal();
                        String itotal = "全部共" + total + "个案例";
                        totalproject.setText(SpannableUtils.setTextForeground(itotal, itotal.indexOf("共") + 1, itotal.indexOf("个"), Color.RED));
                        // Load-more appends to what is shown; a refresh replaces the contents, or
                        // takes the response list itself when nothing is loaded yet.
                        if(isLoadMore){
                            illustrations.addAll(arrayList);
                        }else {
                            if(illustrations != null && illustrations.size() >0 ){
                                illustrations.clear();
                                illustrations.addAll(arrayList);
                            }else {
                                illustrations = arrayList;
                            }

                        }
                        mIllustrationAdapter.setIllustration(illustrations);
                        mIllustrationAdapter.notifyDataSetChanged();
                    }
                }
                // Progress is hidden and the list shown even when the response carried no data.
                mProgressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                StopRefresh();

            }

            @Override
            public void onFailure(Context context, Throwable error, String content) {
                error.printStackTrace();
                super.onFailure(context, error, content);
                // The exception view only appears when nothing has been loaded; otherwise the old
                // items stay visible.
                if (illustrations == null || illustrations.size() <= 0)
                    showOrHideExceptionView();
                // Undoes the increment made in loadData, so a retried load-more asks for the same
                // page again.
                if (isLoadMore) {
                    pageNo--;
                }
                StopRefresh();

            }
        });
    }

    /**
     * 获取项目种类
     */
    private void getProectList() {
        CacheParams cacheParams = new CacheParams(
                1,
                3600, true);
        // Category data comes back through the same Json2List helper, and its items are cast to
        // PartProjectItem before use.
        FindProjectActivity.loadProjects(getActivity(), cacheParams, new HttpJsonToObjectUtils.HttpToObjectHelper<Illustration>() {
            @Override
            public void onSuccess(int statusCode, Json2List json2List) {
                super.onSuccess(statusCode, json2List);
                if ((json2List != null && !json2List.equals(""))) {
                    ArrayList<PartProjectItem> arrayList = (ArrayList<PartProjectItem>) json2List.getData();
                    // Reordered before it reaches the shared list, so the header shows categories
                    // in the assets order.
                    arrayList = reSort(arrayList);
                    projectpart.clear();
                    projectpart.addAll(arrayList);
                    // Persisted so the next initView or loadData can restore the categories
                    // without the network.
                    savaProjectListToFile();
                    mProjectListAadpter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Context context, Throwable error, String content) {
                error.printStackTrace();
                super.onFailure(context, error, content);
                StopRefresh();
                // On failure the default order is reloaded from assets so a later reSort still has
                // it.
                readGuideDataFromAssets();
                ToastUtils.showNetworkException(getActivity());

            }
        });
    }

    /**
     * 按默认的项目列表顺序重排项目列表
     * @param projectItems 服务器返回的列表
     */
    private ArrayList<PartProjectItem> reSort(ArrayList<PartProjectItem> projectItems) {
        // Nested loops keep the default order and drop any server item whose type is not in it;
        // e.g. default types 5, 2 and server items 2, 7, 5 give 5, 2. With no defaults the input
        // list itself is returned.
        ArrayList<PartProjectItem> temp = new ArrayList<PartProjectItem>();
        if (defaultProjectList == null || defaultProjectList.size() <= 0) {
            temp = projectItems;
        } else {
            for (InterestItem projectItem1 : defaultProjectList) {
                for (PartProjectItem item2 : projectItems) {
                    if (item2.getTypeId() == Integer.valueOf(projectItem1.getTypeID())) {
                        temp.add(item2);
                    }
                }
            }
        }
        return temp;
    }

    /**
     * Pull-down and footer actions both go through loadData, which keeps paging state in one
     * place.
     */
    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        @Override
        public void onRefresh() {
            // Without a network the refresh indicator is stopped at once and a network toast is
            // shown; no request is made.
            if(NetworkUtils.isNetworkAvailable(getActivity())) {
                if (illustrations != null & illustrations.size() > 0) {
                    pageNo = 1;
                }
                loadData(false);
            }else{
                StopRefresh();
                ToastUtils.showNetworkException(getActivity());
            }
        }

        @Override
        public void onLoadMore() {
            // Append mode: loadData advances the page and may stop early when no pages remain.
            loadData(true);
        }
    };


    /**
     * Both indicators are stopped together, because success and failure callbacks run for either
     * kind of load.
     */
    private void StopRefresh() {
        mListView.stopRefresh(true);
        mListView.stopLoadMore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the call in onPause, passing this screen's label on each resume.
        Mofang.onResume(getActivity(), "案例");
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * An empty list is never written, so a failed or empty fetch keeps the last saved categories.
     */
    private void savaProjectListToFile() {
        if (projectpart != null && projectpart.size() > 0) {
            ObjectSeriToFileUtil.saveObjectToFile(getActivity(), projectpart, "project");
        }
    }

    /**
     * INVISIBLE hides the progress bar but keeps its space, unlike the GONE used elsewhere.
     */
    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.INVISIBLE);
        if (illustrations != null && illustrations.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mExceptionView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            mExceptionView.setVisibility(View.VISIBLE);
        }
    }

    private static final int[] ProjectCounterId = {975, 976, 982, 981, 980, 979, 977, 978, 984, 983, 985, 987, 988, 986};//各项目类型的点击计数ID，顺序与mImage一致

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_illustration_find_project:
                // The tap is counted first, then the current category list goes to
                // FindProjectActivity under the key "project".
                CountUtils.incCounterAsyn(1182, "", Count.DEVIEC_ID);
                Bundle bundle = new Bundle();
                bundle.putSerializable("project", projectpart);
                IntentUtils.startActivity(getActivity(), FindProjectActivity.class, bundle);
                break;
            case R.id.exceptionView:
                // Tapping the exception view hides it and retries from page 1; the callbacks bring
                // it back if the load fails with nothing shown.
                mExceptionView.setVisibility(View.GONE);
                loadData(false);
                break;
            default:
                break;
        }
    }

}
