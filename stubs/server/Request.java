/*
 * Part of the stand-in backend (see StubServer): one request, with its query, form fields
 * (url-encoded or multipart), uploaded files and cookies.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Request {

    public final String method;
    public final String host;
    public final String path;
    public final Map<String, String> params = new HashMap<String, String>();
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    public final Map<String, String> cookies = new HashMap<String, String>();

    Request(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        String h = exchange.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceAll(":\\d+$", "");
        path = exchange.getRequestURI().getRawPath();
        parseQuery(exchange.getRequestURI().getRawQuery());
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", ""));
        } else if (body.length > 0) {
            parseQuery(new String(body, StandardCharsets.UTF_8));
        }
    }

    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public int intParam(String name, int defaultValue) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The session id of the session cookie, or "". */
    public String session() {
        String s = cookies.get("common_session_id");
        return s == null ? "" : s;
    }

    private void parseQuery(String query) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            k = URLDecoder.decode(k, "UTF-8");
            v = URLDecoder.decode(v, "UTF-8");
            String old = params.get(k);
            params.put(k, old == null || old.isEmpty() ? v : old);
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2;
            String name = attribute(headers, "name");
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            if (headers.contains("filename=")) {
                files.put(name, data);
            } else {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(key + "=\"");
        if (i < 0) {
            return "";
        }
        int from = i + key.length() + 2;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
