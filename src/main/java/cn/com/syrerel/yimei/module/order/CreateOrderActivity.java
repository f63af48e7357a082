/*
 * Builds the order-confirmation screen for one article passed in the launching intent. It shows
 * the unit price and points, lets the user set a quantity, phone and contact name, and can offset
 * part of the price with points. Text watchers keep the shared totals (pur_count, lastPrice,
 * lastScore, totalPayPrice) current. Submitting validates the input, then sends a signed
 * availability check. If that allows it, a signed create-order request follows, and its result
 * opens either the pay screen or the pay-result screen. isCommitting, isCreatingOrder and the
 * submit button's enabled state together block a second submission while a request is in flight.
 */
package cn.com.syrerel.yimei.module.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.HttpToObjectUtil;
import cn.com.syrerel.yimei.model.Account;
import cn.com.syrerel.yimei.model.ArticleModel;
import cn.com.syrerel.yimei.model.CreateOrder;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.AsyncDownloadUtils;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.FloatUtil;
import cn.com.syrerel.yimei.utils.OrderUtils;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.IntentUtils;
import com.velrelin.android.basic.Mofang;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the submit, plus and minus views in one switch. The points switch gets its own
 * listener in setListener.
 */
public class CreateOrderActivity extends CustomActionBarActivity  implements View.OnClickListener{
    //签名密钥
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    private EditText ed_orderNum,et_order_phone, et_creatrorder_contacts;
    private TextView tv_title, tv_price_total,submit,tv_orderLimit,tv_unitPrice,tv_score_hint,tv_other_pay;
    private View view_line3,view_line4;
    private ImageView iv_num_minus, iv_num_add,switch_score;
    private RelativeLayout rl_score,rl_pay;

    /**
     * Money price for a single unit, rounded to two decimals. It comes from the front money when
     * that is positive, otherwise from the discount price, and stays 0 when neither is set.
     */
    private float unitPrize = 0;
    private int pur_count =0;   //购买数量
    private int needScore = 0;  //兑换所需积分
    /**
     * Totals for the current quantity: lastPrice is unitPrize × pur_count and lastScore is
     * needScore × pur_count. countLastPrice recomputes both.
     */
    private float lastPrice = 0;
    private int lastScore = 0;
    /**
     * Amounts after the optional points offset, computed by countTotalPay and shown in
     * tv_other_pay.
     */
    private float totalPayPrice = 0; //实际需支付的钱数
    private int totalPayScore = 0; //实际需支付的积分
    private boolean isUseScore = false; //是否使用积分支付的标示
    private String phoneNum ="";
    private String contacts = "";
    private Intent intent ;
    private ArticleModel articleModel;
    /**
     * Upper bound for the plus button. It is the smaller of the per-account limit and the
     * remaining stock, or just the remaining stock when there is no per-account limit.
     */
    private int canPurchaseMaxNum = 0;
    private int activitiesID = 0;
    /**
     * True when the per-account limit, not the remaining stock, sets canPurchaseMaxNum.
     */
    private boolean fromLimitTag = false;
    private boolean isSecKill = false;
    private String phone = "";

    /**
     * Set when a submission starts. Each response path, and each validation failure, clears it
     * together with re-enabling the submit button.
     */
    private boolean isCommitting = false;//防止重复提交订单

    /**
     * True while the create-order request is pending, so the availability check's onFinish does
     * not re-enable the submit button too early.
     */
    private boolean isCreatingOrder = false;

    /**
     * Time of the last accepted submission, compared against a 1000 ms window in onClick.
     */
    private long clickTime = 0;//点击提交订单时间

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_order);
        intent = getIntent();
        if (intent != null){
            // When no article extra is present, articleModel stays null and initData leaves every
            // view at its layout defaults.
            if (intent.getSerializableExtra("article") != null && !"".equals(intent.getSerializableExtra("article"))){
                articleModel = (ArticleModel) intent.getSerializableExtra("article");
                //总数和剩余数都为0时，视为不限数量
                if (articleModel.getTotal() == 0 && articleModel.getSurplusTotal() == 0){
                    // Both counts at 0 means no stock limit. The surplus is raised to a large
                    // number so that every later comparison against getSurplusTotal passes, for
                    // example a quantity of 50 against a surplus of 10000000.
                    articleModel.setSurplusTotal(10000000);
                }
            }
            // The seckill flag only changes which sold-out message optionBuy shows.
            isSecKill = intent.getBooleanExtra("isSecKill", false);
            if (!TextUtils.isEmpty(intent.getStringExtra("phone"))) {
                phone = intent.getStringExtra("phone");
            }
            if (!TextUtils.isEmpty(intent.getStringExtra("contacts"))) {
                contacts = intent.getStringExtra("contacts");
            }
        }
        // initView must run first because initData writes into the views it finds. setListener
        // runs last, so the setText calls inside initData do not fire the watchers and their
        // validation toasts.
        initView();
        initData();
        setListener();
    }

    private void initView() {
        view_line3 = findViewById(R.id.view_line3);
        view_line4 = findViewById(R.id.view_line4);
        rl_score = (RelativeLayout) findViewById(R.id.rl_score);
        rl_pay = (RelativeLayout) findViewById(R.id.rl_pay);
        tv_orderLimit = (TextView) findViewById(R.id.tv_createorder_limit);
        tv_unitPrice = (TextView) findViewById(R.id.tv_createorder_unitprice);
        ed_orderNum = (EditText) findViewById(R.id.tv_createorder_count_num);
        et_order_phone = (EditText) findViewById(R.id.et_creatrorder_phone);
        et_creatrorder_contacts = (EditText) findViewById(R.id.et_creatrorder_contacts);
        tv_title = (TextView) findViewById(R.id.tv_order_subject);
        tv_price_total = (TextView) findViewById(R.id.tv_createorder_price_total);
        iv_num_minus = (ImageView) findViewById(R.id.iv_createorder_minus);
        iv_num_add = (ImageView) findViewById(R.id.iv_createorder_add);
        tv_score_hint = (TextView) findViewById(R.id.createorder_score_hint);
        tv_other_pay = (TextView) findViewById(R.id.tv_createorder_pay);
        switch_score = (ImageView) findViewById(R.id.switch_score);
        // actionBar is provided by the CustomActionBarActivity base class.
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("提交订单");
        actionBar.showLeftButton();
        submit = (TextView) findViewById(R.id.tv_order_submit);
        submit.setOnClickListener(this);
    }

    /**
     * 隐藏积分信息
     */
    private void hideView(){
        // Called from initData when the article offers no usable points, so the points rows and
        // their separators disappear.
        view_line3.setVisibility(View.GONE);
        view_line4.setVisibility(View.GONE);
        rl_score.setVisibility(View.GONE);
        rl_pay.setVisibility(View.GONE);
    }

    private void setListener() {
        iv_num_minus.setOnClickListener(this);
        iv_num_add.setOnClickListener(this);
        //积分换算按钮
        switch_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and the switch image, then recomputes the payable amount.
                // countTotalPay may turn the flag back off and reset the image when there are not
                // enough points.
                isUseScore = !isUseScore;
                if (isUseScore){
                    switch_score.setImageResource(R.mipmap.swich_on);
                }else {
                    switch_score.setImageResource(R.mipmap.swich_off);
                }
                countTotalPay(isUseScore);
            }
        });
        et_order_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validation waits until at least 11 characters are typed, the shortest length the
                // phone pattern accepts, so no toast appears while the number is still incomplete.
                if (s != null && s.length() > 10) {
                    validatePhone();
                }
            }
        });
        //联系人输入时校验
        et_creatrorder_contacts.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty input is checked here. Clearing the field shows no toast until
                // submit calls validateContacts again.
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    validateContacts();
                }
            }
        });
        //购买数量变化时重新校验并计算价格
        ed_orderNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The three calls must run in this order. validateCount stores pur_count,
                // countLastPrice derives lastPrice and lastScore from it, and countTotalPay reads
                // those.
                if (s != null && !TextUtils.isEmpty(s.toString()) && articleModel != null) {
                    validateCount();
                    countLastPrice();
                    countTotalPay(isUseScore);
                }
            }
        });
    }


    /**
     * 验证购买数量
     */
    private boolean validateCount() {
        // Returns true only for a whole number from 1 up to the allowed maximum. Along the way it
        // updates the plus and minus button states and stores the parsed value in pur_count.
        boolean tag = false;
        String countStr = ed_orderNum.getText().toString();
        if (countStr == null || countStr.equals("")) {
            ToastUtils.show(this, "请输入购买数量");
        } else {
            tag = true;

            //1-9开头的正整数
            String regExp = "^\\+?[1-9][0-9]*$";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(countStr);
            if (!m.matches()) {
                tag = false;
                ToastUtils.show(this, "输入数量不合法，请重新输入");
            }

            int maxCount;
            int tempCount;
            try {
                // Integer.valueOf also accepts "+5". A digit string too long for an int, such as
                // "99999999999", passes the pattern but throws here. The method then returns
                // false, and the toast is skipped when the pattern check already showed one.
                tempCount = Integer.valueOf(countStr);
            } catch (NumberFormatException e) {
                if (tag) {
                    ToastUtils.show(this, "输入数量不合法，请重新输入");
                }
                return false;
            }
            //判断输入的数量是否超过了最大限购数量
            if (articleModel.getCanBuyTotal() > 0){
                if (articleModel.getCanBuyTotal() < articleModel.getSurplusTotal()){
                    if (tempCount > articleModel.getCanBuyTotal()) {
                        tag = false;
                        ToastUtils.show(this, "输入数量超过限购数量，请重新输入");
                    }
                }else {
                    if (tempCount > articleModel.getSurplusTotal()) {
                        tag = false;
                        ToastUtils.show(this, "输入数量超过剩余数量，请重新输入");
                    }
                }
                maxCount = Math.min(articleModel.getCanBuyTotal(), articleModel.getSurplusTotal());
            }else {
                if (tempCount > articleModel.getSurplusTotal()) {
                    tag = false;
                    ToastUtils.show(this, "输入数量超过剩余数量，请重新输入");
                }
                maxCount = articleModel.getSurplusTotal();
            }

            //判断输入的数量是否需要激活“+”或“-”号
            if (tempCount == 0 || tempCount == 1){
                iv_num_minus.setEnabled(false);
                iv_num_minus.setImageResource(R.mipmap.btn_order_minus_enable);
                if (maxCount > 1){
                    iv_num_add.setEnabled(true);
                    iv_num_add.setImageResource(R.mipmap.btn_order_add_normal);
                }else {
                    iv_num_add.setEnabled(false);
                    iv_num_add.setImageResource(R.mipmap.btn_order_add_enable);
                }
            }else {
                if (tempCount >= maxCount){
                    iv_num_minus.setEnabled(true);
                    iv_num_minus.setImageResource(R.mipmap.btn_order_minus_normal);
                    iv_num_add.setEnabled(false);
                    iv_num_add.setImageResource(R.mipmap.btn_order_add_enable);
                }else {
                    iv_num_minus.setEnabled(true);
                    iv_num_add.setEnabled(true);
                    iv_num_minus.setImageResource(R.mipmap.btn_order_minus_normal);
                    iv_num_add.setImageResource(R.mipmap.btn_order_add_normal);
                }
            }
            // pur_count takes the parsed value even when tag is false because of a limit, so the
            // totals follow the number that was typed.
            pur_count = tempCount;
        }
        return tag;
    }

    /**
     * 验证手机号码
     * @return
     */
    private boolean validatePhone(){
        boolean tag = false;
        // Also stores the typed text in phoneNum, which createOrder and submitOrder send onward.
        phoneNum = et_order_phone.getText().toString();
        if (phoneNum == null || phoneNum.equals("")){
            ToastUtils.show(this, "请输入接收消费密码的手机号");
        }else {
            //1开头，第二位为3-8
            String regExp = "^[1][3-8]+\\d{9}";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(phoneNum);
            if (!m.matches()){
                ToastUtils.show(this, "请输入正确的手机号");
            }else {
                tag = true;
            }
        }
        return tag;
    }


    /**
     * 验证联系人
     * @return
     */
    private boolean validateContacts() {
        boolean tag = false;
        // Stores the trimmed name in contacts, the value createOrder encodes and sends.
        contacts = et_creatrorder_contacts.getText().toString().trim();
        if (contacts == null || contacts.equals("")) {
            ToastUtils.show(this, "请告诉我们你的称呼，以便我们的客服人员更好为你服务");
        } else {
            //10个字符以内的中英文
            String regExp = "^[a-zA-Z\\s\\u4e00-\\u9fa5]{0,10}";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(contacts);
            if (!m.matches()) {
                tag = false;
                ToastUtils.show(this, "请输入10个字符以内的中英文称呼");
            }else {
                tag = true;
            }
        }
        return tag;
    }

    private void initData(){
        if (articleModel != null) {
            // Example: a limit of 3 with 10 left gives canPurchaseMaxNum 3 and fromLimitTag true.
            // A limit of 0, or a limit of 10 with 3 left, gives 3 from the stock and fromLimitTag
            // false.
            if (articleModel.getCanBuyTotal() > 0){
                if (articleModel.getCanBuyTotal() < articleModel.getSurplusTotal()){
                    canPurchaseMaxNum = articleModel.getCanBuyTotal();
                    fromLimitTag = true;
                }else {
                    canPurchaseMaxNum = articleModel.getSurplusTotal();
                    fromLimitTag = false;
                }
            }else {
                canPurchaseMaxNum = articleModel.getSurplusTotal();
                fromLimitTag = false;
            }

            tv_title.setText(articleModel.getTitle());
            // A positive front money wins, otherwise the discount price is used. For example,
            // front money "0" with discount "99.5" gives unitPrize 99.5.
            if (articleModel.getFrontMoney() != null && !"".equals(articleModel.getFrontMoney())){
                if (Float.valueOf(articleModel.getFrontMoney()) > 0){
                    unitPrize = FloatUtil.format(Float.valueOf(articleModel.getFrontMoney()), 2);
                }else if (articleModel.getDiscountPrice()!=null && !"".equals(articleModel.getDiscountPrice())){
                    unitPrize = FloatUtil.format(Float.valueOf(articleModel.getDiscountPrice()), 2);
                }
            }else if (articleModel.getDiscountPrice()!=null && !"".equals(articleModel.getDiscountPrice())){
                unitPrize = FloatUtil.format(Float.valueOf(articleModel.getDiscountPrice()), 2);
            }

            // The starting totals assume a quantity of 1, matching the default the quantity field
            // gets below.
            lastPrice = unitPrize;
            totalPayPrice = lastPrice;
            String totalPrice;  //单位+积分文本
            // The unit label combines money and points only when both are positive, for example
            // "99.5元+10积分". Otherwise it shows just the points or just the money.
            if (articleModel.getNeedScore() > 0){
                needScore = articleModel.getNeedScore();
                lastScore = needScore;
                totalPayScore = lastScore;
                if (unitPrize > 0){
                    totalPrice = unitPrize + "元" + "+" + articleModel.getNeedScore() + "积分";
                    tv_unitPrice.setText(totalPrice);
                }else {
                    totalPrice = articleModel.getNeedScore() + "积分";
                    tv_unitPrice.setText(totalPrice);
                }
            }else{
                totalPrice = unitPrize + "元";
                tv_unitPrice.setText(totalPrice);
            }

            if (articleModel.getCanBuyTotal() > 0){
                tv_orderLimit.setVisibility(View.VISIBLE);
                tv_orderLimit.setText(Html.fromHtml("每个帐号仅能购买<font color='red'>" + articleModel.getCanBuyTotal() + "</font>份"));
                // A per-account limit of one locks the quantity field and both buttons.
                if (articleModel.getCanBuyTotal() == 1){
                    ed_orderNum.setEnabled(false);
                    iv_num_minus.setEnabled(false);
                    iv_num_add.setEnabled(false);
                    iv_num_minus.setImageResource(R.mipmap.btn_order_minus_enable);
                    iv_num_add.setImageResource(R.mipmap.btn_order_add_enable);
                }
            }

            // With at most one unit left, the quantity is fixed at 1, or at 0 when sold out, and
            // cannot be edited.
            if (articleModel.getSurplusTotal() <= 1){
                iv_num_minus.setEnabled(false);
                iv_num_add.setEnabled(false);
                iv_num_minus.setImageResource(R.mipmap.btn_order_minus_enable);
                iv_num_add.setImageResource(R.mipmap.btn_order_add_enable);
                ed_orderNum.setEnabled(false);
                if (articleModel.getSurplusTotal() == 1){
                    ed_orderNum.setText("1");
                }else {
                    ed_orderNum.setText("0");
                }

            }else {
                //默认1件起购
                ed_orderNum.setText("1");
            }
            ed_orderNum.setSelection(ed_orderNum.getText().length());
            // The minus button is always disabled at start, because the quantity begins at its
            // minimum.
            iv_num_minus.setEnabled(false);
            iv_num_minus.setImageResource(R.mipmap.btn_order_minus_enable);
            // Parses the text just set above, which is always "0" or "1" here, so the parse cannot
            // fail. Listeners are not attached yet, so no watcher runs.
            pur_count = Integer.valueOf(ed_orderNum.getText().toString());


            tv_price_total.setText(totalPrice);

            //积分换算
            if (articleModel.getCanUseScore() > 0 && articleModel.getTotalScore() > articleModel.getCanUseScore()){
                switch_score.setEnabled(true);
                tv_score_hint.setText(Html.fromHtml("现有积分"+articleModel.getTotalScore()
                        +", 本活动可用"+articleModel.getCanUseScore()+"积分, 可抵<font color='red'>" + articleModel.getCanUseScore() +"</font>元"));
            }else {
                switch_score.setEnabled(false);
                tv_score_hint.setText("本活动不支持使用积分");
                hideView();
            }
            tv_other_pay.setText(totalPrice);
            // When sold out, both totals show 0 instead of the single-unit price computed above.
            if (articleModel.getSurplusTotal() < 1){
                tv_price_total.setText("0元");
                tv_other_pay.setText("0元");
            }

            // The account's phone is the default, and a phone passed in the intent overrides it
            // when present.
            Account account = AccountUtils.getLoginAccount(this);
            if (account.getPhoneNum() != null && !"".equals(account.getPhoneNum())){
                phoneNum = account.getPhoneNum();
                et_order_phone.setText(phoneNum);
            }

            if (!TextUtils.isEmpty(phone)){
                phoneNum =phone;
                et_order_phone.setText(phone);
            }

            if (!TextUtils.isEmpty(contacts)){
                et_creatrorder_contacts.setText(contacts);
            }

        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_order_submit:
                //防止点击速度过快，导致下订单接口调用两次的 第一层措施
                submit.setEnabled(false);
                if (!isCommitting) {
                    isCommitting = true;
                    //验证输入的正确性
                    if (validateParameter()){
                        //防止点击速度过快，导致下订单接口调用两次的 第二层措施
                        long currentTime = System.currentTimeMillis();
                        // Second guard: a submission is accepted only when more than 1000 ms have
                        // passed since the last accepted one.
                        if (currentTime - clickTime > 1000) {
                            clickTime = currentTime;
                            //秒杀或限购
                            quickBuy();
                        } else {
                            ToastUtils.show(this, "点击太快哦！", Toast.LENGTH_LONG);
                            isCommitting = false;
                            submit.setEnabled(true);
                        }
                    }else{
                        isCommitting = false;
                        submit.setEnabled(true);
                    }
                }
                break;
            case R.id.iv_createorder_add:
                onAddListener();
                break;
            case R.id.iv_createorder_minus:
                onMinusListener();
                break;
            default:
                break;

        }
    }

    /**
     * 验证输入的参数的正确性
     */
    private boolean validateParameter(){
        // Checks run in a fixed order (count, phone, points, contact name) and stop at the first
        // failure, so the user sees the toast for only one problem at a time.
        boolean tag = false;
        boolean isNumLegal = validateCount();
        if (isNumLegal){
            boolean isPhoneLegal = validatePhone();
            if (isPhoneLegal){
                boolean isScoreLegal = validateScore();
                if (isScoreLegal){
                    boolean isContactsLegal = validateContacts();
                    if (isContactsLegal) {
                        tag = true;
                    }

                }
            }
        }

        return tag;
    }

    /**
     * 验证积分是否够用
     */
    private boolean validateScore(){
        boolean tag = false;
        if (isUseScore){
            // With points switched on, the user must cover both the quantity's required points and
            // the offset. For example, 500 held ≥ 300 required + 100 offset passes. With points
            // off, only the required points must be held.
            if (articleModel.getTotalScore() >= (articleModel.getCanUseScore() + lastScore)){
                tag = true;
            }else {
                ToastUtils.show(this, "积分不够用");
            }
        }else {
            if (articleModel.getTotalScore() >= lastScore){
                tag = true;
            }else {
                ToastUtils.show(this, "积分不够用");
            }
        }
        return tag;
    }

    /**
     * 秒杀或者限购
     */
    private void quickBuy(){
        // Availability check for the activity, sent before any order is created.
        RequestParams params = generateParameters();
        Map<String, String> clientHeaderMap = new HashMap<>();
        // The session is passed as a cookie taken from the logged-in account.
        clientHeaderMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + AccountUtils.getLoginAccount(this).getSessionId());
        AsyncHttpClient.getHttpClientInstance().post(this, Urls.QUICK_BUY, clientHeaderMap, params, null, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(final String content) {
                super.onSuccess(content);
                if (content != null) {
                    try {
                        if (!"".equals(content)) {
                            JSONObject jsonObject = new JSONObject(content);
                            int status = jsonObject.optInt("status");
                            // Status 0 carries a type code plus stock figures that optionBuy acts
                            // on. Any other status shows the server's message and re-enables
                            // submission.
                            if (status == 0) {
                                int type = Integer.valueOf(jsonObject.optString("type"));
                                int surplusTotal = Integer.valueOf(jsonObject.optString("surplusTotal"));
                                int total = jsonObject.optInt("total");
                                optionBuy(type, surplusTotal, total);
                            }else {
                                ToastUtils.show(CreateOrderActivity.this, jsonObject.optString("msg"));
                                isCommitting = false;
                                submit.setEnabled(true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isCommitting = false;
                        submit.setEnabled(true);
                    }
                }
            }


            @Override
            public void onFinish() {
                super.onFinish();
                // The guard is skipped while a create-order request is pending, so that request's
                // own callbacks decide when submission becomes possible again.
                if (!isCreatingOrder) {
                    isCommitting = false;
                    submit.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                AsyncDownloadUtils.exceptionHandler(CreateOrderActivity.this, error);
                isCommitting = false;
                submit.setEnabled(true);
            }
        });
    }

    /**
     * Acts on the type code from the availability check. Only type 0 with stock remaining goes on
     * to create the order. Every other branch re-enables submission and may show a dialog.
     */
    private void optionBuy(int type, int surplusTotal, int total){
        switch (type) {
            case 0: //限购成功
                // Zero stock together with a positive total means sold out. A total of 0 counts as
                // unlimited stock, so in that case the order still goes ahead.
                if (surplusTotal == 0 && total > 0) {//已售空
                    isCommitting = false;
                    submit.setEnabled(true);
                    if (isSecKill){
                        new AlertDialog.Builder(CreateOrderActivity.this)
                                .setMessage("亲，手慢了点，秒杀被抢光")
                                .setPositiveButton("确定", null).show();
                    } else {
                        new AlertDialog.Builder(CreateOrderActivity.this)
                                .setMessage("亲，来晚了，活动已售空")
                                .setPositiveButton("确定", null).show();
                    }
                } else {
                    // Also increments counter 999 with the device-id key through CountUtils.
                    createOrder();
                    CountUtils.incCounterAsyn(999, "", Count.DEVIEC_ID);
                }

                break;

            case 1: //已有未支付的订单
                isCommitting = false;
                submit.setEnabled(true);
                new AlertDialog.Builder(CreateOrderActivity.this)
                        .setMessage("亲，您已经提交过订单了，但还没有支付哦，快来支付吧以免优惠被抢光")
                        .setPositiveButton("好，知道了", null)
                        .setNegativeButton("去支付", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                IntentUtils.startActivity(CreateOrderActivity.this, OrderActivity.class, null);
                            }
                        }).show();
                break;
            case 2: //超出限购数量
                isCommitting = false;
                submit.setEnabled(true);
                new AlertDialog.Builder(CreateOrderActivity.this)
                        .setMessage("亲，您的抢购超过限额了，请把机会留给其他小伙伴吧")
                        .setPositiveButton("好，知道了", null)
                        .setNegativeButton("查看我的订单", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                IntentUtils.startActivity(CreateOrderActivity.this, OrderActivity.class, null);
                            }
                        }).show();
                break;
            case 3: //有用户未付款，暂时无法购买
                isCommitting = false;
                submit.setEnabled(true);
                new AlertDialog.Builder(CreateOrderActivity.this)
                        .setMessage("有用户未付款，仍有购买机会,15分钟后回来碰碰运气吧")
                        .setPositiveButton("好，知道了", null)
                        .setNegativeButton("看看别的优惠", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sets the shared Env flag before opening the main tab screen.
                                Env.CallBackToDiscount = true;
                                IntentUtils.startActivity(CreateOrderActivity.this, YimeiMainTabActivity.class, null);
                            }
                        }).show();
                break;
            default: //其他情况下不处理
                isCommitting = false;
                submit.setEnabled(true);
                break;

        }

    }

    private RequestParams generateParameters() {
        // The same timestamp goes into the signed map and into the sent parameters, so the
        // signature covers exactly the values sent.
        long r = System.currentTimeMillis();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("activityID", articleModel.getActivitiesID()+"");
        paramMap.put("r", String.valueOf(r));
        // The signature is computed by OrderUtils over paramMap with SIGN_KEY. params is filled
        // separately and must carry identical keys and values.
        String sign = OrderUtils.signParamMap(SIGN_KEY, paramMap);
        RequestParams params = new RequestParams();
        params.put("activityID", articleModel.getActivitiesID()+"");
        params.put("r", String.valueOf(r));
        params.put("sign", sign);
        return params;
    }

    /**
     * 创建订单
     */
    private void createOrder(){
        long r = System.currentTimeMillis();
        String activitiesID  = String.valueOf(articleModel.getActivitiesID());
        int total = pur_count;
        String phone = phoneNum;
        // The offset sent is "0" unless the points switch is on, in which case it is the article's
        // full usable-point amount.
        String useScore ="0";
        if (isUseScore){
            useScore = String.valueOf(articleModel.getCanUseScore());
        }

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("activitiesID" ,activitiesID);
        paramMap.put("total" ,String.valueOf(total));
        paramMap.put("phone" ,phone);
        paramMap.put("useScore" ,useScore);
        try {
            // The name is URL-encoded before it is signed and sent. UTF-8 is a standard charset on
            // every Java platform, so this catch does not fire in practice.
            paramMap.put("contacts" , URLEncoder.encode(contacts, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        paramMap.put("appVersion", Env.versionName);
        paramMap.put("r" ,String.valueOf(r));
        // Every field in params except sign also appears in paramMap. Any field added to one map
        // must be added to the other so the signature matches the request.
        String sign = OrderUtils.signParamMap(SIGN_KEY, paramMap);


        RequestParams params = new RequestParams();
        params.put("activitiesID" ,activitiesID);
        params.put("total" ,String.valueOf(total));
        params.put("phone" ,phone);
        params.put("useScore" ,useScore);
        try {
            params.put("contacts" , URLEncoder.encode(contacts, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("appVersion", Env.versionName);
        params.put("r" ,String.valueOf(r));
        params.put("sign", sign);


        Map<String, String> clientHeaderMap = new HashMap<>();
        clientHeaderMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + AccountUtils.getLoginAccount(this).getSessionId());
        // Set before the request is posted, so the availability check's onFinish leaves the submit
        // button disabled.
        isCreatingOrder = true;
        HttpToObjectUtil.RequestTPost(this, Urls.CREATE_ORDER, CreateOrder.class, clientHeaderMap, params, new HttpToObjectUtil.HttpToObjectHelper() {
            @Override
            public void onSuccess(Object response) {
                isCreatingOrder = false;
                isCommitting = false;
                submit.setEnabled(true);
                // A status of 0 moves on to the next screen, while any other status shows the
                // server's message. The flags were already reset above in both cases.
                if (response != null && !"".equals(response)){
                    CreateOrder order_create = (CreateOrder) response;
                    int status = order_create.getStatus();
                    if (status == 0){
                        submitOrder(order_create);
                    }else {
                        ToastUtils.show(CreateOrderActivity.this, order_create.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Context context, Throwable error, String content) {
                super.onFailure(context, error, content);
                isCreatingOrder = false;
                AsyncDownloadUtils.exceptionHandler(CreateOrderActivity.this, error);
                isCommitting = false;
                submit.setEnabled(true);
            }

        });
    }

    /**
     * 提交订单参数
     */
    private void submitOrder(CreateOrder order_create){
        // Packs the order identifiers and the amounts shown on this screen, passed to either next
        // screen under the same keys.
        Bundle bundle = new Bundle();
        bundle.putString("orderID", order_create.getOrderID());
        bundle.putString("orderNO", order_create.getOrderNO());
        bundle.putString("password", order_create.getPassword());
        bundle.putString("order_subject", articleModel.getTitle());
        bundle.putInt("order_count", pur_count);
        bundle.putString("order_prize", lastPrice +"");
        bundle.putInt("order_needscore", lastScore);
        bundle.putString("order_phone", phoneNum);
        bundle.putString("contacts", contacts);
        bundle.putInt("activitiesID", articleModel.getActivitiesID());
        bundle.putString("imgUrl", articleModel.getImageUrl());

        if (isUseScore) {
            bundle.putInt("order_canusescore", articleModel.getCanUseScore());
        }else {
            bundle.putInt("order_canusescore", 0);
        }

        // A non-empty password takes the branch that marks the order as needing no money and goes
        // straight to PayResultActivity, after posting an event with what = 17. Otherwise an event
        // with what = 1 is posted and PayActivity opens. Both use request code 0, which
        // onActivityResult checks by result code only.
        if (!TextUtils.isEmpty(order_create.getPassword())) {
            bundle.putBoolean("isNeedMoney" , false);
            bundle.putBoolean("isSuccess" , true);
            Message message= Message.obtain();
            message.what=17;
            BusProvider.getEventBusInstance().post(message);
            bundle.putString("pay_price", articleModel.getCanUseScore() + "");
            IntentUtils.startActivityForResult(this, PayResultActivity.class, bundle, 0);
        } else {
            Message message = new Message();
            message.what = 1;
            BusProvider.getEventBusInstance().post(message);
            IntentUtils.startActivityForResult(this, PayActivity.class, bundle, 0);

        }
    }

    /**
     * 点击数量增加按钮
     *
     */
    private void onAddListener() {
        // Example: with a maximum of 3, going from 2 to 3 disables plus. setText then fires the
        // quantity watcher, which re-runs validateCount and the totals, and validateCount may
        // reset both buttons.
        pur_count++;
        if (pur_count == canPurchaseMaxNum){
            iv_num_add.setEnabled(false);
            iv_num_add.setImageResource(R.mipmap.btn_order_add_enable);
        }
        iv_num_minus.setEnabled(true);

        ed_orderNum.setText(""+pur_count);
        ed_orderNum.setSelection(ed_orderNum.getText().length());
    }
    /**
     * 点击数量减少按钮
     *
     */
    private void onMinusListener() {
        // Reaching 1 disables minus. As with plus, setText triggers the watcher to revalidate and
        // recompute.
        pur_count--;
        if (pur_count == 1){
            iv_num_minus.setEnabled(false);
            iv_num_minus.setImageResource(R.mipmap.btn_order_minus_enable);
        }
        iv_num_add.setEnabled(true);

        ed_orderNum.setText(""+pur_count);
        ed_orderNum.setSelection(ed_orderNum.getText().length());
    }

    /**
     * 计算结算价格及积分
     */
    private void countLastPrice(){
        // Example: 99.5 × 3 = 298.5 and a needScore of 10 × 3 = 30, shown as "298.5元+30积分". A part
        // that is zero is left out of the label.
        lastPrice = unitPrize * pur_count;
        lastPrice = FloatUtil.format(lastPrice, 2);
        lastScore = needScore * pur_count;
        String showLastPrice = "";
        if (lastPrice > 0){
            showLastPrice = showLastPrice + lastPrice +"元";
        }
        if (lastScore > 0){
            showLastPrice = showLastPrice + "+"+ lastScore + "积分";
        }
        tv_price_total.setText(showLastPrice);
    }

    /**
     * 实际需支付的金额
     * @param isChecked
     */
    private void countTotalPay(boolean isChecked){
        // The offset applies only with the switch on and a positive usable amount. Points left
        // after the quantity's required points must reach the usable amount, otherwise the switch
        // turns off and the label is left unchanged. For example, 200 held − 2 × 60 = 80 < 100
        // fails.
        if (isChecked && articleModel.getCanUseScore() > 0){
            if ((articleModel.getTotalScore()-(pur_count*articleModel.getNeedScore())) < articleModel.getCanUseScore()){
                ToastUtils.show(this, "您的积分不够用!");
                isUseScore = false;
                switch_score.setImageResource(R.mipmap.swich_off);
                return;
            }else if (articleModel.getCanUseScore() > lastPrice){
                totalPayPrice = 0;
            }else {
                totalPayPrice = FloatUtil.format(lastPrice - articleModel.getCanUseScore(), 2);
            }


        }else {
            totalPayPrice = lastPrice;
            totalPayScore = lastScore;
        }

        String showTotalPay = "";
        if (totalPayPrice > 0){
            showTotalPay = showTotalPay + totalPayPrice +"元";
        }
        if (totalPayScore > 0){
            if (totalPayPrice <= 0){
                if (isChecked){
                    // With points on, the points shown add the offset to the required points. For
                    // example, 30 + 100 shows "130积分".
                    int showScore = lastScore + articleModel.getCanUseScore();
                    showTotalPay = showScore + "积分";
                }else {
                    showTotalPay = lastScore + "积分";
                }
            }else {
                if (isChecked){
                    int showScore = lastScore + articleModel.getCanUseScore();
                    showTotalPay = showTotalPay + "+"+ showScore + "积分";
                }else {
                    showTotalPay = showTotalPay + "+"+ lastScore + "积分";
                }

            }
        }
        // When both amounts are zero, the label shows only the offset points if the switch is on,
        // otherwise "0元".
        if (totalPayPrice == 0 && totalPayScore == 0){
            if (isChecked){
                int showScore = lastScore + articleModel.getCanUseScore();
                showTotalPay = showScore + "积分";
            }else {
                showTotalPay = "0元";
            }

        }
        tv_other_pay.setText(showTotalPay);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //返回成功结果时关闭当前页面
        if(resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the pause to the imported Mofang helper, paired with onResume below.
        Mofang.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the resume with the page label for this screen.
        Mofang.onResume(this, "优惠-提交订单");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
