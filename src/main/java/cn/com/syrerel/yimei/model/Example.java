/*
 * Holds a list of Illustration and a separate total, which need not equal list.size().
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Example implements Serializable {

    private ArrayList<Illustration> list;
    private int total;

    public ArrayList<Illustration> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
