/*
 * Turns a paged JSON answer into typed fields with Gson through fromJson. The result gives callers
 * the items as T plus the paging counters and the extra blocks some answers carry. There are no
 * setters, so a parsed instance is read-only to callers.
 */
package cn.com.syrerel.yimei.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import cn.com.syrerel.yimei.model.HotProject;
import cn.com.syrerel.yimei.model.Index;

/**
 * The list part of a paged answer {status, msg, pageNo, pageSize, total, pageTotal, sysTime, commentCount,
 * data: [T], indexData}; the project list also sends its hot projects as hot, the way model/ProjectList holds them.
 */
public class Json2List<T> {

    private int pageNo;
    private int total;
    private int pageTotal;
    private String sysTime;
    private int commentCount;
    private List<T> data;
    private Index indexData;
    /**
     * Gson fills this only when the answer has a hot key; otherwise it stays null, as do data and
     * indexData when their keys are missing.
     */
    private ArrayList<HotProject> hot;

    /**
     * Null when the text is not such an answer.
     */
    @SuppressWarnings("unchecked")
    public static <T> Json2List<T> fromJson(String json, Class<T> clazz) {
        try {
            // getParameterized builds the type Json2List<clazz>, so data elements become clazz
            // instances instead of generic maps. Keys with no matching field, such as status or
            // msg, are ignored.
            return (Json2List<T>) new Gson().fromJson(json, TypeToken.getParameterized(Json2List.class, clazz).getType());
        } catch (JsonParseException e) {
            // Malformed text, or a value of the wrong kind even inside a single data item, makes
            // the whole call return null.
            return null;
        }
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getTotal() {
        return total;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public String getSysTime() {
        return sysTime;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public List<T> getData() {
        return data;
    }

    public Index getIndexData() {
        return indexData;
    }

    public ArrayList<HotProject> getHot() {
        return hot;
    }
}
