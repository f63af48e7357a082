/*
 * Wraps a data array of ActivityItem; data stays null when that key is absent.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityInfo implements Serializable {

    private ArrayList<ActivityItem> data;

    public ArrayList<ActivityItem> getData() {
        return data;
    }
}
