// Stand-in for the tenant server: streams, posts (paging, labels, pending, likes, votes,
// subscriptions, reports), comments and translations of the api/2/ endpoints.
package ch.beekeeper.standin.server;

import ch.beekeeper.standin.server.StandInServer.HttpError;
import ch.beekeeper.standin.server.StandInServer.Routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class StreamRoutes extends Routes {

    private static final int DEFAULT_LIMIT = 20;

    StreamRoutes(Store store) {
        super(store);
    }

    @Override
    Object handle(Request r) {
        String me = r.username;
        if (r.is("GET", "streams")) {
            JsonArray result = new JsonArray();
            for (JsonObject stream : store.streams.values()) {
                result.add(store.streamView(stream, me));
            }
            return result;
        }
        if (r.is("GET", "streams", "*")) {
            return store.streamView(stream(r), me);
        }
        if (r.is("POST", "streams", "*", "subscribe") || r.is("DELETE", "streams", "*", "subscribe")) {
            JsonObject stream = stream(r);
            Store.setMember(Store.array(stream, "_subscribers"), me, r.method.equals("POST"));
            Store.touch(stream);
            return store.streamView(stream, me);
        }
        if (r.is("GET", "streams", "*", "labels", "suggest")) {
            return labelSuggestions(stream(r), r.query("q"));
        }
        if (r.is("GET", "streams", "*", "posts")) {
            return listPosts(r, stream(r));
        }
        if (r.is("POST", "streams", "*", "posts")) {
            return createPost(r, stream(r));
        }
        if (r.is("GET", "posts", "*")) {
            return store.postView(visiblePost(r), me);
        }
        if (r.is("PUT", "posts", "*")) {
            return editPost(r, visiblePost(r));
        }
        if (r.is("DELETE", "posts", "*")) {
            JsonObject post = visiblePost(r);
            if (!me.equals(Store.string(post, "name")) && !store.isStreamAdmin(streamOf(post), me)) {
                throw new HttpError(403, "Only the author or a stream admin can delete this post");
            }
            int postId = post.get("id").getAsInt();
            store.posts.remove(postId);
            List<Integer> commentIds = new ArrayList<>();
            for (JsonObject comment : store.comments.values()) {
                if (comment.get("postid").getAsInt() == postId) {
                    commentIds.add(comment.get("id").getAsInt());
                }
            }
            store.comments.keySet().removeAll(commentIds);
            return null;
        }
        if (r.is("POST", "posts", "*", "like") || r.is("DELETE", "posts", "*", "like")) {
            JsonObject post = visiblePost(r);
            boolean like = r.method.equals("POST");
            JsonArray likedBy = Store.array(post, "_liked_by");
            boolean wasLiked = Store.contains(likedBy, me);
            Store.setMember(likedBy, me, like);
            Store.touch(post);
            if (like && !wasLiked) {
                store.notify(Store.string(post, "name"), me, store.displayName(me) + " likes your post",
                        "post", post.get("id").getAsInt(), post.get("id").getAsInt());
            }
            return store.postView(post, me);
        }
        if (r.is("POST", "posts", "*", "subscribe") || r.is("DELETE", "posts", "*", "subscribe")) {
            JsonObject post = visiblePost(r);
            Store.setMember(Store.array(post, "_subscribers"), me, r.method.equals("POST"));
            Store.touch(post);
            return store.postView(post, me);
        }
        if (r.is("POST", "posts", "*", "vote", "*")) {
            JsonObject post = visiblePost(r);
            int optionId = r.intSegment(3);
            boolean known = false;
            for (JsonElement option : Store.array(post, "options")) {
                known |= option.getAsJsonObject().get("id").getAsInt() == optionId;
            }
            if (!known) {
                throw new HttpError(404, "No poll option " + optionId + " on post " + post.get("id"));
            }
            if (Store.bool(post, "locked")) {
                throw new HttpError(403, "The post is locked");
            }
            Store.object(post, "_votes").addProperty(me, optionId);
            Store.touch(post);
            return store.postView(post, me);
        }
        if (r.is("POST", "posts", "*", "report")) {
            JsonObject post = visiblePost(r);
            Store.setMember(Store.array(post, "_reported_by"), me, true);
            return store.postView(post, me);
        }
        if (r.is("GET", "posts", "*", "likes")) {
            return likes(visiblePost(r), me);
        }
        if (r.is("GET", "posts", "*", "comments")) {
            return listComments(r, visiblePost(r));
        }
        if (r.is("POST", "posts", "*", "comments")) {
            return createComment(r, visiblePost(r));
        }
        if (r.is("PUT", "comments", "*")) {
            JsonObject comment = comment(r);
            if (!me.equals(Store.string(comment, "name"))) {
                throw new HttpError(403, "Only the author can edit this comment");
            }
            comment.addProperty("text", requireText(r.json()));
            comment.addProperty("edited", Store.now());
            Store.touch(comment);
            return store.commentView(comment, me);
        }
        if (r.is("DELETE", "comments", "*")) {
            JsonObject comment = comment(r);
            JsonObject post = store.posts.get(comment.get("postid").getAsInt());
            boolean admin = post != null && store.isStreamAdmin(streamOf(post), me);
            if (!me.equals(Store.string(comment, "name")) && !admin) {
                throw new HttpError(403, "Only the author or a stream admin can delete this comment");
            }
            store.comments.remove(comment.get("id").getAsInt());
            if (post != null) {
                Store.touch(post);
            }
            return null;
        }
        if (r.is("POST", "comments", "*", "like") || r.is("DELETE", "comments", "*", "like")) {
            JsonObject comment = comment(r);
            Store.setMember(Store.array(comment, "_liked_by"), me, r.method.equals("POST"));
            Store.touch(comment);
            return store.commentView(comment, me);
        }
        if (r.is("POST", "comments", "*", "report")) {
            JsonObject comment = comment(r);
            Store.setMember(Store.array(comment, "_reported_by"), me, true);
            return store.commentView(comment, me);
        }
        if (r.is("GET", "comments", "*", "likes")) {
            return likes(comment(r), me);
        }
        if (r.is("GET", "translations", "post", "*")) {
            JsonObject post = visiblePost(r, r.intSegment(2));
            JsonObject translation = translation("post", post.get("id").getAsInt(), r.query("language"));
            JsonObject result = new JsonObject();
            result.add("id", post.get("id"));
            result.add("state_id", post.get("state_id"));
            result.add("title", translation.get("title"));
            result.add("text", translation.get("text"));
            return result;
        }
        if (r.is("GET", "translations", "comment", "*")) {
            JsonObject comment = Store.find(store.comments, r.intSegment(2), "comment");
            JsonObject translation = translation("comment", comment.get("id").getAsInt(), r.query("language"));
            JsonObject result = new JsonObject();
            result.add("id", comment.get("id"));
            result.add("state_id", comment.get("state_id"));
            result.add("text", translation.get("text"));
            return result;
        }
        return NOT_HANDLED;
    }

    private JsonObject stream(Request r) {
        return Store.find(store.streams, r.intSegment(1), "stream");
    }

    private JsonObject streamOf(JsonObject post) {
        return Store.find(store.streams, post.get("streamid").getAsInt(), "stream");
    }

    /**
     * A post by the path id; posts not yet published are seen only by their author and stream
     * admins.
     */
    private JsonObject visiblePost(Request r) {
        return visiblePost(r, r.intSegment(1));
    }

    private JsonObject visiblePost(Request r, int postId) {
        JsonObject post = Store.find(store.posts, postId, "post");
        if (!"published".equals(Store.postStatus(post)) && !r.username.equals(Store.string(post, "name"))
                && !store.isStreamAdmin(streamOf(post), r.username)) {
            throw new HttpError(404, "No post " + post.get("id"));
        }
        return post;
    }

    private JsonObject comment(Request r) {
        return Store.find(store.comments, r.intSegment(1), "comment");
    }

    /**
     * Published posts of the stream, sticky ones first on the first page, then newest first;
     * before= pages through the non-sticky ones created before that date. filter= (a JSON object
     * with "status") lists the signed-in user's posts in those states instead.
     */
    private JsonArray listPosts(Request r, JsonObject stream) {
        String me = r.username;
        int streamId = stream.get("id").getAsInt();
        int limit = r.queryInt("limit", DEFAULT_LIMIT);
        String filter = r.query("filter");
        List<String> labels = new ArrayList<>();
        if (r.query("labels") != null) {
            for (String label : r.query("labels").split(",")) {
                if (!label.trim().isEmpty()) {
                    labels.add(label.trim().toUpperCase(Locale.US));
                }
            }
        }
        List<JsonObject> matching = new ArrayList<>();
        if (filter != null) {
            Set<String> statuses = filterStatuses(filter);
            for (JsonObject post : store.posts.values()) {
                if (post.get("streamid").getAsInt() == streamId && statuses.contains(Store.postStatus(post))
                        && (me.equals(Store.string(post, "name")) || store.isStreamAdmin(stream, me))) {
                    matching.add(post);
                }
            }
            Collections.sort(matching, Store.newestFirst("created"));
            return views(matching, me);
        }

        Date before = r.query("before") == null ? null : Store.parseDate(r.query("before"));
        List<JsonObject> sticky = new ArrayList<>();
        for (JsonObject post : store.posts.values()) {
            if (post.get("streamid").getAsInt() != streamId || !"published".equals(Store.postStatus(post))) {
                continue;
            }
            if (!labels.isEmpty() && !hasAnyLabel(post, labels)) {
                continue;
            }
            if (Store.bool(post, "sticky")) {
                if (before == null) {
                    sticky.add(post);
                }
            } else if (before == null || Store.dateOf(post, "created").before(before)) {
                matching.add(post);
            }
        }
        Collections.sort(sticky, Store.newestFirst("created"));
        Collections.sort(matching, Store.newestFirst("created"));
        List<JsonObject> page = new ArrayList<>(sticky);
        page.addAll(matching.subList(0, Math.min(limit, matching.size())));
        if (before == null) {
            Store.object(stream, "_read_at").addProperty(me, Store.now());
        }
        return views(page, me);
    }

    private static Set<String> filterStatuses(String filter) {
        Set<String> statuses = new LinkedHashSet<>();
        try {
            JsonObject object = new JsonParser().parse(filter).getAsJsonObject();
            JsonElement status = object.get("status");
            if (status != null && status.isJsonArray()) {
                statuses.addAll(Store.strings(status.getAsJsonArray()));
            } else if (status != null) {
                statuses.add(status.getAsString());
            }
        } catch (JsonParseException | IllegalStateException e) {
            throw new HttpError(400, "Malformed filter: " + filter);
        }
        return statuses;
    }

    private static boolean hasAnyLabel(JsonObject post, List<String> upperCaseLabels) {
        for (String label : Store.strings(Store.array(post, "labels"))) {
            if (upperCaseLabels.contains(label.trim().toUpperCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    private JsonArray views(List<JsonObject> posts, String me) {
        JsonArray result = new JsonArray();
        for (JsonObject post : posts) {
            result.add(store.postView(post, me));
        }
        return result;
    }

    private JsonObject createPost(Request r, JsonObject stream) {
        String me = r.username;
        if (!store.canWrite(stream, me)) {
            throw new HttpError(403, "You cannot post in this stream");
        }
        JsonObject body = r.json();
        String uuid = Store.string(body, "uuid");
        if (uuid != null) {
            for (JsonObject post : store.posts.values()) {
                if (uuid.equals(Store.string(post, "_uuid")) && me.equals(Store.string(post, "name"))) {
                    return store.postView(post, me);
                }
            }
        }
        String text = Store.string(body, "text");
        boolean hasMedia = body.has("media") && body.get("media").isJsonArray() && body.getAsJsonArray("media").size() > 0;
        if ((text == null || text.trim().isEmpty()) && !hasMedia) {
            throw new HttpError(400, "A post needs text or media");
        }
        JsonObject post = new JsonObject();
        int id = store.newId();
        post.addProperty("id", id);
        post.addProperty("streamid", stream.get("id").getAsInt());
        post.addProperty("name", me);
        post.add("title", body.get("title"));
        post.addProperty("text", text);
        post.addProperty("created", Store.now());
        post.addProperty("source", "android");
        post.add("labels", labels(body));
        post.add("media", media(body));
        JsonArray options = new JsonArray();
        for (JsonElement element : arrayOrEmpty(body, "options")) {
            JsonObject sent = element.getAsJsonObject();
            String optionText = Store.string(sent, "text");
            if (optionText == null || optionText.trim().isEmpty()) {
                continue;
            }
            JsonObject option = new JsonObject();
            option.addProperty("id", store.newId());
            option.addProperty("text", optionText);
            options.add(option);
        }
        post.add("options", options);
        boolean moderated = Store.bool(stream, "_moderated") && !store.isStreamAdmin(stream, me);
        post.addProperty("status", moderated ? "prepared" : "published");
        post.addProperty("sticky", false);
        post.addProperty("locked", false);
        if (uuid != null) {
            post.addProperty("_uuid", uuid);
        }
        Store.setMember(Store.array(post, "_subscribers"), me, true);
        Store.touch(post);
        store.posts.put(id, post);
        return store.postView(post, me);
    }

    private JsonObject editPost(Request r, JsonObject post) {
        String me = r.username;
        if (!me.equals(Store.string(post, "name")) && !store.isStreamAdmin(streamOf(post), me)) {
            throw new HttpError(403, "Only the author or a stream admin can edit this post");
        }
        JsonObject body = r.json();
        post.add("title", body.get("title"));
        post.add("text", body.get("text"));
        if (body.has("labels")) {
            post.add("labels", labels(body));
        }
        if (body.has("media")) {
            post.add("media", media(body));
        }
        post.addProperty("edited", Store.now());
        Store.touch(post);
        return store.postView(post, me);
    }

    private static JsonArray labels(JsonObject body) {
        JsonArray labels = new JsonArray();
        for (String label : Store.strings(arrayOrEmpty(body, "labels"))) {
            if (label != null && !label.trim().isEmpty()) {
                labels.add(new JsonPrimitive(label.trim()));
            }
        }
        return labels;
    }

    /** The media sent, each replaced by the stored medium of the same id when there is one. */
    private JsonArray media(JsonObject body) {
        JsonArray media = new JsonArray();
        for (JsonElement element : arrayOrEmpty(body, "media")) {
            JsonObject sent = element.getAsJsonObject();
            JsonObject stored = sent.has("id") ? store.media.get(sent.get("id").getAsInt()) : null;
            JsonObject medium = stored != null ? Store.publicCopy(stored) : Store.publicCopy(sent);
            medium.remove("localVersion");
            medium.remove("progress");
            media.add(medium);
        }
        return media;
    }

    private static JsonArray arrayOrEmpty(JsonObject body, String key) {
        JsonElement element = body.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    private JsonArray likes(JsonObject likedThing, String me) {
        JsonArray result = new JsonArray();
        for (String username : Store.strings(Store.array(likedThing, "_liked_by"))) {
            if (store.users.containsKey(username)) {
                result.add(store.profileView(username, me));
            }
        }
        return result;
    }

    /** The newest comments up to limit, oldest first. */
    private JsonArray listComments(Request r, JsonObject post) {
        int limit = r.queryInt("limit", 100);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject comment : store.comments.values()) {
            if (comment.get("postid").getAsInt() == post.get("id").getAsInt()) {
                list.add(comment);
            }
        }
        Collections.sort(list, Store.newestFirst("created"));
        list = new ArrayList<>(list.subList(0, Math.min(limit, list.size())));
        Collections.reverse(list);
        JsonArray result = new JsonArray();
        for (JsonObject comment : list) {
            result.add(store.commentView(comment, r.username));
        }
        return result;
    }

    private JsonObject createComment(Request r, JsonObject post) {
        String me = r.username;
        if (Store.bool(post, "locked")) {
            throw new HttpError(403, "The post is locked");
        }
        JsonObject body = r.json();
        String uuid = Store.string(body, "uuid");
        if (uuid != null) {
            for (JsonObject comment : store.comments.values()) {
                if (uuid.equals(Store.string(comment, "_uuid")) && me.equals(Store.string(comment, "name"))) {
                    return store.commentView(comment, me);
                }
            }
        }
        JsonObject comment = new JsonObject();
        int id = store.newId();
        int postId = post.get("id").getAsInt();
        comment.addProperty("id", id);
        comment.addProperty("postid", postId);
        comment.addProperty("name", me);
        comment.addProperty("text", requireText(body));
        comment.addProperty("created", Store.now());
        comment.addProperty("source", "android");
        if (uuid != null) {
            comment.addProperty("_uuid", uuid);
        }
        Store.touch(comment);
        store.comments.put(id, comment);
        Store.touch(post);

        String author = Store.string(post, "name");
        String actor = store.displayName(me);
        store.notify(author, me, actor + " commented on your post", "comment", id, postId);
        for (String subscriber : Store.strings(Store.array(post, "_subscribers"))) {
            if (!subscriber.equals(author)) {
                store.notify(subscriber, me, actor + " commented on a post you follow", "comment", id, postId);
            }
        }
        return store.commentView(comment, me);
    }

    private static String requireText(JsonObject body) {
        String text = Store.string(body, "text");
        if (text == null || text.trim().isEmpty()) {
            throw new HttpError(400, "The text must not be empty");
        }
        return text;
    }

    private JsonArray labelSuggestions(JsonObject stream, String query) {
        Set<String> labels = new LinkedHashSet<>();
        String needle = query == null ? "" : query.toLowerCase(Locale.US);
        for (JsonObject post : store.posts.values()) {
            if (post.get("streamid").getAsInt() != stream.get("id").getAsInt()) {
                continue;
            }
            for (String label : Store.strings(Store.array(post, "labels"))) {
                if (label.toLowerCase(Locale.US).contains(needle)) {
                    labels.add(label);
                }
            }
        }
        JsonArray result = new JsonArray();
        for (String label : labels) {
            JsonObject suggestion = new JsonObject();
            suggestion.addProperty("key", label);
            suggestion.addProperty("value", label);
            result.add(suggestion);
        }
        return result;
    }

    private JsonObject translation(String type, int id, String language) {
        for (JsonObject translation : store.translations) {
            if (type.equals(Store.string(translation, "type")) && translation.get("id").getAsInt() == id
                    && (language == null || language.equals(Store.string(translation, "language")))) {
                return translation;
            }
        }
        throw new HttpError(404, "No " + language + " translation of " + type + " " + id);
    }
}
