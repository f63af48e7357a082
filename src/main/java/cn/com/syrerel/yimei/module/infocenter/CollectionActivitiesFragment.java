/*
 * Shows the signed-in user's collected activities as a paged pull-to-refresh list and lets the
 * user select items and cancel their collection through bottom popup windows. loadData settles
 * which page to ask for and calls getData, whose response handler updates the paging fields,
 * merges or replaces activityCollectionItems and switches between the list, progress, no-data and
 * exception views. Edit mode is driven from UserCollectionActivity through a CheckBoxListener this
 * fragment registers; entering it replaces the item click handler that opens DetailActivity with
 * one that toggles selection. Selection lives in typeIDs plus static collections on
 * CollectionActivitiesAdapter, so every exit path from edit mode clears them together.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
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
import cn.com.syrerel.yimei.model.ActivityCollectionItem;
import cn.com.syrerel.yimei.module.base.BaseFragment;
import cn.com.syrerel.yimei.module.discount.DetailActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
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

public class CollectionActivitiesFragment extends BaseFragment {

    /**
     * Inflated once and handed back on later onCreateView calls, so list state survives view
     * recreation.
     */
    private View view;
    private PullToRefreshListView pl_collection;
    private LinearLayout ll_exception;
    private ProgressBar loading_progress;
    private LinearLayout ll_noData;
    /**
     * Mode of the latest request, read by the asynchronous callbacks to decide between appending
     * and replacing, and whether to roll pageNo back on failure.
     */
    private boolean isLoadMore = false;
    /**
     * Page number sent with each request, starting at 1; a successful response overwrites it with
     * the server's pageNo.
     */
    private int pageNo;
    /**
     * Requested page size; overwritten by the pageSize in each successful response.
     */
    private int pageSize = 6;
    /**
     * Derived from total and pageSize after each success and compared against pageNo in loadData
     * to decide whether another page exists.
     */
    private int pageCount = 0;
    private CollectionActivitiesAdapter adapter;
    private List<ActivityCollectionItem> activityCollectionItems = new ArrayList<>();
    private PopupWindow cancel_pw;
    private PopupWindow confirmDelete_pw;
    private boolean isEdit;
    /**
     * Static, so it is shared by all instances; set when a cancel request fails or the cancel
     * button is pressed offline, and read by showOrHideExceptionView.
     */
    public static boolean isCancelFailureByNetwork = false;
    private LinearLayout ll_cancel;
    private TextView tv_cancel;
    /**
     * activitiesIDs of the rows selected in edit mode, in selection order; cancelCollection joins
     * them with commas.
     */
    private List<String> typeIDs;
    private CustomActionBar actionBar;
    private TextView tv_confirmDelete;
    private LinearLayout ll_confirmDelete;
    /**
     * Mirrors setUserVisibleHint; only while true does showCheckBox react and getData re-register
     * the action bar listener.
     */
    private boolean isClickable = false;
    /**
     * Item count from the last successful response; stays 0 until one arrives, which
     * setUserVisibleHint treats as an empty list.
     */
    private int total;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so bus events keep reaching
        // onEventMainThread while the view is torn down and rebuilt.
        BusProvider.getEventBusInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On reuse the cached view must leave its old parent before being returned, otherwise
        // adding it again throws IllegalStateException; removeAllViewsInLayout clears every child
        // of that parent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_collection_activity, null);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
        }
        return view;
    }

    /**
     * Event bus callback run on the main thread; only a message whose what equals 38 triggers a
     * reload from page 1.
     */
    public void onEventMainThread(Message msg) {
        if (msg.what == 38) {
            loadData(false);
        }
    }

    private void initView() {
        typeIDs = new ArrayList<>();
        pl_collection = (PullToRefreshListView) view.findViewById(R.id.pl_collection);
        ll_exception = (LinearLayout) view.findViewById(R.id.exceptionView);
        loading_progress = (ProgressBar) view.findViewById(R.id.loading_progress);
        ll_noData = (LinearLayout) view.findViewById(R.id.ll_noData);
        pl_collection.setPullLoadEnable(true);
        pl_collection.setPullAndRefreshListViewListener(listener);
        // isEdit is still false here, so the adapter starts in normal mode.
        adapter = new CollectionActivitiesAdapter(getActivity(), isEdit);
        adapter.notifyDataSetChanged();
        pl_collection.setAdapter(adapter);

        handlePullToRefreshListViewItem();

        // Tapping the exception view shows the progress bar and retries from page 1.
        ll_exception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_progress.setVisibility(View.VISIBLE);
                ll_exception.setVisibility(View.GONE);
                loadData(false);
            }
        });
        pl_collection.setTimeTag("CollectionActivitiesFragment");
        // The list stays hidden until a successful response with a non-empty array makes it
        // visible.
        pl_collection.setVisibility(View.GONE);
        pl_collection.showHeaderAndRefresh();
    }

    /**
     * 列表条目单击事件
     */
    private void handlePullToRefreshListViewItem() {
        // Normal-mode click handler; it is installed again whenever edit mode ends, because edit
        // mode replaces it.
        pl_collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                // Position 2 maps to the first data item; the string ID goes through
                // Integer.valueOf, which throws NumberFormatException if it is not numeric.
                bundle.putInt("activitiesID", Integer.valueOf(activityCollectionItems.get(position - 2).getActivitiesID()));
                bundle.putInt("ad", 84);
                bundle.putString("title", "优惠详情");
                bundle.putBoolean("isCollected", true);
                intent.putExtras(bundle);
                IntentUtils.startActivity(getActivity(), intent);
            }
        });
    }

    PullToRefreshListView.PullAndRefreshListViewListener listener = new PullToRefreshListView.PullAndRefreshListViewListener() {

        @Override
        public void onRefresh() {
            // loadData(false) resets pageNo to 1 in any case, so this assignment changes nothing
            // by itself.
            if (activityCollectionItems != null && activityCollectionItems.size() > 0) {
                pageNo = 1;
            }
            loadData(false);
        }

        @Override
        public void onLoadMore() {
            loadData(true);
        }
    };

    @Override
    protected void loadData(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        if (isLoadMore) {
            pageNo++;
            // A pageCount below 1 only hides the footer; the request for the incremented page
            // still goes ahead.
            if (pageCount < 1) {
                pl_collection.hideFooterView();
            }
            else if (pageCount < pageNo) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    pl_collection.notMoreData();
                    // With a total from 1 to 3 the footer is hidden entirely rather than left
                    // showing no more data.
                    if (total>0 && total<4) {
                        pl_collection.hideFooterView();
                    }
                    return;
                }
            }
        }
        else {
            pageNo = 1;
        }
        getData();
    }

    private void getData() {
        ll_noData.setVisibility(View.GONE);
        // The session ID is sent as a Cookie header only when it is non-empty; the user ID goes
        // into the URL query and the rest into the request parameters.
        String sessionId = AccountUtils.getLoginAccount(getActivity()).getSessionId();

        RequestParams params = new RequestParams();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("type", String.valueOf(1));
        params.put("deviceID", Count.DEVIEC_ID);

        Map<String, String> headers = new HashMap<>();
        if (sessionId != null && sessionId.length() > 0) {
            headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
        }

        String url = Urls.GET_COLLECTION_LIST + "?userId=" + AccountUtils.getUserID(getActivity());
        AsyncHttpClient.getHttpClientInstance().get(getActivity(), url, headers, params, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("status");
                    // Any non-negative status counts as success; a negative one shows the
                    // exception view and touches no data.
                    if (status >= 0) {
                        // The server's echoed pageNo and pageSize replace the local ones, and
                        // pageCount is recomputed from them, so the next loadData compares against
                        // the server's paging.
                        pageNo = jsonObject.optInt("pageNo");
                        pageSize = jsonObject.optInt("pageSize");
                        total = jsonObject.optInt("total");
                        pageCount = GetPageTotalUtils.getPageTotal(total, pageSize);
                        // Zero pages while online means no collections: the action bar is hidden,
                        // the no-data view shown and both refresh animations stopped.
                        if (pageCount == 0 && NetworkUtils.isNetworkAvailable(getActivity())) {
                            UserCollectionActivity.setCustomActionBarVisible(false);
                            ll_noData.setVisibility(View.VISIBLE);
                            loading_progress.setVisibility(View.GONE);
                            ll_exception.setVisibility(View.GONE);
                            pl_collection.hideFooterView();
                            pl_collection.stopRefresh(true);
                            pl_collection.stopLoadMore();
                        }
                        else {
                            UserCollectionActivity.setCustomActionBarVisible(true);
                            // The action bar listener is registered again only while this fragment
                            // is visible.
                            if (isClickable) {
                                clickCustomActionBarListener();
                            }
                            ll_noData.setVisibility(View.GONE);
                        }
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = dataObject.getJSONArray("activitiesList");
                        // An empty array is detected by comparing its string form with "[]".
                        if (!"[]".equals(jsonArray.toString())) {
                            List<ActivityCollectionItem> dataList = JSONHelper.getList(jsonArray.toString(), ActivityCollectionItem.class);
                            if (dataList != null && dataList.size() > 0) {
                                // Load-more appends; a refresh clears and refills the existing
                                // list so the same object stays shared with the adapter; on a
                                // first load the parsed list is adopted as is.
                                if (isLoadMore) {
                                    activityCollectionItems.addAll(dataList);
                                }
                                else if (activityCollectionItems != null && activityCollectionItems.size() > 0) {
                                    activityCollectionItems.clear();
                                    activityCollectionItems.addAll(dataList);
                                }
                                else {
                                    activityCollectionItems = dataList;
                                }
                                if (total>0 && total<4) {
                                    pl_collection.hideFooterView();
                                }
                                adapter.setActivityCollectionItem(activityCollectionItems);
                                adapter.notifyDataSetChanged();
                            }
                            // Once the array is non-empty the list is shown and refreshing stops,
                            // even if parsing produced no items.
                            pl_collection.setVisibility(View.VISIBLE);
                            loading_progress.setVisibility(View.GONE);
                            ll_exception.setVisibility(View.GONE);
                            stopRefresh();
                        }
                        else {
                            // An empty array on any page shows the no-data view and hides the
                            // list, including on load-more.
                            ll_noData.setVisibility(View.VISIBLE);
                            loading_progress.setVisibility(View.GONE);
                            pl_collection.setVisibility(View.GONE);
                            ll_exception.setVisibility(View.GONE);
                        }

                    }
                    else {
                        ll_noData.setVisibility(View.GONE);
                        loading_progress.setVisibility(View.GONE);
                        pl_collection.setVisibility(View.GONE);
                        ll_exception.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // A failed load-more undoes the increment from loadData, so the next attempt asks
                // for the same page again.
                if (isLoadMore) {
                    pageNo--;
                }
                ToastUtils.showNetworkException(getActivity());
                loading_progress.setVisibility(View.GONE);
                stopRefresh();
                showOrHideExceptionView();
            }
        });
    }

    /**
     * 列表无数据时，显示异常界面
     */
    private void showOrHideExceptionView() {
        // Cached items keep the list on screen after a failure; with none, the exception view
        // replaces it and the action bar is shown again if a cancel failed for lack of network.
        if (activityCollectionItems != null && activityCollectionItems.size() > 0) {
            pl_collection.setVisibility(View.VISIBLE);
            ll_exception.setVisibility(View.GONE);
        }
        else {
            pl_collection.setVisibility(View.GONE);
            ll_exception.setVisibility(View.VISIBLE);
            if (isCancelFailureByNetwork) {
                UserCollectionActivity.setCustomActionBarVisible(true);
            }
        }
    }


    /**
     * 停止刷新数据
     */
    private void stopRefresh() {
        // Ends both the header refresh and the footer load-more animations.
        pl_collection.stopRefresh(true);
        pl_collection.stopLoadMore();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With network, the list is redrawn and the action bar listener registered again;
        // showCheckBox itself still checks isClickable.
        if (NetworkUtils.isNetworkAvailable(YiMeiApp.mAppContext)) {
            pl_collection.hideFooterView();
            adapter.notifyDataSetChanged();  //刷新列表
            clickCustomActionBarListener();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getEventBusInstance().unregister(this);
    }

    /**
     * 自定ActionBar右侧单击监听事件
     */
    private void clickCustomActionBarListener() {
        // Registers through the static UserCollectionActivity.setListener; showCheckBox ignores
        // calls while this fragment is not visible.
        UserCollectionActivity.setListener(new UserCollectionActivity.CheckBoxListener() {
            @Override
            public void showCheckBox(boolean isVisible, CustomActionBar ambar) {
                if (isClickable) {
                    pl_collection.hideFooterView();
                    isEdit = isVisible;
                    // The action bar is kept for title updates; the selection, cancel and confirm
                    // paths dereference actionBar, so showCheckBox must have run before them.
                    actionBar = ambar;
                    adapter.setEdit(isEdit);
                    adapter.notifyDataSetChanged();
                    if (isEdit == true) {
                        showDeletePopupWindow();
                    }
                    else {
                        // Leaving edit mode closes the popup, resets every selection flag for
                        // indexes 0 to size-1 and restores the click handler that opens details.
                        dismissDeletePopupWindow();
                        typeIDs.clear();
                        CollectionActivitiesAdapter.hasSelected.clear();
                        int size = activityCollectionItems.size();
                        for (int i = 0; i < size; i++) {
                            CollectionActivitiesAdapter.isSelect.put(i, false);
                        }
                        handlePullToRefreshListViewItem();
                    }
                }
            }
        });

    }

    /**
     * 展示删除PopupWindow
     */
    private void showDeletePopupWindow() {
        // A new popup is inflated on each entry to edit mode and anchored at the bottom of the
        // host activity's ll_root view.
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_popupwindow, null);
        ll_cancel = (LinearLayout) popupView.findViewById(R.id.ll_delete);
        tv_cancel = (TextView) popupView.findViewById(R.id.tv_delete);
        tv_cancel.setText("取消收藏");
        cancel_pw = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        cancel_pw.setAnimationStyle(R.style.anim_menu_bottombar);
        cancel_pw.showAtLocation((View) getActivity().findViewById(R.id.ll_root), Gravity.BOTTOM, 0, 0);

        // Each entry to edit mode starts with nothing selected.
        typeIDs.clear();
        CollectionActivitiesAdapter.hasSelected.clear();
        int size = activityCollectionItems.size();
        for (int i = 0; i < size; i++) {
            CollectionActivitiesAdapter.isSelect.put(i, false);
        }
        pl_collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same position-2 mapping as the normal click; the row's ViewHolder comes
                // from the view tag, and its checkbox is toggled and mirrored into isSelect.
                ActivityCollectionItem item = activityCollectionItems.get(position - 2);
                CollectionActivitiesAdapter.ViewHolder holder = (CollectionActivitiesAdapter.ViewHolder) view.getTag();
                holder.cb_select.toggle();
                CollectionActivitiesAdapter.isSelect.put((position - 2), holder.cb_select.isChecked());
                // Selecting an already selected ID removes it, otherwise adds it, so typeIDs never
                // holds duplicates.
                if (!typeIDs.contains(item.getActivitiesID())) {
                    typeIDs.add(item.getActivitiesID());
                    CollectionActivitiesAdapter.hasSelected.add(Integer.valueOf(position - 2));
                }
                else {
                    typeIDs.remove(item.getActivitiesID());
                    CollectionActivitiesAdapter.hasSelected.remove(Integer.valueOf(position - 2));
                }
                // Example: after two taps on different rows the title shows the count 2 and the
                // cancel row becomes enabled; when the count drops back to 0 the title is reset
                // and the row is disabled and greyed.
                if (typeIDs.size() > 0) {
                    String select = "已选择" + typeIDs.size() + "条收藏";
                    actionBar.getTitleTV().setText(select);
                    ll_cancel.setEnabled(true);
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_del_select);
                    tv_cancel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    tv_cancel.setTextColor(Color.parseColor("#333333"));
                    // Tapping the enabled cancel row swaps the selection popup for the
                    // confirmation popup.
                    ll_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDeletePopupWindow();
                            showConfirmDeletePopupWindow();
                        }
                    });
                }
                else {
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
     * 网络异常导致取消收藏失败时的处理操作
     */
    private void handleCancelOperationByNetWork() {
        dismissDeletePopupWindow();
        isCancelFailureByNetwork = true;
        UserCollectionActivity.setCustomActionBarVisible(true);
        actionBar.getActionRightIV().setText("编辑");
        actionBar.getTitleTV().setText("我的收藏");
        pl_collection.setVisibility(View.GONE);
        ll_exception.setVisibility(View.VISIBLE);
        typeIDs.clear();
        CollectionActivitiesAdapter.hasSelected.clear();
        activityCollectionItems.clear();
        adapter = new CollectionActivitiesAdapter(getActivity(), false);
        pl_collection.setAdapter(adapter);
        UserCollectionActivity.setClickListener();
    }

    /**
     * 关闭删除PopupWindow
     */
    private void dismissDeletePopupWindow() {
        // The reference is cleared after dismissing so the next edit session builds a new popup.
        if (cancel_pw != null && cancel_pw.isShowing()) {
            cancel_pw.dismiss();
            cancel_pw = null;
        }
    }

    /**
     * 显示确定删除PopupWindow
     */
    private void showConfirmDeletePopupWindow() {
        View confirm_popupView = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_popupwindow, null);
        ll_confirmDelete = (LinearLayout) confirm_popupView.findViewById(R.id.ll_delete);
        tv_confirmDelete = (TextView) confirm_popupView.findViewById(R.id.tv_delete);
        tv_confirmDelete.setText("取消收藏");
        tv_confirmDelete.setTextColor(Color.parseColor("#ed3345"));
        tv_confirmDelete.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tv_cancel = (TextView) confirm_popupView.findViewById(R.id.tv_cancel);
        tv_cancel.setTextColor(Color.parseColor("#333333"));
        tv_cancel.setVisibility(View.VISIBLE);
        // The focusable constructor plus a non-null background drawable let a touch outside
        // dismiss the popup.
        confirmDelete_pw = new PopupWindow(confirm_popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // The window is dimmed to 0.6 while the confirmation is open; onDismiss and
        // dismissConfirmDeletePopupWindow restore it to 1.
        setParentViewAlpha(0.6f);
        confirmDelete_pw.setFocusable(true);
        confirmDelete_pw.setTouchable(true);
        confirmDelete_pw.setOutsideTouchable(true);
        confirmDelete_pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Every dismissal, including a touch outside or the dismiss on a successful cancel, runs
        // handleCancelOperation and so leaves edit mode.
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
                // Sends the cancel request, then restores the normal click handler and action bar
                // listener right away without waiting for the response.
                cancelCollection(1, 2);
                handlePullToRefreshListViewItem();
                UserCollectionActivity.setClickListener();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmDeletePopupWindow();
                handleCancelOperation();

                // Cancelling while offline marks the flag that showOrHideExceptionView reads.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    isCancelFailureByNetwork = true;
                }
            }
        });
    }

    /**
     * 取消操作
     */
    private void handleCancelOperation() {
        // Returns to normal mode: clears selection, resets the adapter's edit flag and the action
        // bar texts, and restores both listeners; calling it twice leaves the same state.
        isEdit = false;
        typeIDs.clear();
        CollectionActivitiesAdapter.hasSelected.clear();
        int size = activityCollectionItems.size();
        for (int i = 0; i < size; i++) {
            CollectionActivitiesAdapter.isSelect.put(i, false);
        }
        adapter.setEdit(isEdit);
        adapter.notifyDataSetChanged();
        actionBar.getActionRightIV().setText("编辑");
        actionBar.getTitleTV().setText("我的收藏");
        UserCollectionActivity.setClickListener();
        handlePullToRefreshListViewItem();
    }

    /**
     * 取消收藏操作
     */
    private void cancelCollection(int type, int operation) {

        // Joins the selected IDs. Example: ["7","9"] builds "7,9," and the trailing comma is
        // trimmed to "7,9"; ["7"] yields "7". typeIDs must not be empty, since get(0) would throw;
        // the cancel row only gets its click handler once something is selected.
        int size = typeIDs.size();
        StringBuffer typeIDBuffer = new StringBuffer();
        if (size > 1) {
            for (int i = 0; i < size; i++) {
                typeIDBuffer.append(typeIDs.get(i)).append(",");
            }
        }
        else {
            typeIDBuffer.append(typeIDs.get(0));
        }
        String typeID = "";
        if (typeIDBuffer.toString().lastIndexOf(",") != -1) {
            typeID = typeIDBuffer.toString().substring(0, typeIDBuffer.toString().length() - 1);
        }
        else {
            typeID = typeIDBuffer.toString();
        }

        new DeleteOperationUtil(getActivity(), typeID, type, operation, new DeleteOperationUtil.HandleDeleteOperation() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("status");
                    // Only status 0 counts as success: selection is cleared, a fresh non-edit
                    // adapter replaces the old one and page 1 is reloaded; other statuses leave
                    // everything as it is.
                    if (status == 0) {
                        dismissConfirmDeletePopupWindow();
                        typeIDs.clear();
                        CollectionActivitiesAdapter.hasSelected.clear();
                        actionBar.getActionRightIV().setText("编辑");
                        actionBar.getTitleTV().setText("我的收藏");
                        activityCollectionItems.clear();
                        adapter = new CollectionActivitiesAdapter(getActivity(), false);
                        pl_collection.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        loadData(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showNetworkException(getActivity());
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On a failed request the popup stays open; the flag is set and the list or
                // exception view is chosen from the cached items.
                ToastUtils.showNetworkException(getActivity());
                isCancelFailureByNetwork = true;
                loading_progress.setVisibility(View.GONE);
                stopRefresh();
                showOrHideExceptionView();
            }
        });
    }

    /**
     * 关闭确定删除PopupWindow
     */
    private void dismissConfirmDeletePopupWindow() {
        // Dismissing also fires the popup's dismiss listener, so handleCancelOperation runs here
        // as well.
        if (confirmDelete_pw != null && confirmDelete_pw.isShowing()) {
            confirmDelete_pw.dismiss();
            confirmDelete_pw = null;
            setParentViewAlpha(1f);
        }
    }

    /**
     * Changes the alpha of the host activity's whole window; getActivity() must not be null, so
     * this only works while attached.
     */
    public void setParentViewAlpha(float value) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = value;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 根据可见状态设置ActionBar的显示与点击监听
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This callback can arrive before any response, when total is still 0, so the action bar
        // starts hidden.
        if (total == 0) {
            UserCollectionActivity.setCustomActionBarVisible(false);
        }
        isClickable = isVisibleToUser;
        // Online, the bar is shown and the listener registered only when the fragment becomes
        // visible and total is above zero.
        if (NetworkUtils.isNetworkAvailable(YiMeiApp.mAppContext)) {
            if (isVisibleToUser) {
                if (total == 0) {
                    UserCollectionActivity.setCustomActionBarVisible(false);
                }
                else {
                    UserCollectionActivity.setCustomActionBarVisible(true);
                    clickCustomActionBarListener();
                }
            }
        }
        else {
            // Offline, the listener is registered whether or not the fragment is visible, and the
            // bar is shown only for a visible fragment with a cached total above zero.
            clickCustomActionBarListener();
            if (isVisibleToUser && total > 0) {
                UserCollectionActivity.setCustomActionBarVisible(true);
            }
            else {
                UserCollectionActivity.setCustomActionBarVisible(false);
            }
        }
    }
}
