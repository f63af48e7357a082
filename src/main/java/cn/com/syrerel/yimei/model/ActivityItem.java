/*
 * Read-only record of one activity entry. type is an int and the rest are strings, kept exactly as
 * filled by reflection or deserialization, with no setters to change them.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class ActivityItem implements Serializable {

    private String imageUrl;
    private int type;
    private String contentID;
    private String url;
    private String circleContentID;
    private String circleContentType;

    public String getImageUrl() {
        return imageUrl;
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

    public String getCircleContentID() {
        return circleContentID;
    }

    public String getCircleContentType() {
        return circleContentType;
    }
}
