/*
 * Shows a paged, pull-to-refresh list of circle content under a header that holds a row of pinned
 * items, a new-message banner and two tabs that switch the query type. Fragment arguments set the
 * category, the isTotal mode and the initial message count, and the event bus updates that count
 * later. Every load goes through loadData, which adjusts pageNo, rebuilds currentUrl and calls
 * getCircleList. Its callback replaces or appends circleDatas, replaces circleTops, recomputes
 * total and pageCount, and switches between the progress, exception, no-data and list views.
 * isRefresh decides whether a first-page load forces the network or tries the cache first.
 */
package cn.com.syrerel.yimei.module.circle;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.syrerel.common.okhttp.HttpManager;
import cn.com.syrerel.widget.HorizontalListView;
import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.JSONHelper;
import cn.com.syrerel.yimei.json.okhttp.OkHttpJsonToObjectUtils;
import cn.com.syrerel.yimei.model.CircleList;
import cn.com.syrerel.yimei.model.CircleList.CircleData;
import cn.com.syrerel.yimei.model.CircleList.CircleTop;
import cn.com.syrerel.yimei.module.base.BaseMultiImgFragment;
import cn.com.syrerel.yimei.module.infocenter.UserMessageActivity;
import cn.com.syrerel.yimei.module.post.PostsActivity;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.GetPageTotalUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;
import cn.com.syrerel.yimei.view.cropphoto.CircularImage;

import com.android.common.framework.cache.CacheManager;
import com.android.common.util.DisplayUtils;
import com.android.common.util.IntentUtils;
import com.android.common.util.NetworkUtils;
import com.android.common.util.StringUtils;
import com.velrelin.android.basic.Mofang;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

/** 圈子列表界面 */
public class FragmentCircleList extends BaseMultiImgFragment implements View.OnClickListener {

    /**
     * Mode flag from the arguments: 1 gives the 精华/最新 tabs with the pinned row visible, and any
     * other value gives 帖子/日记 with the row hidden; tab clicks change queryType only when it is 1
     * or 0.
     */
    private int                     isTotal;
    /**
     * Kept across onCreateView calls so the view tree, adapters and loaded rows are built once and
     * then reused.
     */
    private View                    mRootView      = null;
    private   ProgressBar           mProgressBar;             // 进度
    private   PullToRefreshListView mListView;                // 圈子列表
    private   HorizontalListView    hListViewType, hListViewTop; // 置顶和分类
    private   LinearLayout          mExceptionView, mNodataView, linearLayoutTop, linearLayoutNews; // 异常、无数据、置顶和消息布局

    /**
     * Rows backing circleAdapter; when it is empty, a response's list object replaces it instead
     * of being copied in, so later appends write into that response list.
     */
    private ArrayList<CircleData>       circleDatas  = new ArrayList<>();
    /**
     * Replaced by each response's list and handed to the pinned-row adapter; item clicks index
     * into this field, so it must stay in step with what that adapter shows.
     */
    private ArrayList<CircleTop>        circleTops   = new ArrayList<>();
    private CircleList                  circleList;                     // 请求解析
    private CircleAdapter               circleAdapter;                  // 圈子列表adapter
    private CircleToptAadpter           circleToptAadpter;              // 圈子Top adapter
    private ImageLoader                 imageLoader;                    // 图片异步加载
    private ImageView                   backTop;                        // 返回顶部

    private CircularImage               newsAvatar;
    private TextView                    newsNum, topType1, topType2;
    private ImageView                   iv_cursor, iv_cursor1;          // 标签下方的游标,模拟下划线


    /**
     * Must be rebuilt by initCircleListUrl after pageNo or queryType changes, before any request
     * is made.
     */
    private String currentUrl       = "";               // 数据请求链接
    private String userId           = "";               // 用户ID
    private boolean isLoadMore      = false;            // 是否加载更多
    /**
     * One-based page number: raised before a load-more, lowered again if that request fails, and
     * overwritten by the page number the server returns.
     */
    private int     pageNo          = 1;                // 当前页
    private int     pageSize        = 10;               // 每页显示的记录数
    /**
     * Stays 0 until the first response arrives, and while it is below 1 load-more hides the
     * footer.
     */
    private int     pageCount       = 0;                // 总页数
    private int     newsTotal       = 0;                // 消息数
    /**
     * Starts at 1 so the no-data view stays hidden before the first response; a response with
     * total 0 shows it.
     */
    private int     total           = 1;                // 总记录数
    /**
     * The argument value is overwritten when getHeadView builds the header, so tabs and isTotal
     * decide the real value.
     */
    private int     queryType       = 0;                // 查询类型（1：精华 2：最新 3：帖子 4：日记）
    private int     typeID          = 0;                // 分类ID
    private int     lastVisibleIndex = 0;                   // 最后显示的那条记录
    private long    timeMillis       = 0;                   // 刷新时间
    /**
     * Set true by pull-to-refresh and by tapping the exception view, and set false by tab
     * switches, so only tab switches load the first page cache-first.
     */
    private boolean isRefresh        = false;               // 下拉刷新或者重新加载数据





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; while registered, onEventMainThread receives
        // message-count updates.
        BusProvider.getEventBusInstance().register(this);
        if (getArguments() != null) {
            typeID = getArguments().getInt("typeID");
            queryType = getArguments().getInt("queryType");
            isTotal = getArguments().getInt("isTotal");
            queryType = getArguments().getInt("queryType");
            newsTotal = getArguments().getInt("newsTotal");
            userId = getArguments().getString("userId", userId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is inflated only once; later calls detach the cached root from its old parent,
        // because a view can have only one parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_circle_list, null);
            // The order matters: initView finds the views, initUI builds the header (which sets
            // queryType) and the adapter, and only then is the URL built with that queryType.
            this.initView(mRootView);
            this.initUI();
            this.initCircleListUrl();  //初始化圈子链接
            //第一次加载
            mListView.showHeaderAndRefresh();
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
        }

        return mRootView;
    }

    // 初始化视图
    private void initView(View vi) {


        mProgressBar = (ProgressBar) vi.findViewById(R.id.loading_progress);
        // 异常页面
        mExceptionView = (LinearLayout) vi.findViewById(R.id.exceptionView);
        // 无数据页面
        mNodataView = (LinearLayout) vi.findViewById(R.id.app__noData);
        // 圈子列表
        mListView = (PullToRefreshListView) vi.findViewById(R.id.circle_listview);
        // 返回顶部
        backTop = (ImageView) vi.findViewById(R.id.iv_circle_back_top);

        mExceptionView.setOnClickListener(this);

        // The progress bar shows and the list stays hidden until the first response or failure
        // switches them.
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    private void initUI() {
        // Building the header also wires the tabs, sets queryType from isTotal and creates
        // circleToptAadpter, which getCircleList later fills.
        mListView.addHeaderView(getHeadView());
        mListView.setTimeTag("CircleFragment");
        mListView.setPullLoadEnable(true); // 设置开启脚部加载功能
        mListView.getmFooterView().setText("正在努力加载中....");
        // 启用刷新
        mListView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);

        // Image loading is paused while the list is dragged or flung, and resumes when scrolling
        // stops; scrollListener shows and handles back-to-top.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, scrollListener));

        //圈子列表
        circleAdapter = new CircleAdapter(this.getActivity());
        mListView.setAdapter(circleAdapter);

        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

    }



    // 圈子列表头部
    private View getHeadView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.circle_head, null);

        linearLayoutTop = (LinearLayout) view.findViewById(R.id.ll_circle_top);
        linearLayoutNews = (LinearLayout) view.findViewById(R.id.ll_circle_news);
        newsAvatar = (CircularImage) view.findViewById(R.id.iv_circle_news_avatar);
        newsNum = (TextView) view.findViewById(R.id.ll_circle_news_num);

        iv_cursor = (ImageView) view.findViewById(R.id.iv_cursor);
        iv_cursor1 = (ImageView) view.findViewById(R.id.iv_cursor1);

        topType1 = (TextView) view.findViewById(R.id.tv_circle_top_type1);
        topType2 = (TextView) view.findViewById(R.id.tv_circle_top_type2);

        topType1.setOnClickListener(this);
        topType2.setOnClickListener(this);
        showNewMessage();

        if (isTotal == 1) {
            queryType = 1;//精华
            // In the two modes, both cursors share one params object: 80dp by 1.5dp here, and
            // 100dp by 1.8dp in the other branch.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DisplayUtils.convertDIP2PX(getActivity(), 80), DisplayUtils.convertDIP2PX(getActivity(), 1.5f));
            iv_cursor.setLayoutParams(params);
            iv_cursor1.setLayoutParams(params);
            topType1.setText("精华");
            topType2.setText("最新");
            linearLayoutTop.setVisibility(View.VISIBLE);
        } else {
            queryType = 3;//帖子
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DisplayUtils.convertDIP2PX(getActivity(), 100), DisplayUtils.convertDIP2PX(getActivity(), 1.8f));
            iv_cursor.setLayoutParams(params);
            iv_cursor1.setLayoutParams(params);
            topType1.setText("帖子");
            topType2.setText("日记");
            linearLayoutTop.setVisibility(View.GONE);
        }


        hListViewTop = (HorizontalListView) view.findViewById(R.id.hlv_circle_top);

        circleToptAadpter = new CircleToptAadpter(getActivity());
        hListViewTop.setAdapter(circleToptAadpter);
        // The pinned row slides in from half the screen width to its place over one second, and
        // setFillAfter keeps it at the end position.
        TranslateAnimation animation = new TranslateAnimation(Env.screenWidth / 2, 0, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(1000);
        hListViewTop.startAnimation(animation);
        hListViewTop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // contentType is the pinned item's topType as text. A topType of 1 logs a counter
                // with the diary-detail URL and passes type 1, 2 does the same with the
                // post-detail URL and type 2, and any other value opens PostsActivity with no
                // "type" key.
                bundle.putString("contentID", circleTops.get(position).getContentID());
                bundle.putString("contentType", circleTops.get(position).getTopType() + "");
                if (circleTops.get(position).getTopType() == 1) {
                    CountUtils.incCounterAsyn(1554, Urls.DIARY_DETAIL + "diaryID=" + circleTops.get(position).getContentID() + "&ad=162", Count.DEVIEC_ID);
                    bundle.putInt("type", 1);
                } else if (circleTops.get(position).getTopType() == 2) {
                    CountUtils.incCounterAsyn(1554, Urls.POST_DETAIL + "postID=" + circleTops.get(position).getContentID() + "&ad=162", Count.DEVIEC_ID);
                    bundle.putInt("type", 2);
                }

                IntentUtils.startActivity(getActivity(), PostsActivity.class, bundle);
            }
        });

        return view;
    }



    // 加载消息更新
    public void onEventMainThread(Message msg) {
        // Only bus messages whose what is 33 are handled: arg1 becomes the count, and obj is cast
        // to a String user id for the avatar.
        if (msg.what == 33) { // 加载消息
            newsTotal = msg.arg1;
            userId = (String) msg.obj;
            showNewMessage();
        }
    }


    @Override
    protected void loadData(boolean isLoadMore) {
        // Stored because the response callbacks read it to choose appending over replacing, and to
        // roll pageNo back on failure.
        this.isLoadMore = isLoadMore;
        if (isLoadMore) {
            // Example: with pageCount 3 and pageNo 3, pageNo becomes 4, which is above 3. If the
            // network is up, the list shows no more data and returns without a request, also
            // hiding the footer when total is between 1 and 5. Without network the request is
            // still sent, and its failure lowers pageNo again.
            pageNo++;
            if (pageCount < 1) {
                mListView.hideFooterView();
            } else if (pageCount < pageNo) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    mListView.notMoreData();
                    if (0 < total && total < 6) {
                        mListView.hideFooterView();
                    }
                    return;
                }
            }
            initCircleListUrl();
            getCircleList(HttpManager.RequestType.FORCE_NETWORK);
        } else {
            // A first-page load always restarts at page 1; isRefresh then picks forced network or
            // cache-first.
            pageNo = 1;
            initCircleListUrl();
            if (isRefresh) {
                getCircleList(HttpManager.RequestType.FORCE_NETWORK);
            }else{
                getCircleList(HttpManager.RequestType.CACHE_FIRST);
            }
        }
    }

    // 初始化圈子列表链接
    private void initCircleListUrl() {
        // The query carries pageNo, pageSize, typeID, queryType and the device id, so each change
        // to these needs a rebuild before a request.
        currentUrl = Urls.CIRCLE_LIST + "?pageNo=" + pageNo
                + "&pageSize=" + pageSize + "&typeID=" + typeID
                + "&queryType=" + queryType+"&deviceID="+ Count.DEVIEC_ID;
    }

    // 获取圈子列表信息
    private void getCircleList(HttpManager.RequestType type) {
        mNodataView.setVisibility(View.GONE);

        //进行缓存处理的
        OkHttpJsonToObjectUtils.RequestT(getActivity(), currentUrl, CircleList.class, type, new OkHttpJsonToObjectUtils.OkHttpCallBack<CircleList>() {
            @Override
            public void onSuccess(CircleList responseData) {
                super.onSuccess(responseData);
                if (null != responseData && !"".equals(responseData)) {
                    //得到列表数据
                    circleList = responseData;
                    // The page number the server reports is adopted. pageCount comes from total
                    // and pageSize, and load-more compares pageNo against it.
                    pageNo = circleList.getPageNo();
                    total = circleList.getTotal();
                    //得到页数
                    pageCount = GetPageTotalUtils.getPageTotal(total, pageSize);
                    // The previous pinned list is cleared before the field is pointed at the new
                    // response's list and handed to the adapter.
                    if (circleTops != null && circleTops.size() > 0) {
                        circleTops.clear();
                    }
                    //得到置顶数据
                    circleTops = circleList.getTop();
                    //将置顶数据放入适配器
                    circleToptAadpter.setCircleTop(circleTops);
                    circleToptAadpter.notifyDataSetChanged();
                    //判断无数据页面显示状态
                    showOrHideNodataView();

                    //得到圈子data数据集合
                    ArrayList<CircleData> datas = (ArrayList<CircleData>) circleList.getData();

                    //判断是否是加载更多，假设是更多，那么直接得到数据，否则数据更新
                    if (null != datas) {
                        // A load-more appends. A first-page load clears and refills a non-empty
                        // list in place, so the adapter keeps the same list object; an empty list
                        // is replaced by the response list itself.
                        if (isLoadMore) {
                            circleDatas.addAll(datas);
                        } else {
                            if (circleDatas != null && circleDatas.size() > 0) {
                                circleDatas.clear();
                                circleDatas.addAll(datas);
                            } else {
                                //new circleDatas重新实例化引用,更新界面和数据
                                circleDatas = datas;
                            }
                        }
                        //将数据datas更新
                        circleAdapter.setCircleLists(circleDatas, circleList.getSysTime());
                        circleAdapter.notifyDataSetChanged();
                    }
                }
                // These views switch even when responseData is null, so the progress bar never
                // stays up after a reply.
                mExceptionView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                StopRefresh();
            }

            @Override
            public void onFailure(Context context, Throwable error) {
                super.onFailure(context, error);
                // The increment from loadData is undone so the next load-more asks for the same
                // page again.
                if (isLoadMore) {
                    pageNo--;
                }
                    // The exception view appears only when no rows are loaded; otherwise the rows
                    // already shown stay visible.
                    showOrHideExceptionView();
                    StopRefresh();
                ToastUtils.show(getActivity(),"网络不给力");
            }

            @Override
            public void onFailure(String content) {
                super.onFailure(content);
                // Unlike the other failure callback, this one hides the list even when rows are
                // already loaded.
                mListView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mExceptionView.setVisibility(View.VISIBLE);
            }
        });

    }

    // 判断显示消息数量新信息
    private void showNewMessage() {
        // The banner shows only for a positive count, and its click listener is attached again on
        // each call.
        if (newsTotal > 0) {
            linearLayoutNews.setVisibility(View.VISIBLE);            // 显示
            linearLayoutNews.setOnClickListener(new View.OnClickListener() { // 点击

                @Override
                public void onClick(View v) {
                    Mofang.onEvent(getActivity(),"news","消息数");
                    IntentUtils.startActivity(getActivity(),
                            UserMessageActivity.class, null);

                }
            });

            newsNum.setText(newsTotal + "条新信息");
            // 加载用户头像
            if (userId != "" && !TextUtils.isEmpty(userId)) {

                // User id "0" gets the built-in system icon. Other ids build the avatar path from
                // StringUtils.divisionByP of the id, then the id and a 50x50 suffix, and
                // ImageLoader loads it with the face options.
                if (userId.equals("0")) {
                    newsAvatar.setImageResource(R.mipmap.icon_system);
                } else {
                    String temp = StringUtils.divisionByP(userId, 2, "/");
                    String avatarPath = "http://img.example/images/upload/upc/face/" + temp + "/" + userId
                            + "_50x50";
                    imageLoader = ImageLoader.getInstance();

                    imageLoader.displayImage(avatarPath, newsAvatar,
                            new ImageLoaderOptionUtils().faceOptionInstance());
                }
            }
        } else {
            linearLayoutNews.setVisibility(View.GONE);
        }
    }

    // 停止刷新
    private void StopRefresh() {
        // Both ends of the list are stopped, so neither the pull header nor the load-more footer
        // keeps spinning after a reply or failure.
        mListView.stopRefresh(true);
        mListView.stopLoadMore();
    }

    // 滚动监听器
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Each time scrolling comes to rest, backTop gets a click listener that jumps to the
            // first list position.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                backTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListView.setSelection(0);
                    }
                });
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            //计算最后显示的那条记录
            lastVisibleIndex = firstVisibleItem + visibleItemCount;
            //超过20条时，显示返回顶部
            if (lastVisibleIndex > 20) {
                backTop.setVisibility(View.VISIBLE);
            } else {
                backTop.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getEventBusInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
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
     * 初始化数据集，当数据集为空时显示暂无数据
     */
    private void showOrHideNodataView() {
        // A total of 0 shows the no-data view, hides the footer and stops refreshing; any other
        // total hides the no-data view.
        if (total == 0) {
            mNodataView.setVisibility(View.VISIBLE);
            mListView.hideFooterView();
            StopRefresh();
        } else {
            mNodataView.setVisibility(View.GONE);
        }
    }
    /**
     * 显示异常页面
     */
    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        // The list stays visible when it already holds rows; only an empty list is swapped for the
        // exception view.
        if (circleDatas != null && circleDatas.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mExceptionView.setVisibility(View.GONE);

        } else {
            mListView.setVisibility(View.GONE);
            mExceptionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     *下拉刷新接口回调
     *
     */
    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {


        @Override
        public void onRefresh() {
            //手动刷新的时候，更新刷新的时间线
            timeMillis = System.currentTimeMillis();
            // The adapter gets the refresh time, and notifyDataSetInvalidated makes the list
            // rebuild its rows with it.
            circleAdapter.setTimeMillis(timeMillis);
            circleAdapter.notifyDataSetInvalidated();

            if (circleDatas != null && circleDatas.size() > 0) {
                // loadData(false) resets pageNo to 1 again anyway, so this check has no effect on
                // the request.
                pageNo = 1;
            }
            // Forces the first-page request past the cache.
            isRefresh=true;
            loadData(false);
        }

        @Override
        public void onLoadMore() {
            loadData(true);
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exceptionView:
                // Rows are cleared first, so if this retry fails too, showOrHideExceptionView sees
                // an empty list and shows the exception view again.
                if (circleDatas != null) {
                    circleDatas.clear();
                    circleAdapter.notifyDataSetChanged();
                }
                mProgressBar.setVisibility(View.VISIBLE);
                mExceptionView.setVisibility(View.GONE);
                isRefresh = true;
                loadData(false);
                break;
            case R.id.tv_circle_top_type1:
                // The first tab selects queryType 1 or 3 by mode and logs a counter. It then moves
                // the cursor and makes itself unclickable so a repeat tap can't reload; the first
                // page loads cache-first.
                if (isTotal == 1) {
                    queryType = 1;
                    CountUtils.incCounterAsyn(1422, "", Count.DEVIEC_ID);
                } else if (isTotal == 0) {
                    queryType = 3;
                    CountUtils.incCounterAsyn(1424, "", Count.DEVIEC_ID);
                }
                iv_cursor.setVisibility(View.VISIBLE);
                iv_cursor1.setVisibility(View.INVISIBLE);
                topType2.setClickable(true);
                topType1.setClickable(false);
                topType1.setTextColor(getActivity().getResources().getColor(R.color.color_red));
                topType2.setTextColor(getActivity().getResources().getColor(R.color.text_black_main));
                isRefresh = false;
                loadData(false);
                break;
            case R.id.tv_circle_top_type2:
                // Mirror of the first tab: queryType 2 or 4, cursor under the second tab, and the
                // second tab disabled until the first is chosen.
                if (isTotal == 1) {
                    queryType = 2;
                    CountUtils.incCounterAsyn(1423, "", Count.DEVIEC_ID);
                } else if (isTotal == 0) {
                    queryType = 4;
                    CountUtils.incCounterAsyn(1425, "", Count.DEVIEC_ID);

                }

                iv_cursor.setVisibility(View.INVISIBLE);
                iv_cursor1.setVisibility(View.VISIBLE);
                topType2.setTextColor(getActivity().getResources().getColor(R.color.color_red));
                topType1.setTextColor(getActivity().getResources().getColor(R.color.text_black_main));
                topType2.setClickable(false);
                topType1.setClickable(true);
                isRefresh = false;
                loadData(false);
                break;
        }
    }





    /**
     * 先从缓存中取数据显示,再到网上去加载
     *
     * @param cacheFileName 缓存的键
     */
    @Override
    protected void loadLocalDdata(final String cacheFileName) {
        // The cache is read on a worker thread, ignoring expiry; parsing and adapter updates run
        // on the main thread in onPostExecute.
        AsyncTask<String, String, String> myTask = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // 从缓存中取指定数据
                byte[] data = CacheManager.getCacheIgnoreExpire(cacheFileName);
                String result = "";
                if (null != data && data.length > 0) {
                    result = new String(data);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Whatever the cache held, a first-page network load follows at the end of this
                // method.
                if (null != result && result.length() > 0) {
                    try {
                        // A parse failure is caught and printed, the rows already held stay as
                        // they were, and the network load still runs.
                        circleList = JSONHelper.getObject(result, CircleList.class);
                        if (null != circleList) {
                            if (circleDatas != null && circleDatas.size() > 0) {
                                circleDatas.clear();
                            }
                            //圈子数据集合
                            circleDatas = (ArrayList<CircleData>) circleList.getData();
                            //置顶数据集合
                            circleTops = circleList.getTop();
                            total = circleList.getTotal();
                            showOrHideNodataView();
                            //将默认圈子数据集合装进adapter中，填充更新
                            circleAdapter.setCircleLists(circleDatas, circleList.getSysTime());
                            circleToptAadpter.setCircleTop(circleTops);
                            circleToptAadpter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty cache clears the rows, so stale data isn't shown while the network
                    // load runs.
                    if (circleDatas != null) {
                        circleDatas.clear();
                        circleAdapter.notifyDataSetChanged();
                    }
                }
                //再从网络加载最新数据
                loadData(false);
                super.onPostExecute(result);
            }
        };
        myTask.execute("");
    }


}
