/*
 * Part of the stand-in backend (see StubServer): registers every endpoint, at the paths of the
 * app's own Urls, and the helpers the handlers share.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class Apis {

    private Apis() {
    }

    static void register() {
        BasicApis.register();
        AccountApis.register();
        HomeApis.register();
        DiscountApis.register();
        CircleApis.register();
        DiaryApis.register();
    }

    /** The path of one of the app's URLs. */
    static String path(String url) {
        try {
            return new URL(url).getPath();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(url, e);
        }
    }

    static void route(String url, StubServer.Route route) {
        StubServer.route(path(url), route);
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        return o;
    }

    static JsonObject fail(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.addProperty("desc", msg);
        return o;
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /**
     * One page of rows: {status, pageNo, pageSize, total, pageTotal, sysTime, data}. Pages start
     * at 1; a page past the end is empty.
     */
    static JsonObject page(List<JsonObject> rows, Request request, int defaultSize) {
        int pageNo = Math.max(1, request.intParam("pageNo", 1));
        int pageSize = Math.max(1, request.intParam("pageSize", defaultSize));
        JsonArray data = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(rows.size(), pageNo * pageSize); i++) {
            data.add(rows.get(i).deepCopy());
        }
        JsonObject o = ok();
        o.addProperty("pageNo", pageNo);
        o.addProperty("pageSize", pageSize);
        o.addProperty("total", rows.size());
        o.addProperty("pageTotal", (rows.size() + pageSize - 1) / pageSize);
        o.addProperty("sysTime", now());
        o.add("data", data);
        return o;
    }

    static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : Store.text(e);
    }
}
