/*
 * One item of a special's detail list: picture, title, businessName, two prices, a buy count and
 * activitiesID.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class SpecialDetailBottom implements Serializable {

    private String imageUrl;
    private String title;
    private String businessName;
    /**
     * discountPrice and price are text, so they must be parsed before any comparison or
     * subtraction. buyTotal and activitiesID are ints.
     */
    private String discountPrice;
    private String price;
    private int buyTotal;
    private int activitiesID;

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

    public int getBuyTotal() {
        return buyTotal;
    }

    public int getActivitiesID() {
        return activitiesID;
    }
}
