/*
 * Stand-in for the app's shop server, which can't be had here. A small working replacement on
 * the JDK's HTTP server: it answers the app's endpoints (/api/av1/NAME, JSON in, {"data":...}
 * out, always HTTP 200), keeps accounts, carts and orders in memory while it runs, serves a
 * billing-service stand-in page (see CartOrders). Images are "": the app shows its placeholder.
 * Catalogue and content come from the seed file stubs/server/seed.json.
 * This file: lifecycle, routing, request/JSON helpers and seed loading.
 */
package net.taltavo.phoenix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopServer {

    /** Seed file, relative to the working directory (the repo root under Maven and in tests). */
    public static final String SEED = "stubs/server/seed.json";
    static final int PAGE = 10;

    /** The billing stand-in answers unpaid; only a test may set this to true. */
    public volatile boolean gatewayPays = false;

    final JSONObject seed;
    final Map<String, Endpoint> routes = new HashMap<>();
    final Accounts accounts;
    final Catalog catalog;
    final CartOrders cartOrders;
    final Content content;
    private HttpServer http;

    interface Endpoint {
        Object call(Req r) throws Exception;
    }

    /** An error answered as {"data":msg,"message":msg}. */
    static class Fail extends Exception {
        Fail(String msg) {
            super(msg);
        }
    }

    /** One API call: JSON body ({} for GET), bearer token, its user (null for guests), language. */
    static class Req {
        final JSONObject body;
        final String token, lang;
        final Accounts.User user;

        Req(JSONObject body, String token, String lang, Accounts.User user) {
            this.body = body;
            this.token = token;
            this.lang = lang;
            this.user = user;
        }

        Accounts.User needUser() throws Fail {
            if (user == null) throw new Fail("Invalid API token");
            return user;
        }

        String str(String key) {
            return body.optString(key, "").trim();
        }

        int num(String key) {
            return body.optInt(key, 0);
        }
    }

    ShopServer(JSONObject seed) throws JSONException {
        this.seed = seed;
        catalog = new Catalog(this);
        content = new Content(this);
        cartOrders = new CartOrders(this);
        accounts = new Accounts(this);
    }

    public static ShopServer start(int port) throws IOException {
        final ShopServer s;
        try {
            s = new ShopServer(loadSeed());
        } catch (JSONException e) {
            throw new IOException("bad seed file " + SEED, e);
        }
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.http.createContext("/api/av1/", s::api);
        s.http.createContext("/gateway/pay", s.cartOrders::gateway);
        s.http.createContext("/payment/result", s.cartOrders::result);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", the host part of every URL this server hands out. */
    public String hostUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The app's dataHelper.base_url: endpoint names are appended directly. */
    public String baseUrl() {
        return hostUrl() + "/api/av1/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The passcode last sent by sendPassCode to this mobile or email (the SMS stand-in's outbox). */
    public synchronized String sentPassCode(String mobileOrEmail) {
        Accounts.User u = accounts.find(mobileOrEmail);
        return u == null ? null : u.passcode;
    }

    public static void main(String[] args) throws IOException {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop server stand-in at " + s.baseUrl());
    }

    static JSONObject loadSeed() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
    }

    // ---- routing -------------------------------------------------------------------------

    void on(String name, Endpoint e) {
        routes.put(name, e);
    }

    private void api(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/av1/".length());
        Endpoint e = routes.get(name);
        JSONObject out = new JSONObject();
        int code = e == null ? 404 : 200;
        try {
            synchronized (this) {
                if (e == null) throw new Fail("Unknown endpoint " + name);
                String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
                JSONObject body;
                try {
                    body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                } catch (JSONException bad) {
                    throw new Fail("Invalid JSON body");
                }
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                String token = auth == null ? "" : auth.replaceFirst("^Bearer", "").trim();
                String lang = ex.getRequestHeaders().getFirst("X-Localization");
                Req r = new Req(body, token, "ar".equals(lang) ? "ar" : "en", accounts.byToken(token));
                out.put("data", e.call(r));
            }
        } catch (Fail f) {
            put(out, "data", f.getMessage());
            put(out, "message", f.getMessage());
        } catch (Exception bug) {
            bug.printStackTrace();
            put(out, "data", "Server error: " + bug);
        }
        send(ex, code, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ---------------------------------------------------------------------------

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        in.close();
        return buf.toByteArray();
    }

    /** Query string of a request as a map, e.g. order=100001&paid=0. */
    static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Builds an object from key/value pairs. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    /** The objects of a seed array as a list. */
    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    /** The 10 items from offset on, as the app pages (offset 0, 10, 20, ...). */
    static JSONArray page(List<JSONObject> all, int offset) {
        JSONArray a = new JSONArray();
        for (int i = Math.max(offset, 0); i < all.size() && i < offset + PAGE; i++) a.put(all.get(i));
        return a;
    }

    /** Amounts in KD, kept to 3 decimals (fils). */
    static double money(double v) {
        return Math.round(v * 1000) / 1000.0;
    }

    /** An amount as the text the app shows, e.g. 12.5 gives "12.5", 25.0 gives "25". */
    static String text(double v) {
        return java.math.BigDecimal.valueOf(money(v)).stripTrailingZeros().toPlainString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A seed text in the asked language: KEY_ar when the language is "ar" and the seed has it. */
    static String tr(JSONObject o, String key, String lang) {
        String ar = o.optString(key + "_ar", "");
        return "ar".equals(lang) && !ar.isEmpty() ? ar : o.optString(key, "");
    }

    /** The app shows its own placeholder for an image that is "". */
    String img(String name) {
        return name == null || !name.startsWith("http") ? "" : name;
    }
}
