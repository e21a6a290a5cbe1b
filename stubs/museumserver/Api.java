/*
 * REST part of the museum backend replacement (see MuseumServer): the app's ApiService endpoints,
 * answered from data.json and from the in-memory state the app builds up (accounts, likes,
 * collections, comments, moments, visits, devices, prize draws, uploads). Also the lookups that
 * the knowledge-graph and Q&A services, the location socket and the H5 pages share.
 */
package museumserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the app's REST endpoints from one JSON document plus in-memory state that requests build
 * up. load() clears everything and indexes the document's halls, cabinets, exhibits, products,
 * news, activities, routes and floors into maps keyed by their ids, then seeds users, visits,
 * moments, comments and prize stock. call() passes an endpoint name to route(), which picks a
 * handler. An unknown name gives a 404 envelope. A Fail thrown by a handler becomes an envelope
 * with its code and message, and any other result goes out as code 200 with the handler's r.msg or
 * "success". A session's user comes from the token map that login and registration fill. The
 * synchronized methods all lock this one instance, and they also serve the location, Q&A,
 * knowledge-graph, push and state-inspection callers.
 */
final class Api {

    static final int OK = 200;
    static final int FAIL = 400;
    static final int NOT_FOUND = 404;
    static final int LOGIN = 405;
    static final int NEWS_PAGE = 4;
    static final int MINUTES_PER_EXHIBIT = 10;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter SN = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final Pattern MAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    final MuseumServer server;
    final Random random = new Random();

    // data
    JsonObject data;
    final Map<Integer, JsonObject> halls = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> cabinets = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> exhibits = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> products = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> news = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> activities = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> routes = new LinkedHashMap<Integer, JsonObject>();
    final Map<Integer, JsonObject> floors = new LinkedHashMap<Integer, JsonObject>();

    // state
    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final Map<String, Integer> tokens = new HashMap<String, Integer>();
    final List<Comment> comments = new ArrayList<Comment>();
    final List<Moment> moments = new ArrayList<Moment>();
    final List<Visit> visits = new ArrayList<Visit>();
    final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    final Map<String, String> mailResets = new LinkedHashMap<String, String>();
    final Map<String, Integer> prizeLeft = new LinkedHashMap<String, Integer>();
    final Map<String, Draw> draws = new LinkedHashMap<String, Draw>();
    int nextUid;
    int nextPid;
    int nextComment;
    int nextNotice;
    int seq;

    Api(MuseumServer server, JsonObject data) {
        this.server = server;
        load(data);
    }

    // ================================================================ model

    static final class User {
        int uid;
        String email = "";
        String password = "";
        String nickname = "";
        String avatar = "";
        String phone = "";
        String openid = "";
        String from = "";
        int selfAge;
        int childAge;
        String sex = "";
        String xueli = "";
        String interst = "";
        String deviceno = "";
        final Set<Integer> likes = new LinkedHashSet<Integer>();
        final Set<Integer> collects = new LinkedHashSet<Integer>();
        final Set<Integer> hallLikes = new LinkedHashSet<Integer>();
        final Set<Integer> hallCollects = new LinkedHashSet<Integer>();
        final List<JsonObject> notices = new ArrayList<JsonObject>();
    }

    static final class Comment {
        int id;
        String kind;
        int target;
        int uid;
        String text;
        String reply = "";
        String time;
        boolean pending;
    }

    static final class Moment {
        int pid;
        int uid;
        String content;
        String time;
        List<String> imgs = new ArrayList<String>();
        final Set<Integer> likes = new LinkedHashSet<Integer>();
        boolean pending;
    }

    static final class Visit {
        int uid;
        int exhibit;
        String time;
    }

    static final class Device {
        String deviceno;
        String lastHeartbeat = "";
        int heartbeats;
        String pushClient = "";
        String locationClient = "";
        String phoneModel = "";
        String lastLogin = "";
        String floor = "";
        String x = "";
        String y = "";
        String major = "";
    }

    static final class Draw {
        String sn;
        String prize;
        String time;
        int uid;
        String name = "";
        String phone = "";
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    synchronized void load(JsonObject d) {
        data = d;
        halls.clear();
        cabinets.clear();
        exhibits.clear();
        products.clear();
        news.clear();
        activities.clear();
        routes.clear();
        floors.clear();
        users.clear();
        tokens.clear();
        comments.clear();
        moments.clear();
        visits.clear();
        devices.clear();
        uploads.clear();
        mailResets.clear();
        prizeLeft.clear();
        draws.clear();
        nextComment = 0;
        nextNotice = 1000;
        seq = 0;
        index(halls, arr(d, "halls"), "id");
        index(cabinets, arr(d, "cabinets"), "id");
        index(exhibits, arr(d, "exhibits"), "id");
        index(products, arr(obj(d, "wenchuang"), "products"), "id");
        index(news, arr(d, "news"), "id");
        index(activities, arr(d, "activities"), "aid");
        index(routes, arr(d, "routes"), "road_id");
        index(floors, arr(d, "floors"), "floor_num");
        for (JsonObject p : objects(arr(d, "prizes"))) prizeLeft.put(s(p, "name"), i(p, "count"));
        nextUid = 0;
        for (JsonObject u : objects(arr(d, "users"))) {
            User x = new User();
            x.uid = i(u, "uid");
            x.email = s(u, "email");
            x.password = s(u, "password");
            x.nickname = s(u, "nickname");
            x.avatar = s(u, "avatar");
            x.selfAge = i(u, "self_age");
            x.childAge = i(u, "child_age");
            x.likes.addAll(ints(u, "likes"));
            x.collects.addAll(ints(u, "collects"));
            x.hallLikes.addAll(ints(u, "hall_likes"));
            x.hallCollects.addAll(ints(u, "hall_collects"));
            for (JsonElement v : arr(u, "visits")) {
                Visit visit = new Visit();
                visit.uid = x.uid;
                visit.exhibit = v.getAsJsonArray().get(0).getAsInt();
                visit.time = v.getAsJsonArray().get(1).getAsString();
                visits.add(visit);
            }
            users.put(x.uid, x);
            nextUid = Math.max(nextUid, x.uid);
        }
        nextPid = 0;
        for (JsonObject m : objects(arr(d, "moments"))) {
            Moment x = new Moment();
            x.pid = i(m, "pid");
            x.uid = i(m, "uid");
            x.content = s(m, "content");
            x.time = s(m, "time");
            x.imgs = strings(m, "imgs");
            x.likes.addAll(ints(m, "likes"));
            moments.add(x);
            nextPid = Math.max(nextPid, x.pid);
            for (JsonObject c : objects(arr(m, "comments"))) seedComment("moment", x.pid, c);
        }
        for (JsonObject a : activities.values()) for (JsonObject c : objects(arr(a, "comments"))) seedComment("activity", i(a, "aid"), c);
        for (JsonObject c : objects(arr(obj(d, "wenchuang"), "comments"))) seedComment("wenchuang", 0, c);
    }

    private void seedComment(String kind, int target, JsonObject c) {
        Comment x = new Comment();
        x.id = ++nextComment;
        x.kind = kind;
        x.target = target;
        x.uid = i(c, "uid");
        x.text = s(c, "text");
        x.reply = s(c, "reply");
        x.time = s(c, "time");
        comments.add(x);
    }

    // ================================================================ dispatch

    static JsonObject envelope(int code, String msg, JsonElement datas) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg.replace('#', ' '));
        o.add("datas", datas == null ? JsonNull.INSTANCE : datas);
        return o;
    }

    synchronized JsonObject call(String name, MuseumServer.Req r) {
        try {
            JsonElement d = route(name, r);
            if (d == null) return envelope(NOT_FOUND, "接口不存在", new JsonPrimitive(""));
            return envelope(OK, r.msg == null ? "success" : r.msg, d);
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), new JsonPrimitive(""));
        }
    }

    private JsonElement route(String name, MuseumServer.Req r) {
        switch (name) {
            // home, halls, exhibits
            case "index": return index(r);
            case "quanjing": return new JsonPrimitive(server.abs(s(data, "quanjing")));
            case "exhibit/hot_exhibit_more": return hotExhibits();
            case "exhibit/hot_exhibit_room_more": return hotHalls();
            case "exhibit/exhibit_room_detail": return hallDetail(r);
            case "exhibit/get_exhibit_list_by_room_with_route": return roomExhibits(r);
            case "exhibit/exhibit_list_by_exhibit_room": return squareExhibits(r);
            case "exhibit/exhibit_detail": return exhibitDetail(r, findExhibit(r.get("exhibit_id"), "id"), true);
            case "exhibit/exhibit_detail_by_know": return exhibitDetail(r, findExhibit(r.get("know_id"), "know"), false);
            case "exhibit/exhibit_detail_by_name": return exhibitDetail(r, findExhibit(r.get("exhibit_name"), "name"), false);
            case "exhibit/search": return search(r.getInt("type", 4), r.get("title"));
            case "get_exhibit_info": return keywordInfo();
            case "users/like_exhibit": return toggleExhibit(r, true);
            case "users/collect_exhibit": return toggleExhibit(r, false);
            case "users/like_exhibit_room": return toggleHall(r, true);
            case "users/collect_exhibit_room": return toggleHall(r, false);
            case "users/collect_like_exhibit_room_status": return hallStatus(r);
            // map and routes
            case "map/map_info": return mapInfo();
            case "map/get_exhibit_list_by_map": return markers(r.getInt("floor_num", 0), user(r));
            case "map/get_facility_by_map": return facilities(r.getInt("floor_num", 0));
            case "road_list": return roadList();
            case "home_road_info": return homeRoadInfo(r);
            case "road_info": return roadInfo(r);
            case "road_problem": return roadProblem();
            case "get_road_by_problem": return roadByProblem(r);
            case "road_info_by_problem": return roadInfoByProblem(r);
            // devices
            case "device/heartbeat": return heartbeat(r);
            case "bind_deviceno": return bindPush(r);
            case "gateway/bind": return bindLocation(r);
            // moments
            case "pai_list": return momentList(r, false);
            case "my_pai_list": return momentList(r, true);
            case "pai_uploadimg": return upload(r, "pai");
            case "send_pai": return sendMoment(r);
            case "pai_dolike": return likeMoment(r);
            case "pai_comment": return commentMoment(r);
            case "pai_comment_list": return momentComments(r);
            // news, notices, activities
            case "info/index": return newsLatest();
            case "info/get_network_museum_list": return newsPage(3, r.getInt("page", 1), "url");
            case "info/get_past_info_list": return newsPage(2, r.getInt("page", 1), "html_url");
            case "sys_notice_list": return notices(r);
            case "activity/getactivity": return activity(r);
            case "activity/getcomment": return activityComments(r);
            case "activity/comment": return commentActivity(r);
            case "activity/realactivity": return realActivities();
            // cultural products
            case "wenchuang/get_wenchuang_banner": return wenchuangBanner();
            case "wenchuang/get_class": return wenchuangClasses();
            case "wenchuang/get_wenchuang_list_by_class": return wenchuangList(r);
            case "wenchuang/wenchuang_detail": return wenchuangDetail(r);
            case "wenchuang/comments": return commentWenchuang(r);
            case "wenchuang/comment_list": return wenchuangComments();
            // questionnaire, chat, volunteers
            case "paper/paper_list": return papers();
            case "paper/question_desc": return new JsonPrimitive(s(data, "question_desc"));
            case "paper/prize": return prize(r);
            case "paper/addPrizeInfo": return prizeInfo(r);
            case "know/get_welcome": return obj(data, "welcome");
            case "know/get_problem": return welcomeQuestions();
            case "volunteer/banner": return arr(obj(data, "volunteer"), "banner");
            case "volunteer/get_volunteer_list": return volunteers();
            // accounts
            case "users/login": return login(r);
            case "users/register": return register(r);
            case "users/register_bind": return registerBind(r);
            case "users/logout": return logout(r);
            case "users/user_del": return deleteUser(r);
            case "users/info": return profile(need(r), r.token);
            case "users/nickname": return nickname(r);
            case "users/avatar": return upload(r, "avatar");
            case "users/modify_age": return modifyAge(r);
            case "users/age_list": return ageList();
            case "users/education": return arr(data, "education");
            case "users/collect_list": return collectList(r);
            case "users/get_all_visit_record": return visitRecord(r);
            case "users/visit_trajery": return visitTrack(r);
            case "users/visit_trajery4_date": return visitDay(r);
            case "users/mycomment": return myComments(r);
            case "mail/judge_mail": return judgeMail(r);
            case "mail/send": return sendMail(r);
            // update check
            case "app/version": return version();
            default: return null;
        }
    }

    // ================================================================ home, halls, exhibits

    private JsonElement index(MuseumServer.Req r) {
        JsonArray banners = new JsonArray();
        for (JsonObject n : news.values()) {
            if (i(n, "banner") == 1) {
                banners.add(o("list_img", s(n, "img"), "html_url", server.abs(s(n, "page")), "title", s(n, "title"),
                        "start_date", s(n, "start"), "end_date", s(n, "end")));
            }
        }
        JsonArray rec = new JsonArray();
        for (JsonObject e : byLikes(exhibits.values(), false)) {
            if (rec.size() == 6) break;
            rec.add(o("list_img", img(e), "title", s(e, "title"), "exhibit_id", s(e, "id"), "like_num", String.valueOf(likes(e))));
        }
        JsonArray rooms = new JsonArray();
        for (JsonObject h : byLikes(halls.values(), true)) {
            rooms.add(o("list_img", img(h), "title", s(h, "title"), "exhibit_room_id", s(h, "id"), "like_num", String.valueOf(hallLikes(h))));
        }
        JsonObject q = halls.get(i(data, "qingtong"));
        JsonArray qList = new JsonArray();
        for (JsonObject e : hallExhibits(i(q, "id"))) qList.add(o("title", s(e, "title"), "list_img", img(e), "exhibit_id", i(e, "id")));
        JsonObject qingtong = o("title", s(q, "title"), "list_img", img(q), "url", server.abs(s(q, "page")),
                "exhibit_room_id", i(q, "id"), "exhibit_list", qList);
        return o("banner_list", banners, "recommand_route", rec, "exhibit_room_route", rooms, "qingtong", qingtong);
    }

    private JsonElement hotExhibits() {
        JsonArray a = new JsonArray();
        for (JsonObject e : byLikes(exhibits.values(), false)) {
            a.add(o("list_img", img(e), "title", s(e, "title"), "exhibit_id", s(e, "id"),
                    "exhibit_room_id", String.valueOf(hallOf(e)), "like_num", String.valueOf(likes(e))));
        }
        return a;
    }

    private JsonElement hotHalls() {
        JsonArray a = new JsonArray();
        for (JsonObject h : byLikes(halls.values(), true)) {
            a.add(o("list_img", img(h), "title", s(h, "title"), "exhibit_id", "", "exhibit_room_id", s(h, "id"),
                    "like_num", String.valueOf(hallLikes(h))));
        }
        return a;
    }

    private JsonObject hall(MuseumServer.Req r) {
        JsonObject h = halls.get(r.getInt("exhibit_room_id", -1));
        if (h == null) throw new Fail(NOT_FOUND, "展厅不存在");
        return h;
    }

    private JsonElement hallDetail(MuseumServer.Req r) {
        JsonObject h = hall(r);
        JsonArray imgs = new JsonArray();
        for (String s : strings(h, "imgs")) imgs.add(server.abs(s));
        JsonArray rec = new JsonArray();
        for (JsonObject e : hallExhibits(i(h, "id"))) {
            rec.add(o("list_img", img(e), "title", s(e, "title"), "exhibit_id", s(e, "id"), "like_num", String.valueOf(likes(e))));
        }
        return o("html_url", server.abs(s(h, "page")), "title", s(h, "title"),
                "desc", "<p>" + s(h, "desc") + "</p><p>位置：" + i(h, "floor") + "楼，展品" + hallExhibits(i(h, "id")).size() + "件。</p>",
                "quanjing", server.abs(s(h, "quanjing")), "img", imgs, "recommand_exhibits", rec);
    }

    private JsonElement roomExhibits(MuseumServer.Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject e : hallExhibits(i(hall(r), "id"))) {
            JsonObject c = cabinetOf(e);
            a.add(o("exhibit_id", s(e, "id"), "circle_list_limg", img(e), "bout_list_img", img(e), "title", s(e, "title"),
                    "background_story", s(e, "story"), "attribute", s(e, "attr"), "floor_num", i(c, "floor"),
                    "three_d_url", server.abs(s(e, "three_d")), "x", i(c, "x"), "y", i(c, "y")));
        }
        return a;
    }

    private JsonElement squareExhibits(MuseumServer.Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject e : hallExhibits(i(hall(r), "id"))) a.add(o("title", s(e, "title"), "exhibit_id", s(e, "id"), "squar_list_img", img(e)));
        return a;
    }

    /** The exhibit named by id, by one of its knowledge ids, or by its title; null when none. */
    JsonObject findExhibit(String key, String by) {
        if (key.isEmpty()) return null;
        for (JsonObject e : exhibits.values()) {
            if (by.equals("id") && s(e, "id").equals(key)) return e;
            if (by.equals("know") && (s(e, "know").equals(key) || knowIds(e).contains(key))) return e;
            if (by.equals("name") && s(e, "title").equals(key)) return e;
        }
        if (by.equals("name")) {
            for (JsonObject e : exhibits.values()) if (key.contains(s(e, "title")) || s(e, "title").contains(key)) return e;
        }
        return null;
    }

    private JsonElement exhibitDetail(MuseumServer.Req r, JsonObject e, boolean byId) {
        User u = user(r);
        if (e == null) {
            if (byId) throw new Fail(NOT_FOUND, "展品不存在");
            return emptyExhibit();
        }
        if (u != null) {
            Visit v = new Visit();
            v.uid = u.uid;
            v.exhibit = i(e, "id");
            v.time = now();
            visits.add(v);
        }
        JsonObject c = cabinetOf(e);
        JsonArray big = new JsonArray();
        for (String s : strings(e, "imgs")) big.add(s);
        JsonArray wc = new JsonArray();
        for (int id : ints(e, "wc")) {
            JsonObject p = products.get(id);
            if (p != null) wc.add(o("title", s(p, "title"), "second_title", "¥" + s(p, "price"), "list_img", img(p), "wenchuang_id", s(p, "id")));
        }
        JsonArray rel = new JsonArray();
        for (JsonObject x : hallExhibits(hallOf(e))) {
            if (x != e) rel.add(o("title", s(x, "title"), "vice_title", s(x, "attr"), "list_img", img(x), "exhibit_url", server.abs(s(x, "desc"))));
        }
        return o("exhibit_id", s(e, "id"), "know_id", s(e, "know"), "attribute", s(e, "attr"),
                "desc_url", server.abs(s(e, "desc")), "background_url", server.abs(s(e, "read")),
                "three_d_url", server.abs(s(e, "three_d")), "share_url", server.abs(s(e, "desc")),
                "audio", server.abs(s(e, "audio")), "video", server.abs(s(e, "video")),
                "instruction_url", server.abs(s(e, "guide")), "big_imgs", big, "title", s(e, "title"),
                "floor_num", i(c, "floor"), "is_liked", u != null && u.likes.contains(i(e, "id")) ? 1 : 0,
                "is_collected", u != null && u.collects.contains(i(e, "id")) ? 1 : 0, "x", i(c, "x"), "y", i(c, "y"),
                "relative_wenchuang", wc, "relative_exhibit", rel);
    }

    private JsonObject emptyExhibit() {
        JsonArray big = new JsonArray();
        big.add(s(data, "empty_img"));
        return o("exhibit_id", "0", "know_id", "", "attribute", "", "desc_url", "", "background_url", "", "three_d_url", "",
                "share_url", "", "audio", "", "video", "", "instruction_url", "", "big_imgs", big, "title", "",
                "floor_num", 0, "is_liked", 0, "is_collected", 0, "x", 0, "y", 0,
                "relative_wenchuang", new JsonArray(), "relative_exhibit", new JsonArray());
    }

    private JsonElement search(int type, String kw) {
        if (type < 1 || type > 4) throw new Fail(FAIL, "搜索类型有误");
        JsonArray a = new JsonArray();
        String k = kw.trim();
        if (k.isEmpty()) return a;
        String lk = k.toLowerCase();
        if (type == 1 || type == 4) {
            for (JsonObject e : exhibits.values()) {
                String t = s(e, "title");
                boolean hit = t.toLowerCase().contains(lk) || lk.contains(t.toLowerCase()) || s(e, "attr").toLowerCase().contains(lk);
                for (String w : strings(e, "kw")) hit = hit || lk.contains(w.toLowerCase()) || w.toLowerCase().contains(lk);
                if (hit) a.add(o("title", mark(t, k), "list_img", img(e), "type_id", i(e, "id"), "type", "EXHIBIT"));
            }
        }
        if (type == 2 || type == 4) {
            for (JsonObject p : products.values()) {
                String t = s(p, "title");
                if (t.toLowerCase().contains(lk)) a.add(o("title", mark(t, k), "list_img", img(p), "type_id", i(p, "id"), "type", "WENCHUANG"));
            }
        }
        if (type == 3 || type == 4) {
            for (JsonObject n : news.values()) {
                String t = s(n, "title");
                if (t.toLowerCase().contains(lk) || s(n, "abstract").toLowerCase().contains(lk)) {
                    a.add(o("title", mark(t, k), "list_img", s(n, "img"), "type_id", i(n, "id"), "type", "ZIXUN"));
                }
            }
        }
        return a;
    }

    /** Wraps the keyword in the title in a red font; a title that the keyword contains is wrapped whole. */
    static String mark(String title, String kw) {
        Matcher m = Pattern.compile(Pattern.quote(kw), Pattern.CASE_INSENSITIVE).matcher(title);
        if (m.find()) return m.replaceAll("<font color='red'>$0</font>");
        if (kw.toLowerCase().contains(title.toLowerCase())) return "<font color='red'>" + title + "</font>";
        return title;
    }

    private JsonElement keywordInfo() {
        JsonArray a = new JsonArray();
        for (JsonObject e : exhibits.values()) {
            if (arr(e, "kw").size() == 0) continue;
            a.add(o("exhibit_info", o("exhibit_id", i(e, "id"), "title", s(e, "title")), "keyword", arr(e, "kw"), "problem", arr(e, "qs")));
        }
        return o("other_problem", arr(data, "other_problem"), "exhibit", a);
    }

    private JsonElement toggleExhibit(MuseumServer.Req r, boolean like) {
        User u = need(r);
        JsonObject e = findExhibit(r.get("exhibit_id"), "id");
        if (e == null) throw new Fail(NOT_FOUND, "展品不存在");
        int id = i(e, "id");
        Set<Integer> set = like ? u.likes : u.collects;
        boolean on = toggle(set, id);
        r.msg = like ? (on ? "点赞成功" : "已取消点赞") : (on ? "收藏成功" : "已取消收藏");
        return o("is_collected", u.collects.contains(id) ? 1 : 0, "is_liked", u.likes.contains(id) ? 1 : 0);
    }

    private JsonElement toggleHall(MuseumServer.Req r, boolean like) {
        User u = need(r);
        int id = i(hall(r), "id");
        boolean on = toggle(like ? u.hallLikes : u.hallCollects, id);
        r.msg = like ? (on ? "点赞成功" : "已取消点赞") : (on ? "收藏成功" : "已取消收藏");
        return like ? o("is_liked", on ? "1" : "0") : o("is_collected", on ? "1" : "0");
    }

    private JsonElement hallStatus(MuseumServer.Req r) {
        User u = user(r);
        int id = i(hall(r), "id");
        return o("is_collected", u != null && u.hallCollects.contains(id) ? "1" : "0", "is_liked", u != null && u.hallLikes.contains(id) ? "1" : "0");
    }

    // ================================================================ map and routes

    private JsonElement mapInfo() {
        JsonArray a = new JsonArray();
        for (JsonObject f : floors.values()) a.add(o("floor_num", i(f, "floor_num"), "width", i(f, "width"), "height", i(f, "height")));
        return a;
    }

    private JsonElement markers(int floor, User u) {
        JsonArray a = new JsonArray();
        for (JsonObject c : cabinets.values()) if (floor == 0 || i(c, "floor") == floor) a.add(marker(c, u));
        return a;
    }

    JsonObject marker(JsonObject c, User u) {
        JsonObject poi = obj(data, "poi");
        JsonArray list = new JsonArray();
        boolean read = false;
        for (JsonObject e : cabinetExhibits(i(c, "id"))) {
            list.add(o("exhibit_id", i(e, "id"), "exhibit_cabinet_id", i(c, "id"), "title", s(e, "title"), "circle_list_limg", img(e),
                    "unlooked_poi_img", s(poi, "unlooked"), "looked_poi_img", s(poi, "looked"), "audio", server.abs(s(e, "audio"))));
            read = read || visited(u, i(e, "id"));
        }
        return o("exhibit_cabinet_id", i(c, "id"), "x", d(c, "x"), "y", d(c, "y"), "floor_num", s(c, "floor"),
                "looked_poi_img", s(poi, "looked"), "unlooked_poi_img", s(poi, "unlooked"), "exhibit_list", list,
                "device_info", beacons(c), "exhibit_room_id", i(c, "hall"), "is_read", read ? 1 : 0);
    }

    private JsonArray beacons(JsonObject c) {
        JsonArray a = new JsonArray();
        for (JsonObject b : objects(arr(c, "beacons"))) {
            a.add(o("major", i(b, "major"), "minor", i(b, "minor"), "status", b.has("status") ? i(b, "status") : 1,
                    "rssi", b.has("rssi") ? i(b, "rssi") : -59, "distance", d(b, "distance")));
        }
        return a;
    }

    private JsonElement facilities(int floor) {
        JsonArray a = new JsonArray();
        for (JsonObject f : objects(arr(data, "facilities"))) {
            if (floor == 0 || i(f, "floor") == floor) a.add(o("id", i(f, "id"), "title", s(f, "title"), "poi_img", s(f, "icon"), "x", d(f, "x"), "y", d(f, "y")));
        }
        return a;
    }

    private JsonObject road(MuseumServer.Req r) {
        JsonObject road = routes.get(r.getInt("road_id", -1));
        if (road == null) throw new Fail(NOT_FOUND, "路线不存在");
        return road;
    }

    private List<JsonObject> routeExhibits(JsonObject road) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (int id : ints(road, "exhibits")) if (exhibits.containsKey(id)) l.add(exhibits.get(id));
        return l;
    }

    private JsonElement roadList() {
        JsonArray a = new JsonArray();
        for (JsonObject road : routes.values()) {
            int n = routeExhibits(road).size();
            a.add(o("road_id", i(road, "road_id"), "road_name", s(road, "road_name"), "desc", s(road, "desc"), "desc_2", s(road, "desc_2"),
                    "exhibit_count", n, "visit_time", (n * MINUTES_PER_EXHIBIT) + "分钟"));
        }
        return a;
    }

    private JsonElement homeRoadInfo(MuseumServer.Req r) {
        JsonObject road = road(r);
        User u = user(r);
        JsonArray list = new JsonArray();
        for (JsonObject e : routeExhibits(road)) list.add(routeExhibit(e, u));
        JsonArray imgs = new JsonArray();
        for (int f : floors.keySet()) imgs.add(o("floor_num", f, "road_img", "/img/road/" + i(road, "road_id") + "_" + f + ".png"));
        return o("exhibit_list", list, "road_img_list", imgs);
    }

    private JsonObject routeExhibit(JsonObject e, User u) {
        JsonObject poi = obj(data, "poi");
        JsonObject c = cabinetOf(e);
        return o("know_id", s(e, "know"), "title", s(e, "title"), "floor_num", i(c, "floor"), "exhibit_id", s(e, "id"),
                "unlooked_poi_img", s(poi, "unlooked"), "looked_poi_img", s(poi, "looked"), "y", d(c, "y"), "x", d(c, "x"),
                "is_read", visited(u, i(e, "id")) ? 1 : 0, "circle_list_limg", img(e), "like_num", String.valueOf(likes(e)),
                "device_info", beacons(c));
    }

    /** Cabinets of the route's exhibits, and for every floor the path through them in the route's order. */
    private JsonObject recommendRoute(List<JsonObject> list, User u) {
        LinkedHashSet<Integer> cabs = new LinkedHashSet<Integer>();
        for (JsonObject e : list) cabs.add(i(e, "cab"));
        JsonArray cabinetList = new JsonArray();
        for (int id : cabs) cabinetList.add(marker(cabinets.get(id), u));
        JsonArray routeList = new JsonArray();
        for (int f : floors.keySet()) {
            JsonArray pts = new JsonArray();
            int last = -1;
            for (JsonObject e : list) {
                JsonObject c = cabinetOf(e);
                if (i(c, "floor") != f || i(c, "id") == last) continue;
                last = i(c, "id");
                pts.add(o("x", d(c, "x"), "y", d(c, "y")));
            }
            routeList.add(o("floor_num", f, "route_info", pts));
        }
        return o("cabinet_list", cabinetList, "route_list", routeList);
    }

    private JsonElement roadInfo(MuseumServer.Req r) {
        return recommendRoute(routeExhibits(road(r)), user(r));
    }

    private JsonElement roadProblem() {
        JsonArray a = new JsonArray();
        for (JsonObject q : objects(arr(data, "road_problem"))) {
            JsonArray opts = new JsonArray();
            for (JsonObject p : objects(arr(q, "options"))) opts.add(o("option", s(p, "option"), "poid", s(p, "poid")));
            a.add(o("id", i(q, "id"), "title", s(q, "title"), "options", opts));
        }
        return a;
    }

    /** Scores every exhibit by the tags of the chosen options and keeps the best ones, in walking order. */
    private JsonElement roadByProblem(MuseumServer.Req r) {
        List<String> answers = new ArrayList<String>(r.all("answer_arr"));
        answers.addAll(r.all("answer_arr[]"));
        if (answers.isEmpty()) throw new Fail(FAIL, "请先回答问题");
        Map<String, Integer> tags = new HashMap<String, Integer>();
        int take = 6;
        for (String ans : answers) {
            int us = ans.indexOf('_');
            JsonObject option = null;
            if (us > 0) {
                for (JsonObject q : objects(arr(data, "road_problem"))) {
                    if (!s(q, "id").equals(ans.substring(0, us))) continue;
                    for (JsonObject p : objects(arr(q, "options"))) if (s(p, "poid").equals(ans.substring(us + 1))) option = p;
                }
            }
            if (option == null) throw new Fail(FAIL, "问卷答案无效：" + ans);
            for (String t : strings(option, "tags")) tags.put(t, tags.containsKey(t) ? tags.get(t) + 1 : 1);
            if (option.has("take")) take = i(option, "take");
        }
        final Map<JsonObject, Integer> score = new HashMap<JsonObject, Integer>();
        List<JsonObject> chosen = new ArrayList<JsonObject>();
        for (JsonObject e : exhibits.values()) {
            int sc = 0;
            for (String t : strings(e, "tags")) if (tags.containsKey(t)) sc += tags.get(t);
            score.put(e, sc);
            if (sc > 0) chosen.add(e);
        }
        if (chosen.isEmpty()) chosen.addAll(exhibits.values());
        Collections.sort(chosen, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int c = score.get(b) - score.get(a);
                return c != 0 ? c : likes(b) - likes(a);
            }
        });
        if (chosen.size() > take) chosen = new ArrayList<JsonObject>(chosen.subList(0, take));
        walkingOrder(chosen);
        User u = user(r);
        JsonArray list = new JsonArray();
        for (JsonObject e : chosen) list.add(routeExhibit(e, u));
        int minutes = chosen.size() * MINUTES_PER_EXHIBIT;
        String hours = minutes % 60 == 0 ? (minutes / 60) + "小时" : minutes < 60 ? minutes + "分钟" : String.format("%.1f小时", minutes / 60.0);
        return o("visit_hour", hours, "road_img", s(data, "problem_road_img"), "exhibit_list", list);
    }

    private void walkingOrder(List<JsonObject> list) {
        final List<Integer> order = new ArrayList<Integer>(cabinets.keySet());
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int c = i(cabinetOf(a), "floor") - i(cabinetOf(b), "floor");
                if (c != 0) return c;
                c = order.indexOf(i(a, "cab")) - order.indexOf(i(b, "cab"));
                return c != 0 ? c : i(a, "id") - i(b, "id");
            }
        });
    }

    private JsonElement roadInfoByProblem(MuseumServer.Req r) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (String id : r.get("exhibit_ids").split(",")) {
            JsonObject e = findExhibit(id.trim(), "id");
            if (e != null && !list.contains(e)) list.add(e);
        }
        if (list.isEmpty()) throw new Fail(FAIL, "路线中没有展品");
        return recommendRoute(list, user(r));
    }

    // ================================================================ devices

    Device device(String deviceno) {
        Device d = devices.get(deviceno);
        if (d == null) {
            d = new Device();
            d.deviceno = deviceno;
            devices.put(deviceno, d);
        }
        return d;
    }

    private JsonElement heartbeat(MuseumServer.Req r) {
        String no = r.get("deviceno");
        if (no.isEmpty()) throw new Fail(FAIL, "缺少设备号");
        Device d = device(no);
        d.lastHeartbeat = now();
        d.heartbeats++;
        return new JsonPrimitive(d.lastHeartbeat);
    }

    private JsonElement bindPush(MuseumServer.Req r) {
        String no = r.get("device_id");
        String client = r.get("client_id");
        if (no.isEmpty() || client.isEmpty()) throw new Fail(FAIL, "缺少设备号或客户端编号");
        device(no).pushClient = client;
        r.msg = "绑定成功";
        return new JsonArray();
    }

    private JsonElement bindLocation(MuseumServer.Req r) {
        String no = r.get("unique_deviceno");
        String client = r.get("client_id");
        if (no.isEmpty() || client.isEmpty()) throw new Fail(FAIL, "缺少设备号或客户端编号");
        Device d = device(no);
        d.locationClient = client;
        d.phoneModel = r.get("phone_model");
        r.msg = "绑定成功";
        return new JsonArray();
    }

    /** Location answer for one beacon report: the cabinet of the strongest known major, or -1/-1. */
    synchronized JsonObject locate(String deviceno, List<int[]> beacons, String lastFloor) {
        Collections.sort(beacons, new Comparator<int[]>() {
            public int compare(int[] a, int[] b) {
                return b[1] - a[1];
            }
        });
        JsonObject cab = null;
        int major = 0;
        for (int[] b : beacons) {
            for (JsonObject c : cabinets.values()) {
                for (JsonObject x : objects(arr(c, "beacons"))) if (i(x, "major") == b[0] && cab == null) cab = c;
            }
            if (cab != null) {
                major = b[0];
                break;
            }
        }
        Device d = deviceno.isEmpty() ? null : device(deviceno);
        String floor = cab != null ? s(cab, "floor") : !lastFloor.isEmpty() ? lastFloor
                : d != null && !d.floor.isEmpty() ? d.floor : String.valueOf(floors.keySet().iterator().next());
        String x = cab != null ? s(cab, "x") : "-1";
        String y = cab != null ? s(cab, "y") : "-1";
        String previous = d == null ? "" : d.major;
        if (d != null) {
            d.floor = floor;
            d.x = x;
            d.y = y;
            d.major = cab != null ? String.valueOf(major) : "";
        }
        JsonArray point = new JsonArray();
        point.add(o("x", x, "y", y, "show_time", "1000"));
        String m = cab != null ? String.valueOf(major) : "";
        return o("map_id", floor, "is_on_road", "0", "point", point, "is_autonum_change", m.equals(previous) ? "0" : "1",
                "jj_autonum", m, "near_autonum", m, "new_near_autonum", m, "is_auto_play", "0",
                "exhibition_map_id_dsp", "", "exhibition_map_id_wx", floor, "exhibition_map_id_cp", "", "exhibition_map_id_dlj", "");
    }

    // ================================================================ moments

    private JsonObject momentJson(Moment m, User u) {
        User a = users.get(m.uid);
        JsonArray imgs = new JsonArray();
        for (String s : m.imgs) imgs.add(s);
        return o("pid", m.pid, "content", m.content, "addtime", m.time, "like_num", m.likes.size(),
                "comment_num", listed("moment", m.pid).size(), "avatar", avatar(a), "nickname", a == null ? "" : a.nickname,
                "is_like", u != null && m.likes.contains(u.uid) ? 1 : 0, "imgs", imgs);
    }

    private JsonElement momentList(MuseumServer.Req r, boolean mine) {
        User u = mine ? need(r) : user(r);
        List<Moment> l = new ArrayList<Moment>();
        for (int k = moments.size() - 1; k >= 0; k--) {
            Moment m = moments.get(k);
            if (mine ? m.uid == u.uid : !m.pending) l.add(m);
        }
        JsonArray a = new JsonArray();
        for (Moment m : page(l, r)) a.add(momentJson(m, u));
        return a;
    }

    private static <T> List<T> page(List<T> l, MuseumServer.Req r) {
        int skip = Math.max(0, r.getInt("skip", 0));
        int take = r.getInt("take", 10);
        if (take <= 0) take = 10;
        if (skip >= l.size()) return Collections.emptyList();
        return l.subList(skip, Math.min(l.size(), skip + take));
    }

    private JsonElement upload(MuseumServer.Req r, String part) {
        User u = need(r);
        byte[] b = r.files.get(part);
        if (b == null || b.length == 0) throw new Fail(FAIL, "请选择要上传的图片");
        String path = "/uploads/" + part + "/" + u.uid + "_" + (++seq) + ".png";
        uploads.put(path, b);
        if (part.equals("avatar")) {
            u.avatar = path;
            r.msg = "头像修改成功";
        } else {
            r.msg = "上传成功";
        }
        return new JsonPrimitive(path);
    }

    byte[] uploaded(String path) {
        synchronized (this) {
            return uploads.get(path);
        }
    }

    private JsonElement sendMoment(MuseumServer.Req r) {
        User u = need(r);
        List<String> imgs = new ArrayList<String>();
        for (String s : r.all("img[]")) if (!s.isEmpty()) imgs.add(s);
        for (String s : r.all("img")) if (!s.isEmpty()) imgs.add(s);
        if (imgs.isEmpty()) throw new Fail(FAIL, "请至少上传一张图片");
        for (String s : imgs) if (!uploads.containsKey(s)) throw new Fail(FAIL, "图片不存在，请重新上传");
        String content = r.get("content");
        if (content.length() > 200) throw new Fail(FAIL, "内容不能超过200字");
        Moment m = new Moment();
        m.pid = ++nextPid;
        m.uid = u.uid;
        m.content = content;
        m.time = now();
        m.imgs = imgs;
        m.pending = true;
        moments.add(m);
        notifyReview(u, "您发布的随手拍已提交，等待审核");
        r.msg = "提交成功，等待后台审核";
        return new JsonPrimitive(1);
    }

    private Moment moment(MuseumServer.Req r, boolean onlyListed) {
        int pid = r.getInt("pid", -1);
        for (Moment m : moments) if (m.pid == pid && (!onlyListed || !m.pending)) return m;
        throw new Fail(NOT_FOUND, "动态不存在");
    }

    private JsonElement likeMoment(MuseumServer.Req r) {
        User u = need(r);
        Moment m = moment(r, true);
        r.msg = toggle(m.likes, u.uid) ? "点赞成功" : "已取消点赞";
        return new JsonPrimitive(1);
    }

    private JsonElement commentMoment(MuseumServer.Req r) {
        User u = need(r);
        Moment m = moment(r, true);
        addComment(u, "moment", m.pid, r.get("comment"), 200);
        r.msg = "评论成功，等待后台审核";
        return new JsonPrimitive(1);
    }

    private JsonElement momentComments(MuseumServer.Req r) {
        Moment m = moment(r, false);
        JsonArray a = new JsonArray();
        for (Comment c : page(listed("moment", m.pid), r)) a.add(commentBean(c));
        return a;
    }

    // ================================================================ comments

    private Comment addComment(User u, String kind, int target, String text, int max) {
        String t = text.trim();
        if (t.isEmpty()) throw new Fail(FAIL, "评论内容不能为空");
        if (t.length() > max) throw new Fail(FAIL, "评论内容不能超过" + max + "字");
        Comment c = new Comment();
        c.id = ++nextComment;
        c.kind = kind;
        c.target = target;
        c.uid = u.uid;
        c.text = t;
        c.time = now();
        c.pending = true;
        comments.add(c);
        notifyReview(u, "您的评论已提交，等待审核");
        return c;
    }

    /** Reviewed comments of one kind and target, oldest first. */
    private List<Comment> listed(String kind, int target) {
        List<Comment> l = new ArrayList<Comment>();
        for (Comment c : comments) if (!c.pending && c.kind.equals(kind) && c.target == target) l.add(c);
        return l;
    }

    private JsonObject commentBean(Comment c) {
        User a = users.get(c.uid);
        return o("nickname", a == null ? "" : a.nickname, "avatar", avatar(a), "comment", c.text,
                "created_at", c.time, "datetime", c.time.length() >= 10 ? c.time.substring(0, 10) : c.time);
    }

    private JsonElement myComments(MuseumServer.Req r) {
        User u = need(r);
        JsonArray a = new JsonArray();
        for (int k = comments.size() - 1; k >= 0; k--) if (comments.get(k).uid == u.uid) a.add(commentBean(comments.get(k)));
        return a;
    }

    // ================================================================ news, notices, activities

    private JsonElement newsLatest() {
        JsonArray a = new JsonArray();
        for (JsonObject n : news.values()) {
            if (i(n, "kind") != 1) continue;
            a.add(o("title", s(n, "title"), "list_img", s(n, "img"), "start_date", s(n, "start"), "end_date", s(n, "end"),
                    "address", s(n, "address"), "abstract_desc", s(n, "abstract"), "html_url", server.abs(s(n, "page"))));
        }
        return a;
    }

    private JsonElement newsPage(int kind, int page, String urlKey) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject n : news.values()) if (i(n, "kind") == kind) l.add(n);
        JsonArray a = new JsonArray();
        int from = (Math.max(1, page) - 1) * NEWS_PAGE;
        for (int k = from; k < Math.min(l.size(), from + NEWS_PAGE); k++) {
            JsonObject n = l.get(k);
            a.add(o("title", s(n, "title"), "list_img", s(n, "img"), urlKey, server.abs(s(n, "page"))));
        }
        return a;
    }

    static String h5(String rel) {
        return rel.startsWith("/") ? rel.substring(1) : rel;
    }

    private JsonObject actParam(JsonObject a, JsonObject notice) {
        if (a == null) {
            return o("cid", "", "aid", "0", "title", s(notice, "title"), "default_img", "", "url", h5(s(notice, "page")),
                    "third_url", "", "if_third_url", "0", "if_commentcate", "0");
        }
        return o("cid", "", "aid", s(a, "aid"), "title", s(a, "title"), "default_img", s(a, "img"), "url", h5(s(a, "page")),
                "third_url", server.abs(s(a, "third")), "if_third_url", s(a, "third").isEmpty() ? "0" : "1",
                "if_commentcate", s(a, "comment"));
    }

    /** For a push message: the act_param of the activity, or else the notice, whose page is this H5 path; null for none. */
    synchronized JsonObject actParamForPage(String path) {
        for (JsonObject a : activities.values()) if (h5(s(a, "page")).equals(path)) return actParam(a, null);
        for (JsonObject n : objects(arr(data, "notices"))) if (h5(s(n, "page")).equals(path)) return actParam(activities.get(i(n, "aid")), n);
        return null;
    }

    private void notifyReview(User u, String title) {
        JsonObject n = o("id", ++nextNotice, "title", title, "time", now(), "page", "/h5/notice/review.html", "aid", 0);
        u.notices.add(n);
    }

    private JsonElement notices(MuseumServer.Req r) {
        User u = user(r);
        List<JsonObject> all = new ArrayList<JsonObject>(objects(arr(data, "notices")));
        if (u != null) all.addAll(u.notices);
        Collections.sort(all, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return s(b, "time").compareTo(s(a, "time"));
            }
        });
        Map<String, JsonArray> days = new LinkedHashMap<String, JsonArray>();
        for (JsonObject n : all) {
            String day = s(n, "time").length() >= 10 ? s(n, "time").substring(0, 10) : s(n, "time");
            if (!days.containsKey(day)) days.put(day, new JsonArray());
            JsonObject act = activities.get(i(n, "aid"));
            days.get(day).add(o("id", i(n, "id"), "title", s(n, "title"), "time", s(n, "time"), "url", h5(s(n, "page")),
                    "aid", act == null ? 0 : i(act, "aid"), "act_param", actParam(act, n)));
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonArray> e : days.entrySet()) a.add(o("date", e.getKey(), "data", e.getValue()));
        return a;
    }

    private JsonObject activity(int aid) {
        JsonObject a = activities.get(aid);
        if (a == null) throw new Fail(NOT_FOUND, "活动不存在");
        return a;
    }

    private JsonElement activity(MuseumServer.Req r) {
        JsonObject a = activity(r.getInt("aid", -1));
        JsonArray children = new JsonArray();
        for (JsonObject c : objects(arr(a, "children"))) {
            children.add(o("aid", i(c, "aid"), "title", s(c, "title"), "url", h5(s(c, "page")), "is_list", 0));
        }
        return o("aid", i(a, "aid"), "title", s(a, "title"), "third_url", r.getInt("hidethirdurl", 0) == 1 ? "" : server.abs(s(a, "third")),
                "children", children, "app_title", s(a, "app_title"));
    }

    private JsonElement activityComments(MuseumServer.Req r) {
        JsonObject act = activity(r.getInt("aid", -1));
        List<Comment> l = listed("activity", i(act, "aid"));
        JsonArray a = new JsonArray();
        for (int k = l.size() - 1; k >= 0; k--) {
            Comment c = l.get(k);
            User u = users.get(c.uid);
            a.add(o("nickname", u == null ? "" : u.nickname, "avatar", avatar(u), "comment", c.text, "replymgs", c.reply, "created_at", c.time));
        }
        return a;
    }

    private JsonElement commentActivity(MuseumServer.Req r) {
        User u = need(r);
        JsonObject act = activity(r.getInt("aid", -1));
        if (i(act, "comment") != 1) throw new Fail(FAIL, "该活动暂未开放评论");
        addComment(u, "activity", i(act, "aid"), r.get("comment"), 200);
        r.msg = "评论成功，等待后台审核";
        return new JsonPrimitive("");
    }

    private JsonElement realActivities() {
        JsonArray a = new JsonArray();
        for (JsonObject x : activities.values()) {
            a.add(o("aid", i(x, "aid"), "title", s(x, "title"), "start_date", s(x, "start"), "end_date", s(x, "end"),
                    "list_img", s(x, "img"), "address", s(x, "address"), "url", server.abs(s(x, "page")), "sign_in_url", server.abs(s(x, "sign"))));
        }
        return a;
    }

    // ================================================================ cultural products

    private JsonElement wenchuangBanner() {
        JsonArray a = new JsonArray();
        for (int id : ints(obj(data, "wenchuang"), "banner")) {
            JsonObject p = products.get(id);
            if (p != null) a.add(o("wenchuang_id", id, "list_img", img(p)));
        }
        return a;
    }

    private JsonElement wenchuangClasses() {
        JsonArray a = new JsonArray();
        for (JsonObject c : objects(arr(obj(data, "wenchuang"), "classes"))) {
            JsonArray subs = new JsonArray();
            for (JsonObject x : objects(arr(c, "sub"))) subs.add(o("class_id", i(x, "class_id"), "title", s(x, "title")));
            a.add(o("class_id", i(c, "class_id"), "type", i(c, "type"), "title", s(c, "title"), "sub_classes", subs));
        }
        return a;
    }

    private JsonObject productItem(JsonObject p) {
        return o("title", s(p, "title"), "price", s(p, "price"), "list_img", img(p), "wenchuang_id", i(p, "id"));
    }

    private JsonElement wenchuangList(MuseumServer.Req r) {
        int first = r.getInt("first_class", 0);
        int second = r.getInt("second_class", 0);
        Set<Integer> inFirst = new LinkedHashSet<Integer>();
        for (JsonObject c : objects(arr(obj(data, "wenchuang"), "classes"))) {
            if (i(c, "class_id") == first) for (JsonObject x : objects(arr(c, "sub"))) inFirst.add(i(x, "class_id"));
        }
        if (first != 0 && inFirst.isEmpty()) throw new Fail(NOT_FOUND, "分类不存在");
        JsonArray a = new JsonArray();
        for (JsonObject p : products.values()) {
            List<Integer> subs = ints(p, "subs");
            boolean hit = second != 0 ? subs.contains(second) : first == 0 || !Collections.disjoint(subs, inFirst);
            if (hit) a.add(productItem(p));
        }
        return a;
    }

    private JsonElement wenchuangDetail(MuseumServer.Req r) {
        JsonObject p = products.get(r.getInt("id", -1));
        if (p == null) throw new Fail(NOT_FOUND, "商品不存在");
        JsonArray imgs = new JsonArray();
        for (String s : strings(p, "imgs")) imgs.add(server.abs(s));
        JsonArray rel = new JsonArray();
        for (JsonObject x : products.values()) {
            if (x != p && !Collections.disjoint(ints(x, "subs"), ints(p, "subs"))) rel.add(productItem(x));
        }
        return o("title", s(p, "title"), "html_desc_url", server.abs(s(p, "page")), "price", s(p, "price"),
                "desc", "<p>" + s(p, "desc") + "</p>", "imgs", imgs, "taobao_url", server.abs(s(p, "buy")), "relatived_list", rel);
    }

    private JsonElement commentWenchuang(MuseumServer.Req r) {
        User u = need(r);
        Comment c = addComment(u, "wenchuang", 0, r.get("comments"), 500);
        r.msg = "留言成功，等待后台审核";
        JsonArray a = new JsonArray();
        a.add(c.id);
        return a;
    }

    private JsonElement wenchuangComments() {
        List<Comment> l = listed("wenchuang", 0);
        JsonArray a = new JsonArray();
        for (int k = l.size() - 1; k >= 0; k--) {
            Comment c = l.get(k);
            User u = users.get(c.uid);
            a.add(o("comment", c.text, "time", c.time, "nickname", u == null ? "" : u.nickname, "avatar", avatar(u)));
        }
        return a;
    }

    // ================================================================ questionnaire, chat, volunteers

    private JsonElement papers() {
        JsonArray a = new JsonArray();
        for (JsonObject p : objects(arr(data, "papers"))) {
            a.add(o("title", s(p, "title"), "description", s(p, "description"), "is_prize", i(p, "is_prize"), "url", server.abs(s(p, "page"))));
        }
        return a;
    }

    private JsonElement prize(MuseumServer.Req r) {
        int total = 0;
        for (int n : prizeLeft.values()) total += n;
        if (total <= 0) throw new Fail(FAIL, "奖品已经抽完了，感谢参与");
        int pick = random.nextInt(total);
        String name = null;
        for (Map.Entry<String, Integer> e : prizeLeft.entrySet()) {
            pick -= e.getValue();
            if (pick < 0) {
                name = e.getKey();
                e.setValue(e.getValue() - 1);
                break;
            }
        }
        LocalDateTime t = LocalDateTime.now();
        Draw d = new Draw();
        d.sn = "P" + t.format(SN) + String.format("%03d", ++seq % 1000);
        d.prize = name;
        d.time = t.format(TIME);
        User u = user(r);
        d.uid = u == null ? 0 : u.uid;
        draws.put(d.sn, d);
        r.msg = "恭喜您抽中" + name;
        return o("order_sn", d.sn, "add_time", d.time);
    }

    private JsonElement prizeInfo(MuseumServer.Req r) {
        String name = r.get("name").trim();
        String phone = r.get("phone").trim();
        if (name.isEmpty() || phone.isEmpty()) throw new Fail(FAIL, "请填写姓名和联系电话");
        Draw d = draws.get(r.get("order_sn"));
        if (d == null) throw new Fail(NOT_FOUND, "中奖编号不存在");
        d.name = name;
        d.phone = phone;
        r.msg = "提交成功";
        return new JsonObject();
    }

    private JsonElement welcomeQuestions() {
        JsonArray a = new JsonArray();
        for (String q : strings(data, "welcome_questions")) a.add(o("title", q));
        return o("data", a);
    }

    private JsonObject volunteerItem(JsonObject v) {
        return o("url", server.abs(s(v, "page")), "title", s(v, "title"), "list_img", s(v, "img"));
    }

    private JsonElement volunteers() {
        JsonObject v = obj(data, "volunteer");
        JsonArray home = new JsonArray();
        for (JsonObject x : objects(arr(v, "home"))) home.add(volunteerItem(x));
        JsonArray friend = new JsonArray();
        for (JsonObject x : objects(arr(v, "freind"))) friend.add(volunteerItem(x));
        return o("home", home, "show", volunteerItem(obj(v, "show")), "freind", friend);
    }

    /** Plain-text answer of the Q&A service: the FAQ, exhibit or hall that best matches the question. */
    synchronized String answer(String question) {
        String q = question.trim();
        String best = null;
        int bestScore = 1;
        for (JsonObject f : objects(arr(data, "faq"))) {
            int sc = 0;
            for (String k : strings(f, "kw")) if (q.contains(k)) sc += 5;
            if (sc > bestScore) {
                bestScore = sc;
                best = s(f, "a");
            }
        }
        for (JsonObject e : exhibits.values()) {
            int sc = matchScore(q, s(e, "title"), strings(e, "kw"));
            if (sc > bestScore) {
                bestScore = sc;
                JsonObject h = halls.get(hallOf(e));
                best = "「" + s(e, "title") + "」" + s(e, "abstract") + "它陈列在" + i(h, "floor") + "楼" + s(h, "title") + "。";
            }
        }
        for (JsonObject h : halls.values()) {
            int sc = matchScore(q, s(h, "title"), strings(h, "kw"));
            if (sc > bestScore) {
                bestScore = sc;
                best = "「" + s(h, "title") + "」位于" + i(h, "floor") + "楼。" + s(h, "desc");
            }
        }
        return best == null || q.isEmpty() ? s(data, "qa_fallback") : best;
    }

    private static int matchScore(String q, String title, List<String> kws) {
        int sc = q.contains(title) ? 6 : 0;
        for (String k : kws) if (q.contains(k)) sc += 5;
        String text = title + String.join("", kws);
        Set<Integer> seen = new LinkedHashSet<Integer>();
        for (int k = 0; k < q.length(); k++) {
            char c = q.charAt(k);
            if (Character.isLetterOrDigit(c) && "的是了吗呢么什有在哪几个和与我你吧".indexOf(c) < 0 && text.indexOf(c) >= 0) seen.add((int) c);
        }
        return sc + seen.size();
    }

    // ================================================================ knowledge graph

    /** A knowledge-graph node: an exhibit (by its knowledge ids or title) or a graph-only relic. */
    static final class Node {
        String cid;
        String name;
        String img;
        String abstractText;
        List<String> tags;
        int hall;
        int exhibit;
    }

    synchronized List<Node> nodes() {
        List<Node> l = new ArrayList<Node>();
        for (JsonObject e : exhibits.values()) {
            Node n = new Node();
            n.cid = knowIds(e).get(0);
            n.name = s(e, "title");
            n.img = img(e);
            n.abstractText = s(e, "abstract");
            n.tags = strings(e, "tags");
            n.hall = hallOf(e);
            n.exhibit = i(e, "id");
            l.add(n);
        }
        for (JsonObject x : objects(arr(data, "relics"))) {
            Node n = new Node();
            n.cid = s(x, "cid");
            n.name = s(x, "name");
            n.img = s(x, "img");
            n.abstractText = s(x, "abstract");
            n.tags = strings(x, "tags");
            l.add(n);
        }
        return l;
    }

    synchronized Node node(String name) {
        String k = name.trim();
        for (Node n : nodes()) {
            if (n.cid.equals(k) || n.name.equals(k) || (n.exhibit != 0 && knowIds(exhibits.get(n.exhibit)).contains(k))) return n;
        }
        return null;
    }

    /** Nodes in the same hall or sharing a tag with the named one; the user's less-visited ones first. */
    synchronized List<Node> related(String name, final Map<String, Integer> seen) {
        final Node n = node(name);
        List<Node> l = new ArrayList<Node>();
        if (n == null) return l;
        for (Node x : nodes()) {
            if (x.cid.equals(n.cid)) continue;
            if ((n.hall != 0 && x.hall == n.hall) || !Collections.disjoint(x.tags, n.tags)) l.add(x);
        }
        Collections.sort(l, new Comparator<Node>() {
            public int compare(Node a, Node b) {
                int c = visitsOf(a, seen) - visitsOf(b, seen);
                if (c != 0) return c;
                return weight(b, n) - weight(a, n);
            }
        });
        return l.size() > 8 ? new ArrayList<Node>(l.subList(0, 8)) : l;
    }

    private static int visitsOf(Node x, Map<String, Integer> seen) {
        return seen.containsKey(x.cid) ? seen.get(x.cid) : 0;
    }

    private static int weight(Node x, Node n) {
        int w = n.hall != 0 && x.hall == n.hall ? 10 : 0;
        for (String t : x.tags) if (n.tags.contains(t)) w++;
        return w;
    }

    String graphFallback() {
        return s(data, "graph_none");
    }

    // ================================================================ accounts

    User user(MuseumServer.Req r) {
        Integer uid = r.token.isEmpty() ? null : tokens.get(r.token);
        return uid == null ? null : users.get(uid);
    }

    private User need(MuseumServer.Req r) {
        User u = user(r);
        if (u == null) throw new Fail(LOGIN, "登录已过期，请重新登录");
        return u;
    }

    private User byEmail(String mail) {
        for (User u : users.values()) if (!u.email.isEmpty() && u.email.equalsIgnoreCase(mail.trim())) return u;
        return null;
    }

    private String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.uid);
        return t;
    }

    private String ageTitle(String list, int id) {
        for (JsonObject a : objects(arr(obj(data, "ages"), list))) if (i(a, "age_id") == id) return s(a, "title");
        return "";
    }

    private JsonObject profile(User u, String token) {
        return o("uid", u.uid, "phone", u.phone, "nickname", u.nickname, "avatar", avatar(u), "api_token", token,
                "self_age", ageTitle("adult", u.selfAge), "child_age", ageTitle("child", u.childAge));
    }

    private JsonObject loginResult(User u, String token, boolean isNew) {
        return o("uid", u.uid, "username", u.nickname, "api_token", token, "phone", u.phone, "is_register", isNew ? "1" : "0");
    }

    private void seenOn(User u, MuseumServer.Req r) {
        String no = r.get("deviceno");
        if (no.isEmpty()) return;
        u.deviceno = no;
        device(no).lastLogin = u.email.isEmpty() ? u.from + ":" + u.openid : u.email;
    }

    private JsonElement login(MuseumServer.Req r) {
        String mail = r.get("username");
        if (mail.isEmpty() || r.get("password").isEmpty()) throw new Fail(FAIL, "请填写邮箱和密码");
        User u = byEmail(mail);
        if (u == null) throw new Fail(NOT_FOUND, "该邮箱尚未注册");
        if (!u.password.equals(r.get("password"))) throw new Fail(FAIL, "密码错误，请重新输入");
        seenOn(u, r);
        r.msg = "登录成功";
        return profile(u, newToken(u));
    }

    private JsonElement register(MuseumServer.Req r) {
        String mail = r.get("email").trim();
        String pw = r.get("password");
        if (!MAIL.matcher(mail).matches()) throw new Fail(FAIL, "邮箱格式不正确");
        if (byEmail(mail) != null) throw new Fail(FAIL, "该邮箱已注册");
        if (pw.length() < 8 || pw.length() > 16 || pw.contains(" ")) throw new Fail(FAIL, "密码需为8到16位且不含空格");
        User u = new User();
        u.uid = ++nextUid;
        u.email = mail;
        u.password = pw;
        u.nickname = mail.substring(0, mail.indexOf('@'));
        u.selfAge = validAge("adult", r.getInt("self_age", 0));
        u.childAge = validAge("child", r.getInt("child_age", 0));
        users.put(u.uid, u);
        seenOn(u, r);
        r.msg = "注册成功";
        return loginResult(u, newToken(u), true);
    }

    private int validAge(String list, int id) {
        return ageTitle(list, id).isEmpty() ? 0 : id;
    }

    private JsonElement registerBind(MuseumServer.Req r) {
        String openid = r.get("openid");
        String from = r.get("b_from");
        if (openid.isEmpty() || from.isEmpty()) throw new Fail(FAIL, "第三方账号信息不完整");
        User u = null;
        for (User x : users.values()) if (x.openid.equals(openid) && x.from.equals(from)) u = x;
        boolean isNew = u == null;
        if (isNew) {
            u = new User();
            u.uid = ++nextUid;
            u.openid = openid;
            u.from = from;
            u.nickname = r.get("b_nickname").isEmpty() ? from + "用户" + u.uid : r.get("b_nickname");
            users.put(u.uid, u);
        }
        seenOn(u, r);
        r.msg = "登录成功";
        return loginResult(u, newToken(u), isNew);
    }

    private JsonElement logout(MuseumServer.Req r) {
        need(r);
        tokens.remove(r.token);
        r.msg = "已退出登录";
        return new JsonArray();
    }

    private JsonElement deleteUser(MuseumServer.Req r) {
        User u = need(r);
        users.remove(u.uid);
        tokens.values().removeAll(Collections.singleton(u.uid));
        for (int k = comments.size() - 1; k >= 0; k--) if (comments.get(k).uid == u.uid) comments.remove(k);
        for (int k = moments.size() - 1; k >= 0; k--) if (moments.get(k).uid == u.uid) moments.remove(k);
        for (int k = visits.size() - 1; k >= 0; k--) if (visits.get(k).uid == u.uid) visits.remove(k);
        for (Moment m : moments) m.likes.remove(u.uid);
        r.msg = "账号已注销";
        return new JsonObject();
    }

    private JsonElement nickname(MuseumServer.Req r) {
        User u = need(r);
        String n = r.get("nickname").trim();
        if (n.isEmpty()) throw new Fail(FAIL, "昵称不能为空");
        if (n.length() > 20) throw new Fail(FAIL, "昵称不能超过20个字");
        u.nickname = n;
        r.msg = "昵称修改成功";
        return new JsonPrimitive(n);
    }

    private JsonElement modifyAge(MuseumServer.Req r) {
        User u = need(r);
        String adult = r.get("adult_age_id");
        String child = r.get("child_age_id");
        try {
            if (!adult.isEmpty() && ageTitle("adult", Integer.parseInt(adult)).isEmpty()) throw new Fail(FAIL, "年龄段不存在");
            if (!child.isEmpty() && ageTitle("child", Integer.parseInt(child)).isEmpty()) throw new Fail(FAIL, "孩子年龄段不存在");
        } catch (NumberFormatException e) {
            throw new Fail(FAIL, "年龄段不存在");
        }
        if (!adult.isEmpty()) u.selfAge = Integer.parseInt(adult);
        if (!child.isEmpty()) u.childAge = Integer.parseInt(child);
        if (!r.get("sex").isEmpty()) u.sex = r.get("sex");
        if (!r.get("xueli").isEmpty()) u.xueli = r.get("xueli");
        if (!r.get("interst").isEmpty()) u.interst = r.get("interst");
        r.msg = "保存成功";
        return new JsonPrimitive("");
    }

    private JsonElement ageList() {
        JsonObject ages = obj(data, "ages");
        return o("audlt_list", arr(ages, "adult"), "child_list", arr(ages, "child"));
    }

    private JsonElement collectList(MuseumServer.Req r) {
        User u = need(r);
        JsonArray ex = new JsonArray();
        for (int id : u.collects) {
            JsonObject e = exhibits.get(id);
            if (e != null) ex.add(o("exhibit_id", id, "list_img", img(e), "title", s(e, "title")));
        }
        JsonArray rooms = new JsonArray();
        for (int id : u.hallCollects) {
            JsonObject h = halls.get(id);
            if (h != null) rooms.add(o("exhibit_room_id", id, "list_img", img(h), "title", s(h, "title")));
        }
        return o("exhibit", ex, "exhibit_room", rooms);
    }

    private JsonElement visitRecord(MuseumServer.Req r) {
        User u = need(r);
        Map<String, Integer> count = new LinkedHashMap<String, Integer>();
        for (Visit v : visits) {
            if (v.uid != u.uid || !exhibits.containsKey(v.exhibit)) continue;
            String cid = knowIds(exhibits.get(v.exhibit)).get(0);
            count.put(cid, count.containsKey(cid) ? count.get(cid) + 1 : 1);
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Integer> e : count.entrySet()) a.add(o("cid", e.getKey(), "visit_num", e.getValue()));
        return a;
    }

    /** The user's visits grouped by day, newest day first. */
    synchronized Map<String, List<Visit>> visitDays(int uid) {
        List<Visit> l = new ArrayList<Visit>();
        for (Visit v : visits) if (v.uid == uid && exhibits.containsKey(v.exhibit)) l.add(v);
        Collections.sort(l, new Comparator<Visit>() {
            public int compare(Visit a, Visit b) {
                return a.time.compareTo(b.time);
            }
        });
        Map<String, List<Visit>> days = new LinkedHashMap<String, List<Visit>>();
        for (int k = l.size() - 1; k >= 0; k--) {
            String day = l.get(k).time.substring(0, 10);
            if (!days.containsKey(day)) days.put(day, new ArrayList<Visit>());
            days.get(day).add(0, l.get(k));
        }
        return days;
    }

    private JsonElement visitTrack(MuseumServer.Req r) {
        User u = need(r);
        JsonArray a = new JsonArray();
        for (Map.Entry<String, List<Visit>> e : visitDays(u.uid).entrySet()) {
            Set<Integer> ids = new LinkedHashSet<Integer>();
            for (Visit v : e.getValue()) ids.add(v.exhibit);
            a.add(o("list_img", img(exhibits.get(ids.iterator().next())), "title", s(data, "museum") + " · 参观" + ids.size() + "件展品", "date", e.getKey()));
        }
        return a;
    }

    private JsonElement visitDay(MuseumServer.Req r) {
        User u = need(r);
        String date = r.get("date");
        List<Visit> day = visitDays(u.uid).get(date);
        Set<Integer> ids = new LinkedHashSet<Integer>();
        if (day != null) for (Visit v : day) ids.add(v.exhibit);
        JsonArray a = new JsonArray();
        for (int id : ids) a.add(o("exhibit_id", id, "list_img", img(exhibits.get(id))));
        return o("url", server.abs("/h5/visit.html?uid=" + u.uid + "&date=" + date), "date", date, "exhibit_list", a);
    }

    private JsonElement judgeMail(MuseumServer.Req r) {
        String mail = r.get("mail").trim();
        if (!MAIL.matcher(mail).matches()) throw new Fail(FAIL, "邮箱格式不正确");
        int type = r.getInt("type", 1);
        boolean exists = byEmail(mail) != null;
        if (type == 1 && exists) throw new Fail(FAIL, "该邮箱已注册");
        if (type == 2 && !exists) throw new Fail(NOT_FOUND, "该邮箱尚未注册");
        r.msg = type == 1 ? "邮箱可以使用" : "邮箱验证通过";
        return new JsonPrimitive("");
    }

    private JsonElement sendMail(MuseumServer.Req r) {
        String mail = r.get("mail").trim();
        User u = byEmail(mail);
        if (u == null) throw new Fail(NOT_FOUND, "该邮箱尚未注册");
        mailResets.put(u.email, UUID.randomUUID().toString().substring(0, 8));
        r.msg = "重置密码邮件已发送";
        return new JsonPrimitive("");
    }

    private JsonElement version() {
        JsonObject v = obj(data, "version");
        return o("version_code", i(v, "version_code"), "version_name", s(v, "version_name"), "url", server.abs(s(v, "page")), "content", s(v, "content"));
    }

    // ================================================================ state for the accessors

    synchronized Map<String, Object> userState(String key) {
        User u = byEmail(key);
        if (u == null) for (User x : users.values()) if ((x.from + ":" + x.openid).equals(key)) u = x;
        if (u == null) return null;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("uid", u.uid);
        m.put("email", u.email);
        m.put("openid", u.openid);
        m.put("b_from", u.from);
        m.put("nickname", u.nickname);
        m.put("avatar", u.avatar);
        m.put("self_age", ageTitle("adult", u.selfAge));
        m.put("child_age", ageTitle("child", u.childAge));
        m.put("sex", u.sex);
        m.put("xueli", u.xueli);
        m.put("interst", u.interst);
        m.put("deviceno", u.deviceno);
        List<String> ts = new ArrayList<String>();
        for (Map.Entry<String, Integer> e : tokens.entrySet()) if (e.getValue() == u.uid) ts.add(e.getKey());
        m.put("tokens", ts);
        m.put("liked_exhibits", new ArrayList<Integer>(u.likes));
        m.put("collected_exhibits", new ArrayList<Integer>(u.collects));
        m.put("liked_halls", new ArrayList<Integer>(u.hallLikes));
        m.put("collected_halls", new ArrayList<Integer>(u.hallCollects));
        List<String> vs = new ArrayList<String>();
        for (Visit v : visits) if (v.uid == u.uid) vs.add(v.exhibit + "@" + v.time);
        m.put("visits", vs);
        List<String> cs = new ArrayList<String>();
        for (Comment c : comments) if (c.uid == u.uid) cs.add(c.kind + ":" + c.target + ":" + (c.pending ? "pending" : "listed") + ":" + c.text);
        m.put("comments", cs);
        List<String> ms = new ArrayList<String>();
        for (Moment x : moments) if (x.uid == u.uid) ms.add(x.pid + ":" + (x.pending ? "pending" : "listed") + ":" + x.content + ":" + x.imgs);
        m.put("moments", ms);
        List<Integer> ml = new ArrayList<Integer>();
        for (Moment x : moments) if (x.likes.contains(u.uid)) ml.add(x.pid);
        m.put("liked_moments", ml);
        List<String> ds = new ArrayList<String>();
        for (Draw d : draws.values()) if (d.uid == u.uid) ds.add(d.sn + ":" + d.prize + ":" + d.name + ":" + d.phone);
        m.put("prizes", ds);
        m.put("mail_sent", mailResets.containsKey(u.email));
        return m;
    }

    synchronized Map<String, Map<String, String>> devices() {
        Map<String, Map<String, String>> m = new LinkedHashMap<String, Map<String, String>>();
        for (Device d : devices.values()) {
            Map<String, String> x = new LinkedHashMap<String, String>();
            x.put("last_heartbeat", d.lastHeartbeat);
            x.put("heartbeats", String.valueOf(d.heartbeats));
            x.put("push_client_id", d.pushClient);
            x.put("location_client_id", d.locationClient);
            x.put("phone_model", d.phoneModel);
            x.put("last_login", d.lastLogin);
            x.put("floor", d.floor);
            x.put("x", d.x);
            x.put("y", d.y);
            x.put("major", d.major);
            m.put(d.deviceno, x);
        }
        return m;
    }

    // ================================================================ helpers

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static boolean toggle(Set<Integer> set, int id) {
        if (set.remove(id)) return false;
        set.add(id);
        return true;
    }

    private boolean visited(User u, int exhibit) {
        if (u == null) return false;
        for (Visit v : visits) if (v.uid == u.uid && v.exhibit == exhibit) return true;
        return false;
    }

    int likes(JsonObject e) {
        int n = i(e, "like");
        for (User u : users.values()) if (u.likes.contains(i(e, "id"))) n++;
        return n;
    }

    int hallLikes(JsonObject h) {
        int n = i(h, "like");
        for (User u : users.values()) if (u.hallLikes.contains(i(h, "id"))) n++;
        return n;
    }

    private List<JsonObject> byLikes(Collection<JsonObject> items, final boolean hall) {
        List<JsonObject> l = new ArrayList<JsonObject>(items);
        Collections.sort(l, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return hall ? hallLikes(b) - hallLikes(a) : likes(b) - likes(a);
            }
        });
        return l;
    }

    JsonObject cabinetOf(JsonObject e) {
        JsonObject c = cabinets.get(i(e, "cab"));
        return c == null ? new JsonObject() : c;
    }

    int hallOf(JsonObject e) {
        return i(cabinetOf(e), "hall");
    }

    List<JsonObject> hallExhibits(int hall) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject e : exhibits.values()) if (hallOf(e) == hall) l.add(e);
        return l;
    }

    List<JsonObject> cabinetExhibits(int cab) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject e : exhibits.values()) if (i(e, "cab") == cab) l.add(e);
        return l;
    }

    static List<String> knowIds(JsonObject e) {
        List<String> l = new ArrayList<String>();
        for (String k : s(e, "know").split("\\+")) if (!k.trim().isEmpty()) l.add(k.trim());
        if (l.isEmpty()) l.add("E" + s(e, "id"));
        return l;
    }

    String avatar(User u) {
        return u == null || u.avatar.isEmpty() ? s(data, "default_avatar") : u.avatar;
    }

    static String img(JsonObject item) {
        JsonArray a = arr(item, "imgs");
        return a.size() > 0 ? a.get(0).getAsString() : s(item, "img");
    }

    private static void index(Map<Integer, JsonObject> m, JsonArray a, String key) {
        for (JsonObject x : objects(a)) m.put(i(x, key), x);
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : a) if (e.isJsonObject()) l.add(e.getAsJsonObject());
        return l;
    }

    static JsonObject obj(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    static String s(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
    }

    static int i(JsonObject o, String k) {
        try {
            return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsInt() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double d(JsonObject o, String k) {
        try {
            return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsDouble() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<Integer> ints(JsonObject o, String k) {
        List<Integer> l = new ArrayList<Integer>();
        for (JsonElement e : arr(o, k)) l.add(e.getAsInt());
        return l;
    }

    static List<String> strings(JsonObject o, String k) {
        List<String> l = new ArrayList<String>();
        for (JsonElement e : arr(o, k)) l.add(e.getAsString());
        return l;
    }

    /** A JSON object from key/value pairs (String, Number, Boolean or JsonElement values). */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            String key = (String) kv[k];
            Object v = kv[k + 1];
            if (v instanceof JsonElement) o.add(key, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(key, (Number) v);
            else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
            else o.addProperty(key, v == null ? "" : v.toString());
        }
        return o;
    }
}
