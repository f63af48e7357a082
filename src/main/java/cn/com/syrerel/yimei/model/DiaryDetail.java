/*
 * Holds one diary with its entries, linked projects and organization, plus the counters and user
 * details shown with it. Only Diary.allShow can change after the object is filled; every other
 * field is read-only, so instances come from reflection or Java deserialization. Diary, Project
 * and Org are static nested Serializable types, so each can be serialized or built on its own.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DiaryDetail implements Serializable {

    private String sysTime;
    /**
     * commentCount, laudCount and total are independent ints; total is not derived from
     * data.size(), so the two can differ.
     */
    private int commentCount;
    private int laudCount;
    private int total;
    /**
     * Each list stays null when its key is absent, so callers check for null before iterating.
     */
    private ArrayList<Diary> data;
    private ArrayList<Project> projectList;
    private Org org;
    private String activityID;
    private String nickName;
    private int isessence;
    private int ispublicationPhoto;
    private int userAge;
    private String userCity;
    private String diaryTitle;
    private String userID;
    /**
     * hasLaud and hasCollect are ints rather than booleans, and missing values read as 0.
     */
    private int hasLaud;
    private int hasCollect;
    private String activityName;

    public String getSysTime() {
        return sysTime;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLaudCount() {
        return laudCount;
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<Diary> getData() {
        return data;
    }

    public ArrayList<Project> getProjectList() {
        return projectList;
    }

    public Org getOrg() {
        return org;
    }

    public String getActivityID() {
        return activityID;
    }

    public String getNickName() {
        return nickName;
    }

    public int getIsessence() {
        return isessence;
    }

    public int getIspublicationPhoto() {
        return ispublicationPhoto;
    }

    public int getUserAge() {
        return userAge;
    }

    public String getUserCity() {
        return userCity;
    }

    public String getDiaryTitle() {
        return diaryTitle;
    }

    public String getUserID() {
        return userID;
    }

    public int getHasLaud() {
        return hasLaud;
    }

    public int getHasCollect() {
        return hasCollect;
    }

    public String getActivityName() {
        return activityName;
    }

    public static class Diary implements Serializable {

        private String diaryContent;
        private String createTime;
        /**
         * imageList and largeImageList are separate lists with no rule tying their sizes, so an
         * index that is valid in one is not guaranteed in the other.
         */
        private ArrayList<String> imageList;
        private ArrayList<String> largeImageList;
        /**
         * The only mutable field in this file; it starts false and changes only through
         * setAllShow.
         */
        private boolean allShow;

        public String getDiaryContent() {
            return diaryContent;
        }

        public String getCreateTime() {
            return createTime;
        }

        public ArrayList<String> getImageList() {
            return imageList;
        }

        public ArrayList<String> getLargeImageList() {
            return largeImageList;
        }

        public boolean isAllShow() {
            return allShow;
        }

        public void setAllShow(boolean allShow) {
            this.allShow = allShow;
        }
    }

    public static class Project implements Serializable {

        private String projectName;
        /**
         * projectID is an int, while the ids in Org are strings.
         */
        private int projectID;

        public String getProjectName() {
            return projectName;
        }

        public int getProjectID() {
            return projectID;
        }
    }

    public static class Org implements Serializable {

        private String orgID;
        private String doctorID;
        private String hospital;
        private String doctor;
        private String hospitalCity;
        /**
         * Kept as the string received, not parsed.
         */
        private String price;

        public String getOrgID() {
            return orgID;
        }

        public String getDoctorID() {
            return doctorID;
        }

        public String getHospital() {
            return hospital;
        }

        public String getDoctor() {
            return doctor;
        }

        public String getHospitalCity() {
            return hospitalCity;
        }

        public String getPrice() {
            return price;
        }
    }
}
