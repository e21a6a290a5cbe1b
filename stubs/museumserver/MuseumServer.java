/*
 * Backend replacement for the museum guide app, written for this project from the app's calls
 * (ApiService, HttpManager, the beans, PushService/BasePushService, PushManager, PlayerActivity,
 * PlayerTuPuActivity and TalkActivity). One program: the REST API, images, floor maps, audio and
 * H5 pages on port_http; the message push socket, the location and position sockets, the knowledge-graph service
 * and the Q&A service on their ports. Ports and host come from the app's settings.xml; all content
 * comes from data.json (invented sample content) and from what the app posts, kept in memory.
 */
package museumserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MuseumServer {

    static final String DEFAULT_SETTINGS = "src/main/res/values/settings.xml";
    static final String DEFAULT_DATA = "stubs/museumserver/data.json";
    private static final int LOG_LIMIT = 5000;

    private static MuseumServer running;

    final String host;
    final int portHttp;
    final int portPush;
    final int portLocation;
    final int portGraph;
    final int portQa;
    final int portPosition;
    final String origin;
    final Api api;
    final Media media;
    final Peers peers;
    private final List<Map<String, String>> log = new ArrayList<Map<String, String>>();
    private HttpServer http;
    private ExecutorService pool;

    private MuseumServer() {
        String text = readSettings();
        host = setting(text, "string", "server_host", "127.0.0.1");
        portHttp = Integer.parseInt(setting(text, "integer", "port_http", "18080"));
        portPush = Integer.parseInt(setting(text, "integer", "port_push", "8282"));
        portLocation = Integer.parseInt(setting(text, "integer", "port_location", "10005"));
        portGraph = Integer.parseInt(setting(text, "integer", "port_graph", "8051"));
        portQa = Integer.parseInt(setting(text, "integer", "port_qa", "31727"));
        portPosition = Integer.parseInt(setting(text, "integer", "port_position", "50006"));
        origin = "http://" + host + ":" + portHttp;
        api = new Api(this, loadData());
        media = new Media(this);
        peers = new Peers(this);
    }

    /** Starts every listener once, on the ports from settings.xml, and returns the running server. */
    public static synchronized MuseumServer start() {
        if (running != null) return running;
        MuseumServer s = new MuseumServer();
        try {
            s.pool = Executors.newFixedThreadPool(8);
            s.http = s.createHttp(s.portHttp, "api");
            s.http.start();
            s.peers.start();
        } catch (IOException e) {
            s.shutdown();
            throw new IllegalStateException("museum server could not start: " + e, e);
        }
        running = s;
        return s;
    }

    /** Stops every listener and forgets all state; a later start() begins again from data.json. */
    public static synchronized void stop() {
        if (running == null) return;
        running.shutdown();
        running = null;
    }

    public static void main(String[] args) throws InterruptedException {
        MuseumServer s = start();
        System.out.println("museum server: http " + s.origin + "/api/ , push " + s.portPush + ", location "
                + s.portLocation + ", position " + s.portPosition + ", graph " + s.portGraph + ", qa " + s.portQa);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                stop();
            }
        }));
        new CountDownLatch(1).await();
    }

    /** Every request received so far (REST, pages, graph, Q&A and socket lines), oldest first. */
    public static List<Map<String, String>> requests() {
        MuseumServer s = running;
        if (s == null) return Collections.emptyList();
        synchronized (s.log) {
            return new ArrayList<Map<String, String>>(s.log);
        }
    }

    /** The latest request whose path is the given one ("users/login", "/api/users/login", "push"...), or null. */
    public static Map<String, String> lastRequest(String path) {
        List<Map<String, String>> all = requests();
        String p = path.startsWith("/") ? path : "/api/" + path;
        for (int i = all.size() - 1; i >= 0; i--) {
            String q = all.get(i).get("path");
            if (q.equals(path) || q.equals(p)) return all.get(i);
        }
        return null;
    }

    /** A copy of what the backend holds for the account with this e-mail (or "wx:openid"), or null. */
    public static Map<String, Object> userState(String email) {
        MuseumServer s = running;
        return s == null ? null : s.api.userState(email);
    }

    /** What the backend knows about each device number (heartbeat, push and location bindings, last fix). */
    public static Map<String, Map<String, String>> devices() {
        MuseumServer s = running;
        return s == null ? Collections.<String, Map<String, String>>emptyMap() : s.api.devices();
    }

    /**
     * Sends a send_msg to every client connected to the push socket. sendContent follows
     * NotifyActivity's '#' format, e.g. "title#text shown#h5/notice/1.html" with sendType "3"; with
     * another sendType the message also carries the act_param of the activity or notice of that page.
     * Returns how many clients it reached.
     */
    public static int pushMessage(String sendType, String sendContent) {
        MuseumServer s = running;
        return s == null ? 0 : s.peers.pushMessage(sendType, sendContent);
    }

    /** Reloads data.json, drops all accounts, posts and logs; the listeners stay up. */
    public static void reset() {
        MuseumServer s = running;
        if (s == null) return;
        s.api.load(loadData());
        s.media.clear();
        synchronized (s.log) {
            s.log.clear();
        }
    }

    private void shutdown() {
        peers.stop();
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    HttpServer createHttp(int port, final String service) throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(bindAddress(), port), 64);
        } catch (BindException e) {
            throw new BindException("port " + port + " (" + service + ") is in use");
        }
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) {
                serve(ex, service);
            }
        });
        return server;
    }

    InetAddress bindAddress() {
        try {
            InetAddress a = InetAddress.getByName(host);
            if (a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null) return a;
        } catch (IOException e) {
            // not an address of this machine: listen on all
        }
        return new InetSocketAddress(0).getAddress();
    }

    private void serve(HttpExchange ex, String service) {
        try {
            Req r = Req.read(ex, service);
            record(r.logEntry());
            Resp resp;
            if (service.equals("qa")) {
                resp = peers.qa(r);
            } else if (r.path.startsWith("/api/") && !Media.isApiPage(r.path)) {
                resp = Resp.json(api.call(r.path.substring(5), r));
            } else {
                resp = media.get(r);
            }
            send(ex, resp);
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, Resp.json(Api.envelope(500, "服务器内部错误", null)));
            } catch (IOException e) {
                // client gone
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, Resp r) throws IOException {
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(r.status, -1);
            return;
        }
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(r.body);
            out.flush();
        }
    }

    void record(Map<String, String> entry) {
        synchronized (log) {
            log.add(Collections.unmodifiableMap(entry));
            if (log.size() > LOG_LIMIT) log.remove(0);
        }
    }

    String abs(String rel) {
        return rel == null || rel.isEmpty() ? "" : rel.startsWith("http") ? rel : origin + rel;
    }

    // ---------------------------------------------------------------- settings and data

    private static String readSettings() {
        File f = new File(System.getProperty("museum.settings", DEFAULT_SETTINGS));
        if (!f.isFile()) return "";
        try {
            return new String(readAll(new FileInputStream(f)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    static String setting(String text, String tag, String name, String def) {
        Matcher m = Pattern.compile("<" + tag + "\\b[^>]*\\bname=\"" + name + "\"[^>]*>\\s*([^<]*?)\\s*</" + tag + ">").matcher(text);
        return m.find() && !m.group(1).isEmpty() ? m.group(1) : def;
    }

    @SuppressWarnings("deprecation")
    static JsonObject loadData() {
        File f = new File(System.getProperty("museum.data", DEFAULT_DATA));
        try {
            InputStream in = f.isFile() ? new FileInputStream(f) : MuseumServer.class.getResourceAsStream("data.json");
            if (in == null) throw new IllegalStateException("data file not found: " + f.getAbsolutePath());
            try {
                return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("data file unreadable: " + f.getAbsolutePath(), e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- request and response

    /** One HTTP request: query, form, multipart and JSON body merged into params. */
    static final class Req {
        final String service;
        final String method;
        final String path;
        final String rawQuery;
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        JsonObject json;
        String body = "";
        String token = "";
        String msg;

        Req(String service, String method, String path, String rawQuery) {
            this.service = service;
            this.method = method;
            this.path = path;
            this.rawQuery = rawQuery == null ? "" : rawQuery;
        }

        static Req read(HttpExchange ex, String service) throws IOException {
            String path = ex.getRequestURI().getPath();
            if (path == null || path.isEmpty()) path = "/";
            if (!path.startsWith("/thumb/")) path = path.replaceAll("/{2,}", "/");
            Req r = new Req(service, ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery());
            r.parseForm(r.rawQuery);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            if (type.startsWith("multipart/form-data")) {
                r.parseMultipart(body, type);
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                r.parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (body.length > 0) {
                r.body = new String(body, StandardCharsets.UTF_8);
                r.parseJson(r.body);
            }
            for (String t : r.all("api_token")) {
                if (!t.isEmpty()) {
                    r.token = t;
                    break;
                }
            }
            return r;
        }

        void add(String k, String v) {
            List<String> l = params.get(k);
            if (l == null) params.put(k, l = new ArrayList<String>());
            l.add(v);
        }

        void parseForm(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        @SuppressWarnings("deprecation")
        void parseJson(String s) {
            String t = s.trim();
            if (!t.startsWith("{")) return;
            try {
                json = new JsonParser().parse(t).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonArray()) {
                    for (JsonElement x : v.getAsJsonArray()) add(e.getKey(), x.isJsonPrimitive() ? x.getAsString() : x.toString());
                } else {
                    add(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        }

        void parseMultipart(byte[] body, String type) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!bm.find()) return;
            byte[] sep = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, sep, 0);
            while (pos >= 0) {
                int start = pos + sep.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, sep, start);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int end = next - 2;
                byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
                System.arraycopy(body, headEnd + 4, content, 0, content.length);
                Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (nm.find()) {
                    if (fm.find()) {
                        files.put(nm.group(1), content);
                        add(nm.group(1), fm.group(1));
                    } else {
                        add(nm.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = from; i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (IllegalArgumentException e) {
                return s;
            } catch (UnsupportedEncodingException e) {
                return s;
            }
        }

        List<String> all(String k) {
            List<String> l = params.get(k);
            return l == null ? Collections.<String>emptyList() : l;
        }

        /** The first non-empty value of k, or "". */
        String get(String k) {
            for (String v : all(k)) if (!v.isEmpty()) return v;
            return "";
        }

        int getInt(String k, int def) {
            try {
                return Integer.parseInt(get(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        Map<String, String> logEntry() {
            Map<String, String> m = new LinkedHashMap<String, String>();
            m.put("service", service);
            m.put("method", method);
            m.put("path", path);
            for (Map.Entry<String, List<String>> e : params.entrySet()) {
                String k = e.getKey();
                List<String> vs = e.getValue();
                String v;
                if (k.endsWith("[]") || (json != null && json.has(k) && json.get(k).isJsonArray())) {
                    StringBuilder b = new StringBuilder();
                    for (String x : vs) b.append(b.length() == 0 ? "" : ",").append(x);
                    v = b.toString();
                } else {
                    v = get(k);
                }
                if (files.containsKey(k)) v = v + " (" + files.get(k).length + " bytes)";
                m.put(k, v);
            }
            if (!token.isEmpty()) m.put("api_token", token);
            if (json == null && !body.isEmpty()) m.put("body", body);
            return m;
        }
    }

    /** One HTTP answer. */
    static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp json(JsonElement e) {
            return new Resp(200, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Resp text(int status, String type, String s) {
            return new Resp(status, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Resp notFound() {
            return text(404, "text/plain", "not found");
        }
    }
}
