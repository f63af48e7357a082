/*
 * Wraps a data array of FocusPic; data is null when that key is absent.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FocsuPicInfo implements Serializable {

    private ArrayList<FocusPic> data;

    public ArrayList<FocusPic> getData() {
        return data;
    }
}
