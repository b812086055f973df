// Stand-in for the training platform's API server (which cannot be had): a small working replacement
// written from the app's callers (MainNavConfig.ApiRequestRegistry, AppConfig, HttpUtils, FileUploader and
// the screens that read the replies), not from the maker's code. Plain JDK HTTP server on 127.0.0.1;
// its data comes from portal-data.txt (class path) and lives in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public final class PortalServer {
    private static final Set<String> FILE_KEYS = new HashSet<>(Arrays.asList("Photo", "Logo", "PicFile",
            "File", "FileUrl", "PicUrl", "VideoPic", "VideoFile", "Video"));
    private static final String[] STATUS = { "未知", "未学", "在学", "已学" };
    private static final int PAGE_SIZE = 10;
    private static volatile String lastCode = "";

    private final Map<String, List<Map<String, String>>> db = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    /** Starts a server on 127.0.0.1 at port (0 = any free port); getPort() tells which. */
    public static PortalServer start(int port) throws IOException {
        PortalServer s = new PortalServer();
        s.load();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        PortalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Portal stand-in listening on " + s.getBaseUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the system property study.server, e.g. "http://127.0.0.1:PORT/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS verification code (or reset password) the server issued. */
    public static String lastCode() {
        return lastCode;
    }

    // ---- data ----

    private void load() throws IOException {
        InputStream in = PortalServer.class.getResourceAsStream("portal-data.txt");
        for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            int sp = line.indexOf(' ');
            Map<String, String> rec = new LinkedHashMap<>();
            for (String kv : line.substring(sp + 1).split("\\|")) {
                int eq = kv.indexOf('=');
                String v = kv.substring(eq + 1);
                if (v.matches("@[+-]?\\d+.*")) {
                    int end = v.indexOf(' ') < 0 ? v.length() : v.indexOf(' ');
                    v = day(Integer.parseInt(v.substring(1, end).replace("+", ""))) + v.substring(end);
                }
                rec.put(kv.substring(0, eq), v);
            }
            t(line.substring(0, sp)).add(rec);
        }
        in.close();
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private List<Map<String, String>> t(String kind) {
        List<Map<String, String>> l = db.get(kind);
        if (l == null) db.put(kind, l = new ArrayList<>());
        return l;
    }

    private List<Map<String, String>> where(String kind, String... kv) {
        List<Map<String, String>> out = new ArrayList<>();
        outer:
        for (Map<String, String> rec : t(kind)) {
            for (int i = 0; i < kv.length; i += 2) {
                if (!kv[i + 1].equals(rec.get(kv[i]))) continue outer;
            }
            out.add(rec);
        }
        return out;
    }

    private Map<String, String> find(String kind, String... kv) {
        List<Map<String, String>> l = where(kind, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    private Map<String, String> add(String kind, String... kv) {
        int id = 0;
        for (Map<String, String> rec : t(kind)) id = Math.max(id, i(rec, "ID"));
        Map<String, String> rec = new LinkedHashMap<>();
        rec.put("ID", String.valueOf(id + 1));
        for (int i = 0; i < kv.length; i += 2) rec.put(kv[i], kv[i + 1]);
        t(kind).add(rec);
        return rec;
    }

    private static double num(String v) {
        try {
            return Double.parseDouble(v);
        } catch (Exception e) {
            return 0;
        }
    }

    private static int i(Map<String, String> rec, String key) {
        return rec == null ? 0 : (int) num(rec.get(key));
    }

    private static double d(Map<String, String> rec, String key) {
        return num(rec.get(key));
    }

    private static Map<String, Object> o(Object... kv) {
        return add(new LinkedHashMap<>(), kv);
    }

    private static Map<String, Object> add(Map<String, Object> m, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The named fields of a record (those it has); file names become URLs under /files/. */
    private static Map<String, Object> pick(Map<String, String> rec, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) {
            String v = rec.get(k);
            if (v == null) continue;
            m.put(k, FILE_KEYS.contains(k) && !v.isEmpty() && !v.contains("://") ? "~/files/" + v : v);
        }
        return m;
    }

    private static List<Map<String, Object>> picks(List<Map<String, String>> recs, String... keys) {
        return map(recs, rec -> pick(rec, keys));
    }

    private static <T> List<Map<String, Object>> map(Collection<T> l, Function<T, Map<String, Object>> f) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (T x : l) {
            Map<String, Object> m = f.apply(x);
            if (m != null) out.add(m);
        }
        return out;
    }

    private String code(int length, String chars) {
        StringBuilder b = new StringBuilder();
        for (int n = 0; n < length; n++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    // ---- JSON ----

    private static void json(StringBuilder b, Object v) {
        if (v instanceof Map || v instanceof Collection) {
            boolean map = v instanceof Map;
            b.append(map ? '{' : '[');
            for (Object x : map ? ((Map<?, ?>) v).entrySet() : (Collection<?>) v) {
                if (b.charAt(b.length() - 1) != (map ? '{' : '[')) b.append(',');
                if (map) json(b, ((Map.Entry<?, ?>) x).getKey() + "\u0000");
                json(map ? b.append(':') : b, map ? ((Map.Entry<?, ?>) x).getValue() : x);
            }
            b.append(map ? '}' : ']');
            return;
        }
        String s = v == null ? "" : v.toString();
        // Keys (marked with \0) and text stay strings; plain numbers and true/false go out bare.
        if (s.matches("-?(0|[1-9]\\d{0,8})(\\.\\d+)?|true|false")) {
            b.append(s);
        } else {
            b.append('"');
            for (char c : s.replace("\u0000", "").toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    // ---- HTTP ----

    /** A failed call: success false, the code, the message shown to the user. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final class Req {
        final Map<String, String> p = new HashMap<>();
        byte[] file;
        String msg = "ok";

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int num(String k) {
            return (int) PortalServer.num(get(k));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            Req q = new Req();
            parse(q, ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) multipart(q, body, type.substring(type.indexOf("boundary=") + 9));
            else parse(q, new String(body, StandardCharsets.UTF_8));
            if (path.startsWith("/files/")) {
                String name = path.substring(7);
                byte[] data = media(name);
                send(ex, 200, mime(name), data);
            } else if (path.startsWith("/apk/") && path.endsWith(".json")) {
                send(ex, 200, "application/json", text(o(), Collections.singletonList(picks(t("version"),
                        "verCode", "verName", "apkname").get(0)), host));
            } else if (path.startsWith("/apk/")) {
                send(ex, 200, "application/vnd.android.package-archive", "stand-in apk".getBytes());
            } else if (path.startsWith("/mob/web/")) {
                String page;
                synchronized (this) {
                    page = web(path.substring(9), q);
                }
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/api/") || path.startsWith("/mob/api/")) {
                String action = path.substring(9);
                Map<String, Object> reply;
                synchronized (this) {
                    reply = o("success", true, "code", 0, "msg", "", "data", "");
                    try {
                        Object data = call(action, q);
                        reply.put("msg", q.msg);
                        reply.put("data", data);
                        // Some screens read data fields from the top level: they go there too.
                        if (data instanceof Map) {
                            for (Map.Entry<String, Object> e : ((Map<String, Object>) data).entrySet()) {
                                if (!reply.containsKey(e.getKey())) reply.put(e.getKey(), e.getValue());
                            }
                        }
                    } catch (Fail f) {
                        reply = o("success", false, "code", f.code, "msg", f.getMessage(), "data", "");
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", text(reply, null, host));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] text(Map<String, Object> obj, Object arr, String host) {
        StringBuilder b = new StringBuilder();
        json(b, arr != null ? arr : obj);
        return b.toString().replace("~/", host).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static void parse(Req q, String query) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String piece : query.split("&")) {
            int eq = piece.indexOf('=');
            if (eq > 0) q.p.put(piece.substring(0, eq), URLDecoder.decode(piece.substring(eq + 1), "UTF-8"));
        }
    }

    /** Reads the one file part FileUploader sends (and any plain fields). */
    private static void multipart(Req q, byte[] body, String boundary) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (head < 0 || nameAt < 0 || nameAt > head) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, head).contains("filename=")) {
                q.file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                q.p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    // ---- endpoints ----

    private Map<String, String> user(Req q) {
        Integer id = sessions.get(q.get("_sessionid"));
        if (id == null) throw new Fail(1001, "登录已过期,请重新登录!");
        Map<String, String> u = find("user", "ID", String.valueOf(id));
        u.put("LastDT", now());
        return u;
    }

    private Object call(String action, Req q) {
        switch (action) {
            case "user!login.action": return login(q);
            case "user!loginsms.action": return loginSms(q);
            case "user!pwdfind.action": return pwdFind(q);
            default:
                Map<String, String> u = user(q);
                return data(action, q, u, u.get("ID"));
        }
    }

    private Map<String, Object> session(Map<String, String> u, Req q, String msg) {
        String sid = code(32, "0123456789abcdef");
        sessions.put(sid, i(u, "ID"));
        u.put("LastDT", now());
        q.msg = msg;
        Map<String, Object> m = pick(u, "ID", "Username", "Mobile", "Name", "Study", "School");
        m.put("SessionID", sid);
        return m;
    }

    private Object login(Req q) {
        Map<String, String> u = find("user", "Username", q.get("username"));
        if (u == null) u = find("user", "Mobile", q.get("username"));
        if (u == null) throw new Fail(1, "用户名或密码错误!");
        if (!u.get("UserLock").isEmpty()) throw new Fail(2, "帐号已锁定,请联系管理员解锁!");
        if (!u.get("Password").equals(q.p.get("password"))) {
            int wrong = i(u, "Wrong") + 1;
            u.put("Wrong", String.valueOf(wrong));
            if (wrong >= 5) u.put("UserLock", now());
            throw new Fail(1, "用户名或密码错误!");
        }
        u.put("Wrong", "0");
        return session(u, q, "登录成功!");
    }

    private String sendSms(Req q) {
        Map<String, String> u = find("user", "Mobile", q.get("mobile"));
        if (u == null) throw new Fail(1, "该手机号未注册!");
        lastCode = code(6, "0123456789");
        smsCodes.put(u.get("Mobile"), lastCode);
        return done(q, "验证码已发送,请注意查收!");
    }

    private Map<String, String> checkSms(Req q) {
        Map<String, String> u = find("user", "Mobile", q.get("mobile"));
        if (u == null || q.get("code").isEmpty() || !q.get("code").equals(smsCodes.get(u.get("Mobile")))) {
            throw new Fail(1, "验证码错误!");
        }
        smsCodes.remove(u.get("Mobile"));
        return u;
    }

    private Object loginSms(Req q) {
        if (q.num("step") == 0) return sendSms(q);
        Map<String, String> u = checkSms(q);
        if (!u.get("UserLock").isEmpty()) throw new Fail(2, "帐号已锁定,请联系管理员解锁!");
        return session(u, q, "登录成功!");
    }

    private Object pwdFind(Req q) {
        if (q.num("step") == 0) return sendSms(q);
        Map<String, String> u = checkSms(q);
        lastCode = code(6, "0123456789");
        u.put("Password", lastCode);
        return done(q, "新密码已通过短信发送,请注意查收!");
    }

    /** Lists page by page (page from 1, pagesize default 10). */
    private static <T> List<T> page(List<T> all, Req q) {
        int size = q.num("pagesize") > 0 ? q.num("pagesize") : PAGE_SIZE;
        int from = (Math.max(q.num("page"), 1) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static Predicate<Map<String, String>> keyword(Req q, String... keys) {
        String k = q.get("skey");
        return rec -> k.isEmpty() || Arrays.stream(keys).anyMatch(key -> String.valueOf(rec.get(key)).contains(k));
    }

    private static List<Map<String, String>> filter(List<Map<String, String>> l, Predicate<Map<String, String>> p) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> rec : l) if (p.test(rec)) out.add(rec);
        return out;
    }

    private static List<Map<String, String>> sortDesc(List<Map<String, String>> l, String key) {
        List<Map<String, String>> out = new ArrayList<>(l);
        out.sort((a, b) -> key.equals("Hot") ? Double.compare(d(b, key), d(a, key)) : b.get(key).compareTo(a.get(key)));
        return out;
    }

    private static <T> List<T> top(List<T> l, int n) {
        return l.subList(0, Math.min(n, l.size()));
    }

    private static Map<String, Object> rows(Object rows, Object... extra) {
        Map<String, Object> m = o(extra);
        m.put("rows", rows);
        return m;
    }

    // -- study progress: a video is learnt when watched for 90% of its length --

    private int videoStatus(String uid, Map<String, String> v) {
        Map<String, String> r = find("record", "User", uid, "Video", v.get("ID"));
        if (r == null) return 1;
        return i(r, "Len") >= d(v, "TimeLength") * 60 * 0.9 ? 3 : 2;
    }

    private int lessonStatus(String uid, Map<String, String> lesson) {
        int done = 0, started = 0;
        List<Map<String, String>> videos = where("video", "Lesson", lesson.get("ID"));
        for (Map<String, String> v : videos) {
            int s = videoStatus(uid, v);
            if (s == 3) done++;
            if (s > 1) started++;
        }
        return !videos.isEmpty() && done == videos.size() ? 3 : started > 0 ? 2 : 1;
    }

    private Map<String, Object> lessonRow(String uid, Map<String, String> l) {
        Map<String, Object> m = pick(l, "ID", "Title", "Logo", "PubDate", "Source", "TimeLength", "LessonTime",
                "CreditHour", "FormatType", "LearnType", "Content");
        m.put("LearnStatus", lessonStatus(uid, l));
        return m;
    }

    /** Rows of a special topic or an online training: the videos of each lesson (the client adds the headings),
     *  each with its share of the lesson's credit, as the client sums the rows' credit for the total. */
    private List<Map<String, Object>> courseRows(String uid, Collection<String> lessonIds) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String lid : lessonIds) {
            Map<String, String> l = find("lesson", "ID", lid);
            if (l == null) continue;
            List<Map<String, String>> videos = where("video", "Lesson", lid);
            for (Map<String, String> v : videos) {
                int vs = videoStatus(uid, v);
                rows.add(o("CourseID", lid, "CourseTitle", l.get("Title"), "CreditHour", d(l, "CreditHour") / videos.size(),
                        "VideoId", v.get("ID"), "VideoPic", "~/files/" + l.get("Logo"), "VideoTitle", v.get("Title"),
                        "VideoContent", v.get("Content"), "VideoFile", "~/files/" + v.get("File"),
                        "VideoLen", v.get("TimeLength"), "ThreeScreen", v.get("ThreeScreen"), "LearnStatus", vs,
                        "LearnPosition", i(find("record", "User", uid, "Video", v.get("ID")), "Len"),
                        "LearnText", STATUS[vs]));
            }
        }
        return rows;
    }

    /** A video by its ID, or the first video of a lesson by the lesson's ID. */
    private Map<String, String> video(String id) {
        Map<String, String> v = find("video", "ID", id);
        if (v == null) {
            List<Map<String, String>> l = where("video", "Lesson", id);
            if (!l.isEmpty()) v = l.get(0);
        }
        if (v == null) throw new Fail(1, "课件不存在!");
        return v;
    }

    private double credits(String uid, String year) {
        double sum = 0;
        for (Map<String, String> c : where("credit", "User", uid, "Year", year)) sum += d(c, "CreditHour");
        if (year.equals(day(0).substring(0, 4))) {
            for (Map<String, String> l : t("lesson")) if (lessonStatus(uid, l) == 3) sum += d(l, "CreditHour");
        }
        return sum;
    }

    private List<Map<String, Object>> creditRows(String uid) {
        TreeSet<String> years = new TreeSet<>(Collections.reverseOrder());
        years.add(day(0).substring(0, 4));
        for (Map<String, String> c : where("credit", "User", uid)) years.add(c.get("Year"));
        List<Map<String, Object>> rows = new ArrayList<>();
        int n = 0;
        for (String y : years) {
            double c = credits(uid, y);
            if (c > 0) rows.add(o("ID", ++n, "Year", y, "CreditHour", String.valueOf(c)));
        }
        return rows;
    }

    private double studyHours(String uid) {
        double h = d(find("user", "ID", uid), "Online");
        for (Map<String, String> r : where("record", "User", uid)) h += i(r, "Len") / 3600.0;
        return Math.round(h * 10) / 10.0;
    }

    // -- training classes --

    /** The record of a kind with this ID, or a failed call with msg. */
    private Map<String, String> must(String kind, String id, String msg) {
        Map<String, String> rec = find(kind, "ID", id);
        if (rec == null) throw new Fail(1, msg);
        return rec;
    }

    private Map<String, String> train(String id) {
        return must("train", id, "培训班不存在!");
    }

    private Map<String, String> sessionRec(String id) {
        return must("session", id, "课程不存在!");
    }

    private boolean isTeacher(String trainId, String uid) {
        return find("member", "Train", trainId, "User", uid, "Teacher", "1") != null;
    }

    private Map<String, String> teacherSession(Req q, String uid) {
        Map<String, String> s = sessionRec(q.get("courseid"));
        requireTeacher(s.get("Train"), uid);
        return s;
    }

    private void requireTeacher(String trainId, String uid) {
        if (!isTeacher(trainId, uid)) throw new Fail(2, "您不是该班班主任!");
    }

    private Map<String, String> signOf(String sid, String uid) {
        return find("sign", "Session", sid, "User", uid);
    }

    private Map<String, String> leaveOf(String sid, String uid) {
        return find("leave", "Session", sid, "User", uid);
    }

    private Map<String, Object> userRow(Map<String, String> m) {
        Map<String, String> u = find("user", "ID", m.get("User"));
        boolean jkm = !where("jkm", "User", u.get("ID")).isEmpty();
        return o("ID", m.get("ID"), "UserID", u.get("ID"), "Name", u.get("Name"), "Sex", u.get("Gender"),
                "Photo", "~/files/" + u.get("Photo"), "Job", u.get("PaJob"), "Link", u.get("Mobile"),
                "TrainJob", m.get("TrainJob"), "En", m.get("En"), "CourseId1", m.get("Group"),
                "CourseId2", m.get("Group2"), "CourseTitle1", m.get("GroupTitle"),
                "Jkm", jkm ? "<font color='green'>已申报</font>" : "<font color='red'>未申报</font>");
    }

    private String qrcode(Map<String, String> rec) {
        String c = code(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
        rec.put("OldCode", String.valueOf(rec.get("Code")));
        rec.put("Code", c);
        return c;
    }

    private static boolean codeOk(Map<String, String> rec, String c) {
        return !c.isEmpty() && (c.equals(rec.get("Code")) || c.equals(rec.get("OldCode")));
    }

    private Map<String, Object> lessonComment(Map<String, String> c) {
        return o("ID", c.get("ID"), "CourseID", c.get("Lesson"), "CourseTitle", find("lesson", "ID", c.get("Lesson")).get("Title"),
                "Name", find("user", "ID", c.get("User")).get("Name"), "Comment", c.get("Comment"), "Caddtime", c.get("Caddtime"));
    }

    private static String done(Req q, String msg) {
        q.msg = msg;
        return "";
    }

    private static String leaveTitle(Map<String, String> s) {
        return s.get("Name") + "(" + s.get("Date") + " " + s.get("StartTime") + ")";
    }

    private Object data(String action, Req q, Map<String, String> u, String uid) {
        switch (action) {
            case "user!logout.action":
                sessions.values().removeIf(v -> v == i(u, "ID"));
                return "";
            case "user!pwdmodi.action":
                if (!u.get("Password").equals(q.p.get("password"))) throw new Fail(1, "原密码错误!");
                if (q.get("newpassword").length() < 6) throw new Fail(1, "请输入至少6位新密码!");
                u.put("Password", q.p.get("newpassword"));
                return done(q, "密码修改成功!");
            case "user!info.action": {
                Map<String, Object> m = pick(u, "Study", "School", "Photo", "Gender", "PaTreeTitle", "Positions",
                        "PaJobLevel", "PaJob", "PaArea", "PaAdminister", "Rank", "Test");
                m.put("Hour", o("Online", studyHours(uid)));
                return m;
            }
            case "user!jkm.action": {
                Map<String, Object> m = o("jkm1", "", "jkm2", "");
                for (Map<String, String> j : where("jkm", "User", uid)) {
                    m.put("jkm" + j.get("Type"), o("date", j.get("Date"), "file", "~/files/" + j.get("File")));
                }
                return m;
            }
            case "user!jkmUpload.action": {
                String type = q.get("type").equals("2") ? "2" : "1";
                String name = upload(q, "jkm/" + uid + "_" + type);
                t("jkm").removeAll(where("jkm", "User", uid, "Type", type));
                add("jkm", "User", uid, "Type", type, "File", name, "Date", now());
                return done(q, "上传成功!");
            }
            case "study!list.action": {
                int type = q.num("type");
                List<Map<String, String>> l = filter(t("lesson"), keyword(q, "Title", "Content"));
                if (type == 1) l = sortDesc(l, "Hot");
                else l = sortDesc(l, "PubDate");
                if (type == 2) l = filter(l, les -> lessonStatus(uid, les) > 1);
                return rows(map(page(l, q), les -> lessonRow(uid, les)), "total", l.size());
            }
            case "study!detail.action": {
                Map<String, String> l = find("lesson", "ID", q.get("id"));
                if (l == null) l = find("lesson", "ID", video(q.get("id")).get("Lesson"));
                Map<String, Object> m = lessonRow(uid, l);
                m.put("Favorites", false);
                m.put("rows", map(where("video", "Lesson", l.get("ID")), v -> add(pick(v, "ID", "Title", "Content",
                        "ThreeScreen", "TimeLength", "LessonTime"), "Video", "~/files/" + v.get("File"), "LearnStatus",
                        videoStatus(uid, v), "LearnPosition", i(find("record", "User", uid, "Video", v.get("ID")), "Len"))));
                return m;
            }
            case "study!detail_sfpa.action":
            case "study!detail_sfpb.action": {
                Map<String, String> v = video(q.get("studydetailid"));
                boolean a = action.contains("sfpa");
                Map<String, Object> m = pick(v, "Title", "Content", "Speaker", "SpeakerInfo", "SpeakerInformation");
                List<Map<String, String>> clips = where("clip", "Video", v.get("ID"));
                m.put("rows", map(clips, c -> add(pick(c, "Duration", a ? "PptNumber" : "-"), "Video",
                        "~/files/" + c.get("File"))));
                if (a) m.put("menu", map(clips, c -> o("Name", c.get("Name"), "Type", c.get("Type"), "Slidenum", c.get("PptNumber"))));
                return m;
            }
            case "study!record.action": {
                Map<String, String> v = video(q.get("videoid"));
                Map<String, String> r = find("record", "User", uid, "Video", v.get("ID"));
                if (r == null) r = add("record", "User", uid, "Video", v.get("ID"), "Len", "0");
                r.put("Len", String.valueOf(i(r, "Len") + Math.max(q.num("len"), 0)));
                r.put("Date", now());
                q.msg = "学习记录已保存";
                return o("LearnStatus", videoStatus(uid, v), "LearnPosition", i(r, "Len"));
            }
            case "study!speciallist.action":
                return rows(picks(page(filter(t("special"), keyword(q, "Title")), q),
                        "ID", "Title", "Content", "PicFile", "AddTime", "Summary"));
            case "study!specialdetail.action": {
                Map<String, String> s = must("special", q.get("id"), "专题不存在!");
                List<String> ids = new ArrayList<>();
                for (Map<String, String> l : where("lesson", "Special", s.get("ID"))) ids.add(l.get("ID"));
                Map<String, Object> m = pick(s, "ID", "PicFile", "Title", "Summary", "Content");
                m.put("rows", courseRows(uid, ids));
                return m;
            }
            case "study!sort.action":
                return rows(picks(page(sortDesc(t("lesson"), "Hot"), q), "ID", "Title", "Hot"));
            case "study!coursecomment.action":
            case "study!comment.action": {
                List<Map<String, String>> l = action.startsWith("study!comment") ? t("lcomment")
                        : where("lcomment", "Lesson", q.get("id"));
                return rows(map(page(sortDesc(l, "Caddtime"), q), this::lessonComment), "total", l.size());
            }
            case "study!coursecommentadd.action":
                if (find("lesson", "ID", q.get("id")) == null) throw new Fail(1, "课程不存在!");
                if (q.get("content").isEmpty()) throw new Fail(1, "请输入评论内容!");
                add("lcomment", "Lesson", q.get("id"), "User", uid, "Comment", q.get("content"), "Caddtime", now());
                return done(q, "评论成功!");
            case "train!list.action": {
                String today = day(0);
                boolean done = q.num("type") == 1;
                List<Map<String, String>> l = new ArrayList<>();
                for (Map<String, String> m : where("member", "User", uid)) {
                    Map<String, String> t = find("train", "ID", m.get("Train"));
                    if (done == (t.get("EndDate").compareTo(today) < 0) && keyword(q, "Name").test(t)) l.add(t);
                }
                l = sortDesc(l, "StartDate");
                return rows(picks(page(l, q), "ID", "Name", "StartDate", "EndDate", "TrainType", "TrainDays", "Sponsor",
                        "AssistUnit", "TrainAddress", "PicFile"), "total", l.size());
            }
            case "train!detail.action": {
                Map<String, String> t = train(q.get("id"));
                String id = t.get("ID");
                int users = where("member", "Train", id, "Teacher", "0").size();
                Map<String, Object> m = pick(t, "ID", "Name", "PicFile", "SpecialId", "StartDate", "EndDate",
                        "Sponsor", "AssistUnit", "TrainAddress");
                m.put("IsQuestion", "1".equals(t.get("IsQuestion")));
                m.put("IsTeacher", isTeacher(id, uid));
                m.put("Total", o("Course", where("session", "Train", id).size(),
                        "FileDoc", where("file", "Train", id, "Type", "1", "Status", "1").size(),
                        "FilePhoto", where("file", "Train", id, "Type", "2", "Status", "1").size(),
                        "User", users, "Comment", where("tcomment", "Train", id).size()));
                return m;
            }
            case "train!notebook.action":
                return pick(train(q.get("id")), "Intro");
            case "train!courselist.action": {
                String id = train(q.get("id")).get("ID");
                Map<String, List<Map<String, Object>>> days = new TreeMap<>();
                Map<String, Set<String>> signs = new HashMap<>();
                Map<String, Set<String>> leaves = new HashMap<>();
                for (Map<String, String> s : where("session", "Train", id)) {
                    String date = s.get("Date");
                    if (!days.containsKey(date)) {
                        days.put(date, new ArrayList<>());
                        signs.put(date, new LinkedHashSet<>());
                        leaves.put(date, new LinkedHashSet<>());
                    }
                    days.get(date).add(pick(s, "ID", "Name", "StartTime", "EndTime", "Room", "CType", "TeacherName",
                            "IsEvaluate", "IsSign", "IsSignBegin"));
                    if (signOf(s.get("ID"), uid) != null) signs.get(date).add(s.get("ID"));
                    Map<String, String> lv = leaveOf(s.get("ID"), uid);
                    if (lv != null && "1".equals(lv.get("IsPass"))) leaves.get(date).add(s.get("ID"));
                }
                return rows(map(days.keySet(), date -> o("Date", date, "Sign", String.join(",", signs.get(date)),
                        "Leave", String.join(",", leaves.get(date)), "Course", days.get(date))), "IsTeacher", isTeacher(id, uid) ? 1 : 0);
            }
            case "train!userlist.action": {
                String id = train(q.get("id")).get("ID");
                return rows(map(where("member", "Train", id), this::userRow), "IsTeacher", isTeacher(id, uid) ? 1 : 0);
            }
            case "train!userdetail.action": {
                requireTeacher(train(q.get("id")).get("ID"), uid);
                Map<String, String> s = must("user", q.get("userid"), "学员不存在!");
                return o("Name", s.get("Name"), "Gender", s.get("Gender"), "Mobile", s.get("Mobile"),
                        "Party", s.get("Party"), "Area", s.get("PaArea"), "Administer", s.get("PaAdminister"),
                        "JobLevel", s.get("PaJobLevel"), "Job", s.get("PaJob"), "PaTreeTitle", s.get("PaTreeTitle"),
                        "WorkPositions", s.get("WorkPositions"));
            }
            case "train!teacherlist.action":
                return rows(picks(where("tteacher", "Train", train(q.get("id")).get("ID")), "Name", "Sex", "Post", "Remark"));
            case "train!filelist.action":
            case "train!filelistteacher.action": {
                // Members see approved files of a type; the class teacher reviews pending photos.
                String id = train(q.get("id")).get("ID");
                boolean review = action.contains("teacher");
                if (review) requireTeacher(id, uid);
                List<Map<String, String>> l = sortDesc(where("file", "Train", id, "Type",
                        review || q.get("type").equals("2") ? "2" : "1", "Status", review ? "0" : "1"), "AddDate");
                return rows(map(page(l, q), f -> add(pick(f, "ID", "Title", "AddDate"), "FileUrl", "~/files/" + f.get("File"))),
                        "IsTeacher", isTeacher(id, uid) ? 1 : 0, "total", l.size());
            }
            case "train!fileadd.action": {
                String id = train(q.get("id")).get("ID");
                if (find("member", "Train", id, "User", uid) == null) throw new Fail(2, "您不是本班学员!");
                String name = upload(q, "train" + id + "/" + System.currentTimeMillis());
                add("file", "Train", id, "Type", "2", "Title", name.substring(name.lastIndexOf('/') + 1),
                        "File", name, "AddDate", day(0), "User", uid, "Status", isTeacher(id, uid) ? "1" : "0");
                return done(q, isTeacher(id, uid) ? "上传成功!" : "上传成功,等待班主任审核!");
            }
            case "train!commentlist.action": {
                String id = train(q.get("id")).get("ID");
                List<Map<String, String>> l = sortDesc(where("tcomment", "Train", id), "AddDate");
                return rows(map(page(l, q), c -> o("ID", c.get("ID"), "Content", c.get("Content"), "Name",
                        find("user", "ID", c.get("User")).get("Name"), "AddDate", c.get("AddDate"))),
                        "IsTeacher", isTeacher(id, uid) ? 1 : 0, "total", l.size());
            }
            case "train!commentadd.action":
                train(q.get("id"));
                if (q.get("content").isEmpty()) throw new Fail(1, "请输入留言内容!");
                add("tcomment", "Train", q.get("id"), "User", uid, "Content", q.get("content"), "AddDate", now());
                return done(q, "留言成功!");
            case "train!commentdel.action": {
                Map<String, String> c = must("tcomment", q.get("commentid"), "留言不存在!");
                if (!c.get("User").equals(uid)) requireTeacher(c.get("Train"), uid);
                t("tcomment").remove(c);
                return done(q, "删除成功!");
            }
            case "train!questionlist.action":
                return rows(picks(where("question", "Train", train(q.get("id")).get("ID")), "ID", "Title"));
            case "train!questionadd.action": {
                String id = train(q.get("trainid")).get("ID");
                if (!"1".equals(find("train", "ID", id).get("IsQuestion"))) throw new Fail(1, "分组调查已结束.");
                if (find("question", "Train", id, "ID", q.get("answer1")) == null
                        || find("question", "Train", id, "ID", q.get("answer2")) == null) throw new Fail(1, "请选择课题!");
                if (q.get("answer1").equals(q.get("answer2"))) throw new Fail(1, "志愿1和志愿2不能相同.");
                t("answer").removeAll(where("answer", "Train", id, "User", uid));
                add("answer", "Train", id, "User", uid, "Answer1", q.get("answer1"), "Answer2", q.get("answer2"));
                return done(q, "提交成功!");
            }
            case "train!leavelist.action": {
                return rows(map(where("session", "Train", train(q.get("id")).get("ID")), s -> leaveOf(s.get("ID"), uid) == null
                        ? null : add(pick(leaveOf(s.get("ID"), uid), "ID", "Reason", "IsPass"), "CourseTitle", leaveTitle(s))));
            }
            case "train!leavedel.action": {
                Map<String, String> lv = find("leave", "ID", q.get("id"), "User", uid);
                if (lv == null) throw new Fail(1, "请假记录不存在!");
                if (!"0".equals(lv.get("IsPass"))) throw new Fail(1, "已审核的请假不能撤销!");
                t("leave").remove(lv);
                return done(q, "撤销成功!");
            }
            case "train!leavecourselist.action": {
                return rows(map(where("session", "Train", train(q.get("id")).get("ID")), s -> o("ID", s.get("ID"),
                        "CourseTitle", s.get("Name"), "CourseStartTime", s.get("Date") + " " + s.get("StartTime"),
                        "Status", leaveOf(s.get("ID"), uid) == null ? -1 : i(leaveOf(s.get("ID"), uid), "IsPass"))));
            }
            case "train!leaveadd.action":
            case "train!leaveteacher.action": {
                Map<String, String> s = sessionRec(q.get("courseid"));
                boolean byTeacher = action.contains("teacher");
                String who = byTeacher ? q.get("userid") : uid;
                if (byTeacher) requireTeacher(s.get("Train"), uid);
                if (find("member", "Train", s.get("Train"), "User", who) == null) throw new Fail(1, "不是本班学员!");
                if (leaveOf(s.get("ID"), who) != null) throw new Fail(1, "该课程已请假!");
                if (q.num("type") < 1 || q.num("type") > 3) throw new Fail(1, "请选择请假类别!");
                if (q.get("reason").isEmpty()) throw new Fail(1, "请输入请假原因!");
                add("leave", "Session", s.get("ID"), "User", who, "Type", q.get("type"), "Reason", q.get("reason"),
                        "IsPass", byTeacher ? "1" : "0", "Date", now());
                return done(q, byTeacher ? "代请假成功!" : "请假申请已提交,等待审核!");
            }
            case "train!sign.action": {
                Map<String, String> s = sessionRec(q.get("courseid"));
                if (find("member", "Train", s.get("Train"), "User", uid) == null) throw new Fail(1, "您不是本班学员!");
                if (!"1".equals(s.get("IsSignBegin"))) throw new Fail(1, "签到尚未开始!");
                if (!codeOk(s, q.get("qrcode"))) throw new Fail(1, "二维码已过期,请重新扫描!");
                if (signOf(s.get("ID"), uid) != null) return done(q, "您已签到!");
                add("sign", "Session", s.get("ID"), "User", uid, "Type", "1", "Date", now());
                return done(q, "签到成功!");
            }
            case "train!signcode.action":
                return o("qrcode", qrcode(teacherSession(q, uid)));
            case "train!signbeginteacher.action":
                teacherSession(q, uid).put("IsSignBegin", "1");
                return done(q, "签到已开启!");
            case "train!signlist.action": {
                Map<String, String> s = teacherSession(q, uid);
                int type = q.num("type");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, String> m : where("member", "Train", s.get("Train"), "Teacher", "0")) {
                    Map<String, String> sg = signOf(s.get("ID"), m.get("User"));
                    Map<String, String> lv = leaveOf(s.get("ID"), m.get("User"));
                    boolean onLeave = lv != null && "1".equals(lv.get("IsPass"));
                    Map<String, String> rec = type == 1 ? sg : type == 2 ? (onLeave ? lv : null)
                            : (sg == null && !onLeave ? m : null);
                    if (rec == null) continue;
                    rows.add(add(pick(rec, "ID", "Date", "Reason"), "UserID", m.get("User"), "Name", find("user", "ID",
                            m.get("User")).get("Name"), "CourseId1", m.get("Group"), "CourseTitle1", m.get("GroupTitle")));
                    if (type == 1) rows.get(rows.size() - 1).put("Reason", new String[] { "", "正常", "补签", "迟到", "早退" }[i(sg, "Type") % 5]);
                }
                return rows(rows, "total", rows.size());
            }
            case "train!signteacher.action": {
                Map<String, String> s = teacherSession(q, uid);
                Map<String, String> sg = signOf(s.get("ID"), q.get("userid"));
                int type = q.num("type");
                if (type == 4) {
                    if (sg == null) throw new Fail(1, "该学员尚未签到!");
                    sg.put("Type", "4");
                    return done(q, "已标记早退!");
                }
                if (sg != null) throw new Fail(1, "该学员已签到!");
                if (find("member", "Train", s.get("Train"), "User", q.get("userid")) == null) throw new Fail(1, "不是本班学员!");
                add("sign", "Session", s.get("ID"), "User", q.get("userid"), "Type", type == 3 ? "3" : "2", "Date", now());
                return done(q, "补签成功!");
            }
            case "train!leaveteacherlist.action": {
                String id = train(q.get("id")).get("ID");
                requireTeacher(id, uid);
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, String> s : where("session", "Train", id)) {
                    rows.addAll(map(where("leave", "Session", s.get("ID")), lv -> {
                        Map<String, String> st = find("user", "ID", lv.get("User"));
                        Map<String, String> qu = find("question", "ID", String.valueOf(i(find("answer", "Train", id,
                                "User", st.get("ID")), "Answer1")));
                        return o("ID", lv.get("ID"), "Name", st.get("Name"), "Mobile", st.get("Mobile"),
                                "Job", st.get("PaJob"), "QuestionTitle", qu == null ? "" : qu.get("Title"),
                                "CourseName", s.get("Name"), "CourseDate", s.get("Date") + " " + s.get("StartTime"),
                                "Date", lv.get("Date"), "Reason", lv.get("Reason"), "Status", lv.get("IsPass"));
                    }));
                }
                return rows(rows, "total", rows.size());
            }
            case "train!leaveteacherverify.action": {
                Map<String, String> lv = must("leave", q.get("leaveid"), "请假记录不存在!");
                requireTeacher(sessionRec(lv.get("Session")).get("Train"), uid);
                lv.put("IsPass", q.num("status") == 1 ? "1" : "2");
                return done(q, q.num("status") == 1 ? "已通过!" : "已拒绝!");
            }
            case "train!fileverify.action": {
                Map<String, String> f = must("file", q.get("fileid"), "文件不存在!");
                requireTeacher(f.get("Train"), uid);
                if (q.num("status") == 1) f.put("Status", "1");
                else t("file").remove(f);
                return done(q, q.num("status") == 1 ? "审核通过!" : "删除成功!");
            }
            case "otherlearn!list.action":
                return o("ontrain", picks(t("ontrain"), "ID", "PicFile", "Name", "Object", "Sponsor", "StartDate", "EndDate"),
                        "subject", picks(t("subject"), "ID", "PicFile", "Name", "Sponsor", "Teacher", "StartDate", "FinishDate"));
            case "ontrain!list.action": {
                List<Map<String, String>> l = filter(t("ontrain"), keyword(q, "Name", "Object"));
                return rows(picks(page(l, q), "ID", "PicFile", "Name", "Object", "Sponsor", "AddTime", "StartDate",
                        "EndDate"), "total", l.size());
            }
            case "ontrain!detail.action": {
                Map<String, String> t = must("ontrain", q.get("id"), "培训不存在!");
                boolean in = find("enrol", "Ontrain", t.get("ID"), "User", uid) != null;
                return o("ID", t.get("ID"), "Logo", "~/files/" + t.get("PicFile"), "Title", t.get("Name"),
                        "Object", t.get("Object"), "Sponsor", t.get("Sponsor"), "StartDate", t.get("StartDate"),
                        "EndDate", t.get("EndDate"), "State", in ? "已报名" : "未报名",
                        "rows", courseRows(uid, Arrays.asList(t.get("Lessons").split(","))));
            }
            case "ontrain!useradd.action": {
                Map<String, String> t = must("ontrain", q.get("id"), "培训不存在!");
                if (find("enrol", "Ontrain", t.get("ID"), "User", uid) != null) throw new Fail(1, "您已报名此培训!");
                add("enrol", "Ontrain", t.get("ID"), "User", uid);
                return done(q, "报名成功!");
            }
            case "subject!list.action": {
                List<Map<String, String>> l = filter(t("subject"), keyword(q, "Name", "Teacher"));
                return rows(picks(page(l, q), "ID", "PicFile", "Name", "Sponsor", "Teacher", "AddTime", "StartDate",
                        "FinishDate"), "total", l.size());
            }
            case "subject!detail.action": {
                Map<String, String> s = subject(q.get("id"));
                Map<String, Object> m = pick(s, "ID", "PicFile", "Name", "Sponsor", "Teacher", "TeacherAbout", "StartDate",
                        "FinishDate", "Address", "Content");
                m.put("IsSign", find("subjectsign", "Subject", s.get("ID"), "User", uid) != null);
                m.put("IsSignBegin", "1".equals(s.get("IsSignBegin")));
                m.put("IsTeacher", uid.equals(s.get("TeacherUser")));
                return add(m, "rows", map(where("subjectsign", "Subject", s.get("ID")), sg -> o("Name",
                        find("user", "ID", sg.get("User")).get("Name"), "Job", find("user", "ID", sg.get("User")).get("PaJob"))));
            }
            case "subject!sign.action": {
                Map<String, String> s = subject(q.get("subjectid"));
                if (!"1".equals(s.get("IsSignBegin"))) throw new Fail(1, "签到尚未开始!");
                if (!codeOk(s, q.get("qrcode"))) throw new Fail(1, "二维码已过期,请重新扫描!");
                if (find("subjectsign", "Subject", s.get("ID"), "User", uid) != null) throw new Fail(1, "您已参加!");
                add("subjectsign", "Subject", s.get("ID"), "User", uid, "Date", now());
                return done(q, "签到成功!");
            }
            case "subject!signbegin.action":
            case "subject!signcode.action": {
                Map<String, String> s = subject(q.get("subjectid"));
                if (!uid.equals(s.get("TeacherUser"))) throw new Fail(2, "您不是本讲座的讲师!");
                if (action.contains("signcode")) return o("qrcode", qrcode(s));
                s.put("IsSignBegin", "1");
                return done(q, "签到已开启!");
            }
            case "home!home.action": {
                String[] course = { "ID", "Logo", "Title", "CreditHour", "LearnType", "PubDate" };
                return o("pic", map(filter(t("notice"), n -> !n.get("Pic").isEmpty()), n -> o("Title", n.get("Title"),
                                "PicUrl", "~/files/" + n.get("Pic"), "LinkUrl", n.get("LinkUrl"))),
                        "rows", picks(top(sortDesc(t("notice"), "PubDate"), 5), "Title", "LinkUrl", "PubDate"),
                        "newcourse", picks(top(sortDesc(t("lesson"), "PubDate"), 4), course),
                        "hotcourse", picks(top(sortDesc(t("lesson"), "Hot"), 4), course),
                        "special", picks(t("special"), "ID", "PicFile", "Title", "AddTime"),
                        "comment", map(top(sortDesc(t("lcomment"), "Caddtime"), 3), this::lessonComment));
            }
            case "noti!list.action": {
                List<Map<String, String>> l = sortDesc(t("notice"), "PubDate");
                return rows(picks(page(l, q), "ID", "Title", "PubDate", "LinkUrl"), "total", l.size());
            }
            case "learn!study.action":
                return rows(creditRows(uid));
            case "sys_user.jsp":
            case "sys_usergwy.jsp":
            case "sys_useronline.jsp": {
                admin(u);
                List<Map<String, String>> l = filter(t("user"), keyword(q, "Name", "Mobile", "Username"));
                if (action.equals("sys_usergwy.jsp")) l = filter(l, s -> "1".equals(s.get("Gwy")));
                if (action.equals("sys_useronline.jsp")) l = filter(l, s -> sessions.containsValue(i(s, "ID")));
                return rows(map(page(l, q), s -> add(pick(s, "ID", "Mobile", "Name", "WorkPositions", "LastDT"), "UserID",
                        s.get("ID"), "Area", s.get("PaArea"), "Administer", s.get("PaAdminister"),
                        "StudyHour", String.valueOf(studyHours(s.get("ID"))))), "total", l.size());
            }
            case "sys_userinfo.jsp": {
                Map<String, String> s = managed(u, q);
                return add(pick(s, "Photo", "Name", "Birth", "LevelTime", "ServingTime", "Party", "WorkPositions", "Mobile",
                        "PaTreeTitle", "PaArea", "PaAdminister", "PaJobLevel", "PaJob", "UserLock"),
                        "StudyHour", String.valueOf(studyHours(s.get("ID"))));
            }
            case "sys_userscore.jsp": {
                Map<String, String> s = managed(u, q);
                q.msg = s.get("Name") + "的历史学分";
                return rows(creditRows(s.get("ID")));
            }
            case "sys_userpwdreset.jsp": {
                Map<String, String> s = managed(u, q);
                s.put("Password", "123456");
                return done(q, s.get("Name") + "的密码已初始化为123456");
            }
            case "sys_userunlock.jsp": {
                Map<String, String> s = managed(u, q);
                if (s.get("UserLock").isEmpty()) throw new Fail(1, "该帐号未锁定!");
                s.put("UserLock", "");
                s.put("Wrong", "0");
                return done(q, "解锁成功!");
            }
            default:
                throw new Fail(404, "未知接口: " + action);
        }
    }

    private Map<String, String> subject(String id) {
        return must("subject", id, "讲座不存在!");
    }

    private static void admin(Map<String, String> u) {
        if (i(u, "Rank") != 8 && i(u, "Rank") != 9) throw new Fail(2, "您没有管理权限!");
    }

    private Map<String, String> managed(Map<String, String> u, Req q) {
        admin(u);
        Map<String, String> s = must("user", q.get("id"), "学员不存在!");
        return s;
    }

    private String upload(Req q, String base) {
        if (q.file == null || q.file.length == 0) throw new Fail(1, "no file");
        // Each upload keeps its own name, so a new picture never takes an old one's address.
        String name = "upload/" + base + "-" + (uploads.size() + 1) + ".jpg";
        uploads.put(name, q.file);
        return name;
    }

    // ---- web pages and media ----

    private String web(String page, Req q) {
        if (page.equals("notice.jsp")) {
            Map<String, String> n = find("notice", "ID", q.get("id"));
            return html(n == null ? "通知" : n.get("Title"), "<p>" + (n == null ? "" : n.get("PubDate")) + "</p>");
        }
        Integer id = sessions.get(q.get("_sessionid"));
        if (id == null) return html("请先登录", "<p>登录已过期,请重新登录。</p>");
        String uid = String.valueOf(id);
        String target = q.get("courseid").isEmpty() ? "train" + q.get("id") : "session" + q.get("courseid")
                + (q.get("userid").isEmpty() ? "" : "/user" + q.get("userid"));
        if (!q.get("score").isEmpty()) {
            t("evaluation").removeAll(where("evaluation", "Target", target, "User", uid));
            add("evaluation", "Target", target, "User", uid, "Score", q.get("score"), "Note", q.get("note"));
        }
        Map<String, String> s = find("session", "ID", q.get("courseid"));
        Map<String, String> t = find("train", "ID", q.get("id"));
        String title = s != null ? s.get("Name") : t != null ? t.get("Name") : "评价";
        Map<String, String> st = find("user", "ID", q.get("userid"));
        if (st != null) title += " - " + st.get("Name");
        Map<String, String> done = find("evaluation", "Target", target, "User", uid);
        if (done != null) return html(title, "<p>已评价：" + done.get("Score") + "分。谢谢！</p>");
        // The form posts back to this page's own address, query included.
        StringBuilder b = new StringBuilder("<form method='post'>");
        for (int n = 5; n >= 1; n--) b.append("<label><input type='radio' name='score' value='").append(n)
                .append(n == 5 ? "' checked>" : "'>").append(n).append("分</label> ");
        b.append("<p><textarea name='note'></textarea></p><input type='submit' value='提交'></form>");
        return html(title, b.toString());
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static String mime(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".mp4") ? "video/mp4"
                : n.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
    }

    private byte[] media(String name) throws IOException {
        synchronized (this) {
            if (uploads.containsKey(name)) return uploads.get(name);
        }
        String n = name.toLowerCase();
        if (n.endsWith(".mp4")) return Mp4.video(32, 32, 2);
        if (n.endsWith(".pdf")) return pdf(name);
        // Images: a plain picture whose colours come from the name.
        int h = name.hashCode();
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(h & 0x7f7f7f | 0x404040));
        g.fillRect(0, 0, 320, 200);
        g.setColor(new Color(~h & 0xffffff));
        g.fillOval(110, 50, 100, 100);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, n.endsWith(".png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    /** A one-page PDF naming the file. */
    private static byte[] pdf(String name) {
        String text = "BT /F1 18 Tf 40 780 Td (Training handbook: " + name.replaceAll("[^A-Za-z0-9./_-]", "") + ") Tj ET";
        String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int k = 0; k < objs.length; k++) {
            offsets.add(b.length());
            b.append(k + 1).append(" 0 obj\n").append(objs[k]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) b.append(String.format("%010d 00000 n \n", off));
        b.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
