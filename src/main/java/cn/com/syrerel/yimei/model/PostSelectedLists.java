/*
 * One featured item: a contentType string, a title, a message, a picture url and an int contentID.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class PostSelectedLists implements Serializable {

    private String contentType;
    private String title;
    private String message;
    private String imageUrl;
    /**
     * contentID is an int here, while Recommendation and the diary classes keep contentID as a
     * String. Compare them as text.
     */
    private int contentID;

    public String getContentType() {
        return contentType;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getContentID() {
        return contentID;
    }
}
