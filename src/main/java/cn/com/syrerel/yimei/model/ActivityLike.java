/*
 * Read-only item pairing likeID with display text and two prices, all strings. The prices are not
 * parsed, so numeric use requires converting them first.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class ActivityLike implements Serializable {

    private String imageUrl;
    private String likeID;
    private String title;
    private String businessName;
    private String price;
    private String discountPrice;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLikeID() {
        return likeID;
    }

    public String getTitle() {
        return title;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }
}
