/*
 * Wraps a data list of DataEntity, each carrying only a name; a missing data key leaves getData()
 * null.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.List;

public class CityList implements Serializable {

    private List<CityList.DataEntity> data;

    public List<CityList.DataEntity> getData() {
        return data;
    }

    public static class DataEntity implements Serializable {

        private String name;

        public String getName() {
            return name;
        }
    }
}

