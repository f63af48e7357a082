/*
 * Part of the stand-in backend (see StubServer): deals and their detail pages, hospitals and
 * doctors, orders and payment. Orders live in the store: a created order is unpaid (state 1)
 * until a successful payment is reported, which makes it paid (2) with one password per unit;
 * cancelling makes it invalid (4).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import cn.com.syrerel.yimei.config.Urls;

final class DiscountApis {

    private static final Random RANDOM = new Random();
    /** An unpaid order lapses this many minutes after it was made. */
    private static final int PAY_MINUTES = 30;

    private DiscountApis() {
    }

    static void register() {
        final Store store = StubServer.STORE;

        Apis.route(Urls.DISCOUNT_LIST_URL, (req, res) -> {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            JsonObject bought = store.first("activities", "activitiesID", req.param("activitiesID"));
            for (JsonElement e : store.table("activities")) {
                JsonObject a = e.getAsJsonObject();
                if (!req.param("buyOther").isEmpty()) {
                    if (bought != null && a != bought && Apis.text(a, "city").equals(Apis.text(bought, "city"))) {
                        rows.add(a);
                    }
                    continue;
                }
                if (keep(req, "project", a, "project") && keep(req, "city", a, "city")
                        && keep(req, "businessID", a, "businessID") && (!"1".equals(req.param("secKill")) || a.get("secKill").getAsInt() == 1)) {
                    rows.add(a);
                }
            }
            if (req.intParam("order", 0) == 1) {
                rows.sort(Comparator.comparingInt((JsonObject a) -> a.get("buyTotal").getAsInt()).reversed());
            } else if (req.intParam("order", 0) == 2) {
                rows.sort(Comparator.comparingDouble((JsonObject a) -> Double.parseDouble(Apis.text(a, "discountPrice"))));
            }
            res.json(Apis.page(rows, req, 10));
        });

        Apis.route(Urls.DISCOUNT_DETAIL, (req, res) -> {
            JsonObject a = store.first("activities", "activitiesID", req.param("activitiesID"));
            if (a == null) {
                res.status(404).html("<html><body>活动不存在</body></html>");
                return;
            }
            JsonObject account = AccountApis.loggedIn(req);
            boolean collected = account != null && collected(Apis.text(account, "userId"), "1", Apis.text(a, "activitiesID"));
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\">");
            for (String f : new String[]{"title", "needScore", "frontMoney", "canBuyTotal", "canUseScore", "surplusTotal",
                    "imageUrl", "price", "discountPrice", "state", "total"}) {
                meta(html, f, Apis.text(a, f));
            }
            meta(html, "totalScore", account == null ? "0" : Apis.text(account, "score"));
            meta(html, "hasCollect", collected ? "1" : "2");
            meta(html, "countUrl", Urls.DISCOUNT_DETAIL + "activitiesID=" + Apis.text(a, "activitiesID"));
            html.append("</head><body><img src=\"").append(Apis.text(a, "imageUrl")).append("\"/><h2>")
                    .append(Apis.text(a, "title")).append("</h2><p>").append(Apis.text(a, "businessName"))
                    .append("</p><p>原价￥").append(Apis.text(a, "price")).append(" 现价￥").append(Apis.text(a, "discountPrice"))
                    .append("</p><p>已售").append(Apis.text(a, "buyTotal")).append("</p></body></html>");
            res.html(html.toString());
        });

        Apis.route(Urls.ILLUSTRATION_DETAIL, (req, res) -> {
            JsonObject c = store.first("cases", "exampleID", req.param("exampleID"));
            if (c == null) {
                res.status(404).html("<html><body>案例不存在</body></html>");
                return;
            }
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\">");
            meta(html, "title", Apis.text(c, "title"));
            html.append("</head><body><h2>").append(Apis.text(c, "title")).append("</h2><p>").append(Apis.text(c, "desc")).append("</p>");
            for (JsonElement img : c.getAsJsonArray("imageUrl")) {
                html.append("<img src=\"").append(img.getAsString()).append("\"/>");
            }
            html.append("<p><a href=\"pcladybrowser://activities-info/").append(Apis.text(c, "activityID")).append("\">同款优惠</a></p>");
            res.html(html.append("</body></html>").toString());
        });

        Apis.route(Urls.HOSPITAL_HOME, (req, res) -> {
            JsonObject h = store.first("hospitals", "orgID", req.param("businessID"));
            if (h == null) {
                res.status(404).html("<html><body>医院不存在</body></html>");
                return;
            }
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\">");
            meta(html, "title", Apis.text(h, "name"));
            html.append("</head><body><h2>").append(Apis.text(h, "name")).append("</h2><p>").append(Apis.text(h, "address"))
                    .append("</p><p>").append(Apis.text(h, "department")).append("</p><ul>");
            for (JsonObject a : store.where("activities", "businessID", req.param("businessID"))) {
                html.append("<li><a href=\"pcladybrowser://activities-info/").append(Apis.text(a, "activitiesID")).append("\">")
                        .append(Apis.text(a, "title")).append("</a></li>");
            }
            res.html(html.append("</ul></body></html>").toString());
        });

        Apis.route(Urls.DOCTOR_DETAIL, (req, res) -> {
            JsonObject d = store.first("doctors", "doctorID", req.param("doctorID"));
            if (d == null) {
                res.status(404).html("<html><body>医生不存在</body></html>");
                return;
            }
            res.html("<html><head><meta charset=\"utf-8\"></head><body><h2>" + Apis.text(d, "name") + " " + Apis.text(d, "job")
                    + "</h2><p>" + Apis.text(d, "bussinessName") + "</p><p>" + Apis.text(d, "desc") + "</p></body></html>");
        });

        Apis.route(Urls.DOCTOR_LIST, (req, res) -> res.json(Apis.page(store.where("doctors", "businessID", req.param("businessID")), req, 20)));

        Apis.route(Urls.DOCTOR_INDEX, (req, res) -> {
            JsonObject d = store.first("doctors", "doctorID", req.param("doctorID"));
            if (d == null) {
                res.json(Apis.fail(-1, "医生不存在"));
                return;
            }
            List<JsonObject> cases = store.where("cases", "doctorID", req.param("doctorID"));
            JsonObject page = Apis.page(cases, req, 20);
            JsonObject example = new JsonObject();
            example.add("list", page.get("data"));
            example.addProperty("total", cases.size());
            JsonObject data = d.deepCopy();
            data.add("example", example);
            JsonObject o = Apis.ok();
            o.add("data", data);
            res.json(o);
        });

        Apis.route(Urls.QUICK_BUY, (req, res) -> {
            JsonObject account = AccountApis.loggedIn(req);
            JsonObject a = store.first("activities", "activitiesID", req.param("activityID"));
            if (account == null || a == null) {
                res.json(Apis.fail(-1, account == null ? "请先登录" : "活动不存在"));
                return;
            }
            int type = 0;
            int bought = 0;
            for (JsonObject o : ordersOf(Apis.text(account, "userId"))) {
                if (Apis.text(o, "activitiesID").equals(Apis.text(a, "activitiesID"))) {
                    if (o.get("state").getAsInt() == 1) {
                        type = 1;
                    } else if (o.get("state").getAsInt() == 2 || o.get("state").getAsInt() == 3) {
                        bought += o.get("total").getAsInt();
                    }
                }
            }
            if (a.get("state").getAsInt() != 1) {
                type = 3;
            } else if (type == 0 && a.get("canBuyTotal").getAsInt() > 0 && bought >= a.get("canBuyTotal").getAsInt()) {
                type = 2;
            }
            JsonObject o = Apis.ok();
            o.addProperty("type", String.valueOf(type));
            o.addProperty("surplusTotal", Apis.text(a, "surplusTotal"));
            o.addProperty("total", a.get("total").getAsInt());
            res.json(o);
        });

        Apis.route(Urls.CREATE_ORDER, (req, res) -> {
            JsonObject account = AccountApis.loggedIn(req);
            JsonObject a = store.first("activities", "activitiesID", req.param("activitiesID"));
            int total = req.intParam("total", 0);
            int useScore = req.intParam("useScore", 0);
            if (account == null || a == null) {
                res.json(Apis.fail(-1, account == null ? "请先登录" : "活动不存在"));
                return;
            }
            if (total <= 0 || total > a.get("surplusTotal").getAsInt()) {
                res.json(Apis.fail(-2, "库存不足"));
                return;
            }
            int score = account.has("score") ? account.get("score").getAsInt() : 0;
            if (useScore > score) {
                res.json(Apis.fail(-3, "积分不足"));
                return;
            }
            // As the order form charges: the deposit (frontMoney) when there is one, else the discount price.
            String front = Apis.text(a, "frontMoney");
            double unit = Double.parseDouble(!front.isEmpty() && Double.parseDouble(front) > 0 ? front : Apis.text(a, "discountPrice"));
            double price = unit * total - useScore;
            JsonObject order = new JsonObject();
            String id = String.valueOf(store.nextId("orders", "orderID"));
            order.addProperty("orderID", id);
            order.addProperty("orderNO", "YM" + System.currentTimeMillis() + id);
            order.addProperty("userId", Apis.text(account, "userId"));
            order.addProperty("activitiesID", Apis.text(a, "activitiesID"));
            order.addProperty("title", Apis.text(a, "title"));
            order.addProperty("imageUrl", Apis.text(a, "imageUrl"));
            order.addProperty("total", total);
            order.addProperty("useScore", useScore);
            order.addProperty("priceTotal", String.valueOf(Math.max(0, price)));
            order.addProperty("phone", req.param("phone"));
            order.addProperty("contacts", decode(req.param("contacts")));
            order.addProperty("orderTime", Apis.now());
            order.addProperty("created", System.currentTimeMillis());
            order.addProperty("state", 1);
            order.addProperty("checkState", "");
            order.add("pwd", new JsonArray());
            if (useScore > 0) {
                AccountApis.addScore(account, -useScore, "兑换" + Apis.text(a, "title"));
            }
            a.addProperty("surplusTotal", a.get("surplusTotal").getAsInt() - total);
            store.table("orders").add(order);
            if (price <= 0) {
                paid(order);
            }
            JsonObject o = Apis.ok();
            o.addProperty("orderID", id);
            o.addProperty("orderNO", Apis.text(order, "orderNO"));
            o.addProperty("password", price <= 0 ? passwords(order) : "");
            res.json(o);
        });

        Apis.route(Urls.CREATE_WECHAT_ORDER, (req, res) -> {
            JsonObject order = store.first("orders", "orderNO", req.param("orderNO"));
            if (order == null || AccountApis.loggedIn(req) == null || expire(order).get("state").getAsInt() != 1) {
                res.json(Apis.fail(-1, "订单不可支付"));
                return;
            }
            // The prepay id here is made up, and the sign below is only the hex hash code of the
            // prepay id and the order number. In WeChat Pay, prepay ids come from its
            // unified-order call, and the app-pay sign is an MD5 or HMAC-SHA256 digest of the
            // sorted fields with the merchant key. So WeChat itself would not accept these values.
            String prepay = "wx" + UUID.randomUUID().toString().replace("-", "");
            order.addProperty("prepayId", prepay);
            JsonObject o = Apis.ok();
            o.addProperty("appid", "weixin-app-id");
            o.addProperty("partnerid", "1000000001");
            o.addProperty("prepayid", prepay);
            o.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            o.addProperty("package", "Sign=WXPay");
            o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            o.addProperty("sign", Integer.toHexString((prepay + Apis.text(order, "orderNO")).hashCode()));
            res.json(o);
        });

        Apis.route(Urls.SUBMIT_PAY_RESULT, (req, res) -> {
            JsonObject order = store.first("orders", "orderNO", req.param("orderNO"));
            if (order == null) {
                res.json(Apis.fail(-1, "订单不存在"));
                return;
            }
            order.addProperty("payType", req.param("payType"));
            order.addProperty("payMessage", req.param("payMessage"));
            if ("0".equals(req.param("payStatus")) && expire(order).get("state").getAsInt() == 1) {
                paid(order);
            }
            res.json(Apis.ok());
        });

        Apis.route(Urls.GET_USER_PASSWORD, (req, res) -> {
            JsonObject order = ownOrder(req);
            if (order == null || order.get("state").getAsInt() < 2) {
                res.json(Apis.fail(-1, "订单未支付"));
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("password", passwords(order));
            JsonObject o = Apis.ok();
            o.add("data", data);
            res.json(o);
        });

        Apis.route(Urls.USER_ORDER_LIST, (req, res) -> {
            JsonObject account = AccountApis.loggedIn(req);
            List<JsonObject> rows = new ArrayList<JsonObject>();
            if (account != null) {
                int type = req.intParam("orderType", 1);
                for (JsonObject o : ordersOf(Apis.text(account, "userId"))) {
                    int state = expire(o).get("state").getAsInt();
                    if (type == 1 || (type == 2 && state == 1) || (type == 3 && state == 2)) {
                        rows.add(0, o);
                    }
                }
            }
            res.json(Apis.page(rows, req, 8));
        });

        Apis.route(Urls.ORDER_INFO, (req, res) -> {
            JsonObject order = ownOrder(req);
            if (order == null) {
                res.json(Apis.fail(-1, "订单不存在"));
                return;
            }
            int state = expire(order).get("state").getAsInt();
            JsonObject data = new JsonObject();
            data.addProperty("orderState", state == 1 ? 0 : state <= 3 ? 1 : 2);
            long left = PAY_MINUTES - (System.currentTimeMillis() - order.get("created").getAsLong()) / 60000;
            data.addProperty("failureTime", state == 1 ? (int) Math.max(1, left) : 0);
            data.addProperty("orderTime", Apis.text(order, "orderTime"));
            data.addProperty("contacts", Apis.text(order, "contacts"));
            data.add("pwd", order.get("pwd"));
            JsonObject account = AccountApis.loggedIn(req);
            data.addProperty("userTotalScore", account.has("score") ? account.get("score").getAsInt() : 0);
            JsonObject o = Apis.ok();
            o.add("data", data);
            res.json(o);
        });

        Apis.route(Urls.CANCEL_ORDER, (req, res) -> {
            JsonObject order = ownOrder(req);
            if (order == null || expire(order).get("state").getAsInt() != 1) {
                res.json(Apis.fail(-1, "订单不可取消"));
                return;
            }
            order.addProperty("state", 4);
            JsonObject a = store.first("activities", "activitiesID", Apis.text(order, "activitiesID"));
            a.addProperty("surplusTotal", a.get("surplusTotal").getAsInt() + order.get("total").getAsInt());
            res.json(Apis.ok());
        });
    }

    private static boolean keep(Request req, String param, JsonObject row, String field) {
        String wanted = req.param(param);
        return wanted.isEmpty() || "0".equals(wanted) || Apis.text(row, field).equals(wanted);
    }

    static boolean collected(String user, String type, String id) {
        for (JsonObject c : StubServer.STORE.where("collections", "userId", user)) {
            if (Apis.text(c, "type").equals(type) && Apis.text(c, "typeID").equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static void meta(StringBuilder html, String name, String content) {
        html.append("<meta name=\"").append(name).append("\" content=\"")
                .append(content.replace("&", "&amp;").replace("\"", "&quot;")).append("\">");
    }

    private static String decode(String text) {
        try {
            return java.net.URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return text;
        }
    }

    private static List<JsonObject> ordersOf(String user) {
        return StubServer.STORE.where("orders", "userId", user);
    }

    /** The order named by orderID, when it belongs to the logged-in user. */
    private static JsonObject ownOrder(Request req) {
        JsonObject account = AccountApis.loggedIn(req);
        JsonObject order = StubServer.STORE.first("orders", "orderID", req.param("orderID"));
        return account == null || order == null || !Apis.text(order, "userId").equals(Apis.text(account, "userId")) ? null : order;
    }

    /** An unpaid order past its payment time becomes expired (5). */
    private static JsonObject expire(JsonObject order) {
        if (order.get("state").getAsInt() == 1
                && System.currentTimeMillis() - order.get("created").getAsLong() > PAY_MINUTES * 60000L) {
            order.addProperty("state", 5);
        }
        return order;
    }

    private static void paid(JsonObject order) {
        order.addProperty("state", 2);
        JsonArray pwd = new JsonArray();
        for (int i = 0; i < order.get("total").getAsInt(); i++) {
            JsonObject p = new JsonObject();
            p.addProperty("password", String.valueOf(10000000 + RANDOM.nextInt(90000000)));
            p.addProperty("state", 0);
            p.addProperty("delayTime", Apis.time(System.currentTimeMillis() + 90L * 24 * 60 * 60 * 1000));
            p.addProperty("userTime", "");
            pwd.add(p);
        }
        order.add("pwd", pwd);
    }

    /** The order's passwords as "[p1,p2]". */
    private static String passwords(JsonObject order) {
        List<String> list = new ArrayList<String>();
        for (JsonElement p : order.getAsJsonArray("pwd")) {
            list.add(Apis.text(p.getAsJsonObject(), "password"));
        }
        return list.toString().replace(" ", "");
    }
}
