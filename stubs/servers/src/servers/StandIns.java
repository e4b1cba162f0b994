// Stand-ins for the app's outside parties, all on 127.0.0.1: the back office (HTTP 8100),
// its socket.io server (8500), the reader SDK's portal (HTTP 8200) and Twitter's API (HTTP 8300).
// Each answers from its own store, seeded from a catalogue data folder (stubs/servers/catalogue).
// Run: see README ("Stand-in servers"); tests: StandIns.start(dataDir) ... StandIns.stop().
package servers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandIns {

    public static final String HOST = "127.0.0.1";
    public static final int BACK_OFFICE_PORT = 8100;
    public static final int SOCKET_PORT = 8500;
    public static final int PORTAL_PORT = 8200;
    public static final int TWITTER_PORT = 8300;

    private static StandIns running;

    public final Catalogue catalogue;
    public final BackOffice backOffice;
    public final SocketServer socket;
    public final Portal portal;
    public final TwitterApi twitter;
    private final HttpServer[] httpServers = new HttpServer[3];
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-http");
        t.setDaemon(true);
        return t;
    });

    private StandIns(File dataDir) throws IOException {
        catalogue = new Catalogue(dataDir, "http://" + HOST + ":" + BACK_OFFICE_PORT + "/");
        socket = new SocketServer(catalogue, HOST, SOCKET_PORT);
        backOffice = new BackOffice(catalogue, socket);
        portal = new Portal(catalogue);
        twitter = new TwitterApi(catalogue, "http://" + HOST + ":" + TWITTER_PORT + "/");
    }

    /** Starts the four stand-ins on 127.0.0.1 with the catalogue of dataDir; a running set is stopped first. */
    public static synchronized StandIns start(File dataDir) throws IOException {
        stop();
        StandIns s = new StandIns(dataDir);
        try {
            s.httpServers[0] = s.serve(BACK_OFFICE_PORT, s.backOffice);
            s.httpServers[1] = s.serve(PORTAL_PORT, s.portal);
            s.httpServers[2] = s.serve(TWITTER_PORT, s.twitter);
            s.socket.start();
        } catch (IOException | RuntimeException e) {
            s.close();
            throw e;
        }
        running = s;
        return s;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    private HttpServer serve(int port, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        server.createContext("/", exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(executor);
        server.start();
        return server;
    }

    private void close() {
        for (HttpServer server : httpServers) {
            if (server != null) server.stop(0);
        }
        socket.stop();
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        File dataDir = new File(args.length > 0 ? args[0] : "stubs/servers/catalogue");
        start(dataDir);
        System.out.println("Stand-ins on " + HOST + " with " + dataDir + ": back office :" + BACK_OFFICE_PORT
                + " (rest/, contenido/, socket/ operator), socket :" + SOCKET_PORT + ", portal :" + PORTAL_PORT
                + " (api_sdk/v2/), Twitter API :" + TWITTER_PORT + ". Ctrl-C stops them.");
    }

    // HTTP helpers shared by the stand-ins

    /** Query and url-encoded form parameters together (the form wins). */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }
}
