/*
 * Wraps one DoctorDeatilInfo under data, which is null when that key is absent.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class DoctorDetailAll implements Serializable {

    private DoctorDeatilInfo data;

    public DoctorDeatilInfo getData() {
        return data;
    }
}
