/*
 * The stand-in's posts API (see StubServer), under /posts/: PostsService (create, edit, status,
 * posts of an account by page, like, views, block), PostCommentsService and PostCategoryService.
 * Errors are {"errors":[..]}.
 */
package com.elvatec.chatfind.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.elvatec.chatfind.stubserver.Store.DELETED;
import static com.elvatec.chatfind.stubserver.Store.a;
import static com.elvatec.chatfind.stubserver.Store.array;
import static com.elvatec.chatfind.stubserver.Store.empty;
import static com.elvatec.chatfind.stubserver.Store.error;
import static com.elvatec.chatfind.stubserver.Store.merge;
import static com.elvatec.chatfind.stubserver.Store.now;
import static com.elvatec.chatfind.stubserver.Store.pick;
import static com.elvatec.chatfind.stubserver.Store.s;

final class PostsApi {

    /** The keys of Post that a client may set. */
    static final String[] POST_KEYS = {"title", "caption", "categories", "description", "poststatus", "imageurls",
            "tags", "locations", "postedbyaccountavatar", "postedbyaccountid", "postedbyaccountname",
            "postedbyaccounttype", "associateaccountid", "associateaccountname", "associateaccountavatar",
            "associateaccounttype", "links", "discounttitle", "vouchercode", "discountexpirytimestamp", "reach",
            "products", "customarguments", "storelisting"};

    private PostsApi() {
    }

    static StubServer.Resp handle(Store st, StubServer.Req r) {
        if (r.at("POST", "posts")) return ok(create(st, AccountsApi.body(r)));
        if (r.at("PUT", "posts")) return ok(update(st, AccountsApi.body(r)));
        if (r.at("PUT", "posts/status")) return ok(changeStatus(st, AccountsApi.body(r)));
        if (r.at("GET", "posts/account/*/*")) return ok(byAccount(st, r.arg(0), r.arg(1), r));
        if (r.at("GET", "posts/account/*")) return ok(byAccount(st, r.arg(0), null, r));
        if (r.at("POST", "posts/like")) return ok(like(st, AccountsApi.body(r), true));
        if (r.at("POST", "posts/unlike")) return ok(like(st, AccountsApi.body(r), false));
        if (r.at("POST", "posts/impressions")) return ok(impressions(st, r.arr()));
        if (r.at("POST", "posts/block")) return ok(block(st, AccountsApi.body(r)));
        if (r.at("POST", "posts/comments")) return ok(comment(st, AccountsApi.body(r)));
        if (r.at("GET", "categories/type/*")) return ok(categories(st, r.arg(0)));
        throw error(404, "No such call: " + r.method + " /posts/" + String.join("/", r.seg));
    }

    private static StubServer.Resp ok(JsonElement body) {
        return StubServer.Resp.ok(body);
    }

    static JsonObject postOr404(Store st, String postId) {
        JsonObject p = postId == null ? null : st.posts.get(postId);
        if (p == null) {
            throw error(404, "No post with id " + postId);
        }
        return p;
    }

    private static JsonObject create(Store st, JsonObject in) {
        JsonObject p = pick(in, POST_KEYS);
        if (empty(s(p, "postedbyaccountid"))) {
            throw error(400, "postedbyaccountid is required");
        }
        st.personOr404(s(p, "postedbyaccountid"));
        if (empty(s(p, "associateaccountid"))) {
            p.addProperty("associateaccountid", s(p, "postedbyaccountid"));
            p.addProperty("associateaccounttype", Store.PERSONAL);
        }
        String id = st.newId();
        long now = now();
        p.addProperty("postid", id);
        p.addProperty("documentid", id);
        p.addProperty("createtimestamp", now);
        p.addProperty("updatetimestamp", now);
        if (empty(s(p, "poststatus"))) {
            p.addProperty("poststatus", "ACTIVE");
        }
        p.add("categories", categoriesOf(st, a(p, "categories")));
        for (String k : new String[]{"locations", "imageurls", "tags", "links", "products"}) {
            if (!p.has(k) || !p.get(k).isJsonArray()) {
                p.add(k, new JsonArray());
            }
        }
        p.add("likes", new JsonArray());
        p.add("shares", new JsonArray());
        p.add("comments", new JsonArray());
        p.add("blocks", new JsonArray());
        p.addProperty("likecount", 0);
        p.addProperty("sharecount", 0);
        p.addProperty("impressioncount", 0);
        p.addProperty("repostcount", 0);
        st.posts.put(id, p);
        return p.deepCopy();
    }

    /** The post's categories completed from the server's list (name and type by id). */
    private static JsonArray categoriesOf(Store st, JsonArray given) {
        JsonArray out = new JsonArray();
        for (JsonElement e : given) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject c = e.getAsJsonObject().deepCopy();
            JsonObject known = st.categories.get(s(c, "categoryid"));
            if (known == null) {
                throw error(400, "Unknown category " + s(c, "categoryid"));
            }
            merge(c, known, "categoryname", "categorytype", "parentcategoryid");
            out.add(c);
        }
        return out;
    }

    private static JsonObject update(Store st, JsonObject in) {
        JsonObject p = postOr404(st, s(in, "postid"));
        JsonObject changes = pick(in, POST_KEYS);
        changes.remove("postedbyaccountid");
        if (changes.has("categories")) {
            changes.add("categories", categoriesOf(st, a(changes, "categories")));
        }
        for (String k : changes.keySet()) {
            p.add(k, changes.get(k));
        }
        p.addProperty("updatetimestamp", now());
        return new JsonObject();
    }

    private static JsonObject changeStatus(Store st, JsonObject in) {
        JsonObject p = postOr404(st, s(in, "postid"));
        String status = s(in, "poststatus");
        if (empty(status)) {
            throw error(400, "poststatus is required");
        }
        p.addProperty("poststatus", status.toUpperCase());
        p.addProperty("updatetimestamp", now());
        return new JsonObject();
    }

    /**
     * The active posts of an account, newest first, as a page; with a viewer, the posts that the
     * viewer blocked or hid are left out.
     */
    private static JsonObject byAccount(Store st, String accountId, String viewerId, StubServer.Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : st.postsOf(accountId)) {
            if (!st.hiddenFrom(p, viewerId)) {
                list.add(p.deepCopy());
            }
        }
        return Store.page(list, r.qInt("page", 0), r.qInt("size", 20));
    }

    private static JsonObject like(Store st, JsonObject in, boolean like) {
        JsonObject p = postOr404(st, s(in, "postid"));
        String userId = s(in, "userid");
        if (empty(userId)) {
            throw error(400, "userid is required");
        }
        JsonObject liker = st.personOr404(userId);
        Set<String> likes = new LinkedHashSet<>(Store.strings(a(p, "likes")));
        boolean changed = like ? likes.add(userId) : likes.remove(userId);
        p.add("likes", array(likes));
        p.addProperty("likecount", likes.size());
        if (changed && like) {
            JsonObject payload = new JsonObject();
            payload.addProperty("postid", s(p, "postid"));
            payload.addProperty("userid", userId);
            payload.addProperty("useraccountname", s(liker, "fullname"));
            payload.addProperty("useraccountavatar", s(liker, "avatar"));
            payload.addProperty("createtimestamp", String.valueOf(now()));
            st.notify(s(p, "postedbyaccountid"), userId, "LIKEDYOURPOST", "POST", s(liker, "fullname"),
                    s(liker, "fullname") + " liked your post", payload);
        }
        return new JsonObject();
    }

    private static JsonObject impressions(Store st, JsonArray views) {
        for (JsonElement e : views) {
            if (e.isJsonObject()) {
                JsonObject p = st.posts.get(s(e.getAsJsonObject(), "postid"));
                if (p != null) {
                    p.addProperty("impressioncount", Store.l(p, "impressioncount", 0) + 1);
                }
            }
        }
        return new JsonObject();
    }

    /** Hides the post, and the other posts of its account, from the blocking user. */
    private static JsonObject block(Store st, JsonObject in) {
        JsonObject p = postOr404(st, s(in, "postid"));
        if (empty(s(in, "userid"))) {
            throw error(400, "userid is required");
        }
        JsonObject b = pick(in, "associateaccountid", "associateaccounttype", "description", "postid", "userid");
        if (empty(s(b, "associateaccountid"))) {
            b.addProperty("associateaccountid", s(p, "associateaccountid"));
        }
        b.addProperty("createtimestamp", now());
        st.postBlocks.add(b);
        JsonArray blocks = a(p, "blocks");
        blocks.add(b.deepCopy());
        p.add("blocks", blocks);
        return new JsonObject();
    }

    private static JsonObject comment(Store st, JsonObject in) {
        JsonObject p = postOr404(st, s(in, "postid"));
        String userId = s(in, "userid");
        if (empty(userId) || empty(s(in, "commenttext"))) {
            throw error(400, "userid and commenttext are required");
        }
        JsonObject author = st.personOr404(userId);
        JsonObject c = pick(in, "commenttext", "useraccountavatar", "createtimestamp", "postid", "userid", "useraccountname");
        c.addProperty("commentid", st.newId());
        if (!c.has("createtimestamp")) c.addProperty("createtimestamp", now());
        if (!c.has("useraccountname")) c.addProperty("useraccountname", s(author, "fullname"));
        if (!c.has("useraccountavatar")) c.addProperty("useraccountavatar", s(author, "avatar"));
        JsonArray comments = a(p, "comments");
        Set<String> earlier = new LinkedHashSet<>();
        for (JsonElement e : comments) {
            earlier.add(s(e.getAsJsonObject(), "userid"));
        }
        comments.add(c);
        p.add("comments", comments);

        JsonObject payload = new JsonObject();
        payload.addProperty("postid", s(p, "postid"));
        payload.addProperty("userid", userId);
        payload.addProperty("useraccountname", s(c, "useraccountname"));
        payload.addProperty("useraccountavatar", s(c, "useraccountavatar"));
        JsonObject postCopy = p.deepCopy();
        postCopy.remove("comments");
        payload.add("post", postCopy);
        String owner = s(p, "postedbyaccountid");
        String name = s(c, "useraccountname");
        st.notify(owner, userId, "COMMENTEDYOURPOST", "POST", name, name + " commented on your post", payload);
        earlier.remove(owner);
        for (String other : earlier) {
            st.notify(other, userId, "COMMENTTHREAD", "POST", name, name + " commented on a post you commented", payload);
        }
        return c.deepCopy();
    }

    /** The categories of a type, each with the number of active posts in it. */
    private static JsonArray categories(Store st, String type) {
        JsonArray out = new JsonArray();
        for (JsonObject c : st.categories.values()) {
            if (type.equalsIgnoreCase(s(c, "categorytype"))) {
                JsonObject v = c.deepCopy();
                int count = 0;
                for (JsonObject p : st.posts.values()) {
                    if (!DELETED.equals(s(p, "poststatus")) && inCategory(p, s(c, "categoryid"))) {
                        count++;
                    }
                }
                v.addProperty("categorycount", count);
                out.add(v);
            }
        }
        return out;
    }

    static boolean inCategory(JsonObject post, String categoryId) {
        for (JsonElement e : a(post, "categories")) {
            if (e.isJsonObject() && categoryId.equals(s(e.getAsJsonObject(), "categoryid"))) {
                return true;
            }
        }
        return false;
    }
}
