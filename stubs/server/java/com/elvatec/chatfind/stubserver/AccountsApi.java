/*
 * The stand-in's accounts API (see StubServer), under /accounts/: AccountsService (people, login,
 * follow, endorse, block, report, businesses, stats) and, on the same host, the PayPal wallet and
 * invoice calls of PaymentsPayPalService and PaymentsService.createBoostPostInvoice (PaymentsApi).
 * Errors are {"errors":[..]}, as AWSApiErrorUtils reads them.
 */
package com.elvatec.chatfind.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static com.elvatec.chatfind.stubserver.Store.PERSONAL;
import static com.elvatec.chatfind.stubserver.Store.a;
import static com.elvatec.chatfind.stubserver.Store.array;
import static com.elvatec.chatfind.stubserver.Store.d;
import static com.elvatec.chatfind.stubserver.Store.empty;
import static com.elvatec.chatfind.stubserver.Store.error;
import static com.elvatec.chatfind.stubserver.Store.merge;
import static com.elvatec.chatfind.stubserver.Store.now;
import static com.elvatec.chatfind.stubserver.Store.pick;
import static com.elvatec.chatfind.stubserver.Store.s;

final class AccountsApi {

    static final String[] FOLLOW_KEYS = {"followedaccountavatar", "followedaccountid", "followedaccountlocations",
            "followedaccountname", "followedaccounttags", "followedaccounttype", "location", "useraccountavatar",
            "useraccountname", "useraccounttags", "useraccounttype", "userid"};
    static final String[] ENDORSE_KEYS = {"endorsedaccountid", "endorsedaccountlocations", "endorsedaccountname",
            "endorsedaccounttags", "endorsedaccounttype", "endorsedaccountavatar", "location", "useraccountavatar",
            "useraccountname", "useraccounttags", "useraccounttype", "userid"};

    private AccountsApi() {
    }

    static StubServer.Resp handle(Store st, StubServer.Req r) {
        if (r.seg.length > 0 && r.seg[0].equals("payments")) {
            return PaymentsApi.handleAccountsHost(st, r);
        }
        if (r.at("POST", "people")) return ok(register(st, body(r)));
        if (r.at("POST", "people/login")) return ok(login(st, body(r)));
        if (r.at("POST", "people/forgotpassword")) return ok(forgotPassword(st, body(r)));
        if (r.at("POST", "people/report")) return ok(report(st, body(r)));
        if (r.at("GET", "people/*")) return ok(st.userAccount(st.personOr404(r.arg(0))));
        if (r.at("PUT", "people/*")) return ok(updatePerson(st, r.arg(0), body(r)));
        if (r.at("GET", "people/*/stats")) return ok(stat(st, st.personOr404(r.arg(0)), r.arg(0)));
        if (r.at("PUT", "people/*/block/*")) return ok(toggleBlock(st, r.arg(0), r.arg(1), r.q("block", "true")));
        if (r.at("GET", "people/*/businesses")) return ok(businessesOf(st, r.arg(0), r.qInt("page", 0), r.qInt("size", 20)));
        if (r.at("GET", "business/*")) return ok(st.businessAccount(st.businessOr404(r.arg(0))));
        if (r.at("PUT", "business/*/*")) return ok(updateBusiness(st, r.arg(0), body(r)));
        if (r.at("GET", "business/*/stats")) return ok(stat(st, st.businessOr404(r.arg(0)), r.arg(0)));
        if (r.at("POST", "follow")) return ok(follow(st, body(r)));
        if (r.at("POST", "unfollow")) return ok(unlink(st.follows, body(r), "followedaccountid"));
        if (r.at("GET", "follow/*/*")) return ok(new JsonPrimitive(isFollowing(st, r.arg(0), r.arg(1))));
        if (r.at("GET", "following/*")) return ok(array(st.edges(st.follows, "userid", r.arg(0))));
        if (r.at("GET", "followers/*/*")) return ok(followers(st, r.arg(0), r.arg(1)));
        if (r.at("POST", "endorse")) return ok(endorse(st, body(r)));
        if (r.at("POST", "unendorse")) return ok(unlink(st.endorsements, body(r), "endorsedaccountid"));
        throw error(404, "No such call: " + r.method + " /accounts/" + String.join("/", r.seg));
    }

    static StubServer.Resp ok(JsonElement body) {
        return StubServer.Resp.ok(body);
    }

    static JsonObject body(StubServer.Req r) {
        JsonObject o = r.obj();
        if (o == null) {
            throw error(400, "The request body must be a JSON object");
        }
        return o;
    }

    // ------------------------------------------------------------------ people

    static JsonObject register(Store st, JsonObject in) {
        String type = empty(s(in, "registrationtype")) ? "EMAIL" : s(in, "registrationtype").toUpperCase();
        String email = s(in, "email");
        String facebookId = s(in, "facebookid");
        if ("FACEBOOK".equals(type)) {
            if (empty(facebookId)) {
                throw error(400, "A Facebook sign-up needs the facebookid");
            }
            for (JsonObject p : st.people.values()) {
                if (facebookId.equals(s(p, "facebookid"))) {
                    return st.userAccount(p);
                }
            }
            JsonObject sameEmail = st.personByEmail(email);
            if (sameEmail != null) {
                sameEmail.addProperty("facebookid", facebookId);
                sameEmail.addProperty("updatetimestamp", now());
                return st.userAccount(sameEmail);
            }
        } else {
            if (empty(email) || !email.contains("@")) {
                throw error(400, "A valid e-mail address is required");
            }
            if (empty(s(in, "password"))) {
                throw error(400, "A password is required");
            }
            if (st.personByEmail(email) != null) {
                throw error(409, "An account with this e-mail address already exists");
            }
        }
        JsonObject p = pick(in, "avatar", "email", "firstname", "surname", "facebookid");
        String id = st.newId();
        long now = now();
        p.addProperty("documentid", id);
        p.addProperty("registrationtype", type);
        p.addProperty("fullname", fullName(p));
        p.addProperty("accountstatus", "ACTIVE");
        p.addProperty("emailverificationstatus", "FACEBOOK".equals(type) ? "VERIFIED" : "UNVERIFIED");
        p.addProperty("allowedpins", 1);
        p.add("personaltags", new JsonArray());
        p.add("pins", new JsonArray());
        p.add("paymentaccounts", new JsonArray());
        p.addProperty("createtimestamp", now);
        p.addProperty("updatetimestamp", now);
        p.addProperty("lastseenonline", now);
        st.people.put(id, p);
        if (!empty(s(in, "password"))) {
            st.setPassword(id, s(in, "password"));
        }
        // the chat account: the REST password, or the documentid for a Facebook sign-up (which has none)
        Prosody.register(id, empty(s(in, "password")) ? id : s(in, "password"));
        return st.userAccount(p);
    }

    private static JsonObject login(Store st, JsonObject in) {
        JsonObject p = st.personByEmail(s(in, "email"));
        if (p == null || !st.checkPassword(s(p, "documentid"), s(in, "password"))) {
            throw error(401, "Invalid e-mail address or password");
        }
        p.addProperty("lastseenonline", now());
        return st.userAccount(p);
    }

    /** Keeps a reset token for the address; the mail itself is not sent from this stand-in. */
    private static JsonObject forgotPassword(Store st, JsonObject in) {
        JsonObject p = st.personByEmail(s(in, "detail"));
        if (p == null) {
            throw error(404, "No account with this e-mail address");
        }
        st.resetTokens.put(s(p, "email").toLowerCase(), st.token());
        JsonObject o = Store.result("true");
        o.addProperty("detail", s(p, "email"));
        return o;
    }

    private static JsonObject report(Store st, JsonObject in) {
        if (empty(s(in, "reporteduserid")) || empty(s(in, "reportinguserid"))) {
            throw error(400, "reporteduserid and reportinguserid are required");
        }
        st.personOr404(s(in, "reporteduserid"));
        JsonObject rep = pick(in, "createtimestamp", "description", "reporteduserid", "reportinguserid");
        rep.addProperty("reportid", st.newId());
        if (!rep.has("createtimestamp")) {
            rep.addProperty("createtimestamp", now());
        }
        st.reports.add(rep);
        return rep.deepCopy();
    }

    private static JsonObject updatePerson(Store st, String id, JsonObject in) {
        JsonObject p = st.personOr404(id);
        String email = s(in, "email");
        if (!empty(email)) {
            JsonObject other = st.personByEmail(email);
            if (other != null && other != p) {
                throw error(409, "An account with this e-mail address already exists");
            }
        }
        merge(p, in, "personaltags", "latitude", "longitude", "city", "country", "avatar", "firstname", "surname", "email");
        p.addProperty("fullname", fullName(p));
        Double lat = d(p, "latitude");
        Double lon = d(p, "longitude");
        if (lat != null && lon != null) {
            JsonObject loc = new JsonObject();
            loc.addProperty("lat", lat);
            loc.addProperty("lon", lon);
            p.add("location", loc);
        }
        p.addProperty("updatetimestamp", now());
        return st.userAccount(p);
    }

    static String fullName(JsonObject p) {
        String first = s(p, "firstname");
        String last = s(p, "surname");
        return ((first == null ? "" : first.trim()) + " " + (last == null ? "" : last.trim())).trim();
    }

    /** Counts and lists of a person or business: followers, endorsements and posts. */
    private static JsonObject stat(Store st, JsonObject account, String id) {
        JsonObject o = new JsonObject();
        List<JsonObject> followers = st.edges(st.follows, "followedaccountid", id);
        List<JsonObject> following = st.edges(st.follows, "userid", id);
        List<JsonObject> endorsers = st.edges(st.endorsements, "endorsedaccountid", id);
        List<JsonObject> endorsing = st.edges(st.endorsements, "userid", id);
        List<JsonObject> posts = st.postsOf(id);
        long likes = 0;
        long impressions = 0;
        long shares = 0;
        long reposts = 0;
        for (JsonObject p : posts) {
            likes += a(p, "likes").size();
            impressions += Store.l(p, "impressioncount", 0);
            shares += Store.l(p, "sharecount", 0);
            reposts += Store.l(p, "repostcount", 0);
        }
        o.addProperty("followerscount", followers.size());
        o.addProperty("followingcount", following.size());
        o.addProperty("endorserscount", endorsers.size());
        o.addProperty("endorsingcount", endorsing.size());
        o.addProperty("postcount", posts.size());
        o.addProperty("likecount", likes);
        o.addProperty("impressioncount", impressions);
        o.addProperty("sharecount", shares);
        o.addProperty("repostcount", reposts);
        o.add("followers", array(followers));
        o.add("following", array(following));
        o.add("endorsers", array(endorsers));
        o.add("endorsing", array(endorsing));
        o.add("posts", array(posts));
        return o;
    }

    /** Blocks or unblocks an account for the user and answers the user's whole block list. */
    private static JsonArray toggleBlock(Store st, String userId, String accountId, String block) {
        st.personOr404(userId);
        Iterator<JsonObject> it = st.blocks.iterator();
        boolean present = false;
        while (it.hasNext()) {
            JsonObject b = it.next();
            if (userId.equals(s(b, "blockinguserid")) && accountId.equals(s(b, "accountid"))) {
                present = true;
                if (!"true".equalsIgnoreCase(block)) {
                    it.remove();
                }
            }
        }
        if (!present && "true".equalsIgnoreCase(block)) {
            if (st.person(accountId) == null && !st.businesses.containsKey(accountId)) {
                throw error(404, "No account with id " + accountId);
            }
            JsonObject b = new JsonObject();
            b.addProperty("accountid", accountId);
            b.addProperty("accountname", st.accountName(accountId));
            b.addProperty("accountavatar", st.accountAvatar(accountId));
            b.addProperty("accounttype", st.accountType(accountId));
            b.addProperty("blockinguserid", userId);
            b.addProperty("blockingaccounttype", PERSONAL);
            b.addProperty("createtimestamp", now());
            st.blocks.add(b);
        }
        JsonArray mine = new JsonArray();
        for (JsonObject b : st.blocks) {
            if (userId.equals(s(b, "blockinguserid"))) {
                mine.add(b.deepCopy());
            }
        }
        return mine;
    }

    // ------------------------------------------------------------------ businesses

    /** The businesses the user works for (has a staff record in), oldest first, as a page. */
    private static JsonObject businessesOf(Store st, String userId, int page, int size) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : st.businesses.values()) {
            for (JsonObject e : st.staff(s(b, "documentid"))) {
                if (userId.equals(s(e, "person_id"))) {
                    list.add(st.businessAccount(b));
                    break;
                }
            }
        }
        return Store.page(list, page, size);
    }

    static JsonObject updateBusiness(Store st, String businessId, JsonObject in) {
        JsonObject b = st.businessOr404(businessId);
        merge(b, in, "businessname", "category", "businessphone", "country", "city", "street1", "suburb", "businesstags");
        for (String k : new String[]{"latitude", "longitude"}) {
            Double v = d(in, k);
            if (v != null) {
                b.addProperty(k, String.valueOf(v));
            }
        }
        if (in.has("pins") && in.get("pins").isJsonArray()) {
            b.add("pins", LegacyApi.pins(in.getAsJsonArray("pins")));
        }
        b.addProperty("updatetimestamp", now());
        return st.businessAccount(b);
    }

    // ------------------------------------------------------------------ follow and endorse

    private static JsonObject follow(Store st, JsonObject in) {
        String userId = s(in, "userid");
        String followed = s(in, "followedaccountid");
        if (empty(userId) || empty(followed)) {
            throw error(400, "userid and followedaccountid are required");
        }
        if (userId.equals(followed)) {
            throw error(400, "An account can't follow itself");
        }
        JsonObject me = st.personOr404(userId);
        if (st.person(followed) == null && !st.businesses.containsKey(followed)) {
            throw error(404, "No account with id " + followed);
        }
        if (isFollowing(st, userId, followed)) {
            return new JsonObject();
        }
        JsonObject f = pick(in, FOLLOW_KEYS);
        f.addProperty("documentId", st.newId());
        f.addProperty("createtimestamp", now());
        f.addProperty("followedaccounttype", st.accountType(followed));
        if (empty(s(f, "followedaccountname"))) f.addProperty("followedaccountname", st.accountName(followed));
        if (empty(s(f, "followedaccountavatar"))) f.addProperty("followedaccountavatar", st.accountAvatar(followed));
        if (empty(s(f, "useraccounttype"))) f.addProperty("useraccounttype", PERSONAL);
        if (empty(s(f, "useraccountname"))) f.addProperty("useraccountname", s(me, "fullname"));
        if (empty(s(f, "useraccountavatar"))) f.addProperty("useraccountavatar", s(me, "avatar"));
        st.follows.add(f);
        JsonObject payload = new JsonObject();
        payload.addProperty("userid", userId);
        payload.addProperty("useraccountname", s(f, "useraccountname"));
        payload.addProperty("useraccountavatar", s(f, "useraccountavatar"));
        payload.addProperty("createtimestamp", String.valueOf(now()));
        st.notifyAccount(followed, userId, "FOLLOWEDYOU", "ACCOUNT", s(f, "useraccountname"),
                s(f, "useraccountname") + " started following you", payload);
        return new JsonObject();
    }

    static boolean isFollowing(Store st, String userId, String followed) {
        for (JsonObject f : st.follows) {
            if (userId.equals(s(f, "userid")) && followed.equals(s(f, "followedaccountid"))) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray followers(Store st, String accountType, String accountId) {
        JsonArray out = new JsonArray();
        for (JsonObject f : st.edges(st.follows, "followedaccountid", accountId)) {
            if (empty(accountType) || accountType.equalsIgnoreCase(s(f, "followedaccounttype"))) {
                out.add(f);
            }
        }
        return out;
    }

    private static JsonObject endorse(Store st, JsonObject in) {
        String userId = s(in, "userid");
        String endorsed = s(in, "endorsedaccountid");
        if (empty(userId) || empty(endorsed)) {
            throw error(400, "userid and endorsedaccountid are required");
        }
        if (userId.equals(endorsed)) {
            throw error(400, "An account can't endorse itself");
        }
        JsonObject me = st.personOr404(userId);
        if (st.person(endorsed) == null && !st.businesses.containsKey(endorsed)) {
            throw error(404, "No account with id " + endorsed);
        }
        for (JsonObject e : st.endorsements) {
            if (userId.equals(s(e, "userid")) && endorsed.equals(s(e, "endorsedaccountid"))) {
                return new JsonObject();
            }
        }
        JsonObject e = pick(in, ENDORSE_KEYS);
        e.addProperty("documentId", st.newId());
        e.addProperty("createtimestamp", now());
        e.addProperty("endorsedaccounttype", st.accountType(endorsed));
        if (empty(s(e, "endorsedaccountname"))) e.addProperty("endorsedaccountname", st.accountName(endorsed));
        if (empty(s(e, "endorsedaccountavatar"))) e.addProperty("endorsedaccountavatar", st.accountAvatar(endorsed));
        if (empty(s(e, "useraccounttype"))) e.addProperty("useraccounttype", PERSONAL);
        if (empty(s(e, "useraccountname"))) e.addProperty("useraccountname", s(me, "fullname"));
        if (empty(s(e, "useraccountavatar"))) e.addProperty("useraccountavatar", s(me, "avatar"));
        st.endorsements.add(e);
        JsonObject payload = new JsonObject();
        payload.addProperty("userid", userId);
        payload.addProperty("useraccountname", s(e, "useraccountname"));
        payload.addProperty("useraccountavatar", s(e, "useraccountavatar"));
        payload.addProperty("createtimestamp", String.valueOf(now()));
        st.notifyAccount(endorsed, userId, "ENDORSEDYOU", "ACCOUNT", s(e, "useraccountname"),
                s(e, "useraccountname") + " endorsed you", payload);
        return new JsonObject();
    }

    /** Removes the user's follow or endorsement of the account named under targetKey. */
    private static JsonObject unlink(List<JsonObject> edges, JsonObject in, String targetKey) {
        String userId = s(in, "userid");
        String target = s(in, targetKey);
        if (empty(userId) || empty(target)) {
            throw error(400, "userid and " + targetKey + " are required");
        }
        Iterator<JsonObject> it = edges.iterator();
        while (it.hasNext()) {
            JsonObject e = it.next();
            if (userId.equals(s(e, "userid")) && target.equals(s(e, targetKey))) {
                it.remove();
            }
        }
        return new JsonObject();
    }
}
