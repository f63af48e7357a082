/*
 * A gallery picture, kept by its file path, with a flag for whether the user has picked it.
 * AlbumHelper fills the path and sets the flag from a list of chosen paths.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class ImageItem implements Serializable {

    private String imagePath;
    private boolean selected;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
