/*
 * Part of the stand-in backend (see StubServer): circles and their feeds, diary and post pages
 * (JSON with fmt=json, else an HTML page with its facts in <meta> tags), comments and replies,
 * likes, featured posts, share pages and the new-message count.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.com.syrerel.yimei.config.Urls;

final class CircleApis {

    private CircleApis() {
    }

    static void register() {
        final Store store = StubServer.STORE;

        Apis.route(Urls.CIRCLE_TYPE, (req, res) -> {
            JsonObject o = Apis.ok();
            o.add("data", store.table("circles"));
            res.json(o);
        });

        Apis.route(Urls.CIRCLE_LIST, (req, res) -> {
            String circle = req.param("typeID");
            int queryType = req.intParam("queryType", 1);
            List<JsonObject> rows = new ArrayList<JsonObject>();
            JsonArray top = new JsonArray();
            for (JsonObject c : HomeApis.newestFirst(store.table("contents"))) {
                if (!circle.isEmpty() && !"0".equals(circle) && !Apis.text(c, "circleId").equals(circle)) {
                    continue;
                }
                int type = c.get("type").getAsInt();
                if ((queryType == 3 && type != 2) || (queryType == 4 && type != 1)) {
                    continue;
                }
                rows.add(HomeApis.recommendation(c));
                if (c.get("isessence").getAsInt() == 1 && top.size() < 3) {
                    top.add(c);
                }
            }
            JsonObject o = Apis.page(rows, req, 10);
            o.add("top", top);
            res.json(o);
        });

        Apis.route(Urls.GET_LATEST_MESSAGE, (req, res) -> {
            int unread = 0;
            for (JsonObject m : store.where("messages", "userId", req.param("accountId"))) {
                unread += m.get("read").getAsBoolean() ? 0 : 1;
            }
            JsonObject o = Apis.ok();
            o.addProperty("total", unread);
            o.addProperty("userID", req.param("accountId"));
            res.json(o);
        });

        Apis.route(Urls.DIARY_DETAIL, (req, res) -> detail(req, res, req.param("diaryID")));
        Apis.route(Urls.POST_DETAIL, (req, res) -> detail(req, res, req.param("postID")));

        Apis.route(Urls.COMMENT_LIST, (req, res) -> {
            List<JsonObject> rows = store.where("comments", "contentID", req.param("contentID"));
            JsonObject o = Apis.page(rows, req, 10);
            o.addProperty("commentCount", rows.size());
            res.json(o);
        });

        Apis.route(Urls.POST_REPLY, (req, res) -> {
            JsonObject account = AccountApis.loggedIn(req);
            JsonObject content = store.first("contents", "contentID", req.param("contentID"));
            if (account == null || content == null || req.param("replyContent").trim().isEmpty()) {
                res.json(Apis.fail(-1, account == null ? "请先登录" : "回复失败"));
                return;
            }
            if (req.param("replyID").isEmpty()) {
                JsonObject comment = new JsonObject();
                comment.addProperty("commentID", String.valueOf(nextCommentId()));
                comment.addProperty("contentID", Apis.text(content, "contentID"));
                comment.addProperty("userID", Apis.text(account, "userId"));
                comment.addProperty("nickName", Apis.text(account, "nickname"));
                comment.addProperty("commentContent", req.param("replyContent"));
                comment.addProperty("commentTime", Apis.now());
                comment.add("userTypeImage", new JsonArray());
                comment.add("reply", new JsonArray());
                store.table("comments").add(comment);
                content.addProperty("commentCount", content.get("commentCount").getAsInt() + 1);
                notifyAuthor(content, account, req.param("replyContent"), "");
            } else {
                JsonObject to = findReplyTarget(req.param("replyID"));
                if (to == null) {
                    res.json(Apis.fail(-1, "评论已删除"));
                    return;
                }
                JsonObject comment = to.has("reply") ? to : parentOf(to);
                JsonObject reply = new JsonObject();
                reply.addProperty("replyID", String.valueOf(nextCommentId()));
                reply.addProperty("userID", Apis.text(account, "userId"));
                reply.addProperty("nickName", Apis.text(account, "nickname"));
                reply.addProperty("replyContent", req.param("replyContent"));
                reply.addProperty("replyTime", Apis.now());
                reply.addProperty("replyToUserID", Apis.text(to, "userID"));
                reply.addProperty("replyToNickName", Apis.text(to, "nickName"));
                reply.addProperty("starterID", Apis.text(comment, "userID"));
                reply.addProperty("starterNickName", Apis.text(comment, "nickName"));
                reply.addProperty("replyStarter", Apis.text(comment, "userID"));
                comment.getAsJsonArray("reply").add(reply);
                notifyAuthor(content, account, Apis.text(to, to.has("reply") ? "commentContent" : "replyContent"), req.param("replyContent"));
            }
            res.json(Apis.ok());
        });

        Apis.route(Urls.COMMENT_DELETE, (req, res) -> {
            String user = store.user(req);
            String id = req.param("replyID");
            for (JsonElement e : store.table("comments")) {
                JsonObject comment = e.getAsJsonObject();
                if (Apis.text(comment, "commentID").equals(id) && Apis.text(comment, "userID").equals(user)) {
                    store.table("comments").remove(comment);
                    JsonObject content = store.first("contents", "contentID", Apis.text(comment, "contentID"));
                    content.addProperty("commentCount", Math.max(0, content.get("commentCount").getAsInt() - 1));
                    res.json(Apis.ok());
                    return;
                }
                for (JsonElement r : comment.getAsJsonArray("reply")) {
                    if (Apis.text(r.getAsJsonObject(), "replyID").equals(id) && Apis.text(r.getAsJsonObject(), "userID").equals(user)) {
                        comment.getAsJsonArray("reply").remove(r);
                        res.json(Apis.ok());
                        return;
                    }
                }
            }
            res.json(Apis.fail(-1, "无权删除"));
        });

        Apis.route(Urls.SUPPORT, (req, res) -> {
            JsonObject content = store.first("contents", "contentID", req.param("contentID"));
            String device = req.param("deviceID");
            if (content == null || device.isEmpty()) {
                res.json(Apis.fail(-1, "点赞失败"));
                return;
            }
            JsonArray lauds = content.getAsJsonArray("lauds");
            boolean has = lauds.contains(new com.google.gson.JsonPrimitive(device));
            if ("1".equals(req.param("operation")) && !has) {
                lauds.add(device);
                content.addProperty("laudCount", content.get("laudCount").getAsInt() + 1);
            } else if ("2".equals(req.param("operation")) && has) {
                lauds.remove(new com.google.gson.JsonPrimitive(device));
                content.addProperty("laudCount", content.get("laudCount").getAsInt() - 1);
            } else {
                res.json(Apis.fail(1, has ? "已点赞" : "未点赞"));
                return;
            }
            res.json(Apis.ok());
        });

        Apis.route(Urls.POST_SELECTED, (req, res) -> {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement e : store.table("selected")) {
                rows.add(e.getAsJsonObject());
            }
            res.json(Apis.page(rows, req, 10));
        });

        Apis.route(Urls.POST_SELECTED_DETAIL, (req, res) -> {
            JsonObject selected = store.first("selected", "contentID", req.param("contentID"));
            if (selected == null) {
                res.json(Apis.fail(-1, "精选不存在"));
                return;
            }
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement id : selected.getAsJsonArray("posts")) {
                rows.add(HomeApis.recommendation(store.first("contents", "contentID", id.getAsString())));
            }
            JsonObject o = Apis.page(rows, req, 10);
            o.add("article", selected.get("article"));
            res.json(o);
        });

        StubServer.route("*share", (req, res) -> {
            String file = req.path.substring(req.path.lastIndexOf('/') + 1).replace(".html", "");
            JsonObject content = store.first("contents", "contentID", file);
            res.html(content == null ? "<html><body>内容不存在</body></html>" : page(content, 1, 100, ""));
        });
    }

    /** A diary or post: JSON when fmt=json is asked, else the HTML page the reading screen shows. */
    private static void detail(Request req, Response res, String id) throws java.io.IOException {
        JsonObject content = StubServer.STORE.first("contents", "contentID", id);
        if (content == null) {
            if ("json".equals(req.param("fmt"))) {
                res.json(Apis.fail(-1, "内容已删除"));
            } else {
                res.html("<html><body>内容已删除</body></html>");
            }
            return;
        }
        String user = StubServer.STORE.user(req);
        if ("json".equals(req.param("fmt"))) {
            JsonArray entries = content.getAsJsonArray("entries");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement e : entries) {
                JsonObject entry = e.getAsJsonObject().deepCopy();
                entry.add("diaryContent", entry.get("content"));
                rows.add(entry);
            }
            JsonObject o = Apis.page(rows, req, 10);
            for (String f : new String[]{"title", "circleName", "nickName", "userID", "userCity", "projectList", "org",
                    "activityID", "activityName", "isessence", "ispublicationPhoto", "userAge", "laudCount"}) {
                o.add(f, content.get(f));
            }
            o.add("diaryTitle", content.get("title"));
            o.addProperty("commentCount", StubServer.STORE.where("comments", "contentID", id).size());
            o.addProperty("hasLaud", laudedBy(content, req.param("deviceID")) ? 1 : 0);
            o.addProperty("hasCollect", user != null && DiscountApis.collected(user, "3", id) ? 1 : 0);
            res.json(o);
        } else {
            res.html(page(content, Math.max(1, req.intParam("pageNo", 1)), Math.max(1, req.intParam("pageSize", 10)),
                    user == null ? req.param("userId") : user));
        }
    }

    private static boolean laudedBy(JsonObject content, String device) {
        return !device.isEmpty() && content.getAsJsonArray("lauds").contains(new com.google.gson.JsonPrimitive(device));
    }

    /** One page of a diary's or post's entries as HTML, its facts in <meta> tags. */
    private static String page(JsonObject c, int pageNo, int pageSize, String user) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\">");
        JsonArray entries = c.getAsJsonArray("entries");
        String id = Apis.text(c, "contentID");
        String[][] metas = {{"title", Apis.text(c, "title")}, {"total", String.valueOf(entries.size())},
                {"surgeryDate", Apis.text(c, "surgeryDate")}, {"circleName", Apis.text(c, "circleName")},
                {"commentCount", String.valueOf(StubServer.STORE.where("comments", "contentID", id).size())},
                {"laudCount", Apis.text(c, "laudCount")}, {"hasLaud", "0"}, {"userID", Apis.text(c, "userID")},
                {"hasCollect", !user.isEmpty() && DiscountApis.collected(user, "3", id) ? "1" : "0"}};
        for (String[] m : metas) {
            html.append("<meta name=\"").append(m[0]).append("\" content=\"").append(m[1]).append("\">");
        }
        html.append("</head><body><h2>").append(Apis.text(c, "title")).append("</h2><p>").append(Apis.text(c, "nickName")).append("</p>");
        for (int i = (pageNo - 1) * pageSize; i < Math.min(entries.size(), pageNo * pageSize); i++) {
            JsonObject e = entries.get(i).getAsJsonObject();
            html.append("<div><p>").append(Apis.text(e, "createTime")).append("</p><p>").append(Apis.text(e, "content")).append("</p>");
            for (JsonElement img : e.getAsJsonArray("imageList")) {
                html.append("<img src=\"").append(img.getAsString()).append("\"/>");
            }
            html.append("</div>");
        }
        JsonObject org = c.getAsJsonObject("org");
        if (!Apis.text(org, "orgID").isEmpty()) {
            html.append("<p><a href=\"pcladybrowser://business-index/").append(Apis.text(org, "orgID")).append("\">")
                    .append(Apis.text(org, "hospital")).append("</a></p>");
        } else if ("1".equals(Apis.text(c, "type")) && Apis.text(c, "userID").equals(user)) {
            // The owner completes a diary's missing hospital through this link.
            html.append("<p><a href=\"pcladybrowser://update-org/").append(URLEncoder.encode(org.toString(), StandardCharsets.UTF_8))
                    .append("\">完善医院信息</a></p>");
        }
        return html.append("</body></html>").toString();
    }

    private static int nextCommentId() {
        int max = StubServer.STORE.nextId("comments", "commentID");
        for (JsonElement e : StubServer.STORE.table("comments")) {
            for (JsonElement r : e.getAsJsonObject().getAsJsonArray("reply")) {
                max = Math.max(max, Integer.parseInt(Apis.text(r.getAsJsonObject(), "replyID")) + 1);
            }
        }
        return max;
    }

    /** The comment or reply with that id. */
    private static JsonObject findReplyTarget(String id) {
        for (JsonElement e : StubServer.STORE.table("comments")) {
            JsonObject comment = e.getAsJsonObject();
            if (Apis.text(comment, "commentID").equals(id)) {
                return comment;
            }
            for (JsonElement r : comment.getAsJsonArray("reply")) {
                if (Apis.text(r.getAsJsonObject(), "replyID").equals(id)) {
                    return r.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject parentOf(JsonObject reply) {
        for (JsonElement e : StubServer.STORE.table("comments")) {
            if (e.getAsJsonObject().getAsJsonArray("reply").contains(reply)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Tells the content's author about a comment or reply by someone else. */
    private static void notifyAuthor(JsonObject content, JsonObject from, String commentContent, String replyContent) {
        if (Apis.text(content, "userID").equals(Apis.text(from, "userId"))) {
            return;
        }
        JsonObject m = new JsonObject();
        m.addProperty("userId", Apis.text(content, "userID"));
        m.addProperty("messageType", replyContent.isEmpty() ? 1 : 2);
        m.addProperty("urlType", Apis.text(content, "type"));
        m.addProperty("url", Apis.text(content, "contentID"));
        m.addProperty("title", Apis.text(content, "title"));
        m.addProperty("replyAccountId", Apis.text(from, "userId"));
        m.addProperty("replyAccountName", Apis.text(from, "nickname"));
        m.addProperty("commentContent", commentContent);
        m.addProperty("replyContent", replyContent);
        m.addProperty("imageUrl", Apis.text(content, "imageUrl"));
        m.addProperty("createTime", Apis.now());
        m.addProperty("read", false);
        StubServer.STORE.table("messages").add(m);
    }
}
