// Stand-in for the app's own server, which can't be had: a small working replacement that keeps
// its state in memory and listens on 127.0.0.1 (see README.md). Run: AppServer [port] [seed.json]
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.lorlevan.utils.Md5;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class AppServer {

    /** A member as the app sees it; transient fields stay on the server. */
    public static class Member {
        public String uuid;
        public String nickname;
        public String headImgurl;
        public Integer sex;
        public Integer age;
        public Integer height;
        public String education;
        public String residence;
        public String province;
        public String city;
        public String country;
        public String birthday;
        public String demanding;
        public String job;
        public transient String phone;
        public transient String password;
        public transient String imei;
        public transient String channalId;
        public transient String balance = "0.0";
        public transient List<String> album = new ArrayList<>();
    }

    /** An invitation from one member to another: status 0 open, 1 accepted, 2 refused. */
    public static class Invitation {
        public final Member from;
        public final Member to;
        public int status;

        Invitation(Member from, Member to, int status) {
            this.from = from;
            this.to = to;
            this.status = status;
        }
    }

    private static final String SESSION = "JSESSIONID";

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final String url;
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<Invitation> invitations = new ArrayList<>();
    /** Charges made and not yet reported paid, by id: the invitation each one pays for. */
    private final Map<String, Invitation> charges = new HashMap<>();
    private final Map<String, Map<String, String>> subscribers = new HashMap<>();
    private String latestVersion = "1.0";

    public AppServer(int port, File seed) throws IOException {
        if (seed != null) {
            loadSeed(seed);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        AppServer server = new AppServer(port, args.length > 1 ? new File(args[1]) : null);
        System.out.println("app server on " + server.url());
    }

    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code sent to phone, as the SMS gateway would deliver it. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized Member memberByPhone(String phone) {
        for (Member m : members.values()) {
            if (phone.equals(m.phone)) {
                return m;
            }
        }
        return null;
    }

    /** What a device last posted to subscriber/save.do. */
    public synchronized Map<String, String> subscriber(String imei) {
        return subscribers.get(imei == null ? "" : imei);
    }

    /** Every login session ends, as when the server restarts. */
    public synchronized void endSessions() {
        sessions.clear();
    }

    public synchronized void setLatestVersion(String version) {
        latestVersion = version;
    }

    /** What the payment service's own server reports once a charge is paid: the payer's invitation goes out. */
    public synchronized void chargePaid(String chargeId) {
        Invitation paid = charges.remove(chargeId);
        if (paid != null) {
            invitations.add(paid);
        }
    }

    private void loadSeed(File seed) throws IOException {
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        if (root.has("version")) {
            latestVersion = root.get("version").getAsString();
        }
        for (JsonElement e : root.getAsJsonArray("members")) {
            JsonObject o = e.getAsJsonObject();
            Member m = gson.fromJson(o, Member.class);
            m.uuid = UUID.randomUUID().toString();
            m.phone = o.get("phone").getAsString();
            m.password = Md5.getMD5Str(o.get("password").getAsString());
            if (o.has("balance")) {
                m.balance = o.get("balance").getAsString();
            }
            if (o.has("headImg")) {
                m.headImgurl = seedImage(seed, o.get("headImg").getAsString());
            }
            if (o.has("album")) {
                for (JsonElement a : o.getAsJsonArray("album")) {
                    m.album.add(seedImage(seed, a.getAsString()));
                }
            }
            members.put(m.uuid, m);
        }
        if (root.has("invitations")) {
            for (JsonElement e : root.getAsJsonArray("invitations")) {
                JsonObject o = e.getAsJsonObject();
                invitations.add(new Invitation(memberByPhone(o.get("from").getAsString()),
                        memberByPhone(o.get("to").getAsString()), o.get("status").getAsInt()));
            }
        }
    }

    /** Seed pictures lie in img/ beside the seed file; their URL is made relative and resolved per request. */
    private String seedImage(File seed, String name) throws IOException {
        images.put(name, Files.readAllBytes(new File(new File(seed.getParentFile(), "img"), name).toPath()));
        return "/img/" + name;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                byte[] img;
                synchronized (this) {
                    img = images.get(path.substring(5));
                }
                send(ex, img == null ? 404 : 200, "image/png", img == null ? new byte[0] : img);
                return;
            }
            Map<String, String> form = parseForm(ex);
            String reply;
            synchronized (this) {
                reply = handle(ex, path, form);
            }
            if (reply == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/json;charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private String handle(HttpExchange ex, String path, Map<String, String> form) {
        switch (path) {
            case "/sms/send.do":
                return sendSms(form);
            case "/member/register.do":
                return register(ex, form);
            case "/passport/login.do":
                return login(ex, form);
            case "/subscriber/save.do":
                subscribers.put(form.getOrDefault("imei", ""), form);
                return status("s");
            case "/version/get.do":
                return value(latestVersion);
            default:
                break;
        }
        Member me = members.get(sessions.get(cookie(ex)));
        if (me == null) {
            return path.endsWith(".do") ? status("e") : null;
        }
        switch (path) {
            case "/member/get.do": {
                Member m = form.containsKey("tUuid") ? members.get(form.get("tUuid")) : me;
                return m == null ? status("e4") : memberReply(ex, m);
            }
            case "/member/save.do":
                save(me, form);
                return status("s");
            case "/member/head/upload.do": {
                String img = storeImage(form.get("imgData"));
                if (img == null) {
                    return status("e5");
                }
                me.headImgurl = img;
                JsonObject o = new JsonObject();
                o.addProperty("status", "s");
                o.addProperty("value", absolute(ex, img));
                o.addProperty("headImgurl", absolute(ex, img));
                return o.toString();
            }
            case "/album/upload.do": {
                String img = storeImage(form.get("imgData"));
                if (img == null) {
                    return status("e5");
                }
                me.album.add(img);
                return value(absolute(ex, img));
            }
            case "/member/list.do": {
                List<JsonElement> others = new ArrayList<>();
                for (Member m : members.values()) {
                    if (m != me && (me.sex == null || !me.sex.equals(m.sex))) {
                        others.add(toJson(ex, m));
                    }
                }
                return list(page(others, form));
            }
            case "/album/list.do": {
                Member m = members.get(form.getOrDefault("tUuid", me.uuid));
                if (m == null) {
                    return status("e4");
                }
                List<JsonElement> pictures = new ArrayList<>();
                for (String img : m.album) {
                    JsonObject o = new JsonObject();
                    o.addProperty("url", absolute(ex, img));
                    pictures.add(o);
                }
                return list(page(pictures, form));
            }
            case "/team/received/list.do": {
                List<JsonElement> received = new ArrayList<>();
                for (Invitation inv : invitations) {
                    if (inv.to == me) {
                        JsonObject o = new JsonObject();
                        o.add("member", toJson(ex, inv.from));
                        o.addProperty("status", inv.status);
                        received.add(o);
                    }
                }
                return list(page(received, form));
            }
            case "/team/approve.do":
                return answer(me, form.get("tUuid"), 1);
            case "/team/reject.do":
                return answer(me, form.get("tUuid"), 2);
            case "/pay/charge.do":
                return charge(me, form);
            case "/wallet/balance/get.do":
                return value(me.balance);
            default:
                return null;
        }
    }

    private String sendSms(Map<String, String> form) {
        String phone = form.get("phone");
        if (phone == null || phone.isEmpty()) {
            return status("e5");
        }
        if (memberByPhone(phone) != null) {
            return status("e6");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS " + phone + " " + code);
        return status("s");
    }

    private String register(HttpExchange ex, Map<String, String> form) {
        String phone = form.get("phone");
        String code = smsCodes.get(phone);
        if (code == null || !Md5.getMD5Str(code).equals(form.get("validateCode"))) {
            return status("e5");
        }
        if (memberByPhone(form.get("account")) != null) {
            return status("e6");
        }
        Member m = new Member();
        m.uuid = UUID.randomUUID().toString();
        m.phone = form.get("account");
        m.password = form.get("password");
        m.nickname = form.get("nickname");
        m.sex = toInt(form.get("sex"), null);
        m.imei = form.get("imei");
        m.channalId = form.get("channalId");
        members.put(m.uuid, m);
        smsCodes.remove(phone);
        openSession(ex, m);
        return memberReply(ex, m);
    }

    private String login(HttpExchange ex, Map<String, String> form) {
        Member m = memberByPhone(form.getOrDefault("account", ""));
        if (m == null) {
            return status("e10");
        }
        if (!m.password.equals(form.get("password"))) {
            return status("e5");
        }
        m.imei = form.get("imei");
        m.channalId = form.get("channalId");
        openSession(ex, m);
        return memberReply(ex, m);
    }

    /** Fields sent empty (or not sent) keep their old value; numbers that don't parse too. */
    private void save(Member m, Map<String, String> form) {
        m.headImgurl = text(form, "headImgurl", m.headImgurl);
        m.nickname = text(form, "nickname", m.nickname);
        m.sex = toInt(form.get("sex"), m.sex);
        m.age = toInt(form.get("age"), m.age);
        m.height = toInt(form.get("height"), m.height);
        m.education = text(form, "education", m.education);
        m.residence = text(form, "residence", m.residence);
        m.province = text(form, "province", m.province);
        m.city = text(form, "city", m.city);
        m.country = text(form, "country", m.country);
        m.birthday = text(form, "birthday", m.birthday);
        m.demanding = text(form, "demanding", m.demanding);
    }

    private String answer(Member me, String inviterUuid, int status) {
        for (Invitation inv : invitations) {
            if (inv.to == me && inv.from.uuid.equals(inviterUuid)) {
                inv.status = status;
                return status("s");
            }
        }
        return status("e4");
    }

    /** The app cuts the charge out of the raw reply, so its frame must stay exactly as written here. */
    private String charge(Member me, Map<String, String> form) {
        String channel = form.get("channel");
        Member to = members.get(form.get("tUuid"));
        if (!"alipay".equals(channel) && !"wx".equals(channel) || to == null) {
            return status("e5");
        }
        String id = "ch_" + UUID.randomUUID().toString().replace("-", "");
        charges.put(id, new Invitation(me, to, 0));
        JsonObject charge = new JsonObject();
        charge.addProperty("id", id);
        charge.addProperty("channel", channel);
        charge.addProperty("amount", 1000);
        charge.addProperty("subject", "相亲邀请");
        return "{\"status\":\"s\",\"value\":" + charge + ",\"msg\":\"success\"}";
    }

    private String storeImage(String dataUri) {
        if (dataUri == null || !dataUri.contains(",")) {
            return null;
        }
        try {
            byte[] bytes = Base64.getDecoder().decode(dataUri.substring(dataUri.indexOf(',') + 1));
            String name = UUID.randomUUID() + ".png";
            images.put(name, bytes);
            return "/img/" + name;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private void openSession(HttpExchange ex, Member m) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, m.uuid);
        ex.getResponseHeaders().add("Set-Cookie", SESSION + "=" + id + "; Path=/");
    }

    private static String cookie(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(SESSION)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private JsonObject toJson(HttpExchange ex, Member m) {
        JsonObject o = gson.toJsonTree(m).getAsJsonObject();
        if (m.headImgurl != null) {
            o.addProperty("headImgurl", absolute(ex, m.headImgurl));
        }
        return o;
    }

    private String memberReply(HttpExchange ex, Member m) {
        JsonObject value = new JsonObject();
        value.add("member", toJson(ex, m));
        return ok(value);
    }

    /** Stored pictures are kept as /img/name and served under the address the app called. */
    private static String absolute(HttpExchange ex, String img) {
        if (!img.startsWith("/img/")) {
            return img;
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null ? "127.0.0.1" : host) + img;
    }

    private static List<JsonElement> page(List<JsonElement> all, Map<String, String> form) {
        int size = Math.max(1, toInt(form.get("pageSize"), 10));
        int current = Math.max(1, toInt(form.get("currentPage"), 1));
        int from = Math.min(all.size(), (current - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static String list(List<JsonElement> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        JsonObject value = new JsonObject();
        value.add("list", array);
        return ok(value);
    }

    private static String value(String value) {
        return ok(new JsonPrimitive(value));
    }

    /** A successful reply: status "s" and its value. */
    private static String ok(JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "s");
        o.add("value", value);
        return o.toString();
    }

    private static String status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o.toString();
    }

    private static String text(Map<String, String> form, String key, String old) {
        String v = form.get(key);
        return v == null || v.isEmpty() ? old : v;
    }

    private static Integer toInt(String v, Integer old) {
        try {
            return Integer.valueOf(v.trim());
        } catch (RuntimeException e) {
            return old;
        }
    }

    private static Map<String, String> parseForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return form;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
