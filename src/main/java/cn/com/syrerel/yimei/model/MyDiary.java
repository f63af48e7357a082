/*
 * A page of diary entries plus a sysTime string, all read-only. Each DiaryItem carries an id, a
 * picture url, a title and two dates kept as text.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.List;

public class MyDiary implements Serializable {

    private List<DiaryItem> data;
    private String sysTime;

    public List<DiaryItem> getData() {
        return data;
    }

    public String getSysTime() {
        return sysTime;
    }

    /**
     * Nested and Serializable, so the whole page, list included, can be passed as one Serializable
     * object.
     */
    public static class DiaryItem implements Serializable {

        private String contentID;
        private String imageUrl;
        private String title;
        private String dateTime;
        /**
         * Both dates stay plain strings, so any parsing or formatting is left to the caller.
         */
        private String surgeryDate;

        public String getContentID() {
            return contentID;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getDateTime() {
            return dateTime;
        }

        public String getSurgeryDate() {
            return surgeryDate;
        }
    }
}
