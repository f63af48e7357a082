/*
 * Shows the signed-in user's saved circle posts in a pull-to-refresh list that is fetched page by
 * page from the collection-list endpoint, and adds an edit mode for removing several saved items
 * at once. A refresh, a load-more, a retry tap or bus message 37 goes through loadData, which sets
 * pageNo and calls getData. The response overwrites the paging fields and merges its page into
 * circleCollections, which the adapter displays. Edit mode starts from the host activity's action
 * bar through the callback set in clickCustomActionBarListener. While it lasts, row taps fill
 * typeIDs and the adapter's selection maps, and the confirm popup sends the joined IDs through
 * cancelCollection and reloads page 1 when the server reports success.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.YiMeiApp;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.JSONHelper;
import cn.com.syrerel.yimei.model.CircleCollection;
import cn.com.syrerel.yimei.module.base.BaseFragment;
import cn.com.syrerel.yimei.module.diary.DiaryDetailActivity;
import cn.com.syrerel.yimei.module.post.PostsActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.DeleteOperationUtil;
import cn.com.syrerel.yimei.utils.GetPageTotalUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.IntentUtils;
import com.android.common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏到圈贴界面
 */
public class CollectionCircleFragment extends BaseFragment {
    /**
     * Stamped on every pull-to-refresh and handed to the adapter before the first page is
     * requested again.
     */
    private long timeMillis;
    private View view;
    private PullToRefreshListView pl_collectionCircle;// 圈贴列表
    private LinearLayout llayout_exception;// 网络异常布局
    private ProgressBar loading_progressCircle;// 加载进度条
    private LinearLayout llayout_noData;// 没有数据界面
    private CollectionCircleAdapter adapter;// 我的收藏到圈贴填充器
    /**
     * Sent as the request's page size, then replaced by whatever pageSize the server echoes back.
     */
    private int pageSize = 8;// 每页显示8条数据
    /**
     * Derived from total and pageSize after each successful response; 0 means nothing is saved,
     * which hides the edit action and shows the empty layout.
     */
    private int pageCount = 0;// 一共有多少页
    private int total;// 收藏圈帖总数
    /**
     * Kept on the instance so the asynchronous callbacks in getData know whether to append or
     * replace, and whether to step pageNo back after a failure.
     */
    private boolean isLoadMore = false;// 是否加载更多
    /**
     * Page last requested. Load-more raises it before the request, refresh sets it to 1, and the
     * server's pageNo overwrites it on success.
     */
    private int pageNo;
    private List<CircleCollection> circleCollections; // 我的收藏--圈帖列表数据
    /**
     * Read from the same response as each non-empty page and passed to the adapter together with
     * the list.
     */
    private String sysTime; //服务器时间

    private boolean isEdit = false; // 初始化的时候是没有删除操作的
    /**
     * Set from setUserVisibleHint, not from click handling; it limits changes to the activity's
     * shared action bar to the page the user can see.
     */
    private boolean isClickable = false; // 标识当前的Fragment是否可见
    /**
     * Content IDs of the checked rows, kept in step with the row positions stored in
     * adapter.hasSelected; cancelCollection joins them into one request.
     */
    private List<String> typeIDs; // 被选择删除的圈贴或者晒单的ID
    private LinearLayout ll_confirmDelete;// 最上边取消收藏
    private LinearLayout ll_cancel;// 底部取消收藏
    private TextView tv_confirmDelete;// 最上边取消收藏
    private TextView tv_cancel;// 底部取消收藏
    private PopupWindow confirmDelete_pw;// 确认删除弹框
    private PopupWindow cancel_pw;// 删除按钮弹框

    /**
     * Assigned only when the activity calls showCheckBox, so the edit-mode methods that set its
     * texts rely on that callback having run first.
     */
    private CustomActionBar actionBar;

    /**
     * Registering here and unregistering in onDestroy keeps the fragment on the bus for its whole
     * life, even while its view is torn down.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册事件
        BusProvider.getEventBusInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The inflated view is kept across onCreateView calls; on a later call it is detached
            // from its old parent so it can be attached again without a parent conflict.
            if (view == null){
            view = inflater.inflate(R.layout.fragment_collection_circle, null);
            initView();
        }else{
            ViewGroup p = (ViewGroup) view.getParent();
            if (p != null){
                p.removeAllViewsInLayout();
            }
        }
        return view;
    }

    /**
     * Receives posted Message objects; only what == 37 is handled, and it reloads from page 1.
     */
    public void onEventMainThread(Message msg){
        switch (msg.what){
            case 37:
                loadData(false);
                break;
        }
    }

    /**
     * 初始化组件
     */
    private void initView() {
        // Both lists are created before any listener can fire, so callbacks may use them without
        // null checks.
        circleCollections = new ArrayList<CircleCollection>();
        typeIDs = new ArrayList<String>();

        loading_progressCircle = (ProgressBar) view.findViewById(R.id.loading_progressCircle);
        llayout_noData = (LinearLayout) view.findViewById(R.id.llayout_noData);
        llayout_exception = (LinearLayout) view.findViewById(R.id.exceptionView);
        pl_collectionCircle = (PullToRefreshListView) view.findViewById(R.id.pl_collectionCircle);
        pl_collectionCircle.setPullLoadEnable(true);
        pl_collectionCircle.setPullAndRefreshListViewListener(listener);
        // The adapter starts out of edit mode, since isEdit is still false here.
        adapter = new CollectionCircleAdapter(getActivity(), isEdit);
        pl_collectionCircle.setAdapter(adapter);
        // Rows open the detail page by default; edit mode later swaps in a selection listener.
        handlePullToRefreshListViewItem();

        // Tapping the network-error layout retries the first page and shows the spinner meanwhile.
        llayout_exception.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 显示加载进度条
                loading_progressCircle.setVisibility(View.VISIBLE);
                llayout_exception.setVisibility(View.GONE);
                loadData(false);
            }
        });

        pl_collectionCircle.setTimeTag("CollectionCircleFragment");
        // The list stays hidden until a successful response makes it visible. initView calls no
        // loadData itself, so the first page comes from the header refresh started on the next
        // line.
        pl_collectionCircle.setVisibility(View.GONE);
        pl_collectionCircle.showHeaderAndRefresh();
    }

    /**
     * 根据加载的状态加载数据
     */
    @Override
    protected void loadData(boolean isLoadMore) {

        this.isLoadMore = isLoadMore;
        // Load-more raises pageNo first. If no page count is known yet, the footer is hidden but
        // the request still goes out. Once pageNo passes pageCount while online, the list is told
        // there is no more data and no request is sent. Offline, the request is sent anyway, so
        // its failure handler steps pageNo back.
        if (isLoadMore) {
            pageNo++;
            if(pageCount<1){
                pl_collectionCircle.hideFooterView();
            }else if (pageCount<pageNo&&NetworkUtils.isNetworkAvailable(getActivity())) {
                pl_collectionCircle.notMoreData();
                // With between 1 and 3 saved items the footer is hidden, matching the same check
                // after a successful load.
                if(total>0&&total<4){
                    pl_collectionCircle.hideFooterView();
                }
                return;
            }
        } else {
            pageNo = 1;
        }
        // 获取数据
        getData();
    }

    /**
     * 请求圈帖数据
     */
    private void getData() {

        // Clears any earlier empty state so a new load starts from the spinner or list views.
        llayout_noData.setVisibility(View.GONE);
        String sessionId = AccountUtils.getLoginAccount(getActivity()).getSessionId();

        // 设置请求参数
        RequestParams params = new RequestParams();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        // Fixed type value 3, the same value cancelCollection passes as its delete type.
        params.put("type", String.valueOf(3));
        params.put("deviceID", Count.DEVIEC_ID);
        Map<String, String> header = new HashMap<>();
        // The session cookie is added only for a non-empty session ID; otherwise the request goes
        // out with an empty header map.
        if (sessionId != null && sessionId.length() > 0) {
            // 把sessionID放入请求头，形式为key=sessionID
            header.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
        }
        AsyncHttpClient.getHttpClientInstance().get(getActivity(), Urls.GET_COLLECTION_LIST, header, params, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    JSONObject object = new JSONObject(content);
                    int status = object.getInt("status");
                    // Any non-negative status counts as a valid reply; a negative status hides the
                    // list and shows the retry layout.
                    if (status >= 0) {
                        // The server's paging values replace the local ones, so pageCount is
                        // always computed from what the server last reported.
                        pageNo = object.getInt("pageNo");
                        pageSize = object.getInt("pageSize");
                        total = object.getInt("total");

                        pageCount = GetPageTotalUtils.getPageTotal(total, pageSize);
                        // pageCount等于0并且有可用网络时，显示没数据界面，反之
                        if (pageCount == 0 && NetworkUtils.isNetworkAvailable(getActivity())) {
                            if(isClickable){
                                UserCollectionActivity.setCustomActionBarVisible(false);
                            }
                            llayout_noData.setVisibility(View.VISIBLE);
                            loading_progressCircle.setVisibility(View.GONE);
                            pl_collectionCircle.hideFooterView();
                            pl_collectionCircle.stopRefresh(true);
                            pl_collectionCircle.stopLoadMore();
                        } else {
                            llayout_noData.setVisibility(View.GONE);
                            // A visible page with data rebinds the activity's callback to itself,
                            // so edit toggles reach this fragment.
                            if(isClickable){
                                UserCollectionActivity.setCustomActionBarVisible(true);
                                clickCustomActionBarListener();
                            }

                        }
                        // 解析数据
                        JSONObject data = object.getJSONObject("data");
                        // An empty JSON object under data means there is nothing to parse; that
                        // case shows the no-data layout instead of the list.
                        if (!"{}".equals(data.toString())) {
                            // 圈贴列表
                            JSONArray circleList = data.getJSONArray("circle");
                            ArrayList<CircleCollection> presonalList = JSONHelper.getList(circleList.toString(), CircleCollection.class);

                            if (presonalList != null) {
                                // 根据是否加载更多添加数据
                                if (presonalList.size() > 0) {
                                    // Load-more appends. A refresh into a non-empty list clears
                                    // and refills the same instance the adapter already holds. A
                                    // first fill adopts the parsed list directly. An empty parsed
                                    // page leaves both the list and the adapter untouched.
                                    if (isLoadMore) {
                                        circleCollections.addAll(presonalList);
                                    } else if(circleCollections!=null && circleCollections.size()>0){
                                        circleCollections.clear();
                                        circleCollections.addAll(presonalList);
                                    }else{
                                        circleCollections = presonalList;
                                    }
                                    sysTime = object.getString("sysTime");
                                    adapter.setCircleCollections(circleCollections, sysTime);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            if(total>0&&total<4){
                                pl_collectionCircle.hideFooterView();
                            }
                            pl_collectionCircle.setVisibility(View.VISIBLE);
                            loading_progressCircle.setVisibility(View.GONE);
                            llayout_exception.setVisibility(View.GONE);
                            stopRefresh();
                        } else {
                            // Hides the list and spinner but leaves paging values as just set, so
                            // pageCount may still be non-zero here.
                            Log.i("test11", "data is null");
                            llayout_noData.setVisibility(View.VISIBLE);
                            loading_progressCircle.setVisibility(View.GONE);
                            pl_collectionCircle.setVisibility(View.GONE);
                            llayout_exception.setVisibility(View.GONE);
                        }
                    } else {
                        llayout_noData.setVisibility(View.GONE);
                        loading_progressCircle.setVisibility(View.GONE);
                        pl_collectionCircle.setVisibility(View.GONE);
                        llayout_exception.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // A failed load-more steps pageNo back, so the same page is asked for next time.
                if (isLoadMore) {
                    pageNo--;
                }
                ToastUtils.showNetworkException(getActivity());
                loading_progressCircle.setVisibility(View.GONE);
                stopRefresh();
                showOrHideExceptionView();
            }
        });
    }

    /**
     * 方法描述：控制异常页面
     */
    private void showOrHideExceptionView() {
        // Keeps already loaded rows on screen after a failed request; only an empty list falls
        // back to the retry layout.
        if (circleCollections != null && circleCollections.size() > 0) {
            pl_collectionCircle.setVisibility(View.VISIBLE);
            llayout_exception.setVisibility(View.GONE);
        } else {
            pl_collectionCircle.setVisibility(View.GONE);
            llayout_exception.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 停止刷新
     */
    private void stopRefresh() {
        pl_collectionCircle.stopRefresh(true);
        pl_collectionCircle.stopLoadMore();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Offline resumes skip the rebind, and setUserVisibleHint rebinds on its own when offline.
        if (NetworkUtils.isNetworkAvailable(YiMeiApp.mAppContext)) {
            adapter.notifyDataSetChanged();
            pl_collectionCircle.hideFooterView();
            if(isClickable){
                clickCustomActionBarListener();
            }
        }

    }

    /**
     * 方法描述：自定义ActionBar回调监听方法
     */
    private void clickCustomActionBarListener() {
        // Gives the activity a new callback tied to this fragment on each call; the callback
        // ignores toggles while this page is not visible.
        UserCollectionActivity.setListener(new UserCollectionActivity.CheckBoxListener() {

            /**
             * 展示checkbox
             */
            @Override
            public void showCheckBox(boolean isEdit, CustomActionBar mCustomActionBar) {
                if (isClickable) {
                    pl_collectionCircle.hideFooterView();
                    // The parameter shadows the field, so the field is reached through the outer
                    // instance.
                    CollectionCircleFragment.this.isEdit = isEdit;
                    actionBar = mCustomActionBar;
                    adapter.setEdit(CollectionCircleFragment.this.isEdit);
                    adapter.notifyDataSetChanged();
                    int size = circleCollections.size();
                    // Entering edit mode opens the bottom delete bar. Leaving it clears every
                    // selection and restores the open-detail click behaviour.
                    if (CollectionCircleFragment.this.isEdit) {
                        showDeletePopupWindow();
                    } else {
                        dismissDeletePopupWindow();
                        typeIDs.clear();
                        adapter.hasSelected.clear();
                        for (int i = 0; i < size; i++) {
                            adapter.isSelect.put(i, false);
                        }
                        // 圈贴列表的事件
                        handlePullToRefreshListViewItem();
                    }
                }
            }
        });
    }

    /**
     * 显示删除按钮弹框
     */
    private void showDeletePopupWindow() {
        // A new popup is inflated on each entry into edit mode and anchored to the bottom of the
        // activity's root layout.
        View ll_root = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_popupwindow, null);
        ll_cancel = (LinearLayout) ll_root.findViewById(R.id.ll_delete);
        tv_cancel = (TextView) ll_root.findViewById(R.id.tv_delete);
        tv_cancel.setText("取消收藏");
        cancel_pw = new PopupWindow(ll_root, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cancel_pw.setAnimationStyle(R.style.anim_menu_bottombar);
        cancel_pw.showAtLocation((View) getActivity().findViewById(R.id.ll_root), Gravity.BOTTOM, 0, 0);

        // Selections from any earlier edit session are cleared, and every loaded row's checkbox
        // state is reset to unchecked by index.
        typeIDs.clear();
        adapter.hasSelected.clear();
        // 根据item的条数初始化checkbox的状态，设置为false，即未被选择
        int size = circleCollections.size();
        for (int i = 0; i < size; i++) {
            adapter.isSelect.put(i, false);
        }

        // 圈贴列表点击事件
        pl_collectionCircle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run two ahead of the data index, so position 2 is
                // circleCollections index 0; the same offset is used for isSelect and hasSelected.
                CircleCollection collection = circleCollections.get(position - 2);
                CollectionCircleAdapter.ViewHolder holder = (CollectionCircleAdapter.ViewHolder) view.getTag();
                // 改变当前checkbox的状态
                holder.cb_select.toggle();
                // 将checkbox的选中状态记录下来
                adapter.isSelect.put(position - 2, holder.cb_select.isChecked());

                // 若该item被选择了，就把记录他的id加入到将要被删除圈贴的列表中，反之则在列表中移除记录
                if (!typeIDs.contains(collection.getContentID())) {
                    typeIDs.add(collection.getContentID());
                    adapter.hasSelected.add(Integer.valueOf(position - 2));
                } else {
                    typeIDs.remove(collection.getContentID());
                    adapter.hasSelected.remove(Integer.valueOf(position - 2));
                }
                // With a selection, the title shows the count (two rows give "已选择2条收藏") and the
                // delete bar becomes active; its click listener is set again on every such tap.
                if (typeIDs.size() > 0) {
                    actionBar.getTitleTV().setText("已选择" + typeIDs.size() + "条收藏");
                    ll_cancel.setEnabled(true);
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_del_select);
                    tv_cancel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    tv_cancel.setTextColor(Color.parseColor("#333333"));

                    ll_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDeletePopupWindow();
                            showConfirmDeletePopupWindow();//显示确定取消弹框
                        }
                    });
                } else {
                    // When the last row is unchecked, the bar is greyed out and disabled and the
                    // title returns to its default.
                    actionBar.getTitleTV().setText("我的收藏");
                    ll_cancel.setEnabled(false);
                    tv_cancel.setTextColor(Color.parseColor("#999999"));
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_del_normal);
                    tv_cancel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }
            }
        });
    }

    /**
     * 确认取消收藏提示框
     */
    private void showConfirmDeletePopupWindow() {

        // Reuses the same layout as the delete bar. tv_cancel is reassigned to this popup's cancel
        // text, so the field no longer points at the delete bar's label.
        View ll_check = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_popupwindow, null);
        ll_confirmDelete = (LinearLayout) ll_check.findViewById(R.id.ll_delete);
        tv_confirmDelete = (TextView) ll_check.findViewById(R.id.tv_delete);
        tv_confirmDelete.setText("取消收藏");
        tv_confirmDelete.setTextColor(Color.parseColor("#ed3345"));
        tv_confirmDelete.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tv_cancel = (TextView) ll_check.findViewById(R.id.tv_cancel);
        tv_cancel.setTextColor(Color.parseColor("#333333"));
        tv_cancel.setVisibility(View.VISIBLE);
        // A focusable popup with the window dimmed to 0.6 alpha. The null-bitmap background gives
        // the popup a non-null background drawable.
        confirmDelete_pw = new PopupWindow(ll_check, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        setParentViewAlpha(0.6f);
        confirmDelete_pw.setFocusable(true);
        confirmDelete_pw.setTouchable(true);
        confirmDelete_pw.setOutsideTouchable(false);
        confirmDelete_pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Every dismissal, whether by cancel, back key or a successful delete, restores full alpha
        // and takes the list out of edit mode.
        confirmDelete_pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setParentViewAlpha(1f);

                handleCancelOperation();
            }
        });

        confirmDelete_pw.setAnimationStyle(R.style.anim_menu_bottombar);
        confirmDelete_pw.showAtLocation((View) getActivity().findViewById(R.id.ll_root), Gravity.BOTTOM, 0, 0);

        ll_confirmDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Records a counter event before sending the delete request.
                CountUtils.incCounterAsyn(1441, "", Count.DEVIEC_ID);
                // 删除收藏
                cancelCollection(3, 2);
                // 圈贴列表添加项点击事件
                handlePullToRefreshListViewItem();
                UserCollectionActivity.setClickListener();
            }
        });

        // Dismissing fires the dismiss listener, which already runs handleCancelOperation; the
        // second call here repeats the same reset.
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismissConfirmDeletePopupWindow();
                handleCancelOperation();
            }
        });

    }

    /**
     * 默认编辑状态，一切都初始化
     */
    private void handleCancelOperation() {
        // Resets edit state in one place. It depends on actionBar having been set by an earlier
        // showCheckBox call, which every path into it goes through.
        isEdit = false;
        typeIDs.clear();
        adapter.hasSelected.clear();
        // 根据item的条数初始化checkbox的状态，设置为false，即未被选择
        int size = circleCollections.size();
        for (int i = 0; i < size; i++) {
            adapter.isSelect.put(i, false);
        }

        adapter.setEdit(isEdit);
        adapter.notifyDataSetChanged();
        actionBar.getActionRightIV().setText("编辑");
        actionBar.getTitleTV().setText("我的收藏");

        // Hands action-bar click handling back to the activity once edit mode ends.
        UserCollectionActivity.setClickListener();
        handlePullToRefreshListViewItem();
    }

    /**
     * 处理列表Item点击事件
     */
    private void handlePullToRefreshListViewItem() {
        // Replaces any selection listener; each tap opens the saved item with its content ID and
        // deleted flag.
        pl_collectionCircle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String type = circleCollections.get(position - 2).getType();
                int hasDelete = circleCollections.get(position - 2).getHasDelete();
                Bundle bundle = new Bundle();
                bundle.putInt("hasDelete", hasDelete);
                bundle.putString("contentID", circleCollections.get(position - 2).getContentID());
                // Type "1" and "2" map to bundle type 1 and 2. Any other value leaves "type" unset
                // and still opens the post page.
                if ("1".equals(type)) {
                    // 表明这是的文章
                    bundle.putInt("type", 1);
                } else if ("2".equals(type)) {
                    // 表明这是的圈贴
                    bundle.putInt("type", 2);
                }
                // A diary opens its own detail page, which reads hasDelete.
                IntentUtils.startActivity(getActivity(), "1".equals(type) ? DiaryDetailActivity.class : PostsActivity.class, bundle);
            }
        });
    }

    /**
     * 取消收藏
     */
    private void cancelCollection(int type, int operation) {
        // Needs at least one selected ID, since the single-item branch reads index 0. The confirm
        // bar is only reachable after a selection.
        final int size = typeIDs.size();
        StringBuffer sb = new StringBuffer();
        // Several IDs are joined with trailing commas and the last comma is cut off: ["a","b"]
        // gives "a,b," and then "a,b", while ["a"] gives "a".
        if (size > 1) {
            for (int i = 0; i < size; i++) {
                sb.append(typeIDs.get(i)).append(",");
            }
        } else {
            sb.append(typeIDs.get(0));
        }
        String value = null;
        if (sb.toString().lastIndexOf(",") != -1) {
            value = sb.toString().substring(0, sb.toString().length() - 1);
        } else {
            value = sb.toString();
        }
        new DeleteOperationUtil(getActivity(), value, type, operation, new DeleteOperationUtil.HandleDeleteOperation() {

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    int status = object.getInt("status");
                    // Only status 0 counts as success. Any other status leaves the selection and
                    // popups as they are, with no message.
                    if (status == 0) {
                        // Dismissing here also fires the popup's dismiss listener, so
                        // handleCancelOperation runs as part of a successful delete.
                        dismissConfirmDeletePopupWindow();
                        typeIDs.clear();
                        adapter.hasSelected.clear();
                        actionBar.getActionRightIV().setText("编辑");
                        actionBar.getTitleTV().setText("我的收藏");
                        adapter.notifyDataSetChanged();
                        // A fresh adapter replaces the old one, so edit mode and all selection
                        // maps start empty. The list is then cleared and page 1 is fetched again.
                        adapter = new CollectionCircleAdapter(getActivity(), false);
                        pl_collectionCircle.setAdapter(adapter);
                        circleCollections.clear();
                        loadData(false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.getDataFailure(getActivity());
                }
            }

            // Treated like a failed page load: the spinner stops and the retry layout shows only
            // if no rows are loaded.
            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtils.showNetworkException(getActivity());
                loading_progressCircle.setVisibility(View.GONE);
                stopRefresh();
                showOrHideExceptionView();
            }
        });

    }

    // 隐藏确认取消收藏弹框
    private void dismissConfirmDeletePopupWindow() {
        // The field is nulled after dismissal, so later calls do nothing, and window alpha is
        // restored even when the dismiss listener is not reached.
        if (confirmDelete_pw != null && confirmDelete_pw.isShowing()) {
            confirmDelete_pw.dismiss();
            confirmDelete_pw = null;
            setParentViewAlpha(1f);
        }
    }

    /**
     * 设置屏幕的透明度
     *
     * @param value 屏幕的透明度
     */
    public void setParentViewAlpha(float value) {
        // Changes the alpha of the whole activity window, not just the list; 0.6 dims the screen
        // behind the confirm popup.
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = value;
        getActivity().getWindow().setAttributes(params);
    }

    private void dismissDeletePopupWindow() {
        // Same null-and-showing guard, so closing the bar twice is harmless.
        if (cancel_pw != null && cancel_pw.isShowing()) {
            cancel_pw.dismiss();
            cancel_pw = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible or hidden is the only thing that updates isClickable, which every
        // action-bar change in this class checks.
        this.isClickable = isVisibleToUser;
        // Online, a visible page shows the edit action only if the last response reported pages.
        // Offline, the callback is rebound even while hidden, and the edit action is shown only if
        // an earlier load saw saved items.
        if (NetworkUtils.isNetworkAvailable(YiMeiApp.mAppContext)) {
            if (isVisibleToUser) {
                if(pageCount == 0){
                    UserCollectionActivity.setCustomActionBarVisible(false);
                }else{
                    UserCollectionActivity.setCustomActionBarVisible(true);
                    clickCustomActionBarListener();
                }
            }
        } else {
            clickCustomActionBarListener();
            if (isVisibleToUser) {
                if(total>0){
                    // 显示编辑按钮
                    UserCollectionActivity.setCustomActionBarVisible(true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消注册事件
        BusProvider.getEventBusInstance().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private PullToRefreshListView.PullAndRefreshListViewListener listener = new PullToRefreshListView.PullAndRefreshListViewListener() {

        @Override
        public void onRefresh() {
            // The adapter gets the new time and is invalidated before the reload, so rows redraw
            // against it.
            timeMillis = System.currentTimeMillis();
            adapter.setTimeMillis(timeMillis);
            adapter.notifyDataSetInvalidated();
            if(circleCollections!=null&& circleCollections.size()>0) {
                pageNo = 1;
            }
            loadData(false);
        }

        @Override
        public void onLoadMore() {
            // Goes through the page bounds check in loadData before any request is made.
            loadData(true);
        }
    };

}
