/*
 * A full-screen image viewer that reads image URLs and a start index from its launching intent and
 * pages through them with a ViewPager backed by ImageLargePageAdapter. The selected page is shown
 * by an "n/total" counter when there are more than nine images, by a row of dots for two to nine,
 * and by neither for fewer than two. Dots are built later through viewpagerHandler, and the page
 * change listener keeps whichever indicator is in use in step with the selected page.
 */
package cn.com.syrerel.yimei.module.diary;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.module.base.BaseFragmentActivity;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.util.DisplayUtils;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

public class ImageShowLargerActivity extends BaseFragmentActivity {
    private ViewPager imagesPager;
    private LinearLayout llayoutPoints;
    private TextView currentNums;
    /**
     * Starts as the intent's "pos" extra (default 0); it changes on page selection only in counter
     * mode.
     */
    private int currentPos;
    private ArrayList<String> images;
    private ImageView[] imageViews;
    private ImageLargePageAdapter articlPhotosPagerAdapter;
    private boolean hideTopView = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show_large_layout);
        // Must run before initView, which reads images and currentPos.
        getIntentData();
        initView();
    }
    private void initView(){
        imagesPager = (ViewPager) findViewById(R.id.images_page);
        llayoutPoints = (LinearLayout) findViewById(R.id.llayout_points);
        currentNums = (TextView) findViewById(R.id.image_show_current_nums);
        
        articlPhotosPagerAdapter = new ImageLargePageAdapter(this, images);
        imagesPager.setOnPageChangeListener(new MyOnPageChangeListener());
        imagesPager.setAdapter(articlPhotosPagerAdapter);
        imagesPager.setCurrentItem(currentPos);
        
        
        // Chooses the indicator: 15 images use the counter, 5 use dots, and 1 shows neither.
        if (images.size() > 9) {
            llayoutPoints.setVisibility(View.GONE);
            currentNums.setVisibility(View.VISIBLE);
            initNums();
        } else if(images.size() < 2){
        	currentNums.setVisibility(View.GONE);
            llayoutPoints.setVisibility(View.GONE);
        } else {
            llayoutPoints.setVisibility(View.VISIBLE);
            currentNums.setVisibility(View.GONE);
            // The dots are built only when this message is handled, after initView returns; until
            // then imageViews is null, which onPageSelected checks.
            viewpagerHandler.sendEmptyMessage(0);
        }
    }
    
    private void getIntentData(){
        currentPos = getIntent().getIntExtra("pos", 0);
        // Callers must supply a non-null "images" list, because initView calls size() on it
        // directly.
        images = getIntent().getStringArrayListExtra("images");
    }
    private void initNums() {
        // Sets the text only while currentPos is inside the list, so a start index of 12 with 12
        // images leaves it unset.
        if (images.size() > currentPos) {
            // Converts the zero-based index for display: currentPos 3 of 15 shows "4/15".
            currentNums.setText(currentPos + 1 + "/" + images.size());
        }
    }
    private Handler viewpagerHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:// 初始化海报的小灰点
                    // Rebuilds one dot per image after clearing the row. Each dot is a 5dp square
                    // with a 5dp right margin, and the dot at currentPos gets the current-point
                    // image.
                    imageViews = new ImageView[images.size()];
                    llayoutPoints.removeAllViews();
                    for (int i = 0; i < images.size(); i++) {
                        ImageView imageView = new ImageView(ImageShowLargerActivity.this);
                        int wight = DisplayUtils.convertDIP2PX(ImageShowLargerActivity.this, 5);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wight,wight);
                        lp.rightMargin = wight;
                        imageView.setLayoutParams(lp);
                        imageViews[i] = imageView;
                        if (i == currentPos) {
                            imageViews[i].setBackgroundResource(R.mipmap.largefocusphoto_point_current);
                        } else {
                            imageViews[i].setBackgroundResource(R.mipmap.largefocusphoto_point_default);
                        }
                        llayoutPoints.addView(imageViews[i]);
                    }
                    break;
            }
        };
    };
    /**
     * ViewPager滑动过程中的监听器
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int state, float offset, int offsetInPixcel) {
        }

        @Override
        public void onPageSelected(int position) {

            // Only counter mode updates currentPos, so in dot mode it keeps the start index.
            if (images.size() > 9) {
                currentPos = position;
                initNums();
            } else {
                try {
                    if (imageViews != null) {
                        for (int i = 0; i < imageViews.length; i++) {
                            // Each dot is first set to current, then every dot except the selected
                            // one is reset to default. Dot mode has at most nine pages, so
                            // position % length equals position; with position 2 of 5, only dot 2
                            // stays current.
                            imageViews[i].setBackgroundResource(R.mipmap.largefocusphoto_point_current);
                            if (position % imageViews.length != i) {
                                imageViews[i].setBackgroundResource(R.mipmap.largefocusphoto_point_default);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
    @Override
    protected void onPause() {
		super.onPause();
		// Paired with the Mofang.onResume call in onResume, which passes this class's simple name.
		ToastUtils.onActivityPaused();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, getClass().getSimpleName());
	}
}
