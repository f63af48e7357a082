/*
 * Builds a bottom tab bar from data that a subclass supplies: one fragment class, one icon and,
 * optionally, one counter id per tab. onCreate reads these in a set order, then makes the tab tags
 * from the fragment class simple names. It inflates one indicator view per tab and registers each
 * fragment class with a FragmentTabHost, which creates that fragment under its tab tag. The back
 * key first tries to close a popup inside the discount fragment; otherwise a second press within
 * two seconds finishes the app.
 */
package cn.com.syrerel.yimei.module.main;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.module.base.BaseFragmentActivity;
import cn.com.syrerel.yimei.module.discount.ActivityFragment;
import cn.com.syrerel.yimei.module.discount.DisCountFragment;
import cn.com.syrerel.yimei.utils.CountUtils;

import com.velrelin.android.basic.Mofang;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses must return an icon array at least as long as the class array, since both are read by
 * the same index.
 */
public abstract class MainTabActivity extends BaseFragmentActivity {

    private static final String TAG = "MainTabActivity";
    protected String[] tab_names;
    public FragmentTabHost tabHost;
    public ImageView noPayMessageImg;
    public int len;

    private String[] tabNames;//tab名称
    private int[] tabImgs;//tab图标
    private Class<?>[] tabClasses;//tab中的类

    /**
     * Keyed by fragment simple name; it stays empty when no counter ids are supplied.
     */
    private Map<String, Integer> counterMap;
    private int[] tabCounterId;// 计数打点Id

    private ViewGroup[] viewGroups;//tab上的view
    private FragmentManager mFragmentManager = null;

    /**
     * Time of the last back press that showed the exit toast; quitApp measures its two-second
     * window from it.
     */
    private long exitTime = 0;

    public String getCurTabId() {
        return tabId;
    }

    private String tabId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main_tab);
        // Counter ids and classes must be loaded before initTagName, which reads both.
        tabCounterId = initTabCounterId();
        tabClasses = initTabClasses();
        tabImgs = initTabImgs();
        // The tags are class simple names, which lets onKeyUp find DisCountFragment by its tag.
        tab_names = initTagName();
        initTabView();
        tabHost.setCurrentTab(0);
        CountUtils.incCounterAsyn(1008, "", Count.DEVIEC_ID);

    }

    private String[] initTagName() {
        int len = tabClasses.length;
        counterMap = new HashMap<String, Integer>();
        // With no classes this returns null and the tab loop in initTabView runs zero times.
        if (len == 0)
            return null;
        tabNames = new String[len];
        for (int i = 0; i < len; i++) {
            Class<?> tabClass = tabClasses[i];
            tabNames[i] = tabClass.getSimpleName();
            // Ids pair with classes by index, so a non-empty id array must be at least as long as
            // the class array.
            if (tabCounterId != null && tabCounterId.length > 0) {
                counterMap.put(tabNames[i], tabCounterId[i]);
            }
        }
        return tabNames;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Makes values in the saved bundle resolve through the app's class loader.
        outState.setClassLoader(getClass().getClassLoader());
    }


    /**
     * 构造view,及背景等,对应tab列表
     */
    @TargetApi(11)
    private void initTabView() {
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // 接跟Fragment的id
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        len = tabClasses.length;
        setEachTabBgRes(len);
        // setShowDividers exists only from API 11, so the call is guarded by version.
        if (Build.VERSION.SDK_INT > 11) {
            tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }
        tabHost.getTabWidget().setBackgroundResource(R.color.color_f8f8f8);
        for (int i = 0; i < len; i++) {
            TabHost.TabSpec tSpecInfor = tabHost.newTabSpec(tab_names[i]);
            tSpecInfor.setIndicator(viewGroups[i]);
            tSpecInfor.setContent(new TabContent(getBaseContext()));
            if (mFragmentManager == null) {
                mFragmentManager = getFragmentManager();
            }
            // 添加选项卡
            tabHost.addTab(tSpecInfor, tabClasses[i], null);
        }
    }

    private void setEachTabBgRes(int len) {
        viewGroups = new ViewGroup[len];
        for (int i = 0; i < len; i++) {

            viewGroups[i] = (ViewGroup) LayoutInflater.from(this)
                    .inflate(R.layout.tab_indicator, null);
            ImageView inforTab = (ImageView) viewGroups[i]
                    .findViewById(R.id.tab_icon);
            inforTab.setBackgroundResource(tabImgs[i]);
            // Removes the inflated layout's background so only the icon resource shows.
            viewGroups[i].setBackgroundResource(0);
            // Only the last tab keeps a reference to its message dot; with four tabs that is index
            // 3.
            if (i == (len - 1))
                noPayMessageImg = (ImageView) viewGroups[i]
                        .findViewById(R.id.nopay_message_point);

        }
    }

    private void counterForTab(String tabId) {
        // Does nothing for a null or empty id or an empty map.
        if ((tabId != null) && (!"".equals(tabId)) && (counterMap != null)
                && (!counterMap.isEmpty())) {
            int currTabId = counterMap.get(tabId);
            CountUtils.incCounterAsyn(currTabId,"",Count.DEVIEC_ID);
            Mofang.onEvent(this, "index_user_behavior", tabNames[Integer.valueOf(tabId)]);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 按返回键时，有弹框则先关闭弹框，否则再按一次退出程序。
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Acts only on the release of the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(DisCountFragment.class.getSimpleName());
            Fragment activityFragment = null;
            if (fragment != null) {
                DisCountFragment disCountFragment = (DisCountFragment) fragment;

                // The popup-owning child fragment is looked up under the tag "activity".
                activityFragment = disCountFragment.getChildFragmentManager().findFragmentByTag("activity");
            }

            if (activityFragment != null && activityFragment instanceof ActivityFragment) {
                boolean cand = ((ActivityFragment) activityFragment).canclePopWindow();
                // A false result means no popup was closed, so the press counts toward exiting.
                if (!cand) {
                    quitApp();
                }
            } else {
                quitApp();
            }
            // Returning true consumes the press so the default back handling does not also run.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void quitApp() {
        // Example: a toast at t=10000 sets exitTime; a press at 11500 (gap 1500) exits, one at
        // 12500 (gap 2500) shows the toast again and resets exitTime.
        if ((System.currentTimeMillis() - exitTime) > 2000) {  //System.currentTimeMillis()无论何时调用，肯定大于2000
            Toast.makeText(getApplicationContext(), getString(R.string.app_exit), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            // Ends the process after finishing the activity.
            System.exit(0);
        }
    }

    /**
     * May return an empty array, in which case counterMap stays empty and no per-tab ids are
     * recorded.
     */
    protected abstract int[] initTabCounterId();

    protected abstract int[] initTabImgs();

    protected abstract Class<?>[] initTabClasses();
}
