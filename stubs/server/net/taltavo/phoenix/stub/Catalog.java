/*
 * Stand-in for the app's shop server, which can't be had here: the catalogue. Home page,
 * vendors, categories, products (lists, filters, sections), news and offers, and search with
 * its history, all from the seed file's categories, vendors, products, search_options,
 * sections, slideshow, discover and news.
 */
package net.taltavo.phoenix.stub;

import net.taltavo.phoenix.stub.ShopServer.Fail;
import net.taltavo.phoenix.stub.ShopServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static net.taltavo.phoenix.stub.ShopServer.list;
import static net.taltavo.phoenix.stub.ShopServer.obj;
import static net.taltavo.phoenix.stub.ShopServer.page;
import static net.taltavo.phoenix.stub.ShopServer.put;
import static net.taltavo.phoenix.stub.ShopServer.tr;

class Catalog {

    private final ShopServer s;
    final List<JSONObject> products, vendors, categories, sections, options, news;
    /** Search option child id -> its option's id, to match filters option by option. */
    private final Map<String, Integer> childOption = new HashMap<>();

    Catalog(ShopServer s) throws JSONException {
        this.s = s;
        products = list(s.seed.getJSONArray("products"));
        vendors = list(s.seed.getJSONArray("vendors"));
        categories = list(s.seed.getJSONArray("categories"));
        sections = list(s.seed.getJSONArray("sections"));
        options = list(s.seed.getJSONArray("search_options"));
        news = list(s.seed.getJSONArray("news"));
        for (JSONObject o : options)
            for (JSONObject c : list(o.getJSONArray("childs"))) childOption.put(c.getString("id"), o.getInt("id"));
        s.on("getHome", this::home);
        s.on("getVendors", r -> page(vendorList(r.lang), r.num("offset")));
        s.on("getCategories", this::categories);
        s.on("getProducts", r -> productLists(r, 0, r.num("catid")));
        s.on("getVendorsProducts", r -> productLists(r, r.num("vendor_id"), r.num("cat_id")));
        s.on("getSerachKeyOptions", this::searchKeyOptions);
        s.on("getSectionsProducts", this::sectionProducts);
        s.on("getProductDetails", this::productDetails);
        s.on("getNewsOffer", this::newsOffer);
        s.on("QuickSearchResults", this::quickSearch);
        s.on("searchResults", this::search);
        s.on("clearSearchHistory", this::clearHistory);
    }

    static JSONObject byId(List<JSONObject> l, int id) {
        for (JSONObject o : l) if (o.optInt("id") == id) return o;
        return null;
    }

    JSONObject product(int id) {
        return byId(products, id);
    }

    /**
     * A product with the keys every caller reads (vendor_name and vendorName, is_stock and
     * quantity); prices are numbers, old_price 0 when there is none; image is the first of images.
     */
    JSONObject productJson(JSONObject p, String lang) {
        JSONObject v = byId(vendors, p.optInt("vendor_id"));
        JSONArray imgs = new JSONArray();
        JSONArray names = p.optJSONArray("images");
        for (int i = 0; names != null && i < names.length(); i++) imgs.put(s.img(names.optString(i)));
        return obj("id", p.optInt("id"), "title", tr(p, "title", lang), "vendor_id", p.optInt("vendor_id"),
                "vendor_name", v == null ? "" : tr(v, "name", lang), "vendorName", v == null ? "" : tr(v, "name", lang),
                "sku_no", String.format("SKU%05d", p.optInt("id")),
                "item_code", String.format("V%d-%03d", p.optInt("vendor_id"), p.optInt("id")),
                "retail_price", p.optDouble("retail_price"), "old_price", p.optDouble("old_price", 0),
                "quantity", p.optInt("quantity"), "is_stock", p.optInt("quantity") > 0 ? "1" : "0",
                "caption_title", p.optString("caption_title"), "caption_color", p.optString("caption_color"),
                "image", imgs.length() > 0 ? imgs.optString(0) : "", "images", imgs);
    }

    private JSONArray productArray(List<JSONObject> l, String lang) {
        JSONArray a = new JSONArray();
        for (JSONObject p : l) a.put(productJson(p, lang));
        return a;
    }

    /** {"productLists": the page at the request's offset}. */
    private JSONObject listed(List<JSONObject> l, Req r) {
        return obj("productLists", productArray(list(page(l, r.num("offset"))), r.lang));
    }

    private JSONObject vendorJson(JSONObject v, String lang) {
        int id = v.optInt("id");
        JSONObject o = obj("id", id, "name", tr(v, "name", lang), "bio", tr(v, "bio", lang),
                "image", s.img(v.optString("image")), "image_listing", s.img(v.optString("image_listing")),
                "image_header", s.img(v.optString("image_header")),
                "address", v.has("address") ? v.optJSONObject("address") : new JSONObject());
        for (String k : new String[]{"is_online", "is_news_active", "is_bio_active", "is_offer_active",
                "is_special_order", "is_delivery_active"}) put(o, k, v.optInt(k));
        put(o, "standard_delivery", ShopServer.text(v.optDouble("standard_delivery", 0)));
        put(o, "express_delivery", ShopServer.text(v.optDouble("express_delivery", 0)));
        // The vendor's categories with its own item counts, and its newest items.
        JSONArray cats = new JSONArray(), latest = new JSONArray();
        for (JSONObject c : categories) {
            int n = 0;
            for (JSONObject p : products) if (p.optInt("vendor_id") == id && p.optInt("category_id") == c.optInt("id")) n++;
            if (n > 0) cats.put(obj("id", c.optInt("id"), "name", tr(c, "title", lang), "image", s.img(c.optString("image")),
                    "header_image", s.img(c.optString("header_image")), "items_count", String.valueOf(n)));
        }
        for (int i = products.size() - 1; i >= 0 && latest.length() < 6; i--)
            if (products.get(i).optInt("vendor_id") == id) latest.put(productJson(products.get(i), lang));
        put(o, "categories", cats);
        put(o, "latest_items", latest);
        return o;
    }

    private List<JSONObject> vendorList(String lang) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject v : vendors) l.add(vendorJson(v, lang));
        return l;
    }

    private JSONArray ids(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    private List<JSONObject> sectionItems(JSONObject sec) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = ids(sec, "products");
        for (int i = 0; i < a.length(); i++) if (product(a.optInt(i)) != null) l.add(product(a.optInt(i)));
        return l;
    }

    private Object home(Req r) throws JSONException {
        JSONObject screens = s.seed.getJSONObject("login_reg_screens");
        JSONArray slides = new JSONArray(), secs = new JSONArray(), discover = new JSONArray();
        for (JSONObject sl : list(s.seed.getJSONArray("slideshow")))
            slides.put(obj("id", sl.optInt("id"), "title", tr(sl, "title", r.lang), "image", s.img(sl.optString("image")),
                    "vendor", obj("id", sl.optInt("vendor_id"))));
        for (JSONObject sec : sections)  // popular, deals, new, pre-order: the app takes them by index
            secs.put(obj("id", sec.optInt("id"), "title", tr(sec, "title", r.lang),
                    "items", productArray(list(page(sectionItems(sec), 0)), r.lang)));
        JSONArray d = ids(s.seed, "discover");
        for (int i = 0; i < d.length(); i++) if (product(d.optInt(i)) != null) discover.put(productJson(product(d.optInt(i)), r.lang));
        return obj("login_reg_screens", obj("login_screen_image", s.img(screens.optString("login_screen_image")),
                        "register_screen_image", s.img(screens.optString("register_screen_image"))),
                "userSearchKeys", s.accounts.history(Accounts.historyKey(r.user)),
                "slideshow", slides, "vendors", new JSONArray(vendorList(r.lang)), "sections", secs,
                "discoverItems", discover);
    }

    /** Categories under parent_id ("0" for the top level); subcats lists each one's children. */
    private Object categories(Req r) {
        JSONArray a = new JSONArray();
        for (JSONObject c : categories) {
            if (c.optInt("parent_id") != r.num("parent_id")) continue;
            JSONArray subs = new JSONArray();
            for (JSONObject sub : categories)
                if (sub.optInt("parent_id") == c.optInt("id")) subs.put(obj("id", sub.optInt("id"), "title", tr(sub, "title", r.lang)));
            a.put(obj("id", c.optInt("id"), "title", tr(c, "title", r.lang), "image", s.img(c.optString("image")), "subcats", subs));
        }
        return obj("categories", a);
    }

    private boolean inCategory(JSONObject p, int cat) {
        if (cat == 0 || p.optInt("category_id") == cat) return true;
        JSONObject c = byId(categories, p.optInt("category_id"));
        return c != null && c.optInt("parent_id") == cat;
    }

    /**
     * getProducts / getVendorsProducts: vendor (0 = all), category (0 = all), title containing
     * search_key, and the chosen search_child_id filters (at least one chosen child of each option).
     */
    private Object productLists(Req r, int vendor, int cat) {
        Map<Integer, Set<String>> chosen = new HashMap<>();
        JSONArray f = ids(r.body, "search_child_id");
        for (int i = 0; i < f.length(); i++) {
            Integer opt = childOption.get(f.optString(i));
            if (opt == null) continue;
            if (!chosen.containsKey(opt)) chosen.put(opt, new HashSet<String>());
            chosen.get(opt).add(f.optString(i));
        }
        String key = r.str("search_key").toLowerCase();
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject p : products) {
            if (vendor != 0 && p.optInt("vendor_id") != vendor || !inCategory(p, cat)
                    || !p.optString("title").toLowerCase().contains(key)) continue;
            Set<String> has = new HashSet<>();
            JSONArray c = ids(p, "search_child_ids");
            for (int i = 0; i < c.length(); i++) has.add(c.optString(i));
            boolean ok = true;
            for (Set<String> want : chosen.values()) {
                Set<String> both = new HashSet<>(want);
                both.retainAll(has);
                ok &= !both.isEmpty();
            }
            if (ok) hits.add(p);
        }
        return listed(hits, r);
    }

    private Object searchKeyOptions(Req r) {
        JSONArray a = new JSONArray();
        for (JSONObject o : options) {
            if (r.num("cat_id") != 0 && o.optInt("category_id") != r.num("cat_id")) continue;
            JSONArray childs = new JSONArray();
            for (JSONObject c : list(o.optJSONArray("childs")))
                childs.put(obj("search_child_id", c.optString("id"), "search_child_name", tr(c, "name", r.lang)));
            a.put(obj("search_id", o.optString("id"), "search_name", tr(o, "name", r.lang), "product_id", "0",
                    "category_id", o.optString("category_id"), "search_childs", childs));
        }
        return a;
    }

    private Object sectionProducts(Req r) {
        JSONObject sec = byId(sections, r.num("secid"));
        List<JSONObject> items = sec == null ? new ArrayList<JSONObject>() : sectionItems(sec);
        return listed(items, r);
    }

    /** One product with its details text and like: 1 when it is in the caller's wishlist. */
    private Object productDetails(Req r) throws Fail {
        JSONObject p = product(r.num("product_id"));
        if (p == null) throw new Fail("Product not found.");
        JSONObject o = productJson(p, r.lang);
        put(o, "details", tr(p, "details", r.lang));
        put(o, "like", r.user != null && r.user.wishlist.contains(p.optInt("id")) ? 1 : 0);
        return o;
    }

    private Object newsOffer(Req r) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject n : news)
            if (n.optInt("vendor_id") == r.num("vendor_id") && n.optString("type").equals(r.str("news_type")))
                l.add(obj("id", n.optInt("id"), "title", tr(n, "title", r.lang), "image", s.img(n.optString("image")),
                        "details", tr(n, "details", r.lang)));
        return page(l, r.num("offset"));
    }

    private Object quickSearch(Req r) {
        JSONArray a = new JSONArray();
        String sq = r.str("sq").toLowerCase();
        for (JSONObject p : products)
            if (!sq.isEmpty() && a.length() < ShopServer.PAGE && p.optString("title").toLowerCase().contains(sq))
                a.put(obj("title", p.optString("title")));
        return a;
    }

    /**
     * Titles containing sq, priced within search_rangeprice "min-max", and in one of the
     * optional "categories" ids when sent. The first page of a search goes into the history.
     */
    private Object search(Req r) throws Fail {
        String range = r.str("search_rangeprice");
        if (!range.matches("(\\d+(\\.\\d+)?-\\d+(\\.\\d+)?)?")) throw new Fail("The price range is invalid.");
        double min = range.isEmpty() ? 0 : Double.parseDouble(range.split("-")[0]);
        double max = range.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(range.split("-")[1]);
        Set<Integer> cats = new HashSet<>();
        JSONArray c = ids(r.body, "categories");
        for (int i = 0; i < c.length(); i++) cats.add(c.optInt(i));
        String sq = r.str("sq").toLowerCase();
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject p : products) {
            double price = p.optDouble("retail_price");
            boolean inCats = cats.isEmpty();
            for (int cat : cats) inCats |= inCategory(p, cat);
            if (p.optString("title").toLowerCase().contains(sq) && price >= min && price <= max && inCats) hits.add(p);
        }
        if (r.num("offset") == 0) s.accounts.remember(Accounts.historyKey(r.user), r.str("sq"));
        return listed(hits, r);
    }

    private Object clearHistory(Req r) {
        s.accounts.clearHistory(Accounts.historyKey(r.user));
        return "Your search history was cleared.";
    }
}
