/*
 * Pulls the data field of a JSON answer out as a T using Gson; the other keys have no field here
 * and are dropped.
 */
package cn.com.syrerel.yimei.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * The data part of a single-object answer {status, msg, data: T}.
 */
public class Json2Object<T> {

    private T data;

    /**
     * Null when the text is not such an answer.
     */
    @SuppressWarnings("unchecked")
    public static <T> Json2Object<T> fromJson(String json, Class<T> clazz) {
        try {
            // The parameterized type tells Gson to build data as clazz; a missing data key leaves
            // getData() null.
            return (Json2Object<T>) new Gson().fromJson(json, TypeToken.getParameterized(Json2Object.class, clazz).getType());
        } catch (JsonParseException e) {
            return null;
        }
    }

    public T getData() {
        return data;
    }
}
