/*
 * One page of DoctorList rows, with total, pageNo and pageSize kept as given. No field is derived
 * from another, so data may hold fewer than pageSize rows.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DoctorListInfo implements Serializable {

    private ArrayList<DoctorList> data;
    private int total;
    private int pageNo;
    private int pageSize;

    public ArrayList<DoctorList> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }
}
