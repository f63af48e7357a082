/*
 * Fragment base that adds default image display options and a way to show a cached server answer.
 * loadLocalDdata reads and parses the cache on a background thread, then calls upDateUI on the
 * main thread, and subclasses override upDateUI to draw it.
 */
package cn.com.syrerel.yimei.module.base;

import android.os.AsyncTask;

import com.android.common.framework.cache.CacheManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.syrerel.yimei.utils.ImageLoaderOptionUtils;

/**
 * A fragment that shows many images and first shows what the cache holds for its page.
 */
public class BaseMultiImgFragment extends BaseFragment {

    protected DisplayImageOptions displayImageOptions = ImageLoaderOptionUtils.instanceOption(null);

    /**
     * Reads the cached answer stored under key, expired or not, off the main thread, then hands it
     * to upDateUI; null when nothing usable is stored.
     */
    protected void loadLocalDdata(final String key) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                // Expired entries are still returned, so something can be shown after the entry's
                // lifetime has passed.
                byte[] bytes = CacheManager.getCacheIgnoreExpire(key);
                if (bytes == null || bytes.length == 0) {
                    return null;
                }
                try {
                    return new JSONObject(new String(bytes));
                } catch (JSONException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // The task can finish after the fragment is detached; upDateUI is then skipped so
                // no views of a removed fragment are touched.
                if (isAdded()) {
                    upDateUI(result);
                }
            }
        }.execute();
    }

    /**
     * Shows an answer read by loadLocalDdata; null when the cache held none.
     */
    protected void upDateUI(JSONObject object) {
    }
}
