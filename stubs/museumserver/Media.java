/*
 * Static side of the museum backend replacement (see MuseumServer): generated placeholder PNGs for
 * every image path (/img/..., /thumb/... as ImageTool builds it, uploads keep their own bytes),
 * the floor images /map/<floor>/img.png at the size map/map_info gives, short WAV tones for the
 * exhibits' audio, and small H5 pages whose title and text come from the data item that names
 * the page (exhibits, halls, news, activities, notices, products, questionnaires (their submit
 * button calls window.android.finishQuestionnaire() of the app's survey screen), volunteers,
 * knowledge-graph pages, the visit-day summary and the collection share card).
 */
package museumserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

final class Media {

    static final int ICON = 64;
    static final int TILE = 256;

    private final MuseumServer server;
    private final Api api;
    private final Map<String, byte[]> cache = new ConcurrentHashMap<String, byte[]>();
    private Map<String, String[]> pages;

    Media(MuseumServer server) {
        this.server = server;
        this.api = server.api;
    }

    static boolean isApiPage(String path) {
        return path.equals("/api/info_detail") || path.equals("/api/exhibit/exhibit_collect_share");
    }

    void clear() {
        cache.clear();
        synchronized (this) {
            pages = null;
        }
    }

    MuseumServer.Resp get(MuseumServer.Req r) {
        String p = r.path;
        if (p.startsWith("/map/")) return map(p);
        if (p.startsWith("/thumb/")) return png(thumbSource(p), ICON, ICON);
        if (p.startsWith("/uploads/")) {
            byte[] b = api.uploaded(p);
            return b == null ? MuseumServer.Resp.notFound() : new MuseumServer.Resp(200, "image/png", b);
        }
        if (p.startsWith("/img/")) return png(p, ICON, ICON);
        if (p.startsWith("/audio/")) return new MuseumServer.Resp(200, "audio/wav", wav(p));
        String html = page(r);
        return html == null ? MuseumServer.Resp.notFound() : MuseumServer.Resp.text(200, "text/html", html);
    }

    // ================================================================ images

    private MuseumServer.Resp map(String p) {
        String[] seg = p.substring(5).split("/");
        int floor;
        try {
            floor = Integer.parseInt(seg[0]);
        } catch (NumberFormatException e) {
            return MuseumServer.Resp.notFound();
        }
        JsonObject f = api.floors.get(floor);
        if (f == null) return MuseumServer.Resp.notFound();
        if (seg.length == 2 && seg[1].equals("img.png")) {
            String key = "floor:" + floor;
            byte[] b = cache.get(key);
            if (b == null) {
                b = encodePng(Api.i(f, "width"), Api.i(f, "height"), light(floor));
                cache.put(key, b);
            }
            return new MuseumServer.Resp(200, "image/png", b);
        }
        return new MuseumServer.Resp(200, "image/png", cached("tile:" + floor, TILE, TILE, light(floor)));
    }

    private static int light(int floor) {
        int[] c = {0xF3EFE6, 0xEAF1EE, 0xEEECF5, 0xF5EDEA};
        return c[Math.abs(floor) % c.length];
    }

    /** The original image path inside a thumbnail URL: /thumb/c0/c3/w/h/type/base64(src).auto.png. */
    static String thumbSource(String p) {
        String[] seg = p.substring(7).split("/", 6);
        if (seg.length < 6) return p;
        String b64 = seg[5].replaceAll("\\.auto\\.png$", "").replaceAll("\\s", "");
        try {
            return new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return p;
        }
    }

    private MuseumServer.Resp png(String path, int w, int h) {
        int x = path.hashCode();
        int rgb = ((96 + ((x >> 16) & 0x7f)) << 16) | ((96 + ((x >> 8) & 0x7f)) << 8) | (96 + (x & 0x7f));
        return new MuseumServer.Resp(200, "image/png", cached("c:" + rgb, w, h, rgb));
    }

    private byte[] cached(String key, int w, int h, int rgb) {
        String k = key + ":" + w + "x" + h;
        byte[] b = cache.get(k);
        if (b == null) {
            b = encodePng(w, h, rgb);
            if (cache.size() < 500) cache.put(k, b);
        }
        return b;
    }

    /** A solid-colour 8-bit RGB PNG. */
    static byte[] encodePng(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            DeflaterOutputStream compressor = new DeflaterOutputStream(idat, new Deflater(Deflater.BEST_COMPRESSION));
            byte[] row = new byte[1 + w * 3];
            for (int k = 0; k < w; k++) {
                row[1 + k * 3] = (byte) (rgb >> 16);
                row[2 + k * 3] = (byte) (rgb >> 8);
                row[3 + k * 3] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) compressor.write(row);
            compressor.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            int32(ihdr, w);
            int32(ihdr, h);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int32(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** Two seconds of a quiet tone (8 kHz, 8-bit mono), its pitch taken from the path. */
    private byte[] wav(String p) {
        byte[] b = cache.get("wav:" + p);
        if (b != null) return b;
        int rate = 8000;
        int n = rate * 2;
        double hz = 262 + Math.abs(p.hashCode() % 8) * 33;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('R');
        out.write('I');
        out.write('F');
        out.write('F');
        le(out, 36 + n, 4);
        for (char c : "WAVEfmt ".toCharArray()) out.write(c);
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        for (char c : "data".toCharArray()) out.write(c);
        le(out, n, 4);
        for (int k = 0; k < n; k++) out.write(128 + (int) (40 * Math.sin(2 * Math.PI * hz * k / rate)));
        b = out.toByteArray();
        if (cache.size() < 500) cache.put("wav:" + p, b);
        return b;
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int k = 0; k < bytes; k++) out.write(v >>> (8 * k));
    }

    // ================================================================ pages

    private String page(MuseumServer.Req r) {
        String p = r.path;
        if (p.equals("/api/info_detail")) {
            JsonObject n = api.news.get(r.getInt("id", -1));
            return n == null ? null : render(Api.s(n, "title"), newsBody(n));
        }
        if (p.equals("/api/exhibit/exhibit_collect_share")) return shareCard(r);
        if (p.equals("/h5/visit.html")) return visitPage(r);
        if (p.startsWith("/tupu/")) return graphPage(r);
        String[] t = pages().get(p);
        return t == null ? null : render(t[0], t[1]);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String render(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:0;padding:16px;color:#333;line-height:1.7}"
                + "h1{font-size:20px;color:#5a3116}img{max-width:100%}.foot{color:#999;font-size:12px}</style></head><body>"
                + "<h1>" + esc(title) + "</h1>" + body + "<p class=\"foot\">" + esc(Api.s(api.data, "museum")) + "</p></body></html>";
    }

    private static String p(String text) {
        return text.isEmpty() ? "" : "<p>" + esc(text) + "</p>";
    }

    private String image(String rel) {
        return rel.isEmpty() ? "" : "<p><img src=\"" + esc(server.abs(rel)) + "\" alt=\"\"></p>";
    }

    private String newsBody(JsonObject n) {
        String when = Api.s(n, "start").isEmpty() ? "" : "展期：" + Api.s(n, "start") + " 至 " + Api.s(n, "end");
        String where = Api.s(n, "address").isEmpty() ? "" : "地点：" + Api.s(n, "address");
        return image(Api.s(n, "img")) + p(when) + p(where) + p(Api.s(n, "abstract"));
    }

    /** Every page that a data item names, with that item's title and text. */
    private synchronized Map<String, String[]> pages() {
        if (pages != null) return pages;
        Map<String, String[]> m = new HashMap<String, String[]>();
        JsonObject d = api.data;
        for (Map.Entry<String, JsonElement> e : Api.obj(d, "pages").entrySet()) {
            JsonArray a = e.getValue().getAsJsonArray();
            m.put(e.getKey(), new String[]{a.get(0).getAsString(), p(a.get(1).getAsString())});
        }
        for (JsonObject h : api.halls.values()) {
            StringBuilder list = new StringBuilder("<ul>");
            for (JsonObject e : api.hallExhibits(Api.i(h, "id"))) list.append("<li>").append(esc(Api.s(e, "title"))).append("</li>");
            list.append("</ul>");
            String where = "位于" + Api.i(h, "floor") + "楼";
            m.put(Api.s(h, "page"), new String[]{Api.s(h, "title"), image(Api.img(h)) + p(Api.s(h, "desc")) + p(where) + list});
            put(m, Api.s(h, "quanjing"), Api.s(h, "title") + " · 全景", p(where + "。拖动画面可环视整个展厅。") + p(Api.s(h, "desc")));
        }
        for (JsonObject e : api.exhibits.values()) {
            String t = Api.s(e, "title");
            String head = image(Api.img(e)) + p(Api.s(e, "attr"));
            put(m, Api.s(e, "desc"), t, head + p(Api.s(e, "abstract")));
            put(m, Api.s(e, "read"), t + " · 扩展阅读", p(Api.s(e, "story")));
            put(m, Api.s(e, "guide"), t + " · 讲解词", p(Api.s(e, "abstract")) + p(Api.s(e, "story")));
            put(m, Api.s(e, "video"), t + " · 视频", "<video controls width=\"100%\" poster=\"" + esc(server.abs(Api.img(e))) + "\"></video>" + p(Api.s(e, "abstract")));
            put(m, Api.s(e, "three_d"), t + " · 三维模型", head + p("拖动可旋转查看器物的各个角度。"));
        }
        for (JsonObject n : api.news.values()) put(m, Api.s(n, "page"), Api.s(n, "title"), newsBody(n));
        for (JsonObject a : api.activities.values()) {
            String t = Api.s(a, "title");
            String info = p("时间：" + Api.s(a, "start") + " 至 " + Api.s(a, "end")) + p("地点：" + Api.s(a, "address"));
            put(m, Api.s(a, "page"), t, image(Api.s(a, "img")) + info + p(Api.s(a, "body")));
            put(m, Api.s(a, "sign"), t + " · 报名", info + p("请填写姓名与联系电话完成报名，名额有限，先到先得。"));
            put(m, Api.s(a, "third"), t + " · 直播", p(Api.s(a, "body")));
            for (JsonObject c : Api.objects(Api.arr(a, "children"))) put(m, Api.s(c, "page"), Api.s(c, "title"), p(t) + p(Api.s(a, "body")));
        }
        for (JsonObject n : Api.objects(Api.arr(d, "notices"))) put(m, Api.s(n, "page"), Api.s(n, "title"), p(Api.s(n, "time")) + p(Api.s(n, "body")));
        for (JsonObject x : api.products.values()) {
            String head = image(Api.img(x)) + p("价格：¥" + Api.s(x, "price"));
            put(m, Api.s(x, "page"), Api.s(x, "title"), head + p(Api.s(x, "desc")));
            put(m, Api.s(x, "buy"), Api.s(x, "title") + " · 购买", head + p("请到四楼文创商店选购。"));
        }
        for (JsonObject x : Api.objects(Api.arr(d, "papers"))) put(m, Api.s(x, "page"), Api.s(x, "title"), p(Api.s(x, "description")) + p(Api.s(x, "body"))
                + "<p><textarea rows=\"4\" style=\"width:100%\"></textarea></p><button onclick=\"window.android.finishQuestionnaire()\">提交问卷</button>");
        JsonObject v = Api.obj(d, "volunteer");
        for (JsonObject x : Api.objects(Api.arr(v, "home"))) put(m, Api.s(x, "page"), Api.s(x, "title"), p(Api.s(x, "body")));
        for (JsonObject x : Api.objects(Api.arr(v, "freind"))) put(m, Api.s(x, "page"), Api.s(x, "title"), p(Api.s(x, "body")));
        JsonObject show = Api.obj(v, "show");
        put(m, Api.s(show, "page"), Api.s(show, "title"), p(Api.s(show, "body")));
        JsonObject ver = Api.obj(d, "version");
        put(m, Api.s(ver, "page"), "新版本 " + Api.s(ver, "version_name"), p(Api.s(ver, "content")));
        pages = m;
        return m;
    }

    private static void put(Map<String, String[]> m, String path, String title, String body) {
        if (!path.isEmpty() && !m.containsKey(path)) m.put(path, new String[]{title, body});
    }

    private String shareCard(MuseumServer.Req r) {
        JsonObject e = api.findExhibit(r.get("exhibit_id"), "id");
        if (e == null) return null;
        return render(Api.s(e, "title"), image(Api.img(e)) + p(Api.s(e, "attr")) + p(Api.s(e, "abstract"))
                + p("我在" + Api.s(api.data, "museum") + "收藏了这件展品"));
    }

    private String visitPage(MuseumServer.Req r) {
        String date = r.get("date");
        List<Api.Visit> day = api.visitDays(r.getInt("uid", -1)).get(date);
        StringBuilder b = new StringBuilder();
        if (day == null) {
            b.append(p("这一天没有参观记录。"));
        } else {
            b.append(p("这一天您共参观了" + day.size() + "次展品：")).append("<ul>");
            for (Api.Visit v : day) {
                JsonObject e = api.exhibits.get(v.exhibit);
                b.append("<li>").append(esc(v.time.substring(11))).append(" ").append(esc(Api.s(e, "title"))).append("</li>");
            }
            b.append("</ul>");
        }
        return render(date + " 参观足迹", b.toString());
    }

    @SuppressWarnings("deprecation")
    private String graphPage(MuseumServer.Req r) {
        String p = r.path;
        if (p.equals("/tupu/relation/atalas/single")) {
            String name = r.get("name");
            Api.Node n = api.node(name);
            if (n == null) return render(name, p(api.graphFallback()));
            StringBuilder b = new StringBuilder(image(n.img)).append(p(n.abstractText)).append("<h2>关联文物</h2><ul>");
            for (Api.Node x : api.related(n.cid, new HashMap<String, Integer>())) b.append("<li>").append(esc(x.name)).append("</li>");
            return render(n.name + " · 文物图谱", b.append("</ul>").toString());
        }
        if (p.equals("/tupu/relation/atalas/road")) {
            StringBuilder b = new StringBuilder("<ol>");
            try {
                JsonReader reader = new JsonReader(new StringReader(r.get("exhibitionList")));
                reader.setLenient(true);
                JsonElement list = new JsonParser().parse(reader);
                if (list.isJsonArray()) {
                    for (JsonElement x : list.getAsJsonArray()) {
                        JsonObject o = x.getAsJsonObject();
                        String title = Api.s(o, "title").isEmpty() ? Api.s(o, "label") : Api.s(o, "title");
                        String floor = Api.s(o, "floor_num").isEmpty() ? "" : "（" + Api.s(o, "floor_num") + "楼）";
                        b.append("<li>").append(esc(title + floor)).append("</li>");
                    }
                }
            } catch (RuntimeException e) {
                // not a list: show the empty route
            }
            return render("路线图谱", b.append("</ol>").toString());
        }
        if (p.equals("/tupu/relation/atalas/total")) {
            Map<Integer, StringBuilder> byHall = new LinkedHashMap<Integer, StringBuilder>();
            StringBuilder others = new StringBuilder();
            for (Api.Node n : api.nodes()) {
                if (n.hall == 0) {
                    others.append("<li>").append(esc(n.name)).append("</li>");
                    continue;
                }
                if (!byHall.containsKey(n.hall)) byHall.put(n.hall, new StringBuilder());
                byHall.get(n.hall).append("<li>").append(esc(n.name)).append("</li>");
            }
            StringBuilder b = new StringBuilder();
            for (Map.Entry<Integer, StringBuilder> e : byHall.entrySet()) {
                b.append("<h2>").append(esc(Api.s(api.halls.get(e.getKey()), "title"))).append("</h2><ul>").append(e.getValue()).append("</ul>");
            }
            if (others.length() > 0) b.append("<h2>馆藏研究</h2><ul>").append(others).append("</ul>");
            return render("文物图谱", b.toString());
        }
        return null;
    }
}
