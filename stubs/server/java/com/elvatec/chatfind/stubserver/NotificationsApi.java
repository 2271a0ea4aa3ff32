/*
 * The stand-in's notifications API (see StubServer), under /notifications/: PostsNotificationService
 * (FCM token, pending notifications, delivery receipts) and NotificationsNewService (push
 * installations). Pending notifications are queued by the other APIs (follow, endorse, like,
 * comment, paid invoice); push delivery itself (FCM) is not rebuilt.
 */
package com.elvatec.chatfind.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.elvatec.chatfind.stubserver.Store.empty;
import static com.elvatec.chatfind.stubserver.Store.error;
import static com.elvatec.chatfind.stubserver.Store.now;
import static com.elvatec.chatfind.stubserver.Store.pick;
import static com.elvatec.chatfind.stubserver.Store.s;

final class NotificationsApi {

    /**
     * A fetched notification without a receipt is offered again after this long, as the app may
     * have stopped before it posted the receipt.
     */
    static final long REDELIVERY_MS = 60_000L;

    /** A queued notification for one recipient. */
    static final class Pending {
        final String recipient;
        final JsonObject message;
        boolean delivered;
        long fetchedAt;

        Pending(String recipient, JsonObject message) {
            this.recipient = recipient;
            this.message = message;
        }
    }

    private NotificationsApi() {
    }

    static StubServer.Resp handle(Store st, StubServer.Req r) {
        if (r.at("POST", "notifications/token/*")) return ok(registerToken(st, r.arg(0), AccountsApi.body(r)));
        if (r.at("POST", "notifications/token")) return ok(registerToken(st, null, AccountsApi.body(r)));
        if (r.at("GET", "notifications/pending/*")) return ok(pending(st, r.arg(0), r.qInt("size", 50)));
        if (r.at("POST", "notifications/delivery/*")) return ok(delivered(st, r.arg(0), r.arr()));
        if (r.at("POST", "installations/*")) return ok(install(st, r.arg(0), AccountsApi.body(r)));
        throw error(404, "No such call: " + r.method + " /notifications/" + String.join("/", r.seg));
    }

    private static StubServer.Resp ok(JsonElement body) {
        return StubServer.Resp.ok(body);
    }

    private static JsonObject registerToken(Store st, String userId, JsonObject in) {
        String token = s(in, "fcmtoken");
        if (empty(token)) {
            throw error(400, "fcmtoken is required");
        }
        JsonObject t = pick(in, "userid", "useragent", "tokentype", "fcmtoken", "timestamp", "appid", "tokenstate");
        if (!empty(userId)) {
            t.addProperty("userid", userId);
        }
        t.addProperty("updatetimestamp", now());
        st.tokens.put(token, t);
        return Store.result("true");
    }

    private static JsonObject install(Store st, String userId, JsonObject in) {
        if (empty(s(in, "fcmtoken"))) {
            throw error(400, "fcmtoken is required");
        }
        JsonObject i = pick(in, "appid", "fcmtoken", "timestamp", "tokenstate", "tokentype");
        JsonObject old = st.installations.get(userId);
        i.addProperty("installationid", old != null ? s(old, "installationid") : st.newId());
        i.addProperty("userid", userId);
        i.addProperty("updatetimestamp", now());
        st.installations.put(userId, i);
        JsonObject reply = i.deepCopy();
        reply.addProperty("result", "true");
        return reply;
    }

    /**
     * The user's notifications that have no receipt yet, oldest first, up to size. The app asks
     * again, without a page number, while the running sum of numberOfElements is below
     * totalElements, so what one call hands out is not handed out again until REDELIVERY_MS has
     * passed, and totalElements counts every notification handed out in the current run of calls
     * plus those still waiting.
     */
    private static JsonObject pending(Store st, String userId, int size) {
        long now = now();
        if (size <= 0) {
            size = 50;
        }
        List<Pending> waiting = new ArrayList<>();
        for (Pending p : st.notifications) {
            if (p.recipient.equals(userId) && !p.delivered && (p.fetchedAt == 0 || now - p.fetchedAt > REDELIVERY_MS)) {
                waiting.add(p);
            }
        }
        Long last = st.pendingBurstTimes.get(userId);
        int burst = last != null && now - last < REDELIVERY_MS && st.pendingBursts.containsKey(userId)
                ? st.pendingBursts.get(userId) : 0;
        JsonArray content = new JsonArray();
        int n = Math.min(size, waiting.size());
        for (int i = 0; i < n; i++) {
            waiting.get(i).fetchedAt = now;
            content.add(waiting.get(i).message.deepCopy());
        }
        int remaining = waiting.size() - n;
        int total = burst + n + remaining;
        if (remaining == 0) {
            st.pendingBursts.remove(userId);
            st.pendingBurstTimes.remove(userId);
        } else {
            st.pendingBursts.put(userId, burst + n);
            st.pendingBurstTimes.put(userId, now);
        }
        JsonObject page = new JsonObject();
        page.add("content", content);
        page.addProperty("number", 0);
        page.addProperty("size", size);
        page.addProperty("numberOfElements", n);
        page.addProperty("totalElements", total);
        page.addProperty("totalPages", total == 0 ? 0 : (total + size - 1) / size);
        page.addProperty("first", burst == 0);
        page.addProperty("last", remaining == 0);
        return page;
    }

    private static JsonObject delivered(Store st, String userId, JsonArray receipts) {
        int count = 0;
        for (JsonElement e : receipts) {
            if (!e.isJsonObject()) {
                continue;
            }
            String messageId = s(e.getAsJsonObject(), "messageid");
            for (Pending p : st.notifications) {
                if (p.recipient.equals(userId) && messageId != null && messageId.equals(s(p.message, "messageid"))
                        && !p.delivered) {
                    p.delivered = true;
                    p.message.addProperty("deliverystatustimestamp", Store.l(e.getAsJsonObject(), "deliverystatustimestamp", now()));
                    count++;
                }
            }
        }
        JsonObject o = Store.result("true");
        o.addProperty("delivered", count);
        return o;
    }
}
