package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class Photo implements Serializable {

    private boolean isSelected;
    private String imagePath;
    private boolean selected;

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
        return selected;
    }
}
