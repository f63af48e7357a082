/*
 * Read-only picture entry: an image string and an int type, plus contentID, url, circleContentType
 * and circleContentID kept as strings. It has the same fields as ActivityItem except that the
 * picture key is image rather than imageUrl, so JSON shaped for one does not fill the other's
 * picture.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class FocusPic implements Serializable {

    private String image;
    private int type;
    private String contentID;
    private String url;
    private String circleContentType;
    private String circleContentID;

    public String getImage() {
        return image;
    }

    public int getType() {
        return type;
    }

    public String getContentID() {
        return contentID;
    }

    public String getUrl() {
        return url;
    }

    public String getCircleContentType() {
        return circleContentType;
    }

    public String getCircleContentID() {
        return circleContentID;
    }
}
