/*
 * Rounds total/pageSize up: (20, 10) gives 2, (0, 10) gives 0, and a pageSize of 0 gives 0.
 */
package cn.com.syrerel.yimei.utils;

public class GetPageTotalUtils {

    /** The number of pages that hold total items, pageSize a page: (21, 10) gives 3. */
    public static int getPageTotal(int total, int pageSize) {
        if (pageSize <= 0) {
            return 0;
        }
        return (total + pageSize - 1) / pageSize;
    }
}
