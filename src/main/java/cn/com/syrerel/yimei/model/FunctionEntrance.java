/*
 * Read-only pair of a title and an image URL string, both null when not filled.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class FunctionEntrance implements Serializable {

    private String title;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
