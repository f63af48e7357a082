/*
 * Read-only image string and int typeId; Json2List fills a list of these from the hot key.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class HotProject implements Serializable {

    private String imageUrl;
    private int typeId;

    public String getImageUrl() {
        return imageUrl;
    }

    public int getTypeId() {
        return typeId;
    }
}
