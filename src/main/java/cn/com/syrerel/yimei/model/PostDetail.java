/*
 * A post's detail in one read-only object. It holds header fields (title, nickName, userID,
 * userAge, userCity, circleName), ints for counters and flags, the Post entries under data, the
 * linked Project list and one Org record. Post keeps two image lists, which the class does not tie
 * together by index or length.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PostDetail implements Serializable {

    private String sysTime;
    /**
     * laudCount, total, hasCollect, isessence and hasLaud are plain ints. Nothing here limits the
     * has and is fields to 0 or 1.
     */
    private int laudCount;
    private int total;
    /**
     * total is a separate field from data, and the class never keeps it equal to data's size.
     */
    private ArrayList<Post> data;
    private String circleName;
    private ArrayList<Project> projectList;
    private Org org;
    private int hasCollect;
    private String nickName;
    private int userAge;
    private String userCity;
    private String title;
    private String userID;
    private int isessence;
    private int hasLaud;

    public String getSysTime() {
        return sysTime;
    }

    public int getLaudCount() {
        return laudCount;
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<Post> getData() {
        return data;
    }

    public String getCircleName() {
        return circleName;
    }

    public ArrayList<Project> getProjectList() {
        return projectList;
    }

    public Org getOrg() {
        return org;
    }

    public int getHasCollect() {
        return hasCollect;
    }

    public String getNickName() {
        return nickName;
    }

    public int getUserAge() {
        return userAge;
    }

    public String getUserCity() {
        return userCity;
    }

    public String getTitle() {
        return title;
    }

    public String getUserID() {
        return userID;
    }

    public int getIsessence() {
        return isessence;
    }

    public int getHasLaud() {
        return hasLaud;
    }

    public static class Post implements Serializable {

        private String createTime;
        private String content;
        /**
         * imageList and largeImageList are separate lists, and nothing keeps them the same length
         * or order. Check both sizes before pairing entries by index.
         */
        private ArrayList<String> imageList;
        private ArrayList<String> largeImageList;

        public String getCreateTime() {
            return createTime;
        }

        public String getContent() {
            return content;
        }

        public ArrayList<String> getImageList() {
            return imageList;
        }

        public ArrayList<String> getLargeImageList() {
            return largeImageList;
        }
    }

    /**
     * A linked project with a name and an int id.
     */
    public static class Project implements Serializable {

        private String projectName;
        private int projectID;

        public String getProjectName() {
            return projectName;
        }

        public int getProjectID() {
            return projectID;
        }
    }

    /**
     * price is held as text, so it keeps whatever format the data brings and must be parsed before
     * any arithmetic.
     */
    public static class Org implements Serializable {

        private String hospital;
        private String price;
        private String doctor;
        private String hospitalCity;

        public String getHospital() {
            return hospital;
        }

        public String getPrice() {
            return price;
        }

        public String getDoctor() {
            return doctor;
        }

        public String getHospitalCity() {
            return hospitalCity;
        }
    }
}
