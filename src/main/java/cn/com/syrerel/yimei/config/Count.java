/*
 * Both fields are public, static and non-final, so any code may reassign them at run time.
 */
package cn.com.syrerel.yimei.config;

/**
 * Click counting: the counter endpoint and this device's id, which YiMeiApp sets at start.
 */
public class Count {

    public static String APP_COUNTER = "http://count.beauty-portal.example/count.php";

    public static String DEVIEC_ID = "";
}
