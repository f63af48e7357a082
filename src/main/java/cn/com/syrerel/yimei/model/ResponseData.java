/*
 * A paged answer whose list is left unparsed.
 */
package cn.com.syrerel.yimei.model;

import com.google.gson.JsonArray;

/**
 * A list answer read raw: data stays a JSON array, whose toString() is its JSON text.
 */
public class ResponseData {

    private int pageNo;
    private JsonArray data;

    public int getPageNo() {
        return pageNo;
    }

    /**
     * Returns the JsonArray typed as Object, so callers cast it or call toString() for the JSON
     * text. It is null when data was never filled.
     */
    public Object getData() {
        return data;
    }
}
