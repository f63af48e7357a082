/*
 * Wraps a list of FunctionEntrance entries under data, which the class itself never assigns.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

public class IndexEnter implements Serializable {

    private ArrayList<FunctionEntrance> data;

    public ArrayList<FunctionEntrance> getData() {
        return data;
    }
}
