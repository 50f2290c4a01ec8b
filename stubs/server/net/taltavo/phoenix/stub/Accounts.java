/*
 * Stand-in for the app's shop server, which can't be had here: accounts. Users with hashed
 * passwords and api tokens (kept while the server runs), Laravel-style field errors, reset
 * passcodes (the SMS that would carry them is only printed and kept, see
 * ShopServer.sentPassCode), profile updates, addresses, wishlists and search history.
 */
package net.taltavo.phoenix.stub;

import net.taltavo.phoenix.stub.ShopServer.Fail;
import net.taltavo.phoenix.stub.ShopServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static net.taltavo.phoenix.stub.ShopServer.obj;
import static net.taltavo.phoenix.stub.ShopServer.put;

class Accounts {

    static class User {
        final int id;
        String name = "", username = "", email, mobile, hash, dob = "", gender = "", image = "";
        String createdAt, updatedAt, passcode;
        final List<JSONObject> addresses = new ArrayList<>();
        final Set<Integer> wishlist = new LinkedHashSet<>();

        User(int id) {
            this.id = id;
        }
    }

    private final ShopServer s;
    final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    /** Search words per "u<user id>" or "d<device token>", newest first. */
    private final Map<String, LinkedList<String>> history = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int addressIds = 0;

    Accounts(ShopServer s) throws JSONException {
        this.s = s;
        for (JSONObject j : ShopServer.list(s.seed.optJSONArray("users"))) {
            User u = add(j.getString("email"), j.getString("mobile"), j.getString("password"));
            u.name = j.optString("name");
            u.dob = j.optString("dob");
            u.gender = j.optString("gender");
            for (JSONObject a : ShopServer.list(j.optJSONArray("addresses"))) address(u, a);
            JSONArray keys = j.optJSONArray("searchkeys");
            for (int i = keys == null ? 0 : keys.length() - 1; i >= 0; i--) remember("u" + u.id, keys.getString(i));
        }
        s.on("loginAccount", this::login);
        s.on("createAccount", this::create);
        s.on("sendPassCode", this::sendPassCode);
        s.on("resetPassword", this::resetPassword);
        s.on("userDetails", r -> userJson(r.needUser(), r.token));
        s.on("userAddress", this::addresses);
        s.on("logout", this::logout);
        s.on("changepass", this::changePass);
        s.on("updateProfile", this::updateProfile);
        s.on("newAddress", this::newAddress);
        s.on("deleteAddress", this::deleteAddress);
        s.on("saveWishItem", this::saveWish);
        s.on("deleteWishItem", this::deleteWish);
        s.on("getWishList", this::wishList);
    }

    User byToken(String token) {
        return tokens.get(token);
    }

    /** The user with this email (any case) or mobile. */
    User find(String login) {
        for (User u : users)
            if (u.email.equalsIgnoreCase(login.trim()) || u.mobile.equals(login.trim())) return u;
        return null;
    }

    private User add(String email, String mobile, String password) {
        User u = new User(users.size() + 1);
        u.email = email;
        u.mobile = mobile;
        u.hash = hash(password);
        u.createdAt = u.updatedAt = ShopServer.now();
        users.add(u);
        return u;
    }

    private String token(User u) {
        byte[] b = new byte[30];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        tokens.put(t.toString(), u);
        return t.toString();
    }

    static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder h = new StringBuilder();
            for (byte x : d) h.append(String.format("%02x", x));
            return h.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user as login, createAccount and userDetails answer it; the token only if given. */
    private JSONObject userJson(User u, String token) {
        JSONObject o = obj("id", u.id, "name", u.name, "username", u.username, "email", u.email,
                "mobile", u.mobile, "dob", u.dob, "gender", u.gender, "image", u.image, "is_active", 1,
                "created_at", u.createdAt, "updated_at", u.updatedAt);
        if (token != null) put(o, "api_token", token);
        for (JSONObject a : u.addresses) if (a.optInt("is_default") == 1) put(o, "address", a);
        return o;
    }

    /** Laravel-style validation errors: {"field":["message"]}. */
    private static void error(JSONObject errors, String field, String msg) {
        if (!errors.has(field)) put(errors, field, new JSONArray().put(msg));
    }

    private Object login(Req r) throws Fail {
        JSONObject errors = new JSONObject();
        if (r.str("login_username").isEmpty()) error(errors, "login_username", "The login username field is required.");
        if (r.str("login_password").isEmpty()) error(errors, "login_password", "The login password field is required.");
        if (errors.length() > 0) return errors;
        User u = find(r.str("login_username"));
        if (u == null || !u.hash.equals(hash(r.body.optString("login_password"))))
            throw new Fail("These credentials do not match our records.");
        JSONObject o = userJson(u, token(u));
        put(o, "searchkeys", history("u" + u.id));
        return o;
    }

    private Object create(Req r) {
        JSONObject errors = new JSONObject();
        String email = r.str("email"), mobile = r.str("mobile"), password = r.body.optString("password");
        contactErrors(errors, email, mobile, null);
        if (password.length() < 6) error(errors, "password", "The password must be at least 6 characters.");
        if (errors.length() > 0) return errors;
        User u = add(email, mobile, password);
        u.name = r.str("name");
        u.username = r.str("username");
        return userJson(u, token(u));
    }

    /** The e-mail and mobile rules; taken means taken by another user than self. */
    private void contactErrors(JSONObject errors, String email, String mobile, User self) {
        if (email.isEmpty()) error(errors, "email", "The email field is required.");
        else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) error(errors, "email", "The email must be a valid email address.");
        else if (find(email) != null && find(email) != self) error(errors, "email", "The email has already been taken.");
        if (mobile.isEmpty()) error(errors, "mobile", "The mobile field is required.");
        else if (!mobile.matches("\\+?[0-9 ]{6,}")) error(errors, "mobile", "The mobile format is invalid.");
        else if (find(mobile) != null && find(mobile) != self) error(errors, "mobile", "The mobile has already been taken.");
    }

    /** edit_Profile's save: name, email and mobile of the token's user. */
    private Object updateProfile(Req r) throws Fail {
        User u = r.needUser();
        JSONObject errors = new JSONObject();
        if (r.str("name").isEmpty()) error(errors, "name", "The name field is required.");
        contactErrors(errors, r.str("email"), r.str("mobile"), u);
        if (errors.length() > 0) return errors;
        u.name = r.str("name");
        u.email = r.str("email");
        u.mobile = r.str("mobile");
        u.updatedAt = ShopServer.now();
        return userJson(u, null);
    }

    private Object sendPassCode(Req r) throws Fail {
        if (r.str("mobile").isEmpty()) throw new Fail("Please enter your mobile number or email.");
        User u = find(r.str("mobile"));
        if (u == null) throw new Fail("No account was found for this mobile number or email.");
        do u.passcode = String.format("%06d", random.nextInt(1000000)); while (byPasscode(u.passcode) != u);
        System.out.println("[sms stand-in] to " + u.mobile + ": your Phoenix passcode is " + u.passcode);
        return "A passcode was sent to your mobile number.";
    }

    private User byPasscode(String code) {
        for (User u : users) if (code.equals(u.passcode)) return u;
        return null;
    }

    private Object resetPassword(Req r) throws Fail {
        User u = r.str("passcode").isEmpty() ? null : byPasscode(r.str("passcode"));
        if (u == null) throw new Fail("The passcode is invalid.");
        setPassword(u, r.body.optString("password"), r.body.optString("confirm_password"));
        u.passcode = null;
        return userJson(u, null);
    }

    private void setPassword(User u, String password, String confirm) throws Fail {
        if (password.length() < 6) throw new Fail("The password must be at least 6 characters.");
        if (!password.equals(confirm)) throw new Fail("The password confirmation does not match.");
        u.hash = hash(password);
        u.updatedAt = ShopServer.now();
    }

    private Object changePass(Req r) throws Fail {
        User u = r.needUser();
        if (!u.hash.equals(hash(r.body.optString("oldpassword")))) throw new Fail("The old password is incorrect.");
        setPassword(u, r.body.optString("newpassword"), r.body.optString("confirmpassword"));
        return "Your password was changed.";
    }

    private Object logout(Req r) throws Fail {
        r.needUser();
        tokens.remove(r.token);
        return "You are logged out.";
    }

    // ---- addresses ---------------------------------------------------------------------------

    private Object addresses(Req r) throws Fail {
        return new JSONArray(r.needUser().addresses);
    }

    /** Adds an address (seed keys state_id/area_id, app keys state/area). */
    private JSONObject address(User u, JSONObject in) {
        int state = in.optInt("state", in.optInt("state_id")), area = in.optInt("area", in.optInt("area_id"));
        JSONObject a = obj("country_id", 2, "state_id", state, "area_id", area, "title", in.optString("title"),
                "country_name", s.cartOrders.csaName(2), "state_name", s.cartOrders.csaName(state),
                "area_name", s.cartOrders.csaName(area));
        for (String k : new String[]{"block", "street", "avenue", "house", "floor"}) put(a, k, in.optString(k).trim());
        boolean isDefault = u.addresses.isEmpty() || in.optInt("is_default") == 1;
        if (isDefault) for (JSONObject old : u.addresses) put(old, "is_default", 0);
        put(a, "id", ++addressIds);
        put(a, "is_default", isDefault ? 1 : 0);
        u.addresses.add(a);
        return a;
    }

    private Object newAddress(Req r) throws Fail {
        User u = r.needUser();
        if (r.str("block").isEmpty() || r.str("street").isEmpty() || r.str("house").isEmpty())
            throw new Fail("Please enter the block, street and house.");
        if (r.num("area") != 0 && s.cartOrders.csaName(r.num("area")).isEmpty()) throw new Fail("Please select a valid area.");
        return address(u, r.body);
    }

    private Object deleteAddress(Req r) throws Fail {
        User u = r.needUser();
        for (JSONObject a : u.addresses) {
            if (a.optInt("id") != r.num("id")) continue;
            u.addresses.remove(a);
            if (a.optInt("is_default") == 1 && !u.addresses.isEmpty()) put(u.addresses.get(0), "is_default", 1);
            return "The address was deleted.";
        }
        throw new Fail("Address not found.");
    }

    // ---- wishlist ----------------------------------------------------------------------------

    private Object saveWish(Req r) throws Fail {
        User u = r.needUser();
        if (s.catalog.product(r.num("product_id")) == null) throw new Fail("Product not found.");
        u.wishlist.add(r.num("product_id"));
        return "The item was added to your wishlist.";
    }

    private Object deleteWish(Req r) throws Fail {
        return r.needUser().wishlist.remove(r.num("id")) ? "The item was removed from your wishlist."
                : "The item is not in your wishlist.";
    }

    /** The user's wished products, in the order they were saved. */
    private Object wishList(Req r) throws Fail {
        JSONArray a = new JSONArray();
        for (int id : r.needUser().wishlist) a.put(s.catalog.productJson(s.catalog.product(id), r.lang));
        return a;
    }

    // ---- search history ----------------------------------------------------------------------

    /** History key of a request: the user's (a guest's searches are not kept). */
    static String historyKey(User u) {
        return u != null ? "u" + u.id : null;
    }

    void remember(String key, String words) {
        if (key == null || words.trim().isEmpty()) return;
        LinkedList<String> h = history.get(key);
        if (h == null) history.put(key, h = new LinkedList<>());
        h.remove(words.trim());
        h.addFirst(words.trim());
        while (h.size() > 10) h.removeLast();
    }

    /** [{search_words}], newest first. */
    JSONArray history(String key) {
        JSONArray a = new JSONArray();
        if (key != null && history.containsKey(key)) for (String w : history.get(key)) a.put(obj("search_words", w));
        return a;
    }

    void clearHistory(String key) {
        if (key != null) history.remove(key);
    }
}
