/*
 * A picture path with a selection flag, shaped like ImageItem but a separate type.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class Photo implements Serializable {

    private boolean isSelected;
    private String imagePath;

    /**
     * The setter is named setIsSelected and the getter isSelected, and both work on the one
     * isSelected field.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
