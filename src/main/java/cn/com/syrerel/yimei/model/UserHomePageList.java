/*
 * One page of a user's home screen. Profile fields (nickName, city, signature, shareCount,
 * userTypeImage) sit beside the paging fields pageNo, total and sysTime, and beside the
 * UserHomePage entries in data. Each entry carries its own nickName, type, counters and flags, all
 * read-only.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UserHomePageList implements Serializable {

    private String nickName;
    private int shareCount;
    private String city;
    private String signature;
    /**
     * The array is returned as is, so changing its elements changes this object's own array.
     */
    private String[] userTypeImage;
    /**
     * total is a separate field from data, and nothing keeps it equal to data's size.
     */
    private int total;
    private int pageNo;
    private ArrayList<UserHomePage> data;
    private String sysTime;

    public String getNickName() {
        return nickName;
    }

    public int getShareCount() {
        return shareCount;
    }

    public String getCity() {
        return city;
    }

    public String getSignature() {
        return signature;
    }

    public String[] getUserTypeImage() {
        return userTypeImage;
    }

    public int getTotal() {
        return total;
    }

    public int getPageNo() {
        return pageNo;
    }

    public ArrayList<UserHomePage> getData() {
        return data;
    }

    public String getSysTime() {
        return sysTime;
    }

    public static class UserHomePage implements Serializable {

        private String type;
        private String imageUrl;
        private String nickName;
        private String title;
        private String dateTime;
        private int laudCount;
        private int commentCount;
        /**
         * isessence and ispublicationPhoto are plain ints, and nothing here limits them to 0 or 1.
         */
        private int isessence;
        private int ispublicationPhoto;
        /**
         * contentID is a String, as in Recommendation and the diary classes.
         */
        private String contentID;

        public String getType() {
            return type;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getNickName() {
            return nickName;
        }

        public String getTitle() {
            return title;
        }

        public String getDateTime() {
            return dateTime;
        }

        public int getLaudCount() {
            return laudCount;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public int getIsessence() {
            return isessence;
        }

        public int getIspublicationPhoto() {
            return ispublicationPhoto;
        }

        public String getContentID() {
            return contentID;
        }
    }
}
