/*
 * Read-only illustration entry: its text fields are strings and essence and publicationPhoto are
 * ints. imageUrl holds a list of strings that getImageUrl returns as the stored object, so writes
 * through it change this entry.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Illustration implements Serializable {

    private String title;
    private String username;
    private String time;
    private String desc;
    private int essence;
    private int publicationPhoto;
    private ArrayList<String> imageUrl;
    /**
     * An int that reads 0 when absent.
     */
    private int exampleID;

    public String getTitle() {
        return title;
    }

    public String getUsername() {
        return username;
    }

    public String getTime() {
        return time;
    }

    public String getDesc() {
        return desc;
    }

    public int getEssence() {
        return essence;
    }

    public int getPublicationPhoto() {
        return publicationPhoto;
    }

    public ArrayList<String> getImageUrl() {
        return imageUrl;
    }

    public int getExampleID() {
        return exampleID;
    }
}
