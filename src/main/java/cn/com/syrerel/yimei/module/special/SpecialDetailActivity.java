/*
 * Shows one special's detail screen: a header with a banner image, discount, title, city, buy
 * count and optional guide text and images, above a pull-to-refresh list of its items. The special
 * id comes from the launching intent's extras, and every fetch builds a paged URL from it, pageNo
 * and pageSize. loadData chooses between the first page and the next page, and getData sends the
 * request. Its success callback fills the header, guide and list, replacing rows on refresh or
 * appending them on load-more according to the shared isLoadMore flag. A network failure swaps in
 * a tappable retry view, while a failure with content closes the screen after a toast.
 */
package cn.com.syrerel.yimei.module.special;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.common.okhttp.HttpManager;
import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.expandview.ExpandListView;
import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.okhttp.OkHttpJsonToObjectUtils;
import cn.com.syrerel.yimei.model.Special;
import cn.com.syrerel.yimei.model.SpecialDetailBottom;
import cn.com.syrerel.yimei.model.SpecialDetailTop;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.GetPageTotalUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.util.NetworkUtils;
import com.velrelin.android.basic.Mofang;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 专场详情
 *
 */
public class SpecialDetailActivity extends CustomActionBarActivity implements PullToRefreshListView.PullAndRefreshListViewListener{
	private PullToRefreshListView mListView;
	private SpecialDetailAdapter specialDetailAdapter;
	/**
	 * The adapter holds a reference to this same list, so clearing or appending here changes what
	 * it shows once notified.
	 */
	private ArrayList<SpecialDetailBottom> specialDetailBottom;
	
	private ExpandListView list_guide;
	private SpecialGuideImageAdpater guideImageAdpater;
	
	/**
	 * Read once from the launching intent's extras and sent as the specialID query parameter on
	 * every request.
	 */
	private String specialId;
	
	private String currentUrl;
	/**
	 * pageNo starts at 1 and is bumped before a load-more request. After each successful response,
	 * pageNo and pageSize are overwritten with the server's values and pageTotal is recomputed
	 * from total.
	 */
	private int pageNo=1;
	private int pageSize=10;
	private int pageTotal;
	private int total;
	/**
	 * Set by loadData and read later in the asynchronous success callback to choose between
	 * appending and replacing. The first fetch from onCreate bypasses loadData, so it runs with
	 * the default false.
	 */
	private boolean isLoadMore = false;
	
	protected DisplayImageOptions displayImageOptions;
	protected ImageLoaderOptionUtils.BuildParams buildParams;
	
	private ImageView headImageView;
	private TextView headDiscount;
	private TextView headTitle;
	private TextView headCity;
	private TextView headbuyTotal;
	private ImageView mNodataIv;
	
	private LinearLayout ll_guide;
	private TextView txt_guide;
	
	//网络异常界面
	private LinearLayout mExceptionView;
	private ProgressBar mProgressBar;

	/**
	 * Screen width in pixels, used to size the header banner.
	 */
	private int weight;
	
	private SpecialDetailTop specialDetailTop;
	private Special.GuideEntity guideEntity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_detail);
		// The id must be read before getData builds the first URL.
		getBunddleDate();
		actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
		actionBar.getTitleTV().setText("专场详情");
		actionBar.showLeftButton();
		// initView inflates the header and assigns the header view fields before the first
		// request, so the success callback can write into them.
		initView();
		getData(HttpManager.RequestType.FORCE_NETWORK);
	}

	private void getBunddleDate(){
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			specialId=bundle.getString("specialId");
		}
	}
	
	private void initView(){
		
		weight=Env.screenWidth;
		
		mProgressBar = (ProgressBar) findViewById(R.id.special_detail_loading_progress);
		mExceptionView = (LinearLayout) findViewById(R.id.exceptionView);
		// Tapping the error view hides it, shows the spinner and retries from page one.
		mExceptionView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mProgressBar.setVisibility(View.VISIBLE);
				mExceptionView.setVisibility(View.GONE);
				loadData(false);
			}
		});
		
		specialDetailBottom=new ArrayList<SpecialDetailBottom>();
		displayImageOptions = ImageLoaderOptionUtils.instanceOption(buildParams);
		mListView=(PullToRefreshListView) findViewById(R.id.special_detail_listview);
		
		// getHeadView also assigns list_guide and the other header fields, so it has to run before
		// list_guide.setAdapter below.
		mListView.addHeaderView(getHeadView());
		mListView.setTimeTag("SpecialDetailActivity");
		mListView.setPullLoadEnable(true);
		mListView.getmFooterView().setText("正在努力加载....");//设置自定的脚布局文字
		mListView.setPullAndRefreshListViewListener(this);
		
		specialDetailAdapter=new SpecialDetailAdapter(this);
		mListView.setAdapter(specialDetailAdapter);
		// The list stays hidden behind the progress bar until the first response arrives.
		mListView.setVisibility(View.GONE);
		
		guideImageAdpater = new SpecialGuideImageAdpater(this);
		list_guide.setAdapter(guideImageAdpater);
		
	}
	
	/**
	 * Load-more increments pageNo first and only requests a page that can exist. Example: with
	 * pageTotal 3 and pageNo 3, a load-more makes pageNo 4; since 3 < 4 and the network is up, the
	 * footer shows no more data and nothing is requested. With the network down the request is
	 * still made, and its failure shows the error view. A refresh resets pageNo to 1.
	 */
	protected void loadData(boolean isLoadMore){
		this.isLoadMore = isLoadMore;
		if(isLoadMore){// 加载更多
			pageNo=pageNo + 1;
			if(pageTotal<pageNo && NetworkUtils.isNetworkAvailable(this)){
				mListView.notMoreData();//状态设置 无更多数据 
				// For a total of 1 to 3 items the footer is hidden entirely instead of left in the
				// no-more-data state.
				if(total > 0 && total < 4) {
					mListView.hideFooterView();
				}
			} else {
				getData(HttpManager.RequestType.FORCE_NETWORK);
			}
		} else {
			pageNo = 1;
			getData(HttpManager.RequestType.FORCE_NETWORK);
		}
	}
	
	private void initPageUrl(){
		// Example: pageNo 2, pageSize 10 and id 5 append pageNo=2&pageSize=10&specialID=5 to the
		// base URL.
		currentUrl = Urls.SPECIAL_DETAIL_URL + "pageNo=" + pageNo + "&pageSize=" + pageSize
				+ "&specialID=" + specialId;
	}
	
	private void getData(HttpManager.RequestType requestType){
		initPageUrl();
		OkHttpJsonToObjectUtils.RequestT(this,currentUrl, Special.class, requestType,
				new OkHttpJsonToObjectUtils.OkHttpCallBack<Special>() {

			@Override
			public void onSuccess(Special special) {
				super.onSuccess(special);
				if(special != null) {
					specialDetailTop = special.getSpecial();
					List<SpecialDetailBottom> mList = special.getData();
					setSpeciaDetailTopView();
					guideEntity = special.getGuide();
					setSpeciaGuide();
					// The server's paging values replace the local ones, so the next request
					// follows what the server actually returned.
					pageNo = special.getPageNo();
					pageSize = special.getPageSize();
					total = special.getTotal();
					pageTotal = GetPageTotalUtils.getPageTotal(total, pageSize);
					
					if(mList.size()>0){ 
						mNodataIv.setVisibility(View.GONE);
						// isLoadMore holds the value set by the loadData call that issued this
						// request.
						if(isLoadMore){
							specialDetailBottom.addAll( mList);
						} else {
							if(specialDetailBottom!=null){
								specialDetailBottom.clear();
								specialDetailBottom.addAll(mList);
							}else{
								specialDetailBottom.addAll(mList);
							}
						}
					} else {
						// An empty page returns early. The stored list is not replaced or re-bound,
						// but the list is shown so the header's no-data image is visible. The
						// refresh and load-more indicators are still stopped.
						mNodataIv.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.GONE);
						mListView.stopRefresh(true);
						mListView.stopLoadMore();
						return;
					}
					
					// The same list instance is passed on every bind, and notifyDataSetChanged
					// makes the list redraw with the new rows.
					specialDetailAdapter.setSpecialListses(specialDetailBottom);
					specialDetailAdapter.notifyDataSetChanged();
					mListView.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
					StopRefresh();
				}
			}
			
			@Override
			public void onFailure(Context context, Throwable error) {
				// Transport-level failures show the retry view instead of closing the screen.
				error.printStackTrace();
				super.onFailure(context, error);
				showOrHideExceptionView();
				ToastUtils.showNetworkException(SpecialDetailActivity.this);
			}

			@Override
			public void onFailure(String content) {
                super.onFailure(content);
                ToastUtils.show(SpecialDetailActivity.this, "没有该专场", Toast.LENGTH_LONG);
    			Handler handler = new Handler();
    	        handler.postDelayed(new Runnable() {
    				@Override
    				public void run() {
    					finish();
    				}
    	        }, 1000);
    		}
			
		});
	}
	
	private void showOrHideExceptionView(){
		mProgressBar.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		mExceptionView.setVisibility(View.VISIBLE);
	}
	
	private void StopRefresh(){
		mListView.stopRefresh(true);
		mListView.stopLoadMore();
	}
	
	/**
	 * The guide block starts hidden and is shown when there is a non-empty message or at least one
	 * guide image. When guideEntity is null the whole block stays hidden. Images are re-bound only
	 * when their list is non-empty.
	 */
	private void setSpeciaGuide(){
		ll_guide.setVisibility(View.GONE);
		if(guideEntity != null){
			if(guideEntity.getGuideMessage() != null && !guideEntity.getGuideMessage().equals("")){
				txt_guide.setText(guideEntity.getGuideMessage());
				ll_guide.setVisibility(View.VISIBLE);
			}
			
			if(guideEntity.getGuideImage() != null && guideEntity.getGuideImage().size() > 0) {
				ll_guide.setVisibility(View.VISIBLE);
				guideImageAdpater.setData(guideEntity.getGuideImage());
				guideImageAdpater.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Example: on a 1080-pixel-wide screen the banner is 1080 by 502 (1080 * 0.465 = 502.2,
	 * truncated), with a 10-pixel top margin. specialDetailTop has to be non-null here, since its
	 * getters are called directly.
	 */
	private void setSpeciaDetailTopView(){
		headDiscount.setText(specialDetailTop.getDiscount());
		headTitle.setText(specialDetailTop.getTitle());
		headCity.setText(specialDetailTop.getCity());
		headbuyTotal.setText("共"+specialDetailTop.getBuyTotal()+"人已抢购");
		
		int high=(int)(weight*0.465);
        RelativeLayout.LayoutParams param= new RelativeLayout.LayoutParams(weight, high);
        param.setMargins(0,10,0,0);
        headImageView.setLayoutParams(param);
		ImageLoader.getInstance().displayImage(specialDetailTop.getImgUrl(),
				headImageView, displayImageOptions);
	}
	
	/**
	 * Inflates the list header with a null parent and caches its child views in fields. The
	 * no-data image, guide block and guide list all live inside this header, so they scroll with
	 * the list.
	 */
	private View getHeadView(){
    	View view = getLayoutInflater().inflate(R.layout.special_detail_head, null);
    	headImageView=(ImageView)view.findViewById(R.id.special_detail_head_image);
    	headDiscount=(TextView)view.findViewById(R.id.special_detail_head_discount);
    	headTitle=(TextView)view.findViewById(R.id.special_detail_head_title);
    	headCity=(TextView)view.findViewById(R.id.special_detail_head_city);
    	headbuyTotal=(TextView)view.findViewById(R.id.special_detail_head_buyTotal);
		mNodataIv = (ImageView) view.findViewById(R.id.specialdetail_head_nodata);			//无数据界面
    	
		ll_guide=(LinearLayout)view.findViewById(R.id.ll_guide);
		txt_guide=(TextView)view.findViewById(R.id.txt_guide);
		list_guide=(ExpandListView)view.findViewById(R.id.list_guide);
		return view;
	}

	@Override
	public void onRefresh() {
		loadData(false);
	}

	@Override
	public void onLoadMore() {
		loadData(true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, not only the first, fires an asynchronous counter increment and reports
		// the page under its label. onPause reports the matching pause.
		CountUtils.incCounterAsyn(973, "", Count.DEVIEC_ID);
		Mofang.onResume(this, "专场-专场详情");
	}
}
