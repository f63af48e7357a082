/*
 * Selectable entry whose selected flag is its only mutable state. typeId and name are read-only
 * and stay 0 or null unless filled by reflection or deserialization.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class ChildProjectItem implements Serializable {

    private boolean selected;
    private int typeId;
    private String name;

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }
}
