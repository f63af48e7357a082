/*
 * Selectable type entry: typeID, imageID and name are read-only, while selected starts false and
 * can be toggled through setSelected.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class CircleType implements Serializable {

    private int typeID;
    private boolean selected;
    private int imageID;
    private String name;

    public int getTypeID() {
        return typeID;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getImageID() {
        return imageID;
    }

    public String getName() {
        return name;
    }
}
