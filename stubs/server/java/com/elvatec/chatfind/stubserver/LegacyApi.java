/*
 * The stand-in's older APIs (see StubServer). Retrofit 1 (RestClient, under /api/): SearchService
 * (businesses near a point or featured, 1-based pages with X-Pagination-* headers) and
 * EmployeesService (staff of a business); validation errors are a JSON array of {"message"}, as
 * CustomErrorHander reads a 422. The PHP API (PHPClient, whose absolute paths land on the root):
 * GeneralService.updateContactEmail and WorkplacesService; errors are {"error":..,"data":..,
 * "status":..}, as PaymentsErrorUtils reads them. Both work on the same people and businesses as
 * the accounts API.
 */
package com.elvatec.chatfind.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.elvatec.chatfind.stubserver.Store.a;
import static com.elvatec.chatfind.stubserver.Store.array;
import static com.elvatec.chatfind.stubserver.Store.d;
import static com.elvatec.chatfind.stubserver.Store.empty;
import static com.elvatec.chatfind.stubserver.Store.now;
import static com.elvatec.chatfind.stubserver.Store.s;

final class LegacyApi {

    /** Businesses per page of the business search. */
    static final int PAGE_SIZE = 20;

    private LegacyApi() {
    }

    static StubServer.Resp handle(Store st, StubServer.Req r) {
        // Retrofit 1 (RestClient)
        if (r.at("GET", "search/workplace")) return searchWorkplaces(st, r);
        if (r.at("POST", "employee")) return ok(saveEmployee(st, null, body(r, true)));
        if (r.at("PUT", "employee/*")) return ok(saveEmployee(st, r.arg(0), body(r, true)));
        if (r.at("DELETE", "employee/*")) return ok(deleteEmployee(st, r.arg(0)));
        // PHP API (PHPClient)
        if (r.at("PUT", "person/*")) return ok(updateEmail(st, r.arg(0), r.form()));
        if (r.at("GET", "workplace/shortlink/*")) return ok(shortlink(st, r.arg(0)));
        if (r.at("GET", "workplace/employees/*")) return ok(employeesOf(st, r.arg(0), r.q("expand", "")));
        if (r.at("PUT", "workplace/updatepin/*")) return ok(updatePin(st, r.arg(0), r.qInt("index", -1), r.form()));
        if (r.at("GET", "workplace/*")) return ok(workplace(st, business(st, r.arg(0), false)));
        if (r.at("GET", "workplace")) return allWorkplaces(st, r.qInt("page", 1));
        if (r.at("POST", "workplace")) return ok(saveWorkplace(st, null, body(r, false)));
        if (r.at("PUT", "workplace/*")) return ok(saveWorkplace(st, r.arg(0), body(r, false)));
        if (r.at("GET", "w/*")) return ok(workplace(st, business(st, st.shortlinks.get(r.arg(0)), false)));
        throw phpError(404, "No such call: " + r.method + " /" + String.join("/", r.seg));
    }

    private static StubServer.Resp ok(JsonElement body) {
        return StubServer.Resp.ok(body);
    }

    /** A Retrofit 1 error: a JSON array of {"message"}. */
    static StubServer.ApiError restError(int status, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        JsonArray list = new JsonArray();
        list.add(e);
        return new StubServer.ApiError(StubServer.Resp.json(status, list));
    }

    /** A PHP API error: {"error":..,"data":..,"status":..}. */
    static StubServer.ApiError phpError(int status, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("error", message);
        e.addProperty("data", "");
        e.addProperty("status", String.valueOf(status));
        return new StubServer.ApiError(StubServer.Resp.json(status, e));
    }

    private static JsonObject body(StubServer.Req r, boolean retrofit1) {
        JsonObject o = r.obj();
        if (o == null) {
            throw retrofit1 ? restError(422, "The request body must be a JSON object")
                    : phpError(400, "The request body must be a JSON object");
        }
        return o;
    }

    private static JsonObject business(Store st, String id, boolean retrofit1) {
        JsonObject b = id == null ? null : st.businesses.get(id);
        if (b == null) {
            throw retrofit1 ? restError(404, "No business with id " + id) : phpError(404, "No business with id " + id);
        }
        return b;
    }

    /** A business as the older APIs' Workplace. */
    static JsonObject workplace(Store st, JsonObject b) {
        String id = s(b, "documentid");
        JsonObject w = new JsonObject();
        w.addProperty("_id", id);
        w.addProperty("name", s(b, "businessname"));
        w.addProperty("number", s(b, "businessphone"));
        w.addProperty("category", s(b, "category"));
        w.addProperty("profile_img", s(b, "businesslogo"));
        w.addProperty("address", Store.address(b));
        w.addProperty("country", s(b, "country"));
        w.addProperty("latitude", s(b, "latitude"));
        w.addProperty("longitude", s(b, "longitude"));
        w.add("tags", a(b, "businesstags"));
        JsonArray pins = new JsonArray();
        for (JsonElement pin : a(b, "pins")) {
            JsonArray p = new JsonArray();
            for (JsonElement x : pin.getAsJsonArray()) {
                p.add(x.getAsString());
            }
            pins.add(p);
        }
        w.add("pins", pins);
        List<String> avatars = new ArrayList<>();
        for (JsonObject e : st.staff(id)) {
            JsonObject p = st.person(s(e, "person_id"));
            if (p != null && !empty(s(p, "avatar"))) {
                avatars.add(s(p, "avatar"));
            }
        }
        w.add("employees", array(avatars));
        w.addProperty("endorsedCount", String.valueOf(st.edges(st.endorsements, "endorsedaccountid", id).size()));
        return w;
    }

    /** Pins as [[lat, lng], ..] numbers, from numbers or strings. */
    static JsonArray pins(JsonArray given) {
        JsonArray out = new JsonArray();
        for (JsonElement pin : given) {
            if (!pin.isJsonArray() || pin.getAsJsonArray().size() < 2) {
                continue;
            }
            try {
                JsonArray p = new JsonArray();
                p.add(new JsonPrimitive(Double.parseDouble(pin.getAsJsonArray().get(0).getAsString())));
                p.add(new JsonPrimitive(Double.parseDouble(pin.getAsJsonArray().get(1).getAsString())));
                out.add(p);
            } catch (RuntimeException ignored) {
                // a pin that is not two numbers is left out
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ Retrofit 1

    /**
     * Businesses within radius metres of geoLocation ("lat;lng"), or with featured=true the
     * businesses that people endorsed; nearest first, in 1-based pages.
     */
    private static StubServer.Resp searchWorkplaces(Store st, StubServer.Req r) {
        String geo = r.q("geoLocation", null);
        double[] here = null;
        if (geo != null) {
            String[] parts = geo.split("[;,]");
            try {
                here = new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
            } catch (RuntimeException e) {
                throw restError(422, "geoLocation must be \"lat;lng\"");
            }
        }
        Double radius = null;
        try {
            radius = r.q("radius", null) == null ? null : Double.valueOf(r.q("radius", null));
        } catch (NumberFormatException e) {
            throw restError(422, "radius must be a number of metres");
        }
        boolean featured = "true".equalsIgnoreCase(r.q("featured", ""));
        final double[] from = here;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject b : st.businesses.values()) {
            double[] pos = Store.position(b);
            if (radius != null && (from == null || pos == null || Store.distanceKm(from[0], from[1], pos[0], pos[1]) * 1000 > radius)) {
                continue;
            }
            if (featured && st.edges(st.endorsements, "endorsedaccountid", s(b, "documentid")).isEmpty()) {
                continue;
            }
            found.add(b);
        }
        // nearest first in both cases: the featured list is shown in distance sections
        found.sort((x, y) -> Double.compare(distance(from, x), distance(from, y)));
        int page = Math.max(r.qInt("page", 1), 1);
        int pages = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int start = Math.min((page - 1) * PAGE_SIZE, found.size());
        int end = Math.min(start + PAGE_SIZE, found.size());
        JsonArray out = new JsonArray();
        for (JsonObject b : found.subList(start, end)) {
            out.add(workplace(st, b));
        }
        return pagedHeaders(StubServer.Resp.ok(out), page, pages, found.size());
    }

    private static StubServer.Resp pagedHeaders(StubServer.Resp resp, int page, int pages, int total) {
        return resp.header("X-Pagination-Current-Page", String.valueOf(page))
                .header("X-Pagination-Page-Count", String.valueOf(pages))
                .header("X-Pagination-Total-Count", String.valueOf(total))
                .header("X-Pagination-Per-Page", String.valueOf(PAGE_SIZE));
    }

    private static double distance(double[] from, JsonObject b) {
        double[] pos = Store.position(b);
        return from == null || pos == null ? Double.MAX_VALUE : Store.distanceKm(from[0], from[1], pos[0], pos[1]);
    }

    /** Adds a person to a business's staff, or changes a staff record; one record per person. */
    private static JsonObject saveEmployee(Store st, String id, JsonObject in) {
        JsonObject e;
        if (id != null) {
            e = st.employees.get(id);
            if (e == null) {
                throw restError(404, "No employee with id " + id);
            }
        } else {
            String personId = empty(s(in, "person_id")) ? staffPerson(st, in.get("person")) : s(in, "person_id");
            String workplaceId = s(in, "workplace_id");
            if (st.person(personId) == null) {
                throw restError(422, "person_id must name an account");
            }
            business(st, workplaceId, true);
            e = null;
            for (JsonObject x : st.employees.values()) {
                if (personId.equals(s(x, "person_id")) && workplaceId.equals(s(x, "workplace_id"))) {
                    e = x;
                }
            }
            if (e == null) {
                e = new JsonObject();
                e.addProperty("_id", st.newId());
                e.addProperty("person_id", personId);
                e.addProperty("workplace_id", workplaceId);
                e.addProperty("created", String.valueOf(now() / 1000L));
                st.employees.put(s(e, "_id"), e);
            }
        }
        String type = s(in, "type");
        if (!empty(type) && !type.equals("admin") && !type.equals("staff")) {
            throw restError(422, "type must be admin or staff");
        }
        Store.merge(e, in, "type", "hidden", "title", "ghost", "first_name", "last_name", "email");
        if (empty(s(e, "type"))) e.addProperty("type", "staff");
        if (empty(s(e, "hidden"))) e.addProperty("hidden", "0");
        return employeeView(st, e, true);
    }

    /**
     * The person of an employee given by contact only: the account with the contact's e-mail, or
     * else a new account made for the business with the contact's name, e-mail and password.
     */
    private static String staffPerson(Store st, JsonElement contact) {
        JsonObject c = contact != null && contact.isJsonObject() ? contact.getAsJsonObject() : new JsonObject();
        JsonObject p = st.personByEmail(s(c, "email"));
        if (p != null) {
            return s(p, "documentid");
        }
        if (empty(s(c, "email")) || !s(c, "email").contains("@") || empty(s(c, "password"))) {
            throw restError(422, "person_id must name an account, or the person give an e-mail address and a password");
        }
        JsonObject account = new JsonObject();
        account.addProperty("email", s(c, "email"));
        account.addProperty("password", s(c, "password"));
        account.addProperty("firstname", s(c, "first_name"));
        account.addProperty("surname", s(c, "last_name"));
        return s(AccountsApi.register(st, account), "documentid");
    }

    private static JsonObject deleteEmployee(Store st, String id) {
        JsonObject e = st.employees.remove(id);
        if (e == null) {
            throw restError(404, "No employee with id " + id);
        }
        return employeeView(st, e, false);
    }

    /** A staff record as Employee, with the person's names and, when asked, the person itself. */
    private static JsonObject employeeView(Store st, JsonObject e, boolean withPerson) {
        JsonObject v = e.deepCopy();
        JsonObject p = st.person(s(e, "person_id"));
        if (p != null) {
            if (empty(s(v, "first_name"))) v.addProperty("first_name", s(p, "firstname"));
            if (empty(s(v, "last_name"))) v.addProperty("last_name", s(p, "surname"));
            if (empty(s(v, "email"))) v.addProperty("email", s(p, "email"));
            if (withPerson) {
                v.add("person", st.chatContact(p));
            }
        }
        return v;
    }

    // ------------------------------------------------------------------ PHP API

    private static JsonObject updateEmail(Store st, String personId, Map<String, String> form) {
        JsonObject p = st.person(personId);
        if (p == null) {
            throw phpError(404, "No person with id " + personId);
        }
        String email = form.get("email");
        if (empty(email) || !email.contains("@")) {
            throw phpError(422, "A valid e-mail address is required");
        }
        JsonObject other = st.personByEmail(email);
        if (other != null && other != p) {
            throw phpError(409, "An account with this e-mail address already exists");
        }
        p.addProperty("email", email.trim());
        p.addProperty("updatetimestamp", now());
        return st.chatContact(p);
    }

    private static JsonObject shortlink(Store st, String id) {
        business(st, id, false);
        String code = null;
        for (Map.Entry<String, String> e : st.shortlinks.entrySet()) {
            if (e.getValue().equals(id)) {
                code = e.getKey();
            }
        }
        if (code == null) {
            code = Long.toString(st.nextSequence() * 7919L + 100000L, 36);
            st.shortlinks.put(code, id);
        }
        JsonObject o = new JsonObject();
        o.addProperty("shortlink", StubServer.BASE_URL + "w/" + code);
        return o;
    }

    private static JsonArray employeesOf(Store st, String businessId, String expand) {
        business(st, businessId, false);
        JsonArray out = new JsonArray();
        boolean withPerson = expand.contains("contact") || expand.contains("person");
        for (JsonObject e : st.staff(businessId)) {
            out.add(employeeView(st, e, withPerson));
        }
        return out;
    }

    private static StubServer.Resp allWorkplaces(Store st, int page) {
        List<JsonObject> all = new ArrayList<>(st.businesses.values());
        page = Math.max(page, 1);
        int pages = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int start = Math.min((page - 1) * PAGE_SIZE, all.size());
        JsonArray out = new JsonArray();
        for (JsonObject b : all.subList(start, Math.min(start + PAGE_SIZE, all.size()))) {
            out.add(workplace(st, b));
        }
        return pagedHeaders(StubServer.Resp.ok(out), page, pages, all.size());
    }

    /** Creates a business from a Workplace, or changes one. */
    private static JsonObject saveWorkplace(Store st, String id, JsonObject in) {
        JsonObject b;
        if (id == null) {
            if (empty(s(in, "name"))) {
                throw phpError(422, "The business needs a name");
            }
            b = new JsonObject();
            b.addProperty("documentid", st.newId());
            b.addProperty("allowedpins", 1);
            b.add("businesstags", new JsonArray());
            b.add("pins", new JsonArray());
            b.addProperty("createtimestamp", now());
            st.businesses.put(s(b, "documentid"), b);
        } else {
            b = business(st, id, false);
        }
        String[][] keys = {{"name", "businessname"}, {"number", "businessphone"}, {"category", "category"},
                {"profile_img", "businesslogo"}, {"address", "street1"}, {"country", "country"}};
        for (String[] k : keys) {
            if (!empty(s(in, k[0]))) {
                b.addProperty(k[1], s(in, k[0]));
            }
        }
        for (String k : new String[]{"latitude", "longitude"}) {
            Double v = d(in, k);
            if (v != null) {
                b.addProperty(k, String.valueOf(v));
            }
        }
        if (in.has("tags") && in.get("tags").isJsonArray()) {
            b.add("businesstags", in.get("tags").deepCopy());
        }
        double[] at = Store.position(b);
        if (in.has("pins") && in.get("pins").isJsonArray()) {
            b.add("pins", pins(in.getAsJsonArray("pins")));
        } else if (id == null && at != null) {
            // a new business's pins start with its own location
            JsonArray own = new JsonArray();
            own.add(at[0]);
            own.add(at[1]);
            a(b, "pins").add(own);
        }
        b.addProperty("updatetimestamp", now());
        return workplace(st, b);
    }

    /** Moves pin number index, or adds one at the end. */
    private static JsonObject updatePin(Store st, String id, int index, Map<String, String> form) {
        JsonObject b = business(st, id, false);
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(form.get("lat"));
            lng = Double.parseDouble(form.get("lng"));
        } catch (RuntimeException e) {
            throw phpError(422, "lat and lng must be numbers");
        }
        JsonArray pins = a(b, "pins");
        if (index < 0 || index > pins.size()) {
            throw phpError(422, "No pin at index " + index);
        }
        JsonArray pin = new JsonArray();
        pin.add(new JsonPrimitive(lat));
        pin.add(new JsonPrimitive(lng));
        if (index == pins.size()) {
            pins.add(pin);
        } else {
            pins.set(index, pin);
        }
        b.add("pins", pins);
        b.addProperty("updatetimestamp", now());
        return workplace(st, b);
    }
}
