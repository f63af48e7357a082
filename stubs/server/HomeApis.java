/*
 * Part of the stand-in backend (see StubServer): the home feed, projects and cases, specials and
 * search.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.com.syrerel.yimei.config.Urls;

final class HomeApis {

    private HomeApis() {
    }

    static void register() {
        final Store store = StubServer.STORE;

        Apis.route(Urls.INDEX_URL, (req, res) -> {
            Set<String> interests = new HashSet<String>(Arrays.asList(req.param("positionID").split(",")));
            interests.remove("");
            List<JsonObject> liked = new ArrayList<JsonObject>();
            List<JsonObject> others = new ArrayList<JsonObject>();
            for (JsonObject c : newestFirst(store.table("contents"))) {
                JsonArray projects = c.getAsJsonArray("projectList");
                String project = projects.size() == 0 ? "" : Apis.text(projects.get(0).getAsJsonObject(), "projectID");
                (interests.contains(project) ? liked : others).add(recommendation(c));
            }
            liked.addAll(others);
            JsonObject o = Apis.page(liked, req, 10);
            if (req.intParam("pageNo", 1) == 1) {
                JsonObject index = new JsonObject();
                index.add("listFocus", wrap(section("focus")));
                index.add("indexEnter", wrap(section("entrances")));
                index.add("activities", wrap(section("activities")));
                index.add("guessYouLike", wrap(guessYouLike(req.param("city"))));
                index.add("show", wrap(new JsonArray()));
                o.add("indexData", index);
            }
            res.json(o);
        });

        Apis.route(Urls.GUIDPROJECT, (req, res) -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : store.table("projects")) {
                JsonObject item = new JsonObject();
                item.addProperty("typeID", Apis.text(e.getAsJsonObject(), "typeId"));
                item.addProperty("name", Apis.text(e.getAsJsonObject(), "name"));
                data.add(item);
            }
            JsonObject o = Apis.ok();
            o.addProperty("pageNo", 1);
            o.add("data", data);
            res.json(o);
        });

        Apis.route(Urls.Illustration_PROJECT_URL, (req, res) -> {
            JsonObject o = Apis.ok();
            o.add("data", store.table("projects"));
            JsonArray hot = new JsonArray();
            for (JsonElement e : guessYouLike("")) {
                JsonObject h = new JsonObject();
                h.addProperty("typeId", e.getAsJsonObject().get("project").getAsInt());
                h.addProperty("imageUrl", Apis.text(e.getAsJsonObject(), "imageUrl"));
                hot.add(h);
            }
            o.add("hot", hot);
            res.json(o);
        });

        Apis.route(Urls.Illustration_LIST_URL, (req, res) -> {
            Set<String> sub = new HashSet<String>(Arrays.asList(req.param("subPositionID").split(",")));
            sub.remove("");
            Set<String> family = new HashSet<String>();
            for (JsonElement e : store.table("projects")) {
                family(e.getAsJsonObject(), req.param("projectID"), family);
            }
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement e : store.table("cases")) {
                JsonObject c = e.getAsJsonObject();
                if (matches(req, c, "positionID") && matches(req, c, "businessID") && matches(req, c, "doctorID")
                        && matches(req, c, "activityID")
                        && (req.param("projectID").isEmpty() || family.contains(Apis.text(c, "projectID")))
                        && (sub.isEmpty() || sub.contains(Apis.text(c, "subPositionID")))) {
                    rows.add(c);
                }
            }
            res.json(Apis.page(rows, req, 10));
        });

        Apis.route(Urls.Illustration_PROJECT_DETAIL, (req, res) -> res.html(projectPage(req.param("projectID"))));
        Apis.route(Urls.PROJECT_DETAIL, (req, res) -> res.html(projectPage(req.param("projectID"))));

        Apis.route(Urls.SPECIAL_LIST_URL, (req, res) -> {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement e : store.table("specials")) {
                rows.add(e.getAsJsonObject());
            }
            res.json(Apis.page(rows, req, 10));
        });

        Apis.route(Urls.SPECIAL_DETAIL_URL, (req, res) -> {
            JsonObject special = store.first("specials", "specialID", req.param("specialID"));
            if (special == null) {
                res.json(Apis.fail(-1, "专场不存在"));
                return;
            }
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement id : special.getAsJsonArray("activities")) {
                rows.add(store.first("activities", "activitiesID", id.getAsString()));
            }
            JsonObject o = Apis.page(rows, req, 10);
            o.add("special", special);
            JsonObject guide = new JsonObject();
            guide.add("guideMessage", special.get("guideMessage"));
            guide.add("guideImage", special.get("guideImage"));
            o.add("guide", guide);
            res.json(o);
        });

        Apis.route(Urls.GET_SEARCH, (req, res) -> {
            String name = req.param("name");
            String type = req.param("type");
            JsonObject o = Apis.ok();
            List<JsonObject> found = new ArrayList<JsonObject>();
            if (type.isEmpty() || "1".equals(type)) {
                for (JsonElement e : store.table("activities")) {
                    if (Apis.text(e.getAsJsonObject(), "title").contains(name)) {
                        found.add(e.getAsJsonObject());
                    }
                }
                o.add("activity", section(found, req, type));
            }
            if (type.isEmpty() || "2".equals(type)) {
                found = new ArrayList<JsonObject>();
                for (JsonObject c : newestFirst(store.table("contents"))) {
                    if (Apis.text(c, "title").contains(name)) {
                        found.add(c);
                    }
                }
                JsonObject circle = section(found, req, type);
                circle.addProperty("sysTime", Apis.now());
                o.add("circle", circle);
            }
            if (type.isEmpty() || "3".equals(type)) {
                found = new ArrayList<JsonObject>();
                for (JsonElement e : store.table("hospitals")) {
                    JsonObject h = e.getAsJsonObject();
                    if (Apis.text(h, "name").contains(name)) {
                        JsonObject row = h.deepCopy();
                        row.addProperty("hospitalID", h.get("orgID").getAsInt());
                        found.add(row);
                    }
                }
                o.add("hospital", section(found, req, type));
            }
            if (type.isEmpty() || "4".equals(type)) {
                found = new ArrayList<JsonObject>();
                for (JsonElement e : store.table("doctors")) {
                    JsonObject d = e.getAsJsonObject();
                    if (Apis.text(d, "name").contains(name) || Apis.text(d, "bussinessName").contains(name)) {
                        JsonObject row = d.deepCopy();
                        row.addProperty("hospital", Apis.text(d, "bussinessName"));
                        found.add(row);
                    }
                }
                o.add("doctor", section(found, req, type));
            }
            if (type.isEmpty() || "5".equals(type)) {
                found = new ArrayList<JsonObject>();
                for (JsonElement e : store.table("projects")) {
                    collectProjects(e.getAsJsonObject(), name, found);
                }
                o.add("project", section(found, req, type));
            }
            res.json(o);
        });
    }

    /** Contents, newest first. */
    static List<JsonObject> newestFirst(JsonArray contents) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : contents) {
            rows.add(e.getAsJsonObject());
        }
        rows.sort(Comparator.comparing((JsonObject c) -> Apis.text(c, "dateTime")).reversed());
        return rows;
    }

    /** A diary or post as the home feed lists it; type is "1" for a diary, "2" for a post. */
    static JsonObject recommendation(JsonObject c) {
        JsonObject r = c.deepCopy();
        r.addProperty("type", Apis.text(c, "type"));
        return r;
    }

    private static JsonObject wrap(JsonArray data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static JsonArray section(String name) {
        JsonObject s = StubServer.STORE.first("index", "section", name);
        return s == null ? new JsonArray() : s.getAsJsonArray("items");
    }

    /** The three best-selling deals, of the city when one is given. */
    private static JsonArray guessYouLike(String city) {
        List<JsonObject> deals = new ArrayList<JsonObject>();
        for (JsonElement e : StubServer.STORE.table("activities")) {
            JsonObject a = e.getAsJsonObject();
            if (city.isEmpty() || Apis.text(a, "city").equals(city)) {
                deals.add(a);
            }
        }
        deals.sort(Comparator.comparingInt((JsonObject a) -> a.get("buyTotal").getAsInt()).reversed());
        JsonArray like = new JsonArray();
        for (JsonObject a : deals.subList(0, Math.min(3, deals.size()))) {
            JsonObject l = a.deepCopy();
            l.addProperty("likeID", Apis.text(a, "activitiesID"));
            like.add(l);
        }
        return like;
    }

    private static boolean matches(Request req, JsonObject row, String field) {
        String wanted = req.param(field);
        return wanted.isEmpty() || Apis.text(row, field).equals(wanted);
    }

    /** {total, data}: the first four rows when no type is asked for, else the asked-for page. */
    private static JsonObject section(List<JsonObject> rows, Request req, String type) {
        if (!type.isEmpty()) {
            return Apis.page(rows, req, 10);
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", rows.size());
        JsonArray data = new JsonArray();
        for (JsonObject r : rows.subList(0, Math.min(4, rows.size()))) {
            data.add(r);
        }
        o.add("data", data);
        return o;
    }

    private static void collectProjects(JsonObject node, String name, List<JsonObject> found) {
        if (Apis.text(node, "name").contains(name)) {
            JsonObject p = new JsonObject();
            p.addProperty("name", Apis.text(node, "name"));
            p.addProperty("projectID", node.get("typeId").getAsInt());
            found.add(p);
        }
        if (node.has("item")) {
            for (JsonElement child : node.getAsJsonArray("item")) {
                collectProjects(child.getAsJsonObject(), name, found);
            }
        }
    }

    /**
     * Adds to ids the project with the given id, the projects above it and those under it, and tells whether the
     * node is or holds that project: a case filed under any of them is one of its cases.
     */
    private static boolean family(JsonObject node, String id, Set<String> ids) {
        boolean self = Apis.text(node, "typeId").equals(id);
        boolean found = self;
        if (node.has("item")) {
            for (JsonElement child : node.getAsJsonArray("item")) {
                found |= family(child.getAsJsonObject(), self ? Apis.text(child.getAsJsonObject(), "typeId") : id, ids);
            }
        }
        if (found) {
            ids.add(Apis.text(node, "typeId"));
        }
        return found;
    }

    /** A project's introduction page, with its deals linked the way the app opens them. */
    static String projectPage(String projectID) {
        StringBuilder html = new StringBuilder();
        String name = DiaryApis.projectName(projectID);
        if (name.isEmpty()) {
            name = "项目";
        }
        html.append("<html><head><meta charset=\"utf-8\"><meta name=\"title\" content=\"").append(name)
                .append("\"></head><body><h2>").append(name).append("</h2><p>").append(name)
                .append("项目介绍：适合人群、手术方式与恢复期。</p><ul>");
        for (JsonObject a : StubServer.STORE.where("activities", "project", projectID)) {
            html.append("<li><a href=\"pcladybrowser://activities-info/").append(Apis.text(a, "activitiesID")).append("\">")
                    .append(Apis.text(a, "title")).append(" ￥").append(Apis.text(a, "discountPrice")).append("</a></li>");
        }
        return html.append("</ul></body></html>").toString();
    }
}
