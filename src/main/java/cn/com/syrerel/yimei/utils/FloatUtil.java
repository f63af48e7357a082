/*
 * Rounds a float to num decimal places using half-up rounding; for example, format(1.25f, 1) gives
 * 1.3.
 */
package cn.com.syrerel.yimei.utils;

import java.math.BigDecimal;

public class FloatUtil {

    public static float format(float data, int num) {
        return new BigDecimal(data).setScale(num, BigDecimal.ROUND_HALF_UP).floatValue(); // 直接将四舍五入的值转为float类型
    }
}
