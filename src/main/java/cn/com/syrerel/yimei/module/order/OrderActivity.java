/*
 * Shows the user's orders in a ViewPager of three OrderFragments, one per order type, with three
 * text tabs above it. Tapping a tab moves the pager. Every page change, whether from a swipe or a
 * tap, marks the matching tab as selected.
 */
package cn.com.syrerel.yimei.module.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;

/**
 * My orders, on three pages: all (orderType 1), waiting for payment (2) and paid, waiting to be
 * used (3). "isFromNonConSum" opens on the third page.
 */
public class OrderActivity extends CustomActionBarActivity {

    /**
     * Position i of the pager and index i of tabs both map to ORDER_TYPES[i]. The page count comes
     * from this array, so tabs must have the same length.
     */
    private static final int[] ORDER_TYPES = {1, 2, 3};

    private TextView[] tabs;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        actionBar.showLeftButton();
        actionBar.getTitleTV().setText("我的订单");
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_order_all), (TextView) findViewById(R.id.tv_order_nopay),
                (TextView) findViewById(R.id.tv_order_nonconsum)};
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // FragmentPagerAdapter calls getItem only when it holds no fragment for a position yet, so
        // each page's arguments are set when it is first created.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                OrderFragment fragment = new OrderFragment();
                Bundle args = new Bundle();
                // Each fragment reads its filter from orderType in its arguments; page 1 gets type
                // 2.
                args.putInt("orderType", ORDER_TYPES[position]);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return ORDER_TYPES.length;
            }
        });
        // This listener only updates the tab highlighting; the pager itself handles the page
        // changes.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            // Copied to a final local, because the anonymous listener can't capture the changing
            // loop variable.
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
        }
        // Index 2 is the third page, which holds orderType 3.
        int first = getIntent().getBooleanExtra("isFromNonConSum", false) ? 2 : 0;
        viewPager.setCurrentItem(first);
        // Called directly, because setCurrentItem(0) on a pager already at 0 reports no page
        // change, which would leave no tab selected.
        selectTab(first);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            // Exactly one tab is selected for a position from 0 to 2; any other position leaves
            // none selected.
            tabs[i].setSelected(i == position);
        }
    }
}
