/*
 * One home page topic banner item with title, description, image, link URL, jump type and content
 * ID. String fields start as empty strings, so the no-argument constructor gives non-null text.
 * The full constructor stores whatever it is passed, including null.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

/**
 * 首页专题换肤
 * 走马灯
 */
public class SpecialActivity implements Serializable {
    private String showTitle = "";//       专题标题
    private String showDesc = "";     //     描述
    private String imageUrl = "";       //  专题图片
    private String url = "";          //    跳转链接
    /**
     * type is an int defaulting to 0; no set of allowed values is enforced here.
     */
    private int type;             //       跳转类型
    private String contentID = "";//        跳转详情时使用该ID

    public SpecialActivity() {
    }

    public SpecialActivity(String showTitle, String showDesc, String imageUrl, String url, int type, String contentID) {
        this.showTitle = showTitle;
        this.showDesc = showDesc;
        this.imageUrl = imageUrl;
        this.url = url;
        this.type = type;
        this.contentID = contentID;
    }

    /**
     * Accessor names keep each field's lowercase first letter, e.g. getshowTitle, so callers must
     * use these exact spellings.
     */
    public String getshowTitle() {
        return showTitle;
    }

    public void setshowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

    public String getshowDesc() {
        return showDesc;
    }

    public void setshowDesc(String showDesc) {
        this.showDesc = showDesc;
    }

    public String getimageUrl() {
        return imageUrl;
    }

    public void setimageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String geturl() {
        return url;
    }

    public void seturl(String url) {
        this.url = url;
    }

    public int gettype() {
        return type;
    }

    public void settype(int type) {
        this.type = type;
    }

    public String getcontentID() {
        return contentID;
    }

    public void setcontentID(String contentID) {
        this.contentID = contentID;
    }
}
