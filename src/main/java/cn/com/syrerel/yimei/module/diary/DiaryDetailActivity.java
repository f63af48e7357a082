/*
 * Shows one diary as a header (author, hospital, doctor, price, activity, project tags) above a
 * paged list of diary entries and comments rendered by DiaryDetailAdapter. onCreate builds the
 * views, reads the intent extras and asks the list to refresh; onRefresh resets to diary page 1
 * and calls getData, whose success fills the header through setHeadView and, for a first page,
 * calls loadData(false) to fetch comment page 1 through getCommentList. Diary paging uses
 * diaryPageNo with the isLoadMorDiary flag, and comment paging uses pageNo, pageCount and
 * isLoadMore; every result is pushed into the adapter with setData. Like, collect, comment, share
 * and navigation run from clicks. Event-bus messages 22 and 23 reload comments, and child screens
 * returning isRefresh reload from diary page 1. Sharing by SMS registers an observer on sent
 * messages that awards a score when the composed text appears.
 */
package cn.com.syrerel.yimei.module.diary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.FlowLayout;
import cn.com.syrerel.widget.ScaleAnimationImageView;
import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.YiMeiApp;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.HttpJsonToObjectUtils;
import cn.com.syrerel.yimei.json.HttpToObjectUtil;
import cn.com.syrerel.yimei.json.Json2List;
import cn.com.syrerel.yimei.model.CommentInfo;
import cn.com.syrerel.yimei.model.DiaryDetail;
import cn.com.syrerel.yimei.model.SmsContent;
import cn.com.syrerel.yimei.model.SmsInfo;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.module.discount.DetailActivity;
import cn.com.syrerel.yimei.module.illustration.ProjectDetailActivity;
import cn.com.syrerel.yimei.module.infocenter.LoginActivity;
import cn.com.syrerel.yimei.module.infocenter.UserHomePageActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.AsyncDownloadUtils;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.ShareUtil;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.CacheParams;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.DisplayUtils;
import com.android.common.util.IntentUtils;
import com.android.common.util.Logs;
import com.android.common.util.NetworkUtils;
import com.android.common.util.PreferencesUtils;
import com.android.common.util.StringUtils;
import com.android.common.util.TimeUtils;
import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 日记详情页
 * 
 */
public class DiaryDetailActivity extends CustomActionBarActivity implements
		View.OnClickListener, PullToRefreshListView.PullAndRefreshListViewListener {
	/**
	 * Like button; its image and collect state are set from hasLaud in setHeadView and flipped
	 * with toggle() after a successful like request.
	 */
	private ScaleAnimationImageView support_img;
	private TextView comment_tv;
	/**
	 * Content type sent with the comment list request, the like request, the reply screen and the
	 * adapter.
	 */
	private String mContentType = "1";
	/**
	 * Diary entry page requested by initPageUrl; loadMoreDiary increments it, and refresh, return
	 * from login and refresh results reset it to 1.
	 */
	private int diaryPageNo =1;
	/**
	 * Read by getData's success callback: true appends the page to diaryItems and skips the
	 * comment reload, false replaces the entries and reloads comments. The callback clears it
	 * after appending.
	 */
	private boolean isLoadMorDiary=false;
	private PullToRefreshListView mListView;
	/**
	 * Comment page; loadData sets or increments it, and getCommentList overwrites it with the page
	 * number the server returns.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * Comment page total from the last comment response; it stays 0 until one arrives, and
	 * loadData treats 0 as nothing to load.
	 */
	private int pageCount;
	/**
	 * "1" likes and "2" unlikes; the field is read again in the success callback to decide which
	 * way to adjust laudCount.
	 */
	private String operation = "1";
	private LinearLayout mExceptionView;
	private LinearLayout llayout_noData;
	private ProgressBar mProgressBar;
	/**
	 * Set by loadData and read by getCommentList's callbacks to append or replace comments, and to
	 * roll back pageNo after a failed load-more.
	 */
	private boolean isLoadMore = false;
	private DiaryDetailAdapter diaryHeadDetailAdapter;
	private ImageLoader imageLoader;
	private RelativeLayout rlayout_parent;
	private String headUrl;
	private String currentUrl;
	private TextView diaryNameTv;
	private TextView authornameTv, nickNameTv, ageAddressTv,
			activityNameTv, activityNameTV, hosptailTv, doctorTv,
			hosptailTV, hosptailAddressTV, hosptailAddressTv, priceTV, priceTv,
			completeTv, newdiaryTv;
	private View devideView1,devideView2;
	private ImageView authorImg, newdiaryIv;
	private LinearLayout hosptailLL, doctorLL;
	private FlowLayout flowLayout;
	private TextView projectTv;
	private String orgID, doctorID;
	private String surgeryDate;
	private String contentID, activitiesID;
	/**
	 * 1 when the current viewer has liked the diary; taken from the diary response and updated
	 * after each successful like request.
	 */
	private int hasLaud;
	private int isCollect;
	private DiaryDetail diaryDetail;
	private ArrayList<DiaryDetail.Project> porjectItems;
	private DiaryDetail.Org org;
	private ArrayList<CommentInfo> commentList;
	private String userID;
	private int commentCount, laudCount, total;
	private String sysTime;
	/**
	 * Entries shown by the adapter; cleared and refilled in place on a reset load, so the adapter
	 * keeps the same list instance once it is non-empty.
	 */
	private ArrayList<DiaryDetail.Diary> diaryItems = new ArrayList<>();
	/**
	 * Intent extra that makes onResume report under the post-success counter and page name instead
	 * of the normal diary page ones.
	 */
	private boolean isSuccess;
	private int hasDelete;
	private String hosptailName = "";
	private String doctorName = "";
	private String hosptailAddress = "";
	private String price = "";
	private String diaryTitle = "";
	/**
	 * 1 adds to favourites and 2 removes; read in the response callback to pick the new icon and
	 * message.
	 */
	private int operation2=0;
	/**
	 * Runs the delayed shareMsg; onDestroy removes its pending callbacks so a send screen is not
	 * started after the activity is gone.
	 */
	private Handler handler2 = new Handler();
	private boolean hasCollected=false;
	/**
	 * Text handed to the SMS composer; SmsObserver compares the newest sent message against it.
	 */
	private String smsBody;
	private SmsObserver smsObserver;
	/**
	 * Comment count from the latest comment response; this value, not commentCount, is passed to
	 * the adapter by getCommentList and the like handler.
	 */
	private int commentCount1;
	private boolean isDelete=false;
	/**
	 * Becomes true once a diary response has arrived; the collect button and onSharePressed do
	 * nothing before that.
	 */
	private boolean isComplete=false;
	private String hideContent;
	/**
	 * Time of the last reset comment load, passed to the adapter with each setData.
	 */
	private long timeMillis=0;
	/**
	 * Request code for the organization completion screen; onActivityResult accepts it and
	 * GOCONTINUEDIARY.
	 */
	public static final int GOORGANIZATION = 0x11;
	private static final int GOCONTINUEDIARY = 0x10;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must run before setListeners because it creates the adapter and header views
		// that the listeners attach to.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_detail);
		 imageLoader = ImageLoader.getInstance();
		actionBar.getTitleTV().setText("日记详情页");
		actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
		// Registration lets onEventMainThread receive bus messages; onDestroy unregisters.
		BusProvider.getEventBusInstance().register(this);
		actionBar.showLeftButton();
		actionBar.showCollectButton();
		actionBar.showShareButton();
		initView();
		getBunddleData();
		// Content stays hidden behind the progress bar until the first diary response succeeds.
		rlayout_parent.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		setListeners();
		mListView.showHeaderAndRefresh();
	}
	/**
	 * Message 22 reloads comments from page 1 and scrolls to position diaryItems.size() + 3, e.g.
	 * 5 entries selects position 8; the selection is made as soon as the request starts, before
	 * new comments arrive. Message 23 hides the footer and reloads comments the same way.
	 */
	public void onEventMainThread(Message msg) {
		if (msg.what == 22) {
			loadData(false);
			mListView.setSelection(diaryItems.size() + 2 + 1);
		}else if (msg.what== 23) {
			mListView.hideFooterView();
			loadData(false);
		}
	}
	private void setListeners() {
		support_img.setOnClickListener(this);
		comment_tv.setOnClickListener(this);
		activityNameTv.setOnClickListener(this);
		newdiaryIv.setOnClickListener(this);
		completeTv.setOnClickListener(this);
		hosptailLL.setOnClickListener(this);
		authorImg.setOnClickListener(this);
		mExceptionView.setOnClickListener(this);
		nickNameTv.setOnClickListener(this);
		// The adapter asks for more diary entries through this listener; the list's own load-more
		// only pages comments.
		diaryHeadDetailAdapter
				.setOnLoadMoreDiaryListener(new DiaryDetailAdapter.OnLoadMoreDiaryListener() {

					@Override
					public void OnLoadMore() {
						loadMoreDiary();
					}
				});
		// Collecting needs a logged-in user; without one the login flag is set and onResume
		// reloads the diary after login.
		actionBar.getCollectBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AccountUtils.isLogin(DiaryDetailActivity.this)) {
					if (isComplete) {
						Mofang.onEvent(DiaryDetailActivity.this, "collect_type", "日记详情页");

						// The request direction comes from the current collected state: not
						// collected sends 1, collected sends 2.
						if (!hasCollected) {
							operation2=1;
						}else{
							operation2=2;
						}
						RequestParams params = new RequestParams();
						params.put("typeID", contentID);
						// Type 3 is sent with the diary id as typeID.
						params.put("type", String.valueOf(3));
						params.put("operation", String.valueOf(operation2));
						Map<String, String> clientHeaderMap = new HashMap<>();
						// The session travels as a cookie named by Config.COMMON_SESSION_ID, e.g.
						// "name=sessionValue".
						clientHeaderMap.put(
								"Cookie",
								Config.COMMON_SESSION_ID + "="
										+ AccountUtils.getLoginAccount(
												DiaryDetailActivity.this).getSessionId());
						AsyncHttpClient.getHttpClientInstance().post(
								DiaryDetailActivity.this, Urls.QUICK_COLLECTED, clientHeaderMap,
								params, null, new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(String content) {
										super.onSuccess(content);
										if (content != null
												&& !"".equals(content)) {
											try {
												JSONObject jsonObject = new JSONObject(
														content);
												int status = jsonObject
														.optInt("status");
												// Only status 0 changes the icon and state; any
												// other status or unparseable body leaves them as
												// they were and shows nothing.
												if (status == 0) {
													if (operation2 == 1) {
														hasCollected=true;
														actionBar
																.getCollectBtn()
																.setBackgroundResource(
																		R.mipmap.common_btn_collected);
														ToastUtils
																.show(DiaryDetailActivity.this,
																		"收藏成功！下次可以在个人中心“我的收藏”直接查看");
													} else {
														hasCollected=false;
														actionBar.getCollectBtn().setBackgroundResource(R.mipmap.common_btn_uncollect);
														ToastUtils.show(DiaryDetailActivity.this, "取消收藏成功");
													}
													// 通知收藏状态已变化
													Message message=new Message();
													message.what=37;
													BusProvider.getEventBusInstance().post(message);
												}												
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}
									}

									@Override
									public void onFailure(Throwable error,
											String content) {
										super.onFailure(error, content);
										// Network errors go to the shared exception helper with
										// the application context.
										AsyncDownloadUtils.exceptionHandler(
												YiMeiApp.mAppContext, error);
									}
								});
					}

				} else {
					Env.isFromLoginBack = true;
					IntentUtils.startActivity(DiaryDetailActivity.this,
							LoginActivity.class, null);
				}
			}
		});

	}

	/**
	 * Reads the launch extras; with no extras contentID and surgeryDate stay null and the flags
	 * keep their defaults.
	 */
	private void getBunddleData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			hasDelete = bundle.getInt("hasDelete");
			contentID = bundle.getString("contentID");
			surgeryDate = bundle.getString("surgeryDate");
			isSuccess = bundle.getBoolean("isSuccess");
		}
	}


	private void initView() {
		rlayout_parent = (RelativeLayout) findViewById(R.id.rlayout_parent);
		mProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mExceptionView = (LinearLayout) findViewById(R.id.exceptionView);
		llayout_noData = (LinearLayout) findViewById(R.id.llayout_noData);
		support_img = (ScaleAnimationImageView) findViewById(R.id.iv_diarydetail_support);
		comment_tv = (TextView) findViewById(R.id.tv_comment_tag);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_diarydetail);
		// Pull-up loading is enabled; onLoadMore then pages comments through loadData(true).
		mListView.setPullLoadEnable(true);
		mListView.setTimeTag("DiaryDetailActivity");
		mListView.getmFooterView().setText("正在加载中");
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		mListView.setPullAndRefreshListViewListener(this);
		// Image loading pauses while the list scrolls or flings.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		diaryHeadDetailAdapter = new DiaryDetailAdapter(this);
		mListView.setAdapter(diaryHeadDetailAdapter);
		mListView.addHeaderView(getHeadView());
	}

	/**
	 * Inflates the header and binds its views, then sizes the new-entry image as a square one
	 * third of the screen width less 110dp, e.g. a 1080px screen at density 3 gives (1080 - 330) /
	 * 3 = 250px.
	 */
	private View getHeadView() {
		View view = getLayoutInflater().inflate(
				R.layout.activity_diary_detail_head, null);
		flowLayout = (FlowLayout) view
				.findViewById(R.id.fl_diarydetail_selectedFlowLayout);
		projectTv = (TextView) view.findViewById(R.id.iv_diarydetail_project);
		diaryNameTv = (TextView) view.findViewById(R.id.tv_diarydetail_title);
		authornameTv = (TextView) view
				.findViewById(R.id.tv_diarydetail_authorname);
		ageAddressTv = (TextView) view
				.findViewById(R.id.tv_diarydetail_ageaddress);
		authorImg = (ImageView) view.findViewById(R.id.iv_diarydetail_ava);
		nickNameTv = (TextView) view
				.findViewById(R.id.tv_diarydetail_authorname);
		activityNameTV = (TextView) view
				.findViewById(R.id.tv_diarydetail_activity);
		activityNameTv = (TextView) view
				.findViewById(R.id.tv_diarydetail_activityname);
		hosptailLL = (LinearLayout) view
				.findViewById(R.id.ll_diarydetail_hosptail);
		hosptailTV = (TextView) view
				.findViewById(R.id.tv_diarydetail_hosptail);
		hosptailTv = (TextView) view
				.findViewById(R.id.tv_diarydetail_hosptailname);
		doctorLL = (LinearLayout) view
				.findViewById(R.id.ll_diarydetail_doctor);
		doctorTv = (TextView) view
				.findViewById(R.id.tv_diarydetail_doctorname);
		hosptailAddressTV = (TextView) view
				.findViewById(R.id.tv_diarydetail_address);
		hosptailAddressTv = (TextView) view
				.findViewById(R.id.tv_diarydetail_addressname);
		priceTV = (TextView) view.findViewById(R.id.tv_diarydetail_price);
		priceTv = (TextView) view.findViewById(R.id.tv_diarydetail_pricename);
		completeTv = (TextView) view
				.findViewById(R.id.tv_diarydetail_completeorg);
		devideView1 = view.findViewById(R.id.tv_diarydetail_devide);
		devideView2 = view.findViewById(R.id.v1_diarydetail);
		newdiaryTv = (TextView) view
				.findViewById(R.id.tv_diarydetail_item_newtime);
		newdiaryIv = (ImageView) view
				.findViewById(R.id.iv_diarydetail_item_new);
		int picsWidth = Env.screenWidth - DisplayUtils.convertDIP2PX(this, 110);
		int width = picsWidth / 3;
		int height = width;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) newdiaryIv
				.getLayoutParams();
		params.height = height;
		params.width = width;
		newdiaryIv.setLayoutParams(params);
		return view;
	}

	/**
	 * Rebuilt before every diary request because diaryPageNo changes between requests; the entry
	 * page size is always 10.
	 */
	private void initPageUrl() {
		currentUrl = Urls.DIARY_DETAIL + "diaryID=" + contentID + "&pageNo="
				+ diaryPageNo + "&pageSize=10&deviceID=" + Count.DEVIEC_ID
				+ "&fmt=json";
	}

	/**
	 * Advances the diary page and marks the request as an append before calling getData.
	 */
	private void loadMoreDiary(){
		diaryPageNo++;
		isLoadMorDiary=true;
		getData();
	}
	/**
	 * A load-more increments pageNo before its checks: with pageCount 0 the footer is hidden and
	 * nothing is requested; with pageCount 3 and pageNo going from 3 to 4 while online,
	 * notMoreData is shown. Offline the second check is skipped and the request goes out. A reset
	 * load starts at page 1 and stamps timeMillis.
	 */
	private void loadData(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
		if (isLoadMore) {
			pageNo = pageNo + 1;
			if (pageCount == 0) {
				mListView.hideFooterView();
				return;
			}

			if (pageCount < pageNo && NetworkUtils.isNetworkAvailable(this)) {
				mListView.notMoreData();
				return;
			}
		} else {
			pageNo = 1;	
			timeMillis=System.currentTimeMillis();
		}
		getCommentList();
	}
	/**
	 * Fetches the current diary page as a DiaryDetail; the session id is sent only when logged in,
	 * otherwise null.
	 */
	private void getData() {
		CacheParams cacheParams = new CacheParams(1, 3600 * 1, true);
		initPageUrl();
		String sessionId = null;
		if (AccountUtils.isLogin(this)) {
			sessionId = AccountUtils.getLoginAccount(this).getSessionId();
		}
		HttpToObjectUtil.RequestT(this, currentUrl, DiaryDetail.class,
				sessionId, cacheParams,
				new HttpToObjectUtil.HttpToObjectHelper() {
					@Override
					public void onSuccess(int statusCode, Object response) {
						super.onSuccess(statusCode, response);
						// A null response leaves the progress bar showing and changes nothing.
						if (response != null) {
							isComplete = true;
							diaryDetail = (DiaryDetail) response;
							sysTime = diaryDetail.getSysTime();
							commentCount = diaryDetail.getCommentCount();
							laudCount = diaryDetail.getLaudCount();
							total = diaryDetail.getTotal();
							// The header is rebuilt from every page response, so counts and owner
							// state follow the newest reply.
							setHeadView();
							ArrayList<DiaryDetail.Diary> arrayList=diaryDetail.getData();
							// The append path refreshes the adapter itself with the existing
							// comments; the reset path defers the adapter update to the comment
							// response started by loadData(false).
							if(isLoadMorDiary){
								diaryItems.addAll(arrayList);
								diaryHeadDetailAdapter.setData(diaryItems, total, sysTime, laudCount,commentCount, commentList, mContentType,contentID, userID,timeMillis);
								diaryHeadDetailAdapter.notifyDataSetChanged();
								isLoadMorDiary=false;
							}else{
								// Clearing and refilling keeps the list instance the adapter
								// already holds; only an empty list is replaced by the server's
								// list.
								if (diaryItems != null && diaryItems.size() > 0) {
									diaryItems.clear();
									diaryItems.addAll(arrayList);
								} else {
									diaryItems = arrayList;
								}
								loadData(false);
							}
							mProgressBar.setVisibility(View.GONE);
							rlayout_parent.setVisibility(View.VISIBLE);

						}
					}

					@Override
					public void onFailure(Context context, Throwable error,
							String content) {
						error.printStackTrace();
						StopRefresh();
						super.onFailure(context, error, content);
						showOrHideExceptionView();
						ToastUtils.showNetworkException(DiaryDetailActivity.this);
					}
					@Override
					public void onFailure(Context context, String msg) {
						super.onFailure(context, msg);		
						StopRefresh();
						actionBar.getShareBtn().setVisibility(View.GONE);
						actionBar.getCollectBtn().setVisibility(View.GONE);
						rlayout_parent.setVisibility(View.GONE);
						mProgressBar.setVisibility(View.GONE);
					    mExceptionView.setVisibility(View.GONE);
					    llayout_noData.setVisibility(View.VISIBLE);
					    isDelete=true;

					}
				});
		
	}

	/**
	 * Fills the header from diaryDetail; when org is null the hospital, doctor, address and price
	 * fields keep their earlier values, which start as empty strings.
	 */
	private void setHeadView() {
		porjectItems = diaryDetail.getProjectList();
		org = diaryDetail.getOrg();
		activitiesID = diaryDetail.getActivityID();
		String nickName = diaryDetail.getNickName();
		int isessence = diaryDetail.getIsessence();
		int isShoworder = diaryDetail.getIspublicationPhoto();
		actionBar.getTitleTV().setText(nickName+"的整形日记");
		int age = diaryDetail.getUserAge();
		String address = diaryDetail.getUserCity();
		diaryTitle = diaryDetail.getDiaryTitle();
		userID = diaryDetail.getUserID();
		if (org != null && !org.equals("")) {
			orgID = org.getOrgID();
			doctorID = org.getDoctorID();
			hosptailName = org.getHospital();
			doctorName = org.getDoctor();
			hosptailAddress = org.getHospitalCity();
			price = org.getPrice();

		}
		// Each hospital, doctor, address and price row is hidden when its value is empty, so the
		// header collapses around missing data.
		if (TextUtils.isEmpty(hosptailName)) {
			hosptailLL.setVisibility(View.GONE);
		} else {
			hosptailTv.setText(hosptailName);
			hosptailLL.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(doctorName)) {
			doctorLL.setVisibility(View.GONE);
		} else {
			doctorTv.setText(doctorName);
			doctorLL.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(hosptailAddress)) {
			hosptailAddressTV.setVisibility(View.GONE);
			hosptailAddressTv.setVisibility(View.GONE);
		} else {
			hosptailAddressTv.setText(hosptailAddress);
			hosptailAddressTV.setVisibility(View.VISIBLE);
			hosptailAddressTv.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(price)) {
			priceTV.setVisibility(View.GONE);
			priceTv.setVisibility(View.GONE);
		} else {
			priceTv.setText("¥ " + price);
			priceTV.setVisibility(View.VISIBLE);
			priceTv.setVisibility(View.VISIBLE);
		}
		// Owner view: the completion link shows only when the diary is not published with photos
		// and at least one of hospital, doctor, address or price is empty; the divider and
		// new-entry controls show for the owner whenever logged in.
		if (AccountUtils.isLogin(this) && userID.equals(AccountUtils.getUserID(this))) {
			if(isShoworder==1){
			    completeTv.setVisibility(View.GONE);
			    devideView1.setVisibility(View.VISIBLE);
				devideView2.setVisibility(View.VISIBLE);
			}else if(!TextUtils.isEmpty(hosptailName)&&!TextUtils.isEmpty(doctorName)&&!TextUtils.isEmpty(hosptailAddress)&&!TextUtils.isEmpty(price)){
				completeTv.setVisibility(View.GONE);
				devideView1.setVisibility(View.VISIBLE);
				devideView2.setVisibility(View.VISIBLE);
			}else{
				completeTv.setVisibility(View.VISIBLE);
				devideView1.setVisibility(View.VISIBLE);
				devideView2.setVisibility(View.VISIBLE);
			}
			newdiaryIv.setVisibility(View.VISIBLE);
			newdiaryTv.setVisibility(View.VISIBLE);
		} else {
			completeTv.setVisibility(View.GONE);
			devideView1.setVisibility(View.GONE);
			devideView2.setVisibility(View.INVISIBLE);
			newdiaryIv.setVisibility(View.GONE);
			newdiaryTv.setVisibility(View.GONE);
		}
		// Avatar URL is a base path, then StringUtils.divisionByP(userID, 2, "/"), then "/",
		// userID and "_50x50".
		StringBuilder headUrlStr = new StringBuilder();
		headUrlStr.append("http://i8.img.example/images/upload/upc/face/");
		String temp = StringUtils.divisionByP(userID, 2, "/");
		headUrlStr.append(temp).append("/").append(userID).append("_50x50")
				.toString();
		headUrl = headUrlStr.toString();
		// For the viewer's own avatar a time string is appended as a query so the URL changes with
		// that value.
		if (userID.equals(AccountUtils.getUserID(this))) {
			headUrl = headUrl + "?time="
					+ TimeUtils.getTimeFromStampWithHour(System.currentTimeMillis());
		}
		hasLaud = diaryDetail.getHasLaud();
		if (hasLaud == 1) {
			support_img.setImageResource(R.mipmap.pc_btn_good);
			support_img.setCollectState(true);
		} else {
			support_img.setImageResource(R.mipmap.pc_btn_good_normal);
			support_img.setCollectState(false);
		}
		isCollect = diaryDetail.getHasCollect();
		boolean isLogin = AccountUtils.isLogin(this);
		// The collected icon shows only when the server reports 1 and the user is logged in;
		// otherwise hasCollected is reset to false.
		if (isCollect == 1 && isLogin) {
			actionBar.getCollectBtn().setBackgroundResource(R.mipmap.common_btn_collected);
			hasCollected=true;
		} else {
			actionBar.getCollectBtn().setBackgroundResource(R.mipmap.common_btn_uncollect);
			hasCollected=false;
		}
		
		// Both badges are drawn 16dp wide, from 5dp to 21dp vertically, so they sit 5dp lower than
		// the span's top.
		Drawable drawable = getApplicationContext().getResources()
				.getDrawable(R.mipmap.bg_illustration_jinghua);
		drawable.setBounds(0, DisplayUtils.convertDIP2PX(this, 5), DisplayUtils.convertDIP2PX(this, 16),
				DisplayUtils.convertDIP2PX(this, 21));
		Drawable drawable1 = getApplicationContext().getResources()
				.getDrawable(R.mipmap.bg_illustration_saidan);
		drawable1.setBounds(0, DisplayUtils.convertDIP2PX(this, 5), DisplayUtils.convertDIP2PX(this, 16),
				DisplayUtils.convertDIP2PX(this, 21));
		// The title gets one space plus four trailing spaces that badge spans cover. For title
		// "ab", spanTitle has length 3 and span length 7: one badge covers 3 to 7, or with both,
		// the second badge covers 3 to 5 and the first covers 6 to 7.
		String spanTitle = diaryTitle + " ";

		SpannableString span = new SpannableString(spanTitle + "    ");
		ImageSpan imageSpan = new ImageSpan(drawable,
				ImageSpan.ALIGN_BASELINE);
		ImageSpan imageSpan1 = new ImageSpan(drawable1,
				ImageSpan.ALIGN_BASELINE);
		if (isessence == 1 && isShoworder == 0) {
			span.setSpan(imageSpan, spanTitle.length(), span.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			diaryNameTv.setText(span);
		} else if (isessence == 1 && isShoworder == 1) {
			span.setSpan(imageSpan, spanTitle.length() + 3, span.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(imageSpan1, spanTitle.length(),
					spanTitle.length() + 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			diaryNameTv.setText(span);
		} else if (isessence == 0 && isShoworder == 1) {
			span.setSpan(imageSpan1, spanTitle.length(), span.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			diaryNameTv.setText(span);
		} else {
			diaryNameTv.setText(diaryTitle);
		}
		 if(TextUtils.isEmpty(nickName)){
		 authornameTv.setVisibility(View.GONE);
		 }else{
		 authornameTv.setVisibility(View.VISIBLE);
		 authornameTv.setText(nickName);
		 }
		// Age and city line: hidden when age is below 1 and city is empty; age above 0 prints "N岁"
		// plus two spaces and the city, otherwise only the city.
		if (age < 1 && TextUtils.isEmpty(address)) {
			ageAddressTv.setVisibility(View.GONE);
		} else {
			ageAddressTv.setVisibility(View.VISIBLE);
			if (age > 0) {
				ageAddressTv.setText(age + "岁" + "  " + address);
			} else {
				ageAddressTv.setText(address);
			}
		}

		imageLoader.displayImage(
				headUrl,
				authorImg,
				new ImageLoaderOptionUtils()
						.faceOptionInstance());
		String activityName = diaryDetail.getActivityName();
		if (TextUtils.isEmpty(activityName)) {
			activityNameTV.setVisibility(View.GONE);
			activityNameTv.setVisibility(View.GONE);
		} else {
			activityNameTV.setVisibility(View.VISIBLE);
			activityNameTv.setVisibility(View.VISIBLE);
			activityNameTv.setText(activityName);
		}
		// Removing old tags first keeps a refresh from duplicating them.
		flowLayout.removeAllViews();
		for (int i = 0; i < porjectItems.size(); i++) {
			// Visibility of the project label and tag area follows the first project's name.
			if(TextUtils.isEmpty(porjectItems.get(0).getProjectName())){
				projectTv.setVisibility(View.INVISIBLE);
				flowLayout.setVisibility(View.INVISIBLE);
			}else{
				projectTv.setVisibility(View.VISIBLE);
				flowLayout.setVisibility(View.VISIBLE);
				TextView pv = (TextView) LayoutInflater
						.from(this)
						.inflate(
								R.layout.activity_diary_detail_head_projectitem,
								null)
						.findViewById(R.id.tv_diarydetail_head_project);
				pv.setText(porjectItems.get(i).getProjectName());
				// Captured as final so each tag's click opens its own project.
				final int projectID = porjectItems.get(i).getProjectID();
				pv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Bundle bundle = new Bundle();
						bundle.putInt("projectID", projectID);
						IntentUtils.startActivity(DiaryDetailActivity.this, ProjectDetailActivity.class, bundle);
					}
				});
				((ViewGroup) pv.getParent()).removeView(pv);
				flowLayout.addView(pv);
			}

		}
	}

	/**
	 * Requests comment page pageNo without a session; on success the server's page number and page
	 * total replace the local ones, and comments are appended on load-more or replaced otherwise.
	 */
	private void getCommentList() {
		String url = Urls.COMMENT_LIST + "pageNo=" + pageNo + "&pageSize="
				+ pageSize + "&contentID=" + contentID + "&contentType="
				+ mContentType;
		HttpJsonToObjectUtils.RequestTList(this, url, CommentInfo.class, null,
				new HttpJsonToObjectUtils.HttpToObjectHelper<CommentInfo>() {

					@Override
					public void onSuccess(int statusCode, Json2List json2List) {
						super.onSuccess(statusCode, json2List);
						if (json2List != null && !json2List.equals("")) {
							ArrayList<CommentInfo> arrayList = (ArrayList<CommentInfo>) json2List
									.getData();
							pageNo = json2List.getPageNo();
							pageCount = json2List.getPageTotal();
							commentCount1=json2List.getCommentCount();
							if (isLoadMore) {
								commentList.addAll(arrayList);
							} else {
								if (commentList != null
										&& commentList.size() > 0) {
									commentList.clear();
									commentList.addAll(arrayList);
								} else {
									commentList = arrayList;
								}
							}
						}

						// The adapter is updated and refreshing stopped even when the response is
						// null, leaving the previous comments in place.
						diaryHeadDetailAdapter.setData(diaryItems, total,
								sysTime, laudCount, commentCount1,
								commentList, mContentType, contentID,
								userID,timeMillis);
						diaryHeadDetailAdapter.notifyDataSetChanged();
						StopRefresh();

					}

					@Override
					public void onFailure(Context context, Throwable error,
							String content) {
						error.printStackTrace();
						super.onFailure(context, error, content);
						// Undoing the increment lets the next load-more ask for the same page
						// again.
						if (isLoadMore) {
							pageNo--;
						}

						StopRefresh();
					}
				});

	}
	/**
	 * Ends both the pull-to-refresh and load-more indicators; called after every diary and comment
	 * outcome except a successful diary response.
	 */
	private void StopRefresh() {
		mListView.stopRefresh(true);
		mListView.stopLoadMore();
	}

	/**
	 * Keeps showing loaded entries after an error; the full exception view appears only when there
	 * is nothing to show.
	 */
	private void showOrHideExceptionView() {
		mProgressBar.setVisibility(View.GONE);
		if (diaryItems!= null && diaryItems.size() > 0) {
			rlayout_parent.setVisibility(View.VISIBLE);
			mExceptionView.setVisibility(View.GONE);
			llayout_noData.setVisibility(View.GONE);
		} else {
			rlayout_parent.setVisibility(View.GONE);
			mExceptionView.setVisibility(View.VISIBLE);
			llayout_noData.setVisibility(View.GONE);
		}
	}

	/**
	 * Full refresh: entry paging returns to page 1 and getData, on success, reloads comments from
	 * page 1.
	 */
	@Override
	public void onRefresh() {
		pageSize = 10;
		isLoadMorDiary=false;
		diaryPageNo=1;
		getData();
	}

	/**
	 * Only comments page from the list footer.
	 */
	@Override
	public void onLoadMore() {
		loadData(true);
	}

	/**
	 * Pending delayed shares, the SMS observer and the bus registration are all released here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler2.removeCallbacksAndMessages(null);
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver = null;
		}
		BusProvider.getEventBusInstance().unregister(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_diarydetail_support:
			Mofang.onEvent(this, "diary_topic", "点赞");
			// The direction depends on the liked state at click time; the request carries the
			// device id and no session cookie.
			if (hasLaud == 0) {
				operation = "1";
			} else {
				operation = "2";
			}
			RequestParams params = new RequestParams();
			params.put("operation", operation);
			params.put("contentID", contentID);
			params.put("contentType", mContentType);
			params.put("deviceID", Count.DEVIEC_ID);
			AsyncHttpClient.getHttpClientInstance().post(this, Urls.SUPPORT,
					null, params, null, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							if (content != null && !"".equals(content)) {
								try {
									JSONObject jsonObject = new JSONObject(
											content);
									int status = jsonObject.optInt("status");
									if (status == 0) {
										// operation is read when the response arrives, so the
										// count moves by one in the direction that was requested.
										if (operation.equals("1")) {
											hasLaud = 1;
											laudCount = laudCount + 1;
											ToastUtils.show(
													DiaryDetailActivity.this,
													"点赞成功");
										} else {
											hasLaud = 0;
											laudCount = laudCount - 1;
											ToastUtils.show(
													DiaryDetailActivity.this,
													"取消点赞成功");
										}
										// The adapter gets the adjusted laudCount so the list
										// shows the new total without reloading.
										diaryHeadDetailAdapter.setData(
												diaryItems, total, sysTime,
												laudCount, commentCount1,
												commentList, mContentType,
												contentID, userID,timeMillis);
										diaryHeadDetailAdapter
												.notifyDataSetChanged();
										((ScaleAnimationImageView)v).toggle();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							AsyncDownloadUtils.exceptionHandler(
									YiMeiApp.mAppContext, error);
						}
					});
			break;
		case R.id.tv_comment_tag:
			// Replying requires login; otherwise the login flag makes onResume reload the diary
			// afterwards.
			if (AccountUtils.isLogin(this)) {
			    Intent intent = new Intent(DiaryDetailActivity.this,DynamicReplyActivity.class);
                intent.putExtra("contentType", mContentType);
                intent.putExtra("contentID", contentID);
                intent.putExtra("fromtype", 1);
                startActivity(intent);
                
			} else {
				Env.isFromLoginBack = true;
				IntentUtils.startActivity(DiaryDetailActivity.this,
						LoginActivity.class, null);
			}
			break;
		// Avatar and author name both open the author's home page with userID and the avatar URL.
		case R.id.iv_diarydetail_ava:
		case R.id.tv_diarydetail_authorname:
			Bundle bundle3 = new Bundle();
			bundle3.putString("userID", userID);
			bundle3.putString("headUrl", headUrl);
			IntentUtils.startActivity(DiaryDetailActivity.this,
					UserHomePageActivity.class, bundle3);
			break;
		case R.id.tv_diarydetail_activityname:
			Bundle bundle4 = new Bundle();
			// activitiesID arrives as a string and is parsed to an int for the detail screen,
			// opened with type 1.
			bundle4.putInt("activitiesID", Integer.valueOf(activitiesID));
			bundle4.putInt("type", 1);
			bundle4.putString("title", "活动详情页");
			IntentUtils.startActivity(DiaryDetailActivity.this,
					DetailActivity.class, bundle4);
			break;
		case R.id.ll_diarydetail_hosptail:
			Bundle bundle2 = new Bundle();
			// orgID is parsed to an int and sent with type 3 and counter type 970.
			bundle2.putInt("businessID", Integer.valueOf(orgID));
			bundle2.putInt("type", 3);
			bundle2.putString("title", "医院主页");
			bundle2.putInt("counttype", 970);
			IntentUtils.startActivity(DiaryDetailActivity.this,
					DetailActivity.class, bundle2);
			break;
		case R.id.tv_diarydetail_completeorg:
			// Passes the current hospital, doctor, price and diary id so the completion screen
			// starts with the known values; it returns under GOORGANIZATION.
			Bundle bundle = new Bundle();
			bundle.putBoolean("isComplete", true);
			bundle.putString("orgId", orgID);
			bundle.putString("orgName", hosptailName);
			bundle.putString("orgCity", hosptailAddress);
			bundle.putString("doctorId", doctorID);
			bundle.putString("doctorName", doctorName);
			bundle.putString("price", price);
			bundle.putString("diaryID", contentID);
			IntentUtils.startActivityForResult(DiaryDetailActivity.this,
					OrganizationActivity.class, bundle, GOORGANIZATION);
			break;

		case R.id.iv_diarydetail_item_new:
			Mofang.onEvent(this, "diary_topic", "日记续写页");
			// Opens the entry editor for this diary with its title and surgery date; it returns
			// under GOCONTINUEDIARY.
			Bundle bundle1 = new Bundle();
			bundle1.putString("diaryID", contentID);
			bundle1.putString("title", diaryTitle);
			bundle1.putString("surgeryDate", surgeryDate);
			bundle1.putInt("type", 1);
			IntentUtils.startActivityForResult(DiaryDetailActivity.this,
					PublishDiaryActivity.class, bundle1, GOCONTINUEDIARY);
			break;
		case R.id.exceptionView:
			// Retry after a failure shows the progress bar and fetches the current diary page
			// again.
			mExceptionView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			getData();
			break;
		default:
			break;
		}
	}
	/**
	 * After a login started here, the diary reloads from page 1 and the shared flag is cleared so
	 * other screens do not reload as well.
	 */
	@Override
	protected void onResume() {
	    super.onResume();
		Env.isFromReplyNickname=false;

		if (Env.isFromLoginBack && AccountUtils.isLogin(this)) {
			isLoadMorDiary=false;
 			diaryPageNo=1;
			getData();
			Env.isFromLoginBack = false;
		}
		// isSuccess picks between two counter id and page name pairs; the normal case also sends
		// currentUrl.
		if (isSuccess) {
			CountUtils.incCounterAsyn(1456,
					"", Count.DEVIEC_ID);
			Mofang.onResume(this, "发日记成功页");
		} else {
			CountUtils.incCounterAsyn(1426, currentUrl,
					Count.DEVIEC_ID);
			Mofang.onResume(this, "日记终端页");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	/**
	 * Sharing waits for the first diary response; without a network connection it only shows a
	 * toast.
	 */
	@Override
	public void onSharePressed() {
		if(isComplete){
			CountUtils.incCounterAsyn(1018, "", Count.DEVIEC_ID);
			if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				ToastUtils.show(this, "未找到网络连接！", Toast.LENGTH_SHORT);
				return;
			} else {
				final MFSnsShareContent content = new MFSnsShareContent();
				Mofang.onEvent(this, "share_type", "日记详情页");
				// The shared link carries only the diary id, without paging parameters.
				String url = Urls.DIARY_DETAIL + "diaryID=" + contentID;
				hideContent = diaryTitle+"_樱桃帮，一款能让你变美的APP"+url;
				// 配图须先于其它内容设置
                if (diaryItems.size()>0) {
					// The share image is the first image of the first loaded entry, with a default
					// image when there are no entries or no images.
					if (diaryItems.get(0).getImageList().size()>0) {
						content.setImage(diaryItems.get(0).getImageList()
								.get(0));
					}else{
						content.setImage("http://img.example/share_default.png");
					}
				}else{
					
					content.setImage("http://img.example/share_default.png");
				}
                content.setWapUrl(url);
				content.setTitle(diaryTitle);
				content.setUrl(url);
				content.setDescription("_想变得更美吗？请下载樱桃帮APP");
				content.setHideContent(diaryTitle+"_想变得更美吗？请下载樱桃帮APP@PCLADY樱桃帮"+url);
				// Share type "8" is stored in preferences before opening the share screen,
				// matching the type passed to MFSnsService.share.
				PreferencesUtils.setPreferences(this,
						"type_info_prefenrences", "type", "8");

				// Successful shares and QQ shares request a score with type "8"; the text copy
				// path opens the SMS composer instead.
				MFSnsShareListener lisenter = new MFSnsShareListener() {
					
					@Override
					public void onWeiXinNoSupported(Context context, boolean isSupported) {
						if (!isSupported) {
							ToastUtils.show(context, "您尚未安装微信或微信版本过低",0);
						}
					}
					
					@Override
					public void onWeiXinFriendsSucceeded(Context context) {
						Mofang.onEvent(context, "share", "朋友圈");
					}
					
					@Override
					public void onWeiXinSucceeded(Context context) {
						Mofang.onEvent(context, "share", "微信好友");
					}
					
					@Override
					public void onTextSharedCopy(Context context) {
						// The SMS permission hint shows once per run, guarded by a global flag.
						if (!Env.isPostFirstInMsg) {
							ToastUtils.show(DiaryDetailActivity.this, "允许获得短信权限，分享能获得积分哦",3000);
							Env.isPostFirstInMsg = true;
						}
						// shareMsg runs 1000 ms later through handler2.
						handler2.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								shareMsg();
							}
						}, 1000);
						
					}
					
					@Override
					public void onTencentWeiBoSucceeded(Context context) {
						Mofang.onEvent(context, "share", "腾讯微博");
					}
					
					@Override
					public void onTencentQzoneSucceeded(Context context) {
						Mofang.onEvent(context, "share", "QQ空间");
					}
					
					@Override
					public void onTencentQQSucceeded(Context context) {
						Mofang.onEvent(context, "share", "qq好友");
					}
					
					@Override
					public void onSucceeded(Context context) {

					}
					
					@Override
					public void onSinaSucceeded(Context context) {
						Mofang.onEvent(context, "share", "新浪微博");
					}
					
					@Override
					public void onSelectedPause(Context context) {
						super.onSelectedPause(context);
						Mofang.onPause((Activity) context);
					}
					
					@Override
					public void onRenrenSucceeded(Context context) {

					}
					
					@Override
					public void onResume(Context context) {					
						Mofang.onResume((Activity) context, "文章页-分享页面");
						
						
					}
					
					@Override
					public void onPause(Context context) {
						Mofang.onPause((Activity) context);
					}
					
					@Override
					public void onLogin(Context context) {

					}
					
					@Override
					public void onFailed(Context context, String message) {
						Logs.d("fuckshare", message);
						ToastUtils.show(DiaryDetailActivity.this, "分享失败");
					}

					@Override
					public void onSuccess(Context context) {
						ShareUtil.getScore(DiaryDetailActivity.this, "8");
						
					}

					@Override
					public void onScoreExplain(Context context) {
						
					}

					@Override
					public void onShareToqq(Context context) {
						ShareUtil.getScore(DiaryDetailActivity.this, "8");
					}
				};
				MFSnsService.share(this, content, "8", lisenter);
			}
		}
	}
	/**
	 * Replaces any earlier observer with a new one, which records the current sent-message count
	 * as its baseline before the composer opens with hideContent as the body and an empty address.
	 */
	public void shareMsg() {
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		smsObserver = new SmsObserver(this, new Handler());
		getContentResolver().registerContentObserver(Uri.parse("content://sms"),
				true, smsObserver);
		smsBody = hideContent;
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		intent.putExtra("sms_body", smsBody);
		intent.putExtra("address", "");

		startActivity(intent);
		Mofang.onEvent(this, "share", "短信");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the completion or continue screens carrying isRefresh set to true
		// reloads the diary from page 1.
		if (resultCode == RESULT_OK
				&& (requestCode == GOORGANIZATION || requestCode == GOCONTINUEDIARY)) {
			if (data != null) {
				boolean isRefresh = data.getBooleanExtra("isRefresh", false);
				if (isRefresh) {
					isLoadMorDiary=false;
					diaryPageNo=1;
					getData();
				}

			}
		}
	}
	/**
	 * Counts sent SMS at construction as a baseline. On each change it re-reads the sent box, and
	 * when the count differs and the first message's body equals smsBody it awards a score with
	 * type "1" and moves the baseline. A change that leaves the count unchanged awards nothing, so
	 * one sent message scores at most once.
	 */
	public class SmsObserver extends ContentObserver {
		private Context context;
		private final String[] SMS_PROJECTION = new String[] { "address",
				"person", "date", "type", "body" };
		private List<SmsInfo> infos;
		private int infosSize;

		public SmsObserver(Context context, Handler handler) {
			super(handler);
			this.context = context;
			Uri uri = Uri.parse("content://sms/sent");
			if (uri != null) {
				SmsContent smscontent = new SmsContent(
						DiaryDetailActivity.this, uri);
				infos = smscontent.getSmsInfo();
				infosSize = infos.size();
			}
		}

		@Override
		// 此方法是在发送短信时回调的 即一条短信记录生成后执行此方法
		public void onChange(boolean selfChange) {
			Uri uri = Uri.parse("content://sms/sent");
			SmsContent smscontent = new SmsContent(DiaryDetailActivity.this, uri);
			infos = smscontent.getSmsInfo();
			if (infos.size() != infosSize
					&& infos.get(0).getSmsbody().equals(smsBody)) {// 说明短信已经成功发送
				ShareUtil.getScore(DiaryDetailActivity.this, "1");
				infosSize = infos.size();
			}
		}

	}
}
