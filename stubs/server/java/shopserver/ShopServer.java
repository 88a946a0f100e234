/*
 * ShopServer: a stand-in for the app's own shop server (the real one can't be had).
 * It exists only for tests and local runs. It speaks the same small JSON-over-HTTP protocol
 * the app uses (POST /api/<Controller>/<action>) on plain HTTP and on HTTPS, keeps the
 * data from data.json in memory (never written back) and serves generated PNG pictures
 * under /pic/<name>.png.
 *
 * Only the classic org.json API is used, so that it works with Android's org.json as well.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShopServer implements HttpHandler {

    private static final String[] DATAOKE_FIELDS = {
        "GoodsID", "title", "price", "promotion_price", "Quan_price", "Quan_m_link", "pic_url", "status"};
    private static final String[] TAOBAOKE_FIELDS = {
        "open_iid", "title", "price", "promotion_price", "commission", "commission_num",
        "commission_rate", "commission_volume", "item_location", "nick", "pic_url",
        "seller_credit_score", "seller_id", "shop_type", "volume", "status"};
    private static final Pattern URL_ID = Pattern.compile("[?&]id=(\\d+)");

    private final String appkey;
    private final String adminPwd;
    private final String platformPwd;
    private final String picBase;
    private final List<JSONObject> users;
    private final List<JSONObject> dataoke;
    private final List<JSONObject> taobaoke;
    private final Set<String> sessions = new HashSet<>();       // app-admin sessions (User/AppUserLogin)
    private final Set<String> platformTokens = new HashSet<>(); // platform tokens (Admin/Login)
    private final SecureRandom random = new SecureRandom();
    private long nextGoodsId = 880000001L;

    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;

    private ShopServer(JSONObject data) throws JSONException {
        appkey = data.getString("appkey");
        adminPwd = data.getString("adminpwd");
        platformPwd = data.getString("platformpwd");
        picBase = data.optString("pic_base", "https://shop.example/pic/");
        users = rows(data, "users");
        dataoke = rows(data, "dataoke");
        taobaoke = rows(data, "taobaoke");
    }

    private static List<JSONObject> rows(JSONObject data, String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = data.has(key) ? data.getJSONArray(key) : new JSONArray();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    // ------------------------------------------------------------------ lifecycle

    /** Starts the server on 127.0.0.1 (httpPort for HTTP, httpsPort for HTTPS, 0 = any free port). */
    public static ShopServer start(Path dataFile, Path keyStore, String storePassword, int httpPort, int httpsPort)
            throws Exception {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        ShopServer s = new ShopServer(new JSONObject(text));

        char[] pw = storePassword.toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        InetAddress lo = InetAddress.getByName("127.0.0.1");
        s.pool = Executors.newFixedThreadPool(8);
        try {
            s.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
            s.http.createContext("/", s);
            s.http.setExecutor(s.pool);
            s.https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 50);
            s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.https.createContext("/", s);
            s.https.setExecutor(s.pool);
            s.http.start();
            s.https.start();
        } catch (Exception e) {
            s.stop();
            throw e;
        }
        return s;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    /** Port actually bound for HTTP (useful when started with port 0). */
    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** Port actually bound for HTTPS (useful when started with port 0). */
    public int httpsPort() {
        return https.getAddress().getPort();
    }

    /** args: dataFile keyStore [storePassword=changeit] [httpPort=80] [httpsPort=443] */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: ShopServer dataFile keyStore [storePassword=changeit] [httpPort=80] [httpsPort=443]");
            System.exit(2);
        }
        String pw = args.length > 2 ? args[2] : "changeit";
        int hp = args.length > 3 ? Integer.parseInt(args[3]) : 80;
        int sp = args.length > 4 ? Integer.parseInt(args[4]) : 443;
        ShopServer s = start(Paths.get(args[0]), Paths.get(args[1]), pw, hp, sp);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("ShopServer running: http://127.0.0.1:" + s.httpPort() + " https://127.0.0.1:" + s.httpsPort());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/pic/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(5)));
                return;
            }
            String reply = null;
            if (path.startsWith("/api/")) {
                String action = path.substring(5);
                while (action.endsWith("/")) action = action.substring(0, action.length() - 1);
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                JSONObject req;
                try {
                    req = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                } catch (JSONException e) {
                    req = null;
                }
                synchronized (this) {
                    reply = req == null ? error("参数错误") : dispatch(action.toLowerCase(), req);
                }
            }
            if (reply == null) {
                sendJson(ex, 404, error("不存在"));
            } else {
                sendJson(ex, 200, reply);
            }
        } catch (Exception e) {
            try {
                sendJson(ex, 500, error("服务器错误"));
            } catch (Exception ignored) {
                // response already started
            }
        } finally {
            ex.close();
        }
    }

    private static void sendJson(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 64x64 solid square whose colour depends on the picture name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() & 0xFFFFFF).brighter().getRGB();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ protocol

    private static String error(String message) {
        return reply("0", message).toString();
    }

    private static JSONObject reply(String status, String message) {
        JSONObject o = new JSONObject();
        try {
            o.put("status", status);
            o.put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static String ok(String message) {
        return reply("1", message).toString();
    }

    /** Returns the reply text, or null for an unknown action. Called with the lock held. */
    private String dispatch(String action, JSONObject req) throws JSONException {
        if (!appkey.equals(str(req, "PlatformAppkey"))) {
            return error("应用密钥无效");
        }
        switch (action) {
            case "user/appuserlogin":
                return login(str(req, "userpwd"), adminPwd, sessions, "session");
            case "admin/login":
                return login(str(req, "userpwd"), platformPwd, platformTokens, "PlatformPwd");
            case "custom/adddataoke":
                return addDataoke(req);
            case "recommend/list": {
                List<JSONObject> all = new ArrayList<>();
                for (JSONObject r : dataoke) if ("1".equals(r.optString("status"))) all.add(view(r, DATAOKE_FIELDS, "GoodsID"));
                for (JSONObject r : taobaoke) if ("1".equals(r.optString("status"))) all.add(view(r, TAOBAOKE_FIELDS, "open_iid"));
                return page(all, req, "title");
            }
            case "dataoke/list":
                return page(views(dataoke, DATAOKE_FIELDS, "GoodsID"), req, "title");
            case "taobaokegoods/list":
            case "admin/taobaokelist":
                return page(views(taobaoke, TAOBAOKE_FIELDS, "open_iid"), req, "title");
            case "user/user_list":
                if (!platformTokens.contains(str(req, "taobaopwd"))) return error("会话无效,请重新登录");
                return page(views(users, new String[] {"username", "regtime"}, null), req, "username");
            case "user/deluser":
                if (!platformTokens.contains(str(req, "taobaopwd"))) return error("会话无效,请重新登录");
                return remove(users, "username", str(req, "username"), "用户不存在");
            case "admin/deldataokegoods":
                if (!platformTokens.contains(str(req, "PlatformPwd"))) return error("会话无效,请重新登录");
                return remove(dataoke, "GoodsID", str(req, "GoodsID"), "商品不存在");
            case "admin/deltaobaokegoods":
                if (!platformTokens.contains(str(req, "PlatformPwd"))) return error("会话无效,请重新登录");
                return remove(taobaoke, "open_iid", str(req, "open_iid"), "商品不存在");
            case "recommend/delgoods": {
                if (!sessions.contains(str(req, "session"))) return error("会话无效,请重新登录");
                String idstr = str(req, "idstr");
                JSONObject row = null;
                if (idstr.startsWith("taobaoke:")) row = find(taobaoke, "open_iid", idstr.substring(9));
                else if (idstr.startsWith("dataoke:")) row = find(dataoke, "GoodsID", idstr.substring(8));
                if (row == null) return error("商品不存在");
                row.put("status", "0");
                return ok("取消推荐成功");
            }
            case "dataoke/adddataokerecommend":
                if (!sessions.contains(str(req, "session"))) return error("会话无效,请重新登录");
                return recommend(find(dataoke, "GoodsID", str(req, "GoodsID")));
            case "taobaokegoods/addtaobaokerecommend":
                if (!sessions.contains(str(req, "session"))) return error("会话无效,请重新登录");
                return recommend(find(taobaoke, "open_iid", str(req, "open_iid")));
            default:
                return null;
        }
    }

    /** Request field as a trimmed string; "" when absent or null. */
    private static String str(JSONObject req, String key) {
        return req.has(key) && !req.isNull(key) ? req.optString(key, "").trim() : "";
    }

    private String login(String given, String expected, Set<String> tokens, String field) throws JSONException {
        if (given.isEmpty() || !given.equals(expected)) return error("密码错误");
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        tokens.add(token.toString());
        JSONObject o = reply("1", "登录成功");
        o.put(field, token.toString());
        return o.toString();
    }

    private String addDataoke(JSONObject req) throws JSONException {
        String taobaoUrl = str(req, "taobao_url");
        String quanUrl = clean(str(req, "quan_url"));
        if (taobaoUrl.isEmpty() || quanUrl.isEmpty()) return error("参数错误,链接不能为空");
        Matcher m = URL_ID.matcher(taobaoUrl);
        String id = m.find() ? m.group(1) : null;
        while (id == null || find(dataoke, "GoodsID", id) != null) {
            id = Long.toString(nextGoodsId++); // no id in the URL, or already taken
        }
        JSONObject row = new JSONObject();
        row.put("GoodsID", id);
        row.put("title", "用户提交商品" + id);
        row.put("price", "0");
        row.put("promotion_price", "0");
        row.put("Quan_price", clean(str(req, "Quan_price")));
        row.put("Quan_condition", clean(str(req, "Quan_condition")));
        row.put("Quan_m_link", quanUrl);
        row.put("status", "0");
        dataoke.add(row);
        JSONObject o = reply("1", "提交成功");
        o.put("GoodsID", id);
        return o.toString();
    }

    /** Drops what would break the client: characters a JSON writer escapes, and the word "message". */
    private static String clean(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c >= 0x20 && c != '"' && c != '\\' && c != '\u2028' && c != '\u2029' && c != 0x7f) b.append(c);
        }
        return b.toString().replaceAll("(?i)message", "");
    }

    /** Marks the row recommended; Recommend/delgoods takes a recommendation back. */
    private String recommend(JSONObject row) throws JSONException {
        if (row == null) return error("商品不存在");
        row.put("status", "1");
        JSONObject o = reply("1", "设为推荐成功");
        o.put("recommend", "1");
        return o.toString();
    }

    private static JSONObject find(List<JSONObject> rows, String key, String value) {
        for (JSONObject r : rows) {
            if (!value.isEmpty() && value.equals(r.optString(key))) return r;
        }
        return null;
    }

    private static String remove(List<JSONObject> rows, String key, String value, String missing) {
        JSONObject r = find(rows, key, value);
        if (r == null) return error(missing);
        rows.remove(r);
        return ok("删除成功");
    }

    private List<JSONObject> views(List<JSONObject> rows, String[] fields, String idKey) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) out.add(view(r, fields, idKey));
        return out;
    }

    /** A copy of the row holding exactly the given fields; pic_url is computed from the id. */
    private JSONObject view(JSONObject row, String[] fields, String idKey) throws JSONException {
        JSONObject o = new JSONObject();
        for (String f : fields) {
            if (f.equals("pic_url") && idKey != null) {
                o.put(f, picBase + row.optString(idKey) + ".png");
            } else {
                o.put(f, row.optString(f, ""));
            }
        }
        return o;
    }

    /** Keyword filter (on field) then page_no (1-based) / page_size paging; returns a JSON array. */
    private static String page(List<JSONObject> rows, JSONObject req, String field) {
        String keyword = str(req, "keyword");
        int pageNo = Math.max(1, req.optInt("page_no", 1));
        int size = req.optInt("page_size", 10);
        if (size <= 0) size = 10;
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject r : rows) {
            if (keyword.isEmpty() || r.optString(field).contains(keyword)) hits.add(r);
        }
        JSONArray out = new JSONArray();
        long from = (long) (pageNo - 1) * size;
        for (long i = from; i < Math.min(hits.size(), from + size); i++) {
            out.put(hits.get((int) i));
        }
        return out.toString();
    }
}
