// Stand-in for the Ably realtime service, which can't be had here: a small WebSocket server on
// 127.0.0.1 (Java-WebSocket, which ably-java brings) that speaks the part of Ably's JSON protocol
// the app's client uses: CONNECTED on open, ATTACHED / DETACHED to ATTACH / DETACH, CLOSED to
// CLOSE, HEARTBEAT back, and publish() sends a MESSAGE to every connection attached to a channel.
// Tokens are not checked. The client reaches it with ClientOptions realtimeHost, port, tls=false
// and useBinaryProtocol=false.
package standin.realtime;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public final class RealtimeServer extends WebSocketServer {
    private static final int HEARTBEAT = 0, CONNECTED = 4, CLOSE = 7, CLOSED = 8, ATTACH = 10, ATTACHED = 11,
            DETACH = 12, DETACHED = 13, MESSAGE = 15;

    private final Gson gson = new Gson();
    private final CountDownLatch started = new CountDownLatch(1);
    /** Channel name → the connections attached to it. */
    private final Map<String, Set<WebSocket>> channels = new HashMap<>();
    private int serial;

    private RealtimeServer(int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        setReuseAddr(true);
    }

    /** Starts a server on the port (0: a free one) and returns once it listens. */
    public static RealtimeServer begin(int port) {
        RealtimeServer server = new RealtimeServer(port);
        server.start();
        try {
            server.started.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    public void end() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Sends data (a JSON text) as one message on the channel; returns how many connections got it. */
    public synchronized int publish(String channel, String data) {
        Set<WebSocket> attached = channels.get(channel);
        if (attached == null) {
            return 0;
        }
        String id = "m" + ++serial;
        JsonObject message = new JsonObject();
        message.addProperty("id", id + ":0");
        message.addProperty("data", data);
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject frame = frame(MESSAGE, channel);
        frame.addProperty("id", id);
        frame.add("messages", messages);
        for (WebSocket conn : attached) {
            conn.send(frame.toString());
        }
        return attached.size();
    }

    private static JsonObject frame(int action, String channel) {
        JsonObject o = new JsonObject();
        o.addProperty("action", action);
        if (channel != null) {
            o.addProperty("channel", channel);
        }
        return o;
    }

    @Override
    public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
        int n = ++serial;
        JsonObject details = new JsonObject();
        details.addProperty("connectionKey", "k" + n);
        details.addProperty("maxIdleInterval", 15000);
        details.addProperty("connectionStateTtl", 120000);
        JsonObject connected = frame(CONNECTED, null);
        connected.addProperty("connectionId", "c" + n);
        connected.add("connectionDetails", details);
        conn.send(connected.toString());
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        onMessage(conn, StandardCharsets.UTF_8.decode(bytes).toString());
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        JsonObject m = gson.fromJson(text, JsonObject.class);
        int action = m.get("action").getAsInt();
        String channel = m.has("channel") ? m.get("channel").getAsString() : null;
        if (action == ATTACH) {
            channels.computeIfAbsent(channel, c -> new HashSet<>()).add(conn);
            conn.send(frame(ATTACHED, channel).toString());
        } else if (action == DETACH) {
            channels.getOrDefault(channel, new HashSet<>()).remove(conn);
            conn.send(frame(DETACHED, channel).toString());
        } else if (action == CLOSE) {
            conn.send(frame(CLOSED, null).toString());
            conn.close();
        } else if (action == HEARTBEAT) {
            conn.send(frame(HEARTBEAT, null).toString());
        }
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        for (Set<WebSocket> attached : channels.values()) {
            attached.remove(conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        System.out.println("[realtime] " + e);
        started.countDown();
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
