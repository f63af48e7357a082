package cn.com.syrerel.yimei.module.base;

import android.support.v4.app.Fragment;

/**
 * The parent of the app's fragments. A fragment that loads pages overrides loadData.
 */
public class BaseFragment extends Fragment {

    /**
     * Loads the first page, or the next one when isLoadMore is set.
     */
    protected void loadData(boolean isLoadMore) {
    }
}
