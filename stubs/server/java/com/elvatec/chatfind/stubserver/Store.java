/*
 * The stand-in server's memory (see StubServer): every stored record as JSON in the shape the app's
 * models read, the views that several APIs share, and small JSON helpers. Callers hold its lock.
 */
package com.elvatec.chatfind.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    static final String PERSONAL = "PERSONAL";
    static final String BUSINESS = "BUSINESS";
    static final String DELETED = "DELETED";

    /** People by documentid, in the UserAccount shape (without the computed lists). */
    final Map<String, JsonObject> people = new LinkedHashMap<>();
    /** documentid to {salt, sha-256 of salt + password}. */
    final Map<String, String[]> passwords = new HashMap<>();
    /** Password reset tokens by e-mail address. */
    final Map<String, String> resetTokens = new HashMap<>();
    /** Businesses by documentid, in the Business shape plus city, suburb, pins and timestamps. */
    final Map<String, JsonObject> businesses = new LinkedHashMap<>();
    /** Staff by _id, in the Employee shape (person_id, workplace_id, type, title...). */
    final Map<String, JsonObject> employees = new LinkedHashMap<>();
    final List<JsonObject> follows = new ArrayList<>();
    final List<JsonObject> endorsements = new ArrayList<>();
    final List<JsonObject> blocks = new ArrayList<>();
    final List<JsonObject> reports = new ArrayList<>();
    final Map<String, JsonObject> posts = new LinkedHashMap<>();
    final List<JsonObject> postBlocks = new ArrayList<>();
    final Map<String, JsonObject> categories = new LinkedHashMap<>();
    /** FCM tokens by token, and push installations by user id. */
    final Map<String, JsonObject> tokens = new LinkedHashMap<>();
    final Map<String, JsonObject> installations = new LinkedHashMap<>();
    final List<NotificationsApi.Pending> notifications = new ArrayList<>();
    final Map<String, Integer> pendingBursts = new HashMap<>();
    final Map<String, Long> pendingBurstTimes = new HashMap<>();
    /** Invoices by invoiceid, in the PaymentsInvoice shape. */
    final Map<String, JsonObject> invoices = new LinkedHashMap<>();
    final List<JsonObject> boosts = new ArrayList<>();
    /** Payment-host wallets by userId, in the PaymentsResponseUser shape. */
    final Map<String, JsonObject> wallets = new LinkedHashMap<>();
    final Map<String, SearchApi.Scroll> scrolls = new HashMap<>();
    final Map<String, String> shortlinks = new HashMap<>();
    /** S3 objects by "bucket/key", and Cognito identities. */
    final Map<String, S3Api.S3Object> objects = new LinkedHashMap<>();
    final Set<String> identities = new LinkedHashSet<>();

    private final SecureRandom random = new SecureRandom();
    private long sequence;

    Store() {
        seedCategories();
    }

    void clear() {
        people.clear();
        passwords.clear();
        resetTokens.clear();
        businesses.clear();
        employees.clear();
        follows.clear();
        endorsements.clear();
        blocks.clear();
        reports.clear();
        posts.clear();
        postBlocks.clear();
        categories.clear();
        tokens.clear();
        installations.clear();
        notifications.clear();
        pendingBursts.clear();
        pendingBurstTimes.clear();
        invoices.clear();
        boosts.clear();
        wallets.clear();
        scrolls.clear();
        shortlinks.clear();
        objects.clear();
        identities.clear();
        seedCategories();
    }

    /**
     * The post categories the server offers. The ids are those of the app's categoryid_* strings;
     * Deals comes first and carries the discounts the create-post screen offers.
     */
    private void seedCategories() {
        addCategory("B2Jy92oHdKZ2XT", "Deals", "10% off", "20% off", "25% off", "50% off", "Buy one get one free", "Type own Discount");
        addCategory("0x1bc02", "Stories");
        addCategory("0x1bc03", "Offers");
        addCategory("0x1bc04", "Products");
    }

    private void addCategory(String id, String name, String... discounts) {
        JsonObject c = new JsonObject();
        c.addProperty("categoryid", id);
        c.addProperty("categoryname", name);
        c.addProperty("categorytype", "CATEGORY");
        c.add("parentcategoryid", JsonNull.INSTANCE);
        JsonArray list = new JsonArray();
        for (String d : discounts) {
            JsonObject o = new JsonObject();
            o.addProperty("discountname", d);
            list.add(o);
        }
        c.add("discountslist", list);
        categories.put(id, c);
    }

    // ------------------------------------------------------------------ ids, time, passwords

    /** A new 24-hex-digit id: the time in seconds, then a counter and random bits. */
    String newId() {
        long seconds = System.currentTimeMillis() / 1000L;
        return String.format("%08x%06x%010x", seconds & 0xffffffffL, (++sequence) & 0xffffffL,
                random.nextLong() & 0xffffffffffL);
    }

    String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return hex(b);
    }

    long nextSequence() {
        return ++sequence;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    void setPassword(String id, String password) {
        String salt = token();
        passwords.put(id, new String[]{salt, sha256(salt + password)});
    }

    boolean checkPassword(String id, String password) {
        String[] stored = passwords.get(id);
        return stored != null && password != null && stored[1].equals(sha256(stored[0] + password));
    }

    static String sha256(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ JSON helpers

    static String s(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static Double d(JsonObject o, String key) {
        String v = s(o, key);
        if (empty(v)) {
            return null;
        }
        try {
            double x = Double.parseDouble(v.trim());
            return Double.isNaN(x) ? null : x;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static long l(JsonObject o, String key, long fallback) {
        Double v = d(o, key);
        return v == null ? fallback : v.longValue();
    }

    static JsonArray a(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject o(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static List<String> strings(JsonArray arr) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : arr) {
            if (e != null && e.isJsonPrimitive()) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    static JsonArray array(Collection<?> items) {
        JsonArray arr = new JsonArray();
        for (Object x : items) {
            if (x instanceof JsonElement) {
                arr.add((JsonElement) x);
            } else if (x instanceof Number) {
                arr.add(new JsonPrimitive((Number) x));
            } else if (x != null) {
                arr.add(new JsonPrimitive(String.valueOf(x)));
            }
        }
        return arr;
    }

    /** A copy of the listed keys of src that are present and not null. */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject out = new JsonObject();
        merge(out, src, keys);
        return out;
    }

    /** Copies the listed keys of src that are present and not null into dst. */
    static void merge(JsonObject dst, JsonObject src, String... keys) {
        if (src == null) {
            return;
        }
        for (String k : keys) {
            JsonElement e = src.get(k);
            if (e != null && !e.isJsonNull()) {
                dst.add(k, e.deepCopy());
            }
        }
    }

    static JsonObject errors(String message) {
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(message);
        o.add("errors", list);
        return o;
    }

    /** An error reply of the accounts, posts, notifications and search APIs: {"errors":[..]}. */
    static StubServer.ApiError error(int status, String message) {
        return new StubServer.ApiError(StubServer.Resp.json(status, errors(message)));
    }

    static JsonObject result(String value) {
        JsonObject o = new JsonObject();
        o.addProperty("result", value);
        return o;
    }

    /** A Spring Data page of the given items: content, number, size, totals, first and last. */
    static JsonObject page(List<JsonObject> all, int page, int size) {
        if (size <= 0) {
            size = 20;
        }
        if (page < 0) {
            page = 0;
        }
        int from = Math.min(page * size, all.size());
        int to = Math.min(from + size, all.size());
        int totalPages = (all.size() + size - 1) / size;
        JsonObject o = new JsonObject();
        o.add("content", array(all.subList(from, to)));
        o.addProperty("number", page);
        o.addProperty("size", size);
        o.addProperty("numberOfElements", to - from);
        o.addProperty("totalElements", all.size());
        o.addProperty("totalPages", totalPages);
        o.addProperty("first", page == 0);
        o.addProperty("last", page >= totalPages - 1);
        return o;
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // ------------------------------------------------------------------ lookups

    JsonObject person(String id) {
        return id == null ? null : people.get(id);
    }

    JsonObject personByEmail(String email) {
        if (empty(email)) {
            return null;
        }
        for (JsonObject p : people.values()) {
            if (email.trim().equalsIgnoreCase(s(p, "email"))) {
                return p;
            }
        }
        return null;
    }

    JsonObject personOr404(String id) {
        JsonObject p = person(id);
        if (p == null) {
            throw error(404, "No account with id " + id);
        }
        return p;
    }

    JsonObject businessOr404(String id) {
        JsonObject b = id == null ? null : businesses.get(id);
        if (b == null) {
            throw error(404, "No business with id " + id);
        }
        return b;
    }

    String accountType(String id) {
        return businesses.containsKey(id) ? BUSINESS : PERSONAL;
    }

    /** Name and avatar of a person or business, for records that copy them. */
    String accountName(String id) {
        JsonObject b = businesses.get(id);
        if (b != null) {
            return s(b, "businessname");
        }
        JsonObject p = people.get(id);
        return p == null ? null : s(p, "fullname");
    }

    String accountAvatar(String id) {
        JsonObject b = businesses.get(id);
        if (b != null) {
            return s(b, "businesslogo");
        }
        JsonObject p = people.get(id);
        return p == null ? null : s(p, "avatar");
    }

    List<JsonObject> edges(List<JsonObject> list, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (value != null && value.equals(s(list.get(i), key))) {
                out.add(list.get(i).deepCopy());
            }
        }
        return out;
    }

    /** The ids that this user blocks, and the ids that block this user. */
    List<String> blockedBy(String userId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject b : blocks) {
            if (userId != null && userId.equals(s(b, "blockinguserid"))) {
                ids.add(s(b, "accountid"));
            }
        }
        return ids;
    }

    List<String> blocking(String accountId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject b : blocks) {
            if (accountId != null && accountId.equals(s(b, "accountid"))) {
                ids.add(s(b, "blockinguserid"));
            }
        }
        return ids;
    }

    /** The staff of a business, admins first. */
    List<JsonObject> staff(String businessId) {
        List<JsonObject> admins = new ArrayList<>();
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject e : employees.values()) {
            if (businessId.equals(s(e, "workplace_id"))) {
                ("admin".equals(s(e, "type")) ? admins : others).add(e);
            }
        }
        admins.addAll(others);
        return admins;
    }

    /** Active posts whose posting account is this account, newest first. */
    List<JsonObject> postsOf(String accountId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : posts.values()) {
            if (accountId.equals(s(p, "associateaccountid")) && !DELETED.equals(s(p, "poststatus"))) {
                out.add(p);
            }
        }
        sortNewestFirst(out);
        return out;
    }

    static void sortNewestFirst(List<JsonObject> list) {
        list.sort((x, y) -> Long.compare(l(y, "createtimestamp", 0), l(x, "createtimestamp", 0)));
    }

    /**
     * Whether a viewer should not see this post: its account is one the viewer blocks, or one whose
     * posts the viewer hid with a post block.
     */
    boolean hiddenFrom(JsonObject post, String viewerId) {
        if (viewerId == null) {
            return false;
        }
        String account = s(post, "associateaccountid");
        if (blockedBy(viewerId).contains(account) || blocking(viewerId).contains(account)) {
            return true;
        }
        for (JsonObject b : postBlocks) {
            if (viewerId.equals(s(b, "userid")) && (s(post, "postid").equals(s(b, "postid"))
                    || (account != null && account.equals(s(b, "associateaccountid"))))) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ shared views

    /** A person as UserAccount, with the lists worked out from the stored edges. */
    JsonObject userAccount(JsonObject p) {
        JsonObject v = p.deepCopy();
        String id = s(p, "documentid");
        v.add("blocked", array(blockedBy(id)));
        v.add("blockedby", array(blocking(id)));
        v.add("following", array(edges(follows, "userid", id)));
        v.add("followers", array(edges(follows, "followedaccountid", id)));
        List<JsonObject> endorsing = edges(endorsements, "userid", id);
        v.add("endorsing", array(endorsing));
        v.add("endorsers", array(edges(endorsements, "endorsedaccountid", id)));
        List<String> endorsedPeople = new ArrayList<>();
        List<String> endorsedWorkplaces = new ArrayList<>();
        for (JsonObject e : endorsing) {
            String target = s(e, "endorsedaccountid");
            (BUSINESS.equals(accountType(target)) ? endorsedWorkplaces : endorsedPeople).add(target);
        }
        v.add("endorsedpeople", array(endorsedPeople));
        v.add("endorsedworkplaces", array(endorsedWorkplaces));
        JsonArray associated = new JsonArray();
        for (JsonObject e : employees.values()) {
            if (id.equals(s(e, "person_id")) && businesses.containsKey(s(e, "workplace_id"))) {
                JsonObject b = businesses.get(s(e, "workplace_id"));
                JsonObject ab = pick(b, "allowedpins", "businesslogo", "businessname", "businesstags", "category",
                        "country", "email", "pins");
                ab.addProperty("businessid", s(b, "documentid"));
                ab.addProperty("address", address(b));
                associated.add(ab);
            }
        }
        v.add("associatebusinesses", associated);
        if (!v.has("paymentaccounts")) {
            v.add("paymentaccounts", new JsonArray());
        }
        return v;
    }

    /** A business as the accounts API's Business, with the e-mail addresses of its staff. */
    JsonObject businessAccount(JsonObject b) {
        JsonObject v = b.deepCopy();
        JsonArray people = new JsonArray();
        for (JsonObject e : staff(s(b, "documentid"))) {
            JsonObject a = new JsonObject();
            JsonObject person = person(s(e, "person_id"));
            a.addProperty("email", person != null && s(person, "email") != null ? s(person, "email") : s(e, "email"));
            a.addProperty("userid", s(e, "person_id"));
            a.addProperty("type", s(e, "type"));
            a.addProperty("title", s(e, "title"));
            people.add(a);
        }
        v.add("associatedpeople", people);
        return v;
    }

    /** Street, suburb and city of a business, joined. */
    static String address(JsonObject b) {
        StringBuilder sb = new StringBuilder();
        for (String k : new String[]{"street1", "suburb", "city"}) {
            String x = s(b, k);
            if (!empty(x)) {
                sb.append(sb.length() > 0 ? ", " : "").append(x.trim());
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    /** A person as the older API's ChatContact. */
    JsonObject chatContact(JsonObject p) {
        JsonObject c = new JsonObject();
        c.addProperty("_id", s(p, "documentid"));
        c.addProperty("first_name", s(p, "firstname"));
        c.addProperty("last_name", s(p, "surname"));
        c.addProperty("email", s(p, "email"));
        c.addProperty("profile_img", s(p, "avatar"));
        c.addProperty("facebook_id", s(p, "facebookid"));
        c.addProperty("phone", s(p, "e164phone"));
        c.add("tags", a(p, "personaltags"));
        c.add("blocked", array(blockedBy(s(p, "documentid"))));
        c.addProperty("hidden", "0");
        c.addProperty("created", String.valueOf(l(p, "createtimestamp", 0) / 1000L));
        c.addProperty("updated", String.valueOf(l(p, "updatetimestamp", 0) / 1000L));
        return c;
    }

    /** Lat/lng of a stored record: latitude/longitude keys, or the first of a post's locations. */
    static double[] position(JsonObject doc) {
        Double lat = d(doc, "latitude");
        Double lon = d(doc, "longitude");
        if (lat == null || lon == null) {
            JsonArray locations = a(doc, "locations");
            if (locations.size() > 0 && locations.get(0).isJsonObject()) {
                JsonObject first = locations.get(0).getAsJsonObject();
                lat = d(first, "latitude");
                lon = d(first, "longitude");
            }
        }
        return lat == null || lon == null ? null : new double[]{lat, lon};
    }

    // ------------------------------------------------------------------ notifications

    /**
     * Queues a notification for a user, as the push the server would send: it waits among the
     * user's pending notifications until the app posts its delivery receipt.
     */
    void notify(String recipient, String fromUserId, String element, String namespace, String title, String body,
                JsonObject payload) {
        if (empty(recipient) || recipient.equals(fromUserId) || !people.containsKey(recipient)) {
            return;
        }
        JsonObject m = new JsonObject();
        m.addProperty("messageid", newId());
        m.addProperty("appid", "chatfind");
        m.addProperty("messagetype", "NOTIFICATION");
        m.addProperty("stanzaelementname", element);
        m.addProperty("stanzanamespace", namespace);
        m.addProperty("notificationtitle", title);
        m.addProperty("notificationbody", body);
        m.addProperty("jsonpayload", payload == null ? null : payload.toString());
        m.addProperty("userid", fromUserId);
        JsonArray recipients = new JsonArray();
        recipients.add(recipient);
        m.add("recipients", recipients);
        m.addProperty("createtimestamp", now());
        notifications.add(new NotificationsApi.Pending(recipient, m));
    }

    /** Notifies a person, or the admins of a business. */
    void notifyAccount(String accountId, String fromUserId, String element, String namespace, String title,
                       String body, JsonObject payload) {
        if (businesses.containsKey(accountId)) {
            for (JsonObject e : staff(accountId)) {
                if ("admin".equals(s(e, "type"))) {
                    notify(s(e, "person_id"), fromUserId, element, namespace, title, body, payload);
                }
            }
        } else {
            notify(accountId, fromUserId, element, namespace, title, body, payload);
        }
    }
}
