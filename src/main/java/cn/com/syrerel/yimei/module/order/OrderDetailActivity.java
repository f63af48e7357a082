/*
 * Shows the details of one order and lets the user pay for it or cancel it while it is still
 * unpaid. onCreate reads the launch extras, binds the views and then calls getData, which sends a
 * signed request for the order and, on success, stores the state, time, contacts and password list
 * and calls showData. If the server gives a positive number of minutes before the order expires, a
 * daemon Timer posts one message a minute to the main-thread handler, which counts that number
 * down and hides the pay bar at zero. Paying opens PayActivity with the order fields, and
 * cancelling asks for confirmation before sending the cancel request.
 */
package cn.com.syrerel.yimei.module.order;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.expandview.ExpandListView;
import cn.com.syrerel.widget.niftyDialog.NiftyDialogBuilder;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.HttpToObjectUtil;
import cn.com.syrerel.yimei.model.Order;
import cn.com.syrerel.yimei.model.OrderInfo;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.module.discount.DetailActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.OrderUtils;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.JsonHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.IntentUtils;
import com.velrelin.android.basic.Mofang;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 项目名称：yimei
 * 类描述：订单详情页面
 */
public class OrderDetailActivity extends CustomActionBarActivity implements View.OnClickListener {

    private ImageView imageView;
    private TextView mTitle;
    private TextView mPrize;
    private TextView mNum;
    private TextView mOrderTime;
    private TextView mPhone;
    private TextView tv_paid_contacts;
    private TextView mOrderNum;
    private TextView mfailureTime;
    private RelativeLayout ll_more;
    private LinearLayout mExceptionView;
    private ScrollView scrollView;
    private ProgressBar mProgressBar;
    private ExpandListView pwListView;
    private String orderTime;
    private String contacts;
    /**
     * Taken from the server response; showData shows the pay bar only when this is 0 and isSuccess
     * is false.
     */
    private int orderState = 0;
    private LinearLayout ll_pay;
    private TextView pay;
    private TextView valid;
    private TextView cancel;
    private int userTotalScore = 0;
    private int canUseScore = 0;
    /**
     * Minutes left before the order expires, taken from the server only when positive;
     * handleMessage then lowers it by one for each timer tick.
     */
    private int failureTime = 0;
    private String delayTime;
    private long failuereMins;
    private String imgurl;
    private String title;
    private String prizetotal;
    private LinearLayout llc_contacts;
    private LinearLayout ll_valid;
    private String orderId;
    private String orderNO;
    private String phone;
    private int total;
    private String activitiesID;
    private OrderInfo orderInfo;
    private Order.OrderItem orderItem;
    private PassWordAdapter passWordAdapter;
    /**
     * The same list instance is handed to PassWordAdapter in initView, so getData fills it in
     * place and then calls notifyDataSetChanged to redraw the list view.
     */
    private ArrayList<OrderInfo.OrderData.Info> pwList = new ArrayList<>();
    /**
     * Read from the launch extras with a default of false; when true, the pay bar stays hidden
     * even for an order in state 0.
     */
    private boolean isSuccess = false;

    protected DisplayImageOptions displayImageOptions;
    private ImageLoader imageloader;

    /***
     * 项目名称：yimei
     * 类描述：处理handler
     */
    private Handler handler = new Handler() {
        // Runs on the main thread because the Handler is created as a field while the activity is
        // being built, so it can touch views. The message content is ignored, and each message
        // counts as one elapsed minute: 3 becomes 2 and shows "2分钟后订单失效", while 1 becomes 0, which
        // hides both the countdown and the pay bar.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            failureTime = --failureTime;
            if (failureTime > 0) {
                mfailureTime.setText(failureTime + "分钟后订单失效");
            } else {
                mfailureTime.setVisibility(View.GONE);
                ll_pay.setVisibility(View.GONE);
            }

        }
    };
    /**
     * A daemon timer, so its thread does not keep the process alive.
     */
    private Timer timer = new Timer(true);
    /**
     * Set in onDestroy so that a response arriving after the screen closes does not schedule on a
     * cancelled Timer, which would throw IllegalStateException.
     */
    private boolean timerCancelled = false;

    /**
     * Runs on the timer thread, so it only sends an empty message and leaves every view change to
     * the handler.
     */
    private TimerTask task = new TimerTask() {
        public void run() {
            Message message = new Message();
            handler.sendMessage(message);
        }

    };

    /**
     * 类描述：实例化view 请求数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: getData needs orderId from initIntent, and its callbacks write into
        // the views that initView binds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("订单详情");
        actionBar.showLeftButton();
        initIntent();
        initView();
        getData();

    }

    @Override
    public void onClick(View v) {
        // A click on the exception view is a retry: it hides the error, shows the progress bar and
        // requests the order again.
        switch (v.getId()) {
            case R.id.rl_order_detail_more:
            	Bundle bundle = new Bundle();
            	// activitiesID arrives as a string extra and is parsed to int here, as it is in
            	// submitOrder.
            	bundle.putInt("activitiesID", Integer.valueOf(activitiesID));
            	bundle.putInt("type", 1);
            	bundle.putString("title", "优惠详情");
            	IntentUtils.startActivity(this, DetailActivity.class, bundle);
            	break;
            case R.id.tv_order_detail_cancle://取消订单
                // Records a counter event, then opens the confirmation dialog; the request itself
                // is only sent from that dialog.
                CountUtils.incCounterAsyn(1007, "", Count.DEVIEC_ID);
                setCancle();
                break;
            case R.id.tv_order_detail_pay:
                CountUtils.incCounterAsyn(1006, "", Count.DEVIEC_ID);
                submitOrder();
                break;
            case R.id.exceptionView:
                    mExceptionView.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    getData();
                break;
            default:
                break;
        }
    }

    /***
     * 类描述：接收intent传过来的值
     */
    private void initIntent() {
        // With no extras, every field keeps its default (null strings, 0 ints), and getInt also
        // returns 0 for any missing key.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            orderId = bundle.getString("orderId");
            prizetotal = bundle.getString("prizeTotal");
            total = bundle.getInt("total");
            orderNO = bundle.getString("orderNO");
            phone = bundle.getString("phone");
            imgurl = bundle.getString("imgUrl");
            activitiesID = bundle.getString("activitiesID");
            canUseScore = bundle.getInt("order_canusescore");
            isSuccess = bundle.getBoolean("isSuccess", false);
        }
    }

    /***
     * 类描述：请求订单详情数据
     */
    private void getData() {
        // The request carries the signed parameters from generateParameters and the session id;
        // HttpToObjectUtil turns the response into an OrderInfo.
        RequestParams params = generateParameters();
        String sessionId = AccountUtils.getLoginAccount(this).getSessionId();
        Map<String, String> headers = new HashMap<String, String>();
        if (null != sessionId && sessionId.length() > 0) {
            headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
        }
        String url = Urls.ORDER_INFO;
        HttpToObjectUtil.RequestT(this, url, OrderInfo.class, sessionId, params, null, new HttpToObjectUtil.HttpToObjectHelper() {
            @Override
            public void onSuccess(int statusCode, Object responseData) {
                super.onSuccess(statusCode, responseData);
                if (responseData != null && !"".equals(responseData)) {
                    orderInfo = (OrderInfo) responseData;
                    orderInfo.getData();
                    if (orderInfo != null && !"".equals(orderInfo)) {
                        // The countdown starts only for a positive value. The first tick comes
                        // after one minute because the starting value is already shown: a response
                        // of 15 shows 15 at once and 14 sixty seconds later.
                        if (orderInfo.getData().getFailureTime() > 0) {
                            failureTime = orderInfo.getData().getFailureTime();
                            mfailureTime.setText(orderInfo.getData().getFailureTime() + "分钟后订单失效");
                            // 每分钟刷新一次剩余时间
                            if (!timerCancelled) {
                                timer.schedule(task, 1000 * 60, 1000 * 60);
                            }
                        }
                        orderState = orderInfo.getData().getOrderState();
                        orderTime = orderInfo.getData().getOrderTime();
                        contacts = orderInfo.getData().getContacts();
                        if (orderInfo.getData().getPwd() != null) {
                            if (orderInfo.getData().getPwd().size() > 0) {
                                // The delay time is taken from the first password entry only.
                                delayTime = orderInfo.getData().getPwd().get(0).getDelayTime();
                                pwList.addAll(orderInfo.getData().getPwd());
                                passWordAdapter.notifyDataSetChanged();
                            }
                        }
                        if (orderInfo.getData().getUserTotalScore() > 0) {
                            userTotalScore = orderInfo.getData().getUserTotalScore();
                        }
                        showData();
                    }
                }
                // These visibility changes run on every success, even when the response holds no
                // usable data, so the loading state always ends.
                mExceptionView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Context context, Throwable error, String content) {
                // Shows the error view only when no order has been loaded yet.
                super.onFailure(context, content);
                showOrHideExceptionView();
            }
        });
    }

    /***
     * 类描述：订单详情参数
     */
    private RequestParams generateParameters() {
        // The millisecond timestamp goes into both the signed map and the sent parameters.
        long r = System.currentTimeMillis();
        // Both maps must carry the same userId, orderID and r values, or the sign sent with the
        // request would not match the other fields; a null orderId becomes the string "null" in
        // both.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", AccountUtils.getUserID(this));
        paramMap.put("orderID", orderId + "");
        paramMap.put("r", String.valueOf(r));
        String sign = OrderUtils.signParamMap("SIGN_KEY_PLACEHOLDER", paramMap);

        RequestParams params = new RequestParams();
        params.put("userId", AccountUtils.getUserID(this));
        params.put("orderID", orderId + "");
        params.put("r", String.valueOf(r));
        params.put("sign", sign);
        return params;
    }

    /**
     * 类描述：显示数据view
     */
    private void showData() {
        // Title, price, count, phone and image come from the launch extras, while contacts, order
        // time and state come from the server response.
        displayImageOptions = ImageLoaderOptionUtils.instanceOption(null);
        imageloader = ImageLoader.getInstance();
        imageloader.displayImage(imgurl, imageView, displayImageOptions);
        mTitle.setText(title);
        // The price string is shown with the 元 suffix, so a prizeTotal of "99" is shown as "99元".
        mPrize.setText(prizetotal + "元");
        mNum.setText(total + "");
        mPhone.setText(phone);
        if (!TextUtils.isEmpty(contacts)) {//如果联系人为空，则应隐藏联系人的tab
            llc_contacts.setVisibility(View.VISIBLE);
            tv_paid_contacts.setText(contacts);

        } else {
            llc_contacts.setVisibility(View.GONE);
        }
        mOrderNum.setText(orderId);
        mOrderTime.setText(orderTime);
        //0 未付款
        if (orderState == 0 && !isSuccess) {
        	ll_pay.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(this);
            pay.setOnClickListener(this);
            mfailureTime.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 类描述：初始化view
     */
    private void initView() {
        llc_contacts = (LinearLayout) findViewById(R.id.llc_contacts);
        mTitle = (TextView) findViewById(R.id.tv_order_title);
        mPrize = (TextView) findViewById(R.id.tv_pay_total_num);
        mNum = (TextView) findViewById(R.id.tv_order_num);
        mOrderTime = (TextView) findViewById(R.id.tv_paid_order_time);
        mTitle = (TextView) findViewById(R.id.tv_order_title);
        mOrderNum = (TextView) findViewById(R.id.tv_paid_order_num);
        mPhone = (TextView) findViewById(R.id.tv_paid_phone);
        tv_paid_contacts = (TextView) findViewById(R.id.tv_paid_contacts);
        imageView = (ImageView) findViewById(R.id.order_image);
        scrollView = (ScrollView) findViewById(R.id.order_layout);
        ll_more = (RelativeLayout) findViewById(R.id.rl_order_detail_more);
        ll_more.setOnClickListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
        mExceptionView = (LinearLayout) findViewById(R.id.exceptionView);
        pwListView = (ExpandListView) findViewById(R.id.lv_order_pwd);
        // The adapter is bound to pwList before any data arrives, and later loads update it
        // through that list.
        passWordAdapter = new PassWordAdapter(this, pwList);
        pwListView.setAdapter(passWordAdapter);
        cancel = (TextView) findViewById(R.id.tv_order_detail_cancle);
        pay = (TextView) findViewById(R.id.tv_order_detail_pay);
        ll_pay = (LinearLayout) findViewById(R.id.ll_order_detail_pay);
        mfailureTime = (TextView) findViewById(R.id.tv_order_valid_time);
        ll_valid = (LinearLayout) findViewById(R.id.ll_order_detail_valid);
        valid = (TextView) findViewById(R.id.tv_paid_valid);

        // The screen starts in the loading state, with only the progress bar visible until getData
        // finishes.
        mProgressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        mExceptionView.setOnClickListener(this);
    }


    /***
     * 类描述：支付需要参数
     */
    private void submitOrder() {
        // Builds the payment extras from the fields read at launch, with the needed score fixed at
        // 0 and the usable score passed through unchanged.
        Bundle bundle = new Bundle();
        bundle.putString("orderID", orderId);
        bundle.putString("orderNO", orderNO);
        bundle.putString("order_subject", title);
        bundle.putInt("order_count", total);
        bundle.putString("order_prize", prizetotal);
        bundle.putInt("order_needscore", 0);
        bundle.putString("order_phone", phone);
        bundle.putString("contacts", contacts);
        bundle.putInt("activitiesID", Integer.valueOf(activitiesID));
        bundle.putInt("order_canusescore", canUseScore);
        IntentUtils.startActivity(this, PayActivity.class, bundle);
    }

    /***
     * 类描述：取消订单
     */
    private void cancleOrder() {
        // Sends the same signed userId, orderID and timestamp set as getData, with a fresh
        // timestamp, and adds a Cookie header when a session id is present.
        RequestParams params = generateParameters();
        String sessionId = AccountUtils.getLoginAccount(this).getSessionId();
        Map<String, String> headers = new HashMap<String, String>();
        if (null != sessionId && sessionId.length() > 0) {
            headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
        }
        AsyncHttpClient.getHttpClientInstance().get(this, Urls.CANCEL_ORDER, headers, params, null,
                new JsonHttpResponseHandler() {
                    public void onSuccess(int code, JSONObject response) {
                        if (response != null) {
                            // A status of 0 counts as success, and any other status shows the
                            // failure toast. A null response shows nothing.
                            if (response.optInt("status") == 0) {
                                ToastUtils.show(getApplicationContext(), "取消订单成功");
                                // Posts a Message on the shared event bus with what set to 1 and
                                // then to 257, so that subscribed screens can react, and then
                                // closes this screen.
                                Message message = new Message();
                                message.what = 1;
                                BusProvider.getEventBusInstance().post(message);
                                message.what = 257;
                                BusProvider.getEventBusInstance().post(message);
                                finish();
                            } else {
                                ToastUtils.show(getApplicationContext(), "取消订单失败");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {

                                // A network failure gives the same toast as a non-zero status.
                                ToastUtils.show(getApplicationContext(), "取消订单失败");
                    }
                });
    }

    /***
     * 类描述：取消订单对话框
     */
    private void setCancle() {
        // Button 1 sends the cancel request and closes the dialog, and button 2 only closes it.
        final NiftyDialogBuilder mDialog = new NiftyDialogBuilder(this, R.style.dialog_untran, false);
        mDialog.withMessage("真的要取消订单？")
                .withButton1Text(getString(R.string.cancle))
                .withButton2Text("再考虑一下")
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancleOrder();
                        mDialog.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();

                    }
                })
                .show();
    }

    /**
     * 显示或隐藏异常界面
     */
    private void showOrHideExceptionView() {
        // If an earlier load succeeded, orderInfo is non-null and the content stays visible, so a
        // failed reload does not replace it with the error view.
        mProgressBar.setVisibility(View.GONE);
        if (orderInfo != null) {
            mExceptionView.setVisibility(View.GONE);
        }else{
            mExceptionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 类描述：关闭定时器
     */
    @Override
    public void onDestroy() {
        // Sets the flag before cancelling, so a late response skips scheduling on the stopped
        // Timer.
        super.onDestroy();
        timerCancelled = true;
        timer.cancel();

    }

    /**
     * 类描述：统计页面
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reports this page to the statistics library under a fixed page label; onPause closes
        // that page visit.
        Mofang.onResume(this, "我的-订单详情");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
}
