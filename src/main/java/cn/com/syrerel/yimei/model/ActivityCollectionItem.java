/*
 * Read-only item holding one activity's display fields. Its fields are private and it has no
 * setters, so only reflection or Java deserialization can fill it; missing values stay null or 0.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class ActivityCollectionItem implements Serializable {

    private String activitiesID;
    private String imageUrl;
    private String title;
    private String businessName;
    /**
     * Both prices are kept as strings exactly as received, so any arithmetic or formatting must
     * parse them first.
     */
    private String discountPrice;
    private String price;
    private int state;
    private String typeName;
    private int surplusTotal;
    private int total;

    public String getActivitiesID() {
        return activitiesID;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getPrice() {
        return price;
    }

    public int getState() {
        return state;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getSurplusTotal() {
        return surplusTotal;
    }

    public int getTotal() {
        return total;
    }
}
