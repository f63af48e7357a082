/*
 * Read-only doctor profile with an Example holding a list of Illustration. example is null when
 * absent, so getExample().getList() needs a null check first.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class DoctorDeatilInfo implements Serializable {

    private Example example;
    private String name;
    private String job;
    private String bussinessName;
    private String desc;
    private String imageUrl;

    public Example getExample() {
        return example;
    }

    public String getName() {
        return name;
    }

    public String getJob() {
        return job;
    }

    public String getBussinessName() {
        return bussinessName;
    }

    public String getDesc() {
        return desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
