/*
 * The header of a special's detail: discount, title, city, buyTotal and a picture url, all
 * strings.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class SpecialDetailTop implements Serializable {

    private String discount;
    private String title;
    private String city;
    /**
     * buyTotal is text here, though SpecialDetailBottom keeps its own buyTotal as an int.
     */
    private String buyTotal;
    private String imgUrl;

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

    public String getImgUrl() {
        return imgUrl;
    }
}
