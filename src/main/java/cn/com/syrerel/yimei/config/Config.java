/*
 * Every field is public and static and none is final, so any code can reassign them at run time.
 */
package cn.com.syrerel.yimei.config;

import java.util.ArrayList;
import java.util.List;

import cn.com.syrerel.yimei.model.InterestItem;

/**
 * Hosts, cookie and file names, and the interest choices shared by the screens. Urls reads the
 * prefixes once, when it is first loaded.
 */
public class Config {

    public static boolean release = true;

    /** Host prefixes, without a trailing slash. */
    public static String MROBOT = "http://mrobot.beauty-portal.example";
    public static String ACCOUNT_PASSPORT_PREFIX = "http://passport.beauty-portal.example";
    /**
     * The same passport host as the prefix above, but over HTTPS.
     */
    public static String ACCOUNT_PASSPORT_PREFIX_SECURE = "https://passport.beauty-portal.example";

    /** Prefixes that Urls joins without a slash, so they end with one. */
    public static String ACCOUNT_APP_PREFIX = "http://app.beauty-portal.example/yimei/";
    public static String SHARE = "http://m.beauty-portal.example/share/";

    /** The name of the session cookie. */
    public static String COMMON_SESSION_ID = "common_session_id";

    /** Names of files and preferences. */
    public static String Did_item = "did_item";
    public static String ageGroup = "age_group";
    public static String hotProject = "hot_project";

    /**
     * Shared lists that start empty. ArrayList is not synchronized, so they must be filled and
     * read on one thread or guarded by the caller.
     */
    public static List<InterestItem> interestList = new ArrayList<InterestItem>();
    public static List<InterestItem> didItemList = new ArrayList<InterestItem>();
}
