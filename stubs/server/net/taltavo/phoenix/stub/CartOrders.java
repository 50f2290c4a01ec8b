/*
 * Stand-in for the app's shop server, which can't be had here: carts keyed by temp_uniqueid,
 * delivery fees (the area's fee from the seed's states/areas of country 2, plus each cart
 * vendor's standard or express fee when a deliveryType is sent), coupons, orders, and a
 * billing-service stand-in for KNET that answers unpaid.
 *
 * Payment URLs (orderConfirm's data.InvoiceURL); ORDER_ID is the order's order_id, the app's
 * track_id for userOrdersDetails:
 *   KNET ("MF"): <host>/gateway/pay?order=ORDER_ID  the billing stand-in: it records a payment
 *                attempt (a transaction, unpaid unless a test set ShopServer.gatewayPays) and
 *                redirects (302) to the result URL.
 *   cash (COD):  <host>/payment/result?order=ORDER_ID&paid=0&method=cod
 *   result:      <host>/payment/result?order=ORDER_ID&paid=0|1[&method=cod]  a tiny HTML page;
 *                paid is 1 only when the order is paid.
 */
package net.taltavo.phoenix.stub;

import com.sun.net.httpserver.HttpExchange;

import net.taltavo.phoenix.stub.ShopServer.Fail;
import net.taltavo.phoenix.stub.ShopServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static net.taltavo.phoenix.stub.ShopServer.list;
import static net.taltavo.phoenix.stub.ShopServer.money;
import static net.taltavo.phoenix.stub.ShopServer.obj;
import static net.taltavo.phoenix.stub.ShopServer.page;
import static net.taltavo.phoenix.stub.ShopServer.put;
import static net.taltavo.phoenix.stub.ShopServer.text;

class CartOrders {

    private final ShopServer s;
    /** temp_uniqueid -> lines {id, product_id, quantity}. */
    private final Map<String, List<JSONObject>> carts = new HashMap<>();
    private final JSONObject country;
    /** The country (parent 0), states (parent: the country), areas (parent: their state), as getCSA answers them. */
    final List<JSONObject> csa = new ArrayList<>();
    final List<JSONObject> coupons, orders = new ArrayList<>(), transactions = new ArrayList<>();
    private int lineIds;

    CartOrders(ShopServer s) throws JSONException {
        this.s = s;
        country = s.seed.getJSONObject("country");
        List<JSONObject> states = list(s.seed.getJSONArray("states"));
        csa.add(csaEntry(country, 0, 0, 1));  // the app's first area request, before a state is chosen, asks for parent 0
        for (int i = 0; i < states.size(); i++) {
            csa.add(csaEntry(states.get(i), country.getInt("id"), 1, i + 1));
            List<JSONObject> areas = list(states.get(i).getJSONArray("areas"));
            for (int j = 0; j < areas.size(); j++) csa.add(csaEntry(areas.get(j), states.get(i).getInt("id"), 0, j + 1));
        }
        coupons = list(s.seed.getJSONArray("coupons"));
        s.on("addtocart", this::addToCart);
        s.on("getTempOrders", this::tempOrders);
        s.on("removeTempOrder", this::removeLine);
        s.on("apply_coupon_to_cart", this::applyCoupon);
        s.on("getCSA", this::csaList);
        s.on("orderConfirm", this::confirm);
        s.on("userOrders", this::userOrders);
        s.on("userOrdersDetails", this::orderDetails);
        s.on("getTransactions", this::transactions);
    }

    private static JSONObject csaEntry(JSONObject e, int parent, int isState, int order) {
        return obj("id", e.optInt("id"), "name_en", e.optString("name_en"), "name_ar", e.optString("name_ar"),
                "parent_id", parent, "is_active", e.optInt("is_active", 1), "display_order", order,
                "is_state", isState, "delivery_fee", e.optDouble("delivery_fee", 0));
    }

    /** English name of the country, a state or an area; "" when unknown. */
    String csaName(int id) {
        JSONObject e = id == country.optInt("id") ? country : Catalog.byId(csa, id);
        return e == null ? "" : e.optString("name_en");
    }

    private Object csaList(Req r) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject e : csa) if (e.optInt("parent_id") == r.num("parent_id") && e.optInt("is_active") == 1) l.add(e);
        return new JSONArray().put(new JSONArray(l));  // the app reads data[0]
    }

    // ---- cart --------------------------------------------------------------------------------

    private List<JSONObject> cart(Req r) throws Fail {
        String key = r.str("temp_uniqueid");
        if (key.isEmpty()) throw new Fail("The temp_uniqueid field is required.");
        if (!carts.containsKey(key)) carts.put(key, new ArrayList<JSONObject>());
        return carts.get(key);
    }

    private JSONObject product(JSONObject line) {
        return s.catalog.product(line.optInt("product_id"));
    }

    /** A cart line as getTempOrders lists it, priced at the server's own price. */
    private JSONObject lineJson(JSONObject line) {
        JSONObject p = s.catalog.productJson(product(line), "en");
        double unit = p.optDouble("retail_price");
        return obj("id", line.optInt("id"), "product_id", p.optInt("id"), "title", p.optString("title"),
                "quantity", line.optInt("quantity"), "unitprice", unit,
                "subtotal", money(unit * line.optInt("quantity")), "imageUrl", p.optString("image"));
    }

    private double total(List<JSONObject> cart) {
        double t = 0;
        for (JSONObject l : cart) t += product(l).optDouble("retail_price") * l.optInt("quantity");
        return money(t);
    }

    private double delivery(List<JSONObject> cart, int areaId, String type) {
        if (cart.isEmpty()) return 0;
        JSONObject area = Catalog.byId(csa, areaId);
        double fee = area != null && area.optInt("is_state") == 0 ? area.optDouble("delivery_fee") : 0;
        if (type.equals("standard") || type.equals("express")) {
            Set<Integer> seen = new HashSet<>();
            for (JSONObject l : cart) {
                JSONObject v = Catalog.byId(s.catalog.vendors, product(l).optInt("vendor_id"));
                if (v != null && v.optInt("is_delivery_active") == 1 && seen.add(v.optInt("id")))
                    fee += v.optDouble(type + "_delivery", 0);
            }
        }
        return money(fee);
    }

    /** Sets the quantity of the product's line (the app sends the new count from the cart's +/-). */
    private Object addToCart(Req r) throws Fail {
        List<JSONObject> cart = cart(r);
        JSONObject p = s.catalog.product(r.num("product_id"));
        if (p == null) throw new Fail("Product not found.");
        int qty = r.body.optInt("quantity", 1), stock = p.optInt("quantity");
        if (stock <= 0) throw new Fail("Sorry, this item is out of stock.");
        if (qty < 1) throw new Fail("The quantity must be at least 1.");
        if (qty > stock) throw new Fail("Sorry, only " + stock + " of this item are left in stock.");
        for (JSONObject l : cart) {
            if (l.optInt("product_id") != p.optInt("id")) continue;
            put(l, "quantity", qty);
            return lineJson(l);
        }
        JSONObject l = obj("id", ++lineIds, "product_id", p.optInt("id"), "quantity", qty);
        cart.add(l);
        return lineJson(l);
    }

    private Object tempOrders(Req r) throws Fail {
        List<JSONObject> cart = cart(r);
        JSONArray lines = new JSONArray();
        for (JSONObject l : cart) lines.put(lineJson(l));
        double total = total(cart), fee = delivery(cart, r.num("area_id"), r.str("deliveryType"));
        return obj("temoOrders", lines, "total", total, "delivery_charges", fee, "grandtotal", money(total + fee));
    }

    private Object removeLine(Req r) throws Fail {
        for (JSONObject l : cart(r)) {
            if (l.optInt("id") != r.num("id")) continue;
            cart(r).remove(l);
            return "The item was removed from your cart.";
        }
        throw new Fail("The item is not in your cart.");
    }

    private JSONObject coupon(String code) {
        for (JSONObject c : coupons)
            if (c.optString("code").equalsIgnoreCase(code.trim()) && c.optInt("active", 1) == 1) return c;
        return null;
    }

    /** A fixed amount and/or a percentage of the items total, never more than the total. */
    private static double discount(JSONObject c, double total) {
        return money(Math.min(total, c.optDouble("amount", 0) + total * c.optDouble("percent", 0) / 100));
    }

    private Object applyCoupon(Req r) throws Fail {
        List<JSONObject> cart = cart(r);
        if (r.str("coupon_code").isEmpty()) throw new Fail("Please enter a coupon code.");
        JSONObject c = coupon(r.str("coupon_code"));
        if (c == null) throw new Fail("The coupon code is invalid or has expired.");
        if (cart.isEmpty()) throw new Fail("Your cart is empty.");
        double d = discount(c, total(cart));
        return obj("coupon_code", c.optString("code"), "coupon_discount", d, "coupon_free", c.optInt("free"),
                "coupon_discount_text", text(d) + " KD");
    }

    // ---- orders ------------------------------------------------------------------------------

    /** Turns the cart into an order (the coupon is checked again here) and empties the cart. */
    private Object confirm(Req r) throws Fail {
        List<JSONObject> cart = cart(r);
        if (cart.isEmpty()) throw new Fail("Your cart is empty.");
        for (String k : new String[]{"name", "mobile", "block", "street", "avenue", "house"})
            if (r.str(k).isEmpty()) throw new Fail("The " + k + " field is required.");
        String pay = r.str("payment_method");
        if (!pay.equals("COD") && !pay.equals("MF")) throw new Fail("Please choose a payment method.");
        JSONArray items = new JSONArray();
        for (JSONObject l : cart) {
            JSONObject p = product(l), j = lineJson(l);
            if (l.optInt("quantity") > p.optInt("quantity"))
                throw new Fail("Sorry, only " + p.optInt("quantity") + " of " + p.optString("title") + " are left in stock.");
            items.put(obj("item_name", j.optString("title"), "quantity", j.optInt("quantity"),
                    "unit_price", j.optDouble("unitprice"), "sub_total", j.optDouble("subtotal"), "image", j.optString("imageUrl")));
        }
        double total = total(cart), fee = delivery(cart, r.num("area"), r.str("deliveryType"));
        JSONObject c = coupon(r.str("coupon_code"));
        double disc = c == null ? 0 : discount(c, total);
        if (c != null && c.optInt("free") == 1) fee = 0;
        String orderId = String.valueOf(100001 + orders.size());
        JSONObject o = obj("id", orders.size() + 1, "order_id", orderId, "user_id", r.user == null ? 0 : r.user.id,
                "name", r.str("name"), "email", r.str("email"), "mobile", r.str("mobile"),
                "state", csaName(r.num("state")), "area", csaName(r.num("area")), "extra_comment", r.str("extra_comment"),
                "pay_mode", pay, "paid", 0, "order_status", "Pending", "deliveryType", r.str("deliveryType"),
                "coupon_code", c == null ? "" : c.optString("code"), "coupon_amount", disc,
                "is_coupon_free", c == null ? 0 : c.optInt("free"), "created_at", ShopServer.now(),
                "ordersLists", obj("orders", items, "totalprice", text(total), "delivery_charges", text(fee),
                        "grandtotal", text(total - disc + fee)),
                "payments", obj("payment_id", "", "presult", pay.equals("COD") ? "Cash on delivery" : "Awaiting payment"));
        for (String k : new String[]{"block", "street", "avenue", "house", "floor"}) put(o, k, r.str(k));
        for (JSONObject l : cart) put(product(l), "quantity", product(l).optInt("quantity") - l.optInt("quantity"));
        orders.add(o);
        cart.clear();
        if (r.user != null) s.content.push(r.user.id, "Order " + orderId, "We received your order " + orderId + ".", "order");
        return obj("InvoiceURL", pay.equals("MF") ? s.hostUrl() + "/gateway/pay?order=" + orderId : resultUrl(o),
                "order_id", orderId, "id", o.optInt("id"));
    }

    private JSONObject order(String orderId) {
        for (JSONObject o : orders) if (o.optString("order_id").equals(orderId)) return o;
        return null;
    }

    private Object userOrders(Req r) throws Fail {
        int uid = r.needUser().id;
        List<JSONObject> l = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject o = orders.get(i);
            if (o.optInt("user_id") != uid) continue;
            JSONObject row = obj("total_amount", o.optJSONObject("ordersLists").optString("grandtotal"),
                    "is_paid", String.valueOf(o.optInt("paid")));  // "0" = unpaid in this list
            for (String k : new String[]{"id", "order_id", "name", "mobile", "order_status", "pay_mode", "created_at"})
                put(row, k, o.opt(k));
            l.add(row);
        }
        return page(l, r.num("offset"));
    }

    private Object orderDetails(Req r) throws Fail, JSONException {
        int uid = r.needUser().id;
        JSONObject o = order(r.str("orderid"));
        if (o == null || o.optInt("user_id") != uid) throw new Fail("Order not found.");
        JSONObject d = new JSONObject(o.toString());
        d.put("is_paid", o.optInt("paid") == 1 ? "Paid" : "Not Paid");  // the text this screen shows
        return new JSONArray().put(d);
    }

    private Object transactions(Req r) throws Fail {
        int uid = r.needUser().id;
        String key = r.str("searchkey");
        List<JSONObject> l = new ArrayList<>();
        for (int i = transactions.size() - 1; i >= 0; i--) {
            JSONObject t = transactions.get(i);
            if (t.optInt("user_id") == uid && (t.optString("trackid").contains(key) || t.optString("payment_id").contains(key)))
                l.add(t);
        }
        return page(l, r.num("offset"));
    }

    // ---- billing service stand-in ------------------------------------------------------------

    private String resultUrl(JSONObject o) {
        return s.hostUrl() + "/payment/result?order=" + o.optString("order_id") + "&paid=" + o.optInt("paid")
                + (o.optString("pay_mode").equals("COD") ? "&method=cod" : "");
    }

    /** A KNET payment attempt on an unpaid order, recorded as a transaction. */
    private void pay(JSONObject o, boolean paid) {
        int n = transactions.size() + 1;
        String payId = String.valueOf(500000000L + n), result = paid ? "CAPTURED" : "NOT CAPTURED";
        transactions.add(obj("payment_id", payId, "presult", result,
                "amount", o.optJSONObject("ordersLists").optString("grandtotal"), "tranid", String.valueOf(700000000L + n),
                "auth", paid ? String.format("%06d", n) : "", "ref", String.valueOf(900000000L + n),
                "trackid", o.optString("order_id"), "created_at", ShopServer.now(), "user_id", o.optInt("user_id")));
        put(o, "payments", obj("payment_id", payId, "presult", result));
        put(o, "paid", paid ? 1 : 0);
        put(o, "order_status", paid ? "Paid" : "Payment failed");
    }

    /** GET /gateway/pay?order=ORDER_ID: pays (or not) and redirects to the result page. */
    void gateway(HttpExchange ex) throws IOException {
        String url;
        synchronized (s) {
            JSONObject o = order(ShopServer.query(ex).get("order"));
            if (o != null && o.optString("pay_mode").equals("MF") && o.optInt("paid") == 0) pay(o, s.gatewayPays);
            url = o == null ? null : resultUrl(o);
        }
        if (url == null) {
            html(ex, "Unknown order", "There is no such order.");
            return;
        }
        ex.getResponseHeaders().set("Location", url);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    /** GET /payment/result?order=ORDER_ID&...: shows what the order records. */
    void result(HttpExchange ex) throws IOException {
        String title, msg;
        synchronized (s) {
            JSONObject o = order(ShopServer.query(ex).get("order"));
            title = o == null ? "Unknown order" : "Order " + o.optString("order_id");
            msg = o == null ? "There is no such order." : o.optInt("paid") == 1 ? "Paid. Thank you!"
                    : o.optString("pay_mode").equals("COD") ? "Received. Please pay in cash on delivery."
                    : "Not paid. The payment did not go through.";
        }
        html(ex, title, msg);
    }

    private static void html(HttpExchange ex, String title, String msg) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + msg + "</p></body></html>";
        ShopServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
