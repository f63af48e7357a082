/*
 * Part of the stand-in backend (see StubServer): the passport (login, registration, passwords,
 * phone codes, third-party binding) and the user's own data (profile, avatar, score, lists,
 * messages, collections).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import cn.com.syrerel.yimei.config.Urls;

/**
 * Registers the passport and personal-data routes on StubServer.STORE. A login or bind creates a
 * random session key mapped to the userId in STORE.sessions. Handlers find the caller through
 * store.user(req) or loggedIn; most answer a missing session with code -1, while list routes give
 * an empty page. addScore keeps the account's score total in step with a row in the scores table,
 * and the sign-in, streak and monthly figures are all read from that table.
 */
final class AccountApis {

    private static final Random RANDOM = new Random();
    private static final int SIGN_SCORE = 5;
    private static final int SHARE_SCORE = 2;

    private AccountApis() {
    }

    static void register() {
        final Store store = StubServer.STORE;

        Apis.route(Urls.ACCOUNT_LONGIN_URL, (req, res) -> {
            String name = req.param("username");
            JsonObject account = findAccount(name);
            int failed = store.failures.getOrDefault(name, 0);
            // After three wrong passwords for a name, a captcha must be given, must still be held
            // in STORE.captchas and must match; the count clears on a good login or a password
            // reset.
            if (failed >= 3) {
                if (req.param("captcha").isEmpty()) {
                    res.json(Apis.fail(4, "请输入验证码"));
                    return;
                }
                if (!store.captchas.containsKey(req.cookies.get("captcha"))) {
                    res.json(Apis.fail(6, "验证码已过期"));
                    return;
                }
                if (!BasicApis.captchaMatches(req, req.param("captcha"))) {
                    res.json(Apis.fail(7, "验证码错误"));
                    return;
                }
            }
            if (account == null) {
                res.json(Apis.fail(2, "用户不存在"));
            } else if (!Apis.text(account, "password").equals(req.param("password"))) {
                store.failures.put(name, failed + 1);
                res.json(Apis.fail(3, "密码错误"));
            } else {
                store.failures.remove(name);
                res.json(session(Apis.text(account, "userId"), "userId"));
            }
        });

        Apis.route(Urls.ADD_USER, (req, res) -> {
            String user = store.user(req);
            if (user == null) {
                res.json(Apis.fail(-1, "未登录"));
            } else if (store.first("appUsers", "userId", user) != null) {
                res.json(Apis.fail(1, "用户已存在"));
            } else {
                JsonObject row = new JsonObject();
                row.addProperty("userId", user);
                store.table("appUsers").add(row);
                res.json(Apis.ok());
            }
        });

        Apis.route(Urls.ACCOUNT_GET_USER_INFO_URL, (req, res) -> {
            JsonObject account = loggedIn(req);
            if (account == null) {
                res.json(Apis.fail(-1, "请先登录"));
                return;
            }
            JsonObject data = new JsonObject();
            for (String f : new String[]{"phoneNum", "nickname", "headUrl", "sex", "birthday", "city", "useProject",
                    "likeProject", "signature"}) {
                data.addProperty(f, Apis.text(account, f));
            }
            for (String f : new String[]{"age", "noUse", "score"}) {
                data.addProperty(f, account.has(f) ? account.get(f).getAsInt() : 0);
            }
            data.addProperty("percent", percent(account));
            data.add("userTypeImage", account.has("userTypeImage") ? account.get("userTypeImage") : new JsonArray());
            JsonObject o = Apis.ok();
            o.add("data", data);
            res.json(o);
        });

        Apis.route(Urls.ACCOUNT_CHECK_BING_URL, (req, res) -> {
            JsonObject account = store.first("accounts", openKey(req), req.param("open_account_id"));
            if (account == null) {
                res.json(Apis.fail(1, "未绑定"));
                return;
            }
            JsonObject o = session(Apis.text(account, "userId"), "user_id");
            o.addProperty("cmu", Apis.text(account, "nickname"));
            res.json(o);
        });

        Apis.route(Urls.ACCOUNT_BIND_URL, (req, res) -> {
            // No platform is asked: a non-empty open id with a token starting token-, as
            // MFSnsSSOLogin makes them, is enough, and an unknown id creates an account with a
            // random password.
            if (req.param("open_account_id").isEmpty() || !req.param("accessToken").startsWith("token-")) {
                res.json(Apis.fail(1, "授权无效"));
                return;
            }
            JsonObject account = store.first("accounts", openKey(req), req.param("open_account_id"));
            if (account == null) {
                account = new JsonObject();
                account.addProperty("userId", String.valueOf(store.nextId("accounts", "userId")));
                account.addProperty("username", req.param("type") + "_" + req.param("open_account_id"));
                account.addProperty("password", UUID.randomUUID().toString());
                account.addProperty("nickname", req.param("screen_name"));
                account.addProperty(openKey(req), req.param("open_account_id"));
                store.table("accounts").add(account);
            }
            JsonObject o = session(Apis.text(account, "userId"), "accountId");
            o.addProperty("cmu", Apis.text(account, "nickname"));
            res.json(o);
        });

        Apis.route(Urls.ACCOUNT_UPLOAD_HEAR_URL, (req, res) -> {
            String user = store.user(req);
            byte[] image = req.files.containsKey("file") ? req.files.get("file") : req.files.get("image");
            if (user == null || image == null) {
                JsonObject o = new JsonObject();
                o.addProperty("retCode", user == null ? 2 : 1);
                res.json(o);
                return;
            }
            store.uploads.put("face/" + user, image);
            JsonObject o = new JsonObject();
            o.addProperty("retCode", 0);
            o.addProperty("status", 0);
            res.json(o);
        });

        StubServer.route("*face", (req, res) -> {
            String file = req.path.substring(req.path.lastIndexOf('/') + 1);
            // A file name of <userId> or <userId>_<anything> picks that user's upload; without
            // one, a placeholder is served.
            String user = file.contains("_") ? file.substring(0, file.indexOf('_')) : file;
            byte[] image = store.uploads.get("face/" + user);
            res.bytes("image/png", image != null ? image : BasicApis.placeholder(req.path));
        });

        Apis.route(Urls.UPDATE_USER_INFO, (req, res) -> {
            JsonObject account = loggedIn(req);
            if (account == null) {
                res.json(Apis.fail(-1, "请先登录"));
                return;
            }
            for (String f : new String[]{"nickname", "sex", "birthday", "city", "likeProject", "useProject", "signature"}) {
                account.addProperty(f, req.param(f));
            }
            account.addProperty("age", req.intParam("age", 0));
            res.json(Apis.ok());
        });

        Apis.route(Urls.CONFIRM_PHONE_NUM, (req, res) ->
                res.json(store.first("accounts", "phoneNum", req.param("mobile")) == null ? Apis.ok() : Apis.fail(43, "手机号已注册")));

        Apis.route(Urls.GET_PHONT_CAPTCHA, (req, res) -> {
            String phone = req.param("mobile");
            if (!phone.matches("1\\d{10}")) {
                res.json(Apis.fail(41, "手机号码错误"));
            } else if (req.params.containsKey("code")) {
                if (req.param("code").equals(store.phoneCodes.get(phone))) {
                    JsonObject o = Apis.ok();
                    String token = UUID.randomUUID().toString();
                    store.phoneCodes.put("token:" + token, phone);
                    o.addProperty("message", token);
                    res.json(o);
                } else {
                    res.json(Apis.fail(44, "验证码错误"));
                }
            } else {
                // The six-digit code is only stored under the phone number, never sent. Checking
                // it returns a token kept as token:<token>, which RESET_PASSWORD exchanges for the
                // phone once.
                String code = String.valueOf(100000 + RANDOM.nextInt(900000));
                store.phoneCodes.put(phone, code);
                res.json(Apis.ok());
            }
        });

        Apis.route(Urls.REGISTER_BY_PHONE, (req, res) -> {
            String phone = req.param("mobile");
            if (store.first("accounts", "phoneNum", phone) != null) {
                res.json(Apis.fail(46, "该手机号已注册"));
            } else if (!store.phoneCodes.containsKey(phone)) {
                res.json(Apis.fail(45, "验证码失效"));
            } else if (!req.param("code").equals(store.phoneCodes.get(phone))) {
                res.json(Apis.fail(44, "验证码错误"));
            } else if (req.param("password").length() < 6) {
                res.json(Apis.fail(47, "密码至少6个字符"));
            } else {
                store.phoneCodes.remove(phone);
                JsonObject account = new JsonObject();
                account.addProperty("userId", String.valueOf(store.nextId("accounts", "userId")));
                account.addProperty("username", req.param("username"));
                account.addProperty("password", req.param("password"));
                account.addProperty("phoneNum", phone);
                account.addProperty("nickname", "用户" + phone.substring(7));
                store.table("accounts").add(account);
                res.json(Apis.ok());
            }
        });

        Apis.route(Urls.RESET_PASSWORD, (req, res) -> {
            String phone = store.phoneCodes.get("token:" + req.param("token"));
            JsonObject account = phone == null ? null : store.first("accounts", "phoneNum", phone);
            if (!BasicApis.captchaMatches(req, req.param("captcha"))) {
                res.json(Apis.fail(7, "验证码错误"));
            } else if (account == null) {
                res.json(Apis.fail(48, "请重新验证手机号"));
            } else if (req.param("password").length() < 6 || !req.param("password").equals(req.param("passwordConfirm"))) {
                res.json(Apis.fail(47, "两次密码不一致"));
            } else {
                account.addProperty("password", req.param("password"));
                store.phoneCodes.remove("token:" + req.param("token"));
                store.failures.remove(Apis.text(account, "username"));
                res.json(Apis.ok());
            }
        });

        Apis.route(Urls.CHANGE_PASSWORD, (req, res) -> {
            JsonObject account = loggedIn(req);
            if (account == null) {
                res.json(Apis.fail(-1, "请先登录"));
            } else if (!BasicApis.captchaMatches(req, req.param("captcha"))) {
                res.json(Apis.fail(7, "验证码错误"));
            } else if (!Apis.text(account, "password").equals(req.param("password"))) {
                res.json(Apis.fail(3, "原密码错误"));
            } else if (req.param("newPassword").length() < 6 || !req.param("newPassword").equals(req.param("newPasswordConfirm"))) {
                res.json(Apis.fail(47, "两次密码不一致"));
            } else {
                account.addProperty("password", req.param("newPassword"));
                res.json(Apis.ok());
            }
        });

        Apis.route(Urls.GET_MOBILE_BIND, (req, res) -> {
            JsonObject account = loggedIn(req);
            String phone = req.param("mobile");
            if (account == null) {
                res.json(Apis.fail(-1, "请先登录"));
            } else if (!req.param("code").equals(store.phoneCodes.get(phone))) {
                res.json(Apis.fail(44, "验证码错误"));
            } else if (store.first("accounts", "phoneNum", phone) != null) {
                res.json(Apis.fail(43, "该手机号已绑定其他帐号"));
            } else {
                store.phoneCodes.remove(phone);
                account.addProperty("phoneNum", phone);
                res.json(Apis.ok());
            }
        });

        Apis.route(Urls.GET_USER_SCORE, (req, res) -> {
            JsonObject account = loggedIn(req);
            if (account == null) {
                res.json(Apis.fail(-1, "请先登录"));
                return;
            }
            String user = Apis.text(account, "userId");
            String month = new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(new Date());
            int in = 0;
            int out = 0;
            for (JsonObject r : store.where("scores", "userId", user)) {
                if (Apis.text(r, "time").startsWith(month)) {
                    // Type 1 rows count as gains and others as spends; only rows whose time starts
                    // with this yyyy-MM are counted.
                    if (r.get("type").getAsInt() == 1) {
                        in += r.get("score").getAsInt();
                    } else {
                        out += r.get("score").getAsInt();
                    }
                }
            }
            int days = signDays(user);
            JsonObject data = new JsonObject();
            data.addProperty("scoreTotal", String.valueOf(account.has("score") ? account.get("score").getAsInt() : 0));
            data.addProperty("days", days);
            data.addProperty("monthIn", in);
            data.addProperty("monthOut", out);
            data.addProperty("canGetScore", SIGN_SCORE);
            data.addProperty("hasGetScore", signedToday(user) ? SIGN_SCORE : 0);
            JsonObject o = Apis.ok();
            o.add("data", data);
            res.json(o);
        });

        Apis.route(Urls.GET_USER_SCORE_LIST, (req, res) -> {
            String user = store.user(req);
            List<JsonObject> rows = user == null ? new ArrayList<JsonObject>() : store.where("scores", "userId", user);
            List<JsonObject> newestFirst = new ArrayList<JsonObject>(rows);
            java.util.Collections.reverse(newestFirst);
            res.json(Apis.page(newestFirst, req, 20));
        });

        Apis.route(Urls.SIGN, (req, res) -> {
            JsonObject account = loggedIn(req);
            if (account == null) {
                res.json(Apis.fail(-1, "请先登录"));
            } else if (signedToday(Apis.text(account, "userId"))) {
                res.json(Apis.fail(1, "今天已签到"));
            } else {
                addScore(account, SIGN_SCORE, "每日签到");
                res.json(Apis.ok());
            }
        });

        Apis.route(Urls.SHARE, (req, res) -> {
            JsonObject account = loggedIn(req);
            if (account == null) {
                res.json(Apis.fail(-1, "请先登录"));
            } else {
                addScore(account, SHARE_SCORE, "分享");
                res.json(Apis.ok());
            }
        });

        Apis.route(Urls.GET_USER_DIARY, (req, res) -> res.json(Apis.page(own(req, "1"), req, 10)));
        Apis.route(Urls.GET_USER_POST, (req, res) -> {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject c : own(req, "2")) {
                JsonObject p = c.deepCopy();
                StringBuilder urls = new StringBuilder();
                for (JsonElement url : c.getAsJsonArray("images")) {
                    urls.append(urls.length() > 0 ? "," : "").append(url.getAsString());
                }
                p.addProperty("imageUrls", urls.toString());
                rows.add(p);
            }
            res.json(Apis.page(rows, req, 10));
        });

        Apis.route(Urls.GET_USER_HOMEPAGE, (req, res) -> {
            JsonObject account = store.first("accounts", "userId", req.param("userID"));
            if (account == null) {
                res.json(Apis.fail(-1, "用户不存在"));
                return;
            }
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject c : store.where("contents", "userID", req.param("userID"))) {
                rows.add(0, c);
            }
            JsonObject o = Apis.page(rows, req, 10);
            o.addProperty("nickName", Apis.text(account, "nickname"));
            o.addProperty("city", Apis.text(account, "city"));
            o.addProperty("signature", Apis.text(account, "signature"));
            o.addProperty("shareCount", store.where("scores", "userId", req.param("userID")).size());
            o.add("userTypeImage", account.has("userTypeImage") ? account.get("userTypeImage") : new JsonArray());
            res.json(o);
        });

        Apis.route(Urls.GET_USER_MESSAGE, (req, res) -> {
            String user = store.user(req);
            List<JsonObject> rows = new ArrayList<JsonObject>();
            if (user != null) {
                for (JsonObject m : store.where("messages", "userId", user)) {
                    rows.add(0, m);
                }
            }
            res.json(Apis.page(rows, req, 10));
        });

        Apis.route(Urls.READ_ALL_MESSAGE, (req, res) -> {
            String user = store.user(req);
            JsonObject o = new JsonObject();
            if (user == null) {
                o.addProperty("code", 1);
            } else {
                for (JsonObject m : store.where("messages", "userId", user)) {
                    m.addProperty("read", true);
                }
                o.addProperty("code", 0);
            }
            res.json(o);
        });

        Apis.route(Urls.GET_COLLECTION_LIST, (req, res) -> {
            String user = store.user(req);
            String type = req.param("type");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            if (user != null) {
                for (JsonObject c : store.where("collections", "userId", user)) {
                    if (Apis.text(c, "type").equals(type)) {
                        JsonObject item = collected(type, Apis.text(c, "typeID"));
                        if (item != null) {
                            rows.add(0, item);
                        }
                    }
                }
            }
            JsonObject o = Apis.page(rows, req, 10);
            JsonObject data = new JsonObject();
            // For type 3 with no rows, data is an empty object; otherwise the page sits under
            // activitiesList, exampleList or circle.
            if (!rows.isEmpty() || !"3".equals(type)) {
                data.add("1".equals(type) ? "activitiesList" : "2".equals(type) ? "exampleList" : "circle", o.get("data"));
            }
            o.add("data", data);
            res.json(o);
        });

        Apis.route(Urls.QUICK_COLLECTED, (req, res) -> {
            String user = store.user(req);
            if (user == null) {
                res.json(Apis.fail(-1, "请先登录"));
                return;
            }
            String type = req.param("type");
            // Each comma-separated id is handled alone: operation 1 adds it if absent, 2 removes
            // it if present, and any other value does nothing.
            for (String id : req.param("typeID").split(",")) {
                JsonObject existing = null;
                for (JsonObject c : store.where("collections", "userId", user)) {
                    if (Apis.text(c, "type").equals(type) && Apis.text(c, "typeID").equals(id)) {
                        existing = c;
                    }
                }
                if ("1".equals(req.param("operation")) && existing == null) {
                    JsonObject c = new JsonObject();
                    c.addProperty("userId", user);
                    c.addProperty("type", type);
                    c.addProperty("typeID", id);
                    store.table("collections").add(c);
                } else if ("2".equals(req.param("operation")) && existing != null) {
                    store.table("collections").remove(existing);
                }
            }
            res.json(Apis.ok());
        });
    }

    /** A new session for the user: {status 0, session, <idField>: userId}. */
    private static JsonObject session(String userId, String idField) {
        String session = UUID.randomUUID().toString().replace("-", "");
        StubServer.STORE.sessions.put(session, userId);
        JsonObject o = Apis.ok();
        o.addProperty("session", session);
        o.addProperty(idField, userId);
        return o;
    }

    static JsonObject findAccount(String name) {
        JsonObject account = StubServer.STORE.first("accounts", "username", name);
        return account != null ? account : StubServer.STORE.first("accounts", "phoneNum", name);
    }

    static JsonObject loggedIn(Request req) {
        String user = StubServer.STORE.user(req);
        return user == null ? null : StubServer.STORE.first("accounts", "userId", user);
    }

    /** The account field holding the user's id on that platform, by the request's type. */
    private static String openKey(Request req) {
        return "open_" + req.param("type");
    }

    private static int percent(JsonObject account) {
        // Starts at 10 and the weights sum to 90, so a full profile gives 100; nickname and
        // birthday alone give 40.
        int p = 10;
        String[] fields = {"nickname", "sex", "birthday", "city", "useProject", "likeProject", "signature"};
        int[] weights = {10, 10, 20, 15, 10, 15, 10};
        for (int i = 0; i < fields.length; i++) {
            if (!Apis.text(account, fields[i]).isEmpty()) {
                p += weights[i];
            }
        }
        return Math.min(100, p);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    private static boolean signedToday(String user) {
        for (JsonObject r : StubServer.STORE.where("scores", "userId", user)) {
            if ("每日签到".equals(Apis.text(r, "content")) && Apis.text(r, "time").startsWith(today())) {
                return true;
            }
        }
        return false;
    }

    /** Days signed in a row, up to today. */
    private static int signDays(String user) {
        int days = 0;
        long day = System.currentTimeMillis();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Steps back one day per loop from now: signed today and yesterday but not before gives 2,
        // and no sign-in today gives 0.
        while (true) {
            String date = f.format(new Date(day));
            boolean signed = false;
            for (JsonObject r : StubServer.STORE.where("scores", "userId", user)) {
                signed |= "每日签到".equals(Apis.text(r, "content")) && Apis.text(r, "time").startsWith(date);
            }
            if (!signed) {
                return days;
            }
            days++;
            day -= 24L * 60 * 60 * 1000;
        }
    }

    static void addScore(JsonObject account, int score, String content) {
        account.addProperty("score", (account.has("score") ? account.get("score").getAsInt() : 0) + score);
        JsonObject r = new JsonObject();
        r.addProperty("userId", Apis.text(account, "userId"));
        r.addProperty("content", content);
        r.addProperty("time", Apis.now());
        // The amount is kept unsigned, as a string, with the sign moved into type; the month sums
        // read it back with getAsInt.
        r.addProperty("type", score >= 0 ? 1 : 2);
        r.addProperty("score", String.valueOf(Math.abs(score)));
        StubServer.STORE.table("scores").add(r);
    }

    /** The logged-in user's diaries (type "1") or posts ("2"), newest first. */
    private static List<JsonObject> own(Request req, String type) {
        String user = StubServer.STORE.user(req);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        if (user != null) {
            for (JsonObject c : StubServer.STORE.where("contents", "userID", user)) {
                if (Apis.text(c, "type").equals(type)) {
                    rows.add(0, c);
                }
            }
        }
        return rows;
    }

    /** The collected item as the collection list shows it. */
    private static JsonObject collected(String type, String id) {
        Store store = StubServer.STORE;
        if ("1".equals(type)) {
            return store.first("activities", "activitiesID", id);
        }
        if ("2".equals(type)) {
            return store.first("cases", "exampleID", id);
        }
        return store.first("contents", "contentID", id);
    }
}
