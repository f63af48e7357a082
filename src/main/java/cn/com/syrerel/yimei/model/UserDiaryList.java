/*
 * A page of diary entries: pageNo, total, a sysTime string and a list of UserDiary, all read-only.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.List;

public class UserDiaryList implements Serializable {

    private int pageNo;
    private int total;
    /**
     * total is a separate field from data, and the class never keeps it equal to data's size.
     */
    private List<UserDiary> data;
    private String sysTime;

    public int getPageNo() {
        return pageNo;
    }

    public int getTotal() {
        return total;
    }

    public List<UserDiary> getData() {
        return data;
    }

    public String getSysTime() {
        return sysTime;
    }

    /**
     * Has the same five fields as MyDiary.DiaryItem but is a separate type, so one cannot be
     * passed where the other is expected.
     */
    public static class UserDiary implements Serializable {

        private String title;
        private String dateTime;
        private String imageUrl;
        private String contentID;
        private String surgeryDate;

        public String getTitle() {
            return title;
        }

        public String getDateTime() {
            return dateTime;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getContentID() {
            return contentID;
        }

        public String getSurgeryDate() {
            return surgeryDate;
        }
    }
}
