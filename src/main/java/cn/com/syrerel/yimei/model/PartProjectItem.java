/*
 * A named part with a typeId and the StyleProjectItem styles under it. With StyleProjectItem and
 * its ChildProjectItem list, it forms three nested levels.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PartProjectItem implements Serializable {

    private ArrayList<StyleProjectItem> item;
    private int typeId;
    private String name;

    public ArrayList<StyleProjectItem> getItem() {
        return item;
    }

    /**
     * Unlike StyleProjectItem, this level has setters, so it can be built or changed in code.
     */
    public void setItem(ArrayList<StyleProjectItem> item) {
        this.item = item;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
