/*
 * A page of messages: pageNo, total, a sysTime string and UserMessage entries in data, all
 * read-only.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.List;

public class UserMessageList implements Serializable {

    private int pageNo;
    private int total;
    private List<UserMessage> data;
    private String sysTime;

    public int getPageNo() {
        return pageNo;
    }

    public int getTotal() {
        return total;
    }

    public List<UserMessage> getData() {
        return data;
    }

    public String getSysTime() {
        return sysTime;
    }

    public static class UserMessage implements Serializable {

        private String replyAccountId;
        /**
         * urlType and url are plain strings. The class neither checks that url is well formed nor
         * ties its form to urlType.
         */
        private String urlType;
        private String title;
        /**
         * commentContent and replyContent are separate fields, so an entry may carry either, both
         * or neither, as the data brings.
         */
        private String commentContent;
        private String replyContent;
        /**
         * messageType is an int while urlType is a String, and the class defines no values for
         * either.
         */
        private int messageType;
        private String imageUrl;
        private String url;
        private String replyAccountName;
        /**
         * createTime is kept as text and is never parsed here.
         */
        private String createTime;

        public String getReplyAccountId() {
            return replyAccountId;
        }

        public String getUrlType() {
            return urlType;
        }

        public String getTitle() {
            return title;
        }

        public String getCommentContent() {
            return commentContent;
        }

        public String getReplyContent() {
            return replyContent;
        }

        public int getMessageType() {
            return messageType;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getUrl() {
            return url;
        }

        public String getReplyAccountName() {
            return replyAccountName;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
