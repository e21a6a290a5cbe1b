/*
 * The museum backend replacement's other peers (see MuseumServer), written from the app's client
 * code: the message push socket (BasePushService/PushService: bind, heart from a second after
 * the bind, send_msg as GB2312 JSON, one object per write), the location socket (PushManager: bind, heart, sent_msg with a
 * LocationPushContent for the strongest known beacon), the position socket (PositionSocketService: one
 * upload line answered with the fix of the strongest known beacon, or the floor list), the knowledge-graph service
 * (/getrelevantuser, /abstract, /getimg) and the Q&A service (POST {"chat": ...} -> plain text).
 */
package museumserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Peers {

    static final int PUSH_HEART_SECONDS = 30;
    static final int LOCATION_HEART_SECONDS = 5;
    /** Gap between two writes on one socket, so that the client's reads never join two messages. */
    static final long WRITE_GAP_MS = 300;
    static final Charset GB2312 = Charset.forName("GB2312");

    private final MuseumServer server;
    private final Api api;
    private final List<Conn> pushConns = new CopyOnWriteArrayList<Conn>();
    private final List<Conn> locationConns = new CopyOnWriteArrayList<Conn>();
    private final List<Conn> positionConns = new CopyOnWriteArrayList<Conn>();
    private ServerSocket push;
    private ServerSocket location;
    private ServerSocket position;
    private ServerSocket graph;
    private HttpServer qa;
    private ExecutorService threads;
    private ScheduledExecutorService timer;
    private int counter;

    Peers(MuseumServer server) {
        this.server = server;
        this.api = server.api;
    }

    void start() throws IOException {
        threads = Executors.newCachedThreadPool();
        timer = Executors.newScheduledThreadPool(1);
        push = listen(server.portPush, "push");
        location = listen(server.portLocation, "location");
        position = listen(server.portPosition, "position");
        graph = listen(server.portGraph, "graph");
        qa = server.createHttp(server.portQa, "qa");
        qa.start();
        accept(push, "push");
        accept(location, "location");
        accept(position, "position");
        accept(graph, "graph");
    }

    void stop() {
        close(push);
        close(location);
        close(position);
        for (Conn c : pushConns) c.close();
        for (Conn c : locationConns) c.close();
        for (Conn c : positionConns) c.close();
        close(graph);
        if (qa != null) qa.stop(0);
        if (timer != null) timer.shutdownNow();
        if (threads != null) threads.shutdownNow();
    }

    private ServerSocket listen(int port, String name) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        try {
            s.bind(new InetSocketAddress(server.bindAddress(), port));
        } catch (IOException e) {
            s.close();
            throw new IOException("port " + port + " (" + name + ") is in use", e);
        }
        return s;
    }

    private static void close(ServerSocket s) {
        try {
            if (s != null) s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void accept(final ServerSocket s, final String kind) {
        threads.execute(new Runnable() {
            public void run() {
                while (!s.isClosed()) {
                    try {
                        final Socket sock = s.accept();
                        threads.execute(new Runnable() {
                            public void run() {
                                if (kind.equals("push")) servePush(sock);
                                else if (kind.equals("location")) serveLocation(sock);
                                else if (kind.equals("graph")) serveGraph(sock);
                                else servePosition(sock);
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
    }

    private synchronized String clientId(int port) {
        return String.format("7f000001%04x%08x", port, ++counter);
    }

    private void note(String kind, Conn c, String line) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("service", kind);
        m.put("method", "TCP");
        m.put("path", kind);
        m.put("client_id", c.id);
        m.put("data", line);
        server.record(m);
    }

    /** One client socket; writes are serialised and spaced. */
    final class Conn {
        final String id;
        final Socket sock;
        final Charset charset;
        String floor = "";
        String deviceno = "";
        ScheduledFuture<?> heart;
        private long lastWrite;

        Conn(String id, Socket sock, Charset charset) {
            this.id = id;
            this.sock = sock;
            this.charset = charset;
        }

        synchronized boolean write(String text) {
            try {
                long wait = lastWrite + WRITE_GAP_MS - millis();
                if (wait > 0) Thread.sleep(wait);
                OutputStream out = sock.getOutputStream();
                out.write(text.getBytes(charset));
                out.flush();
                lastWrite = millis();
                return true;
            } catch (IOException e) {
                close();
                return false;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }

        void close() {
            if (heart != null) heart.cancel(false);
            pushConns.remove(this);
            locationConns.remove(this);
            positionConns.remove(this);
            try {
                sock.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** Wall-clock millis read inside the JDK (Robolectric rewrites System.currentTimeMillis in the classes it loads). */
    private static long millis() {
        return java.time.Instant.now().toEpochMilli();
    }

    private static JsonObject message(String clientId, String type, String sendType, JsonElement content) {
        JsonObject o = new JsonObject();
        o.addProperty("client_id", clientId);
        o.addProperty("type", type);
        o.addProperty("send_type", sendType);
        o.add("send_content", content);
        return o;
    }

    private void heartbeat(final Conn c, int first, int seconds, final JsonElement content) {
        c.heart = timer.scheduleAtFixedRate(new Runnable() {
            public void run() {
                threads.execute(new Runnable() {
                    public void run() {
                        c.write(message(c.id, "heart", "", content).toString());
                    }
                });
            }
        }, first, seconds, TimeUnit.SECONDS);
    }

    // ================================================================ message push (BasePushService)

    private void servePush(Socket sock) {
        Conn c = new Conn(clientId(server.portPush), sock, GB2312);
        pushConns.add(c);
        note("push", c, "connected");
        c.write(message(c.id, "bind", "", new JsonPrimitive("")).toString());
        heartbeat(c, 1, PUSH_HEART_SECONDS, new JsonPrimitive(""));
        try {
            InputStream in = sock.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                if (b == '\n') {
                    String s = new String(line.toByteArray(), StandardCharsets.UTF_8).trim();
                    line.reset();
                    if (!s.isEmpty()) note("push", c, s);
                } else {
                    line.write(b);
                }
            }
        } catch (IOException e) {
            // disconnected
        } finally {
            note("push", c, "closed");
            c.close();
        }
    }

    int pushMessage(String sendType, String sendContent) {
        // Other types than 3 carry the act_param of the page named after the second '#', which the
        // app routes by. It goes first: the app turns every "}" into "}," and so can't read an
        // object that ends with a nested one.
        String[] parts = sendContent.split("#");
        JsonObject act = "3".equals(sendType) || parts.length < 3 ? null : api.actParamForPage(parts[2]);
        int n = 0;
        for (Conn c : pushConns) {
            JsonObject m = new JsonObject();
            if (act != null) m.add("act_param", act);
            for (Map.Entry<String, JsonElement> e : message(c.id, "send_msg", sendType, new JsonPrimitive(sendContent)).entrySet()) {
                m.add(e.getKey(), e.getValue());
            }
            if (c.write(m.toString())) n++;
        }
        return n;
    }

    // ================================================================ location (PushManager)

    private void serveLocation(Socket sock) {
        Conn c = new Conn(clientId(server.portLocation), sock, StandardCharsets.UTF_8);
        locationConns.add(c);
        note("location", c, "connected");
        c.write(message(c.id, "bind", "", JsonNull.INSTANCE).toString());
        heartbeat(c, LOCATION_HEART_SECONDS, LOCATION_HEART_SECONDS, JsonNull.INSTANCE);
        try {
            InputStream in = sock.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                if (b == '\n') {
                    handleLocation(c, new String(line.toByteArray(), StandardCharsets.UTF_8));
                    line.reset();
                } else {
                    line.write(b);
                }
            }
        } catch (IOException e) {
            // disconnected
        } finally {
            note("location", c, "closed");
            c.close();
        }
    }

    @SuppressWarnings("deprecation")
    private void handleLocation(Conn c, String raw) {
        int brace = raw.indexOf('{');
        if (brace < 0) {
            String s = raw.replaceAll("[^\\x20-\\x7e]", "").trim();
            if (!s.isEmpty()) note("location", c, s);
            return;
        }
        String text = raw.substring(brace).trim();
        note("location", c, text);
        JsonObject o;
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setLenient(true);
            o = new JsonParser().parse(reader).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        List<int[]> beacons = new ArrayList<int[]>();
        for (JsonObject b : Api.objects(Api.arr(o, "beacon"))) beacons.add(new int[]{Api.i(b, "autonum"), Api.i(b, "rssi")});
        if (!Api.s(o, "unique_deviceno").isEmpty()) c.deviceno = Api.s(o, "unique_deviceno");
        JsonObject content = api.locate(c.deviceno, beacons, c.floor);
        c.floor = Api.s(content, "exhibition_map_id_wx");
        c.write(message(c.id, "sent_msg", "", content).toString());
    }

    // ================================================================ position (PositionSocketService)

    private void servePosition(Socket sock) {
        Conn c = new Conn(clientId(server.portPosition), sock, GB2312);
        positionConns.add(c);
        note("position", c, "connected");
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                note("position", c, line.trim());
                JsonObject reply = positionReply(c, line.trim());
                if (reply != null) c.write(reply.toString());
            }
        } catch (IOException e) {
            // disconnected
        } finally {
            note("position", c, "closed");
            c.close();
        }
    }

    /**
     * "getMapidFloorStatus" gives every floor (PositionMapBean, type "1"); an upload (PositionUploadBean,
     * beacons "unionId#major,minor,rssi;...") gives the fix of its strongest known beacon for the device
     * unionId (PositionLocationBean, type "2"); anything else gets no answer.
     */
    @SuppressWarnings("deprecation")
    private JsonObject positionReply(Conn c, String line) {
        if (line.equals("getMapidFloorStatus")) {
            JsonArray maps = new JsonArray();
            for (int f : api.floors.keySet()) maps.add(Api.o("mapId", String.valueOf(f), "floor", f, "status", 1));
            return Api.o("type", "1", "maps", maps);
        }
        try {
            String beacons = Api.s(new JsonParser().parse(line).getAsJsonObject(), "beacons");
            int hash = beacons.indexOf('#');
            List<int[]> list = new ArrayList<int[]>();
            for (String b : beacons.substring(hash + 1).split(";")) {
                String[] f = b.split(",");
                if (f.length == 3) list.add(new int[]{Integer.parseInt(f[0].trim()), Integer.parseInt(f[2].trim())});
            }
            JsonObject fix = api.locate(hash > 0 ? beacons.substring(0, hash) : "", list, c.floor);
            c.floor = Api.s(fix, "exhibition_map_id_wx");
            JsonObject p = Api.objects(Api.arr(fix, "point")).get(0);
            return Api.o("type", "2", "mapId", c.floor, "floor", Integer.parseInt(c.floor), "x", Api.d(p, "x"), "y", Api.d(p, "y"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ================================================================ knowledge graph and Q&A (HTTP)

    /**
     * One GET per connection. A plain socket rather than the JDK's HttpServer, which answers 400 to
     * the unescaped braces of the app's user={...} query before any handler sees it.
     */
    private void serveGraph(Socket sock) {
        try {
            InputStream in = sock.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int c; (c = in.read()) != -1; ) {
                head.write(c);
                if (head.toString("ISO-8859-1").endsWith("\r\n\r\n")) break;
            }
            String[] line = head.toString("ISO-8859-1").split("\r\n")[0].split(" ");
            if (line.length < 2) return;
            int q = line[1].indexOf('?');
            MuseumServer.Req r = new MuseumServer.Req("graph", line[0], q < 0 ? line[1] : line[1].substring(0, q), q < 0 ? "" : line[1].substring(q + 1));
            r.parseForm(r.rawQuery);
            server.record(r.logEntry());
            MuseumServer.Resp resp = graph(r);
            OutputStream out = sock.getOutputStream();
            out.write(("HTTP/1.1 " + resp.status + " OK\r\nContent-Type: " + resp.type + "\r\nContent-Length: "
                    + resp.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(resp.body);
            out.flush();
        } catch (IOException e) {
            // client gone
        } finally {
            try {
                sock.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    MuseumServer.Resp graph(MuseumServer.Req r) {
        if (r.path.equals("/getrelevantuser")) {
            Map<String, Integer> seen = new LinkedHashMap<String, Integer>();
            Matcher m = Pattern.compile("'([^']*)'\\s*:\\s*(\\d+)").matcher(r.get("user"));
            while (m.find()) seen.put(m.group(1), Integer.parseInt(m.group(2)));
            JsonArray a = new JsonArray();
            for (Api.Node n : api.related(r.get("name"), seen)) {
                a.add(Api.o("relic", n.name, "cid", n.cid, "url", server.abs(n.img)));
            }
            return MuseumServer.Resp.json(a);
        }
        if (r.path.equals("/abstract")) {
            Api.Node n = api.node(r.get("name"));
            return MuseumServer.Resp.json(new JsonPrimitive(n == null ? api.graphFallback() : n.abstractText));
        }
        if (r.path.equals("/getimg")) {
            Api.Node n = api.node(r.get("name"));
            MuseumServer.Req img = new MuseumServer.Req("graph", "GET", n == null ? "/img/relic/none.png" : n.img, "");
            return server.media.get(img);
        }
        return MuseumServer.Resp.notFound();
    }

    MuseumServer.Resp qa(MuseumServer.Req r) {
        String chat = r.get("chat");
        return MuseumServer.Resp.text(200, "text/plain", api.answer(chat));
    }
}
