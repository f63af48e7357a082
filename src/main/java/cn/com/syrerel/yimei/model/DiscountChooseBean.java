/*
 * Mutable option entry with a name, a selected flag and an optional image. hasImage and imageId
 * are set independently, so nothing stops imageId from being 0 while hasImage is true.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class DiscountChooseBean implements Serializable {

    private String name;
    private boolean selected;
    private boolean hasImage;
    private int imageId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
