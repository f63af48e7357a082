/*
 * Process-wide mutable statics that screens read and write directly instead of passing values
 * between them. Nothing here synchronizes access, and every field returns to its Java default when
 * the process starts again.
 */
package cn.com.syrerel.yimei.config;

import cn.com.syrerel.yimei.R;

/**
 * Runtime state shared by the screens. YiMeiApp sets the screen size and version at start.
 */
public class Env {

    public static int screenWidth;
    public static int screenHeight;
    public static int versionCode;
    /**
     * Starts as an empty string, so reading it before it is set gives a non-null value; cityName
     * and schema stay null until assigned.
     */
    public static String versionName = "";

    public static String cityName;
    public static String schema;

    /**
     * All flags start false and are plain static booleans, so one screen's write is seen by every
     * later reader until some code clears it.
     */
    public static boolean appRunning;
    public static boolean isFirstIn;
    public static boolean GOUPDATEHEAD;
    public static boolean isFromLoginBack;
    public static boolean isFromReplyNickname;
    public static boolean isHomeToOtherTab;
    public static boolean isInventFirstInMsg;
    public static boolean isPostFirstInMsg;
    public static boolean isSettingToLogin;
    public static boolean CallBackToDiscount;
    public static boolean ClosdReplyActivity;

    /**
     * Forty icon ids: position i holds expression_(i+1), so index 0 is expression_1 and index 39
     * is expression_40.
     */
    private static final int[] EXPRESSIONS = {
            R.mipmap.expression_1, R.mipmap.expression_2, R.mipmap.expression_3, R.mipmap.expression_4, R.mipmap.expression_5,
            R.mipmap.expression_6, R.mipmap.expression_7, R.mipmap.expression_8, R.mipmap.expression_9, R.mipmap.expression_10,
            R.mipmap.expression_11, R.mipmap.expression_12, R.mipmap.expression_13, R.mipmap.expression_14, R.mipmap.expression_15,
            R.mipmap.expression_16, R.mipmap.expression_17, R.mipmap.expression_18, R.mipmap.expression_19, R.mipmap.expression_20,
            R.mipmap.expression_21, R.mipmap.expression_22, R.mipmap.expression_23, R.mipmap.expression_24, R.mipmap.expression_25,
            R.mipmap.expression_26, R.mipmap.expression_27, R.mipmap.expression_28, R.mipmap.expression_29, R.mipmap.expression_30,
            R.mipmap.expression_31, R.mipmap.expression_32, R.mipmap.expression_33, R.mipmap.expression_34, R.mipmap.expression_35,
            R.mipmap.expression_36, R.mipmap.expression_37, R.mipmap.expression_38, R.mipmap.expression_39, R.mipmap.expression_40};

    /**
     * The emoji icons, in the order of the names in R.array.default_smiley_texts.
     */
    public static int[] getExpression2XIcon() {
        // Returns this same array, not a copy, so writing into it changes the icons every caller
        // sees.
        return EXPRESSIONS;
    }
}
