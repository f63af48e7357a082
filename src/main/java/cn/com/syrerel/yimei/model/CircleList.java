/*
 * Holds one page of circle posts plus a separate top list. Every class here is read-only with no
 * setters, so instances are filled by reflection or Java deserialization, and absent keys stay
 * null or 0. CircleData describes a list row and CircleTop an entry of the top list; both are
 * static nested, so each serializes without an outer instance.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CircleList implements Serializable {

    /**
     * pageNo and total are plain ints and no page size is kept, so the number of remaining pages
     * cannot be computed from this class alone.
     */
    private int pageNo;
    private int total;
    private List<CircleData> data;
    private String sysTime;
    private ArrayList<CircleTop> top;

    public int getPageNo() {
        return pageNo;
    }

    public int getTotal() {
        return total;
    }

    public List<CircleData> getData() {
        return data;
    }

    public String getSysTime() {
        return sysTime;
    }

    public ArrayList<CircleTop> getTop() {
        return top;
    }

    /**
     * Static nested, so it can be created and serialized without a CircleList instance.
     */
    public static class CircleData implements Serializable {

        private String nickName;
        /**
         * Kept as an array; getUserTypeImage returns this same array, so writes into it change the
         * stored item.
         */
        private String[] userTypeImage;
        private String type;
        private String title;
        private String dateTime;
        /**
         * laudCount, commentCount, isessence and ispublicationPhoto are ints read as given, and a
         * missing value reads as 0.
         */
        private int laudCount;
        private int commentCount;
        private int isessence;
        private int ispublicationPhoto;
        private String userID;
        private String imageUrl;
        private String contentID;

        public String getNickName() {
            return nickName;
        }

        public String[] getUserTypeImage() {
            return userTypeImage;
        }

        public String getType() {
            return type;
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

        public String getUserID() {
            return userID;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getContentID() {
            return contentID;
        }
    }

    public static class CircleTop implements Serializable {

        private String contentID;
        private int topType;
        private String title;
        private String imageUrl;

        public String getContentID() {
            return contentID;
        }

        public int getTopType() {
            return topType;
        }

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
