/*
 * Maps links in the app's own scheme to in-app screens, and decides how any other link tapped in a
 * web page is handled. init must run first: it records the scheme and fills a table whose keys are
 * the link text up to and including its last slash, each bound to a display name and a target
 * activity. dispatchByUrl checks that table first, then falls back to apk, package, browser, web
 * view and tel: rules, and returns false only when no rule applies. For table links, getIntent
 * builds an intent from the target activity plus a Bundle whose keys depend on the path segment,
 * with the id taken from the text after the last slash.
 */
package cn.com.syrerel.yimei.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.module.discount.DetailActivity;
import cn.com.syrerel.yimei.module.discount.DoctorDetailActivity;
import cn.com.syrerel.yimei.module.post.PostsActivity;
import cn.com.syrerel.yimei.module.special.SpecialDetailActivity;

import com.android.common.util.AppUtils;
import com.android.common.util.IntentUtils;
import com.android.common.util.Logs;

import java.util.HashMap;
import java.util.Map;

/**
 * URI的解析，通过统一的URI规则，映射到对应的内部页面跳转
 */
public class URIUtils {
    private static final String TAG = "URIUtils";
    /**
     * Path segments that follow the scheme; getBundle compares the parsed protocol name against
     * them to pick the extras.
     */
    public static final String ACTIVITY_INFO = "activities-info";
    public static final String EXAMPLE_INFO = "example-info";
    public static final String BUSINESS_INDEX = "business-index";
    public static final String DOCTOR_INDEX = "doctor-index";
    public static final String SPECIAL_INFO = "special-info";
    public static final String DIARY_INFO = "diary-info";
    public static final String POST_INFO = "post-info";
    /**
     * Extra set to true on every intent that getIntent builds.
     */
    public static final String NOTIFACTION = "notifaction";

    /**
     * Null until init runs, and hasURI treats null as no match.
     */
    private static Map<String, URIInfo> uriMap;

    public static void init(String schema) {
        // Each call overwrites Env.schema and rebuilds the map, so calling init again with a new
        // scheme drops the keys of the old one.
        Env.schema = schema;
        uriMap = new HashMap<String, URIInfo>();
        uriMap.put(schema + "://activities-info/", new URIInfo("活动详情", DetailActivity.class));
        uriMap.put(schema + "://example-info/", new URIInfo("案例详情", DetailActivity.class));
        uriMap.put(schema + "://business-index/", new URIInfo("医院主页", DetailActivity.class));
        uriMap.put(schema + "://doctor-index/", new URIInfo("医生主页", DoctorDetailActivity.class));
        uriMap.put(schema + "://special-info/", new URIInfo("专场详情页", SpecialDetailActivity.class));
        uriMap.put(schema + "://diary-info/", new URIInfo("日记详情页", PostsActivity.class));
        uriMap.put(schema + "://post-info/", new URIInfo("帖子详情页", PostsActivity.class));
    }


    public static boolean dispatchByUrl(Activity activity, WebView webView, String url) {
        return dispatchByUrl(activity, webView, url, 0);
    }

    public static boolean dispatchByUrl(final Activity activity, WebView webView, String url, int requestCode) {
        Log.v(TAG, "url :" + url);
        // Starts as handled and only the final else clears it, so each matched branch reports true
        // even when nothing is opened.
        boolean is_handled = true;
        if (url == null || "".equals(url))
            return false;

        URIUtils.getURIName(url);
        // Order matters: a registered link wins over every other rule, and an http link ending in
        // .apk goes to the system viewer before the package and web view rules are tried.
        if (URIUtils.hasURI(url)) {
            URIUtils.gotoURI(url, activity);
        } else if (url.startsWith("http://") && url.endsWith(".apk")) {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(it);
            // 包名打开
        } else if (url.indexOf("pkg") != -1 && AppUtils.isExistApp(activity, getApkPackage(url))) {
            if (!AppUtils.isCurrentAppPackage(activity, getApkPackage(url))) {
                AppUtils.startApp(activity, getApkPackage(url));
            }
        } else if (url.indexOf("pkg") != -1 && !AppUtils.isExistApp(activity, getApkPackage(url))) {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(it);
        } else if (url.startsWith("http://") && url.toLowerCase().indexOf("mopentype=browserdirectlyopen") > -1) {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(it);
        } else if (url.startsWith("http://") && webView != null) {
            webView.loadUrl(url);
        } else if (url.startsWith("tel:")) {

            try {
                // Example: tel:123 shows 123 in the confirm dialog.
                final String number = url.replace("tel:", "");

                AlertDialog alert = new AlertDialog.Builder(activity)
                        .setTitle("确认")
                        .setMessage("确认拨打电话:" + number + "?")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The call starts only after the user confirms, and only for a
                                // non-empty number; ACTION_CALL dials directly instead of opening
                                // the dialer.
                                if (number != null && !"".equals(number)) {
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                                    activity.startActivity(intent);
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {// 添加取消
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();
                alert.show();// 显示
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            is_handled = false;
        }
        return is_handled;
    }

    /**
     * 是否支持跳转
     */
    public static boolean hasURI(String uri) {
        // Only an exact key matches, so a link must repeat the registered scheme and path up to
        // its last slash.
        if (uriMap != null) {
            return uriMap.containsKey(parseURIKey(uri));
        } else {
            return false;
        }
    }


    public static String getURIName(String uri) {
        URIInfo info = uriMap.get(parseURIKey(uri));
        if (info != null) {
            return info.getName();
        } else {
            return null;
        }
    }

    private static void gotoURI(String uri, Activity activity) {
        Intent intent = getIntent(uri, activity);
        IntentUtils.startActivity(activity, intent);
    }

    public static String getProtocolName(String uri) {
        String protocoName = null;
        if (uri == null || "".equals(uri)) {
            return null;
        }
        String uriKey = parseURIKey(uri);
        protocoName = uriKey.substring(uriKey.indexOf("//") + 2, uriKey.lastIndexOf("/"));
        return protocoName;

    }

    public static Intent getIntent(String uri, Context activity) {
        Intent intent = new Intent();
        // The link must be registered here; dispatchByUrl calls this only after hasURI has matched
        // it.
        intent.setClass(activity, uriMap.get(parseURIKey(uri)).getTargetActivity());
        Logs.i(TAG, "" + uriMap.get(parseURIKey(uri)).getTargetActivity());
        Bundle bundle = getBundle(uri);
        // Extras from the bundle are added first, and NOTIFACTION is added on top of them.
        intent.putExtras(bundle);
        intent.putExtra(NOTIFACTION, true);
        return intent;
    }

    private static Bundle getBundle(String uri) {
        Bundle bundle = new Bundle();
        String proto = getProtocolName(uri);
        // Any id that is not a plain integer makes Integer.valueOf throw, for every protocol,
        // including those that store the id as a string.
        String id = String.valueOf(parseURIID(uri));
        int detail_id = Integer.valueOf(id);
        // The detail and hospital pages get an int id, a type number and a title; the special,
        // diary and post pages get the id as a string instead.
        if (proto.equals(ACTIVITY_INFO)) {
            bundle.putInt("activitiesID", detail_id);
            bundle.putInt("type", 1);
            bundle.putString("title", "优惠详情");
        } else if (proto.equals(EXAMPLE_INFO)) {
            bundle.putInt("exampleID", detail_id);
            bundle.putInt("type", 2);
            bundle.putString("title", "案例详情");
        } else if (proto.equals(BUSINESS_INDEX)) {
            bundle.putInt("businessID", detail_id);
            bundle.putInt("type", 3);
            bundle.putString("title", "医院主页");
        } else if (proto.equals(SPECIAL_INFO)) {
            bundle.putString("specialId", id);
        } else if (proto.equals(DOCTOR_INDEX)) {
            bundle.putInt("doctorID", detail_id);
        } else if (proto.equals(DIARY_INFO)) {
            // Diary and post both open PostsActivity and are told apart by type 1 or 2.
            bundle.putInt("type", 1);
            bundle.putString("contentID", id);
        } else if (proto.equals(POST_INFO)) {
            bundle.putInt("type", 2);
            bundle.putString("contentID", id);
        }
        return bundle;
    }


    private static String parseURIKey(String uri) {
        // Null or empty input gives an empty key, which matches no table entry.
        if (uri == null || "".equals(uri)) {
            return "";
        }
        // Keeps everything up to and including the last slash; a link with no slash gives an empty
        // key, because lastIndexOf returns -1 and the substring ends at 0.
        String uri_key = (uri.substring(0, uri.lastIndexOf("/") + 1));
        return uri_key;
    }

    private static String parseURIID(String uri) {
        String uri_id = null;
        if (uri.indexOf("?") > -1) {
            uri_id = uri.substring(uri.lastIndexOf("/") + 1, uri.indexOf("?"));
        } else {
            uri_id = uri.substring(uri.lastIndexOf("/") + 1);
        }
        return uri_id;
    }


    public static String getApkPackage(String apkpath) {
        String path = "";
        try {
            // Example: x?pkg=a.b gives a.b, and x?pkg=a.b&v=2 searches only the text between ? and
            // &, also giving a.b. A link with no ? makes substring throw, and the empty default is
            // returned.
            if (apkpath.indexOf("&") == -1) {
                path = apkpath.substring(apkpath.indexOf("?"));
                path = path.substring(path.indexOf("=") + 1);
            } else {
                path = apkpath.substring(apkpath.indexOf("?"), apkpath.indexOf("&"));
                path = path.substring(path.indexOf("=") + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * URI信息
     */
    public static class URIInfo {
        private String name;
        /**
         * Activity class that getIntent sets as the intent's target.
         */
        private Class targetActivity;

        public URIInfo(String name, Class targetActivity) {
            this.name = name;
            this.targetActivity = targetActivity;
        }

        public String getName() {
            return name;
        }

        public Class getTargetActivity() {
            return targetActivity;
        }

    }


    public static Map<String, String> getParams(String protocoName, String url) {
        Map<String, String> params = new HashMap<String, String>();
        if (url.contains(protocoName)) {
            // With no ? the whole url is treated as the query, because indexOf gives -1 and the
            // substring starts at 0.
            String param = url.substring(url.indexOf("?") + 1);
            String[] keys = param.split("&");

            if (keys != null) {
                for (int j = 0; j < keys.length; j++) {
                    String eachkey = keys[j];
                    String key = eachkey.substring(0, eachkey.indexOf("="));
                    String value = eachkey.substring(eachkey.indexOf("=") + 1);
                    params.put(key, value);
                }
            }
        }
        return params;
    }

    /**
     * Same parsing as the overload above, without the protocol check.
     */
    public static Map<String, String> getParams(String url) {
        Map<String, String> params = new HashMap<String, String>();

        String param = url.substring(url.indexOf("?") + 1);
        String[] keys = param.split("&");

        if (keys != null) {
            for (int j = 0; j < keys.length; j++) {
                String eachkey = keys[j];
                String key = eachkey.substring(0, eachkey.indexOf("="));
                String value = eachkey.substring(eachkey.indexOf("=") + 1);
                params.put(key, value);
            }
        }
        return params;
    }
}
