/*
 * Clears and measures the app's caches: the WebView cache, the image loader's disk cache, the log,
 * download and offline archive directories, and the cache manager's own stores. Clearing deletes
 * files on a new thread and reports completion through the caller's Handler. Sizing runs on the
 * calling thread and returns the total in megabytes as text. A separate looping thread
 * periodically purges caches marked for cleanup.
 */
package cn.com.syrerel.yimei.utils;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.webkit.WebView;

import com.android.common.framework.cache.CacheManager;
import com.android.common.util.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/***
 * 
 * @Description: 缓存工具类
 */
public class CacheUtil {
	
	/**
	 * 清除缓存
	 * @param context
	 * @param ccHandler
	 */
	public static void clearAllCache(Context context, FragmentManager manager, final Handler ccHandler) {
        WebView webView = null;
        // A throwaway WebView is created on the calling thread; clearCache(true) also removes the
        // WebView's on-disk cache files.
        if (webView ==null) webView = new WebView(context);
        webView.clearCache(true);
		
		// Disk work runs off the calling thread, and each directory is deleted only when it exists
		// and is a directory.
		new Thread(new Runnable(){
			@Override
			public void run() {
				ImageLoader.getInstance().clearDiskCache();
				if (CacheManager.logDir.exists() && CacheManager.logDir.isDirectory()) {
					FileUtils.deleteDirectory(CacheManager.logDir, false);
				}
				
				if (CacheManager.downloadDir.exists() && CacheManager.downloadDir.isDirectory()) {
					FileUtils.deleteDirectory(CacheManager.downloadDir, false);
				}
                if(CacheManager.offlineUnZip.exists() && CacheManager.offlineUnZip.isDirectory()){

                    FileUtils.deleteDirectory(CacheManager.offlineUnZip,false);
                }
                if(CacheManager.offlineZip.exists() && CacheManager.offlineZip.isDirectory()){
                    FileUtils.deleteDirectory(CacheManager.offlineZip,false);
                }
				CacheManager.clearAllCache();
                // A message with what 0 tells the caller that every step above has finished;
                // ccHandler must not be null.
                ccHandler.sendEmptyMessage(0);

			}
		}).start();
	}
	

	/**
	 * 获取APP的全部缓存大小
	 * @param context
	 * @return
	 */
	public static String getAllCacheSize(Context context) {
		long internalSize = CacheManager.getUsedCacheSize(1);//内部缓存的大小
		long logSize = FileUtils.getDirSize(CacheManager.logDir);//log缓存大小
        long offlinSize = FileUtils.getDirSize(CacheManager.offlineUnZip)+FileUtils.getDirSize(CacheManager.offlineZip);
		long externalSize = CacheManager.getUsedCacheSize(2);//外部缓存的大小
		long downSize = FileUtils.getDirSize(CacheManager.downloadDir);//下载缓存的大小
		String imgPath =FileUtils.getBitmapCachePath(context, "bitmaps");
		Log.v("slz","Pic Path:"+imgPath);
		long imgSize=FileUtils.getDirSize(new File(imgPath));
        Log.v("CacheUtil",""+internalSize/(1024*1024f));
        Log.v("CacheUtil",""+externalSize/(1024*1024f));
		// Adds up every source in bytes, including the image cache at imgPath. The sum is held in
		// a float, so very large totals lose low-order precision.
		float tK = internalSize+externalSize+logSize+offlinSize+downSize+imgSize;//总的缓存大小
		float tM = (float) (tK/(1024*1024.0));//转换为M，数值保留一位小数
        // Rounds to one decimal: 5,505,024 bytes is 5.25 MB, Math.round(52.5) gives 53, and the
        // method returns "5.3".
        float total = (Math.round(tM*10)/10.0f);
        Log.d("CacheUtil",  "缓存： "+(internalSize+externalSize+logSize+offlinSize+downSize)+"K");
        Log.v("CacheUtil", "缓存： "+total+"M");
		return total+"";
	}


    /**
     * Starts a thread that never ends and runs the two cache purges every 60 seconds. An interrupt
     * is only printed and the loop carries on, and each call starts one more such thread.
     */
    public static void openCacheClearThread(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true){
                    try {
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    CacheManager.clearNeedClearCache(2);
                    CacheManager.clearUnUserFile();
                }
            }
        }).start();
    }
}
