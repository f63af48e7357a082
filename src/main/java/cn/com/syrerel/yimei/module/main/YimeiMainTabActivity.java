/*
 * Supplies the main tab screen's five tabs to MainTabActivity as three arrays: fragment classes,
 * icons and counter ids. Entry i of each array belongs to the same tab, so adding, removing or
 * reordering a tab means changing all three arrays at the same index. On creation the activity
 * also makes sure the project list is on file before any tab is shown.
 */
package cn.com.syrerel.yimei.module.main;

import android.os.Bundle;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.module.circle.CircleFragment;
import cn.com.syrerel.yimei.module.discount.DisCountFragment;
import cn.com.syrerel.yimei.module.home.HomeFragment;
import cn.com.syrerel.yimei.module.illustration.FindProjectActivity;
import cn.com.syrerel.yimei.module.illustration.IllustrationFragment;
import cn.com.syrerel.yimei.module.infocenter.InfoCenterFragment;
import cn.com.syrerel.yimei.utils.ObjectSeriToFileUtil;

/**
 * The main screen: home, discounts, circles, cases and the user's own page, in that order.
 * Home's links switch to tab 1 and 2 by index; the user's page is last, where the tab bar
 * keeps its message dot.
 */
public class YimeiMainTabActivity extends MainTabActivity {

    /** The parts of the profile that are filled in, in percent, as AccountUtils.setDataPercent counts them. */
    public static int mNickPercent;
    /**
     * These fields are static, so the values belong to the process and not to one activity
     * instance; every screen that reads them sees the same numbers.
     */
    public static int mSexPercent;
    public static int mBirthPercent;
    public static int mCityPercent;
    public static int mDidPercent;
    public static int mInsterstPercent;
    public static int mSingPercent;

    /** The unread messages, and whether their dot shows. */
    public static int messageNums;
    public static boolean isVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The discount tab's project filter reads the saved projects, whichever tab is opened first.
        if (ObjectSeriToFileUtil.getObjectFromFile(this, "project") == null) {
            // getObjectFromFile also answers null when the file exists but can't be read, so an
            // unreadable file triggers a reload too. Later starts that find the file reuse the
            // saved copy.
            FindProjectActivity.loadProjects(this, null, null);
        }
    }

    @Override
    protected Class<?>[] initTabClasses() {
        // Index i here matches index i in initTabImgs and initTabCounterId; HomeFragment at 0
        // pairs with tab_home at 0.
        return new Class<?>[]{HomeFragment.class, DisCountFragment.class, CircleFragment.class,
                IllustrationFragment.class, InfoCenterFragment.class};
    }

    @Override
    protected int[] initTabImgs() {
        return new int[]{R.drawable.tab_home, R.drawable.tab_discount, R.drawable.tab_circle,
                R.drawable.tab_illustration, R.drawable.tab_infocenter};
    }

    @Override
    protected int[] initTabCounterId() {
        // One distinct id per tab, in tab order, with the same length as the other two arrays.
        return new int[]{1001, 1002, 1003, 1004, 1005};
    }
}
