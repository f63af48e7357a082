/*
 * One special in a list. It has the same text fields as SpecialDetailTop, with imageUrl in place
 * of imgUrl, plus a specialID.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class SpecialLists implements Serializable {

    private String discount;
    private String title;
    private String city;
    private String buyTotal;
    private String imageUrl;
    /**
     * specialID is kept as a String, unlike the int activitiesID in SpecialDetailBottom.
     */
    private String specialID;

    public String getDiscount() {
        return discount;
    }

    public String getTitle() {
        return title;
    }

    public String getCity() {
        return city;
    }

    public String getBuyTotal() {
        return buyTotal;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSpecialID() {
        return specialID;
    }
}
