// Stand-in for the shop's API servers (file, goods, content, suggest, coupon and user hosts): a JDK HttpServer answering from stubs/server/api-data.json.
package com.lansavio.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens on 127.0.0.1 at 80 and 18080 (HTTP) and 443 (HTTPS) and routes by Host header and path;
 * every answer is computed from the data file and the request. Paths are relative to the project
 * root, where surefire runs.
 */
public final class ApiServer {
    private static final String DATA_FILE = "stubs/server/api-data.json";
    private static final String KEY_STORE = "target/stub-tls.jks";
    private static final char[] STORE_PASS = "stubpass".toCharArray();
    private static final File UPLOAD_DIR = new File("target/stub-uploads");
    // Robolectric may load this class once per sandbox class loader, so the JVM-wide facts (the
    // servers are up, the SMS code last sent to a mobile) live in system properties.
    private static final String STARTED = "stubserver.started";
    private static final String SMS = "stubserver.sms.";
    /** A test sets stubserver.fail.<path> to "drop" (close without an answer) or to an HTTP status for that path. */
    private static final String FAIL = "stubserver.fail.";
    private static final Pattern YOUZI = Pattern.compile("/youzi/([^/]+)-(\\d+)\\.json");
    private static final Pattern BRAND = Pattern.compile("/brands/([^/]+)\\.json");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static JSONObject data;
    private static final Map<String, JSONObject> items = new LinkedHashMap<>();
    private static final Map<String, JSONObject> users = new LinkedHashMap<>();

    private ApiServer() {
    }

    /** Starts the three listeners once per JVM; later calls do nothing. */
    public static synchronized void ensureStarted() {
        if (data != null || Boolean.getBoolean(STARTED)) return;
        try {
            load();
            File[] old = UPLOAD_DIR.listFiles();
            if (old != null) for (File f : old) f.delete();
            UPLOAD_DIR.mkdirs();
            Exception[] failure = new Exception[1];
            // Started from a daemon thread, so the servers' dispatcher threads are daemons too and
            // never keep the JVM alive.
            Thread starter = new Thread(() -> {
                try {
                    startAll();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }, "stub-api-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            if (failure[0] != null) throw failure[0];
            System.setProperty(STARTED, "true");
        } catch (Exception e) {
            data = null;
            throw new IllegalStateException("API stand-in did not start: " + e, e);
        }
    }

    /** The last SMS code issued for this mobile and not yet used, or null. */
    public static String smsCode(String mobile) {
        return System.getProperty(SMS + mobile);
    }

    /** The files received by /uploadImage since the start, oldest first. */
    public static List<File> uploads() {
        File[] files = UPLOAD_DIR.listFiles();
        if (files == null) return Collections.emptyList();
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private static void load() throws IOException {
        JSONObject d = JSON.parseObject(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
        items.clear();
        for (Object o : d.getJSONArray("items")) items.put(((JSONObject) o).getString("gid"), (JSONObject) o);
        users.clear();
        for (Object o : d.getJSONArray("users")) users.put(((JSONObject) o).getString("mobile"), new JSONObject(new LinkedHashMap<>((JSONObject) o)));
        data = d;
    }

    private static void startAll() throws Exception {
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-api");
            t.setDaemon(true);
            return t;
        });
        List<HttpServer> servers = new ArrayList<>();
        try {
            for (int port : new int[]{80, 18080}) servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
            File store = new File(KEY_STORE);
            if (store.isFile()) {
                KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, STORE_PASS);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, STORE_PASS);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                servers.add(https);
            } else {
                System.err.println("ApiServer: no " + KEY_STORE + ", so HTTPS (port 443) is not served");
            }
        } catch (Exception e) {
            for (HttpServer s : servers) s.stop(0);
            throw e;
        }
        for (HttpServer s : servers) {
            s.createContext("/", ApiServer::handle);
            s.setExecutor(pool);
            s.start();
        }
    }

    // ---------------------------------------------------------------- request plumbing

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void handle(HttpExchange x) throws IOException {
        Reply reply;
        String fail = System.getProperty(FAIL + x.getRequestURI().getPath());
        if ("drop".equals(fail)) {
            x.close();
            return;
        }
        try {
            if (fail != null) throw new IllegalStateException("failing as asked: " + fail);
            String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            Map<String, List<String>> q = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            readParams(x, q, files);
            reply = route(host, x.getRequestURI().getPath(), q, files);
        } catch (Exception e) {
            if (fail == null) e.printStackTrace();
            reply = new Reply(fail == null ? 500 : Integer.parseInt(fail), "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        x.getResponseHeaders().set("Content-Type", reply.type);
        x.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** Query parameters, then the form fields of a POST body (urlencoded or multipart). */
    private static void readParams(HttpExchange x, Map<String, List<String>> q, Map<String, byte[]> files) throws IOException {
        addPairs(x.getRequestURI().getRawQuery(), q);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = x.getRequestBody().read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("application/x-www-form-urlencoded")) addPairs(new String(buffer.toByteArray(), StandardCharsets.UTF_8), q);
        if (!type.startsWith("multipart/form-data") || !boundary.find()) return;
        // ISO-8859-1 maps bytes to chars one to one, so file parts come back unchanged.
        for (String part : new String(buffer.toByteArray(), StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
            String value = part.substring(split + 4);
            byte[] bytes = (value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value).getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) {
                files.put(name.group(1), bytes);
                q.computeIfAbsent(name.group(1) + ".filename", k -> new ArrayList<>()).add(file.group(1));
            } else {
                q.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static void addPairs(String raw, Map<String, List<String>> q) {
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) q.computeIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The last value sent for the key (a form field wins over the query), or "". */
    private static String one(Map<String, List<String>> q, String key) {
        List<String> v = q.get(key);
        return v == null || v.isEmpty() ? "" : v.get(v.size() - 1);
    }

    private static Reply route(String host, String path, Map<String, List<String>> q, Map<String, byte[]> files) throws Exception {
        if ((host.equals("coupon.service.example") || host.equals("files.example")) && path.startsWith("/uploads/")) return uploaded(path.substring(9));
        // Pictures: the data names item, banner, brand and avatar pictures under /img/, the app puts
        // category icons under /gsf/, and BitmapCache also asks for "<cover>_150x150.jpg".
        if (path.startsWith("/img/") || path.startsWith("/gsf/") || path.matches(".*\\.(png|jpe?g)$")) return picture(path);
        switch (host + path) {
            case "files.example/hot_items.json": return json(commodities(data.getJSONArray("hot")));
            case "files.example/category.json": return json(data.getJSONArray("categories"));
            case "files.example/banner_list.json": return json(data.getJSONArray("banners"));
            case "files.example/youzi/youzi2.json": return json(recommendList());
            case "api.shop.example/hotkeyword": return json(object("data", data.getJSONArray("hotKeywords")));
            case "api.shop.example/androidinit": return json(object("d", data.getJSONArray("images")));
            case "suggest.taobao.com/sug": return json(suggest(one(q, "q")));
            case "coupon.service.example/acoupon": return json(coupon(one(q, "activityId"), one(q, "itemId")));
            case "coupon.service.example/uploadImage": return json(upload(one(q, "uid"), one(q, "image.filename"), files.get("image")));
            case "user.service.example/sms": return json(sms(one(q, "type"), one(q, "mobile"), one(q, "c"), one(q, "token")));
            case "user.service.example/saveUser":
                return json(saveUser(one(q, "type"), one(q, "mobile"), one(q, "code"), one(q, "password"), one(q, "uid")));
            case "user.service.example/login": return json(login(one(q, "mobile"), one(q, "password")));
            case "user.service.example/updateUser": return json(updateUser(one(q, "uid"), one(q, "nickname")));
            default:
        }
        if ((host.equals("api.shop.example") || host.equals("api.example")) && path.matches("/taokeouts/\\d+")) {
            return json(taokeouts(Integer.parseInt(path.substring(11)), q));
        }
        Matcher m;
        if (host.equals("c1.content.example") && (m = YOUZI.matcher(path)).matches()) return youzi(m.group(1), Integer.parseInt(m.group(2)));
        if (host.equals("c1.content.example") && (m = BRAND.matcher(path)).matches()) return brand(m.group(1));
        return host.equals("files.example") ? webPage(path.substring(1)) : notFound();
    }

    // ---------------------------------------------------------------- goods

    private static JSONObject object(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** A number of the item as text without trailing zeros, as the app's string fields hold it. */
    private static String num(JSONObject item, String key) {
        return item.getBigDecimal(key).stripTrailingZeros().toPlainString();
    }

    private static boolean hasCoupon(JSONObject item) {
        return item.getBigDecimal("coupon").signum() > 0;
    }

    private static String pic(JSONObject item) {
        return data.getString("imageBase") + "g" + item.getString("gid") + ".png";
    }

    private static String itemLink(JSONObject item) {
        return data.getString("itemLink") + item.getString("gid");
    }

    private static String activityId(JSONObject item) {
        return "ac" + item.getString("gid");
    }

    private static String couponLink(JSONObject item) {
        return data.getString("couponLink") + "?activityId=" + activityId(item) + "&itemId=" + item.getString("gid");
    }

    private static String pidLink(JSONObject item) {
        return couponLink(item) + "&pid=" + data.getString("pid");
    }

    private static List<JSONObject> pick(List<?> gids) {
        List<JSONObject> out = new ArrayList<>();
        for (Object g : gids) if (items.containsKey(String.valueOf(g))) out.add(items.get(String.valueOf(g)));
        return out;
    }

    /** An item in the keys of JsonParser.parseProducts (the goods feed). */
    private static JSONObject promotion(JSONObject item) {
        boolean coupon = hasCoupon(item);
        return object("ID", String.valueOf(new ArrayList<>(items.keySet()).indexOf(item.getString("gid")) + 1),
                "GoodsID", item.getString("gid"), "Title", item.getString("title"), "D_title", item.getString("short"),
                "Pic", pic(item), "Cid", item.getString("cat"), "Org_Price", num(item, "org"), "Price", item.getBigDecimal("price"),
                "IsTmall", item.getBooleanValue("tmall") ? "1" : "0", "Sales_num", item.getString("sales"),
                "Introduce", item.getString("title") + "，" + (coupon ? "领券立减" + num(item, "coupon") + "元，" : "") + "到手价" + num(item, "price") + "元",
                "Quan_id", coupon ? activityId(item) : "", "Quan_price", num(item, "coupon"), "Quan_link", coupon ? couponLink(item) : "",
                "Quan_m_link", coupon ? pidLink(item) : "", "ali_click", itemLink(item));
    }

    /** An item in the keys of JsonParser.parseShopProducts (the shop feed, which carries no coupon). */
    private static JSONObject shopItem(JSONObject item) {
        return object("openId", item.getString("gid"), "name", item.getString("title"), "shopType", item.getBooleanValue("tmall") ? "2" : "1",
                "picture", pic(item), "originalPrice", num(item, "org"), "vipPrice", item.getBigDecimal("price"),
                "tbOrderCount", item.getString("sales"), "ali_click", itemLink(item));
    }

    /** An item in the keys of JsonParser.parseSearchProducts (the brand feed). */
    private static JSONObject searchItem(JSONObject item) {
        return object("item_id", item.getString("gid"), "title", item.getString("title"), "is_tmall", item.getBooleanValue("tmall"),
                "img_url", pic(item), "org_price", num(item, "org"), "price", item.getBigDecimal("price"), "month_sales", item.getString("sales"),
                "coupon", num(item, "coupon"), "link_url", hasCoupon(item) ? couponLink(item) : itemLink(item));
    }

    /** An item as the Gson model domain.Commodity. */
    private static JSONObject commodity(JSONObject item) {
        return object("title", item.getString("title"), "sTitle", item.getString("short"), "goodsId", item.getString("gid"),
                "imageUrl", pic(item), "price", num(item, "price"), "quan", num(item, "coupon"),
                "aliUrl", hasCoupon(item) ? pidLink(item) : itemLink(item), "orgPrice", num(item, "org"), "tid", item.getString("cat"));
    }

    private static JSONArray commodities(List<?> gids) {
        JSONArray out = new JSONArray();
        for (JSONObject item : pick(gids)) out.add(commodity(item));
        return out;
    }

    private static JSONObject recommend(String type, String areaId, String name, String subtitle, JSONArray commodities) {
        return object("type", type, "brandAreaId", areaId, "name", name, "subtitle", subtitle, "imageURL", "", "itemText", "", "commodityList", commodities);
    }

    /** Rows of type "1" (one per area), the brands as type "2", the picks as type "3". */
    private static JSONArray recommendList() {
        JSONArray out = new JSONArray();
        for (Object o : data.getJSONArray("areas")) {
            JSONObject area = (JSONObject) o;
            List<Object> gids = area.getJSONArray("items");
            out.add(recommend("1", area.getString("id"), area.getString("name"), area.getString("subtitle"),
                    commodities(gids.subList(0, Math.min(data.getIntValue("recommendRowItems"), gids.size())))));
        }
        JSONArray brands = new JSONArray();
        for (Object o : data.getJSONArray("brands")) {
            JSONObject b = (JSONObject) o;
            brands.add(object("title", b.getString("title"), "sTitle", "", "goodsId", "", "imageUrl", b.getString("logo"),
                    "price", "", "quan", "0", "aliUrl", "", "orgPrice", "", "tid", b.getString("tid")));
        }
        out.add(recommend("2", "", data.getString("brandsTitle"), "", brands));
        JSONObject picks = data.getJSONObject("picks");
        out.add(recommend("3", "", picks.getString("name"), "", commodities(picks.getJSONArray("items"))));
        return out;
    }

    private static boolean titleHolds(JSONObject item, List<String> words) {
        String title = item.getString("title").toLowerCase(Locale.ROOT);
        for (String w : words) if (!title.contains(w)) return false;
        return true;
    }

    /**
     * The items of category t (all for none or 0) whose title holds every word of the k values
     * (and that have a coupon when dpyhq is true), ordered by order (1 coupon, 2 price descending,
     * 3 price ascending, 4 sales descending, else as listed), one page of pageSize. pageNum
     * (from 1), when sent, names the page instead of the path's number (from 0). aliSearch marks a
     * keyword search on the ali feed, whose next pages the app then asks for with pageNum.
     */
    private static JSONObject taokeouts(int page, Map<String, List<String>> q) {
        String pageNum = one(q, "pageNum"), t = one(q, "t");
        if (pageNum.matches("\\d+") && Integer.parseInt(pageNum) > 0) page = Integer.parseInt(pageNum) - 1;
        boolean couponOnly = one(q, "dpyhq").equals("true") || one(q, "dpyhq").equals("1");
        List<String> words = new ArrayList<>();
        for (String k : q.getOrDefault("k", Collections.emptyList())) {
            for (String w : k.trim().split("\\s+")) if (!w.isEmpty()) words.add(w.toLowerCase(Locale.ROOT));
        }
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject item : items.values()) {
            boolean inType = t.isEmpty() || t.equals("0") || t.equals(item.getString("cat"));
            if (inType && (!couponOnly || hasCoupon(item)) && titleHolds(item, words)) hits.add(item);
        }
        Comparator<JSONObject> price = Comparator.comparing(i -> i.getBigDecimal("price"));
        switch (one(q, "order")) {
            case "1": hits.sort(Comparator.comparing((JSONObject i) -> i.getBigDecimal("coupon")).reversed()); break;
            case "2": hits.sort(price.reversed()); break;
            case "3": hits.sort(price); break;
            case "4": hits.sort(Comparator.comparing((JSONObject i) -> i.getIntValue("sales")).reversed()); break;
            default:
        }
        int size = data.getIntValue("pageSize");
        JSONArray d = new JSONArray();
        for (int i = page * size; i < Math.min(hits.size(), (page + 1) * size); i++) d.add(promotion(hits.get(i)));
        return object("d", d, "total", hits.size(), "isOver", (page + 1) * size >= hits.size(), "aliSearch", one(q, "ali").equals("1") && !words.isEmpty());
    }

    /** Page n (from 1) of an area's items, in the shop feed's keys. */
    private static Reply youzi(String areaId, int page) {
        for (Object o : data.getJSONArray("areas")) {
            if (!((JSONObject) o).getString("id").equals(areaId)) continue;
            List<JSONObject> all = pick(((JSONObject) o).getJSONArray("items"));
            int size = data.getIntValue("pageSize");
            JSONArray d = new JSONArray();
            for (int i = Math.max(0, (page - 1) * size); page > 0 && i < Math.min(all.size(), page * size); i++) d.add(shopItem(all.get(i)));
            return json(object("d", d, "total", all.size(), "isOver", page * size >= all.size()));
        }
        return notFound();
    }

    /** All of a brand's items, in the search feed's keys. */
    private static Reply brand(String tid) {
        for (Object o : data.getJSONArray("brands")) {
            if (!((JSONObject) o).getString("tid").equals(tid)) continue;
            JSONArray d = new JSONArray();
            for (JSONObject item : pick(((JSONObject) o).getJSONArray("items"))) d.add(searchItem(item));
            return json(object("d", d, "total", d.size()));
        }
        return notFound();
    }

    /** Hot words and short titles holding the text, each with the number of items whose title holds it. */
    private static JSONObject suggest(String text) {
        JSONArray result = new JSONArray();
        String needle = text.trim().toLowerCase(Locale.ROOT);
        Set<String> candidates = new LinkedHashSet<>();
        for (Object w : data.getJSONArray("hotKeywords")) candidates.add(String.valueOf(w));
        for (JSONObject item : items.values()) candidates.add(item.getString("short"));
        for (String c : candidates) {
            if (needle.isEmpty() || result.size() >= 10 || !c.toLowerCase(Locale.ROOT).contains(needle)) continue;
            List<String> words = Arrays.asList(c.toLowerCase(Locale.ROOT).split("\\s+"));
            long count = items.values().stream().filter(i -> titleHolds(i, words)).count();
            if (count > 0) result.add(new JSONArray(Arrays.<Object>asList(c, String.valueOf(count))));
        }
        return object("result", result);
    }

    // ---------------------------------------------------------------- coupon host

    private static JSONObject coupon(String activityId, String itemId) {
        JSONObject item = items.get(itemId);
        if (item == null || !hasCoupon(item) || !activityId(item).equals(activityId)) return object("status", 1, "msg", "优惠券不存在");
        return object("status", 0, "coupon_url", pidLink(item));
    }

    /**
     * Keeps the file, served back under /uploads/; a known uid gets it as its avatar, a path the
     * app puts after the file host.
     */
    private static synchronized JSONObject upload(String uid, String fileName, byte[] image) throws IOException {
        if (image == null || image.length == 0) return object("status", 1, "msg", "没有图片");
        String name = String.format("%03d-%s", uploads().size() + 1, (uid + "-" + (fileName.isEmpty() ? "image.jpg" : fileName)).replaceAll("[^A-Za-z0-9._-]", "_"));
        Files.write(new File(UPLOAD_DIR, name).toPath(), image);
        String url = data.getString("uploadBase") + name;
        for (JSONObject u : users.values()) if (u.getString("uid").equals(uid)) u.put("avatar", "uploads/" + name);
        return object("status", 0, "url", url);
    }

    private static Reply uploaded(String name) throws IOException {
        File f = new File(UPLOAD_DIR, name);
        return name.contains("/") || !f.isFile() ? notFound() : new Reply(200, "image/jpeg", Files.readAllBytes(f.toPath()));
    }

    // ---------------------------------------------------------------- user host

    /** As the app's CryptoUtil.md5: 32 lower-case hex digits of the platform-encoded bytes. */
    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder(new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes())).toString(16));
        while (hex.length() < 32) hex.insert(0, '0');
        return hex.toString();
    }

    /** Checks the token as url/SmsUrl.kt makes it, then keeps a new six-digit code for the mobile. */
    private static JSONObject sms(String type, String mobile, String c, String token) throws Exception {
        String salt = data.getString("smsSalt");
        if (!mobile.matches("\\d{11}")) return object("status", 1, "msg", "手机号不正确");
        if (!type.equals("1") && !type.equals("2")) return object("status", 1, "msg", "类型不正确");
        if (c.isEmpty() || !md5(salt + "abc" + mobile + "-" + c + "cba" + salt).equals(token)) return object("status", 1, "msg", "校验失败");
        System.setProperty(SMS + mobile, String.format("%06d", RANDOM.nextInt(1000000)));
        return object("status", 0, "msg", "验证码已发送");
    }

    /** Type 1 registers a new mobile, type 2 resets a known one's password; the code is used up. */
    private static synchronized JSONObject saveUser(String type, String mobile, String code, String password, String uid) {
        String expected = System.getProperty(SMS + mobile);
        if (expected == null || !expected.equals(code)) return object("status", 1, "msg", "验证码错误");
        if (password.length() < 6) return object("status", 1, "msg", "密码不能少于6位");
        JSONObject user = users.get(mobile);
        String msg;
        if (type.equals("1")) {
            if (user != null) return object("status", 1, "msg", "该手机号已注册");
            boolean taken = uid.isEmpty() || users.values().stream().anyMatch(u -> u.getString("uid").equals(uid));
            users.put(mobile, object("uid", taken ? "u" + (10001 + users.size()) : uid, "mobile", mobile, "password", password,
                    "nickname", "用户" + mobile.substring(7), "avatar", ""));
            msg = "注册成功";
        } else if (type.equals("2")) {
            if (user == null) return object("status", 1, "msg", "该手机号未注册");
            user.put("password", password);
            msg = "密码已重置";
        } else {
            return object("status", 1, "msg", "类型不正确");
        }
        System.clearProperty(SMS + mobile);
        return object("status", 0, "msg", msg);
    }

    private static synchronized JSONObject login(String mobile, String password) {
        JSONObject u = users.get(mobile);
        if (u == null || !u.getString("password").equals(password)) return object("status", 1, "msg", "用户名或密码错误");
        return object("status", 0, "uid", u.getString("uid"), "nickname", u.getString("nickname"), "mobile", mobile, "avatar", u.getString("avatar"));
    }

    private static synchronized JSONObject updateUser(String uid, String nickname) {
        for (JSONObject u : users.values()) {
            if (!u.getString("uid").equals(uid) || nickname.trim().isEmpty()) continue;
            u.put("nickname", nickname.trim());
            return object("status", 0, "msg", "修改成功");
        }
        return object("status", 1, "msg", "修改失败");
    }

    // ---------------------------------------------------------------- pages and pictures

    /** The page a web-type banner links to, named by its relative url. */
    private static Reply webPage(String url) {
        for (Object o : data.getJSONArray("banners")) {
            JSONObject b = (JSONObject) o;
            if (b.getIntValue("type") != 1 || !b.getString("url").replaceFirst("^http://files\\.example/", "").equals(url)) continue;
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + b.getString("title") + "</title></head><body><h1>"
                    + b.getString("title") + "</h1><img src=\"" + b.getString("pic") + "\"></body></html>";
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        return notFound();
    }

    /** A 120x120 PNG in two shades of a colour taken from the path, so each picture differs. */
    private static Reply picture(String path) throws IOException {
        int rgb = 0x303030 | (path.hashCode() & 0xcfcfcf);
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++) for (int x = 0; x < 120; x++) img.setRGB(x, y, x + y < 120 ? rgb : rgb | 0x808080);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }
}
