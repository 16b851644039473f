package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 本地替身服务器（见 shared/SERVER.md）：Web API（/Api/...）、消息服务器（/msg/...）、七牛文件库
 * （multipart POST 上传，GET /qiniu/&lt;key&gt;）、网页和配置（/config.json）。数据来自 seed.json，只存内存。
 */
public class StubServer implements HttpHandler {
    static final Charset U = StandardCharsets.UTF_8, B = StandardCharsets.ISO_8859_1;
    static final String[] TYPES = {"", "学校通知", "年级通知", "班级通知", "教师通知", "群组通知"};
    static final int[] POWER = {0, 0x20, 0x10, 0x08, 0x40, 0x80};
    static StubServer running;
    final int port;
    final HttpServer http;
    final JSONObject db, company;
    final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>(), cur = new HashMap<>(), topics = new HashMap<>();
    final Set<String> expired = java.util.concurrent.ConcurrentHashMap.newKeySet();
    final Object lock = new Object();
    final Map<String, byte[]> files = new HashMap<>();
    long lastTs;

    StubServer(int port) throws IOException {
        this.port = port;
        InputStream in = StubServer.class.getResourceAsStream("/seed.json");
        if (in == null) in = new FileInputStream("stubs/server/seed.json");
        db = JSON.parseObject(new String(read(in), U), Feature.OrderedField);
        company = db.getJSONObject("company");
        for (String k : "receipts,replies,praises,collects,feedback,msgs".split(","))
            if (!db.containsKey(k)) db.put(k, new JSONArray());
        JSONObject blobs = db.getJSONObject("blobs");
        for (String k : blobs.keySet()) {
            String v = blobs.getString(k);
            files.put(k, v.startsWith("base64:") ? Base64.getDecoder().decode(v.substring(7)) : v.getBytes(U));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
    }

    /**
     * 每个 JVM 只启动一次（端口取 stub.port，默认 30005）；端口已被另一个替身占用时返回 null。
     * Robolectric 每个沙箱各载入一次本类，所以服务器、它的回答者、过期 token、发出的验证码和锁放在系统属性里，各沙箱共用。
     */
    public static synchronized StubServer startOnce() {
        if (running == null && shared() == null) {
            try {
                final StubServer s = new StubServer(Integer.getInteger("stub.port", 30005));
                // 在守护线程里启动，服务线程随之为守护线程，不阻止 JVM 退出
                Thread t = new Thread(() -> s.http.start());
                t.setDaemon(true);
                t.start();
                t.join();
                running = s;
                System.getProperties().put(SHARED, new Object[] {s.http, s, s.expired, s.codes, s.lock});
            } catch (BindException e) {
                System.out.println("[stub] port in use, using the server already there: " + baseUrl());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        running = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 30005);
        running.http.start();
        System.out.println("[stub] listening on " + baseUrl());
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + (running != null ? running.port : Integer.getInteger("stub.port", 30005));
    }

    static final String SHARED = "stubserver.running";

    static Object[] shared() {
        return (Object[]) System.getProperties().get(SHARED);
    }

    /** 本 JVM 的替身自己的回答者（测试用，例如延迟后转给它）。 */
    public static HttpHandler own() {
        startOnce();
        return (HttpHandler) shared()[1];
    }

    /** 替身回答时持有的锁：测试持有它时替身暂不回答。 */
    public static Object lock() {
        startOnce();
        return shared()[4];
    }

    /** 替身"短信"发给这个手机号的验证码（测试用）。 */
    @SuppressWarnings("unchecked")
    public static String sentCode(String phone) {
        synchronized (lock()) {
            return ((Map<String, String>) shared()[3]).get(phone);
        }
    }

    /** 让这个 token 从此只得到 IsOverTime:true（测试用）。 */
    @SuppressWarnings("unchecked")
    public static void expireToken(String token) {
        startOnce();
        if (shared() != null) ((Set<String>) shared()[2]).add(token);
    }

    /** 测试用：path 下的请求改由 h 回答；h 为 null 时恢复替身自己的回答。 */
    public static void answer(String path, HttpHandler h) {
        startOnce();
        HttpServer http = (HttpServer) shared()[0];
        try {
            http.removeContext(path);
        } catch (IllegalArgumentException none) { // path had no answer of its own
        }
        if (h != null) http.createContext(path, h);
    }

    // ---------------------------------------------------------------- HTTP

    public void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(); // a path's "+" is a plus sign, not a space
        byte[] body = read(x.getRequestBody());
        String ct = x.getRequestHeaders().getFirst("Content-Type");
        Object r;
        try {
            synchronized (lock) {
                if (ct != null && ct.startsWith("multipart/")) {
                    r = upload(x, ct, body);
                } else {
                    Map<String, String> p = form(x.getRequestURI().getRawQuery());
                    p.putAll(form(new String(body, U)));
                    r = path.startsWith("/qiniu/") ? files.get(path.substring(7))
                            : path.equals("/config.json") ? o("WebServerUrl", baseUrl(), "MsgServerUrl", baseUrl() + "/msg/")
                            : path.startsWith("/msg/") ? msg(path.substring(5), p)
                            : path.startsWith("/Api/") ? api(path.substring(5), p) : page(path, p);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = fail("服务器错误: " + e);
        }
        byte[] b = r == null ? new byte[0] : r instanceof byte[] ? (byte[]) r : r instanceof String ? ((String) r).getBytes(U)
                : JSON.toJSONString(r, SerializerFeature.DisableCircularReferenceDetect).getBytes(U);
        String type = r instanceof byte[] ? URLConnection.guessContentTypeFromName(path)
                : r instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
        x.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        x.sendResponseHeaders(r == null ? 404 : 200, b.length == 0 ? -1 : b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    /** 七牛表单上传：字段 token、key、file；回答 {key, hash} 和 X-Reqid 头。 */
    Object upload(HttpExchange x, String ct, byte[] body) throws Exception {
        String bd = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        Map<String, String> f = new HashMap<>();
        byte[] data = new byte[0];
        for (String part : new String(body, B).split(Pattern.quote("--" + bd))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), v = part.substring(h + 4);
            if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
            int n = head.indexOf("name=\"") + 6;
            String name = head.substring(n, head.indexOf('"', n));
            if (name.equals("file")) data = v.getBytes(B);
            else f.put(name, new String(v.getBytes(B), U));
        }
        // This stub hashes the whole file as one plain SHA-1 in URL-safe Base64. Qiniu's hash is
        // its own etag instead: SHA-1 taken per 4 MB block, with a one-byte prefix in front.
        String hash = Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(data));
        String key = f.containsKey("key") ? f.get("key") : hash;
        // This stub stores any upload, whatever its token field holds. Qiniu refuses an upload
        // whose token is missing, expired or wrongly signed.
        files.put(key, data);
        x.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        return o("key", key, "hash", hash);
    }

    // ---------------------------------------------------------------- Web API

    Object api(String a, Map<String, String> p) {
        String tk = p.get("userToken"), id = p.get("id");
        JSONObject me = tk == null || expired.contains(tk) ? null : user(tokens.get(tk)), u;
        switch (a) {
            case "User/Login":
            case "User/ReLogin": {
                String ln = p.get("loginName");
                u = ln == null || ln.isEmpty() ? null : find("users", "LoginName", ln);
                if (u == null || !s(u, "Pwd").equals(p.get("pwd"))) return fail("账号或密码错误");
                if (classesOf(u).contains(p.get("classID"))) cur.put(uid(u), p.get("classID"));
                String t = UUID.randomUUID().toString();
                tokens.put(t, uid(u));
                return ok("UserInfo", userInfo(u, t), "CompanyID", company.get("CompanyID"), "CompanyName", company.get("CompanyName"),
                        "CompanyBgImg", company.get("BgImg"), "CompanyLogoImg", company.get("LogoImg"),
                        "QiniuToken", qiniuToken("kinder"), "QiniuChatToken", qiniuToken("kinderchat"));
            }
            case "VCode/GetCode": {
                if (find("users", "LoginName", p.get("phone")) == null) return fail("该手机号未注册");
                String c = String.format("%06d", new Random().nextInt(1000000));
                codes.put(p.get("phone"), c);
                System.out.println("[stub] code for " + p.get("phone") + ": " + c);
                return ok();
            }
            case "VCode/CheckCode":
                return codeOk(p) ? ok() : fail("验证码错误");
            case "User/ResetPassWord":
                if (!codeOk(p) || empty(p.get("newPwd"))) return fail("验证码错误");
                find("users", "LoginName", p.get("phone")).put("Pwd", p.get("newPwd"));
                codes.remove(p.get("phone"));
                return ok();
        }
        if (me == null) return o("State", false, "IsOverTime", true, "Message", "请重新登录");
        String my = uid(me);
        int power = me.getIntValue("PublishPower");
        switch (a) {
            // ---------- 账号
            case "User/LoginOut":
                tokens.remove(tk);
                return ok();
            case "User/GetUserInfo":
                u = user(p.get("userId"));
                return u == null ? fail("用户不存在") : ok("UserInfo", userInfo(u, u == me ? tk : null));
            case "User/UpdateTeacherInfo":
                me.put("Signature", p.get("signature"));
                if (!empty(p.get("userName"))) me.put("UserName", p.get("userName"));
                return ok();
            case "User/UpdateStudentInfo":
                u = user(p.get("stuId"));
                if (u == null || !children(me).contains(u)) return fail("只能修改自己孩子的资料");
                me.put("Signature", p.get("signature"));
                if (!empty(p.get("parName"))) me.put("UserName", p.get("parName"));
                if (!empty(p.get("stuName"))) u.put("UserName", p.get("stuName"));
                u.put("Birthday", p.get("stuBirthDay"));
                u.put("Sex", num(p.get("stuSex"), 0));
                return ok();
            case "User/UpdateUserHeaderImg":
                u = user(p.get("userId"));
                if (u != me && !children(me).contains(u)) return fail("只能修改自己或孩子的头像");
                u.put("SmallPhotoPath", p.get("headerImgPath"));
                u.put("BigPhotoPath", p.get("headerImgPath"));
                return ok();
            case "User/UpdateFamilyInfo":
                me.put("ProfilePhoto", p.get("familyImgPath"));
                return ok();
            case "User/UpdatePassWord":
                if (!s(me, "Pwd").equals(p.get("oldPwd"))) return fail("原密码错误");
                if (empty(p.get("newPwd"))) return fail("新密码不能为空");
                me.put("Pwd", p.get("newPwd"));
                return ok("ResultContent", p.get("newPwd"));
            case "User/ChangeDefaultClass":
                if (!classesOf(me).contains(p.get("classID"))) return fail("不是您的班级");
                cur.put(my, p.get("classID"));
                return ok();
            case "User/ChangeDefaultStudent":
                u = user(p.get("stuID"));
                if (u == null || !children(me).contains(u)) return fail("不是您的孩子");
                me.put("DefaultStuID", uid(u));
                cur.put(my, s(u, "ClassID"));
                return ok("ResultContent", s(u, "ClassID"));
            case "User/GetPubGroup":
                return new JSONArray(all("groups").filter(g -> (power & 0x80) != 0)
                        .map(g -> o("GroupId", g.get("GroupId"), "GroupName", g.get("GroupName"))).collect(Collectors.toList()));
            case "User/GetClassTeacherAndParent":
            case "User/GetCompanyTeacher": {
                String c = empty(p.get("classID")) ? curClass(me) : p.get("classID");
                boolean school = a.endsWith("Teacher");
                return page(all("users").filter(x -> school ? x.getIntValue("UserType") == 1
                                : x.getIntValue("UserType") < 4 && classesOf(x).contains(c))
                        .sorted(Comparator.comparing(x -> s(x, "py"))).map(this::person), p);
            }
            case "User/GetClassMember": {
                String c = empty(p.get("classID")) ? curClass(me) : p.get("classID");
                List<JSONObject> ts = all("users").filter(x -> x.getIntValue("UserType") == 1 && classesOf(x).contains(c))
                        .map(x -> o("UserID", x.get("UserID"), "UserName", x.get("UserName"), "SmallPhotoPath", x.get("SmallPhotoPath"),
                                "TeachName", x.get("TeachName"), "UserType", 1)).collect(Collectors.toList());
                List<JSONObject> ss = all("users").filter(x -> x.getIntValue("UserType") == 4 && c.equals(x.get("ClassID")))
                        .map(this::person).collect(Collectors.toList());
                return ok("TeacherCount", ts.size(), "TeacherList", ts, "StudentCount", ss.size(), "StudentList", ss);
            }
            // ---------- 通知
            case "BroadCast/GetBroadCastList":
                return page(newest(all("notices").filter(n -> inScope(n, me))).map(n -> notice(n, me)), p);
            case "BroadCast/GetBroadCastDetails": {
                u = find("notices", "ID", id);
                if (u == null) return fail("通知不存在");
                JSONObject r = notice(u, me);
                r.put("State", true);
                return r;
            }
            case "BroadCast/CreateReceipt": {
                u = find("notices", "ID", id);
                if (u == null) return fail("通知不存在");
                for (JSONObject r : receivers(u))
                    if (answers(me, r) && !receipted(u, r))
                        L("receipts").add(o("NoticeId", id, "UserID", uid(r), "CreateTime", now()));
                return ok("ResultContent", String.valueOf(all("receipts").filter(r -> id.equals(r.get("NoticeId"))).count()));
            }
            case "BroadCast/GetReceiptList":
            case "BroadCast/GetNotReceiptList": {
                u = find("notices", "ID", id);
                if (u == null) return fail("通知不存在");
                JSONObject n = u;
                List<JSONObject> rs = receivers(n);
                if (a.endsWith("GetNotReceiptList"))
                    return page(rs.stream().filter(r -> !receipted(n, r))
                            .map(r -> o("StudentImgPath", r.get("SmallPhotoPath"), "StudentName", r.get("UserName"))), p,
                            "NeedReceiptCount", rs.size());
                List<JSONObject> done = newest(all("receipts").filter(r -> id.equals(r.get("NoticeId"))))
                        .map(r -> { JSONObject x = user(r.getString("UserID"));
                            return o("StudentImgPath", x.get("SmallPhotoPath"), "StudentName", x.get("UserName"), "CreateTime", r.get("CreateTime")); })
                        .collect(Collectors.toList());
                return page(done.stream(), p, "UnReceiptedCount", rs.size() - done.size(), "NeedReceiptCount", rs.size());
            }
            case "BroadCast/GetBroadCastReplyList":
                return page(newest(all("replies").filter(r -> id.equals(r.get("TargetId")))).map(this::reply), p);
            case "BroadCast/CreateBroadCastReply":
            case "MicroBlog/ReplyTopic":
                if (empty(p.get("content"))) return fail("内容不能为空");
                if (a.startsWith("Micro") && find("blogs", "ID", id) == null) return fail("该内容已删除");
                L("replies").add(0, o("ReplyId", UUID.randomUUID().toString(), "TargetId", id, "Content", p.get("content"),
                        "ReplyerId", my, "CreateTime", now(), "Replys", new JSONArray()));
                return ok();
            case "BroadCast/NewCreateBroadCast": {
                int t = num(p.get("publishType"), 3);
                if (t < 1 || t > 5 || (power & POWER[t]) == 0) return fail("没有发布权限");
                L("notices").add(0, o("ID", UUID.randomUUID().toString(), "PublishType", t, "PublishValue", s(p, "publishValue"),
                        "Title", s(p, "title"), "Content", s(p, "content"), "CreatorId", my, "CreateTime", now(),
                        "IsNeedReceipt", "1".equals(p.get("isNeedReceipt")), "AllowReply", "1".equals(p.get("isAllowReply")),
                        "SmallImgs", split(p.get("imgUrls"))));
                return ok();
            }
            // ---------- 订阅和新闻
            case "News/NewGetLastNews":
                return ok("Count", roots(null).size(), "List", roots(null).stream().map(t -> {
                    JSONObject r = newsType(t);
                    r.put("NewTitle", t.get("NewsTypeName"));
                    return r;
                }).collect(Collectors.toList()), "TaskCount", leaves(me, 2).count() + leaves(me, 3).count());
            case "News/NewGetNewsType": {
                String pid = p.get("newsTypeId");
                return page((empty(pid) ? roots(p.get("type")).stream() : all("newsTypes").filter(t -> pid.equals(t.get("ParentId"))))
                        .map(this::newsType), p);
            }
            case "News/GetNewsList":
                return page(newest(all("news").filter(n -> s(n, "NewsTypeCode").equals(p.get("newsTypeCode"))))
                        .map(n -> o("ID", n.get("ID"), "Title", n.get("Title"), "Content", n.get("Content"), "ImgPath", n.get("ImgPath"),
                                "BigImgPath", n.get("BigImgPath"), "CreateTime", n.get("CreateTime"), "IsAllowReply", n.getBooleanValue("IsAllowReply"),
                                "ReplyCount", all("replies").filter(r -> n.get("ID").equals(r.get("TargetId"))).count())), p);
            // ---------- 班级圈
            case "MicroBlog/GetMicroBlogList": {
                int t = num(p.get("type"), 2);
                String who = p.get("userId");
                return page(newest(all("blogs").filter(b -> t == 4 ? s(b, "CreatorId").equalsIgnoreCase(who)
                        : t == 5 ? collected(b, my) : inScope(b, me))).map(b -> blog(b, me)), p);
            }
            case "MicroBlog/GetMicroBlogReplyList": {
                JSONObject b = find("blogs", "ID", id);
                return page(newest(all("replies").filter(r -> id.equals(r.get("TargetId")))).map(this::reply), p, "MicroBlog",
                        b != null ? blog(b, me) : o("ID", id, "Content", "该内容已删除", "ReplyCount", "0", "SmallImgPath", new JSONArray(), "CreatorId", ""));
            }
            case "MicroBlog/GetMicroBlogPraiseList":
                return page(newest(praises(id)).map(r -> {
                    JSONObject x = user(r.getString("UserID"));
                    return o("CreatorId", x.get("UserID"), "CreatorName", x.get("UserName"), "CreatorHeadPhoto", x.get("SmallPhotoPath"),
                            "CreatorUserType", x.get("UserType"), "CreateTime", r.get("CreateTime"));
                }), p);
            case "MicroBlog/CreateMicroBlogPraise":
            case "MicroBlog/CancelMicroBlogPraise":
                if (find("blogs", "ID", id) == null) return fail("该内容已删除");
                L("praises").removeIf(r -> id.equals(r.get("BlogId")) && my.equals(r.get("UserID")));
                if (a.contains("Create")) L("praises").add(0, o("BlogId", id, "UserID", my, "CreateTime", now()));
                return ok("ResultContent", String.valueOf(praises(id).count()));
            case "MicroBlog/CollectMicroBlog":
            case "MicroBlog/CancleCollect":
                L("collects").removeIf(r -> id.equals(r.get("BlogId")) && my.equals(r.get("UserID")));
                if (a.contains("Collect") && !a.contains("Cancle")) L("collects").add(o("BlogId", id, "UserID", my));
                return ok();
            case "MicroBlog/ReplyToReply":
                u = find("replies", "ReplyId", id);
                if (u == null) return fail("该评论已删除");
                if (empty(p.get("content"))) return fail("内容不能为空");
                u.getJSONArray("Replys").add(o("Id", UUID.randomUUID().toString(), "Content", p.get("content"), "ReplyerId", my, "CreateTime", now()));
                return ok();
            case "MicroBlog/DeleteMicroBlog":
                u = find("blogs", "ID", id);
                if (u == null || !s(u, "CreatorId").equalsIgnoreCase(my)) return fail("只能删除自己发布的内容");
                L("blogs").remove(u);
                return ok();
            case "MicroBlog/DeleteReply":
                u = find("replies", "ReplyId", id);
                if (u == null || !my.equals(u.get("ReplyerId"))) return fail("只能删除自己的评论");
                L("replies").remove(u);
                return ok();
            case "MicroBlog/DeleteReplyReply":
                for (JSONObject r : L("replies"))
                    for (Object o : r.getJSONArray("Replys"))
                        if (id.equals(((JSONObject) o).get("Id"))) {
                            if (!my.equals(((JSONObject) o).get("ReplyerId"))) return fail("只能删除自己的评论");
                            r.getJSONArray("Replys").remove(o);
                            return ok();
                        }
                return fail("该评论已删除");
            case "MicroBlog/CreateMicroBlog": {
                int t = num(p.get("publishType"), 3);
                List<String> v = split(p.get("publishValue"));
                String c = t == 3 && !v.isEmpty() ? v.get(0) : curClass(me);
                L("blogs").add(0, o("ID", UUID.randomUUID().toString(), "Content", s(p, "content"), "CreateTime", now(), "CreatorId", my,
                        "PublishType", t, "PublishValue", v.isEmpty() ? c : String.join(",", v), "ClassID", c,
                        "CityName", company.get("City"), "SmallImgPath", split(p.get("imgUrls"))));
                return ok();
            }
            // ---------- 请假
            case "LeaveRequst/GetRequestList":
                return page(newest(leaves(me, num(p.get("type"), 1))).map(l -> {
                    JSONObject st = user(l.getString("StudentId"));
                    return o("ID", l.get("ID"), "HeadImgPath", st.get("SmallPhotoPath"), "CreatorName", st.get("UserName"),
                            "Reason", l.get("Reason"), "ReasonType", l.get("ReasonType"), "DayCount", l.get("DayCount"), "CreateTime", l.get("CreateTime"),
                            "SignStatus", l.get("SignStatus"), "SignDescription", l.get("SignDescription"),
                            "AuditStatus", l.get("AuditStatus"), "AuditDescription", l.get("AuditDescription"));
                }), p);
            case "LeaveRequst/Sign":
            case "LeaveRequst/Audit": {
                u = find("leaves", "ID", id);
                boolean sign = a.endsWith("Sign");
                if (u == null || !(sign ? canSign(me, u) : canAudit(me))) return fail(sign ? "您不能签收这条请假" : "您不能审核这条请假");
                u.put(sign ? "SignStatus" : "AuditStatus", 3);
                u.put(sign ? "SignDescription" : "AuditDescription", (sign ? "已签收 " : "已批准 ") + me.get("UserName"));
                return ok();
            }
            // ---------- 其他
            case "CookBook/GetCookBookList":
                return page(newest(all("cookbook")).map(c -> o("ID", c.get("ID"), "Title", c.get("Title"), "CreateTime", c.get("CreateTime"))), p);
            case "Course/GetCourseList":
                return page(all("courses").map(c -> o("CourseTypeCode", c.get("CourseTypeCode"), "CourseTypeName", c.get("CourseTypeName"))), p);
            case "Company/GetCompany":
                return ok("CompanyName", company.get("CompanyName"), "LogoPic", baseUrl() + "/qiniu/" + company.get("LogoImg"),
                        "Phone", company.get("Phone"), "Email", company.get("Email"), "Address", company.get("Address"),
                        "XPoint", company.get("XPoint"), "YPoint", company.get("YPoint"));
            case "Feedback/GetFeedBackList":
                return page(newest(all("feedback").filter(f -> my.equals(f.get("UserID"))))
                        .map(f -> o("Content", f.get("Content"), "CreateTime", f.get("CreateTime"), "ReplyContent", f.get("ReplyContent"))), p);
            case "Feedback/CreateFeedback":
                if (empty(p.get("content"))) return fail("内容不能为空");
                L("feedback").add(0, o("UserID", my, "Content", p.get("content"), "CreateTime", now(), "ReplyContent", ""));
                return ok();
            case "ClassFiles/GetClassFilesList": {
                String c = curClass(me);
                return page(newest(all("classFiles").filter(f -> c.equals(f.get("ClassID")))).map(this::download), p);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- 消息服务器

    Object msg(String a, Map<String, String> p) {
        switch (a) {
            case "sendMsg": {
                String from = p.get("stuID"), to = p.get("recvID");
                if (empty(from) || empty(to)) return o("State", false, "Msg", "缺少发送人或接收人");
                boolean muc = "true".equals(p.get("isMucMsg"));
                long ts = lastTs = Math.max(System.currentTimeMillis(), lastTs + 1);
                JSONObject m = o("msgId", UUID.randomUUID().toString(), "msgType", num(p.get("msgType"), 1), "allContent", p.get("allContent"),
                        "stuID", from, "userName", p.get("userName"), "userPhoto", p.get("userPhoto"), "userType", num(p.get("userType"), 0),
                        "recvID", to, "recvName", p.get("recvName"), "recvPhoto", p.get("recvPhoto"), "recvUType", num(p.get("recvUType"), 0),
                        "convId", empty(p.get("convId")) ? conv(muc, to, from) : p.get("convId"), "timestamp", ts,
                        "msgTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ts)), "status", 0, "isMucMsg", muc);
                L("msgs").add(m);
                return o("State", true, "MsgId", m.get("msgId"), "Timestamp", ts, "convId", m.get("convId"));
            }
            case "convList": {
                String me = p.get("userId");
                JSONObject u = user(me);
                List<String> cs = u == null ? new ArrayList<>() : classesOf(u);
                Map<String, JSONObject> last = new HashMap<>();
                for (JSONObject m : L("msgs"))
                    if (m.getBooleanValue("isMucMsg") ? cs.contains(m.get("recvID")) : me.equals(m.get("stuID")) || me.equals(m.get("recvID"))) {
                        JSONObject l = last.get(m.getString("convId"));
                        if (l == null || l.getLongValue("timestamp") < m.getLongValue("timestamp")) last.put(m.getString("convId"), m);
                    }
                List<JSONObject> r = last.values().stream().sorted(Comparator.comparing((JSONObject m) -> m.getLongValue("timestamp")).reversed())
                        .map(m -> { JSONObject c = m.clone(); c.put("status", me.equals(m.get("stuID")) ? 1 : 0); return c; })
                        .collect(Collectors.toList());
                return ok("Count", r.size(), "List", r);
            }
            case "msgList": {
                boolean muc = "1".equals(p.get("isGroup"));
                String cid = empty(p.get("convId")) ? conv(muc, p.get("uid1"), p.get("uid2")) : p.get("convId");
                long before = "1".equals(p.get("isNew")) || empty(p.get("timestamp")) ? Long.MAX_VALUE : Long.parseLong(p.get("timestamp"));
                List<JSONObject> r = all("msgs").filter(m -> cid.equals(m.get("convId")) && m.getLongValue("timestamp") < before)
                        .sorted(Comparator.comparing(m -> m.getLongValue("timestamp"))).collect(Collectors.toList());
                r = r.subList(Math.max(0, r.size() - num(p.get("limit"), 20)), r.size());
                return ok("Count", r.size(), "List", r);
            }
            case "deleteMsg": {
                JSONObject m = find("msgs", "msgId", p.get("msgId"));
                if (m == null) return o("State", false, "Msg", "消息不存在");
                m.put("msgType", 100);
                m.put("allContent", p.get("allContent"));
                return ok();
            }
            case "push/subtopics":
                topics.put(s(p, "hwToken"), s(p, "subTopics"));
                return ok();
            case "push/unsubscribe":
                topics.remove(s(p, "hwToken"));
                return ok();
        }
        return null;
    }

    static String conv(boolean muc, String a, String b) {
        return muc ? a : a.compareTo(b) < 0 ? a + "_" + b : b + "_" + a;
    }

    // ---------------------------------------------------------------- 网页

    Object page(String path, Map<String, String> p) {
        JSONObject x;
        switch (path) {
            case "/News/Details":
                x = find("news", "ID", p.get("id"));
                return x == null ? null : html(s(x, "Title"), "<p>" + s(x, "CreateTime") + "</p>"
                        + (empty(s(x, "ImgPath")) ? "" : "<img src=\"" + baseUrl() + "/qiniu/" + x.get("ImgPath") + "\"/>") + "<p>" + esc(s(x, "Content")) + "</p>");
            case "/CookBook/Details":
                x = find("cookbook", "ID", p.get("id"));
                return x == null ? null : html(s(x, "Title"), "<pre>" + esc(s(x, "Content")) + "</pre>");
            case "/Course/Details": {
                String c = p.containsKey("classId") ? p.get("classId") : s(p, "classid");
                x = find("courses", "CourseTypeCode", p.get("typeCode"));
                if (x == null) x = L("courses").get(0);
                return html(s(find("classes", "ClassID", c), "ClassName") + " " + s(x, "CourseTypeName"), "<pre>" + esc(s(x, "Content")) + "</pre>");
            }
            case "/LeaveRequst/Details": {
                x = find("leaves", "ID", p.get("id"));
                if (x == null) return null;
                return html(s(user(x.getString("StudentId")), "UserName") + "的请假条", "<p>" + esc(x.get("ReasonType") + "请假" + x.get("DayCount")
                        + "天：" + x.get("Reason")) + "</p><p>" + x.get("CreateTime") + "</p><p>签收：" + esc(s(x, "SignDescription"))
                        + "</p><p>审核：" + esc(s(x, "AuditDescription")) + "</p>");
            }
            case "/appinfo/download.html":
                return html("下载" + company.get("CompanyName") + "客户端", "<p>请向幼儿园索取安装包。</p>");
        }
        return null;
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>");
    }

    // ---------------------------------------------------------------- 用户

    JSONObject user(String id) {
        return find("users", "UserID", id);
    }

    static String uid(JSONObject u) {
        return u.getString("UserID");
    }

    List<JSONObject> children(JSONObject u) {
        return all("users").filter(c -> strs(c.getJSONArray("Parents")).contains(uid(u))).collect(Collectors.toList());
    }

    List<String> classesOf(JSONObject u) {
        int t = u.getIntValue("UserType");
        return t == 1 ? strs(u.getJSONArray("Classes")) : t == 2
                ? children(u).stream().map(c -> c.getString("ClassID")).distinct().collect(Collectors.toList())
                : Collections.singletonList(u.getString("ClassID"));
    }

    String defStu(JSONObject u) {
        List<JSONObject> ch = children(u);
        for (JSONObject c : ch) if (uid(c).equals(u.get("DefaultStuID"))) return uid(c);
        return ch.isEmpty() ? "" : uid(ch.get(0));
    }

    /** 当前班级：切换过的，家长为默认孩子的班级，否则第一个班级（和 app 的默认一致）。 */
    String curClass(JSONObject u) {
        List<String> cs = classesOf(u);
        String c = cur.get(uid(u));
        if (c == null && u.getIntValue("UserType") == 2) c = s(user(defStu(u)), "ClassID");
        return cs.contains(c) ? c : cs.isEmpty() ? "" : cs.get(0);
    }

    int age(JSONObject u) {
        if (u == null || u.getIntValue("UserType") != 4 || s(u, "Birthday").length() < 10) return 0;
        return Math.max(0, Calendar.getInstance().get(Calendar.YEAR) - num(s(u, "Birthday").substring(0, 4), 0));
    }

    JSONObject person(JSONObject u) {
        return o("UserID", u.get("UserID"), "UserName", u.get("UserName"), "UserType", u.get("UserType"), "LoginName", u.get("LoginName"),
                "SmallPhotoPath", u.get("SmallPhotoPath"), "BigPhotoPath", u.get("BigPhotoPath"), "Sex", u.getIntValue("Sex"),
                "Birthday", u.get("Birthday"), "Age", age(u), "ClassName", s(find("classes", "ClassID", curClass(u)), "ClassName"));
    }

    JSONObject classItem(String c) {
        JSONObject k = find("classes", "ClassID", c);
        return o("ClassID", c, "ClassName", s(k, "ClassName"), "Grad", s(k, "Grad"), "IsBZR", true, "IsOwner", true);
    }

    /** 完整的 UserInfo；token 只给本人（同时给 Pwd）。 */
    JSONObject userInfo(JSONObject u, String token) {
        JSONObject r = person(u);
        int t = u.getIntValue("UserType"), pw = u.getIntValue("PublishPower");
        r.putAll(o("Signature", s(u, "Signature"), "ProfilePhoto", u.get("ProfilePhoto"), "TeachName", u.get("TeachName"),
                "PublishPower", pw, "Subscribes", new JSONArray(), "DefaultClassID", curClass(u)));
        if (t == 1) {
            r.put("TeachClass", classesOf(u).stream().map(this::classItem).collect(Collectors.toList()));
            r.put("PublishGrad", (pw & 0x10) != 0 ? db.get("grades") : new JSONArray());
            r.put("PubGroup", all("groups").filter(g -> (pw & 0x80) != 0)
                    .map(g -> o("ClassID", g.get("GroupId"), "ClassName", g.get("GroupName"))).collect(Collectors.toList()));
        } else if (t == 2) {
            r.put("StudentList", children(u).stream().map(c -> {
                JSONObject b = person(c);
                b.put("ClassID", c.get("ClassID"));
                b.put("ParentID", c.get("Parents"));
                return b;
            }).collect(Collectors.toList()));
            r.put("DefaultStuID", defStu(u));
            r.put("ParentList", parents(user(defStu(u))));
        } else {
            r.put("ParentList", parents(u));
            r.put("TeachClass", Collections.singletonList(classItem(u.getString("ClassID"))));
        }
        if (token != null) {
            r.put("UserToken", token);
            r.put("Pwd", u.get("Pwd"));
        }
        return r;
    }

    List<JSONObject> parents(JSONObject stu) {
        return stu == null ? new ArrayList<>() : strs(stu.getJSONArray("Parents")).stream().map(this::user).map(this::person).collect(Collectors.toList());
    }

    static String qiniuToken(String bucket) {
        Base64.Encoder e = Base64.getUrlEncoder();
        // The middle part here is only Base64 of a fixed text, not the HMAC-SHA1 of the encoded
        // put policy that Qiniu's upload tokens carry. Qiniu itself would reject such a token, but
        // this stub's upload never checks it.
        return "StubAccessKey:" + e.encodeToString(("sign-" + bucket).getBytes(U)) + ":"
                + e.encodeToString(("{\"scope\":\"" + bucket + "\",\"deadline\":4102444800}").getBytes(U));
    }

    boolean codeOk(Map<String, String> p) {
        return p.get("code") != null && p.get("code").equals(codes.get(p.get("phone")));
    }

    // ---------------------------------------------------------------- 通知、圈子、请假

    /** 发布范围：1 全校，2 年级，3 班级，4 全体老师，5 群组；发布者总能看到。 */
    boolean inScope(JSONObject n, JSONObject u) {
        if (uid(u).equals(n.get("CreatorId"))) return true;
        List<String> v = split(n.getString("PublishValue")), cs = classesOf(u);
        switch (n.getIntValue("PublishType")) {
            case 1: return true;
            case 2: return cs.stream().anyMatch(c -> v.contains(s(find("classes", "ClassID", c), "Grad")));
            case 3: return cs.stream().anyMatch(v::contains);
            case 4: return u.getIntValue("UserType") == 1;
            case 5: return v.stream().anyMatch(g -> strs(find("groups", "GroupId", g) == null ? null
                    : find("groups", "GroupId", g).getJSONArray("Members")).contains(uid(u)));
        }
        return false;
    }

    /** 需要签收的人：学校/年级/班级通知是范围内的学生（家长代签），其余是范围内的成人。 */
    List<JSONObject> receivers(JSONObject n) {
        return all("users").filter(u -> !uid(u).equals(n.get("CreatorId")) && inScope(n, u)
                && (n.getIntValue("PublishType") <= 3) == (u.getIntValue("UserType") == 4)).collect(Collectors.toList());
    }

    boolean answers(JSONObject me, JSONObject r) {
        return uid(r).equals(uid(me)) || strs(r.getJSONArray("Parents")).contains(uid(me));
    }

    boolean receipted(JSONObject n, JSONObject r) {
        return all("receipts").anyMatch(x -> n.get("ID").equals(x.get("NoticeId")) && uid(r).equals(x.get("UserID")));
    }

    JSONObject notice(JSONObject n, JSONObject me) {
        JSONObject c = user(n.getString("CreatorId"));
        int t = n.getIntValue("PublishType");
        boolean need = n.getBooleanValue("IsNeedReceipt");
        JSONArray fs = n.getJSONArray("Files");
        return o("ID", n.get("ID"), "TypeCode", t, "TypeName", TYPES[t], "Title", n.get("Title"), "Content", n.get("Content"),
                "CreateTime", n.get("CreateTime"), "CreaterName", s(c, "UserName"), "CreaterHeadPhoto", s(c, "SmallPhotoPath"),
                "IsNeedReceipt", need, "IsCanReceipt", need && receivers(n).stream().anyMatch(r -> answers(me, r) && !receipted(n, r)),
                "ReceiptedCount", all("receipts").filter(r -> n.get("ID").equals(r.get("NoticeId"))).count(),
                "AllowReply", n.getBooleanValue("AllowReply"), "ReplyCount", all("replies").filter(r -> n.get("ID").equals(r.get("TargetId"))).count(),
                "SmallImgs", n.containsKey("SmallImgs") ? n.get("SmallImgs") : new JSONArray(),
                "Files", fs == null ? new JSONArray() : fs.stream().map(f -> download((JSONObject) f)).collect(Collectors.toList()));
    }

    JSONObject download(JSONObject f) {
        byte[] b = files.get(f.getString("FilePath"));
        long n = b == null ? 0 : b.length;
        return o("FileName", f.get("FileName"), "FilePath", f.get("FilePath"), "CreateTime", f.get("CreateTime"),
                "FileSize", n < 1024 ? n + "B" : n < 1048576 ? String.format("%.1fK", n / 1024.0) : String.format("%.1fM", n / 1048576.0));
    }

    JSONObject reply(JSONObject r) {
        JSONObject u = user(r.getString("ReplyerId"));
        return o("ReplyId", r.get("ReplyId"), "Content", r.get("Content"), "CreateTime", r.get("CreateTime"), "ReplyerId", r.get("ReplyerId"),
                "ReplyerName", s(u, "UserName"), "ReplyerHeadPhoto", s(u, "SmallPhotoPath"), "ReplyerUserType", u == null ? 1 : u.getIntValue("UserType"),
                "ClassName", u == null ? "" : s(find("classes", "ClassID", curClass(u)), "ClassName"),
                "Replys", r.getJSONArray("Replys").stream().map(x -> { JSONObject y = (JSONObject) x;
                    return o("Id", y.get("Id"), "Content", y.get("Content"), "ReplyerId", y.get("ReplyerId"), "ReplyerName", s(user(y.getString("ReplyerId")), "UserName")); })
                        .collect(Collectors.toList()));
    }

    Stream<JSONObject> praises(String id) {
        return all("praises").filter(r -> id.equals(r.get("BlogId")));
    }

    boolean collected(JSONObject b, String my) {
        return all("collects").anyMatch(r -> b.get("ID").equals(r.get("BlogId")) && my.equals(r.get("UserID")));
    }

    JSONObject blog(JSONObject b, JSONObject me) {
        JSONObject c = user(b.getString("CreatorId"));
        String id = b.getString("ID");
        List<JSONObject> pr = praises(id).collect(Collectors.toList());
        return o("ID", id, "Content", b.get("Content"), "CreateTime", b.get("CreateTime"), "CityName", b.get("CityName"),
                "ClassID", b.get("ClassID"), "ClassName", s(find("classes", "ClassID", b.getString("ClassID")), "ClassName"),
                "MicroBlogType", b.get("PublishType"), "ReplyCount", String.valueOf(all("replies").filter(r -> id.equals(r.get("TargetId"))).count()),
                "MicroBlogPraiseCount", pr.size(), "PraiseUserNames", pr.stream().map(r -> s(user(r.getString("UserID")), "UserName")).collect(Collectors.joining(",")),
                "IsPraised", pr.stream().anyMatch(r -> uid(me).equals(r.get("UserID"))), "IsCollect", collected(b, uid(me)),
                "SmallImgPath", b.containsKey("SmallImgPath") ? b.get("SmallImgPath") : new JSONArray(),
                "CreatorId", s(b, "CreatorId"), "CreatorName", s(c, "UserName"), "CreatorHeadPhoto", s(c, "SmallPhotoPath"),
                "CreatorUserType", c == null ? 1 : c.getIntValue("UserType"));
    }

    boolean canSign(JSONObject me, JSONObject l) {
        return me.getIntValue("UserType") == 1 && classesOf(me).contains(l.getString("ClassID"));
    }

    boolean canAudit(JSONObject me) {
        return me.getIntValue("UserType") == 1 && (me.getIntValue("PublishPower") & 0x20) != 0;
    }

    /** 1 我的申请，2 待我签收，3 待我审核（签收后），4 我能看到的全部。 */
    Stream<JSONObject> leaves(JSONObject me, int type) {
        return all("leaves").filter(l -> {
            boolean mine = uid(me).equals(l.get("CreatorId")) || strs(user(l.getString("StudentId")).getJSONArray("Parents")).contains(uid(me));
            switch (type) {
                case 2: return canSign(me, l) && l.getIntValue("SignStatus") != 3;
                case 3: return canAudit(me) && l.getIntValue("SignStatus") == 3 && l.getIntValue("AuditStatus") != 3;
                case 4: return mine || canSign(me, l) || canAudit(me);
            }
            return uid(me).equals(l.get("CreatorId"));
        });
    }

    // ---------------------------------------------------------------- 订阅

    List<JSONObject> roots(String type) {
        return all("newsTypes").filter(t -> empty(t.getString("ParentId")) && (empty(type) || type.equals(t.getString("type"))))
                .collect(Collectors.toList());
    }

    List<String> leafCodes(JSONObject t) {
        if (t.getIntValue("NewsTypeFlag") == 0) return Collections.singletonList(t.getString("NewsTypeCode"));
        return all("newsTypes").filter(c -> t.get("NewsTypeId").equals(c.get("ParentId"))).flatMap(c -> leafCodes(c).stream())
                .collect(Collectors.toList());
    }

    JSONObject lastNews(JSONObject t) {
        List<String> codes = leafCodes(t);
        return newest(all("news").filter(n -> codes.contains(n.getString("NewsTypeCode")))).findFirst().orElse(null);
    }

    JSONObject newsType(JSONObject t) {
        JSONObject last = lastNews(t);
        return o("NewsTypeId", t.get("NewsTypeId"), "NewsTypeCode", t.get("NewsTypeCode"), "NewsTypeName", t.get("NewsTypeName"),
                "NewsTypeFlag", t.getIntValue("NewsTypeFlag"), "ParentName", s(find("newsTypes", "NewsTypeId", t.getString("ParentId")), "NewsTypeName"),
                "ImgPath", t.get("ImgPath"), "type", t.getIntValue("type"), "LastNewsContent", last == null ? "暂无内容" : last.get("Title"),
                "LastNewsPublishTime", last == null ? "2024-01-01 00:00:00" : last.get("CreateTime"));
    }

    // ---------------------------------------------------------------- 小工具

    @SuppressWarnings("unchecked")
    List<JSONObject> L(String k) {
        return (List<JSONObject>) (List<?>) db.getJSONArray(k);
    }

    Stream<JSONObject> all(String k) {
        return L(k).stream();
    }

    JSONObject find(String k, String f, Object v) {
        return v == null ? null : all(k).filter(j -> v.equals(j.get(f))).findFirst().orElse(null);
    }

    /** 最新的在前（同一时间的保持存放顺序，新建的放在最前）。 */
    static Stream<JSONObject> newest(Stream<JSONObject> s) {
        return s.sorted(Comparator.comparing((JSONObject j) -> s(j, "CreateTime")).reversed());
    }

    static JSONObject page(Stream<JSONObject> s, Map<String, String> p, Object... kv) {
        List<JSONObject> all = s.collect(Collectors.toList());
        int size = num(p.get("pageSize"), 0), i = Math.max(1, num(p.get("pageIndex"), 1));
        if (size <= 0) size = Math.max(1, all.size());
        JSONObject r = ok(kv);
        r.put("Count", all.size());
        r.put("List", new ArrayList<>(all.subList(Math.min((i - 1) * size, all.size()), Math.min(i * size, all.size()))));
        return r;
    }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    static JSONObject ok(Object... kv) {
        JSONObject j = o("State", true);
        j.putAll(o(kv));
        return j;
    }

    static JSONObject fail(String m) {
        return o("State", false, "Message", m);
    }

    static String s(Map<String, ?> j, String k) {
        return j == null || j.get(k) == null ? "" : j.get(k).toString();
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static int num(String s, int d) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return d;
        }
    }

    static List<String> strs(JSONArray a) {
        return a == null ? new ArrayList<>() : a.toJavaList(String.class);
    }

    static List<String> split(String s) {
        return empty(s) ? new ArrayList<>() : Arrays.stream(s.split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static Map<String, String> form(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }
}
