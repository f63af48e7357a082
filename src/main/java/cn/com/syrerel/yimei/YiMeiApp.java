/*
 * Stores the application context in a static field and fills the Env and Count fields when the
 * process starts, before any activity runs. It then sets up the cache manager, the image loader
 * with its disk cache, and the helper classes.
 */
package cn.com.syrerel.yimei;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.android.common.framework.cache.CacheManager;
import com.android.common.util.FileUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velrelin.android.basic.Mofang;

import java.io.File;

import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.utils.InitUtils;
import cn.com.syrerel.yimei.utils.URIUtils;

/**
 * Sets the screen, version and device id before Urls is first loaded, then starts the libraries.
 */
public class YiMeiApp extends Application {

    /**
     * Set at the start of onCreate, so it is null before the application has been created.
     */
    public static Context mAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Env.screenWidth = metrics.widthPixels;
        Env.screenHeight = metrics.heightPixels;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            Env.versionName = info.versionName;
            Env.versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, Env keeps its earlier version values and start-up carries on.
            e.printStackTrace();
        }
        // The device id is read once here and kept in a static field.
        Count.DEVIEC_ID = Mofang.getDevId(this);
        CacheManager.init(this);
        // Bitmaps are cached on disk with no size limit, in the bitmaps folder that FileUtils
        // gives.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(new File(FileUtils.getBitmapCachePath(this, "bitmaps"))))
                .build());
        InitUtils.init(this);
        URIUtils.init("pcladybrowser");
    }
}
