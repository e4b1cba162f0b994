// Stand-in for the reader SDK's portal (AMHandshakeManager, AMResolverAPI, AMAnotateAccess*API): HTTP
// on 127.0.0.1:8200 under /api_sdk/v2/. Requests carry appkey and q, the AES text of their parameters
// (the SDK's request encoding, read here with the app's secret key from portal.json). The handshake is
// the SDK's licence check: this portal keeps no licences, so it always refuses. resolverclic and
// resolvertext answer the catalogue's service for the payload or text; the anotate calls record accesses.
package servers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Portal implements HttpHandler {

    private static final String PREFIX = "CLIC2C";
    private static final byte[] IV = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);

    private final Catalogue catalogue;
    private final Map<String, String[]> accesses = new LinkedHashMap<>();
    private final List<String[]> contentAccesses = new ArrayList<>();
    private int lastAccessId;

    Portal(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith("/api_sdk/v2/")) {
            StandIns.send(exchange, 404, "text/plain", "not found".getBytes());
            return;
        }
        Map<String, String> form = StandIns.params(exchange);
        JsonObject portal = catalogue.json("portal.json").getAsJsonObject();
        Map<String, String> q = decrypt(portal.get("secretKey").getAsString(), form.get("q"));
        JsonObject reply;
        if (q == null) {
            reply = reply(1, "q cannot be read with the app's secret key");
        } else {
            reply = answer(path.substring("/api_sdk/v2/".length()), form.get("appkey"), q, portal);
        }
        StandIns.sendJson(exchange, 200, reply);
    }

    private JsonObject answer(String endpoint, String appKey, Map<String, String> q, JsonObject portal) {
        switch (endpoint) {
            case "handshake":
                return reply(2, "no licence for app key " + appKey + " and bundle " + q.get("bundle"));
            case "resolverclic": {
                JsonObject service = null;
                for (JsonElement s : portal.getAsJsonArray("services")) {
                    JsonObject entry = s.getAsJsonObject();
                    for (JsonElement payload : entry.getAsJsonArray("payloads")) {
                        if (payload.getAsString().equals(q.get("payload"))) service = entry;
                    }
                    String id = entry.getAsJsonObject("service").get("_idService").getAsString();
                    if (q.get("serviceId") != null && id.equals(q.get("serviceId"))) service = entry;
                }
                return found(service, "payload " + q.get("payload"));
            }
            case "resolvertext": {
                String text = q.getOrDefault("text2c", "").trim().toLowerCase(Locale.ROOT);
                JsonObject service = null;
                for (JsonElement s : portal.getAsJsonArray("services")) {
                    for (JsonElement t : s.getAsJsonObject().getAsJsonArray("texts")) {
                        if (t.getAsString().toLowerCase(Locale.ROOT).equals(text)) service = s.getAsJsonObject();
                    }
                }
                return found(service, "text " + text);
            }
            case "anotateAccess": {
                String accessId = String.valueOf(++lastAccessId);
                accesses.put(accessId, new String[]{q.get("id"), q.get("mode")});
                JsonObject reply = reply(10, "access " + accessId + " to service " + q.get("id"));
                reply.addProperty("access_id", accessId);
                return reply;
            }
            case "anotateContentAccess":
                if (!accesses.containsKey(q.get("access_id"))) return reply(9, "unknown access " + q.get("access_id"));
                contentAccesses.add(new String[]{q.get("access_id"), q.get("content_id")});
                return reply(10, "content " + q.get("content_id") + " of access " + q.get("access_id"));
            default:
                return reply(9, "unknown call " + endpoint);
        }
    }

    private static JsonObject found(JsonObject entry, String what) {
        if (entry == null) return reply(8, "no service for " + what);
        JsonObject reply = reply(0, "service for " + what);
        reply.add("service", entry.getAsJsonObject("service"));
        return reply;
    }

    private static JsonObject reply(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    /** The parameters in q ("CLIC2C" then k=v&..., space-padded), or null when q can't be read. */
    static Map<String, String> decrypt(String secretKey, String q) {
        try {
            byte[] data = new byte[q.length() / 2];
            for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(q.substring(2 * i, 2 * i + 2), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(IV));
            String text = new String(cipher.doFinal(data), StandardCharsets.UTF_8).replaceAll(" +$", "");
            if (!text.startsWith(PREFIX)) return null;
            Map<String, String> params = new LinkedHashMap<>();
            for (String pair : text.substring(PREFIX.length()).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            return params;
        } catch (Exception e) {
            return null;
        }
    }

    // Read-outs of the store, for tests

    /** Service id and mode of each anotateAccess, by access id. */
    public synchronized Map<String, String[]> accesses() {
        return new LinkedHashMap<>(accesses);
    }

    /** Access id and content id of each anotateContentAccess. */
    public synchronized List<String[]> contentAccesses() {
        return new ArrayList<>(contentAccesses);
    }
}
