// Stand-in for the app's backend (see StandInServer): the HTTP API. Fields come as form parameters,
// multipart parts, a JSON body, or inside a "data" parameter holding Base64 of the JSON text;
// requests sent through a proxy (absolute URI) are routed by path alone.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class HttpApi implements HttpHandler {
    private final StandInServer server;

    HttpApi(StandInServer server) {
        this.server = server;
    }

    /** A file part of a multipart request. */
    static class Part {
        String name;
        String fileName;
        byte[] bytes;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                sendFile(exchange, path.substring("/files/".length()));
                return;
            }
            Map<String, String> p = new LinkedHashMap<>();
            List<Part> files = new ArrayList<>();
            read(exchange, p, files);
            Object answer;
            synchronized (server) {
                answer = answer(path, p, files);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "no such path".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private Object answer(String path, Map<String, String> p, List<Part> files) throws IOException {
        switch (path) {
            case "/weixunimapp/user":
                return user(p);
            case "/weixunimapp/friends":
            case "/app/friends":
                return friends(p);
            case "/weixunimapp/group":
                return group(p);
            case "/weixunimapp/message":
                return message(p);
            case "/weixunimapp/fileUpload":
                return fileUpload(p, files);
            case "/eagle/image/doImage":
                return imageUpload(files);
            case "/ecom/api/member/getMemberInfo":
                return memberInfo(p);
            case "/ecom/api/member/otherLogin":
                return otherLogin(p);
            case "/app/update":
                return update();
            default:
                return null;
        }
    }

    // ---- endpoints ----

    private static Map<String, Object> result(int code, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        if (msg != null) {
            r.put("msg", msg);
        }
        return r;
    }

    private static Map<String, Object> withRows(List<?> rows) {
        Map<String, Object> r = result(1, null);
        r.put("rows", rows);
        return r;
    }

    private static Map<String, Object> badToken() {
        return result(0, "登录已失效，请重新登录");
    }

    /** queryUser: people to add (not oneself, not yet friends) whose name or mobile holds keyValue. */
    private Object user(Map<String, String> p) {
        Map<String, Object> me = server.userByToken(p.get("token"));
        if (me == null) {
            return badToken();
        }
        if (!"queryUser".equals(p.get("operateType"))) {
            return result(0, "未知操作");
        }
        String key = p.get("keyValue") == null ? "" : p.get("keyValue");
        int start = toInt(p.get("start"), 0);
        int rownum = toInt(p.get("rownum"), 10);
        Set<String> mine = server.friends.get(me.get("id"));
        List<Object> rows = new ArrayList<>();
        int seen = 0;
        for (Map<String, Object> u : server.users.values()) {
            String id = (String) u.get("id");
            if (id.equals(me.get("id")) || mine.contains(id)
                    || !(((String) u.get("nickname")).contains(key) || ((String) u.get("mobile")).contains(key))) {
                continue;
            }
            if (seen++ >= start && rows.size() < rownum) {
                rows.add(server.row(id));
            }
        }
        return withRows(rows);
    }

    private Object friends(Map<String, String> p) {
        Map<String, Object> me = server.userByToken(p.get("token"));
        if (me == null) {
            return badToken();
        }
        String myId = (String) me.get("id");
        String op = String.valueOf(p.get("operateType"));
        if (op.equals("QUERY_FRIENDS")) {
            List<Object> rows = new ArrayList<>();
            for (String id : server.friends.get(myId)) {
                rows.add(server.row(id));
            }
            return withRows(rows);
        }
        if (op.equals("ADD_FRIENDS")) {
            String friendId = p.get("friendID");
            if (!server.users.containsKey(friendId) || friendId.equals(myId)) {
                return result(0, "用户不存在");
            }
            server.addFriend(myId, friendId);
            return result(1, "添加成功");
        }
        if (op.equals("getUserList")) {
            List<Object> rows = new ArrayList<>();
            if (server.users.containsKey(p.get("uid"))) {
                rows.add(server.row(p.get("uid")));
            }
            return withRows(rows);
        }
        return result(0, "未知操作");
    }

    private Object group(Map<String, String> p) {
        Map<String, Object> me = server.userByToken(p.get("token"));
        if (me == null) {
            return badToken();
        }
        String myId = (String) me.get("id");
        String op = String.valueOf(p.get("operateType"));
        if (op.equals("QUERY_GROUP")) {
            List<Object> list = new ArrayList<>();
            for (String id : server.groupsOf(myId)) {
                list.add(groupRow(server.groups.get(id)));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            if (!list.isEmpty()) { // a user in no group gets no group list
                data.put("group", list);
            }
            Map<String, Object> r = result(1, null);
            r.put("data", data);
            return r;
        }
        if (op.equals("ADD_GROUP")) {
            String name = p.get("groupName");
            if (name == null || name.trim().isEmpty()) {
                return result(0, "群名称不能为空");
            }
            Set<String> members = new LinkedHashSet<>(knownUsers(p.get("memberids")));
            members.add(myId);
            Map<String, Object> g = new LinkedHashMap<>();
            String groupId = "g" + (3000 + server.nextId++);
            g.put("groupId", groupId);
            g.put("groupName", name.trim());
            g.put("groupUrl", server.base + "/files/avatar.png");
            g.put("admin", myId);
            g.put("members", new ArrayList<>(members));
            server.groups.put(groupId, g);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("groupid", groupId);
            Map<String, Object> r = result(1, null);
            r.put("data", data);
            return r;
        }
        String groupId = op.equals("QUERY_GROUP_MEMBER") ? p.get("groupID") : p.get("groupid");
        Map<String, Object> g = server.groups.get(groupId);
        if (g == null || !StandInServer.members(g).contains(myId)) {
            return result(0, "不在该群");
        }
        List<String> members = StandInServer.members(g);
        if (op.equals("QUERY_GROUP_MEMBER")) {
            List<Object> rows = new ArrayList<>();
            for (String id : members) {
                rows.add(server.row(id));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("isadmin", String.valueOf(myId.equals(g.get("admin"))));
            Map<String, Object> r = withRows(rows);
            r.put("data", data);
            return r;
        }
        if (op.equals("INVITE_JOIN_GROUP")) {
            for (String id : knownUsers(p.get("memberids"))) {
                if (!members.contains(id)) {
                    members.add(id);
                }
            }
            return result(1, null);
        }
        if (op.equals("REMOVE_GROUP_MEMEBERS")) {
            if (!myId.equals(g.get("admin"))) {
                return result(0, "只有群主可以移除成员");
            }
            members.removeAll(knownUsers(p.get("memberids")));
            return result(1, null);
        }
        if (op.equals("QUIT_GROUP")) {
            members.remove(myId);
            if (members.isEmpty()) {
                server.groups.remove(groupId);
            } else if (myId.equals(g.get("admin"))) {
                g.put("admin", members.get(0));
            }
            return result(1, null);
        }
        return result(0, "未知操作");
    }

    private static Map<String, Object> groupRow(Map<String, Object> g) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("groupId", g.get("groupId"));
        r.put("groupName", g.get("groupName"));
        r.put("groupUrl", g.get("groupUrl"));
        return r;
    }

    /** The known user ids in a JSON array text. */
    private List<String> knownUsers(String idArray) {
        List<String> ids = new ArrayList<>();
        if (idArray == null || !idArray.trim().startsWith("[")) {
            return ids;
        }
        for (Object id : (List<?>) Json.parse(idArray.trim())) {
            if (server.users.containsKey(String.valueOf(id))) {
                ids.add(String.valueOf(id));
            }
        }
        return ids;
    }

    /** Offline rows: QUERY_OFFLINE_MSG hands them out, UPDATE_OFFLINE_RECEIVED drops those handed out. */
    private Object message(Map<String, String> p) {
        Map<String, Object> me = server.userByToken(p.get("token"));
        if (me == null) {
            return badToken();
        }
        String myId = (String) me.get("id");
        String op = String.valueOf(p.get("operateType"));
        if (op.equals("QUERY_OFFLINE_MSG")) {
            List<String> rows = server.offlineRows(myId);
            server.offlineSent.put(myId, rows);
            return withRows(new ArrayList<Object>(rows));
        }
        if (op.equals("UPDATE_OFFLINE_RECEIVED")) {
            List<String> sent = server.offlineSent.remove(myId);
            if (sent != null && server.offline.containsKey(myId)) {
                server.offline.get(myId).removeAll(sent);
            }
            return result(1, null);
        }
        return result(0, "未知操作");
    }

    private Object fileUpload(Map<String, String> p, List<Part> files) throws IOException {
        if (server.userByToken(p.get("token")) == null) {
            return badToken();
        }
        if (files.isEmpty()) {
            return result(0, "没有文件");
        }
        List<Object> rows = new ArrayList<>();
        for (Part f : files) {
            Map<String, Object> row = new LinkedHashMap<>();
            String name = store(f);
            row.put("name", name);
            row.put("url", server.base + "/files/" + name);
            rows.add(row);
        }
        return withRows(rows);
    }

    /** The image server's answer: {"success":{"<part name or file name>":"<url>"}}. */
    private Object imageUpload(List<Part> files) throws IOException {
        Map<String, Object> success = new LinkedHashMap<>();
        for (Part f : files) {
            String url = server.base + "/files/" + store(f);
            success.put(f.name, url);
            if (f.fileName != null) {
                success.put(f.fileName, url);
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", success);
        return r;
    }

    private String store(Part f) throws IOException {
        String given = f.fileName != null && !f.fileName.isEmpty() ? f.fileName : f.name;
        String name = "up" + (server.nextId++) + "_" + given.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(new File(server.store, name).toPath(), f.bytes);
        server.uploads.add(name);
        return name;
    }

    /** Account login (operateType simpleInfo): success carries msg "success"; failure isExist 0 and a reason. */
    private Object memberInfo(Map<String, String> p) {
        Map<String, Object> u = server.userBy("mobile", p.get("mobile"));
        Map<String, Object> r = new LinkedHashMap<>();
        if (u == null) {
            r.put("isExist", "0");
            r.put("reason", "用户不存在");
        } else if (!u.get("password").equals(p.get("password"))) {
            r.put("isExist", "0");
            r.put("reason", "密码错误");
        } else {
            r.put("isExist", "1");
            r.put("msg", "success");
            r.put("userId", u.get("id"));
            r.put("token", u.get("token"));
        }
        return r;
    }

    /** Third-party login: the account bound to the posted uid. */
    private Object otherLogin(Map<String, String> p) {
        Map<String, Object> u = server.userBy("uid", p.get("uid"));
        if (u == null) {
            return result(0, "该账号未绑定");
        }
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("token", u.get("token"));
        t.put("userId", u.get("id"));
        t.put("memberId", u.get("id"));
        t.put("backUrl", String.valueOf(server.seed.get("otherLoginBackUrl")).replace("{token}", (String) u.get("token")));
        Map<String, Object> r = result(200, "登录成功");
        r.put("t", t);
        return r;
    }

    /** The newest build, for the update check. */
    private Object update() {
        @SuppressWarnings("unchecked")
        Map<String, Object> u = (Map<String, Object>) server.seed.get("update");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("versionCode", u.get("versionCode"));
        r.put("versionName", u.get("versionName"));
        r.put("downloadURL", server.base + "/files/" + u.get("file"));
        r.put("releaseNote", u.get("releaseNote"));
        return r;
    }

    // ---- reading and answering ----

    private void read(HttpExchange exchange, Map<String, String> p, List<Part> files) throws IOException {
        form(exchange.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type, p, files);
        } else if (type.contains("json") || text.startsWith("{")) {
            merge(Json.object(text), p);
        } else {
            form(text, p);
        }
        String data = p.get("data");
        if (data != null) {
            try {
                String json = data.trim().startsWith("{") ? data.trim()
                        : new String(Base64.getMimeDecoder().decode(data.replace('-', '+').replace('_', '/')),
                        StandardCharsets.UTF_8).trim();
                Map<String, Object> obj = Json.object(json);
                if (obj == null) {
                    throw new IllegalStateException("\"data\" holds no JSON object: " + json);
                }
                merge(obj, p);
            } catch (IllegalArgumentException e) {
                // not Base64: the plain fields stand
            }
        }
    }

    private static void merge(Map<String, Object> obj, Map<String, String> p) {
        if (obj == null) {
            return;
        }
        for (Map.Entry<String, Object> e : obj.entrySet()) {
            Object v = e.getValue();
            p.put(e.getKey(), v instanceof String ? (String) v : Json.write(v));
        }
    }

    private static void form(String text, Map<String, String> p) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static void multipart(byte[] body, String type, Map<String, String> p, List<Part> files) {
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String chunk : raw.split(Pattern.quote("--" + boundary))) {
            int headEnd = chunk.indexOf("\r\n\r\n");
            if (chunk.startsWith("--") || headEnd < 0) {
                continue;
            }
            String head = chunk.substring(0, headEnd);
            String content = chunk.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = NAME.matcher(head);
            Matcher fileName = FILE_NAME.matcher(head);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName.find()) {
                Part f = new Part();
                f.name = name.find() ? name.group(1) : "file";
                f.fileName = fileName.group(1);
                f.bytes = bytes;
                files.add(f);
            } else if (name.find()) {
                p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        File f = new File(server.store, name);
        if (name.contains("/") || name.contains("\\") || !f.isFile()) {
            send(exchange, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = ext.equals("png") ? "image/png"
                : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("amr") ? "audio/amr"
                : ext.equals("pdf") ? "application/pdf"
                : ext.equals("txt") ? "text/plain; charset=utf-8"
                : ext.equals("apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int toInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
