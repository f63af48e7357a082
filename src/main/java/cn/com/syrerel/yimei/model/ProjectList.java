/*
 * Home page projects in two lists: data holds part items and hot holds hot projects. Both are
 * stored and returned by reference with no copying.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页项目类
 */
public class ProjectList implements Serializable{

    private ArrayList<PartProjectItem> data;

    private ArrayList<HotProject> hot;

    public ArrayList<PartProjectItem> getData() {
        return data;
    }

    public void setData(ArrayList<PartProjectItem> data) {
        this.data = data;
    }

    public ArrayList<HotProject> getHot() {
        return hot;
    }

    public void setHot(ArrayList<HotProject> hot) {
        this.hot = hot;
    }
}
