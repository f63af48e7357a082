/*
 * Shows the user's own page. When logged in, it fills in the nickname, signature,
 * profile-completion percent, identity badges, unused-order count and score from the stored login
 * account; when logged out, it shows a login prompt and hides those fields. A row click opens its
 * screen directly if the user is logged in. Otherwise it records the choice in settingType and
 * isMySettingToLogin and opens login, and onResume reads both fields afterwards to open the chosen
 * screen. Bus messages refresh the view, reload the avatar or set the unread badge. Sharing hands
 * content to an SNS share service, and its SMS path uses SmsObserver to award a share score once
 * the text is sent.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.model.Account;
import cn.com.syrerel.yimei.model.SmsContent;
import cn.com.syrerel.yimei.model.SmsInfo;
import cn.com.syrerel.yimei.module.circle.CircleFragment;
import cn.com.syrerel.yimei.module.order.OrderActivity;
import cn.com.syrerel.yimei.module.setting.SystemSettingActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.ShareUtil;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.util.DisplayUtils;
import com.android.common.util.IntentUtils;
import com.android.common.util.Logs;
import com.android.common.util.NetworkUtils;
import com.android.common.util.PreferencesUtils;
import com.android.common.util.StringUtils;
import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;
import com.velrelin.android.develop.sns.activity.MFSnsSelectPlatformActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * "My" page: shows the logged-in user's profile and links to orders, score,
 * diary, posts, messages, collection, settings and sharing.
 */
public class InfoCenterFragment extends Fragment implements View.OnClickListener{

    public static boolean isDefaultIcon=false;

    /**
     * Root view inflated in onCreateView; initView looks up every child view from it, so inflation
     * must come first.
     */
    private View layout;
    private LinearLayout cover_ll;
    /**
     * Created in onCreate; onActivityResult forwards every activity result to it.
     */
    public Tencent mTencent;

    public static boolean isHeadChange=false;
    private FrameLayout rlayout_avatar;
    private RelativeLayout rlayout_score;
    private RelativeLayout rlayout_order_all;
    private RelativeLayout rlayout_systemsetting;
    private RelativeLayout rlayout_invent;
    private RelativeLayout rlayout_order_nonconsumption;
    private RelativeLayout rlayout_userDiary; //我的日记
    private RelativeLayout rlayout_userInvitation;//我发布的帖子
    private RelativeLayout rlayout_userNews;//消息

    private RelativeLayout rlayout_notesContact;
    private RelativeLayout rlayout_suport;
    private RelativeLayout rlayout_user_collect;//我的收藏
    private ImageView imageview_avatar;
    private TextView textview_nickname;
    private TextView textview_sign;
    private TextView txt_edit;
    private LinearLayout llayout_identity;
    private TextView login_txt;
    private TextView tv_order__num_txt;
    private TextView tv_score_num_txt;
    private TextView tv_messageNum;
    private String mParam1;
    private String mParam2;
    /**
     * Cached login account, re-read from AccountUtils on each showOrHideView and getHead call
     * rather than kept in sync.
     */
    private Account personalMessage;
    private boolean isLogin;
    /**
     * Avatar URL, read from preferences in initView and replaced with a timestamped URL by
     * getHead.
     */
    private String headURL="";
    private DisplayImageOptions displayImageOptions;
    /**
     * Supplies the default avatar as both loading and failure image; the resulting
     * displayImageOptions are shared by the avatar and the identity badge images.
     */
    ImageLoaderOptionUtils.BuildParams buildParams;
    private boolean netTag=false;
    private boolean isSettingToLogin = false;

    /**
     * Screen chosen before a forced login: 1 collection, 2 score, 3 all orders, 4 orders awaiting
     * use, 5 diary, 6 posts, 7 messages, 8 home page, 0 login row, -1 nothing pending. Only 1 to 8
     * have a case in onResume.
     */
    private int settingType = -1;
    /**
     * True only between a row click that had to open login and the next onResume, which clears it
     * in both branches.
     */
    private boolean isMySettingToLogin = false;
    /**
     * Kept in a field so the delayed runnable in onTextSharedCopy can pass the same share URL to
     * shareMSG.
     */
    private String url;
    /**
     * Creates a new instance of this fragment. The parameters are not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment InfoCenterFragment.
     */
    public static InfoCenterFragment newInstance(String param1, String param2) {
        InfoCenterFragment fragment = new InfoCenterFragment();
        Bundle args = new Bundle();
        // The bundle is empty, so getArguments() returns a non-null but empty bundle.
        fragment.setArguments(args);
        return fragment;
    }
    public InfoCenterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client must exist before any share starts, because onActivityResult forwards results
        // to it.
        mTencent = Tencent.createInstance(MFSnsConfig.CONSUMER_KEY_TECENT, getActivity().getApplicationContext());
        // Must be paired with the unregister in onDestroy; from here on, Message objects posted to
        // the bus reach onEventMainThread, including the one onResume posts.
        BusProvider.getEventBusInstance().register(this);

        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        layout=inflater.inflate(R.layout.fragment_info_center,container,false);
        // initView must run first, because showOrHideView and setListener use the fields it
        // assigns; calling them earlier would hit null views.
        initView();
        showOrHideView();
        setListener();
        return layout;
    }

    /**
     * Binds every view field from layout and builds the shared image options. It then shows the
     * avatar URL saved by getHead, so a picture appears before any network refresh.
     */
    private void initView(){
        tv_order__num_txt=(TextView)layout.findViewById(R.id.tv_order__num_txt);
        tv_score_num_txt=(TextView)layout.findViewById(R.id.tv_score_num_txt);
        imageview_avatar=(ImageView)layout.findViewById(R.id.imageview_avatar);
        login_txt=(TextView)layout.findViewById(R.id.login_txt); //未登陆提示
        rlayout_avatar=(FrameLayout)layout.findViewById(R.id.rlayout_avatar);
        rlayout_order_all=(RelativeLayout)layout.findViewById(R.id.rlayout_order_all);
        rlayout_score=(RelativeLayout)layout.findViewById(R.id.rlayout_user_score);
        rlayout_userDiary=(RelativeLayout)layout.findViewById(R.id.rlayout_userDiary);
        rlayout_userInvitation=(RelativeLayout)layout.findViewById(R.id.rlayout_userInvitation);
        rlayout_userNews=(RelativeLayout)layout.findViewById(R.id.rlayout_userNews);
        tv_messageNum=(TextView)layout.findViewById(R.id.tv_messageNum);
        rlayout_notesContact=(RelativeLayout)layout.findViewById(R.id.rlayout_notesContact);
        rlayout_user_collect=(RelativeLayout)layout.findViewById(R.id.rlayout_user_collect);
        txt_edit=(TextView)layout.findViewById(R.id.tv_edit);
        llayout_identity=(LinearLayout)layout.findViewById(R.id.llayout_identity);
        textview_nickname=(TextView)layout.findViewById(R.id.textview_nickname);
        textview_sign=(TextView)layout.findViewById(R.id.textview_sign);
        rlayout_order_nonconsumption=(RelativeLayout)layout.findViewById(R.id.rlayout_order_nonconsumption);
        rlayout_systemsetting=(RelativeLayout)layout.findViewById(R.id.rlayout_setting);
        rlayout_invent=(RelativeLayout)layout.findViewById(R.id.rlayout_recommend_to_friends);
        buildParams=new ImageLoaderOptionUtils.BuildParams();
        buildParams.setFailImg(R.mipmap.personal_home_avatar_default);
        buildParams.setLoadingImg(R.mipmap.personal_home_avatar_default);
        displayImageOptions = ImageLoaderOptionUtils.instanceOption(buildParams);
        // Reads the value getHead wrote under file "headurlfile", key "headurl"; with the ""
        // default, nothing is loaded and the layout's own image stays.
        headURL = PreferencesUtils.getPreference(getActivity(), "headurlfile", "headurl", "");
        if(headURL!=null&&!headURL.equals("")){
            ImageLoader.getInstance().displayImage(headURL, imageview_avatar, displayImageOptions);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Continue to the page the user picked before being sent to login
        if(isMySettingToLogin && AccountUtils.isLogin(getActivity())) {
            // Cleared before the switch, so a later resume does not open the same screen again.
            isMySettingToLogin = false;
            // settingType 0 (login row) and -1 match no case, so nothing opens for them.
            switch (settingType) {
                case 1: //用户收藏
                    IntentUtils.startActivityForResult(getActivity(),
                            UserCollectionActivity.class, null, 0);
                    break;
                case 2: //用户积分
                    IntentUtils.startActivityForResult(getActivity(),
                            UserScoreActivity.class, null, 0);
                    break;
                case 3: //所有订单
                    IntentUtils.startActivityForResult(getActivity(),
                            OrderActivity.class, null, 0);
                    break;
                case 4: //待消费
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromNonConSum",true);
                    IntentUtils.startActivityForResult(getActivity(),
                            OrderActivity.class, bundle, 0);
                    break;
                case 5: //我的日记
                    IntentUtils.startActivityForResult(getActivity(),
                            UserDiaryActivity.class, null, 0);
                    break;
                case 6: //我的帖子
                    IntentUtils.startActivityForResult(getActivity(),
                            UserPostActivity.class, null, 0);
                    break;
                case 7: //消息
                    IntentUtils.startActivityForResult(getActivity(),
                            UserMessageActivity.class, null, 0);
                    break;
                // Same home-page launch as the avatar click in onClick; this URL carries the
                // "_50x50" suffix, while getHead uses "_100x100".
                case 8:
                    Account account = AccountUtils.getLoginAccount(this.getActivity());
                    String useridForHeadPic = account.getUserId();
                    String headPre = "http://img.app.example/images/upload/upc/face/";
                    String temp = StringUtils.divisionByP(useridForHeadPic,2,"/");
                    String headUrl = headPre+temp+"/"+useridForHeadPic + "_50x50";
                    Intent in = new Intent(this.getActivity(), UserHomePageActivity.class);
                    in.putExtra("userID",useridForHeadPic);
                    in.putExtra("headUrl",headUrl);
                    this.getActivity().startActivity(in);
                    break;
            }
        }else{
            // Reached when there was no pending choice or the user came back still logged out; the
            // pending choice is dropped either way.
            settingType = -1;
            isMySettingToLogin = false;
        }

        // Renders from the cached account first; the getUserInfo call below re-renders on success,
        // and a failure leaves the cached view in place.
        showOrHideView();
        if(AccountUtils.isLogin(getActivity())){
            AccountUtils.getUserInfo(getActivity(), AccountUtils.getLoginAccount(getActivity()), new AccountUtils.LoginResult() {
                @Override
                public void onSuccess(Account accunt) {
                    showOrHideView();
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                }
            });
            // The unread count comes back as message 36, which sets the badge.
            CircleFragment.getNewMessage(getActivity(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    try {
                        Message message = Message.obtain();
                        message.what = 36;
                        // optInt yields 0 when "total" is absent, which hides the badge in
                        // onEventMainThread; invalid JSON posts nothing and leaves the badge
                        // unchanged.
                        message.arg1 = new JSONObject(content).optInt("total");
                        BusProvider.getEventBusInstance().post(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Analytics page resume; onPause makes the matching pause call.
        Mofang.onResume(getActivity(), "我的");
    }

    /**
     * Switches the header between logged-in and logged-out states and copies account fields into
     * the views. It is called on view creation, on each resume, after a user-info refresh and on
     * bus message 18.
     */
    private void showOrHideView() {
        if (AccountUtils.isLogin(getActivity())) {
            // Env.GOUPDATEHEAD is a global flag that getHead resets to false, so one raised flag
            // causes exactly one avatar reload.
            if (Env.GOUPDATEHEAD) {
                getHead();
            }
            llayout_identity.setVisibility(View.VISIBLE);
            login_txt.setVisibility(View.GONE);
            txt_edit.setVisibility(View.VISIBLE);
            textview_sign.setVisibility(View.VISIBLE);
            personalMessage = AccountUtils.getLoginAccount(getActivity());
            if (personalMessage != null) {
                // An empty nickname falls back to the account's user name; an empty signature
                // falls back to a prompt asking for one.
                if ("".equals(personalMessage.getNickname())) {
                    textview_nickname.setText(AccountUtils.getUserName(getActivity()));
                } else {
                    textview_nickname.setText(personalMessage.getNickname());
                }
                if ("".equals(personalMessage.getSignature())) {
                    textview_sign.setText("快来写上个性签名吧");
                } else {
                    textview_sign.setText(personalMessage.getSignature());
                }
                // For example, a percent of 60 shows "资料完善60%".
                txt_edit.setText("资料完善" + personalMessage.getPercent() + "%");
                llayout_identity.setVisibility(View.VISIBLE);
                List<String> userTypeImage = personalMessage.getUserTypeImage();
                if (userTypeImage != null && userTypeImage.size() > 0) {
                    // The badges are rebuilt on every call; clearing first keeps repeated
                    // refreshes from piling up duplicate images.
                    llayout_identity.removeAllViews();
                    for (int i = 0; i < userTypeImage.size(); i++) {
                        ImageView iv_userIdentity = new ImageView(getActivity());
                        // -2 is WRAP_CONTENT, but width and height are overwritten just below with
                        // fixed 29x13 dp.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                        params.gravity = Gravity.CENTER_VERTICAL;
                        // The sizes are given in dp and converted to pixels; at density 2, a badge
                        // is 58x26 px with a 4 px right margin.
                        params.rightMargin = DisplayUtils.convertDIP2PX(getActivity(), 2f);
                        params.width = DisplayUtils.convertDIP2PX(getActivity(), 29f);
                        params.height = DisplayUtils.convertDIP2PX(getActivity(), 13f);
                        iv_userIdentity.setLayoutParams(params);
                        llayout_identity.addView(iv_userIdentity);
                        ImageLoader.getInstance().displayImage(userTypeImage.get(i), iv_userIdentity, displayImageOptions);
                    }
                } else {
                    llayout_identity.removeAllViews();
                }
            }

            // The unused-order badge appears only for a positive count; for example, 3 shows "3",
            // and 0 hides it.
            if(personalMessage.getNoUse()>0){
                tv_order__num_txt.setVisibility(View.VISIBLE);
                tv_order__num_txt.setText(personalMessage.getNoUse()+"");
            }else{
                tv_order__num_txt.setVisibility(View.GONE);
            }
            tv_score_num_txt.setVisibility(View.VISIBLE);
            tv_score_num_txt.setText(personalMessage.getScore()+"");
        } else {
            // Logged-out state: counters and the message badge are hidden and the avatar goes back
            // to the default image.
            llayout_identity.setVisibility(View.GONE);
            textview_nickname.setText(getResources().getText(R.string.app_login_hint));
            login_txt.setVisibility(View.VISIBLE);
            txt_edit.setVisibility(View.GONE);
            textview_sign.setVisibility(View.GONE);
            tv_order__num_txt.setVisibility(View.GONE);
            tv_score_num_txt.setVisibility(View.GONE);
            tv_messageNum.setVisibility(View.GONE);
            imageview_avatar.setImageResource(R.mipmap.personal_home_avatar_default);


        }
    }

    /**
     * Builds the 100x100 avatar URL from the login account's user id, appends the current time,
     * saves it and displays it. The flag is cleared first, so showOrHideView skips this until the
     * flag is raised again.
     */
    private void getHead() {
        Env.GOUPDATEHEAD = false;
        personalMessage = AccountUtils.getLoginAccount(getActivity());
        String headPre = "http://img.app.example/images/upload/upc/face/";
        String userId = personalMessage.getUserId();
        String temp = StringUtils.divisionByP(userId, 2, "/");
        String url = headPre + temp + "/" + userId + "_100x100";
        // Timestamp defeats the image cache so a changed avatar is reloaded
        headURL=url+"?time=" + System.currentTimeMillis();
        // Saved so that the next initView starts from this same URL.
        PreferencesUtils.setPreferences(getActivity(), "headurlfile", "headurl", headURL);
        ImageLoader.getInstance().displayImage(headURL, imageview_avatar, displayImageOptions);
    }

    /**
     * All clickable views are routed to this fragment's onClick, which dispatches on view id.
     */
    private void setListener(){
        login_txt.setOnClickListener(this);
        rlayout_avatar.setOnClickListener(this);
        txt_edit.setOnClickListener(this);
        rlayout_systemsetting.setOnClickListener(this);
        rlayout_order_all.setOnClickListener(this);
        rlayout_invent.setOnClickListener(this);
        rlayout_order_nonconsumption.setOnClickListener(this);
        rlayout_score.setOnClickListener(this);
        rlayout_userDiary.setOnClickListener(this);
        rlayout_userInvitation.setOnClickListener(this);
        rlayout_userNews.setOnClickListener(this);
        rlayout_notesContact.setOnClickListener(this);
        rlayout_user_collect.setOnClickListener(this);
        imageview_avatar.setOnClickListener(this);
    }

    /**
     * The event bus delivers posted Message objects here on the main thread: 18 re-renders the
     * header and 19 regenerates the avatar URL. The 36 check is a separate if, so it runs
     * regardless of the first branch.
     */
    public void onEventMainThread(Message message){
        if(message.what==18){
            showOrHideView();
        }else if(message.what==19){
            getHead();
        }
        if(message.what==36){
            int total=message.arg1;
            // For example, a total of 5 shows "5"; zero or a negative total hides the badge.
            if(total>0){
                tv_messageNum.setVisibility(View.VISIBLE);
                tv_messageNum.setText(total+"");
            }else{
                tv_messageNum.setVisibility(View.GONE);
            }
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageview_avatar:
                // Set before the login check, so onResume knows which screen to open once login
                // succeeds.
                settingType = 8;
                if(!AccountUtils.isLogin(getActivity())){
                    isMySettingToLogin = true;
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    Account account = AccountUtils.getLoginAccount(this.getActivity());
                    String useridForHeadPic = account.getUserId();
                    String headPre = "http://img.app.example/images/upload/upc/face/";
                    String temp = StringUtils.divisionByP(useridForHeadPic,2,"/");
                    String headUrl = headPre+temp+"/"+useridForHeadPic + "_50x50";
                    Intent in = new Intent(this.getActivity(), UserHomePageActivity.class);
                    in.putExtra("userID",useridForHeadPic);
                    in.putExtra("headUrl",headUrl);
                    IntentUtils.startActivity(this.getActivity(), in);
                }
                break;
            case R.id.tv_edit:  //完善个人资料
                // Click statistics are counted asynchronously before navigation; this row opens
                // its screen without a login check.
                CountUtils.incCounterAsyn(989, "", Count.DEVIEC_ID);
                IntentUtils.startActivity(getActivity(), DataCompleteActivity
                        .class, null);
                break;
            case R.id.login_txt:  //登录注册
                // isMySettingToLogin is not set here, so onResume does not redirect anywhere after
                // this login.
                settingType = 0;
                IntentUtils.startActivity(getActivity(), LoginActivity.class, null);
                break;
            case R.id.rlayout_order_all: //全部订单
                settingType = 3;
                CountUtils.incCounterAsyn(990, "", Count.DEVIEC_ID);
                if(!AccountUtils.isLogin(getActivity())){
                    isMySettingToLogin = true;
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else{
                    IntentUtils.startActivityForResult(getActivity(),
                            OrderActivity.class, null, 0);
                }
                break;
            case R.id.rlayout_order_nonconsumption: //待消费
                settingType = 4;
                // Same login-or-redirect pattern as the other rows with the condition inverted; it
                // passes the same isFromNonConSum bundle as onResume's case 4.
                if(AccountUtils.isLogin(getActivity())){
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromNonConSum",true);
                    IntentUtils.startActivityForResult(getActivity(),
                            OrderActivity.class, bundle, 0);
                }else{
                    isMySettingToLogin = true;
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }

                break;
            case R.id.rlayout_user_score: //我的积分
                settingType = 2;
                CountUtils.incCounterAsyn(991, "", Count.DEVIEC_ID);
                if(!AccountUtils.isLogin(getActivity())){
                    isMySettingToLogin = true;
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else{
                    IntentUtils.startActivityForResult(getActivity(),
                            UserScoreActivity.class, null, 0);
                }
                break;
            case R.id.rlayout_userDiary:
                settingType = 5;
                CountUtils.incCounterAsyn(1432,"",Count.DEVIEC_ID);
                if(!AccountUtils.isLogin(getActivity())){
                    isMySettingToLogin = true;
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else{
                    IntentUtils.startActivityForResult(getActivity(),
                            UserDiaryActivity.class, null, 0);
                }
                break;
            case R.id.rlayout_userInvitation:  //我的帖子
                settingType = 6;
                CountUtils.incCounterAsyn(1433,"",Count.DEVIEC_ID);
                if(!AccountUtils.isLogin(getActivity())){
                    isMySettingToLogin = true;
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else{
                    IntentUtils.startActivityForResult(getActivity(),
                            UserPostActivity.class, null, 0);
                }
                break;
            case R.id.rlayout_user_collect:   //我的收藏
                settingType = 1;
                CountUtils.incCounterAsyn(1184, "", Count.DEVIEC_ID);
                if(!AccountUtils.isLogin(getActivity())){
                    isMySettingToLogin = true;
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else{
                    IntentUtils.startActivityForResult(getActivity(),
                            UserCollectionActivity.class, null, 0);
                }
                break;
            case R.id.rlayout_userNews:
                settingType = 7;
                CountUtils.incCounterAsyn(1434,"",Count.DEVIEC_ID);
                if(!AccountUtils.isLogin(getActivity())){
                    isMySettingToLogin = true;
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else{
                    IntentUtils.startActivityForResult(getActivity(),
                            UserMessageActivity.class, null, 0);
                }
                break;
            case R.id.rlayout_recommend_to_friends: //推荐给朋友
                // Sharing needs no login; share() itself checks the network and passes the login
                // state to the platform picker.
                CountUtils.incCounterAsyn(993, "", Count.DEVIEC_ID);
                share();
                break;
            case R.id.rlayout_setting: //系统设置
                CountUtils.incCounterAsyn(994, "", Count.DEVIEC_ID);
                IntentUtils.startActivity(getActivity(), SystemSettingActivity.class, null);
                break;
            case R.id.rlayout_notesContact:
                CountUtils.incCounterAsyn(1435,"",Count.DEVIEC_ID);
                // The positive button, labelled cancel, has a null listener and only closes the
                // dialog. The negative button dials with ACTION_CALL, which needs the CALL_PHONE
                // permission.
                new AlertDialog.Builder(getActivity()).setMessage("4000000000").
                        setPositiveButton("取消",null).
                        setNegativeButton("拨打", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent("android.intent.action.CALL",
                                        Uri.parse("tel:" + "4000000000"));
                                IntentUtils.startActivity(getActivity(),intent);
                            }
                        }).show();
                break;
        }
    }
    private void share(){
        // With no network, only a toast is shown and no share screen opens.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.show(getActivity(), "未找到网络连接！", Toast.LENGTH_SHORT);
        } else {
            isLogin = AccountUtils.isLogin(getActivity());
            // A static field on the picker activity, so it must be set before share1 launches the
            // picker.
            MFSnsSelectPlatformActivity.isLogin = isLogin;
            // The same type "7" is passed to share1 below.
            PreferencesUtils.setPreferences(getActivity(), "type_info_prefenrences", "type", "7");
            url = Urls.APP_RECOMMEND;
            MFSnsShareContent content = new MFSnsShareContent();
            content.setWapUrl(url);
            content.setTitle("我在使用“樱桃帮”，发现很多超值整形优惠和走在变美路上的朋友，你也一起来吧，点击以下地址下载：" + url);
            content.setUrl(url);
            content.setImage("http://photo.app.example/share/logo.png");
            content.setContent("我在使用“樱桃帮”，发现很多超值整形优惠和走在变美路上的朋友，你也一起来吧，点击以下地址下载：" + url);
            content.setDescription("樱桃帮，一款能让你变美的APP");
            // Most platform success callbacks log an analytics event naming the platform.
            // onRenrenSucceeded, onSuccess and onShareToqq award the share score through
            // ShareUtil.getScore instead.
            MFSnsShareListener lisenter = new MFSnsShareListener() {

                @Override
                public void onTencentWeiBoSucceeded(Context context) {
                    Mofang.onEvent(context, "share", "腾讯微博");
                }

                @Override
                public void onTencentQzoneSucceeded(Context context) {
                    Mofang.onEvent(context, "share", "QQ空间");
                }

                @Override
                public void onSucceeded(Context context) {
                }

                @Override
                public void onSinaSucceeded(Context context) {
                    Mofang.onEvent(context, "share", "新浪微博");
                }

                @Override
                public void onRenrenSucceeded(Context context) {
                    ShareUtil.getScore(getActivity(), "");
                }

                @Override
                public void onFailed(Context context, String errorMsg) {
                    Logs.d("fuckshare", errorMsg);
                }

                @Override
                public void onWeiXinSucceeded(Context context) {
                    Mofang.onEvent(context, "share", "微信好友");
                }

                @Override
                public void onTencentQQSucceeded(Context context) {
                    Mofang.onEvent(context, "share", "QQ好友");
                }

                @Override
                public void onWeiXinFriendsSucceeded(Context context) {
                    Mofang.onEvent(context, "share", "微信朋友圈");
                }

                @Override
                public void onPause(Context context) {
                    Mofang.onPause((Activity) context);
                }

                @Override
                public void onResume(Context context) {
                    Mofang.onResume((Activity) context, "文章页-分享页面");
                }

                @Override
                public void onSuccess(Context context) {
                    ShareUtil.getScore(getActivity(), "");
                }

                @Override
                public void onShareToqq(Context context) {
                    ShareUtil.getScore(getActivity(), "");
                }

                @Override
                public void onSelectedPause(Context context) {
                    super.onSelectedPause(context);
                    Mofang.onPause((Activity) context);
                }

                @Override
                public void onTextSharedCopy(Context context) {
                    // Env.isInventFirstInMsg is a global flag, so this hint toast shows only until
                    // the flag is set once.
                    if (!Env.isInventFirstInMsg) {
                        ToastUtils.show(getActivity(), "允许获得短信权限，分享能获得积分哦", 3000);
                        Env.isInventFirstInMsg = true;
                    }
                    // Opens the SMS composer after one second through handler2; onDestroy removes
                    // pending callbacks, so the runnable does not fire after the fragment is
                    // destroyed.
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shareMSG(url);
                        }
                    }, 1000);

                }

                @Override
                public void onLogin(Context context) {
                    // Clears the pending flag, so onResume does not open a row's screen after a
                    // login started from the share screen.
                    isMySettingToLogin = false;
                    IntentUtils.startActivity(getActivity(), LoginActivity.class, null);
                }

                @Override
                public void onScoreExplain(Context context) {
                    IntentUtils.startActivity(getActivity(), ScoreExplain.class, null);
                }

                @Override
                public void onWeiXinNoSupported(Context context,
                                                boolean isWXAppSupportAPI) {
                    if (!isWXAppSupportAPI) {
                        ToastUtils.show(context, "您尚未安装微信或微信版本过低", Toast.LENGTH_SHORT);
                    }
                }
            };
            // Launches the share flow with the same type "7" written to preferences above, then
            // sets the activity's transition animation.
            MFSnsService.share1(getActivity(), "7", content, lisenter);
            getActivity().overridePendingTransition(R.anim.right_fade_in, R.anim.sham_translate);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes results on so the Tencent SDK can complete its own flows; nothing happens when no
        // client exists.
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Text of the latest SMS share; SmsObserver awards the score only when a sent message body
     * equals it exactly.
     */
    private String smsBody;
    /**
     * At most one observer is registered at a time; shareMSG replaces it and onDestroy unregisters
     * it.
     */
    private SmsObserver smsObserver;
	/**
	 * Opens the SMS composer with the share text and watches the SMS store
	 * so the share score can be awarded once the message is sent.
	 */
	@SuppressLint("NewApi")
	public  void shareMSG(String url) {
    	// Unregistering the previous observer keeps repeated shares from stacking observers that
    	// could each award the score.
    	if (smsObserver != null) {
    		getActivity().getContentResolver().unregisterContentObserver(smsObserver);
    	}
    	// The new Handler dispatches onChange on the calling thread; shareMSG is reached from
    	// handler2's runnable, which runs on the main thread.
    	smsObserver = new SmsObserver(getActivity(), new Handler());
    	// notifyForDescendants is true, so changes under any sms sub-path, including sent, trigger
    	// onChange.
    	getActivity().getContentResolver().registerContentObserver(Uri.parse("content://sms"), true,
				smsObserver);

		// If the user edits this text in the composer before sending, the sent body no longer
		// matches and no score is awarded.
		smsBody = "我在使用'樱桃帮'，发现很多超值整形优惠和走在变美路上的朋友，你也一起来吧，点击以下地址下载：" + url;
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", smsBody);
		// The empty address leaves the recipient for the user to fill in.
		intent.putExtra("address", "");
		startActivity(intent);
	}

    @Override
    public void onDestroy() {
        // Undoes everything this fragment registered: the bus subscription, the SMS observer and
        // the delayed share runnable.
        BusProvider.getEventBusInstance().unregister(this);
        if (smsObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(smsObserver);
        }
        handler2.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    /**
     * Created when the fragment is constructed; it only carries the one-second SMS delay and is
     * cleared in onDestroy.
     */
    private Handler handler2 = new Handler();
    /**
     * Awards the share score when a new sent SMS matching the share text appears.
     */
    public class SmsObserver extends ContentObserver {
        private Context context;
        /**
         * Stores the sent-box size at creation as the baseline; later changes are compared against
         * it.
         */
        public SmsObserver(Context context, Handler handler) {
            super(handler);
            this.context = context;


            Uri uri = Uri.parse("content://sms/sent");
            if(uri != null) {
                SmsContent smscontent = new SmsContent(getActivity(), uri);
                infos = smscontent.getSmsInfo();
                infosSize = infos.size();
            }
        }

        private final String[] SMS_PROJECTION = new String[] {
                "address", "person", "date", "type", "body" };

        private List<SmsInfo> infos ;
        private int infosSize;
        /**
         * Re-reads the sent box on each change. The score is awarded only if the size differs from
         * the baseline and the first entry's body equals smsBody. For example, with a baseline of
         * 40, sending the share gives 41 and a match, so the score is awarded and the baseline
         * becomes 41; further changes at 41 do nothing. A size change without a match leaves the
         * baseline as it was.
         */
        @Override
        public void onChange(boolean selfChange) {
            Uri uri = Uri.parse("content://sms/sent");
            SmsContent smscontent = new SmsContent(getActivity(), uri);
            infos = smscontent.getSmsInfo();
            if(infos.size() != infosSize){
                if((infos.get(0).getSmsbody()).equals(smsBody)){
                    ShareUtil.getScore(getActivity(),"");
                    infosSize = infos.size();
                }


            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        ToastUtils.onActivityPaused();
        Mofang.onPause(getActivity());
    }

}
