package com.lorroto.backend;

/*
 * Stands in for the mall backend that the app reaches under its placeholder hosts (api.example,
 * app.shop.example, shop.example, ...): a small in-memory server seeded from data/seed.json.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MallBackend {
    /** Prefix of every picture URL the app gets in full. */
    public static final String IMAGE_URL = "http://app.shop.example/uploads/image/";
    private static final String RUNNING = "com.lorroto.backend.running";
    private static MallBackend running;

    /** The parsed request: form fields (plus the fields of a decrypted `param`) and uploaded files. */
    public static class Form extends HashMap<String, String> {
        public final Map<String, byte[]> files = new HashMap<>();
    }

    interface Handler {
        Object handle(Form f) throws Exception;
    }

    /** A non-JSON answer (a file). */
    static class Raw {
        final byte[] bytes;
        final String type;

        Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    public static class Data {
        public String version;
        public int is_force;
        List<ShopOwner.Application> applications = new ArrayList<>();
        List<ShopOwner.Nature> company_natures = new ArrayList<>();
        String contract;
        List<Member> members = new ArrayList<>();
        List<Shop> shops = new ArrayList<>();
        List<Goods> goods = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
        List<Advert> adverts = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<Article> articles = new ArrayList<>();
        List<Theme> themes = new ArrayList<>();
        List<GoodsCate> goods_cates = new ArrayList<>();
        List<ShopCate> shop_cates = new ArrayList<>();
        List<Browse.Favourite> goods_collections = new ArrayList<>(), shop_collections = new ArrayList<>();
        List<NearbyChat.Notice> notices = new ArrayList<>();
        List<Wallets.History> wallet_history = new ArrayList<>();
        List<Wallets.Bank> banks = new ArrayList<>();
        List<Wallets.InsuranceGoods> insurance_goods = new ArrayList<>();
        Wallets.PointTrade point_trade;
        List<Wallets.GiftInsurance> gift_insurances = new ArrayList<>();
        List<Browse.Topic> topics = new ArrayList<>();
        List<Advert> topic_adverts = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        List<Shopping.CartRow> carts = new ArrayList<>();
        List<Exchanges.Item> point_goods = new ArrayList<>(), coins_goods = new ArrayList<>();
        List<Advert> point_adverts = new ArrayList<>(), coins_adverts = new ArrayList<>(), club_adverts = new ArrayList<>();
        /** Exchanges of exchange-area goods, newest first. */
        List<Exchanges.Exchange> exchanges = new ArrayList<>();
        List<Exchanges.Rank> ranks = new ArrayList<>();
        String point_desc;
        List<Orders.Reason> back_reasons = new ArrayList<>();
        public List<Accounts.Advice> advices = new ArrayList<>();
    }

    /** A shop theme (Shop.theme): its colour "#rrggbb" and banner picture. */
    static class Theme {
        int id;
        String name, color, banner;
    }

    /** A shop's goods category; parent_id 0 for a top category, else the top category's id (Goods.cate_id is a child). */
    static class GoodsCate {
        int id, shop_id, parent_id;
        String name;
    }

    /** A shop category (Shop.cate_id), shown when choosing shops and opening a shop. */
    static class ShopCate {
        int id;
        String name, thumb;
    }

    /** A member's comment on a goods they bought; total_star 1-5; reply is the shop's answer or null. */
    static class Comment {
        int goods_id, member_id, order_id, total_star;
        String content, create_date, reply;
    }

    /** An article: rules, about, notices' links; content is HTML whose pictures are under /uploads/image/. */
    static class Article {
        int id;
        String title, content;
    }

    static class Member {
        int id, parent_id, shop_id;
        String mobile, password, paypassword, user_name, rank_name, province, city, area, face;
        /** Personal data: e-mail, the street address (beside the county `area`), zip code; registered at. */
        String email, street, zip_code;
        long create_time;
        Account account;
        Address address;
    }

    /** A member's default delivery address; area is the county code. */
    static class Address {
        String contact_name, contact_tel, area, address;
    }

    /** A member's or a shop's balances; every change goes through change(), which writes its log row. */
    static class Account {
        BigDecimal amount, point, return_point, reserve_point, exp_coins, love_fund, insurance, stock;
        BigDecimal unpayed = BigDecimal.ZERO, payed = BigDecimal.ZERO;
        int is_freeze;
        List<Log> logs = new ArrayList<>();

        BigDecimal get(String field) {
            try {
                return (BigDecimal) Account.class.getDeclaredField(field).get(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(field, e);
            }
        }

        /** Adds delta to the named balance and logs it; false, with nothing changed, when the balance would fall below 0. */
        boolean change(String field, BigDecimal delta, String message) {
            BigDecimal balance = get(field).add(delta);
            if (balance.signum() < 0) {
                return false;
            }
            try {
                Account.class.getDeclaredField(field).set(this, balance);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(field, e);
            }
            Log log = new Log();
            log.field = field;
            log.amount = delta;
            log.balance = balance;
            log.message = message;
            log.create_time = System.currentTimeMillis() / 1000;
            logs.add(0, log);
            return true;
        }
    }

    /** One change of one balance, newest first in Account.logs. */
    static class Log {
        String field, message;
        BigDecimal amount, balance;
        long create_time;
    }

    /** A shop; type 1 加盟商, 2 供应商; area is the county code, theme a shop theme id. */
    static class Shop {
        int id, member_id, type, cate_id, theme, clicks;
        String name, city, area, address, thumb, logo, banner, intro, weixin, contact_tel, latitude, longitude;
        long create_time;
        Account account;
    }

    /** A shop's goods; cate_id is a goods category, status 0 on the shelf, 1 off it; pictures and imgs are file names. */
    static class Goods {
        int id, shop_id, cate_id, status, sells_count, clicks;
        String goods_name, intro, content, thumb, shipping_fee;
        List<Spec> spec = new ArrayList<>();
        List<String> pictures = new ArrayList<>(), imgs = new ArrayList<>();
    }

    static class Spec {
        String goods_spec, goods_price, market_price, goods_number;
    }

    /**
     * An order of one shop. kind: order, point, coins, reserve, rank, insurance (what pays it).
     * status as the order tabs number it: 1 待付款, 2 待发货, 3 已发货, 4 待评价, 5 已完成, 6 已取消, 7 已退货.
     */
    static class Order {
        int id, member_id, shop_id, status;
        String kind, order_no, goods_amount, shipping_fee, order_amount, logistics_name, delivery_no;
        long create_time;
        Address address;
        List<OrderGoods> goods = new ArrayList<>();
        /** The account the order is paid from (null: the member's own). */
        transient Account payer;
        /** What paying this kind of order does beyond the payment, if anything. */
        transient Effect effect;
    }

    interface Effect {
        /** Why the order can't be paid now, or null. */
        String refuse();

        void apply();
    }

    static class OrderGoods {
        int goods_id, nums;
        String goods_name, goods_spec, price, thumb;
    }

    static class Advert {
        int type, link_id;
        String picture;
    }

    public final Data data;
    final File dir;
    /** Files the app uploaded, by name, served under /uploads/image/ before the seed pictures. */
    final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    /** County code to its province, city and county names, from the app's own area.json. */
    private final Map<String, String[]> regions = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final PrivateKey key;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final HttpServer http;
    private final HttpsServer https;

    /** Starts the backend on 127.0.0.1:80 and :443, or returns the one already running in this JVM. */
    public static synchronized MallBackend start(File dataDir) throws Exception {
        Object current = System.getProperties().get(RUNNING);
        if (running != null && current == running) {
            return running;
        }
        if (current != null) {
            // started from another class loader (another Robolectric sandbox): free its ports
            current.getClass().getMethod("stop").invoke(null);
        }
        running = new MallBackend(dataDir);
        System.getProperties().put(RUNNING, running);
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.https.stop(0);
            running.executor.shutdown();
            System.getProperties().remove(RUNNING, running);
            running = null;
        }
    }

    /** Closes port 80, as a network that lets only https through (a test's own call). */
    public void closePlainHttp() {
        http.stop(0);
    }

    /** From now on the endpoint answers 404, as a server that can't answer it (a test's own call). */
    public void failRoute(String path) {
        routes.remove(path.toLowerCase());
    }

    public static void main(String[] args) throws Exception {
        start(new File(System.getProperty("backend.data", "stubs/backend/data")));
        System.out.println("MallBackend listening on 127.0.0.1:80 and 127.0.0.1:443");
        Thread.currentThread().join();
    }

    private MallBackend(File dataDir) throws Exception {
        dir = dataDir.getAbsoluteFile();
        try (Reader r = new InputStreamReader(new FileInputStream(new File(dir, "seed.json")), StandardCharsets.UTF_8)) {
            data = gson.fromJson(r, Data.class);
        }
        String pem = new String(Files.readAllBytes(new File(dir, "rsa_private_key.pem").toPath()), StandardCharsets.US_ASCII);
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        regions(new File(dir, "../../../src/main/assets/area.json"));
        routes();

        // listens where the hosts file given to the JVM puts the app's hosts (127.0.0.1)
        InetAddress host = InetAddress.getByName("api.example");
        http = HttpServer.create(new InetSocketAddress(host, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(host, 443), 0);
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(dir.getParentFile(), "stub.jks"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", this::serve);
            s.setExecutor(executor);
            s.start();
        }
    }

    void on(String path, Handler h) {
        routes.put(path.toLowerCase(), h);
    }

    private void routes() {
        on("/Api/index/version", f -> ok(map("version", data.version, "is_force", data.is_force)));
        on("/Api/index/download", f -> new Raw(Files.readAllBytes(new File(dir, "app.apk").toPath()),
                "application/vnd.android.package-archive"));
        on("/Api/index/index", this::home);
        on("/Api/member/login", this::login);
        on("/Api/address/defaults", this::defaultAddress);
        on("/Api/address/save", this::saveAddress);
        on("/Api/tools/upload_pic", this::uploadPic);
        on("/Api/index/article", f -> {
            for (Article a : data.articles) {
                if (String.valueOf(a.id).equals(f.get("article_id"))) {
                    return ok(map("title", a.title, "content", a.content));
                }
            }
            return fail("文章不存在");
        });
        on("/Api/order/account_pay", f -> pay(f, "order", "amount"));
        on("/Api/order/point_account_pay", f -> pay(f, "point", "amount"));
        on("/Api/order/coins_account_pay", f -> pay(f, "coins", "amount"));
        on("/Api/order/reserve_account_pay", f -> pay(f, "reserve", "amount"));
        on("/Api/order/rank_account_pay", f -> pay(f, "rank", "amount"));
        on("/Api/member/member_account", f -> {
            Member m = member(f.get("member_id"));
            return m == null ? fail("用户不存在") : ok(account(m));
        });
        new Shopping(this);
        new Browse(this);
        new NearbyChat(this);
        new Wallets(this);
        new Exchanges(this);
        new ShopOwner(this);
        new Orders(this);
        new Accounts(this);
    }

    /** Stores the uploaded `picture` under a new name: data.pic is that name (sent back later), data.path its URL. */
    private Object uploadPic(Form f) {
        byte[] picture = f.files.get("picture");
        if (picture == null || picture.length == 0) {
            return fail("请选择图片");
        }
        String name = "up" + (uploads.size() + 1) + (f.get("picture").toLowerCase().endsWith(".png") ? ".png" : ".jpg");
        uploads.put(name, picture);
        return answer(200, "上传成功", map("pic", name, "path", image(name)));
    }

    private void regions(File areaJson) throws IOException {
        JsonObject all;
        try (Reader r = new InputStreamReader(new FileInputStream(areaJson), StandardCharsets.UTF_8)) {
            all = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> province : all.getAsJsonObject("area1").entrySet()) {
            String provinceName = all.getAsJsonObject("area0").get(province.getKey()).getAsString();
            for (JsonElement city : province.getValue().getAsJsonArray()) {
                JsonArray counties = all.getAsJsonObject("area2").getAsJsonArray(city.getAsJsonArray().get(1).getAsString());
                for (int i = 1; counties != null && i < counties.size(); i++) {
                    regions.put(counties.get(i).getAsJsonArray().get(1).getAsString(), new String[]{provinceName,
                            city.getAsJsonArray().get(0).getAsString(), counties.get(i).getAsJsonArray().get(0).getAsString()});
                }
            }
        }
    }

    private Object defaultAddress(Form f) {
        Member m = member(f.get("member_id"));
        if (m == null || m.address == null) {
            return fail("暂无收货地址");
        }
        String[] names = regions.get(m.address.area);
        return ok(map("id", m.id, "contact_name", m.address.contact_name, "contact_tel", m.address.contact_tel,
                "province_name", names[0], "city_name", names[1], "area_name", names[2], "address", m.address.address));
    }

    private Object saveAddress(Form f) {
        Member m = member(f.get("member_id"));
        if (m == null) {
            return fail("用户不存在");
        }
        if (!regions.containsKey(f.get("area"))) {
            return fail("请选择地区");
        }
        Address a = new Address();
        a.contact_name = f.get("contact_name");
        a.contact_tel = f.get("contact_tel");
        a.area = f.get("area");
        a.address = f.get("address");
        m.address = a;
        return answer(200, "保存成功", null);
    }

    private Object login(Form f) {
        Member m = null;
        for (Member x : data.members) {
            if (x.mobile.equals(f.get("mobile"))) {
                m = x;
            }
        }
        if (m == null) {
            return fail("用户不存在");
        }
        if (!m.password.equalsIgnoreCase(f.get("password"))) {
            return fail("密码错误");
        }
        return answer(200, "登录成功", map("user_name", m.user_name, "mobile", m.mobile, "member_id", m.id,
                "parent_id", m.parent_id, "rank_name", m.rank_name, "province", m.province, "city", m.city,
                "area", m.area, "face_path", image(m.face), "shop_id", m.shop_id, "account", account(m)));
    }

    private Object home(Form f) {
        String city = f.get("city") == null ? "" : f.get("city");
        List<Object> shops = new ArrayList<>();
        for (Shop s : data.shops) {
            if (city.isEmpty() || city.equals(s.city)) {
                shops.add(map("shop_id", s.id, "thumb_path", image(s.thumb), "name", s.name));
            }
        }
        List<Object> adverts = new ArrayList<>();
        for (Advert a : data.adverts) {
            adverts.add(map("picture_path", image(a.picture), "type", a.type, "link_id", a.link_id));
        }
        return ok(map("shop", shops, "advert", adverts));
    }

    /** A new unpaid order of the member, numbered and listed. */
    Order newOrder(Member m, String kind) {
        Order o = new Order();
        o.id = data.orders.isEmpty() ? 1 : data.orders.get(data.orders.size() - 1).id + 1;
        o.member_id = m.id;
        o.kind = kind;
        o.status = 1;
        o.create_time = System.currentTimeMillis() / 1000;
        o.order_no = String.format("%tY%<tm%<td%06d", new java.util.Date(), o.id);
        data.orders.add(o);
        return o;
    }

    Order order(String id) {
        for (Order o : data.orders) {
            if (String.valueOf(o.id).equals(id)) {
                return o;
            }
        }
        return null;
    }

    /**
     * The one rule of every pay call: the member's pay password, unpaid orders of this kind of theirs (order_id may
     * list several, comma-separated, as add_to_order answers for goods of several shops), and enough in `field` of
     * each paying account for its orders; then that balance falls by each order's amount, the orders are paid (待发货)
     * and their effects apply. Any refusal changes nothing.
     */
    Object pay(Form f, String kind, String field) {
        Member m = member(f.get("member_id"));
        if (m == null) {
            return fail("用户不存在");
        }
        List<Order> orders = new ArrayList<>();
        for (String id : String.valueOf(f.get("order_id")).split(",")) {
            Order o = order(id.trim());
            if (o == null || o.member_id != m.id || !kind.equals(o.kind)) {
                return fail("订单不存在");
            }
            if (o.status != 1) {
                return fail(o.status == 6 ? "订单已取消" : "订单已支付");
            }
            orders.add(o);
        }
        if (m.paypassword == null || !m.paypassword.equalsIgnoreCase(f.get("paypassword"))) {
            return fail("支付密码错误");
        }
        Map<Account, BigDecimal> due = new java.util.IdentityHashMap<>();
        for (Order o : orders) {
            due.merge(o.payer != null ? o.payer : m.account, new BigDecimal(o.order_amount), BigDecimal::add);
        }
        for (Map.Entry<Account, BigDecimal> e : due.entrySet()) {
            if (e.getKey().get(field).compareTo(e.getValue()) < 0) {
                return fail("余额不足");
            }
        }
        for (Order o : orders) {
            String refused = o.effect == null ? null : o.effect.refuse();
            if (refused != null) {
                return fail(refused);
            }
        }
        for (Order o : orders) {
            (o.payer != null ? o.payer : m.account).change(field, new BigDecimal(o.order_amount).negate(), "订单支付 " + o.order_no);
            o.status = 2;
            if (o.effect != null) {
                o.effect.apply();
            }
        }
        return answer(200, "支付成功", null);
    }

    Shop shop(String id) {
        for (Shop s : data.shops) {
            if (String.valueOf(s.id).equals(id)) {
                return s;
            }
        }
        return null;
    }

    Goods goods(String id) {
        for (Goods g : data.goods) {
            if (String.valueOf(g.id).equals(id)) {
                return g;
            }
        }
        return null;
    }

    /** The county's province, city and county names, or null for an unknown code. */
    String[] region(String area) {
        return area == null ? null : regions.get(area);
    }

    /** Page `page` (from 1) of ten rows, as the lists read it: {data: [...]}. */
    static Map<String, Object> page(List<?> rows, String page) {
        int p = page == null || page.isEmpty() ? 1 : Math.max(1, Integer.parseInt(page));
        int from = Math.min(rows.size(), (p - 1) * 10);
        return map("data", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + 10))));
    }

    Member member(String id) {
        for (Member m : data.members) {
            if (String.valueOf(m.id).equals(id)) {
                return m;
            }
        }
        return null;
    }

    static Map<String, Object> account(Member m) {
        return account(m.account);
    }

    static Map<String, Object> account(Account a) {
        return map("amount", a.amount.toPlainString(), "point", a.point.toPlainString(),
                "return_point", a.return_point.toPlainString(), "reserve_point", a.reserve_point.toPlainString(),
                "exp_coins", a.exp_coins.toPlainString(), "love_fund", a.love_fund.toPlainString(),
                "insurance", a.insurance.toPlainString(), "stock", a.stock.toPlainString(), "is_freeze", a.is_freeze);
    }

    static String image(String file) {
        return file == null || file.isEmpty() ? "" : IMAGE_URL + file;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> answer(int code, String msg, Object data) {
        Map<String, Object> m = map("code", code, "msg", msg);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return answer(200, "操作成功", data);
    }

    static Map<String, Object> fail(String msg) {
        return answer(400, msg, null);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/image/")) {
                String name = new File(path).getName();
                byte[] b = uploads.get(name);
                File file = new File(dir, "uploads/" + name);
                if (b == null && file.isFile()) {
                    b = Files.readAllBytes(file.toPath());
                }
                if (b == null) {
                    json(ex, 404, answer(404, "文件不存在", null));
                } else {
                    send(ex, 200, b, name.endsWith(".png") ? "image/png" : "image/jpeg");
                }
                return;
            }
            Form f = new Form();
            // ThinkPHP style: /Api/<controller>/<action>[/<key>/<value>...]
            String[] seg = path.substring(1).split("/");
            String route = "/" + String.join("/", Arrays.copyOf(seg, Math.min(seg.length, 3)));
            for (int i = 3; i + 1 < seg.length; i += 2) {
                f.put(URLDecoder.decode(seg[i], "UTF-8"), URLDecoder.decode(seg[i + 1], "UTF-8"));
            }
            readForm(ex, f);
            Handler h = routes.get(route.toLowerCase());
            if (h == null) {
                json(ex, 404, answer(404, "接口不存在", null));
                return;
            }
            Object answer = h.handle(f);
            if (answer instanceof Raw) {
                send(ex, 200, ((Raw) answer).bytes, ((Raw) answer).type);
            } else {
                json(ex, 200, answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, answer(500, "服务器错误", null));
        }
    }

    private void readForm(HttpExchange ex, Form f) throws Exception {
        urlEncoded(ex.getRequestURI().getRawQuery(), f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            multipart(out.toByteArray(), type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), f);
        } else {
            urlEncoded(new String(out.toByteArray(), StandardCharsets.UTF_8), f);
        }
        if (f.containsKey("param")) {
            unwrap(f.get("param"), f);
        }
    }

    private static void urlEncoded(String s, Form f) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            f.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static void multipart(byte[] body, String boundary, Form f) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        Pattern fileName = Pattern.compile("filename=\"([^\"]*)\"");
        for (String part : s.split("--" + Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = name.matcher(h < 0 ? "" : part.substring(0, h));
            if (!n.find()) {
                continue;
            }
            byte[] value = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            Matcher fn = fileName.matcher(part.substring(0, h));
            if (fn.find()) {
                f.files.put(n.group(1), value);
                f.put(n.group(1), fn.group(1));
            } else {
                f.put(n.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    /** Decrypts the RSA `param` (JSON array of Base64 chunks, each reversed before encryption) into fields of f. */
    private void unwrap(String param, Form f) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        StringBuilder json = new StringBuilder();
        for (String chunk : gson.fromJson(param, String[].class)) {
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(chunk));
            json.append(new StringBuilder(new String(plain, StandardCharsets.UTF_8)).reverse());
        }
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json.toString()).getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            f.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
    }

    private void json(HttpExchange ex, int status, Object answer) throws IOException {
        send(ex, status, gson.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
