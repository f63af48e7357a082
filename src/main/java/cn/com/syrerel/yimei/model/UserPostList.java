/*
 * A page of posts: pageNo, total, a sysTime string and UserPost entries, all read-only.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.List;

public class UserPostList implements Serializable {

    private int pageNo;
    private int total;
    /**
     * total is a separate field from data, and nothing keeps it equal to data's size.
     */
    private List<UserPost> data;
    private String sysTime;

    public int getPageNo() {
        return pageNo;
    }

    public int getTotal() {
        return total;
    }

    public List<UserPost> getData() {
        return data;
    }

    public String getSysTime() {
        return sysTime;
    }

    /**
     * The counters are ints, while dateTime is text.
     */
    public static class UserPost implements Serializable {

        private String title;
        private String dateTime;
        private int laudCount;
        private int commentCount;
        /**
         * imageUrls is one String, not a list, and this class never splits it into separate urls.
         */
        private String imageUrls;
        private String contentID;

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

        public String getImageUrls() {
            return imageUrls;
        }

        public String getContentID() {
            return contentID;
        }
    }
}
