/*
 * Activity that hosts three collection pages in a ViewPager, with a tab strip kept in step both
 * ways: tapping a tab moves the pager, and a page change selects its tab and resets the bar button
 * to "编辑". The running instance and the front page's CheckBoxListener sit in static fields, so
 * pages reach the bar through the static methods. onDestroy clears both, but only when the
 * instance being destroyed is still the current one.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.com.syrerel.widget.CustomActionBar;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.module.base.CustomActionBarActivity;

/**
 * My collections: saved deals, cases, and diaries and posts, one page each. The page in front
 * decides whether the bar's "编辑" button shows and what it does.
 */
public class UserCollectionActivity extends CustomActionBarActivity {

    public interface CheckBoxListener {
        void showCheckBox(boolean isVisible, CustomActionBar ambar);
    }

    /**
     * Set in onCreate and cleared in onDestroy; the static methods do nothing while it is null.
     */
    private static UserCollectionActivity current;
    /**
     * The page that registered last; each tap on the bar button calls it with the new edit state.
     */
    private static CheckBoxListener listener;
    /**
     * True while the bar button reads "取消"; reset to false on every page change.
     */
    private boolean isEdit;

    private final Fragment[] pages = {new CollectionActivitiesFragment(), new CollectionCasesFragment(),
            new CollectionCircleFragment()};
    private TextView[] tabs;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before setClickListener runs below, which reaches this activity only through
        // it.
        current = this;
        setContentView(R.layout.activity_user_collection);
        actionBar.showLeftButton();
        actionBar.getTitleTV().setText("我的收藏");
        actionBar.getActionRightIV().setText("编辑");
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_collection_activities),
                (TextView) findViewById(R.id.tv_collection_cases), (TextView) findViewById(R.id.tv_collection_circle)};
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
        }
        // Tab 0 is selected by hand because the pager does not call onPageSelected for its first
        // page.
        selectTab(0);
        setClickListener();
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
        // Only the bar's flag and text are reset here; the listener is not called.
        isEdit = false;
        actionBar.getActionRightIV().setText("编辑");
    }

    /** Shows or hides the "编辑" button of the page in front. */
    public static void setCustomActionBarVisible(boolean visible) {
        if (current != null) {
            current.actionBar.getActionRightIV().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The page in front, which the "编辑" button switches into and out of edit mode. */
    public static void setListener(CheckBoxListener checkBoxListener) {
        listener = checkBoxListener;
    }

    /** Makes the "编辑" button switch the page in front between edit mode and browsing. */
    public static void setClickListener() {
        if (current == null) {
            return;
        }
        // The instance is captured, so the click handler keeps acting on the activity that
        // installed it even if current changes later.
        final UserCollectionActivity activity = current;
        activity.actionBar.getActionRightIV().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the mode: "编辑" becomes "取消" and true goes to the listener, and
                // the next tap goes back with false.
                activity.isEdit = !activity.isEdit;
                activity.actionBar.getActionRightIV().setText(activity.isEdit ? "取消" : "编辑");
                if (listener != null) {
                    listener.showCheckBox(activity.isEdit, activity.actionBar);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check keeps an older instance destroyed late from clearing the static references of
        // a newer one.
        if (current == this) {
            current = null;
            listener = null;
        }
    }
}
