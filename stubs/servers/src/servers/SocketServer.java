// Stand-in for the back office's socket server (TWSocketEngine): socket.io on 127.0.0.1:8500, served
// by netty-socketio, which speaks the protocol of the app's socket.io client. It records `register`
// {app, uid}, answers `getEvent` {event} with `sendEvent` carrying that event's full JSON, forwards
// `shared` (easy share) to the users of its "to" list as `sendEvent`, and lets the operator send
// `sendEvent` (by event id, or the full event) or `reloadJSON` to every connected app.
package servers;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SocketServer {

    private final Catalogue catalogue;
    private final SocketIOServer server;
    private final Map<UUID, String> registered = new ConcurrentHashMap<>();
    private final ObjectMapper mapper = new ObjectMapper();

    SocketServer(Catalogue catalogue, String host, int port) {
        this.catalogue = catalogue;
        Configuration config = new Configuration();
        config.setHostname(host);
        config.setPort(port);
        // a new server may take the port while the last one's connections are still closing
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addDisconnectListener(client -> registered.remove(client.getSessionId()));
        server.addEventListener("register", Map.class, (client, data, ack) ->
                registered.put(client.getSessionId(), String.valueOf(data.get("uid"))));
        server.addEventListener("getEvent", Map.class, (client, data, ack) -> {
            JsonObject event = catalogue.event(Integer.parseInt(String.valueOf(data.get("event")).trim()));
            if (event != null) client.sendEvent("sendEvent", message(1, toMap(event)));
        });
        server.addEventListener("shared", Map.class, (client, data, ack) -> {
            Object event = data.get("config");
            for (String to : String.valueOf(data.get("to")).split(",")) {
                for (SocketIOClient other : clientsOf(to.trim())) {
                    other.sendEvent("sendEvent", message(1, event));
                }
            }
        });
    }

    void start() {
        server.start();
    }

    /** Stops at once: netty's default quiet period (2 s for each of the server's two loop groups) would hold every test. */
    void stop() {
        try {
            java.util.List<io.netty.util.concurrent.Future<?>> ends = new java.util.ArrayList<>();
            for (String name : new String[]{"bossGroup", "workerGroup"}) {
                java.lang.reflect.Field field = SocketIOServer.class.getDeclaredField(name);
                field.setAccessible(true);
                ends.add(((io.netty.channel.EventLoopGroup) field.get(server)).shutdownGracefully(0, 2, java.util.concurrent.TimeUnit.SECONDS));
            }
            for (io.netty.util.concurrent.Future<?> end : ends) end.syncUninterruptibly();
        } catch (ReflectiveOperationException | RuntimeException e) {
            server.stop();
        }
    }

    /** Users registered by the connected apps. */
    public java.util.Collection<String> registeredUsers() {
        return registered.values();
    }

    /** Sends an event to every connected app, by id or as its full JSON; answers how many got it. */
    public int sendEvent(int eventId, boolean full) throws IOException {
        Object content = eventId;
        if (full) {
            JsonObject event = catalogue.event(eventId);
            if (event == null) return 0;
            content = toMap(event);
        }
        int sent = 0;
        for (SocketIOClient client : server.getAllClients()) {
            client.sendEvent("sendEvent", message(full ? 1 : 0, content));
            sent++;
        }
        return sent;
    }

    public int reloadJSON() {
        int sent = 0;
        for (SocketIOClient client : server.getAllClients()) {
            client.sendEvent("reloadJSON");
            sent++;
        }
        return sent;
    }

    private java.util.List<SocketIOClient> clientsOf(String uid) {
        java.util.List<SocketIOClient> clients = new java.util.ArrayList<>();
        for (SocketIOClient client : server.getAllClients()) {
            if (uid.equals(registered.get(client.getSessionId()))) clients.add(client);
        }
        return clients;
    }

    private static Map<String, Object> message(int wakeUpId, Object content) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("WakeUpId", wakeUpId);
        message.put("Content", content);
        Map<String, Object> packet = new LinkedHashMap<>();
        packet.put("Message", message);
        return packet;
    }

    private Map<?, ?> toMap(JsonObject json) throws IOException {
        return mapper.readValue(json.toString(), Map.class);
    }
}
