/*
 * Shows a payment summary for one order and starts payment with the selected provider. onCreate
 * reads the order fields from the launch extras, derives the amount left after points, and then
 * fills the views; the steps run in that order because each uses fields set by the one before.
 * Pressing pay checks connectivity, then asks the server for the order state. Only when the order
 * is still unpaid does it hand the clicked view, tagged with the launch bundle, to AliPay or
 * WxPay. A RESULT_OK from a started activity is passed back to the caller and closes this screen.
 */
package cn.com.syrerel.yimei.module.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.YiMeiApp;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.AsyncDownloadUtils;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.FloatUtil;
import cn.com.syrerel.yimei.utils.OrderUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.JsonHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.NetworkUtils;
import com.velrelin.android.basic.Mofang;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayActivity extends CustomActionBarActivity implements View.OnClickListener{
	private int needScore = 0;
	/**
	 * Points applied to this order, counted as money: they are subtracted one-to-one from prize.
	 */
	private int canUseScore = 0;
	private String phone;
	/**
	 * Full order amount, parsed from the "order_prize" extra.
	 */
	private float prize;
	/**
	 * Amount left after points, as text, built in initData.
	 */
	private String pay_price;
	private View score_line;
	private TextView tv_count;
	private TextView tv_prize;
	private TextView tv_phone;
	private TextView tv_pay_score;
	private RadioButton alipay, wxpay;
	private TextView pay;
	private TextView tv_subject;
	private String subject;
	private int count;
	private int activitiesID = 0;
	private String contacts = "";
	/**
	 * Launch extras, kept so pay() can attach them to the clicked view.
	 */
	private Bundle bundle;
	private String orderID = "";
	private TextView tv_pay_contacts;
	private String orderNO = "";
	private RelativeLayout rlayout_order_alipay;
	private RelativeLayout rlayout_order_wx;
	private String password = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// initIntent must run first, because initData needs prize and canUseScore, and initView
		// shows the pay_price that initData builds.
		initIntent();
		initData();
		initView();
		setListener();
	}
	
	private void initView() {
		actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
		actionBar.getTitleTV().setText("支付订单");
		actionBar.showLeftButton();
		tv_subject = (TextView) findViewById(R.id.tv_pay_subject);
		tv_count = (TextView) findViewById(R.id.tv_pay_count);
		tv_prize = (TextView) findViewById(R.id.tv_pay_total);
		tv_phone = (TextView) findViewById(R.id.tv_pay_phone);
		tv_pay_contacts = (TextView) findViewById(R.id.tv_pay_contacts);
		alipay = (RadioButton) findViewById(R.id.chk_alipay);
		wxpay = (RadioButton) findViewById(R.id.chk_wxpay);
		pay = (TextView) findViewById(R.id.tv_order_pay);
		rlayout_order_alipay = (RelativeLayout) findViewById(R.id.rlayout_order_alipay);
		rlayout_order_wx = (RelativeLayout) findViewById(R.id.rlayout_order_wx);
		tv_pay_score=(TextView) findViewById(R.id.tv_pay_score);
		score_line=findViewById(R.id.score_line);
		tv_subject.setText(subject);
		tv_count.setText("" + count);
		tv_prize.setText(String.valueOf(prize) + "元");
		// With no points, the points line and its divider are hidden; otherwise the line shows the
		// deduction and the remainder in red.
		if (canUseScore == 0) {
			score_line.setVisibility(View.GONE);
			tv_pay_score.setVisibility(View.GONE);
		} else {
			tv_pay_score.setText(Html
					.fromHtml("积分抵扣<font color='red'>" + canUseScore + "</font>元,还需支付<font color='red'>" + pay_price + "</font>元"));
		}
		tv_phone.setText(phone);
		tv_pay_contacts.setText(contacts);
	}
	
	private void setListener() {
		pay.setOnClickListener(this);
		// The radio buttons take no clicks themselves; their rows do, and onClick checks one and
		// unchecks the other, so at most one is checked.
		wxpay.setClickable(false);
		alipay.setClickable(false);
		rlayout_order_alipay.setOnClickListener(this);
		rlayout_order_wx.setOnClickListener(this);
	}

	private void initIntent() {
		bundle = getIntent().getExtras();
		// Without extras, every field keeps its default and prize stays 0.
		if (bundle != null) {
			orderID = bundle.getString("orderID");
			orderNO = bundle.getString("orderNO");
			password = bundle.getString("password");
			subject = bundle.getString("order_subject");
			count = bundle.getInt("order_count");
			// order_prize must be a numeric string; Float.valueOf throws for a missing or
			// malformed value.
			prize = Float.valueOf(bundle.getString("order_prize"));
			needScore = bundle.getInt("order_needscore");
			canUseScore =bundle.getInt("order_canusescore");
			phone = bundle.getString("order_phone");
			activitiesID = bundle.getInt("activitiesID");
			contacts = bundle.getString("contacts");
		}
	}
	
	private void initData() {
		// For a prize of 99.5 and 20 points the remainder is 79.5, which is passed to
		// FloatUtil.format with 2 places before being turned into text.
		pay_price = String.valueOf(FloatUtil.format(prize-canUseScore, 2));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlayout_order_alipay:
			wxpay.setChecked(false);
			alipay.setChecked(true);
			break;
		case R.id.rlayout_order_wx:
			alipay.setChecked(false);
			wxpay.setChecked(true);
			break;
		case R.id.tv_order_pay:
			// Without network the pay press only shows a toast, and no status request is sent.
			if (!NetworkUtils.isNetworkAvailable(YiMeiApp.mAppContext)) {
				ToastUtils.show(PayActivity.this, "网络不给力");
				return;
			}
			getOrderStatus(v);
		}
	}
	private void getOrderStatus(final View v) {
		RequestParams params = generateParameters();
		String sessionId = AccountUtils.getLoginAccount(PayActivity.this).getSessionId();
		String url = Urls.ORDER_INFO;
		Map<String, String> header = new HashMap<>();
		// The session cookie is added only when a non-empty session id exists.
		if (sessionId != null && sessionId.length() > 0) {
			header.put("Cookie", Config.COMMON_SESSION_ID+"="+sessionId);
		}
		AsyncHttpClient client = AsyncHttpClient.getHttpClientInstance();
		client.get(PayActivity.this, url, header, params, null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				if (jsonObject != null) {
					int status = jsonObject.optInt("status");
					// Only status 0 is acted on: orderState 0 proceeds to payment, 1 reports the
					// order as already bought, and any other value reports it as no longer valid.
					// Any other status shows nothing.
					if (status == 0) {
						int stat = jsonObject.optJSONObject("data").optInt("orderState");
						if (stat == 0) {
							pay(v);
						} else if (stat == 1) {
							ToastUtils.show(PayActivity.this, "已购买");
						} else {
							ToastUtils.show(PayActivity.this, "订单已失效");
						}
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				// Network or server errors go to AsyncDownloadUtils.exceptionHandler, and no
				// payment starts.
				AsyncDownloadUtils.exceptionHandler(YiMeiApp.mAppContext, error);
			}
		 });
	}
	private void pay(View view) {
		// Counts the payment attempt before the provider is chosen.
		CountUtils.incCounterAsyn(1000, "", Count.DEVIEC_ID);
		// The launch bundle is stored on the view under the view's own id, so whatever receives
		// the view also receives the order extras.
		view.setTag(view.getId(), bundle);
		// Alipay is used only when its button is checked; if neither button is checked, WeChat Pay
		// is used.
		if (alipay.isChecked()) {
			new AliPay(this).ailpay(view);
		} else {
			new WxPay(this).wxPay(view);
		}
	}
	private RequestParams generateParameters() {
		long time = System.currentTimeMillis();
		Map<String, String>  signmap=new HashMap<>();
			// The signature covers orderID and the same timestamp sent as r, so the signed values
			// match the sent ones.
			signmap.put("orderID", "" + orderID);
			signmap.put("r", String.valueOf(time));

			String sign= OrderUtils.signParamMap("YOUR_SIGN_KEY", signmap);

			RequestParams params = new RequestParams();
		
			params.put("orderID", "" + orderID);
			params.put("r", String.valueOf(time));
			params.put("sign", sign);
		return params;
	}

	
	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the pay button each time the screen returns to the front.
		pay.setEnabled(true);
		Mofang.onResume(this, "优惠-支付订单");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from any request code counts as a finished payment: the result is forwarded to
		// the caller and this screen closes.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			this.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
