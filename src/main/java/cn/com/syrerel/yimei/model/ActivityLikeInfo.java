/*
 * Wraps a data array of ActivityLike; data is null when that key is absent.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityLikeInfo implements Serializable {

    private ArrayList<ActivityLike> data;

    public ArrayList<ActivityLike> getData() {
        return data;
    }
}
