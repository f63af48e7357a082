/*
 * Shows the signed-in user's points: it fetches a score summary from the server, fills the header
 * counters, and hosts a two-page ViewPager with a red underline cursor that slides between the tab
 * labels. onCreate builds the views first and only then calls getUserScore, because the request
 * callbacks show and hide those views. A successful response is posted on the event bus, and this
 * activity's own onEventMainThread receives it, renders it, stores it in preferences and posts a
 * follow-up Message. A failed request shows a tappable error view that retries the request.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.BusProvider;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.json.HttpJsonToObjectUtils;
import cn.com.syrerel.yimei.json.Json2Object;
import cn.com.syrerel.yimei.model.UserScore;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.CountUtils;
import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;
import cn.com.syrerel.yimei.utils.SpannableUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.http.client.CacheParams;
import com.android.common.util.DisplayUtils;
import com.android.common.util.PreferencesUtils;
import com.velrelin.android.basic.Mofang;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class UserScoreActivity extends CustomActionBarActivity {
    private TextView tv_scoreStrategy;
    private TextView tv_scoreAccumulate;
    private TextView tv_scoreTotal;
    private TextView tv_scoreIncome;
    private TextView tv_scoreExpend;
    private TextView tv_goOnSignInDays;

    private ImageView iv_cursor;
    /**
     * Pixel width of the red_line drawable; together with offset it gives the distance the cursor
     * slides per page.
     */
    private int bitmapWidth;
    /**
     * Left inset that centres the cursor image inside half the screen width, computed in
     * initImageView.
     */
    private int offset;
    /**
     * Page the cursor currently rests on; each slide animation starts from here.
     */
    private int currentIndex;
    private ViewPager viewPager;
    private List<String> scoreList;
    private List<Fragment> fragments;

    private String scoreTotal = "";

    /**
     * These four values hold the most recent UserScore received, copied in onEventMainThread.
     */
    private int days = 0;
    private int monthIn = 0;
    private int monthOut = 0;
    private int hasGetScore = 0;
    private UserScore userScore;
    private LinearLayout llayout_exception;
    private ProgressBar loading_progress;
    private LinearLayout llayout_score,llayout_score_head;
    /**
     * Key for the date of the last successful score fetch, stored in the "SCORE" preferences file.
     */
    private static final String LAST_SIGNED_DATE_KEY = "last_signed_date";

    protected ImageLoaderOptionUtils.BuildParams buildParams;
    protected DisplayImageOptions displayImageOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_score);
        // Registration must happen before getUserScore runs, or the UserScore posted from
        // onSuccess would not reach onEventMainThread.
        BusProvider.getEventBusInstance().register(this);
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("我的积分");
        actionBar.showLeftButton();


        // initView must run before getUserScore, whose callbacks touch the loading and content
        // views; initImageView must precede initViewPager, which captures offset and bitmapWidth.
        initView();

        initTextView();
        initImageView();
        initViewPager();

        getUserScore();
    }

    private void initTextView() {
        tv_scoreStrategy = (TextView) findViewById(R.id.tv_scoreStrategy);
        // Page 0 is shown first, so its label starts highlighted; each listener's index is the
        // page its label opens.
        tv_scoreStrategy.setTextColor(Color.RED);
        tv_scoreAccumulate = (TextView) findViewById(R.id.tv_scoreAccumulate);
        tv_scoreStrategy.setOnClickListener(new MyTextListener(0));
        tv_scoreAccumulate.setOnClickListener(new MyTextListener(1));

    }

    private void initImageView() {
        iv_cursor = (ImageView) findViewById(R.id.iv_cursor);
        //动态设置red_line的宽度为屏幕的一半减去两侧边距
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Env.screenWidth / 2 - DisplayUtils.convertDIP2PX(this, 50), DisplayUtils.convertDIP2PX(this, 1.2f));
        param.leftMargin = DisplayUtils.convertDIP2PX(this, 25);
        iv_cursor.setLayoutParams(param);
        bitmapWidth = BitmapFactory.decodeResource(getResources(), R.mipmap.red_line).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        //计算平移的偏移量
        offset = ((screenW / 2) - bitmapWidth) / 2;

        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        iv_cursor.setImageMatrix(matrix);// 设置动画初始位置

    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        scoreList = new ArrayList<>();
        scoreList.add("积分攻略");
        scoreList.add("积分记录");

        fragments = new ArrayList<>();
        fragments.add(new ScoreStrategyFragment());
        fragments.add(new ScoreRecordFragment());
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));

        //red_line偏移量计算
        final int one = offset * 2 + bitmapWidth;//两个相邻页面的偏移量
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // The animation runs from the old page's x to the new one's. currentIndex is
                // updated at once, and fillAfter keeps the cursor at its end point, so the next
                // slide starts where this one stopped.
                Animation animation = new TranslateAnimation(one * currentIndex, one * position, 0, 0);
                currentIndex = position;
                animation.setFillAfter(true);//动画终止时停留在最后一帧~不然会回到没有执行前的状态
                animation.setDuration(500);//动画持续时间0.5秒
                iv_cursor.startAnimation(animation);//是用imagewview来显示动画
                // Each page reports its own counter id and swaps which label uses the theme
                // colour. Any other position changes nothing, since the adapter only has two
                // pages.
                switch (position) {
                    case 0:
                        CountUtils.incCounterAsyn(1186, "", Count.DEVIEC_ID);
                        tv_scoreStrategy.setTextColor(getApplicationContext().getResources().getColor(R.color.theme));
                        tv_scoreAccumulate.setTextColor(Color.BLACK);
                        break;
                    case 1:
                        CountUtils.incCounterAsyn(1440, "", Count.DEVIEC_ID);
                        tv_scoreAccumulate.setTextColor(getApplicationContext().getResources().getColor(R.color.theme));
                        tv_scoreStrategy.setTextColor(Color.BLACK);
                        break;
                    default:
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * Hands out the prebuilt instances from fragments, with titles from scoreList at the same
     * index. Both lists must keep the same length and order.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            //设置标题颜色
            CharSequence charSequence = toDifColorString(scoreList.get(position), "");
            return charSequence;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    //积分切换Text的点击事件
    private class MyTextListener implements View.OnClickListener {
        private int index;

        public MyTextListener(int i) {
            this.index = i;
        }

        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(index);
        }
    }

    private SpannableStringBuilder toDifColorString(String str1, String str2) {
        // The text is str1 followed by str2; span1 colours the str1 part, while span2 and the size
        // and bold spans cover only the str2 part.
        SpannableStringBuilder style = new SpannableStringBuilder(str1 + str2);
        ForegroundColorSpan span1 = new ForegroundColorSpan(Color.rgb(237, 51, 69));
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.rgb(237, 51, 69));
        //设置字体大小（RelativeSizeSpan字体大小值）
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
        //封装字体样式（粗体）
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        //给str1部分的字符设置颜色
        style.setSpan(span1, 0, str1.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // With the empty str2 that getPageTitle passes, this range and the two below cover no
        // characters, so titles get only the colour span.
        style.setSpan(span2, str1.length(), style.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        //给str2部分的字符设置尺寸
        style.setSpan(sizeSpan, str1.length(), style.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        //给str2部分的字符设置样式
        style.setSpan(styleSpan, str1.length(), style.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return style;
    }

    private void initView() {
        llayout_exception = (LinearLayout) findViewById(R.id.exceptionView);
        // Retry path: hides the error view and shows the spinner again before re-requesting, the
        // reverse of showException.
        llayout_exception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llayout_exception.setVisibility(View.GONE);
                loading_progress.setVisibility(View.VISIBLE);
                getUserScore();
            }
        });
        loading_progress = (ProgressBar) findViewById(R.id.loading_progress);
        // Initial loading state: spinner visible, score content hidden until a successful response
        // arrives.
        loading_progress.setVisibility(View.VISIBLE);
        llayout_score = (LinearLayout) findViewById(R.id.llayout_score);
        llayout_score_head = (LinearLayout) findViewById(R.id.llayout_score_head);
        llayout_score.setVisibility(View.GONE);
        llayout_score_head.setVisibility(View.GONE);

        //积分总数
        tv_scoreTotal = (TextView) findViewById(R.id.tv_scoreTotal);

         //连续签到天数
        tv_goOnSignInDays = (TextView) findViewById(R.id.tv_goOnSignInDays);

         //本月获取积分
        tv_scoreIncome = (TextView) findViewById(R.id.tv_scoreIncome);
        //本月消费积分
        tv_scoreExpend = (TextView) findViewById(R.id.tv_scoreExpend);
    }

    //获取签到天数 今日签到之后获取积分记录
    public void onEventMainThread(UserScore userScore) {
        // A null event is ignored, leaving the previous values and views unchanged.
        if (userScore != null) {
            days = userScore.getDays();
            monthIn = userScore.getMonthIn();
            monthOut = userScore.getMonthOut();
            hasGetScore = userScore.getHasGetScore();
            scoreTotal = userScore.getScoreTotal();
            tv_scoreTotal.setText("" + scoreTotal);
            tv_scoreIncome.setText("+" + monthIn);
            tv_scoreExpend.setText("" + monthOut);
            String content = "连续签到第 " + days + " 天";
            // For days = 7 the text is "连续签到第 7 天": indexOf("第") + 1 = 5 and indexOf("天") = 8, so
            // the red span sits on the number part between those two characters.
            tv_goOnSignInDays.setText(SpannableUtils.setTextForeground(content, content.indexOf("第") + 1, content.indexOf("天"), Color.RED));

            //更新本地签到信息
            PreferencesUtils.setPreferences(this, "score_preference", AccountUtils.getLoginAccount(this).getSessionId(), hasGetScore);

            Message msg = Message.obtain();
            // The what value 20 is only posted here; other bus subscribers act on it.
            msg.what = 20;
            BusProvider.getEventBusInstance().post(msg);
        }
    }

    //登陆后获取积分
    private void getUserScore() {
        // The query carries the user id and the session id is passed separately. Per the comment,
        // the response is cached for an hour.
        String url = Urls.GET_USER_SCORE + "?userId=" + AccountUtils.getUserID(this);
        //缓存保存1小时
        CacheParams params = new CacheParams(1, 3600, true);
        HttpJsonToObjectUtils.RequestT(getApplicationContext(), url, UserScore.class,
                AccountUtils.getLoginAccount(this).getSessionId(), params, new HttpJsonToObjectUtils.HttpToObjectHelper() {
                    @Override
                    public void onSuccess(int statusCode, Json2Object json2Object) {
                        super.onSuccess(statusCode, json2Object);
                        // The error view is hidden on any success, but the spinner only goes away
                        // when a result object is present; otherwise it stays visible.
                        llayout_exception.setVisibility(View.GONE);

                        if (json2Object != null && !json2Object.equals("")) {
                            loading_progress.setVisibility(View.GONE);
                            llayout_score.setVisibility(View.VISIBLE);
                            llayout_score_head.setVisibility(View.VISIBLE);
                            userScore = (UserScore) json2Object.getData();
                            //记录最后一次签到时间
                            String lastSignedDateString = getDateString(System.currentTimeMillis());
                            PreferencesUtils.setPreferences(getApplicationContext(), "SCORE", LAST_SIGNED_DATE_KEY, lastSignedDateString);
                            // Posting the parsed UserScore hands it to onEventMainThread on the
                            // main thread, where the header counters are filled.
                            BusProvider.getEventBusInstance().post(userScore);
                        }
                    }

                    @Override
                    public void onFailure(Context context, Throwable throwable, String s) {
                        super.onFailure(context, throwable, s);
                        // On a request failure the content and spinner are replaced by the
                        // tappable error view.
                        showException();
                    }
                });
    }

    /**
     * Hides the spinner and both score layouts, and shows the error view whose click listener
     * retries the request.
     */
    public void showException() {
        llayout_score.setVisibility(View.GONE);
        llayout_score_head.setVisibility(View.GONE);
        loading_progress.setVisibility(View.GONE);
        llayout_exception.setVisibility(View.VISIBLE);
    }

    public static String getDateString(long date) {
        // Formats epoch milliseconds as yyyy-MM-dd in the device's default time zone, so the
        // stored value is a calendar day, not an instant.
        return DateFormat.format("yyyy-MM-dd", date).toString();
    }


    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops bus events from reaching this activity once
        // it is torn down.
        BusProvider.getEventBusInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ToastUtils.onActivityPaused();
        // Mofang.onPause is paired with the Mofang.onResume call in onResume, which passes the
        // class's simple name as the page name.
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, getClass().getSimpleName());
    }
}
