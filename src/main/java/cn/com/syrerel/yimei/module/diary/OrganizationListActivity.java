/*
 * Shows a paged, pull-to-refresh list of organizations and opens a detail page when one is tapped.
 * loadData chooses the page and the cache policy, getOrgList builds the URL and sends the request,
 * and its callback updates the shared paging fields pageNo, pageCount and total, fills orgList and
 * calls showOrHideExceptionView. That method decides whether the list, an empty-data image or a
 * tappable error view is shown, and it stops every loading indicator. The first load prefers
 * cached data; refreshes, retries and load-more requests go to the network.
 */
package cn.com.syrerel.yimei.module.diary;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.syrerel.common.okhttp.HttpManager;
import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.Json2List;
import cn.com.syrerel.yimei.json.okhttp.OkHttpJsonToObjectUtils;
import cn.com.syrerel.yimei.model.OrgItem;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.module.discount.DetailActivity;
import cn.com.syrerel.yimei.utils.CountUtils;

import com.android.common.util.IntentUtils;
import com.android.common.util.NetworkUtils;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

public class OrganizationListActivity extends CustomActionBarActivity implements View.OnClickListener,PullToRefreshListView.PullAndRefreshListViewListener,
        AdapterView.OnItemClickListener{
    private LinearLayout exceptionLL;
    private ProgressBar progress_loading;
    private ImageView img_nodata1;
    private PullToRefreshListView orgListView=null;
    /**
     * Records the kind of the latest request; the success callback reads it to decide between
     * appending and replacing.
     */
    private boolean isLoadMore = false;
    private String url;// 获取列表的url
    private int pageNo = 1;
    /**
     * Page count reported by the server; 0 until the first successful response.
     */
    private int pageCount = 0;
    private int total = 0;
    private int pageSize = 10;
    /**
     * Backing list shared with orgAdapter, which keeps this reference, so it is changed in place
     * rather than reassigned.
     */
    private ArrayList<OrgItem> orgList = null;
    private OrganizationAdapter orgAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_list);
        initView();
        setListener();
        loadData(false, false);

    }
    private void initView(){
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("机构");
        actionBar.showLeftButton();
        exceptionLL = (LinearLayout) findViewById(R.id.exceptionView);
        progress_loading = (ProgressBar) findViewById(R.id.progress_loading);
        img_nodata1 = (ImageView)findViewById(R.id.img_nodata1);
        orgListView = (PullToRefreshListView)findViewById(R.id.listview_org);
        orgListView.setTimeTag(this.getClass().getSimpleName());
        orgListView.setPullRefreshEnable(true);
        orgListView.setPullLoadEnable(true);
        orgListView.setPullAndRefreshListViewListener(this);
        orgList = new ArrayList<>();
        orgAdapter = new OrganizationAdapter(this,orgList);
        orgListView.setAdapter(orgAdapter);

    }
    private void setListener()
    {
        exceptionLL.setOnClickListener(this);
        orgListView.setOnItemClickListener(this);
    }
    /**
     * Load-more increments pageNo before checking it: with pageCount 3 and pageNo 3, pageNo
     * becomes 4, which exceeds 3, so the footer shows that there is no more data and nothing is
     * requested. The check is skipped while offline, so the request is still sent. Before any page
     * count is known the footer is hidden but the request still goes out. A first load or refresh
     * resets to page 1.
     */
    public void loadData(boolean isLoadMore, boolean isRefresh) {
        this.isLoadMore = isLoadMore;
        if (isLoadMore) {
            pageNo++;
            if (pageCount < 1) {
                orgListView.hideFooterView();
            } else if (pageCount < pageNo && NetworkUtils.isNetworkAvailable(this)) {
                orgListView.notMoreData();
                return;
            }
            getOrgList(HttpManager.RequestType.FORCE_NETWORK);
        } else {
            pageNo = 1;
            if (isRefresh) {
                getOrgList(HttpManager.RequestType.FORCE_NETWORK);
            } else {
                getOrgList(HttpManager.RequestType.CACHE_FIRST);
            }
        }
    }
    private void initPageUrl() {
        // For page 2 this appends "?pageNo=2&pageSize=10".
        url = Urls.GET_ORGLIST + "?pageNo=" + pageNo + "&pageSize=" + pageSize;
    }


    private void getOrgList(HttpManager.RequestType requestType) {
        // The spinner covers only an empty list, so a refresh of loaded data shows just the pull
        // indicator.
        if (orgList.size() == 0) {
            progress_loading.setVisibility(View.VISIBLE);
        }
        initPageUrl();
        // These values are captured now because the fields can change before the response arrives.
        final int requestedPage = pageNo;
        final boolean loadMoreRequest = isLoadMore;
        OkHttpJsonToObjectUtils.RequestTList(this,
                url, OrgItem.class, requestType, new OkHttpJsonToObjectUtils.OkHttpCallBack() {
                    @Override
                    public void onSuccess(Json2List json2List) {
                        super.onSuccess(json2List);
                        if (json2List != null && !json2List.equals("")) {
                            // The page number is taken from the server response, replacing the
                            // locally incremented value.
                            pageNo = json2List.getPageNo();
                            pageCount = json2List.getPageTotal();
                            total=json2List.getTotal();
                            orgAdapter.setTotal(total);
                            ArrayList<OrgItem> arrayList = (ArrayList<OrgItem>) json2List.getData();
                            // An empty page leaves the current entries untouched; replacing
                            // happens only when data arrives.
                            if (arrayList != null && arrayList.size() > 0) {

                                if (isLoadMore) {
                                    orgList.addAll(arrayList);
                                } else {
                                    orgList.clear();
                                    orgList.addAll(arrayList);
                                }
                                orgAdapter.notifyDataSetChanged();
                            }
                        }
                        showOrHideExceptionView(true);
                    }
                    @Override
                    public void onFailure(String content) {
                        super.onFailure(content);
                        // Undoes a failed load-more so the next attempt asks for the same page
                        // again: a failed request for page 3 sets pageNo back to 2, and the next
                        // load-more increments it to 3. The equality check skips the rollback when
                        // a later response has already set pageNo.
                        if (loadMoreRequest && pageNo == requestedPage) {
                            pageNo = requestedPage - 1;
                        }
                        showOrHideExceptionView(false);
                    }

                    @Override
                    public void onFailure(Context context, Throwable error) {
                        super.onFailure(context, error);
                        if (loadMoreRequest && pageNo == requestedPage) {
                            pageNo = requestedPage - 1;
                        }
                        showOrHideExceptionView(false);
                    }

                });

    }
    /**
     * With entries present, the list stays visible even after a failure. With an empty list, true
     * shows the no-data image and false shows the tappable error view. The spinner and both pull
     * indicators are stopped in every case.
     */
    private void showOrHideExceptionView(boolean isNoData) {
        if (orgList != null && orgList.size() > 0) {
            orgListView.setVisibility(View.VISIBLE);
            exceptionLL.setVisibility(View.GONE);
        } else {
            if(isNoData){
                img_nodata1.setVisibility(View.VISIBLE);
                exceptionLL.setVisibility(View.GONE);
            }else{
                img_nodata1.setVisibility(View.GONE);
                exceptionLL.setVisibility(View.VISIBLE);
            }
            orgListView.setVisibility(View.GONE);
        }
        progress_loading.setVisibility(View.GONE);
        orgListView.stopRefresh(true);
        orgListView.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exceptionView:// 异常view监听事件
                exceptionShow();
                break;
            default:
                break;
        }

    }
    private void exceptionShow() {
        orgListView.setVisibility(View.VISIBLE);
        exceptionLL.setVisibility(View.GONE);
        // A retry forces the network, since cached data did not fill the list.
        loadData(false, true);

    }

    @Override
    public void onRefresh() {
        loadData(false, true);
        // Stops the pull indicators at once instead of waiting for the response.
        orgListView.stopRefresh(true);
        orgListView.stopLoadMore();
    }

    @Override
    public void onLoadMore() {
        loadData(true, false);

    }

    @Override
    public void onItemClick(AdapterView<?>parent,View view,int position,long id){
        if(orgList!=null&&orgList.size()>0){
            Bundle bundle =new Bundle();
            // The orgList index is the row position minus 2, so position 2 opens the first entry;
            // the organization ID string is parsed as an integer.
            bundle.putInt("businessID",Integer.valueOf(orgList.get(position-2).getOrgID()));
            bundle.putInt("type",3);
            bundle.putString("title","医院主页");
            bundle.putInt("counttype", 970);
            IntentUtils.startActivity(this, DetailActivity.class,bundle);
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, getClass().getSimpleName());
        CountUtils.incCounterAsyn(1560, "", Count.DEVIEC_ID);

    }

    @Override
    protected void onPause(){
        super.onPause();
        Mofang.onPause(this);
    }

}
