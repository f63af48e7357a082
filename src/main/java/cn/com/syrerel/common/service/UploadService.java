/*
 * Starts a batch of image uploads: after checking the list and the login, it posts a batch-start
 * message and runs one AsyncUploadTask per path on a cached thread pool, and every task reports to
 * the same UploadListener. The submitted futures are recorded in a static map keyed by the batch's
 * first path. Static helpers split image URLs of the form base@WIDTHxHEIGHT.
 */
package cn.com.syrerel.common.service;

import android.content.Context;
import android.os.Message;

import cn.com.syrerel.yimei.utils.AccountUtils;

import com.android.common.util.Logs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class UploadService {
	private static final String TAG = UploadService.class.getSimpleName();
	private ThreadPoolExecutor threadPool = null;
	/**
	 * Keys are held weakly, so a batch's entry can vanish once its first-path string is no longer
	 * strongly referenced elsewhere, and the futures themselves are weak references too.
	 */
	private static Map<String, List<WeakReference<Future<?>>>> requestMap = new WeakHashMap<String, List<WeakReference<Future<?>>>>();
	protected boolean stopSendThread = false;// 停止发送
	public final static int TYPE_SEND_START = 1;// 发送开始
	public final static int TYPE_SEND_SINGLE_START = 2;//单个发送开始
	public final static int TYPE_SENDING = 3;// 发送中
	public final static int TYPE_SEND_PROGRESS = 4;// 发送进度
	public final static int TYPE_SEND_SINGLE_PROGRESS = 5;//发送进度
	public final static int TYPE_SEND_SINGLE_SUCCESS = 6;//发送成功
	public final static int TYPE_SEND_SUCCESS = 7;// 发送成功
	public final static int TYPE_SEND_FAIL = 8;// 发送失败
	public final static int TYPE_SEND_SINGLE_FAIL = 9;//单个发送失败
	public static final int TYPE_SENDFAIL_NOT_LOGIN = 16; //失败：用户没有登录
	public static final int TYPE_SENDFAIL_NETWORK_EXCEPTION = 17;//失败：网络异常
	public static final int TYPE_SENDFAIL_PARAMETER_LACK = 18;//失败：参数缺少
	public static final int TYPE_SENDFAIL_SERVER_EXCEPTION = 19;//失败：服务器异常
    public static final int TYPE_PERMISSION_ERROR = 20; // 失败，没有权限

	public UploadService() {
		// A cached pool creates threads as needed, so every path in a batch can upload at the same
		// time.
		threadPool = (ThreadPoolExecutor)Executors.newCachedThreadPool();
	}

	public void setStopSendThread(boolean bool) {
		this.stopSendThread = bool;
	}

	public void uploadPhotoToUpc(Context context,
                                 ArrayList<String> picFilePaths, UploadListener uploadListener) {
		// A null or empty list returns silently with no message; a missing login sends
		// TYPE_SENDFAIL_NOT_LOGIN and starts nothing.
		if (picFilePaths == null || picFilePaths.size() == 0) {
			return;
		}
		if(AccountUtils.getLoginAccount(context)==null){
			uploadListener.sendEmptyMessage(TYPE_SENDFAIL_NOT_LOGIN);
			return;
		}
		Message msg = new Message();
		msg.obj = picFilePaths;
		msg.what = TYPE_SEND_START;
		uploadListener.sendMessage(msg);
		for (int i = 0; i < picFilePaths.size(); i++) {
			Future<?> request = threadPool.submit(new AsyncUploadTask(context,picFilePaths.get(i),uploadListener));
			// Every future of the batch is filed under the first path, and later batches with the
			// same first path add to the same list; a null first path records nothing.
			if (picFilePaths.get(0) != null) {
				List<WeakReference<Future<?>>> requestList = requestMap.get(picFilePaths.get(0));
				if (requestList == null) {
					requestList = new LinkedList<WeakReference<Future<?>>>();
					requestMap.put(picFilePaths.get(0), requestList);
				}
				requestList.add(new WeakReference<Future<?>>(request));
			}
		}
	}
    /**
     * <pre>
     * 根据图片路径返回原图路径， 不带"@"的路径
     * 如：http://img.example/case/20140331/0bb67fac208a1ef2@260x
     * 返回值为：http://img.example/case/20140331/0bb67fac208a1ef2
     */
    public static String getImageOriginalUrl(String url) {
        Logs.d(TAG, "getImageOriginalUrl: " + url);
        try {
            // Without "@" the substring end is -1 and the call throws; the exception is caught and
            // the url is returned unchanged.
            url = url.substring(0, url.lastIndexOf("@"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logs.d(TAG, "getImageOriginalUrl: " + url);
        return url;
    }
    /**
     * url 格式： http://img.example/case/20140331/0bb67fac208a1ef2@260x374
     * 
     */
    public static String getImageW(String url) {
        try {
            url = url.substring(url.lastIndexOf("@") + 1);
            String[] wh = url.split("x");
            // E.g. "@260x374" gives "260".
            return wh[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * url 格式： http://img.example/case/20140331/0bb67fac208a1ef2@260x374
     * 
     */
    public static String getImageH(String url) {
        try {
            url = url.substring(url.lastIndexOf("@") + 1);
            String[] wh = url.split("x");
            // "@260x374" gives "374"; with "@260x" the split leaves one element, so this index
            // throws and "" is returned.
            return wh[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
