// Stand-in of the app's server (stubs/server): not the real one, a small in-memory replacement for tests and local runs.
package com.gallalio.zuoke.wencheka.stubs.server;

import com.gallalio.zuoke.wencheka.stubs.server.Server.Part;
import com.gallalio.zuoke.wencheka.stubs.server.Server.Req;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.gallalio.zuoke.wencheka.stubs.server.Json.obj;

/**
 * Stand-in of the app's server: its data, in memory and seeded from seed.json, and every endpoint of WCKCustom.
 * Type-3 endpoints answer an object with resp_code, type-4 endpoints a bare array (empty past the end).
 */
final class Api {
    static final int PAGE = 15;
    static final long SMS_TTL = Long.getLong("server.sms.ttl", 600) * 1000, SMS_WAIT = Long.getLong("server.sms.cooldown", 60) * 1000;
    static final long LOGIN_WAIT = Long.getLong("server.login.wait", 3) * 1000, TOKEN_TTL = 30 * 60 * 1000;
    static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    static final Pattern IMG = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    static final Pattern FID = Pattern.compile("\\b(?:file-id|fid)\\s*=\\s*[\"']?(\\d+)", Pattern.CASE_INSENSITIVE);
    static final SecureRandom RND = new SecureRandom();
    static final Map<String, Object> SEED = seed();
    static final Map<Integer, String> BRANDS = new TreeMap<>();
    static final Map<Integer, Map<String, Object>> MODELS = new LinkedHashMap<>();
    static final Map<Integer, Object[]> REGIONS = new LinkedHashMap<>();

    static {
        for (Map<String, Object> b : maps(SEED.get("brands"))) {
            BRANDS.put(num(b.get("id")), (String) b.get("name"));
            for (Map<String, Object> m : maps(b.get("models"))) MODELS.put(num(m.get("id")), obj("model_id", num(m.get("id")),
                    "model_name", m.get("name"), "model_brief", m.get("brief"), "brand", num(b.get("id"))));
        }
        for (Map<String, Object> p : maps(SEED.get("regions"))) {
            REGIONS.put(num(p.get("id")), new Object[]{p.get("name"), 0});
            for (Map<String, Object> c : maps(p.get("cities"))) REGIONS.put(num(c.get("id")), new Object[]{c.get("name"), num(p.get("id"))});
        }
    }

    static final class User {
        int uid, sex = 1, region = -1;
        Integer avatar;
        String phone, pass, nick, email = "", workUnit, birthday, brief, province, city;
        long time = System.currentTimeMillis();
    }

    /** A question (q), answer (a), article/share (z) or comment (c); ids are shared by all four. */
    static final class Post {
        char kind;
        int id, uid, brand, model, category, status, read, parent, reply;
        Integer vid;
        String title = "", body = "";
        long time = System.currentTimeMillis();
    }

    static final class Msg {
        int id, to, type, detail, attach, from;
        String title, message;
        boolean read;
        long time = System.currentTimeMillis();
    }

    static final class FileRec {
        int id, uid, w, h;
        String name, mime, md5;
        byte[] data;
        final Map<String, byte[]> scaled = new HashMap<>();
    }

    /** kind: fu follow user, fq follow question, p1/p2/p3 praise and f1/f2/f3 favourite (comment/article/answer), iv invited. */
    record Rel(String kind, int uid, int target, long time) {
    }

    record Tok(int uid, boolean video, long expires) {
    }

    record Sms(String code, long sent, long expires) {
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final List<Rel> rels = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final Map<Integer, FileRec> files = new HashMap<>();
    final Map<String, Tok> tokens = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, Integer> sessions = new HashMap<>(), devices = new HashMap<>();
    final Map<Integer, Integer> userDevice = new HashMap<>();
    final Map<String, Long> loginFail = new HashMap<>();
    final List<Map<String, Object>> reports = new ArrayList<>(), feedback = new ArrayList<>();
    int nextUid = 1, nextPost = 1, nextMsg = 1, nextFile = 1, nextDevice = 1;

    Api() {
        List<User> su = new ArrayList<>();
        for (Map<String, Object> m : maps(SEED.get("users"))) {
            User u = newUser((String) m.get("phone"), (String) m.get("password"));
            u.nick = (String) m.get("nick_name");
            u.sex = num(m.get("sex"));
            u.region = num(m.get("region"));
            u.workUnit = (String) m.get("work_unit");
            u.brief = (String) m.get("brief");
            su.add(u);
        }
        for (Map<String, Object> m : maps(SEED.get("questions"))) {
            Post q = post('q', su.get(num(m.get("user"))).uid, 0, m);
            q.status = Boolean.TRUE.equals(m.get("resolved")) ? 1 : 0;
            for (Map<String, Object> a : maps(m.get("answers"))) seedComments(post('a', su.get(num(a.get("user"))).uid, q.id, a), a, su);
        }
        for (Map<String, Object> m : maps(SEED.get("articles"))) seedComments(post('z', su.get(num(m.get("user"))).uid, 0, m), m, su);
    }

    private void seedComments(Post target, Map<String, Object> m, List<User> su) {
        for (Map<String, Object> c : maps(m.get("comments"))) comment(su.get(num(c.get("user"))).uid, target, null, (String) c.get("content"));
    }

    // ---------------------------------------------------------------- seed and small helpers

    @SuppressWarnings("unchecked")
    private static Map<String, Object> seed() {
        try (InputStream in = Api.class.getResourceAsStream("/seed.json")) {
            return (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(Object o) {
        return o == null ? List.of() : (List<Map<String, Object>>) o;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    static int num(Object o) {
        return o == null ? 0 : ((Number) o).intValue();
    }

    static Map<String, Object> code(int c, Object... kv) {
        Map<String, Object> m = obj(kv);
        Map<String, Object> out = obj("resp_code", c);
        out.putAll(m);
        return out;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String hash(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(byte[] b) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String token() {
        byte[] b = new byte[16];
        RND.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String phone(String s) {
        return s == null ? null : s.replaceAll("\\D", "");
    }

    static <T> List<T> page(List<T> l, Req r) {
        Integer o = r.i("offset");
        int from = Math.min(o == null || o < 0 ? 0 : o, l.size());
        return new ArrayList<>(l.subList(from, Math.min(from + PAGE, l.size())));
    }

    String smsCode(String phone) {
        Sms s = sms.get(phone(phone));
        return s == null || s.expires < now() ? null : s.code;
    }

    boolean smsOk(String phone, String code) {
        Sms s = sms.get(phone);
        return s != null && s.expires >= now() && s.code.equals(code);
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    Post post(Integer id, String kinds) {
        Post p = id == null ? null : posts.get(id);
        return p != null && kinds.indexOf(p.kind) >= 0 ? p : null;
    }

    List<Post> posts(Predicate<Post> f) {
        List<Post> l = new ArrayList<>();
        for (Post p : posts.values()) if (f.test(p)) l.add(p);
        Collections.reverse(l);
        return l;
    }

    boolean has(String kind, Integer uid, int target) {
        if (uid == null) return false;
        for (Rel x : rels) if (x.kind.equals(kind) && x.uid == uid && x.target == target) return true;
        return false;
    }

    int count(String kind, int target) {
        int n = 0;
        for (Rel x : rels) if (x.kind.equals(kind) && x.target == target) n++;
        return n;
    }

    /** Adds or removes a relation; true when it changed. */
    boolean rel(String kind, int uid, int target, boolean add) {
        if (has(kind, uid, target) == add) return false;
        if (add) rels.add(new Rel(kind, uid, target, now()));
        else rels.removeIf(x -> x.kind.equals(kind) && x.uid == uid && x.target == target);
        return true;
    }

    /** Relations of a kind, newest first, filtered. */
    List<Rel> rels(Predicate<Rel> f) {
        List<Rel> l = new ArrayList<>();
        for (Rel x : rels) if (f.test(x)) l.add(x);
        Collections.reverse(l);
        return l;
    }

    int children(Post p, char kind) {
        int n = 0;
        for (Post x : posts.values()) if (x.kind == kind && x.parent == p.id) n++;
        return n;
    }

    // ---------------------------------------------------------------- making things

    User newUser(String phone, String pass) {
        User u = new User();
        u.uid = nextUid++;
        u.phone = phone;
        u.pass = hash(pass);
        u.nick = "车友" + phone.substring(phone.length() - 4);
        users.put(u.uid, u);
        Map<String, Object> welcome = map(SEED.get("welcome"));
        message(u.uid, 2, 0, 0, 0, (String) welcome.get("title"), (String) welcome.get("body"));
        return u;
    }

    Post post(char kind, int uid, int parent, Map<String, Object> m) {
        Post p = new Post();
        p.kind = kind;
        p.id = nextPost++;
        p.uid = uid;
        p.parent = parent;
        if (m != null) {
            p.title = m.get("title") == null ? "" : (String) m.get("title");
            p.body = html((String) (m.containsKey("content") ? m.get("content") : m.get("description")));
            p.brand = num(m.get("brand"));
            p.model = num(m.get("model"));
            p.category = num(m.get("category"));
        }
        posts.put(p.id, p);
        Post q = posts.get(parent);
        if (kind == 'a' && q.uid != uid) message(q.uid, 3, 3, uid, p.id, q.title, text(p.body, 60));
        return p;
    }

    Post comment(int uid, Post target, Post reply, String content) {
        Post c = post('c', uid, target.id, null);
        c.body = html(content);
        c.reply = reply == null ? 0 : reply.id;
        if (reply != null && reply.uid != uid) message(reply.uid, 3, 1, uid, target.id, text(reply.body, 30), text(c.body, 60));
        if (target.uid != uid && (reply == null || reply.uid != target.uid)) {
            if (target.kind == 'a') message(target.uid, 3, 2, uid, target.id, posts.get(target.parent).title, text(c.body, 60));
            else message(target.uid, 3, 6, uid, target.id, target.title, text(c.body, 60));
        }
        return c;
    }

    /** Stores a message and pushes it to the device of its receiver (MQTT topic wencheka/<deviceID>). */
    void message(int to, int type, int detail, int from, int attach, String title, String message) {
        Msg m = new Msg();
        m.id = nextMsg++;
        m.to = to;
        m.type = type;
        m.detail = detail;
        m.from = from;
        m.attach = attach;
        m.title = title;
        m.message = message;
        msgs.add(m);
        Integer dev = userDevice.get(to);
        if (dev != null) Server.publish("wencheka/" + dev, Json.write(msgJson(m, new Req())));
    }

    // ---------------------------------------------------------------- html content

    /** App text to stored html: line breaks to &lt;br /&gt;, "&amp;ltbr &amp;gt" to a shown "&lt;br /&gt;", images to &lt;img fid="N" /&gt;. */
    String html(String text) {
        if (text == null) return "";
        StringBuilder b = new StringBuilder();
        Matcher m = IMG.matcher(text);
        int last = 0;
        while (m.find()) {
            b.append(esc(text.substring(last, m.start())));
            Matcher f = FID.matcher(m.group());
            if (f.find() && files.containsKey(Integer.valueOf(f.group(1)))) b.append("<img fid=\"").append(f.group(1)).append("\" />");
            last = m.end();
        }
        return b.append(esc(text.substring(last))).toString().trim().replaceAll("^(<br />)+|(<br />)+$", "");
    }

    static String esc(String s) {
        return s.replace("&ltbr &gt", "\u0000").replace("<br />", "\n").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\u0000", "&lt;br /&gt;").replace("\r\n", "\n").replace("\n", "<br />");
    }

    /** Stored html as the app reads it: each image carries small (its URL), ratio (width/height) and fid. */
    String render(String html, Req r, boolean src) {
        Matcher m = FID.matcher(html);
        StringBuilder b = new StringBuilder();
        int last = 0;
        Matcher img = IMG.matcher(html);
        while (img.find()) {
            b.append(html, last, img.start());
            m.reset(img.group());
            if (m.find()) {
                FileRec f = files.get(Integer.valueOf(m.group(1)));
                String url = r.fileUrl("files/" + f.id);
                b.append("<img ").append(src ? "src=\"" + url + "\" " : "").append("small=\"").append(url).append("\" ratio=\"")
                        .append(String.format(Locale.ROOT, "%.3f", f.h == 0 ? 1.0 : (double) f.w / f.h)).append("\" fid=\"").append(f.id).append("\" />");
            }
            last = img.end();
        }
        return b.append(html.substring(last)).toString();
    }

    /** Plain text of stored html, cut to max characters (0: whole). */
    static String text(String html, int max) {
        String t = html.replace("<br />", " ").replaceAll("(?i)<img[^>]*>", "[图片]").replaceAll("<[^>]*>", "")
                .replace("&lt;", "<").replace("&gt;", ">").trim();
        return max > 0 && t.length() > max ? t.substring(0, max) + "…" : t;
    }

    static String em(String text, String key) {
        return text.replaceAll("(?i)" + Pattern.quote(key), "<em>$0</em>");
    }

    static String excerpt(String html, String key) {
        String t = text(html, 0);
        int at = t.toLowerCase(Locale.ROOT).indexOf(key.toLowerCase(Locale.ROOT));
        int from = Math.max(0, at - 20);
        String cut = t.substring(from, Math.min(t.length(), from + 100));
        return em((from > 0 ? "…" : "") + cut, key);
    }

    // ---------------------------------------------------------------- JSON shapes

    Map<String, Object> avatar(User u, Req r) {
        if (u.avatar == null) return null;
        String base = "files/" + u.avatar;
        return obj("big", r.fileUrl(base), "middle", r.fileUrl(base + "/middle"), "small", r.fileUrl(base + "/small"));
    }

    Map<String, Object> user(int uid, Req r) {
        User u = users.get(uid);
        return obj("uid", u.uid, "nick_name", u.nick, "avatar", avatar(u, r));
    }

    static Map<String, Object> brand(int id) {
        return BRANDS.containsKey(id) ? obj("brand_id", id, "brand_name", BRANDS.get(id)) : null;
    }

    static Map<String, Object> model(int id, boolean detail) {
        Map<String, Object> m = MODELS.get(id);
        if (m != null) return obj("model_id", id, "model_name", m.get("model_name"));
        return detail ? obj("model_id", 0, "model_name", "综合车型") : null;
    }

    Map<String, Object> video(Post z, Req r) {
        return z.vid == null ? null : obj("vid", z.vid, "thumb", null, "url", r.fileUrl("files/" + z.vid));
    }

    Map<String, Object> question(Post q, Req r) {
        return obj("type", "2", "id", q.id, "qid", q.id, "uid", q.uid, "title", q.title, "description", text(q.body, 100),
                "focus", count("fq", q.id), "answer", children(q, 'a'), "read", q.read, "status", q.status, "category", q.category,
                "brand", brand(q.brand), "model", model(q.model, false), "time", q.time / 1000, "user", user(q.uid, r));
    }

    Map<String, Object> article(Post z, Req r) {
        return obj("type", "1", "id", z.id, "zid", z.id, "uid", z.uid, "title", z.title, "content", text(z.body, 100),
                "category", z.category, "brand", brand(z.brand), "model", model(z.model, false), "favorites", count("f2", z.id),
                "comments", children(z, 'c'), "praise", count("p2", z.id), "read", z.read, "status", z.status, "time", z.time / 1000,
                "user", user(z.uid, r), "video", video(z, r));
    }

    Map<String, Object> answer(Post a, Req r) {
        Post q = posts.get(a.parent);
        return obj("aid", a.id, "content", text(a.body, 100), "favorites", count("f3", a.id), "comments", children(a, 'c'),
                "read", a.read, "praise", count("p3", a.id), "time", a.time / 1000, "user", user(a.uid, r),
                "question", obj("qid", q.id, "title", q.title));
    }

    Map<String, Object> commentJson(Post c, Req r, boolean chain) {
        Map<String, Object> m = obj("cid", c.id, "content", text(c.body, 0), "time", c.time / 1000, "praise", count("p1", c.id),
                "is_praised", has("p1", r.uid, c.id) ? "1" : "0", "is_faved", has("f1", r.uid, c.id) ? "1" : "0",
                "commentor", user(c.uid, r), "context", null);
        if (chain && c.reply != 0) {
            List<Object> ctx = new ArrayList<>();
            for (Post p = posts.get(c.reply); p != null; p = p.reply == 0 ? null : posts.get(p.reply)) ctx.add(commentJson(p, r, false));
            m.put("context", ctx);
        }
        return m;
    }

    Map<String, Object> msgJson(Msg m, Req r) {
        return obj("id", m.id, "type", m.type, "time", m.time / 1000, "detail_type", m.detail, "is_read", m.read ? "1" : "0",
                "attach_id", m.attach, "title", m.title == null ? "" : m.title, "message", m.message == null ? "" : m.message, "sender", m.from == 0 ? null : user(m.from, r));
    }

    Map<String, Object> region(int id) {
        Object[] g = REGIONS.get(id);
        if (g == null) return obj("region_id", -1, "region_name", "未设置", "province_name", "");
        Object[] p = REGIONS.get((Integer) g[1]);
        return obj("region_id", id, "region_name", g[0], "province_name", p == null ? g[0] : p[0]);
    }

    // ---------------------------------------------------------------- routing

    Object call(String path, Req r) {
        String sid = r.cookies.get("WCKSESSID");
        r.uid = sid == null ? null : sessions.get(sid);
        if (r.uid == null && PROTECTED.contains(path)) return code(-1, "message", "未登录");
        return switch (path) {
            case "users/register" -> register(r);
            case "users/get_valid_number" -> validNumber(r);
            case "users/test_valid_number" -> r.p("phone") == null || r.p("valid_num") == null ? code(-2) : code(smsOk(phone(r.p("phone")), r.p("valid_num")) ? 1 : 0);
            case "users/repeat_phone" -> repeatPhone(r);
            case "users/login" -> login(r);
            case "users/is_login" -> isLogin(r);
            case "users/logout" -> logout(r);
            case "users/user_info" -> userInfo(r);
            case "users/edit_profile" -> editProfile(r);
            case "users/modify_password" -> modifyPassword(r);
            case "users/reset_password" -> resetPassword(r);
            case "users/attention_operation" -> attention(r);
            case "users/praise_operation", "users/fav_operation" -> praiseFav(r, path.contains("praise") ? "p" : "f");
            case "users/add_comment" -> addComment(r);
            case "users/report" -> report(r);
            case "users/invite" -> invite(r);
            case "comments/comment_list" -> commentList(r);
            case "upload/get_upload_server" -> uploadServer(r);
            case "upload/image", "upload/video" -> upload(r, path.endsWith("video"));
            case "upload/edit_avatar" -> editAvatar(r);
            case "car_brand/brand_detail" -> brandDetail(r);
            case "questions/detail" -> questionDetail(r);
            case "questions/answer_list" -> post(r.i("qid"), "q") == null ? code(-3) : code(0, "total_list", answerList(post(r.i("qid"), "q"), r));
            case "questions/add", "questions/edit", "articles/add", "articles/edit" -> addEdit(r, path.startsWith("q") ? 'q' : 'z', path.endsWith("edit"));
            case "questions/has_answer" -> hasAnswer(r);
            case "questions/add_answer" -> addAnswer(r);
            case "questions/set_resolved" -> setResolved(r);
            case "answers/edit" -> editAnswer(r);
            case "answers/detail" -> answerDetail(r);
            case "articles/detail" -> articleDetail(r);
            case "misc/feedback" -> feedback(r);
            case "misc/app" -> app(r);
            case "misc/check_test" -> checkTest(r);
            case "misc/regist_device" -> registDevice(r);
            default -> list(path, r);
        };
    }

    static final List<String> PROTECTED = List.of("users/user_info", "users/edit_profile", "users/modify_password",
            "users/attention_operation", "users/praise_operation", "users/fav_operation", "users/add_comment", "users/report",
            "users/invite", "comments/comment_list", "upload/get_upload_server", "upload/edit_avatar", "questions/detail",
            "questions/answer_list", "questions/add", "questions/edit", "questions/has_answer", "questions/add_answer",
            "questions/set_resolved", "answers/edit", "answers/detail", "articles/add", "articles/edit", "articles/detail");

    // ---------------------------------------------------------------- accounts

    Object register(Req r) {
        String phone = phone(r.p("phone")), code = r.p("valid_num"), pass = r.raw("password"), nick = r.p("nick_name");
        if (phone == null || code == null || pass == null || pass.length() < 4) return code(-2);
        if (!PHONE.matcher(phone).matches()) return code(-3);
        if (byPhone(phone) != null) return code(-6);
        if (!smsOk(phone, code)) return code(-4);
        if (nick != null && nick.length() > 16) return code(-5);
        sms.remove(phone);
        User u = newUser(phone, pass);
        if (nick != null) u.nick = nick;
        return code(0, "uid", u.uid);
    }

    Object validNumber(Req r) {
        String phone = phone(r.p("phone"));
        if (phone == null || !PHONE.matcher(phone).matches()) return code(-3);
        Sms s = sms.get(phone);
        if (s != null && now() - s.sent < SMS_WAIT) return code(-1);
        s = new Sms(String.format("%06d", RND.nextInt(1_000_000)), now(), now() + SMS_TTL);
        sms.put(phone, s);
        Server.log("SMS to " + phone + ": 您的问车咖验证码是 " + s.code + "，" + SMS_TTL / 60000 + " 分钟内有效。");
        return code(0);
    }

    Object repeatPhone(Req r) {
        String phone = phone(r.p("phone"));
        if (phone == null || !PHONE.matcher(phone).matches()) return code(-3);
        return code(byPhone(phone) == null ? 0 : 1);
    }

    Object login(Req r) {
        String id = phone(r.p("login_id")), pass = r.raw("password");
        if (id == null || pass == null) return code(-4);
        Long fail = loginFail.get(id);
        if (fail != null && now() - fail < LOGIN_WAIT) return code(-1);
        User u = byPhone(id);
        if (u == null || !u.pass.equals(hash(pass))) {
            loginFail.put(id, now());
            return code(u == null ? -2 : -3);
        }
        loginFail.remove(id);
        if (r.p("province") != null && !"unknown".equals(r.p("province"))) u.province = r.p("province");
        if (r.p("city") != null && !"unknown".equals(r.p("city"))) u.city = r.p("city");
        String sid = token();
        sessions.put(sid, u.uid);
        r.setCookie("WCKSESSID", sid, 30);
        r.uid = u.uid;
        Integer dev = devices.get(r.cookies.get("WCKDEVICE"));
        if (dev == null) dev = r.i("device_id");
        if (dev != null && devices.containsValue(dev)) bind(u.uid, dev);
        return code(0, "info", obj("user_id", u.uid, "nick_name", u.nick, "avatar", avatar(u, r)));
    }

    Object isLogin(Req r) {
        if (r.uid == null) return code(-1);
        User u = users.get(r.uid);
        return code(0, "user", obj("user_id", u.uid, "nick_name", u.nick, "avatar", avatar(u, r)));
    }

    Object logout(Req r) {
        Integer uid = r.cookies.get("WCKSESSID") == null ? null : sessions.remove(r.cookies.get("WCKSESSID"));
        if (uid != null) userDevice.remove(uid);
        r.setCookie("WCKSESSID", "", 0);
        return code(0);
    }

    Object userInfo(Req r) {
        Integer id = r.p("uid") == null ? r.uid : r.i("uid");
        User u = id == null ? null : users.get(id);
        if (u == null) return code(-3);
        Map<String, Object> m = obj("uid", u.uid, "user_id", u.uid, "nick_name", u.nick, "avatar", avatar(u, r), "sex", u.sex,
                "region", region(u.region), "work_unit", u.workUnit, "brief", u.brief, "birthday", u.birthday,
                "fans", count("fu", u.uid), "focus", rels(x -> x.kind.equals("fu") && x.uid == u.uid).size(),
                "answers", posts(p -> p.kind == 'a' && p.uid == u.uid).size(), "questions", posts(p -> p.kind == 'q' && p.uid == u.uid).size());
        if (u.uid == r.uid) {
            m.put("phone", u.phone);
            m.put("email", u.email);
        } else {
            m.put("is_attention", has("fu", r.uid, u.uid) ? "1" : "0");
        }
        return code(0, "user", m);
    }

    Object editProfile(Req r) {
        User u = users.get(r.uid);
        String nick = r.raw("nick_name"), work = r.raw("work_unit"), email = r.raw("email"), bday = r.p("birthday"), brief = r.raw("brief"), sex = r.p("sex");
        Integer region = r.i("region");
        if (nick == null && work == null && email == null && bday == null && brief == null && sex == null && r.p("region") == null) return code(-2);
        if (nick != null && (nick.trim().isEmpty() || nick.trim().length() > 16) || work != null && work.length() > 50
                || email != null && !email.trim().isEmpty() && !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
                || brief != null && brief.length() > 200 || sex != null && !sex.matches("[01]")
                || r.p("region") != null && (region == null || !REGIONS.containsKey(region))) return code(-3);
        if (bday != null) {
            try {
                LocalDate d = LocalDate.parse(bday.length() > 10 ? bday.substring(0, 10) : bday, DateTimeFormatter.ofPattern("y-M-d"));
                if (d.isAfter(LocalDate.now())) return code(-3);
                u.birthday = d.toString();
            } catch (Exception e) {
                return code(-3);
            }
        }
        if (nick != null) u.nick = nick.trim();
        if (work != null) u.workUnit = work.trim();
        if (email != null) u.email = email.trim();
        if (brief != null) u.brief = brief.trim();
        if (sex != null) u.sex = Integer.parseInt(sex);
        if (region != null) u.region = region;
        return code(0);
    }

    Object modifyPassword(Req r) {
        User u = users.get(r.uid);
        String o = r.raw("old_pass"), n = r.raw("new_pass");
        if (o == null || n == null || n.length() < 4 || n.equals(o)) return code(-2);
        if (!u.pass.equals(hash(o))) return code(-3);
        u.pass = hash(n);
        return code(0);
    }

    Object resetPassword(Req r) {
        String phone = phone(r.p("phone")), pass = r.raw("password");
        if (phone == null || r.p("valid_num") == null || pass == null || pass.length() < 4) return code(-2);
        User u = byPhone(phone);
        if (u == null) return code(-4);
        if (!smsOk(phone, r.p("valid_num"))) return code(-3);
        sms.remove(phone);
        u.pass = hash(pass);
        return code(0);
    }

    // ---------------------------------------------------------------- operations

    Object attention(Req r) {
        String op = r.p("operation");
        Integer type = r.i("type"), target = r.i("target");
        if (!"add".equals(op) && !"cancel".equals(op) || type == null || target == null || type != 1 && type != 2) return code(-2);
        boolean add = op.equals("add");
        if (type == 1) {
            if (!users.containsKey(target)) return code(-3);
            if (target.equals(r.uid)) return code(-4);
            if (rel("fu", r.uid, target, add) && add) message(target, 1, 9, r.uid, r.uid, null, null);
        } else {
            Post q = post(target, "q");
            if (q == null) return code(-3);
            if (rel("fq", r.uid, q.id, add) && add && q.uid != r.uid) message(q.uid, 1, 8, r.uid, q.id, q.title, null);
        }
        return code(0);
    }

    Object praiseFav(Req r, String what) {
        String op = r.p("operation");
        Integer type = r.i("type");
        if (!"add".equals(op) && !"cancel".equals(op) || type == null || type < 1 || type > 3) return code(-2);
        Post p = post(r.i("target"), type == 1 ? "c" : type == 2 ? "z" : "a");
        if (p == null) return code(-3);
        if (rel(what + type, r.uid, p.id, op.equals("add")) && op.equals("add") && what.equals("p") && p.uid != r.uid) {
            if (type == 1) message(p.uid, 3, 5, r.uid, p.id, null, text(p.body, 30));
            else if (type == 2) message(p.uid, 3, 7, r.uid, p.id, p.title, null);
            else message(p.uid, 3, 4, r.uid, p.id, posts.get(p.parent).title, null);
        }
        return code(0, "count", count(what + type, p.id));
    }

    Object addComment(Req r) {
        String content = r.p("content");
        Post reply = post(r.i("cid"), "c");
        Post target = post(r.i("target"), "azc");
        if (target == null && reply != null) target = posts.get(reply.parent);
        if (target != null && target.kind == 'c') {
            reply = target;
            target = posts.get(target.parent);
        }
        if (content == null || content.length() > 500 || target == null) return code(-2);
        return code(0, "detail", commentJson(comment(r.uid, target, reply, content), r, true));
    }

    Object commentList(Req r) {
        Post t = post(r.i("target"), "az");
        if (t == null) return code(-2);
        Integer begin = r.i("begin_id");
        List<Object> l = new ArrayList<>();
        for (Post c : posts(p -> p.kind == 'c' && p.parent == t.id && (begin == null || p.id < begin))) {
            if (l.size() == PAGE) break;
            l.add(commentJson(c, r, true));
        }
        return code(0, "total_list", l);
    }

    Object report(Req r) {
        Integer type = r.i("target_type"), target = r.i("target"), rtype = r.i("rtype");
        if (type == null || target == null || rtype == null || rtype < 0 || rtype > 6 || rtype == 0 && r.p("description") == null) return code(-2);
        if (post(target, type == 1 ? "c" : type == 2 ? "zq" : type == 3 ? "a" : "") == null) return code(-3);
        reports.add(obj("uid", r.uid, "target_type", type, "target", target, "rtype", rtype, "description", r.p("description"), "time", now() / 1000));
        Server.log("report " + reports.get(reports.size() - 1));
        return code(0);
    }

    Object invite(Req r) {
        Post q = post(r.i("qid"), "q");
        List<Integer> who = new ArrayList<>();
        if (r.p("user_id") != null) for (String s : r.p("user_id").split("[;,\\s]+")) if (s.matches("\\d+") && users.containsKey(Integer.valueOf(s))) who.add(Integer.valueOf(s));
        who.remove(r.uid);
        if (who.isEmpty()) return code(-2);
        if (q == null) return code(-3);
        for (int uid : who) if (rel("iv", uid, q.id, true)) message(uid, 4, 1, r.uid, q.id, q.title, null);
        return code(0);
    }

    // ---------------------------------------------------------------- uploads

    Map<String, Object> uploadConfig(boolean video) {
        return map(map(SEED.get("upload")).get(video ? "video" : "image"));
    }

    Object uploadServer(Req r) {
        boolean video = "video".equals(r.p("type"));
        String t = token();
        tokens.put(t, new Tok(r.uid, video, now() + TOKEN_TTL));
        Map<String, Object> c = uploadConfig(video);
        return code(0, "server", r.httpsUrl("upload/" + (video ? "video" : "image")), "token", t,
                "configs", obj("maxSize", c.get("maxSize"), "types", c.get("types")));
    }

    static String mime(byte[] d, String name) {
        String head = new String(d, 0, Math.min(d.length, 16), StandardCharsets.ISO_8859_1);
        if (head.startsWith("\u00ff\u00d8\u00ff")) return "image/jpeg";
        if (head.startsWith("\u0089PNG")) return "image/png";
        if (head.startsWith("GIF8")) return "image/gif";
        if (head.startsWith("BM")) return "image/bmp";
        if (head.startsWith("RIFF") && head.startsWith("WEBP", 8)) return "image/webp";
        if (head.startsWith("ftyp", 4)) return head.startsWith("qt", 8) ? "video/quicktime" : head.startsWith("3g", 8) ? "video/3gpp" : "video/mp4";
        String n = name.toLowerCase(Locale.ROOT);
        return n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".3gp") ? "video/3gpp" : n.endsWith(".mov") ? "video/quicktime" : "application/octet-stream";
    }

    Object upload(Req r, boolean video) {
        Tok t = tokens.get(r.p("token"));
        if (t == null || t.expires < now() || t.video != video) return code(-2, "message", "token");
        List<Part> parts = new ArrayList<>();
        for (Part p : r.files) if (p.name().startsWith("file_upload")) parts.add(p);
        if (parts.isEmpty()) return code(-3, "message", "no file");
        Map<String, Object> c = uploadConfig(video);
        List<Object> result = new ArrayList<>();
        boolean bad = false;
        for (Part p : parts) {
            String mime = mime(p.data(), p.filename()), md5 = md5(p.data());
            String err = p.data().length == 0 ? "3" : p.data().length > num(c.get("maxSize")) ? "1" : !((List<?>) c.get("types")).contains(mime) ? "2" : "0";
            Map<String, Object> save = obj("md5", md5);
            if (err.equals("0")) {
                FileRec f = new FileRec();
                f.id = nextFile++;
                f.uid = t.uid;
                f.name = p.filename();
                f.mime = mime;
                f.md5 = md5;
                f.data = p.data();
                int[] wh = mime.startsWith("image/") ? Server.size(f.data) : null;
                if (wh != null) {
                    f.w = wh[0];
                    f.h = wh[1];
                }
                files.put(f.id, f);
                save = obj("file_id", f.id, "md5", md5, "mime", mime, "size", f.data.length, "url", r.fileUrl("files/" + f.id));
            }
            bad |= !err.equals("0");
            result.add(obj("error", err, "original_name", p.filename(), "save", save));
        }
        if (video) return bad ? code(-1, "result", result.get(0)) : code(0, "result", result.get(0));
        return bad && parts.get(0).name().equals("file_upload") ? code(-1, "result", result) : code(0, "result", result);
    }

    Object editAvatar(Req r) {
        Tok t = tokens.get(r.p("token"));
        if (t == null || t.expires < now() || t.uid != r.uid) return code(-2);
        FileRec f = r.i("file_id") == null ? null : files.get(r.i("file_id"));
        if (f == null || f.uid != r.uid || !f.mime.startsWith("image/")) return code(-3);
        User u = users.get(r.uid);
        u.avatar = f.id;
        return code(0, "avatars", avatar(u, r));
    }

    /** files/&lt;id&gt;[/middle|/small]: an uploaded file (images scaled to 160 or 80 pixels). */
    Object[] file(String path) {
        String[] s = path.split("/");
        FileRec f = s.length > 1 && s[1].matches("\\d+") ? files.get(Integer.valueOf(s[1])) : null;
        if (f == null) return null;
        String size = s.length > 2 ? s[2] : "big";
        if (!f.mime.startsWith("image/") || !size.matches("middle|small")) return new Object[]{f.mime, f.data};
        byte[] b = f.scaled.computeIfAbsent(size, k -> Server.scale(f.data, k.equals("middle") ? 160 : 80));
        return new Object[]{b == f.data ? f.mime : "image/png", b};
    }

    /** static/logo/&lt;brand&gt;_&lt;size&gt;.png, static/emotion/&lt;id&gt;.png, static/app/wencheka_&lt;version&gt;.apk */
    Object[] staticFile(String path) {
        Matcher m;
        if ((m = Pattern.compile("static/logo/(\\d+)_(big|middle|small)\\.png").matcher(path)).matches() && BRANDS.containsKey(Integer.valueOf(m.group(1)))) {
            int id = Integer.parseInt(m.group(1));
            return new Object[]{"image/png", Server.png(m.group(2).equals("big") ? 120 : m.group(2).equals("middle") ? 80 : 40, String.format("#%06x", BRANDS.get(id).hashCode() & 0x7f7f7f))};
        }
        if ((m = Pattern.compile("static/emotion/(\\d+)\\.png").matcher(path)).matches()) {
            for (Map<String, Object> e : maps(SEED.get("emotions"))) if (num(e.get("id")) == Integer.parseInt(m.group(1))) return new Object[]{"image/png", Server.png(48, (String) e.get("color"))};
        }
        String v = (String) map(SEED.get("app")).get("version");
        if (path.equals("static/app/wencheka_" + v + ".apk")) return new Object[]{"application/vnd.android.package-archive", Server.apk(v)};
        return null;
    }

    /** static/agreement/*.html and share/question|answer|article/&lt;id&gt; pages. */
    String page(String path, Req r) {
        String title, body;
        String[] s = path.split("/");
        if (path.startsWith("static/agreement/")) {
            Map<String, Object> a = map(map(SEED.get("agreements")).get(s[s.length - 1]));
            if (a == null) return null;
            title = (String) a.get("title");
            body = (String) a.get("body");
        } else {
            Post p = s.length == 3 && s[2].matches("\\d+") ? post(Integer.valueOf(s[2]), s[1].equals("question") ? "q" : s[1].equals("answer") ? "a" : s[1].equals("article") ? "z" : "") : null;
            if (p == null) return null;
            title = p.kind == 'a' ? posts.get(p.parent).title : p.title;
            body = "<p>" + users.get(p.uid).nick + "</p><div>" + render(p.body, r, true) + "</div>"
                    + (p.kind == 'q' ? "<p>" + children(p, 'a') + " 个回答</p>" : "") + (p.vid != null ? "<video controls src=\"" + r.fileUrl("files/" + p.vid) + "\"></video>" : "");
        }
        String t = title.replace("<", "&lt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + t
                + "</title></head><body><h3>" + t + "</h3>" + body + "<p>问车咖</p></body></html>";
    }

    // ---------------------------------------------------------------- questions, answers, articles

    Object brandDetail(Req r) {
        Integer b = r.i("brand_id");
        if (b == null || !BRANDS.containsKey(b)) return code(-3);
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> m : MODELS.values()) if (num(m.get("brand")) == b) l.add(obj("model_id", m.get("model_id"), "model_name", m.get("model_name"), "model_brief", m.get("model_brief")));
        return code(0, "carmodel", l);
    }

    Object questionDetail(Req r) {
        Post q = post(r.i("qid"), "q");
        if (q == null) return code(-3);
        q.read++;
        Map<String, Object> m = question(q, r);
        m.put("description", render(q.body, r, false));
        m.put("brand", brand(q.brand) == null ? obj("brand_id", 0, "brand_name", "") : brand(q.brand));
        m.put("model", model(q.model, true));
        m.put("is_attention", has("fq", r.uid, q.id));
        return code(0, "result", m);
    }

    List<Object> answerList(Post q, Req r) {
        List<Post> l = posts(p -> p.kind == 'a' && p.parent == q.id);
        l.sort(Comparator.comparingInt((Post a) -> -count("p3", a.id)).thenComparingInt(a -> a.id));
        List<Object> out = new ArrayList<>();
        for (Post a : page(l, r)) out.add(answer(a, r));
        return out;
    }

    /** questions/add|edit and articles/add|edit: title, brand, model ("0" none), category 1-8, description or content, vid. */
    Object addEdit(Req r, char kind, boolean edit) {
        Post p = null;
        if (edit) {
            p = post(r.i("id"), String.valueOf(kind));
            if (p == null) return code(-3);
            if (p.uid != r.uid) return code(-4);
        }
        String title = r.p("title"), body = r.raw(kind == 'q' && r.raw("description") != null ? "description" : "content"), vid = r.p("vid");
        Integer brand = r.i("brand"), model = r.p("model") == null ? Integer.valueOf(0) : r.i("model"), cat = r.i("category");
        if (!edit && (title == null || brand == null || cat == null)) return code(-2);
        if (title != null && title.length() > 60 || r.p("brand") != null && (brand == null || brand != 0 && !BRANDS.containsKey(brand))
                || model == null || model != 0 && !MODELS.containsKey(model)
                || r.p("category") != null && (cat == null || cat < 1 || cat > 8)) return code(-2);
        int b = brand != null ? brand : p.brand;
        if (model != 0 && num(MODELS.get(model).get("brand")) != b) return code(-2);
        FileRec v = null;
        if (kind == 'z' && vid != null && !vid.equals("unknown")) {
            v = vid.matches("\\d+") ? files.get(Integer.valueOf(vid)) : null;
            if (v == null || !v.mime.startsWith("video/") || v.uid != r.uid) return code(-2);
        }
        if (p == null) p = post(kind, r.uid, 0, null);
        if (title != null) p.title = title;
        if (body != null) p.body = html(body);
        if (brand != null) p.brand = brand;
        if (r.p("model") != null || !edit) p.model = model;
        if (cat != null) p.category = cat;
        if (v != null) p.vid = v.id;
        return code(0, "id", p.id, kind == 'q' ? "qid" : "zid", p.id);
    }

    Post mine(Post q, int uid) {
        for (Post a : posts.values()) if (a.kind == 'a' && a.parent == q.id && a.uid == uid) return a;
        return null;
    }

    Object hasAnswer(Req r) {
        Post q = post(r.i("qid"), "q");
        if (q == null) return code(-3);
        Post a = mine(q, r.uid);
        if (a == null) return code(0, "action", "0", "detail", null);
        String action = children(a, 'c') == 0 && count("p3", a.id) == 0 ? "1" : "2";
        return code(0, "action", action, "detail", obj("aid", a.id, "content", render(a.body, r, false)));
    }

    Object addAnswer(Req r) {
        Post q = post(r.i("qid"), "q");
        if (q == null) return code(-3);
        String body = html(r.raw("content"));
        if (body.isEmpty()) return code(-2);
        Post a = mine(q, r.uid);
        if (a != null) {
            a.body = a.body + "<br />" + body;
            return code(0, "aid", a.id);
        }
        return code(0, "aid", post('a', r.uid, q.id, obj("content", r.raw("content"))).id);
    }

    Object setResolved(Req r) {
        Post q = post(r.i("qid"), "q");
        if (q == null) return code(-3);
        if (q.uid != r.uid) return code(-4);
        q.status = 1;
        return code(0);
    }

    Object editAnswer(Req r) {
        Post a = post(r.i("aid"), "a");
        if (a == null) return code(-3);
        if (a.uid != r.uid) return code(-4);
        String body = html(r.raw("content"));
        if (body.isEmpty()) return code(-2);
        a.body = body;
        return code(0, "aid", a.id);
    }

    Object answerDetail(Req r) {
        Post a = post(r.i("aid"), "a");
        if (a == null) return code(-3);
        a.read++;
        Map<String, Object> m = answer(a, r);
        m.put("content", render(a.body, r, false));
        m.put("is_praise", has("p3", r.uid, a.id) ? "1" : "0");
        m.put("is_favorite", has("f3", r.uid, a.id) ? "1" : "0");
        return code(0, "info", m);
    }

    Object articleDetail(Req r) {
        Post z = post(r.i("zid"), "z");
        if (z == null) return code(-3);
        z.read++;
        Map<String, Object> m = article(z, r);
        m.put("content", render(z.body, r, false));
        m.put("brand", brand(z.brand) == null ? obj("brand_id", 0, "brand_name", "") : brand(z.brand));
        m.put("model", model(z.model, true));
        m.put("is_praise", has("p2", r.uid, z.id) ? "1" : "0");
        m.put("is_favorite", has("f2", r.uid, z.id) ? "1" : "0");
        return code(0, "detail", m);
    }

    // ---------------------------------------------------------------- type-4 lists

    List<Object> list(String path, Req r) {
        List<Object> out = new ArrayList<>();
        String key = r.p("key");
        Integer uid = r.p("uid") != null ? r.i("uid") : r.uid;
        switch (path) {
            case "recommendation/question_list" -> {
                for (Post q : page(posts(p -> p.kind == 'q' && (r.p("resolved") == null || (p.status != 0 ? "1" : "0").equals(r.p("resolved")))), r)) out.add(question(q, r));
            }
            case "recommendation/composite", "recommendation/category_list" -> {
                Integer cat = r.i("category");
                for (Post p : page(posts(p -> (p.kind == 'q' || p.kind == 'z') && (path.endsWith("composite") || cat != null && p.category == cat)), r))
                    out.add(p.kind == 'q' ? question(p, r) : article(p, r));
            }
            case "recommendation/articles_list" -> {
                for (Post z : page(posts(p -> p.kind == 'z' && (r.p("video") == null || (p.vid != null ? "1" : "0").equals(r.p("video")))), r)) out.add(article(z, r));
            }
            case "recommendation/hot_answers" -> {
                List<Post> l = posts(p -> p.kind == 'a');
                l.sort(Comparator.comparingInt((Post a) -> -count("p3", a.id)));
                for (Post a : page(l, r)) out.add(answer(a, r));
            }
            case "search/mixed", "search/questions", "search/articles" -> {
                if (key == null) return out;
                String kinds = path.endsWith("mixed") ? "qz" : path.endsWith("questions") ? "q" : "z";
                String k = key.toLowerCase(Locale.ROOT);
                for (Post p : page(posts(p -> kinds.indexOf(p.kind) >= 0 && (p.title + " " + text(p.body, 0)).toLowerCase(Locale.ROOT).contains(k)), r)) {
                    Map<String, Object> m = p.kind == 'q' ? question(p, r) : article(p, r);
                    m.put("title", em(p.title, key));
                    m.put(p.kind == 'q' ? "description" : "content", excerpt(p.body, key));
                    if (m.get("brand") == null) m.put("brand", obj("brand_id", 0, "brand_name", ""));
                    out.add(m);
                }
            }
            case "search/user" -> {
                if (key == null) return out;
                for (User u : page(new ArrayList<>(users.values()).stream().filter(u -> (r.uid == null || u.uid != r.uid) && (u.nick.toLowerCase(Locale.ROOT)
                        .contains(key.toLowerCase(Locale.ROOT)) || u.phone.equals(key))).toList(), r)) {
                    Map<String, Object> m = user(u.uid, r);
                    m.put("attention", has("fu", r.uid, u.uid) ? 1 : 0);
                    out.add(m);
                }
            }
            case "users/fav_list" -> {
                for (Rel x : page(rels(x -> x.kind.matches("f[123]") && x.uid == (r.uid == null ? -1 : r.uid)), r)) {
                    Post p = posts.get(x.target);
                    Map<String, Object> m = obj("type", x.kind.charAt(1) - '0');
                    if (p.kind == 'c') m.putAll(obj("cid", p.id, "commentor", user(p.uid, r), "content", text(p.body, 100)));
                    else if (p.kind == 'z') m.putAll(obj("zid", p.id, "user", user(p.uid, r), "title", p.title, "video", video(p, r)));
                    else m.putAll(obj("aid", p.id, "user", user(p.uid, r), "content", text(p.body, 100), "question", obj("qid", p.parent, "title", posts.get(p.parent).title)));
                    out.add(m);
                }
            }
            case "users/focus" -> {
                if (uid == null) return out;
                boolean qs = "2".equals(r.p("type"));
                for (Rel x : page(rels(x -> x.kind.equals(qs ? "fq" : "fu") && x.uid == uid), r)) {
                    if (qs) {
                        Post q = posts.get(x.target);
                        out.add(obj("type", 2, "qid", q.id, "title", q.title, "description", text(q.body, 100)));
                    } else {
                        Map<String, Object> m = user(x.target, r);
                        m.put("type", 1);
                        out.add(m);
                    }
                }
            }
            case "users/fans" -> {
                if (uid == null) return out;
                for (Rel x : page(rels(x -> x.kind.equals("fu") && x.target == uid), r)) {
                    Map<String, Object> m = user(x.uid, r);
                    m.put("attention", has("fu", r.uid, x.uid) ? 1 : 0);
                    out.add(m);
                }
            }
            case "users/answer_list", "users/question_list", "users/article_list" -> {
                if (uid == null) return out;
                char kind = path.contains("answer") ? 'a' : path.contains("question") ? 'q' : 'z';
                for (Post p : page(posts(p -> p.kind == kind && p.uid == uid), r)) out.add(kind == 'a' ? answer(p, r) : kind == 'q' ? question(p, r) : article(p, r));
            }
            case "message/get_message" -> {
                if (r.uid == null) return out;
                List<Msg> l = new ArrayList<>();
                for (Msg m : msgs) if (m.to == r.uid && String.valueOf(m.type).equals(r.p("type"))) l.add(0, m);
                for (Msg m : page(l, r)) {
                    out.add(msgJson(m, r));
                    m.read = true;
                }
            }
            case "car_brand/brand_list" -> {
                for (Map.Entry<Integer, String> b : BRANDS.entrySet()) {
                    String base = "static/logo/" + b.getKey() + "_";
                    out.add(obj("brand_id", b.getKey(), "brand_name", b.getValue(), "logos", obj("big", r.fileUrl(base + "big.png"),
                            "middle", r.fileUrl(base + "middle.png"), "small", r.fileUrl(base + "small.png"))));
                }
            }
            case "misc/emotions_list" -> {
                for (Map<String, Object> e : maps(SEED.get("emotions"))) out.add(obj("emotion_id", e.get("id"), "tag", e.get("tag"),
                        "description", e.get("description"), "type", e.get("type"), "img", r.fileUrl("static/emotion/" + e.get("id") + ".png")));
            }
            case "misc/random_test" -> {
                Map<String, Object> quiz = map(SEED.get("quiz"));
                List<Map<String, Object>> qs = new ArrayList<>(maps(quiz.get("questions")));
                Collections.shuffle(qs, RND);
                for (Map<String, Object> q : qs.subList(0, Math.min(num(quiz.get("count")), qs.size())))
                    out.add(obj("id", q.get("id"), "question", q.get("question"), "selects", q.get("selects")));
            }
            case "misc/city" -> {
                Integer parent = r.p("parent_region") == null ? Integer.valueOf(0) : r.i("parent_region");
                for (Map.Entry<Integer, Object[]> e : REGIONS.entrySet()) if (e.getValue()[1].equals(parent)) out.add(obj("region_id", e.getKey(), "region_name", e.getValue()[0]));
            }
            default -> {
                return null;
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- messages and misc

    Object feedback(Req r) {
        Object user = r.uid != null ? r.uid : r.p("user_id");
        if (r.p("system_error") != null) {
            try {
                for (Map<String, Object> e : maps(Json.parse(r.p("system_error"))))
                    feedback.add(obj("user_id", user, "device_id", r.p("device_id"), "system_error", e.get("attach"), "time_stamp", e.get("time_stamp")));
            } catch (RuntimeException e) {
                return code(-2);
            }
        } else if (r.p("content") != null) {
            feedback.add(obj("user_id", user, "content", r.p("content"), "time", now() / 1000));
        } else {
            return code(-2);
        }
        Server.log("feedback " + feedback.get(feedback.size() - 1));
        return code(0);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    Object app(Req r) {
        Map<String, Object> a = map(SEED.get("app"));
        String v = (String) a.get("version");
        if (r.p("version") != null && compareVersions(v, r.p("version")) <= 0) return code(1, "message", "已是最新版本");
        return code(0, "app", obj("version", v, "note", a.get("note"), "release_time", a.get("release_time"),
                "size", Server.apk(v).length, "download_url", r.fileUrl("static/app/wencheka_" + v + ".apk")));
    }

    Object checkTest(Req r) {
        Map<String, Object> quiz = map(SEED.get("quiz"));
        List<Map<String, Object>> given;
        try {
            given = maps(Json.parse(r.p("answer_list") == null ? "" : r.p("answer_list")));
        } catch (RuntimeException e) {
            return code(-2);
        }
        if (given.isEmpty()) return code(-2);
        int right = 0;
        for (Map<String, Object> g : given) {
            for (Map<String, Object> q : maps(quiz.get("questions"))) {
                if (String.valueOf(q.get("id")).equals(String.valueOf(g.get("id"))) && String.valueOf(g.get("answer")).replaceAll("[,\\s]", "")
                        .equalsIgnoreCase((String) q.get("answer"))) right++;
            }
        }
        int total = Math.max(given.size(), num(quiz.get("count"))), score = Math.round(100f * right / total);
        return code(0, "passed", score >= num(quiz.get("pass")) ? "1" : "0", "score", score);
    }

    Object registDevice(Req r) {
        String serial = r.p("serial_num");
        if (serial == null) return code(-1);
        for (String k : new String[]{"type", "system", "screen_width", "screen_height"}) if (r.p(k) != null && !r.p(k).matches("-?\\d+")) return code(-3);
        Integer id = devices.computeIfAbsent(serial, s -> nextDevice++);
        r.setCookie("WCKDEVICE", serial, 3650);
        if (r.uid != null) bind(r.uid, id);
        return code(0, "device_id", id);
    }

    /** Pushes for this user go to this device, and no other user's go there any more. */
    void bind(int uid, int device) {
        userDevice.values().removeIf(d -> d == device);
        userDevice.put(uid, device);
    }
}
