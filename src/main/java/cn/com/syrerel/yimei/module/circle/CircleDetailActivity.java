/*
 * Shows one circle as two swipeable tabs of CircleDetailFragment lists, with a red cursor line
 * that slides under the two tab labels and an action-bar write button that requires login.
 * onCreate reads the circle name and id from the launching intent, then sets up the labels,
 * measures the cursor and builds the pager. The pager step must come last because its page-change
 * listener uses the cursor offset and width and both label views. The write button and onResume
 * share Env.isFromLoginBack: a tap while logged out sets it and opens login, and the next resume
 * opens the diary-or-post picker if the login succeeded.
 */
package cn.com.syrerel.yimei.module.circle;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.widget.CustomViewPager;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.module.diary.SelectDiaryOrPostActivity;
import cn.com.syrerel.yimei.module.infocenter.LoginActivity;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.CountUtils;

import com.android.common.util.DisplayUtils;
import com.android.common.util.IntentUtils;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

public class CircleDetailActivity extends CustomActionBarActivity {
    private List<String> titleList;
    /**
     * Overwritten by every getItem call, so it refers to the fragment the adapter built most
     * recently, not necessarily the page on screen.
     */
    private CircleDetailFragment circleDetailFragment;
    private String circleName;
    /**
     * Stays 0 when the intent carries no circleId extra; each page fragment receives it as its
     * circleId argument.
     */
    private int circleID;
    private ImageView iv_cursor;// 动画图片
    /**
     * Page the cursor currently sits under; the next slide animation starts from this page's
     * position.
     */
    private int currentIndex;// 当前页卡编号
    /**
     * Reached by the inner MyTextListener. It holds the views of this instance.
     */
    private CustomViewPager viewPager;// 页面容器
    private TextView post;
    private TextView diary;
    private int bitmapWidth;// 动画图片宽度
    private int offset; // 动画图片偏移量

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_circle_datail);

        Intent intent = getIntent();
        // A missing intent or missing extras leave circleName null and circleID 0.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                circleName = bundle.getString("circleName");
                circleID =  bundle.getInt("circleId");
            }
        }

        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText(circleName);
        actionBar.showLeftButton();

        actionBar.getCollectBtn().setBackgroundResource(R.mipmap.icon_write);
        actionBar.showCollectButton();
        actionBar.getCollectBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is counted asynchronously before the login check, so it is recorded
                // whether or not the user is signed in.
                CountUtils.incCounterAsyn(1421, "", Count.DEVIEC_ID);
                if (!AccountUtils.isLogin(getApplicationContext())) {
                    // Marks that login was started from this button; onResume reads the flag to
                    // continue to the picker once the user returns signed in.
                    Env.isFromLoginBack = true;
                    IntentUtils.startActivity(CircleDetailActivity.this, LoginActivity.class, null);
                } else {
                    IntentUtils.startActivityFromBottom(CircleDetailActivity.this, SelectDiaryOrPostActivity.class, null);
                }
            }
        });

        // Order matters: initViewPager reads offset and bitmapWidth set by initImageView, and its
        // listener recolours the labels found by initTextView.
        initTextView();
        initImageView();
        initViewPager();
    }

    private void initTextView() {
        post = (TextView) findViewById(R.id.tv_circle_detail_post);
        diary = (TextView) findViewById(R.id.tv_circle_detail_diary);
        // The first label starts highlighted because the pager opens on page 0.
        post.setTextColor(Color.RED);
        // Each label jumps the pager to a fixed page; the pager's listener then moves the cursor
        // and recolours both labels.
        post.setOnClickListener(new MyTextListener(0));
        diary.setOnClickListener(new MyTextListener(1));
    }

    /**
     * 初始化动画，这个就是页卡滑动时，下面的横线也滑动的效果，在这里需要计算一些数据
     */

    private void initImageView() {
        iv_cursor = (ImageView) findViewById(R.id.iv_cursor);
        // The cursor view spans half the screen width and is 1.5 dp high, giving one half per tab.
        int width = Env.screenWidth / 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                DisplayUtils.convertDIP2PX(this, 1.5f));
        iv_cursor.setLayoutParams(params);
        bitmapWidth = BitmapFactory.decodeResource(getResources(),
                R.mipmap.red_line).getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centres the red line bitmap inside the left half of the screen; for example, a 1080 px
        // screen and a 200 px bitmap give (540 - 200) / 2 = 170 px.
        offset = ((screenW / 2) - bitmapWidth) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        iv_cursor.setImageMatrix(matrix);// 设置动画初始位置

    }


    private void initViewPager() {
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        titleList = new ArrayList<String>();
        titleList.add("日记");
        titleList.add("贴子");
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
        // Distance between the two cursor positions; with the numbers above, 170 * 2 + 200 = 540
        // px, which is half of the 1080 px screen.
        int one = offset * 2 + bitmapWidth;// 页卡1 -> 页卡2 偏移量
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Animates from the old page's position to the new one; currentIndex must still
                // hold the old page here, so it is updated only after the animation is built.
                Animation animation = new TranslateAnimation(currentIndex * one, one * position, 0, 0);
                currentIndex = position;
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(500);
                iv_cursor.startAnimation(animation);
                // Position 0 highlights post and position 1 highlights diary, the same indexes the
                // label listeners pass to setCurrentItem.
                switch (position) {
                    case 0:
                        post.setTextColor(getApplicationContext().getResources().getColor(R.color.color_red));
                        diary.setTextColor(Color.BLACK);
                        break;
                    case 1:
                        diary.setTextColor(getApplicationContext().getResources().getColor(R.color.color_red));
                        post.setTextColor(Color.BLACK);
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds one CircleDetailFragment per entry in titleList, and shows titles styled by
     * toDifColorString.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager supportFragmentManager) {

            super(supportFragmentManager);

        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Passes an empty count, so only the title part of the styling has any effect.
            SpannableStringBuilder ssb = toDifColorString(titleList.get(position), "");

            return ssb;

        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Page 0 asks for queryType 3 and page 1 for queryType 4; the fragment puts this value
            // into its request URL.
            bundle.putInt("queryType", position + 3);
            bundle.putInt("circleId", circleID);
            circleDetailFragment = new CircleDetailFragment();
            circleDetailFragment.setArguments(bundle);
            return circleDetailFragment;
        }

        @Override
        public int getCount() {
            return titleList.size();
        }
    }

    private class MyTextListener implements View.OnClickListener {
        private int index = 0;

        public MyTextListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Builds title followed by num as one styled string: red over title characters from index 0 up
     * to title.length() - 1 (exclusive), and red, 70% size and bold over the num part. When num is
     * empty the three num spans cover an empty range.
     */
    private SpannableStringBuilder toDifColorString(String title, String num) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(title + num);

        ForegroundColorSpan fc = new ForegroundColorSpan(Color.rgb(237, 51, 69));
        ForegroundColorSpan fc_num = new ForegroundColorSpan(Color
                .rgb(237, 51, 69));
        RelativeSizeSpan rs = new RelativeSizeSpan(0.7f);
        StyleSpan b = new StyleSpan(android.graphics.Typeface.BOLD);
        ssb.setSpan(fc, 0, title.length() - 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(fc_num, title.length(), ssb.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(rs, title.length(), ssb.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(b, title.length(), ssb.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return ssb;

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Opens the picker only when the login screen was launched from the write button and the
        // user is now signed in.
        if (Env.isFromLoginBack && AccountUtils.isLogin(this)) {
            IntentUtils.startActivityFromBottom(this, SelectDiaryOrPostActivity.class, null);
        }

        // Cleared on every resume, so the picker opens at most once per login round trip and a
        // later plain resume does not reopen it.
        Env.isFromLoginBack = false;
        CountUtils.incCounterAsyn(1561, "", Count.DEVIEC_ID);

        // Paired with the Mofang.onPause call in onPause, reporting this screen under a fixed page
        // name.
        Mofang.onResume(this, "对应圈子列表页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
}
