/*
 * Shows the signed-in user's messages in a pull-to-refresh list, fetched from the server ten per
 * page. On creation it first posts a request to read all messages, which on success clears the
 * unread state held on the main tab activity, and then loads page one. loadData chooses the page
 * number and getData sends the request. Its callbacks merge the results into userMessages, hand
 * them to the adapter, and switch between the list, a progress bar, a no-data view and a retry
 * view. pageNo, total, pageCount and isLoadMore are shared between these steps and the
 * asynchronous callbacks.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.refreshlist.PullToRefreshListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.YiMeiApp;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.HttpToObjectUtil;
import cn.com.syrerel.yimei.model.UserMessageList;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.GetPageTotalUtils;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.NetworkUtils;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息列表
 */
public class UserMessageActivity extends CustomActionBarActivity {
	private PullToRefreshListView pl_userMessage;
	private UserMessageList userMessageList;
	private List<UserMessageList.UserMessage> userMessages = new ArrayList<UserMessageList.UserMessage>();
	private int total;// 总条数
	private int pageNo = 1;// 第几页
	private int pageSize = 10;// 每页显示的条数
	private int pageCount;// 总页数
	private LinearLayout ll_userMessageException;
	private LinearLayout ll_noData;
	private boolean isLoadMore = false;// 是否是加载更多的标志位
	/**
	 * Set to the current time on each pull-down refresh and passed to the adapter.
	 */
	private long timeMillis;
	private UserMessageAdapter adapter;
	private ProgressBar pb_userMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usermessage);
		actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
		actionBar.showLeftButton();
		actionBar.getTitleTV().setText("我的消息");
		initView();
		readAllMessage();
		loadData(false);
	}

	private void initView() {
		ll_userMessageException = (LinearLayout) findViewById(R.id.exceptionView);
		// Tapping the error view retries from the first page, with the progress bar shown while it
		// loads.
		ll_userMessageException.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pb_userMessage.setVisibility(View.VISIBLE);
				ll_userMessageException.setVisibility(View.GONE);
				loadData(false);
			}
		});
		pb_userMessage = (ProgressBar)findViewById(R.id.pb_userMessage);
		ll_noData = (LinearLayout) findViewById(R.id.ll_noData);
		pl_userMessage = (PullToRefreshListView) findViewById(R.id.pl_userMessage);
		pl_userMessage.setPullLoadEnable(true);
		pl_userMessage.setTimeTag("UserMessageActivity");
		pl_userMessage.setPullAndRefreshListViewListener(listener);
		
		adapter = new UserMessageAdapter(this);
		pl_userMessage.setAdapter(adapter);
	}

	PullToRefreshListView.PullAndRefreshListViewListener listener = new PullToRefreshListView.PullAndRefreshListViewListener() {

		@Override
		public void onRefresh() {
			timeMillis = System.currentTimeMillis();
			adapter.setTimeMillis(timeMillis);
			// Rows are invalidated so they redraw against the new refresh time.
			adapter.notifyDataSetInvalidated();
			if (userMessages != null && userMessages.size() > 0) {
				pageNo = 1;
			}
			loadData(false);
		}

		@Override
		public void onLoadMore() {
			loadData(true);
		}

	};

	// 获取消息数据
	private void loadData(boolean isLoadMore) {
		// Kept in a field because the asynchronous callbacks read it later, both to choose between
		// appending and replacing and to roll back pageNo on failure.
		this.isLoadMore = isLoadMore;
		// 代表是加载更多
		if (isLoadMore) {
			// The page is advanced before the check; for example, with pageCount 3 and pageNo 3 it
			// becomes 4, and with a network the method marks the end and returns without sending a
			// request. Without a network it falls through, the request fails, and a failure
			// callback decrements pageNo back to 3.
			pageNo++;
			// A pageCount below 1 means no successful load yet or no data; the footer is hidden
			// but the request is still sent.
			if (pageCount < 1) {
				pl_userMessage.hideFooterView();
			} else if (pageCount < pageNo) {
				if (NetworkUtils.isNetworkAvailable(this)) {
					pl_userMessage.notMoreData();
					// A total from 1 to 5 hides the footer instead of leaving the no-more-data
					// footer showing.
					if (total > 0 && total < 6) {
						pl_userMessage.hideFooterView();
					}
					return;
				}
			}
		} else {
			pageNo = 1;
		}
		 getData();
	}

	private void getData() {
		ll_noData.setVisibility(View.GONE);
		RequestParams params = new RequestParams();
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", String.valueOf(pageSize));
		String sessionId = AccountUtils.getLoginAccount(this).getSessionId();
		Map<String,	String> headers = new HashMap<String,	String>();
		if(sessionId != null && sessionId.length() > 0){
			headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
		}
		HttpToObjectUtil.RequestT(UserMessageActivity.this, Urls.GET_USER_MESSAGE, UserMessageList.class, sessionId, params,
				null, new HttpToObjectUtil.HttpToObjectHelper() {
					@Override
					public void onSuccess(int statusCode, Object responseData) {
						super.onSuccess(statusCode, responseData);
						if(responseData != null && !"".equals(responseData)){
							
							userMessageList = (UserMessageList) responseData;
							// The server's page number replaces the local one, and the page count
							// is recomputed from total and pageSize on every response.
							pageNo = userMessageList.getPageNo();
							total = userMessageList.getTotal();
							pageCount = GetPageTotalUtils.getPageTotal(total, pageSize);
							
							// No pages while online shows the no-data view and stops both refresh
							// and load-more, returning before the visibility updates below.
							if (pageCount == 0&& NetworkUtils.isNetworkAvailable(UserMessageActivity.this)) {
								ll_noData.setVisibility(View.VISIBLE);
								ll_userMessageException.setVisibility(View.GONE);
								pb_userMessage.setVisibility(View.GONE);
								pl_userMessage.hideFooterView();
								pl_userMessage.stopRefresh(true);
								pl_userMessage.stopLoadMore();
								return;
							}
							ll_noData.setVisibility(View.GONE);
							List<UserMessageList.UserMessage> arrayList = userMessageList.getData();
							if (arrayList != null) {
								// Load-more appends. A refresh replaces the contents in place when
								// the list already has items; otherwise it adopts the response's
								// list object itself, so later appends go into that same object.
								if (isLoadMore) {
									userMessages.addAll(arrayList);
								} else {
									if (userMessages!= null&& userMessages.size() > 0) {
										userMessages.clear();
										userMessages.addAll(arrayList);
									} else {
										userMessages = arrayList;
									}
								}
								// The adapter gets the same list plus the server time used for its
								// relative dates.
								adapter.setUserMessages(userMessages,userMessageList.getSysTime());
								adapter.notifyDataSetChanged();
							}
						}
						pl_userMessage.setVisibility(View.VISIBLE);
						pb_userMessage.setVisibility(View.GONE);
						ll_userMessageException.setVisibility(View.GONE);
						stopRefresh();
					}

					@Override
					public void onFailure(Context mContext,String message) {
						super.onFailure(mContext, message);
						// Undoes the increment made in loadData, so the next load-more asks for
						// the same page again.
						if (isLoadMore) {
							pageNo--;
						}
						// This failure path hides the list even when items are already loaded; the
						// other failure path below keeps them visible.
						pl_userMessage.setVisibility(View.GONE);
						pb_userMessage.setVisibility(View.GONE);
						ll_userMessageException.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(Context mContext, Throwable t,String strMsg) {
						super.onFailure(mContext, t, strMsg);
						if (isLoadMore) {
							pageNo--;
						}
						pb_userMessage.setVisibility(View.GONE);
						showOrHideExceptionView();
						stopRefresh();
					}
				});
	}
	/**
	 * Keeps already loaded items on screen and shows the retry view only when nothing has been
	 * loaded.
	 */
	private void showOrHideExceptionView() {
		if (userMessages != null && userMessages.size() > 0) {
			pl_userMessage.setVisibility(View.VISIBLE);
			ll_userMessageException.setVisibility(View.GONE);
		} else {
			pl_userMessage.setVisibility(View.GONE);
			ll_userMessageException.setVisibility(View.VISIBLE);
		}
	}

	private void stopRefresh() {
		// Ends both the pull-down and the load-more indicator, whichever one was active.
		pl_userMessage.stopRefresh(true);
		pl_userMessage.stopLoadMore();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With a network, each return to the screen hides the footer and redraws the rows.
		if (NetworkUtils.isNetworkAvailable(YiMeiApp.mAppContext)) {
			pl_userMessage.hideFooterView();
			adapter.notifyDataSetChanged();
		}
		Mofang.onResume(this, getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	/**
	 * 阅读所有消息
	 * */
	private void readAllMessage() {
		RequestParams params = new RequestParams();
		params.put("act", "readAll");
		params.put("siteId", "4");
		params.put("typeIds", "4103,4104");
		params.put("groupType", "0");
		Map<String, String> clientHeaderMap = new HashMap<String, String>();
		// Here the cookie is always set, without the empty-session check that getData applies.
		clientHeaderMap
				.put("Cookie",
						Config.COMMON_SESSION_ID
								+ "="
								+ AccountUtils.getLoginAccount(
										UserMessageActivity.this)
										.getSessionId());
		AsyncHttpClient.getHttpClientInstance().post(this,Urls.READ_ALL_MESSAGE,
				clientHeaderMap,  params,
				null, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							int code = jsonObject.getInt("code");
							// Code 0 counts as success: the static messageNums on
							// YimeiMainTabActivity is zeroed and its isVisible flag set to false.
							// Any other code, or a body that fails to parse, is only logged.
							if(code == 0){
								Log.i("test11","阅读全部消息成功");
								YimeiMainTabActivity.messageNums = 0;
								YimeiMainTabActivity.isVisible = false;
							}else{
								Log.i("test11","阅读全部消息失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
				});
	}
}
