/*
 * Part of the stand-in backend (see StubServer): cities, click counters, pictures, captcha
 * images and the statistics SDK's feedback.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import cn.com.syrerel.yimei.config.Count;
import cn.com.syrerel.yimei.config.Urls;

final class BasicApis {

    private static final Pattern SIZE = Pattern.compile("_(\\d+)x(\\d+)");
    private static final Random RANDOM = new Random();

    private BasicApis() {
    }

    static void register() {
        final Store store = StubServer.STORE;
        Apis.route(Urls.CITY_LIST, (req, res) -> {
            JsonObject o = Apis.ok();
            JsonArray data = new JsonArray();
            for (JsonElement city : store.table("cities")) {
                JsonObject c = new JsonObject();
                c.addProperty("name", city.getAsJsonObject().get("name").getAsString());
                data.add(c);
            }
            o.add("data", data);
            res.json(o);
        });
        Apis.route(Count.APP_COUNTER, (req, res) -> {
            store.counts.add(req.param("channel") + " " + req.param("url"));
            res.json(Apis.ok());
        });
        StubServer.route("*image", (req, res) -> {
            byte[] uploaded = store.uploads.get(req.host + req.path);
            res.bytes("image/png", uploaded != null ? uploaded : placeholder(req.host + req.path));
        });
        StubServer.route(Apis.path(Urls.GET_CAPTCHA), (req, res) -> {
            String code = String.valueOf(1000 + RANDOM.nextInt(9000));
            String id = UUID.randomUUID().toString();
            store.captchas.put(id, code);
            res.header("Set-Cookie", "captcha=" + id + "; Path=/").bytes("image/jpeg", captcha(code));
        });
        StubServer.route("/feedback", (req, res) -> {
            JsonObject f = new JsonObject();
            f.addProperty("content", req.param("content"));
            f.addProperty("contact", req.param("contact"));
            f.addProperty("devId", req.param("devId"));
            store.feedback.add(f);
            res.json(Apis.ok());
        });
    }

    /** Whether the request carries the captcha cookie and code of a captcha this server drew. */
    static boolean captchaMatches(Request req, String code) {
        String expected = StubServer.STORE.captchas.get(req.cookies.get("captcha"));
        return expected != null && expected.equals(code);
    }

    /** A picture for a path nobody uploaded: one colour from the path, sized as its "_WxH" says. */
    static byte[] placeholder(String key) throws IOException {
        int w = 200;
        int h = 200;
        Matcher m = SIZE.matcher(key);
        if (m.find()) {
            w = Math.min(1000, Integer.parseInt(m.group(1)));
            h = Math.min(1000, Integer.parseInt(m.group(2)));
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((key.hashCode() & 0xffff) / 65535f, 0.35f, 0.9f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return encode(image, "png");
    }

    private static byte[] captcha(String code) throws IOException {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < code.length(); i++) {
            drawDigit(g, code.charAt(i) - '0', 12 + i * 20, 8);
        }
        g.dispose();
        return encode(image, "jpg");
    }

    /** Segments a-g of each digit, as a seven-segment display lights them. */
    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

    /** Draws one digit 12 wide and 24 high, its top left corner at x, y; no font is needed. */
    private static void drawDigit(Graphics2D g, int digit, int x, int y) {
        int s = SEGMENTS[digit];
        int[][] rects = {{x, y, 12, 3}, {x + 10, y, 3, 12}, {x + 10, y + 12, 3, 12}, {x, y + 21, 12, 3},
                {x, y + 12, 3, 12}, {x, y, 3, 12}, {x, y + 11, 12, 3}};
        for (int i = 0; i < 7; i++) {
            if ((s & (1 << i)) != 0) {
                g.fillRect(rects[i][0], rects[i][1], rects[i][2], rects[i][3]);
            }
        }
    }

    private static byte[] encode(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
