/*
 * Shows a two-page project screen: a ViewPager holds an introduction fragment and a cases
 * fragment, two text tabs above it switch pages on tap, and a thin cursor image slides under the
 * active tab. onCreate must run initTextView and initImageView before initViewPager, because the
 * page-change listener recolors the tab views and computes its slide distance from offset and
 * bitmapWidth. After startup, tab colors and cursor position change only in onPageSelected; taps
 * merely request a page. onResume and onPause report the page to Mofang and bump a usage counter.
 */
package cn.com.syrerel.yimei.module.illustration;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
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
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;
import cn.com.syrerel.yimei.utils.CountUtils;

import com.android.common.util.DisplayUtils;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

public class ProjectDetailActivity extends CustomActionBarActivity {
    private TextView introduction;
    private TextView illustration;
    private List<Fragment> fragments;

    private List<String> collectionList;
    /**
     * Page the cursor currently rests under; onPageSelected uses it as the animation start and
     * then overwrites it.
     */
    private int currentIndex=0;
    /*Fragment的滑动图片*/
    private ImageView iv_cursor;
    /**
     * Width in pixels of the red_line resource, used with offset to size one cursor step.
     */
    private int bitmapWidth;
    private int offset;//滑动的偏移位置

    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_detail);
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("项目介绍");
        actionBar.showLeftButton();
        initTextView();
        initImageView();
        initViewPager();
    }

    private void initTextView() {
        introduction = (TextView) findViewById(R.id.tv_project_exp);
        illustration = (TextView) findViewById(R.id.tv_project_illustration);
        // Highlights the first tab up front because page 0 is the one shown first.
        introduction.setTextColor(0xffff0000);
        introduction.setOnClickListener(new MyTextListener(0));
        illustration.setOnClickListener(new MyTextListener(1));
    }

    /**
     * fragment上的滑动栏
     */

    private void initImageView() {
        iv_cursor = (ImageView) findViewById(R.id.iv_cursor);
        // The cursor view spans half the screen, one tab's width, and is 1.5dp tall converted to
        // pixels.
        int personWidth = Env.screenWidth/2;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(personWidth, DisplayUtils.convertDIP2PX(this, 1.5f));
        iv_cursor.setLayoutParams(lp);
        // Decodes the bitmap only to read its width; the decoded bitmap is not kept.
        bitmapWidth = BitmapFactory.decodeResource(getResources(), R.mipmap.red_line).getWidth();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Left margin that centers the line inside one half of the screen; e.g. a 1080px screen
        // and a 200px line give (540 - 200) / 2 = 170.
        offset = (screenWidth/2 - bitmapWidth)/2;

        Matrix matrix = new Matrix();
        // Shifts the cursor image right by offset so it starts under the first tab.
        matrix.postTranslate(offset, 5);
        iv_cursor.setImageMatrix(matrix);
    }
    /**
     * 初始化viewpager
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        collectionList=new ArrayList<>();
        collectionList.add("介绍");
        collectionList.add("案例");
        fragments = new ArrayList<>();
        fragments.add(new IntroductionFragment());
        fragments.add(new CasesFragment());
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
        // Distance between the same spot in adjacent tabs, offset + line + offset; with the
        // numbers above 170 * 2 + 200 = 540, exactly half the screen.
        final int one = offset *2 + bitmapWidth;
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Animates from the old tab's slot to the new one, e.g. from 0 to 540 when moving
                // to page 1; the start must be read before currentIndex is overwritten on the next
                // line.
                Animation animation = new TranslateAnimation(one *currentIndex, one *position,0,0);
                currentIndex = position;
                // Keeps the cursor at the end position after the animation instead of letting it
                // snap back.
                animation.setFillAfter(true);
                animation.setDuration(500);
                iv_cursor.startAnimation(animation);
                // Only two pages exist, so the default branch never recolors anything.
                switch (position){
                    case 0:
                        introduction.setTextColor(getApplicationContext().getResources().getColor(R.color.theme));
                        illustration.setTextColor(0xff000000);
                        break;
                    case 1:
                        illustration.setTextColor(getApplicationContext().getResources().getColor(R.color.theme));
                        introduction.setTextColor(0xff000000);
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
     private  class  MyFragmentPagerAdapter extends FragmentPagerAdapter{

         public MyFragmentPagerAdapter(FragmentManager supportFragmentManager) {
             super(supportFragmentManager);
         }

         @Override
         public CharSequence getPageTitle(int position) {
             // Titles come from collectionList by index, so it must stay in step with fragments;
             // the empty second string leaves nothing after the title text.
             CharSequence charSequence = toDifColorString(collectionList.get(position), "");
             return  charSequence;
         }

         @Override
         public Fragment getItem(int i) {
             // Returns the instances built in initViewPager rather than creating new ones.
             return fragments.get(i);
         }

         @Override
         public int getCount() {
             return fragments.size();
         }
     }

    /**
     * Tab click handler bound to a fixed page index; changing the current item lets onPageSelected
     * do the recoloring and cursor move.
     */
    private class MyTextListener implements View.OnClickListener {
        private int index=0;
        public MyTextListener(int i){
            index=i;
        }
        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }
    /**
     * 让指定的文字变成不同的颜色
     */
    private SpannableStringBuilder toDifColorString(String str1, String str2) {
        // Concatenates the two strings and styles them separately: the first part gets a red
        // foreground, the second part red, 70% size and bold.
        SpannableStringBuilder builder = new SpannableStringBuilder(str1 + str2);
        ForegroundColorSpan span1 = new ForegroundColorSpan(Color.rgb(237, 51, 69));
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.rgb(237, 51, 69));
        RelativeSizeSpan span3 = new RelativeSizeSpan(0.7f);
        StyleSpan span4 = new StyleSpan(Typeface.BOLD);
        builder.setSpan(span1, 0, str1.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Spans 2 to 4 run from the end of str1 to the end of the text, so with an empty str2 they
        // cover no characters.
        builder.setSpan(span2, str1.length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(span3, str1.length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(span4, str1.length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return builder;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the Mofang page session under this page's label; onPause closes it.
        Mofang.onResume(this, "项目-项目详情");
        // Bumps a usage counter asynchronously, once for each time the page resumes.
        CountUtils.incCounterAsyn(1183,"",Count.DEVIEC_ID);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
}
