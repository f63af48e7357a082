/*
 * Shows the outcome of a payment from the extras its caller passed, lists other offers tied to the
 * same activity, and, for paid orders, polls the server for the order's use password. onCreate
 * reads the extras first, then starts the offer request, then binds views, so initView can copy
 * the extra fields into the TextViews. The offer request's callback fills the discountses list
 * that the adapter reads. The password lookup builds signed parameters and session headers once,
 * then execte re-posts itself through handler, with at most three requests one second apart. The
 * two bottom buttons either open the order detail or leave, depending on isSuccess.
 */
package cn.com.syrerel.yimei.module.order;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.ExpandListView;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.HttpToObjectUtil;
import cn.com.syrerel.yimei.json.JSONHelper;
import cn.com.syrerel.yimei.model.Discounts;
import cn.com.syrerel.yimei.model.ResponseData;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.module.discount.DetailActivity;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.OrderUtils;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.JsonHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.IntentUtils;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultActivity extends CustomActionBarActivity implements View.OnClickListener {
    private TextView tv_pay_success;
    private TextView tv_pay_result_project;
    private TextView tv_pay_result_phone;
    private TextView tv_pay_result_contacts;
    private TextView tv_pay_result_pwd;
    private LinearLayout ll_password;
    private TextView tv_show_myorder;
    private TextView tv_continue;

    private ExpandListView list_purchased;
    private PurchasedAdapter purchasedAdapter;
    /**
     * Same list instance the adapter holds, so adding to it and calling notifyDataSetChanged is
     * enough to refresh list_purchased.
     */
    private ArrayList<Discounts> discountses;
    /**
     * params and headers are built once in getUsePassWd and reused by every retry of execte, so
     * the signed timestamp does not change between tries.
     */
    private RequestParams params;
    private String sessionId;
    private Map<String, String> headers;
    private String contacts = "";
    private int activitiesID = 0;
    private String imgUrl = "";
    private String orderID = "";
    private String orderNO = "";
    private int count = 0;
    private String subject;
    private String phone;
    private String password;
    private String pay_price = "";
    /**
     * Page asked for by getData; replaced by the page number the server returns.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private String currentUrl = "";
    /**
     * Counts password requests: it starts at 1 and is bumped after each empty or status -1 answer,
     * and retrying stops once it passes 3, so a first, second and third failure move it to 2, 3
     * and 4, and only three requests go out.
     */
    private int executionCount = 1;
    /**
     * These defaults hold only when there are no extras; with extras, Bundle.getBoolean yields
     * false for a missing key, so a caller that omits isSuccess gets the failure layout.
     */
    private boolean isNeedMoney = true;
    private boolean isSuccess = true;//支付是否成功标识
    private int canUseScore = 0; //订单可使用的嘉币

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        // initIntent must run before initView, which copies subject, phone, contacts and password
        // into the views.
        initIntent();
        getData();
        initView();
        setListener();
        // Only paid orders ask the server for the password; otherwise the password passed in the
        // extras stays on screen.
        if (isNeedMoney)
            getUsePassWd();
    }

    private void incArticleCount() {
        CountUtils.incCounterAsyn(1001, "", Count.DEVIEC_ID);
    }

    private void initView() {
        discountses = new ArrayList<>();
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("支付订单");
        actionBar.showLeftButton();
        tv_pay_success = (TextView) findViewById(R.id.tv_pay_success);
        tv_pay_result_project = (TextView) findViewById(R.id.tv_pay_result_project);
        tv_pay_result_phone = (TextView) findViewById(R.id.tv_pay_result_phone);
        tv_pay_result_contacts = (TextView) findViewById(R.id.tv_pay_result_contacts);
        tv_pay_result_pwd = (TextView) findViewById(R.id.tv_pay_result_pwd);
        ll_password = (LinearLayout) findViewById(R.id.ll_password);
        tv_show_myorder = (TextView) findViewById(R.id.tv_show_myorder);
        tv_continue = (TextView) findViewById(R.id.tv_continue);
        list_purchased = (ExpandListView) findViewById(R.id.list_purchased);
        purchasedAdapter = new PurchasedAdapter(this, discountses);
        list_purchased.setAdapter(purchasedAdapter);
        list_purchased.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records counter 972 with the detail URL of the tapped offer before opening
                // DetailActivity for its activitiesID with type 1.
                CountUtils.incCounterAsyn(972, Urls.DISCOUNT_DETAIL + "activitiesID=" + discountses.get(position).getActivitiesID() + "&ad=80", Count.DEVIEC_ID);

                Bundle bundle = new Bundle();
                bundle.putInt("activitiesID", discountses.get(position).getActivitiesID());
                bundle.putInt("type", 1);
                bundle.putString("title", "优惠详情");
                IntentUtils.startActivity(PayResultActivity.this, DetailActivity.class, bundle);
            }
        });
        tv_pay_result_project.setText(subject);
        tv_pay_result_phone.setText(phone);
        tv_pay_result_contacts.setText(contacts);
        tv_pay_result_pwd.setText(password);
        // The failure layout hides the password row and relabels the continue button, whose click
        // then just finishes this screen to go back to payment.
        if (isSuccess) {
            tv_pay_success.setText("购买成功");
            tv_pay_success.setTextColor(getResources().getColor(R.color.find_project_choose));
            tv_pay_success.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.pay_ok), null, null, null);
        } else {
            tv_pay_success.setText("很遗憾，付款失败");
            tv_pay_success.setTextColor(getResources().getColor(R.color.text_lightgray));
            tv_pay_success.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.pay_error), null, null, null);
            ll_password.setVisibility(View.GONE);
            tv_pay_result_pwd.setVisibility(View.GONE);
            tv_continue.setText("    继续支付    ");
        }
    }

    private void setListener() {
        tv_show_myorder.setOnClickListener(this);
        tv_continue.setOnClickListener(this);
    }


    private void initIntent() {
        // With no extras, every field keeps its initial value, so activitiesID stays 0 in the
        // offer request.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            subject = bundle.getString("order_subject");
            phone = bundle.getString("order_phone");
            contacts = bundle.getString("contacts");
            password = bundle.getString("password");
            activitiesID = bundle.getInt("activitiesID");
            imgUrl = bundle.getString("imgUrl");
            orderID = bundle.getString("orderID");
            orderNO = bundle.getString("orderNO");
            count = bundle.getInt("order_count");
            pay_price = bundle.getString("pay_price");
            isNeedMoney = bundle.getBoolean("isNeedMoney");
            isSuccess = bundle.getBoolean("isSuccess");
            canUseScore = bundle.getInt("order_canusescore");
        }
    }

    private void getData() {
        // buyOther=1 together with activitiesID asks for other offers related to this order's
        // activity, one page of pageSize items.
        currentUrl = Urls.DISCOUNT_LIST_URL + "pageNo=" + pageNo + "&pageSize=" + pageSize + "&buyOther=1&activitiesID=" + activitiesID;
        HttpToObjectUtil.RequestT(this, currentUrl, ResponseData.class, null, new HttpToObjectUtil.HttpToObjectHelper() {
            @Override
            public void onSuccess(int statusCode, Object responseBody) {
                super.onSuccess(statusCode, responseBody);
                // Guards a null or empty body before the cast to ResponseData.
                if (responseBody != null && !responseBody.equals("")) {
                    ResponseData mResponseData = (ResponseData) responseBody;
                    pageNo = mResponseData.getPageNo();
                    // The data payload is turned back into a JSON string and parsed into
                    // Discounts; a null list adds nothing, but the adapter is still notified.
                    ArrayList<Discounts> discountses_list = JSONHelper.getList(JSONHelper.getStringFromObject(mResponseData.getData()), Discounts.class);
                    if (discountses_list != null) {
                        discountses.addAll(discountses_list);
                    }
                    purchasedAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Context context, Throwable error, String content) {
                super.onFailure(context, error, content);
            }
        });
    }

    /**
     * 支付成功后, 调用查询密码接口
     */
    private void getUsePassWd() {
        params = generateParameters();
        sessionId = AccountUtils.getLoginAccount(this).getSessionId();
        headers = new HashMap<>();
        // The session cookie is only attached when a non-empty session id exists; otherwise the
        // request goes out without it.
        if (sessionId != null && sessionId.length() > 0) {
            headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
        }
        execte();
    }

    /**
     * Created while the Activity is constructed on the main thread, so retries posted here run on
     * that thread and may update views.
     */
    private Handler handler = new Handler();

    private void execte() {
        AsyncHttpClient.getHttpClientInstance().get(this, Urls.GET_USER_PASSWORD, headers, params, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response != null) {
                    // A status of -1 counts as a failed try, like an answer without a password.
                    if (response.optInt("status") == -1) {
                        executionCount++;
                        //重试3次，时间间隔1s
                        if (executionCount > 3) {
                            tv_pay_result_pwd.setText("请留意短信");
                        } else {
                            handler.postDelayed(reGetPwRunnaable, 1000);
                        }
                        return;
                    } else {
                        try {
                            JSONObject dataObj = response.optJSONObject("data");
                            // A missing data object leads to a null password and the retry path; a
                            // data object without a password key throws JSONException, which is
                            // only logged, with no retry and the text left as it was.
                            String passwords = dataObj == null ? null : dataObj.getString("password");
                            if (passwords == null || "".equals(passwords) || passwords.length() == 0) {
                                executionCount++;
                                //重试3次，时间间隔1s
                                if (executionCount > 3) {
                                    tv_pay_result_pwd.setText("请留意短信");
                                } else {
                                    handler.postDelayed(reGetPwRunnaable, 1000);
                                }
                                return;
                            }
                            // Strips brackets and splits on commas; one code shows as is, two as
                            // "a,b", and three or more as the first two plus "...", so
                            // "[111,222,333]" becomes "111,222...". "[]" becomes a single empty
                            // entry and shows empty text.
                            passwords = passwords.replaceAll("\\[", "").replaceAll("]", "");
                            String[] pwStr = passwords.split(",");
                            String password = "";
                            for (int i = 0; i < pwStr.length; i++) {
                                String tempPw = pwStr[i];
                                if(pwStr.length == 1){
                                    password = tempPw;
                                } else if(pwStr.length == 2){
                                    if(i==0){
                                        password = tempPw + ",";
                                    } else{
                                        password = password + tempPw;
                                    }
                                }else{
                                    if (i == 0) {
                                        password = tempPw + ",";
                                    } else if (i == 1) {
                                        password = password + tempPw;
                                    } else if (i == 2) {
                                        password = password + "...";
                                        break;
                                    }
                                }
                            }
                            tv_pay_result_pwd.setText(password);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A network failure does not retry, so the password from the extras stays shown.
                super.onFailure(error, content);
            }
        });
    }

    /**
     * Re-enters execte with the same params and headers; executionCount keeps its value across
     * these calls.
     */
    private Runnable reGetPwRunnaable = new Runnable() {
        @Override
        public void run() {
            execte();
        }
    };

    /**
     * Signs orderID with the current millisecond time r through OrderUtils.signParamMap and sends
     * both values with the sign; a null orderID is sent as "null".
     */
    private RequestParams generateParameters() {
        RequestParams params = null;
        long r = System.currentTimeMillis();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("orderID", "" + orderID);
        paramMap.put("r", String.valueOf(r));
        String sign = OrderUtils.signParamMap("SIGN_KEY_PLACEHOLDER", paramMap);
        params = new RequestParams();
        params.put("orderID", "" + orderID);
        params.put("r", String.valueOf(r));
        params.put("sign", sign);
        return params;
    }


    @Override
    public void onBackPressed() {
        // Only success returns RESULT_OK; after a failure the caller gets the default
        // RESULT_CANCELED.
        if (isSuccess) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_show_myorder:
                // Keys here differ from this screen's own extras (orderId, prizeTotal, total,
                // activitiesID as a string), matching what OrderDetailActivity reads.
                Bundle bundle = new Bundle();
                bundle.putString("title", subject);
                bundle.putString("prizeTotal", "" + pay_price);
                bundle.putInt("total", count);
                bundle.putString("orderNO", orderNO);
                bundle.putString("orderId", "" + orderID);
                bundle.putString("phone", phone);
                bundle.putString("imgUrl", imgUrl);
                bundle.putString("activitiesID", "" + activitiesID);
                bundle.putInt("order_canusescore", canUseScore);
                bundle.putBoolean("isSuccess", isSuccess);
                IntentUtils.startActivity(this, OrderDetailActivity.class, bundle);
                break;
            case R.id.tv_continue:
                // After success, Env.CallBackToDiscount is set before opening the main tab; after
                // failure, finishing returns to the paying screen, which WxPay leaves open in that
                // case.
                if (isSuccess) {
                    Env.CallBackToDiscount = true;
                    IntentUtils.startActivity(this, YimeiMainTabActivity.class, null);
                } else {
                    finish();
                }

                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics page name and counter follow the outcome, 1001 for success and 1002 for
        // failure, and are recorded on every resume, paired with Mofang.onPause.
        if (isSuccess) {
            Mofang.onResume(this, "优惠-支付成功");
            CountUtils.incCounterAsyn(1001, "", Count.DEVIEC_ID);
        } else {
            Mofang.onResume(this, "优惠-支付失败");
            CountUtils.incCounterAsyn(1002, "", Count.DEVIEC_ID);
        }
    }


}
