/*
 * Tab content factory that returns a new empty View with zero minimum size for every tag, so the
 * tab content adds no size of its own.
 */
package cn.com.syrerel.yimei.module.main;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * The empty content of a tab; the tab's fragment is what shows.
 */
public class TabContent implements TabHost.TabContentFactory {

    private final Context context;

    public TabContent(Context context) {
        this.context = context;
    }

    @Override
    public View createTabContent(String tag) {
        View v = new View(context);
        v.setMinimumWidth(0);
        v.setMinimumHeight(0);
        return v;
    }
}
