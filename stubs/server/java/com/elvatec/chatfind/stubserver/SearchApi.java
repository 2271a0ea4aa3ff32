/*
 * The stand-in's search host (see StubServer), under /supernova/: SupernovaService. Browse, search,
 * autocomplete and business search over the stored people, businesses and posts, filtered by term
 * (names, tags, titles, descriptions), account, category, age and distance from the given lat/lon,
 * sorted by a field and/or by distance, and handed out page by page under a scroll id that
 * continues the same result list. Errors are {"errors":[..]}.
 */
package com.elvatec.chatfind.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.elvatec.chatfind.stubserver.Store.DELETED;
import static com.elvatec.chatfind.stubserver.Store.a;
import static com.elvatec.chatfind.stubserver.Store.array;
import static com.elvatec.chatfind.stubserver.Store.d;
import static com.elvatec.chatfind.stubserver.Store.empty;
import static com.elvatec.chatfind.stubserver.Store.error;
import static com.elvatec.chatfind.stubserver.Store.l;
import static com.elvatec.chatfind.stubserver.Store.now;
import static com.elvatec.chatfind.stubserver.Store.o;
import static com.elvatec.chatfind.stubserver.Store.pick;
import static com.elvatec.chatfind.stubserver.Store.s;
import static com.elvatec.chatfind.stubserver.Store.strings;

final class SearchApi {

    static final String PEOPLE = "people";
    static final String BUSINESS = "business";
    static final String POSTS = "posts";
    /** A scroll that is not used for this long is dropped, as a search engine's scroll context is. */
    static final long SCROLL_KEEP_MS = 10 * 60_000L;

    /** One document of a result list. */
    static final class Hit {
        final String type;
        final String id;
        final Double distance;
        final JsonObject doc;
        final String text;

        Hit(String type, String id, Double distance, JsonObject doc, String text) {
            this.type = type;
            this.id = id;
            this.distance = distance;
            this.doc = doc;
            this.text = text;
        }
    }

    /** A result list and how far it has been handed out. */
    static final class Scroll {
        final String id;
        final List<Hit> hits;
        int position;
        long lastUsed = now();

        Scroll(String id, List<Hit> hits) {
            this.id = id;
            this.hits = hits;
        }
    }

    private SearchApi() {
    }

    static StubServer.Resp handle(Store st, StubServer.Req r) {
        if (r.at("POST", "search/global/search")) return ok(search(st, AccountsApi.body(r), true, false));
        if (r.at("POST", "search/global/browse")) return ok(search(st, AccountsApi.body(r), false, false));
        if (r.at("POST", "search/global/autocomplete")) return ok(search(st, AccountsApi.body(r), true, true));
        if (r.at("POST", "search/business")) return ok(business(st, AccountsApi.body(r)));
        throw error(404, "No such call: " + r.method + " /supernova/" + String.join("/", r.seg));
    }

    private static StubServer.Resp ok(JsonElement body) {
        return StubServer.Resp.ok(body);
    }

    private static JsonObject search(Store st, JsonObject payload, boolean byTerm, boolean suggest) {
        int size = (int) l(payload, "size", 20);
        if (size <= 0) {
            size = 20;
        }
        dropOldScrolls(st);
        String scrollId = s(payload, "scrollid");
        String term = byTerm ? normalize(s(payload, "searchterm")) : "";
        List<Hit> candidates = null;
        Scroll scroll;
        if (!empty(scrollId)) {
            scroll = st.scrolls.get(scrollId);
            if (scroll == null) {
                throw error(404, "No search context for scroll id " + scrollId);
            }
        } else {
            candidates = candidates(st, payload);
            List<Hit> hits = new ArrayList<>();
            for (Hit h : candidates) {
                if (matches(h.text, term)) {
                    hits.add(h);
                }
            }
            hits.sort(order(payload, term));
            scroll = new Scroll(st.newId(), hits);
            st.scrolls.put(scroll.id, scroll);
        }
        scroll.lastUsed = now();
        JsonArray raw = new JsonArray();
        while (raw.size() < size && scroll.position < scroll.hits.size()) {
            JsonObject item = render(st, scroll.hits.get(scroll.position++));
            if (item != null) {
                raw.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.add("rawdatalist", raw);
        result.addProperty("scrollid", scroll.id);
        result.addProperty("totalresults", scroll.hits.size());
        result.addProperty("size", raw.size());
        result.add("searchquerypayload", payload.deepCopy());
        if (suggest) {
            if (candidates == null) {
                candidates = candidates(st, payload);
            }
            result.add("suggestionlist", suggestions(candidates, term, size));
        }
        return result;
    }

    private static void dropOldScrolls(Store st) {
        Iterator<Scroll> it = st.scrolls.values().iterator();
        while (it.hasNext()) {
            if (now() - it.next().lastUsed > SCROLL_KEEP_MS) {
                it.remove();
            }
        }
    }

    /** Every document of the requested types that passes the filters other than the term. */
    private static List<Hit> candidates(Store st, JsonObject q) {
        Set<String> types = new HashSet<>();
        for (String t : strings(a(q, "documenttypes"))) {
            types.add(typeName(t));
        }
        if (types.isEmpty()) {
            types.add(PEOPLE);
            types.add(BUSINESS);
            types.add(POSTS);
        }
        double[] here = location(q);
        String viewer = s(q, "userid");
        List<String> accounts = strings(a(q, "accountidfilter"));
        List<String> categories = strings(a(q, "postcategoryidfilter"));
        Double maxKm = d(q, "sortbylocationmaxdistanceinkm");
        Double maxDays = d(q, "maxdataageindays");
        String postId = s(q, "postid");
        List<String> blocked = new ArrayList<>(st.blockedBy(viewer));
        blocked.addAll(st.blocking(viewer));

        List<Hit> hits = new ArrayList<>();
        if (types.contains(PEOPLE)) {
            for (JsonObject p : st.people.values()) {
                String id = s(p, "documentid");
                if ((accounts.isEmpty() || accounts.contains(id)) && !blocked.contains(id)) {
                    add(hits, PEOPLE, id, p, here, maxKm, text(p, "fullname", "personaltags"));
                }
            }
        }
        if (types.contains(BUSINESS)) {
            for (JsonObject b : st.businesses.values()) {
                String id = s(b, "documentid");
                if ((accounts.isEmpty() || accounts.contains(id)) && !blocked.contains(id)) {
                    add(hits, BUSINESS, id, b, here, maxKm, text(b, "businessname", "businesstags", "category", "description"));
                }
            }
        }
        if (types.contains(POSTS)) {
            long oldest = maxDays == null || maxDays <= 0 ? Long.MIN_VALUE : now() - (long) (maxDays * 86_400_000L);
            for (JsonObject p : st.posts.values()) {
                if (DELETED.equals(s(p, "poststatus")) || st.hiddenFrom(p, viewer)
                        || (!empty(postId) && !postId.equals(s(p, "postid")))
                        || (!accounts.isEmpty() && !accounts.contains(s(p, "associateaccountid"))
                                && !accounts.contains(s(p, "postedbyaccountid")))
                        || l(p, "createtimestamp", 0) < oldest) {
                    continue;
                }
                if (!categories.isEmpty()) {
                    boolean in = false;
                    for (String c : categories) {
                        in |= PostsApi.inCategory(p, c);
                    }
                    if (!in) {
                        continue;
                    }
                }
                StringBuilder categoryNames = new StringBuilder();
                for (JsonElement c : a(p, "categories")) {
                    if (c.isJsonObject()) {
                        categoryNames.append(' ').append(s(c.getAsJsonObject(), "categoryname"));
                    }
                }
                add(hits, POSTS, s(p, "postid"), p, here, maxKm,
                        text(p, "title", "description", "caption", "tags", "associateaccountname") + categoryNames);
            }
        }
        return hits;
    }

    private static void add(List<Hit> hits, String type, String id, JsonObject doc, double[] here, Double maxKm, String text) {
        double[] pos = Store.position(doc);
        Double km = here == null || pos == null ? null : Store.distanceKm(here[0], here[1], pos[0], pos[1]);
        if (here != null && maxKm != null && maxKm > 0 && (km == null || km > maxKm)) {
            return;
        }
        hits.add(new Hit(type, id, km, doc, text));
    }

    private static String typeName(String t) {
        String x = t.toLowerCase(Locale.ROOT);
        if (x.startsWith("people") || x.startsWith("person")) return PEOPLE;
        if (x.startsWith("business") || x.startsWith("workplace")) return BUSINESS;
        if (x.startsWith("post")) return POSTS;
        return x;
    }

    private static double[] location(JsonObject q) {
        JsonObject loc = o(q, "location");
        Double lat = d(loc, "lat");
        Double lon = d(loc, "lon");
        return lat == null || lon == null ? null : new double[]{lat, lon};
    }

    /** The searchable text of a document: the named fields, arrays joined, in lower case. */
    private static String text(JsonObject doc, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            JsonElement e = doc.get(k);
            if (e == null || e.isJsonNull()) {
                continue;
            }
            if (e.isJsonArray()) {
                for (String x : strings(e.getAsJsonArray())) {
                    sb.append(' ').append(x);
                }
            } else {
                sb.append(' ').append(s(doc, k));
            }
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    static String normalize(String term) {
        if (term == null) {
            return "";
        }
        return term.replace("%22", " ").replace('"', ' ').trim().toLowerCase(Locale.ROOT);
    }

    /** Whether every word of the term is in the text. */
    private static boolean matches(String text, String term) {
        if (term.isEmpty()) {
            return true;
        }
        for (String word : term.split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The order of a result list: by the sort fields, then by distance when a location sort order
     * is given; without either, matches of the name or title first, then newest first.
     */
    private static Comparator<Hit> order(JsonObject q, final String term) {
        final List<String> fields = strings(a(q, "sortbyfield"));
        final boolean fieldsDesc = "DESC".equalsIgnoreCase(s(q, "sortbyfieldsortorder"));
        final String locationOrder = location(q) == null ? null : s(q, "sortbylocationsortorder");
        return (x, y) -> {
            for (String f : fields) {
                int c = compareValues(s(x.doc, f), s(y.doc, f));
                if (c != 0) {
                    return fieldsDesc ? -c : c;
                }
            }
            if (!empty(locationOrder)) {
                if (x.distance == null || y.distance == null) {
                    if (x.distance != y.distance) {
                        return x.distance == null ? 1 : -1;
                    }
                } else if (!x.distance.equals(y.distance)) {
                    int c = Double.compare(x.distance, y.distance);
                    return "DESC".equalsIgnoreCase(locationOrder) ? -c : c;
                }
            }
            if (fields.isEmpty() && empty(locationOrder) && !term.isEmpty()) {
                boolean xName = title(x).contains(term);
                boolean yName = title(y).contains(term);
                if (xName != yName) {
                    return xName ? -1 : 1;
                }
            }
            return Long.compare(l(y.doc, "createtimestamp", 0), l(x.doc, "createtimestamp", 0));
        };
    }

    private static String title(Hit h) {
        String t = s(h.doc, PEOPLE.equals(h.type) ? "fullname" : BUSINESS.equals(h.type) ? "businessname" : "title");
        return t == null ? "" : t.toLowerCase(Locale.ROOT);
    }

    /** Numbers by value, other values as text; a missing value comes last. */
    private static int compareValues(String a, String b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? 1 : -1;
        }
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }

    /**
     * Names, titles and tags of the candidates that start with the term (or have a word that
     * does), each with the number of candidates whose text holds it; the most frequent first.
     */
    private static JsonArray suggestions(List<Hit> candidates, String term, int size) {
        Map<String, String> phrases = new LinkedHashMap<>();
        for (Hit h : candidates) {
            List<String> names = new ArrayList<>();
            names.add(s(h.doc, PEOPLE.equals(h.type) ? "fullname" : BUSINESS.equals(h.type) ? "businessname" : "title"));
            names.addAll(strings(a(h.doc, PEOPLE.equals(h.type) ? "personaltags" : BUSINESS.equals(h.type) ? "businesstags" : "tags")));
            for (String n : names) {
                if (empty(n)) {
                    continue;
                }
                String lower = n.trim().toLowerCase(Locale.ROOT);
                if (term.isEmpty() || lower.startsWith(term) || lower.contains(" " + term)) {
                    if (!phrases.containsKey(lower)) {
                        phrases.put(lower, n.trim());
                    }
                }
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, String> p : phrases.entrySet()) {
            int count = 0;
            for (Hit h : candidates) {
                if (h.text.contains(p.getKey())) {
                    count++;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("suggestion", p.getValue());
            o.addProperty("totalresults", count);
            list.add(o);
        }
        list.sort((x, y) -> {
            int c = Integer.compare(y.get("totalresults").getAsInt(), x.get("totalresults").getAsInt());
            return c != 0 ? c : s(x, "suggestion").compareToIgnoreCase(s(y, "suggestion"));
        });
        return array(list.subList(0, Math.min(size, list.size())));
    }

    /** One business by id, with its distance from the given location. */
    private static JsonObject business(Store st, JsonObject payload) {
        JsonArray raw = new JsonArray();
        JsonObject b = st.businesses.get(s(payload, "businessid"));
        if (b != null) {
            double[] here = location(payload);
            double[] pos = Store.position(b);
            Double km = here == null || pos == null ? null : Store.distanceKm(here[0], here[1], pos[0], pos[1]);
            JsonObject item = new JsonObject();
            item.add("business", businessView(st, b, km));
            raw.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("rawdatalist", raw);
        result.addProperty("totalresults", raw.size());
        result.addProperty("size", raw.size());
        result.add("searchquerypayload", payload.deepCopy());
        return result;
    }

    // ------------------------------------------------------------------ views

    private static JsonObject render(Store st, Hit h) {
        JsonObject item = new JsonObject();
        if (PEOPLE.equals(h.type)) {
            JsonObject p = st.people.get(h.id);
            if (p == null) return null;
            item.add("people", personView(st, p));
        } else if (BUSINESS.equals(h.type)) {
            JsonObject b = st.businesses.get(h.id);
            if (b == null) return null;
            item.add("business", businessView(st, b, h.distance));
        } else {
            JsonObject p = st.posts.get(h.id);
            if (p == null) return null;
            JsonObject v = p.deepCopy();
            if (h.distance != null) {
                v.addProperty("geoDistance", h.distance);
            }
            item.add("post", v);
        }
        return item;
    }

    /** A person as SupernovaPeople. */
    private static JsonObject personView(Store st, JsonObject p) {
        String id = s(p, "documentid");
        JsonObject v = pick(p, "documentid", "email", "facebookid", "registrationtype", "createtimestamp",
                "updatetimestamp", "allowedpins", "pins", "state", "street1", "street2", "suburb", "accountstatus",
                "e164phone", "emailverificationstatus");
        v.addProperty("first_name", s(p, "firstname"));
        v.addProperty("last_name", s(p, "surname"));
        v.addProperty("middle_name", s(p, "middlename"));
        v.addProperty("name", s(p, "fullname"));
        v.addProperty("profile_img", s(p, "avatar"));
        v.add("tags", a(p, "personaltags"));
        v.addProperty("city_name", s(p, "city"));
        v.addProperty("country_name", s(p, "country"));
        double[] pos = Store.position(p);
        if (pos != null) {
            v.addProperty("latitude", pos[0]);
            v.addProperty("longitude", pos[1]);
        }
        v.add("followers", array(st.edges(st.follows, "followedaccountid", id)));
        v.add("following", array(st.edges(st.follows, "userid", id)));
        v.add("endorsers", array(st.edges(st.endorsements, "endorsedaccountid", id)));
        v.add("endorsing", array(st.edges(st.endorsements, "userid", id)));
        v.add("blocked", array(st.blockedBy(id)));
        v.add("blockedby", array(st.blocking(id)));
        return v;
    }

    /** A business as SupernovaBusiness, with its staff and its distance in km. */
    static JsonObject businessView(Store st, JsonObject b, Double km) {
        String id = s(b, "documentid");
        JsonObject v = pick(b, "documentid", "street1", "suburb", "city", "country", "category", "email", "allowedpins",
                "pins", "createtimestamp", "updatetimestamp", "website", "description");
        v.addProperty("name", s(b, "businessname"));
        v.addProperty("profile_img", s(b, "businesslogo"));
        v.addProperty("cover_img", s(b, "businesscover"));
        v.addProperty("number", s(b, "businessphone"));
        v.addProperty("address", Store.address(b));
        v.add("tags", a(b, "businesstags"));
        v.addProperty("businessaccounttype", Store.BUSINESS);
        double[] pos = Store.position(b);
        if (pos != null) {
            v.addProperty("latitude", pos[0]);
            v.addProperty("longitude", pos[1]);
        }
        JsonArray staff = new JsonArray();
        for (JsonObject e : st.staff(id)) {
            JsonObject p = st.person(s(e, "person_id"));
            JsonObject x = new JsonObject();
            x.addProperty("person_id", s(e, "person_id"));
            x.addProperty("first_name", p != null ? s(p, "firstname") : s(e, "first_name"));
            x.addProperty("last_name", p != null ? s(p, "surname") : s(e, "last_name"));
            x.addProperty("email", p != null ? s(p, "email") : s(e, "email"));
            if (p != null) {
                x.addProperty("profile_img", s(p, "avatar"));
                x.add("personaltags", a(p, "personaltags"));
            }
            staff.add(x);
        }
        v.add("employees", staff);
        v.add("followers", array(st.edges(st.follows, "followedaccountid", id)));
        v.add("endorsers", array(st.edges(st.endorsements, "endorsedaccountid", id)));
        if (km != null) {
            v.addProperty("distance", km);
        }
        return v;
    }
}
