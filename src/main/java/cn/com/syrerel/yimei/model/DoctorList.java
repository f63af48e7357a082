/*
 * Read-only row for one doctor in a list; doctorID is an int and reads 0 when missing.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class DoctorList implements Serializable {

    private String imageUrl;
    private String name;
    private String job;
    private int doctorID;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getJob() {
        return job;
    }

    public int getDoctorID() {
        return doctorID;
    }
}
