/*
 * The stand-in backend: a small working server for the app's hosts, on the JDK's HttpServer.
 * It listens on 127.0.0.1, port 80 and (TLS) 443; the hosts file beside it sends the app's
 * .example hosts there. Every answer is computed from the request and from the in-memory Store,
 * seeded from the JSON files under data/. Started once per JVM.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import cn.com.syrerel.yimei.config.Config;

public final class StubServer {

    /** A handler of one path. */
    public interface Route {
        void handle(Request request, Response response) throws IOException;
    }

    private static final String RUNNING = "stubserver.running";
    private static final Map<String, Route> ROUTES = new LinkedHashMap<String, Route>();
    public static final Store STORE = new Store(new File("stubs/server/data"));

    static {
        Apis.register();
    }

    private StubServer() {
    }

    static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    /** Starts the server unless this JVM runs one already. */
    public static synchronized void start() throws Exception {
        if (System.getProperty(RUNNING) != null) {
            return;
        }
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        };
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", handler);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        System.setProperty(RUNNING, "true");
    }

    private static SSLContext tls() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream("stubs/server/server.p12");
        try {
            keyStore.load(in, "changeit".toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        Response response = new Response(exchange);
        try {
            Route route = ROUTES.get(request.path);
            if (route == null && request.path.startsWith("/images/upload/upc/face/")) {
                route = ROUTES.get("*face");
            }
            if (route == null && request.path.startsWith(Apis.path(Config.SHARE))) {
                route = ROUTES.get("*share");
            }
            if (route == null && (request.path.endsWith(".png") || request.path.endsWith(".jpg") || request.path.endsWith(".jpeg"))) {
                route = ROUTES.get("*image");
            }
            if (route == null) {
                response.status(404).text("no such page: " + request.path);
            } else {
                synchronized (STORE) {
                    route.handle(request, response);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            response.status(500).text(String.valueOf(e));
        } finally {
            exchange.close();
        }
    }
}
