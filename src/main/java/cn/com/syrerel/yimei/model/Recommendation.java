/*
 * One recommended content entry with its circle, poster fields and counters, all read-only.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class Recommendation implements Serializable {

    private String circleName;
    private int circleId;
    private String title;
    private String imageUrl;
    private String userID;
    private String nickName;
    /**
     * The array is returned as is, so a caller that changes its elements changes this object's own
     * array.
     */
    private String[] userTypeImage;
    private int commentCount;
    private int laudCount;
    private String type;
    /**
     * type and contentID are strings. isExample, like the counters, is an int whose values the
     * class does not define.
     */
    private String contentID;
    private int isExample;

    public String getCircleName() {
        return circleName;
    }

    public int getCircleId() {
        return circleId;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String[] getUserTypeImage() {
        return userTypeImage;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLaudCount() {
        return laudCount;
    }

    public String getType() {
        return type;
    }

    public String getContentID() {
        return contentID;
    }

    public int getIsExample() {
        return isExample;
    }
}
