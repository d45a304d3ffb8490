/*
 * Plain stand-in for the push backend (its servers can't be had here), on 127.0.0.1: the HTTP
 * cloud.php (acts getDid, store, log, getAuth) and the push socket (4-byte big-endian length +
 * protobuf frames). It answers from what it receives, prints each thing it receives, and keeps it
 * as an Event for its owner to read.
 */
package backend;

import com.google.protobuf.ByteString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welvaren.push.proto.PushRequest;
import com.welvaren.push.proto.PushResponse;
import com.welvaren.push.proto.Type;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushBackend {
    /** One thing received: an act of cloud.php, or "login", "heartbeat" or "close" on the socket. */
    public static class Event {
        public final String kind;
        public final Map<String, String> params;

        Event(String kind, Map<String, String> params) {
            this.kind = kind;
            this.params = params;
        }

        @Override
        public String toString() {
            return kind + " " + params;
        }
    }

    public final List<Event> events = new CopyOnWriteArrayList<Event>();
    /** The messages (JSON text) pushed to each client that logs in. */
    public final List<String> messages = new CopyOnWriteArrayList<String>();
    /** When set, the keep-alive interval (s) a login answer asks for, with willDisconnect. */
    public volatile String messageInterval;
    /** How many getDid requests still to answer with a server error, as a failing backend would. */
    public volatile int failGetDid;
    /** What "store" kept, by appuid. */
    public final Map<String, String> stored = new ConcurrentHashMap<String, String>();

    private final Map<String, String> appUids = new HashMap<String, String>();
    private final List<Socket> connections = new CopyOnWriteArrayList<Socket>();
    private final HttpServer http;
    private final ServerSocket push;

    /** Starts both servers on free loopback ports; messagesFile may be null. */
    public PushBackend(String messagesFile) throws IOException {
        if (messagesFile != null) {
            for (String line : Files.readAllLines(Paths.get(messagesFile), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    messages.add(line.trim());
                }
            }
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/cloud.php", this::onHttp);
        http.start();
        push = new ServerSocket(0, 50, loopback);
        Thread acceptor = new Thread(this::acceptLoop, "backend-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String cloudUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/cloud.php";
    }

    public int pushPort() {
        return push.getLocalPort();
    }

    /** Points the push SDK's settings at this stand-in. */
    public void applySettings() {
        System.setProperty("push.serverAddr", cloudUrl());
        System.setProperty("push.serverLogAddr", cloudUrl());
        System.setProperty("push.pushAddr", "127.0.0.1");
        System.setProperty("push.pushPort", String.valueOf(pushPort()));
    }

    public List<Event> events(String kind) {
        List<Event> found = new ArrayList<Event>();
        for (Event e : events) {
            if (e.kind.equals(kind)) {
                found.add(e);
            }
        }
        return found;
    }

    /** Closes every open push connection, as a server going away would. */
    public void dropConnections() {
        for (Socket s : connections) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void stop() {
        http.stop(0);
        try {
            push.close();
        } catch (IOException ignored) {
        }
        dropConnections();
    }

    private void record(String kind, Map<String, String> params) {
        Event e = new Event(kind, params);
        System.out.println("[backend] " + e);
        events.add(e);
    }

    private void onHttp(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        String act = params.get("act");
        String answer;
        if ("getDid".equals(act) && failGetDid > 0) {
            failGetDid--;
            answer = null;
        } else if ("getDid".equals(act)) {
            String key = params.get("appid") + "|" + params.get("uid");
            synchronized (appUids) {
                if (!appUids.containsKey(key)) {
                    appUids.put(key, UUID.randomUUID().toString().replace("-", ""));
                }
                answer = "{\"result\":\"" + appUids.get(key) + "\"}";
            }
        } else if ("store".equals(act) || "log".equals(act)) {
            answer = "{\"code\":\"200\"}";
            try {
                if ("store".equals(act)) {
                    stored.put(new JSONObject(params.get("data")).getString("appuid"), params.get("data"));
                }
            } catch (Exception e) {
                answer = null;
            }
        } else if ("getAuth".equals(act)) {
            String pkg = params.get("pkgname");
            String id = Integer.toHexString(pkg.hashCode());
            answer = "{\"OS_XIAOMI\":{\"APPIDTP\":\"" + id + "\",\"KEYTP\":\"key-" + id + "\"}}";
        } else {
            answer = null;
        }
        record(act == null ? "(no act)" : act, params);
        byte[] body = (answer == null ? "refused" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 400 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void acceptLoop() {
        while (!push.isClosed()) {
            try {
                Socket s = push.accept();
                connections.add(s);
                Thread t = new Thread(() -> serve(s), "backend-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                PushRequest.RequestMessage request = PushRequest.RequestMessage.parseFrom(frame);
                PushResponse.ResponseMessage.Builder response = PushResponse.ResponseMessage.newBuilder();
                if (request.getCmd() == PushRequest.RequestMessage.RequestCmd.CMD_GET_MESSAGE) {
                    Map<String, String> params = new LinkedHashMap<String, String>();
                    params.put("did", request.getDid());
                    for (Type.Parameter kv : request.getKvPairList()) {
                        params.put(kv.getKey().toStringUtf8(), kv.getVal().toStringUtf8());
                    }
                    record("login", params);
                    response.setCmd(PushResponse.ResponseMessage.ResponseCmd.CMD_PUSH_MESSAGE);
                    if (messageInterval != null) {
                        response.setWillDisconnect(true).addKvPair(Type.Parameter.newBuilder()
                                .setKey(ByteString.copyFromUtf8("get_message_interval"))
                                .setVal(ByteString.copyFromUtf8(messageInterval)));
                    }
                    for (String msg : messages) {
                        response.addMsg(ByteString.copyFromUtf8(msg));
                    }
                } else {
                    record("heartbeat", new HashMap<String, String>());
                    response.setCmd(PushResponse.ResponseMessage.ResponseCmd.CMD_HEART_BEAT);
                }
                byte[] bytes = response.build().toByteArray();
                out.write(ByteBuffer.allocate(4 + bytes.length).putInt(bytes.length).put(bytes).array());
            }
        } catch (IOException e) {
            // the client closed, or the owner dropped the connection
        } finally {
            connections.remove(s);
            record("close", new HashMap<String, String>());
        }
    }
}
