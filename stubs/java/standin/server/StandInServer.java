// Stand-in for the app's backend: a small server over a seed data file (seed.json beside this file)
// that plays the HTTP API (HttpApi) and the MINA message socket (SocketApi) for runs and tests on
// this machine. Users, friends, groups, offline messages and uploads live in memory and change with
// each request.
//   mvn -q compile exec:java -Dexec.mainClass=standin.server.StandInServer [-Dexec.args="18080 18081"]
// Tests: StandInServer server = StandInServer.start(httpPort, socketPort); ... server.stop();
package standin.server;

import com.sun.net.httpserver.HttpServer;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

/**
 * Loads the seed JSON once, with the loopback base URL in place of every {base} mark, indexes
 * users by id with an empty friend set each, links seeded friend pairs both ways, copies each
 * group's member list so it can change, and writes the Base64 seed files into a new temp
 * directory. start then serves HTTP on four threads and a UTF-8 line socket with 1 MiB lines, both
 * on loopback. route turns a SEND_MSG into RECEIVE_MSG lines, written to connected sessions or
 * queued per user, and returns a refusal text or null. The public readers return copies under the
 * server's lock, and stop deletes the temp files.
 */
public class StandInServer {
    public static final String SEED = "stubs/java/standin/server/seed.json";

    final String base;
    final File store;
    final Map<String, Object> seed;
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    final Map<String, Set<String>> friends = new HashMap<>();
    final Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
    final Map<String, List<String>> offline = new HashMap<>();
    final Map<String, List<String>> offlineSent = new HashMap<>();
    final Map<String, IoSession> online = new HashMap<>();
    final List<String> uploads = new ArrayList<>();
    int nextId = 1;

    private HttpServer http;
    private ExecutorService httpThreads;
    private NioSocketAcceptor acceptor;

    @SuppressWarnings("unchecked")
    private StandInServer(int httpPort) throws IOException {
        base = "http://127.0.0.1:" + httpPort;
        String text = new String(Files.readAllBytes(new File(SEED).toPath()), StandardCharsets.UTF_8);
        seed = (Map<String, Object>) Json.parse(text.replace("{base}", base));
        for (Object o : (List<Object>) seed.get("users")) {
            Map<String, Object> u = (Map<String, Object>) o;
            users.put((String) u.get("id"), u);
            friends.put((String) u.get("id"), new LinkedHashSet<String>());
        }
        for (Object o : (List<Object>) seed.get("friends")) {
            List<Object> pair = (List<Object>) o;
            addFriend((String) pair.get(0), (String) pair.get(1));
        }
        for (Object o : (List<Object>) seed.get("groups")) {
            Map<String, Object> g = (Map<String, Object>) o;
            g.put("members", new ArrayList<Object>((List<Object>) g.get("members")));
            groups.put((String) g.get("groupId"), g);
        }
        store = Files.createTempDirectory("standin-files").toFile();
        Map<String, Object> files = (Map<String, Object>) seed.get("files");
        for (Map.Entry<String, Object> e : files.entrySet()) {
            Files.write(new File(store, e.getKey()).toPath(), Base64.getMimeDecoder().decode((String) e.getValue()));
        }
    }

    public static StandInServer start(int httpPort, int socketPort) throws IOException {
        StandInServer server = new StandInServer(httpPort);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        server.http.createContext("/", new HttpApi(server));
        server.httpThreads = Executors.newFixedThreadPool(4);
        server.http.setExecutor(server.httpThreads);
        server.http.start();
        server.acceptor = new NioSocketAcceptor();
        TextLineCodecFactory codec = new TextLineCodecFactory(StandardCharsets.UTF_8);
        codec.setDecoderMaxLineLength(1 << 20);
        codec.setEncoderMaxLineLength(1 << 20);
        server.acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
        server.acceptor.setHandler(new SocketApi(server));
        server.acceptor.setReuseAddress(true);
        server.acceptor.bind(new InetSocketAddress("127.0.0.1", socketPort));
        return server;
    }

    public void stop() {
        http.stop(0);
        httpThreads.shutdownNow();
        acceptor.unbind();
        acceptor.dispose(false);
        for (File f : store.listFiles()) {
            f.delete();
        }
        store.delete();
    }

    public String baseUrl() {
        return base;
    }

    public synchronized List<String> friendsOf(String userId) {
        return new ArrayList<>(friends.get(userId));
    }

    public synchronized List<String> groupsOf(String userId) {
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> g : groups.values()) {
            if (members(g).contains(userId)) {
                ids.add((String) g.get("groupId"));
            }
        }
        return ids;
    }

    /** Member ids of the group, empty for an unknown group. */
    public synchronized List<String> groupMembers(String groupId) {
        Map<String, Object> g = groups.get(groupId);
        return g == null ? new ArrayList<String>() : new ArrayList<>(members(g));
    }

    public synchronized String groupAdmin(String groupId) {
        return (String) groups.get(groupId).get("admin");
    }

    /** The RECEIVE_MSG lines kept for a user who was not connected. */
    public synchronized List<String> offlineRows(String userId) {
        List<String> rows = offline.get(userId);
        return rows == null ? new ArrayList<String>() : new ArrayList<>(rows);
    }

    /** Names of the files uploaded so far, each served at baseUrl() + "/files/" + name. */
    public synchronized List<String> uploads() {
        return new ArrayList<>(uploads);
    }

    public File storedFile(String name) {
        return new File(store, name);
    }

    public synchronized boolean isOnline(String userId) {
        IoSession s = online.get(userId);
        return s != null && s.isConnected();
    }

    /** Routes a SEND_MSG line as if its sender had written it to the socket; null or the refusal. */
    public synchronized String deliver(String sendMsgLine) {
        return route(Json.object(sendMsgLine));
    }

    @SuppressWarnings("unchecked")
    static List<String> members(Map<String, Object> group) {
        return (List<String>) group.get("members");
    }

    Map<String, Object> userByToken(String token) {
        return userBy("token", token);
    }

    Map<String, Object> userBy(String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (Map<String, Object> u : users.values()) {
            if (value.equals(u.get(key))) {
                return u;
            }
        }
        return null;
    }

    void addFriend(String a, String b) {
        friends.get(a).add(b);
        friends.get(b).add(a);
    }

    /** A user as the app's lists read one. */
    Map<String, Object> row(String userId) {
        Map<String, Object> u = users.get(userId);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", u.get("id"));
        r.put("realname", u.get("nickname"));
        r.put("headimage", u.get("avatar"));
        r.put("mobile", u.get("mobile"));
        return r;
    }

    /** Sends a RECEIVE_MSG built from a SEND_MSG to its receivers; null when done, else why not. */
    String route(Map<String, Object> msg) {
        Map<String, Object> sender = users.get(msg.get("sendId"));
        if (sender == null) {
            return "用户不存在";
        }
        Map<String, Object> out = new LinkedHashMap<>(msg);
        out.put("operateType", "RECEIVE_MSG");
        out.put("sendNickName", sender.get("nickname"));
        out.put("sendUserAvatar", sender.get("avatar"));
        String receiveId = String.valueOf(msg.get("receiveId"));
        List<String> to = new ArrayList<>();
        if ("1".equals(String.valueOf(msg.get("msgScene")))) {
            Map<String, Object> g = groups.get(receiveId);
            if (g == null || !members(g).contains(sender.get("id"))) {
                return "不在该群";
            }
            out.put("groupId", g.get("groupId"));
            out.put("groupName", g.get("groupName"));
            out.put("groupUrl", g.get("groupUrl"));
            for (String m : members(g)) {
                if (!m.equals(sender.get("id"))) {
                    to.add(m);
                }
            }
        } else {
            if (!users.containsKey(receiveId)) {
                return "用户不存在";
            }
            to.add(receiveId);
        }
        String line = Json.write(out);
        for (String userId : to) {
            IoSession s = online.get(userId);
            if (s != null && s.isConnected()) {
                s.write(line);
            } else {
                List<String> rows = offline.get(userId);
                if (rows == null) {
                    rows = new ArrayList<>();
                    offline.put(userId, rows);
                }
                rows.add(line);
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 18081;
        StandInServer server = start(httpPort, socketPort);
        System.out.println("Stand-in backend: " + server.baseUrl() + " , message socket 127.0.0.1:" + socketPort);
    }
}
