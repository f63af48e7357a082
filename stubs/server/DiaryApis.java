/*
 * Part of the stand-in backend (see StubServer): picture upload, publishing diaries, posts and
 * order reviews, and the hospitals a diary names.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.com.syrerel.yimei.config.Urls;

final class DiaryApis {

    /** The separator the editor puts between picture urls. */
    private static final String IMAGE_SEPARATOR = ";myAppImg;";
    private static final int PUBLISH_SCORE = 10;

    private DiaryApis() {
    }

    static void register() {
        final Store store = StubServer.STORE;

        Apis.route(Urls.UPLOAD_TO_UPC, (req, res) -> {
            byte[] image = req.files.get("file");
            if (store.user(req) == null || image == null || image.length == 0) {
                res.json(Apis.fail(-1, "上传失败"));
                return;
            }
            String path = "/upload/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
            store.uploads.put("img.example" + path, image);
            JsonObject file = new JsonObject();
            file.addProperty("isorg", 1);
            file.addProperty("url", "http://img.example" + path);
            JsonArray files = new JsonArray();
            files.add(file);
            JsonObject o = Apis.ok();
            o.add("files", files);
            res.json(o);
        });

        Apis.route(Urls.ADDDIARY, (req, res) -> {
            JsonObject account = AccountApis.loggedIn(req);
            if (account == null) {
                res.json(Apis.fail(-1, "请先登录"));
                return;
            }
            JsonObject diary = req.param("diaryID").isEmpty() ? null : store.first("contents", "contentID", req.param("diaryID"));
            if (!req.param("diaryID").isEmpty() && (diary == null || !Apis.text(diary, "userID").equals(Apis.text(account, "userId")))) {
                res.json(Apis.fail(-1, "日记不存在"));
                return;
            }
            if (diary == null) {
                diary = newContent(account, 1, req.param("title"));
                diary.addProperty("surgeryDate", req.param("surgeryDate"));
                diary.addProperty("circleId", 23);
                diary.addProperty("circleName", Apis.text(store.first("circles", "typeID", "23"), "name"));
                setOrg(diary, req);
                JsonArray projects = new JsonArray();
                for (String id : req.param("projectID").split(",")) {
                    if (!id.isEmpty()) {
                        JsonObject p = new JsonObject();
                        p.addProperty("projectID", Integer.parseInt(id));
                        p.addProperty("projectName", projectName(id));
                        projects.add(p);
                    }
                }
                diary.add("projectList", projects);
                if (!req.param("orderID").isEmpty()) {
                    JsonObject order = store.first("orders", "orderID", req.param("orderID"));
                    if (order != null) {
                        order.addProperty("checkState", "0");
                        order.addProperty("showOrderID", Apis.text(diary, "contentID"));
                        diary.addProperty("ispublicationPhoto", 1);
                    }
                }
                store.table("contents").add(diary);
            }
            addEntry(diary, req);
            AccountApis.addScore(account, PUBLISH_SCORE, "发布日记");
            JsonObject o = Apis.ok();
            o.addProperty("contentID", Apis.text(diary, "contentID"));
            o.addProperty("Integral", PUBLISH_SCORE);
            res.json(o);
        });

        Apis.route(Urls.ADDPOST, (req, res) -> {
            JsonObject account = AccountApis.loggedIn(req);
            JsonObject circle = store.first("circles", "typeID", req.param("circleID"));
            if (account == null) {
                res.json(Apis.fail(-1, "请先登录"));
                return;
            }
            JsonObject post = req.param("postID").isEmpty() ? null : store.first("contents", "contentID", req.param("postID"));
            if (post == null) {
                if (circle == null || req.param("title").trim().isEmpty()) {
                    res.json(Apis.fail(-2, circle == null ? "请选择圈子" : "请输入标题"));
                    return;
                }
                post = newContent(account, 2, req.param("title"));
                post.addProperty("circleId", circle.get("typeID").getAsInt());
                post.addProperty("circleName", Apis.text(circle, "name"));
                store.table("contents").add(post);
            }
            addEntry(post, req);
            AccountApis.addScore(account, PUBLISH_SCORE, "发布帖子");
            JsonObject o = Apis.ok();
            o.addProperty("contentID", Apis.text(post, "contentID"));
            o.addProperty("Integral", PUBLISH_SCORE);
            res.json(o);
        });

        Apis.route(Urls.GET_ORGINFO, (req, res) -> {
            JsonObject a = store.first("activities", "activitiesID", req.param("activitiesID"));
            JsonArray data = new JsonArray();
            if (a != null) {
                JsonObject org = new JsonObject();
                org.addProperty("orgName", Apis.text(a, "businessName"));
                org.addProperty("doctorName", "");
                org.addProperty("price", Apis.text(a, "discountPrice"));
                org.addProperty("city", Apis.text(a, "city"));
                data.add(org);
            }
            JsonObject o = Apis.ok();
            o.add("data", data);
            res.json(o);
        });

        Apis.route(Urls.GET_ORGLIST, (req, res) -> {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement e : store.table("hospitals")) {
                rows.add(e.getAsJsonObject());
            }
            res.json(Apis.page(rows, req, 10));
        });

        Apis.route(Urls.PERFECTORG, (req, res) -> {
            JsonObject account = AccountApis.loggedIn(req);
            JsonObject diary = store.first("contents", "contentID", req.param("diaryID"));
            if (account == null || diary == null || !Apis.text(diary, "userID").equals(Apis.text(account, "userId"))) {
                res.json(Apis.fail(-1, "日记不存在"));
                return;
            }
            setOrg(diary, req);
            res.json(Apis.ok());
        });
    }

    private static JsonObject newContent(JsonObject account, int type, String title) {
        JsonObject c = new JsonObject();
        c.addProperty("contentID", String.valueOf(StubServer.STORE.nextId("contents", "contentID")));
        c.addProperty("type", type);
        c.addProperty("title", title);
        c.addProperty("userID", Apis.text(account, "userId"));
        c.addProperty("nickName", Apis.text(account, "nickname"));
        c.add("userTypeImage", new JsonArray());
        c.addProperty("dateTime", Apis.now());
        c.addProperty("laudCount", 0);
        c.addProperty("commentCount", 0);
        c.addProperty("isessence", 0);
        c.addProperty("ispublicationPhoto", 0);
        c.addProperty("isExample", 0);
        c.addProperty("hasDelete", 0);
        c.addProperty("imageUrl", "");
        c.add("images", new JsonArray());
        c.addProperty("topType", type);
        c.addProperty("surgeryDate", "");
        c.addProperty("userAge", account.has("age") ? account.get("age").getAsInt() : 0);
        c.addProperty("userCity", Apis.text(account, "city"));
        c.add("projectList", new JsonArray());
        JsonObject org = new JsonObject();
        org.addProperty("orgID", "");
        c.add("org", org);
        c.addProperty("activityID", "");
        c.addProperty("activityName", "");
        c.add("entries", new JsonArray());
        c.add("lauds", new JsonArray());
        return c;
    }

    /** Adds the request's text and pictures as the content's newest entry. */
    private static void addEntry(JsonObject c, Request req) {
        JsonArray images = new JsonArray();
        for (String url : req.param("image").split(IMAGE_SEPARATOR)) {
            if (!url.isEmpty()) {
                images.add(url);
                c.getAsJsonArray("images").add(url);
            }
        }
        if (Apis.text(c, "imageUrl").isEmpty() && images.size() > 0) {
            c.addProperty("imageUrl", images.get(0).getAsString());
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("content", req.param("content"));
        entry.addProperty("createTime", Apis.now());
        entry.add("imageList", images);
        entry.add("largeImageList", images);
        c.getAsJsonArray("entries").add(entry);
        c.addProperty("dateTime", Apis.now());
    }

    private static void setOrg(JsonObject diary, Request req) {
        JsonObject org = new JsonObject();
        JsonObject hospital = StubServer.STORE.first("hospitals", "orgID", req.param("orgID"));
        JsonObject doctor = StubServer.STORE.first("doctors", "doctorID", req.param("orgDoctorID"));
        org.addProperty("orgID", req.param("orgID"));
        org.addProperty("hospital", hospital != null ? Apis.text(hospital, "name") : req.param("orgName"));
        org.addProperty("hospitalCity", hospital != null ? Apis.text(hospital, "city") : req.param("orgCity"));
        org.addProperty("doctorID", req.param("orgDoctorID"));
        org.addProperty("doctor", doctor != null ? Apis.text(doctor, "name") : req.param("orgDoctorName"));
        org.addProperty("price", req.param("price"));
        diary.add("org", org);
    }

    static String projectName(String id) {
        for (JsonElement part : StubServer.STORE.table("projects")) {
            for (JsonElement style : part.getAsJsonObject().getAsJsonArray("item")) {
                for (JsonElement child : style.getAsJsonObject().getAsJsonArray("item")) {
                    if (Apis.text(child.getAsJsonObject(), "typeId").equals(id)) {
                        return Apis.text(child.getAsJsonObject(), "name");
                    }
                }
                if (Apis.text(style.getAsJsonObject(), "typeId").equals(id)) {
                    return Apis.text(style.getAsJsonObject(), "name");
                }
            }
            if (Apis.text(part.getAsJsonObject(), "typeId").equals(id)) {
                return Apis.text(part.getAsJsonObject(), "name");
            }
        }
        return "";
    }
}
