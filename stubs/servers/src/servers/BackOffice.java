// Stand-in for the app's back office (TWBackCommunicator, InterAppTionSDK): HTTP on 127.0.0.1:8100.
// /rest/ takes every call as a form POST (or GET) carrying method=...; it keeps the users, their push
// flag and token, the counters of views, saves, deletions, shares, module and category views, the
// coach votes, friends and invites, and answers json_eventos2 and get_module_config from the
// catalogue. /contenido/ serves the catalogue's content files; /socket/sendEvent?event=ID[&full=1]
// and /socket/reloadJSON let an operator push to the apps connected to the socket stand-in.
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BackOffice implements HttpHandler {

    /** A user of the back office. */
    public static final class User {
        public String id, type, name, email, password, externalId, device, profile, pushToken;
        public boolean push = true;
        public final List<String> facebookFriends = new ArrayList<>();
    }

    private final Catalogue catalogue;
    private final SocketServer socket;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();
    private final Map<String, Integer> votes = new HashMap<>();
    private final List<String[]> invites = new ArrayList<>();
    private int lastUserId;

    BackOffice(Catalogue catalogue, SocketServer socket) throws IOException {
        this.catalogue = catalogue;
        this.socket = socket;
        JsonElement seed = catalogue.json("usuarios.json");
        if (seed != null) {
            for (JsonElement e : seed.getAsJsonArray()) {
                JsonObject u = e.getAsJsonObject();
                User user = addUser(str(u, "type", "email"), str(u, "nombre", ""));
                user.email = str(u, "email", null);
                user.password = str(u, "password", null);
                user.externalId = str(u, "id", null);
            }
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = StandIns.params(exchange);
        if (path.equals("/rest/") || path.equals("/rest")) {
            JsonElement reply = rest(p);
            StandIns.sendJson(exchange, 200, reply);
        } else if (path.startsWith("/socket/")) {
            JsonObject reply = new JsonObject();
            if (path.equals("/socket/reloadJSON")) {
                reply.addProperty("sent", socket.reloadJSON());
            } else if (path.equals("/socket/sendEvent") && p.containsKey("event")) {
                reply.addProperty("sent", socket.sendEvent(Integer.parseInt(p.get("event")), "1".equals(p.get("full"))));
            } else {
                StandIns.sendJson(exchange, 404, error("unknown operator call"));
                return;
            }
            StandIns.sendJson(exchange, 200, reply);
        } else if (path.startsWith("/contenido/")) {
            byte[] body = catalogue.content(path.substring("/contenido/".length()));
            if (body == null) {
                StandIns.send(exchange, 404, "text/plain", "not found".getBytes());
            } else {
                StandIns.send(exchange, 200, contentType(path), body);
            }
        } else {
            StandIns.send(exchange, 404, "text/plain", "not found".getBytes());
        }
    }

    private JsonElement rest(Map<String, String> p) throws IOException {
        String method = p.getOrDefault("method", "");
        User user = users.get(p.get("uid"));
        switch (method) {
            case "user_register":
                return register(p);
            case "user_login": {
                for (User u : users.values()) {
                    if (p.get("email") != null && p.get("email").equalsIgnoreCase(u.email)) {
                        if (!p.getOrDefault("password", "").equals(u.password)) return failure("Contraseña incorrecta");
                        u.device = p.get("device");
                        return userReply(u);
                    }
                }
                return failure("No hay ningún usuario con ese e-mail");
            }
            case "enablePush":
            case "disablePush":
                if (user == null) return failure("Usuario desconocido");
                user.push = method.equals("enablePush");
                return success();
            case "json_push_token":
                if (user == null) return failure("Usuario desconocido");
                user.pushToken = p.get("token");
                return success();
            case "json_eventos2": {
                if (user != null && p.containsKey("profile")) user.profile = p.get("profile");
                return catalogue.eventos();
            }
            case "get_module_config": {
                count(method, p.get("module"));
                JsonArray configuration = catalogue.moduleConfiguration(Integer.parseInt(p.getOrDefault("module", "0")));
                if (configuration == null) return failure("Módulo sin configuración");
                JsonObject reply = success();
                reply.add("configuration", configuration);
                return reply;
            }
            case "json_visualizado":
            case "json_guardado":
            case "json_elimina_evento":
                return counted(method, p.get("idEvento"));
            case "json_compartido":
                return counted(method, p.get("idEvento") + "/" + p.get("TipoCompartido"));
            case "json_visualizado_modulo":
                return counted(method, p.get("module"));
            case "json_visualizado_categoria":
                return counted(method, p.get("category"));
            case "saveFacebookFriends":
                if (user == null) return failure("Usuario desconocido");
                user.facebookFriends.clear();
                for (String id : p.getOrDefault("friends", "").split(",")) {
                    if (!id.trim().isEmpty()) user.facebookFriends.add(id.trim());
                }
                return success();
            case "getFriends": {
                JsonArray friends = new JsonArray();
                for (User u : users.values()) {
                    if (u == user || u.type.equals("anonymous")) continue;
                    JsonObject friend = new JsonObject();
                    friend.addProperty("uid", u.id);
                    friend.addProperty("nombre", u.name);
                    friends.add(friend);
                }
                JsonObject reply = success();
                reply.add("friends", friends);
                return reply;
            }
            case "invite":
                if (user == null || p.getOrDefault("email", "").isEmpty()) return failure("Invitación incompleta");
                invites.add(new String[]{user.id, p.get("email")});
                return success();
            case "submitStatsItem":
                votes.merge(p.get("coach") + "/" + p.get("statsItem"), 1, Integer::sum);
                return success();
            case "giveMeStatics": {
                JsonArray reply = new JsonArray();
                for (String coachId : p.getOrDefault("coachesIDs", "").split(",")) {
                    JsonObject coach = coachId.trim().isEmpty() ? null : catalogue.coach(Integer.parseInt(coachId.trim()));
                    if (coach == null) continue;
                    // The coach's own stat items (its statsItem ids), as the app's coach screen reads them.
                    JsonArray stats = new JsonArray();
                    for (JsonElement s : coach.getAsJsonArray("coaches").get(0).getAsJsonObject().getAsJsonArray("statsItem")) {
                        String statId = s.getAsString();
                        JsonObject stat = new JsonObject();
                        stat.addProperty("stat", Integer.parseInt(statId));
                        stat.addProperty("count", votes.getOrDefault(coachId.trim() + "/" + statId, 0));
                        stats.add(stat);
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("coachId", Integer.parseInt(coachId.trim()));
                    item.add("stats", stats);
                    reply.add(item);
                }
                return reply;
            }
            case "giveMeCoaches": {
                JsonObject coach = catalogue.coach(Integer.parseInt(p.getOrDefault("coachesIDs", "0").split(",")[0].trim()));
                return coach != null ? coach : failure("Coach desconocido");
            }
            default:
                return failure("Método desconocido: " + method);
        }
    }

    private JsonObject register(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        String externalId = type.equals("facebook") ? p.get("idfacebook") : type.equals("twitter") ? p.get("idtwitter") : null;
        for (User u : users.values()) {
            if (type.equals("email") && p.get("email") != null && p.get("email").equalsIgnoreCase(u.email)) {
                return failure("Ese e-mail ya está registrado");
            }
            boolean same = u.type.equals(type) && (externalId != null ? externalId.equals(u.externalId)
                    : type.equals("anonymous") && p.get("device") != null && p.get("device").equals(u.device));
            if (same) return userReply(u);
        }
        switch (type) {
            case "email":
                if (p.getOrDefault("email", "").isEmpty() || p.getOrDefault("password", "").isEmpty()) {
                    return failure("Faltan el e-mail o la contraseña");
                }
                break;
            case "facebook":
            case "twitter":
                if (externalId == null || externalId.isEmpty()) return failure("Falta el id de " + type);
                break;
            case "anonymous":
                break;
            default:
                return failure("Tipo de registro desconocido: " + type);
        }
        User user = addUser(type, p.getOrDefault("nombre", ""));
        user.email = p.get("email");
        user.password = p.get("password");
        user.externalId = externalId;
        user.device = p.get("device");
        return userReply(user);
    }

    private User addUser(String type, String name) {
        User user = new User();
        user.id = String.valueOf(++lastUserId);
        user.type = type;
        user.name = name;
        users.put(user.id, user);
        return user;
    }

    private static JsonObject userReply(User user) {
        JsonObject reply = success();
        JsonObject message = new JsonObject();
        message.addProperty("user_id", user.id);
        message.addProperty("nombre", user.name);
        reply.add("message", message);
        return reply;
    }

    private JsonObject counted(String method, String id) {
        JsonObject reply = success();
        reply.addProperty("count", count(method, id));
        return reply;
    }

    private int count(String method, String id) {
        return counters.merge(method + ":" + id, 1, Integer::sum);
    }

    // Read-outs of the store, for tests

    /** How often a counted call came for an id (json_compartido: "idEvento/TipoCompartido"). */
    public synchronized int counter(String method, String id) {
        return counters.getOrDefault(method + ":" + id, 0);
    }

    public synchronized int votes(int coachId, int statId) {
        return votes.getOrDefault(coachId + "/" + statId, 0);
    }

    public synchronized User user(String userId) {
        return users.get(userId);
    }

    public synchronized List<String[]> invites() {
        return new ArrayList<>(invites);
    }

    private static JsonObject success() {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        return reply;
    }

    private static JsonObject failure(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.add("message", error(text).get("message"));
        return reply;
    }

    private static JsonObject error(String text) {
        JsonObject reply = new JsonObject();
        JsonObject message = new JsonObject();
        message.addProperty("error", text);
        reply.add("message", message);
        return reply;
    }

    private static String str(JsonObject o, String key, String otherwise) {
        return o.has(key) ? o.get(key).getAsString() : otherwise;
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg")) return "image/jpeg";
        if (p.endsWith(".zip")) return "application/zip";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".wav")) return "audio/wav";
        if (p.endsWith(".html")) return "text/html; charset=utf-8";
        if (p.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }
}
