/*
 * Read-only discounted activity with counts and prices: prices are strings and counts are ints.
 * Having no setters, it is filled only by reflection or deserialization.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class Discounts implements Serializable {

    private String title;
    private String businessName;
    private String discountPrice;
    private String price;
    /**
     * buyTotal, surplusTotal and total are separate ints with no rule linking them here, and each
     * reads 0 when absent.
     */
    private int buyTotal;
    private String typeName;
    private int state;
    private int surplusTotal;
    private int total;
    private String imageUrl;
    /**
     * activitiesID is an int, unlike the string id in ActivityCollectionItem.
     */
    private int activitiesID;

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

    public String getTypeName() {
        return typeName;
    }

    public int getState() {
        return state;
    }

    public int getSurplusTotal() {
        return surplusTotal;
    }

    public int getTotal() {
        return total;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getActivitiesID() {
        return activitiesID;
    }
}
