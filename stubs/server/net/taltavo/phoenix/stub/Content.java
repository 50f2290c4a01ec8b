/*
 * Stand-in for the app's shop server, which can't be had here: content and contact. Push
 * messages (kept for getPushMessage; nothing is pushed to devices), the static pages, FAQ,
 * contact details and social links from the seed file, the contact form's messages, and the
 * special-order requests sent to a store.
 */
package net.taltavo.phoenix.stub;

import net.taltavo.phoenix.stub.ShopServer.Fail;
import net.taltavo.phoenix.stub.ShopServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static net.taltavo.phoenix.stub.ShopServer.list;
import static net.taltavo.phoenix.stub.ShopServer.obj;

class Content {

    private final ShopServer s;
    /** Push messages {id, title, message, image, created, type, user_id (0 = everyone)}. */
    final List<JSONObject> pushes;
    final List<JSONObject> contactMessages = new ArrayList<>(), specialOrders = new ArrayList<>();

    Content(ShopServer s) throws JSONException {
        this.s = s;
        pushes = list(s.seed.getJSONArray("push_messages"));
        s.on("getPushMessage", this::pushMessages);
        s.on("getSinglePage", this::singlePage);
        s.on("getFAQ", r -> s.seed.getJSONArray("faq"));
        s.on("getContactDetails", r -> obj("contactDetails", s.seed.getJSONObject("contact"),
                "subjects", s.seed.getJSONArray("contact_subjects")));
        s.on("getSocialLinks", r -> s.seed.getJSONObject("social"));
        s.on("postContactForm", this::contactForm);
        s.on("postSpecialOrder", this::specialOrder);
    }

    void push(int userId, String title, String message, String type) {
        pushes.add(obj("id", pushes.size() + 1, "title", title, "message", message, "image", "",
                "created", ShopServer.now(), "type", type, "user_id", userId));
    }

    /** The messages for everyone and, with a valid token, the user's own; newest first. */
    private Object pushMessages(Req r) {
        JSONArray a = new JSONArray();
        for (int i = pushes.size() - 1; i >= 0; i--) {
            JSONObject p = pushes.get(i);
            if (p.optInt("user_id") == 0 || r.user != null && p.optInt("user_id") == r.user.id)
                a.put(obj("id", p.optInt("id"), "title", p.optString("title"), "message", p.optString("message"),
                        "image", s.img(p.optString("image")), "created", p.optString("created")));
        }
        return a;
    }

    private Object singlePage(Req r) throws Fail {
        JSONObject pages = s.seed.optJSONObject("pages");
        if (pages == null || !pages.has(r.str("keyname"))) throw new Fail("Page not found.");
        return obj("details", pages.optString(r.str("keyname")));
    }

    private Object contactForm(Req r) throws Fail {
        for (String k : new String[]{"name", "email", "mobile", "message"})
            if (r.str(k).isEmpty()) throw new Fail("Please fill in all the fields.");
        if (!r.str("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Please enter a valid email address.");
        if (Catalog.byId(list(s.seed.optJSONArray("contact_subjects")), r.num("subject")) == null)
            throw new Fail("Please choose a subject.");
        JSONObject m = obj("user_id", r.user == null ? 0 : r.user.id, "created_at", ShopServer.now());
        for (String k : new String[]{"name", "email", "mobile", "subject", "message"}) ShopServer.put(m, k, r.str(k));
        contactMessages.add(m);
        return "Thank you, we received your message and will reply soon.";
    }

    /** A request for an item to a store that takes special orders (vendor is_special_order 1). */
    private Object specialOrder(Req r) throws Fail {
        JSONObject v = Catalog.byId(s.catalog.vendors, r.num("vendor_id"));
        if (v == null || v.optInt("is_special_order") != 1) throw new Fail("This store does not take special orders.");
        for (String k : new String[]{"name", "mobile", "message"})
            if (r.str(k).isEmpty()) throw new Fail("Please fill in all the fields.");
        JSONObject m = obj("vendor_id", v.optInt("id"), "user_id", r.user == null ? 0 : r.user.id, "created_at", ShopServer.now());
        for (String k : new String[]{"name", "mobile", "message"}) ShopServer.put(m, k, r.str(k));
        specialOrders.add(m);
        return "Thank you, your request was sent to " + ShopServer.tr(v, "name", r.lang) + ".";
    }
}
