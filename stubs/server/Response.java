/*
 * Part of the stand-in backend (see StubServer): the answer to one request.
 */
package server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class Response {

    private final HttpExchange exchange;
    private int status = 200;

    Response(HttpExchange exchange) {
        this.exchange = exchange;
    }

    public Response status(int code) {
        status = code;
        return this;
    }

    public Response header(String name, String value) {
        exchange.getResponseHeaders().add(name, value);
        return this;
    }

    public void json(JsonElement json) throws IOException {
        send("application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public void text(String text) throws IOException {
        send("text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public void html(String html) throws IOException {
        send("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public void bytes(String type, byte[] data) throws IOException {
        send(type, data);
    }

    private void send(String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
