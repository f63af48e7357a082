/*
 * The middle level of a three-level tree: a style with a typeId and a name, and its
 * ChildProjectItem children under item, all read-only.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

public class StyleProjectItem implements Serializable {

    private int typeId;
    private String name;
    private ArrayList<ChildProjectItem> item;

    public int getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }

    public ArrayList<ChildProjectItem> getItem() {
        return item;
    }
}
