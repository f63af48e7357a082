/*
 * Holds one circle post as shown on the circle home list: identifiers, author and title text,
 * cover image, counters, update time and several int flags. It is a plain bean with a getter and
 * setter per field and no checks, so values are stored exactly as given. It is Serializable, so
 * instances can be passed whole where Java serialization is used, and toString prints every field
 * for logging.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * des:圈子首页帖子相关字段信息
 */
public class CircleCollection implements Serializable {
    private String contentID;//圈子帖子ID
    private String nickName;//圈子名称
    private String userID;//圈子ID
    private String type;//主题分类的ID
    private String imageUrl;//圈子图标：封面图，
    private String title;//圈子名称：圈子标题
    /**
     * commentCount and laudCount are plain ints with no lower bound enforced, so a setter stores
     * negatives unchanged.
     */
    private int commentCount;//评论数
    private int laudCount;//点赞数
    /**
     * dateTime is kept as text; no format is parsed or checked here.
     */
    private String dateTime;//更新时间
    /**
     * hasDelete through ispublicationPhoto are ints, not booleans; nothing here limits them to
     * particular values, and each is 0 until set or mapped.
     */
    private int hasDelete;//是否删除
    private int hasLaud;//当前用户是否点赞
    private int isExample;//是否样本帖
    private int isessence;//是否精华帖
    private int ispublicationPhoto;//是否有连拍长图
    /**
     * goods关注会员美业院校名牌
     */
    private String[] userTypeImage;

    /**
     * Returns the array itself, not a copy, so changing its elements changes this object.
     */
    public String[] getUserTypeImage() {
        return userTypeImage;
    }

    /**
     * Stores the caller's array by reference; later edits by the caller show through
     * getUserTypeImage.
     */
    public void setUserTypeImage(String[] userTypeImage) {
        this.userTypeImage = userTypeImage;
    }

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getLaudCount() {
        return laudCount;
    }

    public void setLaudCount(int laudCount) {
        this.laudCount = laudCount;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getHasDelete() {
        return hasDelete;
    }

    public void setHasDelete(int hasDelete) {
        this.hasDelete = hasDelete;
    }

    public int getHasLaud() {
        return hasLaud;
    }

    public void setHasLaud(int hasLaud) {
        this.hasLaud = hasLaud;
    }

    public int getIsExample() {
        return isExample;
    }

    public void setIsExample(int isExample) {
        this.isExample = isExample;
    }

    public int getIsessence() {
        return isessence;
    }

    public void setIsessence(int isessence) {
        this.isessence = isessence;
    }

    public int getIspublicationPhoto() {
        return ispublicationPhoto;
    }

    public void setIspublicationPhoto(int ispublicationPhoto) {
        this.ispublicationPhoto = ispublicationPhoto;
    }

    /**
     * userTypeImage goes through Arrays.toString so its elements print, e.g. [a, b], instead of
     * the array's identity hash; a null array prints as null.
     */
    @Override
    public String toString() {
        return "CircleCollection{" +
                "contentID='" + contentID + '\'' +
                ", nickName='" + nickName + '\'' +
                ", userID='" + userID + '\'' +
                ", type='" + type + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", title='" + title + '\'' +
                ", commentCount=" + commentCount +
                ", laudCount=" + laudCount +
                ", dateTime='" + dateTime + '\'' +
                ", hasDelete=" + hasDelete +
                ", hasLaud=" + hasLaud +
                ", isExample=" + isExample +
                ", isessence=" + isessence +
                ", ispublicationPhoto=" + ispublicationPhoto +
                ", userTypeImage=" + Arrays.toString(userTypeImage) +
                '}';
    }
}
