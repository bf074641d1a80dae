// Stand-in for the tenant server: the in-memory data of the stand-in (users, streams, posts,
// comments, conversations, messages, notifications, files), loaded from the seed file, and the
// JSON views the app reads.
package ch.beekeeper.standin.server;

import ch.beekeeper.standin.server.StandInServer.HttpError;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Objects are kept as the JSON the app reads. Keys starting with "_" are the server's own state
 * (who liked, who voted, members, ...) and never leave the server; the views add the fields that
 * depend on who asks (liked_by_user, unread, folder, ...).
 */
class Store {

    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final Pattern MENTION = Pattern.compile("(?<=\\B)@([_a-zA-Z0-9]+)");
    private static final Pattern ISO_DATE = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2})[T ](\\d{2}:\\d{2}:\\d{2})(?:\\.(\\d+))?(Z|[+-]\\d{2}:?\\d{2})?");

    /** Seed files and tests name plain strings for these lists; the app reads them as objects. */
    static final String REALM_STRING_FIELD = "string";

    private String domain = "localhost";
    final JsonObject config;
    final JsonObject status;
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<Integer, JsonObject> streams = new LinkedHashMap<>();
    final Map<Integer, JsonObject> posts = new LinkedHashMap<>();
    final Map<Integer, JsonObject> comments = new LinkedHashMap<>();
    final Map<Integer, JsonObject> conversations = new LinkedHashMap<>();
    final Map<Integer, JsonObject> messages = new LinkedHashMap<>();
    final Map<Integer, JsonObject> notifications = new LinkedHashMap<>();
    final Map<Integer, JsonObject> media = new LinkedHashMap<>();
    final List<JsonObject> extensions = new ArrayList<>();
    final List<JsonObject> translations = new ArrayList<>();
    final Map<String, JsonObject> devices = new LinkedHashMap<>();
    final Map<String, Blob> blobs = new HashMap<>();
    final Map<String, String> videoUploadKeys = new HashMap<>();

    private int nextId = 1;

    static class Blob {
        final byte[] data;
        final String contentType;
        final String name;

        Blob(byte[] data, String contentType, String name) {
            this.data = data;
            this.contentType = contentType;
            this.name = name;
        }
    }

    /**
     * All data lives in these in-memory maps and is loaded once from the seed file. Unlike the
     * real tenant server, nothing here is stored on disk, so every post, message or other change
     * sent to it is lost when the process ends.
     */
    private Store(JsonObject seed) {
        config = seed.has("config") ? seed.getAsJsonObject("config") : new JsonObject();
        status = seed.has("status") ? seed.getAsJsonObject("status") : new JsonObject();
        if (seed.has("domain")) {
            domain = seed.get("domain").getAsString();
        }
        if (seed.has("tokens")) {
            for (Entry<String, JsonElement> token : seed.getAsJsonObject("tokens").entrySet()) {
                tokens.put(token.getKey(), token.getValue().getAsString());
            }
        }
        for (JsonObject user : objects(seed, "users")) {
            users.put(user.get("name").getAsString(), user);
            if (!user.has("_channel_credentials")) {
                // The user's own realtime channel, which sync hands out.
                user.add("_channel_credentials", channelCredentials("user-" + user.get("name").getAsString()));
            }
        }
        putAll(seed, "streams", streams);
        for (JsonObject stream : streams.values()) {
            if (!stream.has("channel_credentials")) {
                stream.add("channel_credentials", channelCredentials("stream-" + stream.get("id").getAsString()));
            }
        }
        putAll(seed, "posts", posts);
        putAll(seed, "comments", comments);
        putAll(seed, "conversations", conversations);
        putAll(seed, "messages", messages);
        putAll(seed, "notifications", notifications);
        putAll(seed, "media", media);
        extensions.addAll(objects(seed, "extensions"));
        translations.addAll(objects(seed, "translations"));
        for (JsonObject post : posts.values()) {
            for (JsonElement option : array(post, "options")) {
                raiseNextId(option.getAsJsonObject().get("id").getAsInt());
            }
        }
    }

    /** A realtime channel with a fresh 256-bit key, as the server hands out for each stream. */
    static JsonObject channelCredentials(String channel) {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        JsonObject credentials = new JsonObject();
        credentials.addProperty("channel", channel);
        credentials.addProperty("key", Base64.getEncoder().encodeToString(key));
        return credentials;
    }

    static Store load(File seedFile) throws IOException {
        String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
        return new Store(new JsonParser().parse(text).getAsJsonObject());
    }

    String getDomain() {
        return domain;
    }

    synchronized String userForToken(String token) {
        if (token == null) {
            return null;
        }
        String username = tokens.get(token);
        return username != null && users.containsKey(username) ? username : null;
    }

    int newId() {
        return nextId++;
    }

    private void raiseNextId(int id) {
        nextId = Math.max(nextId, id + 1);
    }

    private void putAll(JsonObject seed, String key, Map<Integer, JsonObject> target) {
        for (JsonObject object : objects(seed, key)) {
            int id = object.get("id").getAsInt();
            target.put(id, object);
            raiseNextId(id);
        }
    }

    // ---- lookups ----

    JsonObject user(String username) {
        JsonObject user = users.get(username);
        if (user == null) {
            throw new HttpError(404, "No user " + username);
        }
        return user;
    }

    /** A user by id or, failing that, by name. */
    JsonObject userByIdOrName(String idOrName) {
        for (JsonObject user : users.values()) {
            if (idOrName.equals(string(user, "id"))) {
                return user;
            }
        }
        return user(idOrName);
    }

    static JsonObject find(Map<Integer, JsonObject> map, int id, String what) {
        JsonObject object = map.get(id);
        if (object == null) {
            throw new HttpError(404, "No " + what + " " + id);
        }
        return object;
    }

    // ---- views ----

    /** A copy without the server's own "_" keys. */
    static JsonObject publicCopy(JsonObject object) {
        JsonObject copy = new JsonObject();
        for (Entry<String, JsonElement> entry : object.entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                copy.add(entry.getKey(), copy(entry.getValue()));
            }
        }
        return copy;
    }

    JsonObject userView(String username) {
        JsonObject view = publicCopy(user(username));
        view.addProperty("profile", profileName(username));
        return view;
    }

    /** The name the user's profile is found under: her own "profile", or else her username. */
    String profileName(String username) {
        JsonObject user = users.get(username);
        return user != null && user.has("profile") ? string(user, "profile") : username;
    }

    JsonObject profileView(String username, String viewer) {
        JsonObject user = user(username);
        JsonObject view = publicCopy(user);
        view.addProperty("profile", profileName(username));
        if (!view.has("confirmed")) {
            view.addProperty("confirmed", true);
        }
        int totalPosts = 0;
        int totalComments = 0;
        int totalLikes = 0;
        for (JsonObject post : posts.values()) {
            if (username.equals(string(post, "name"))) {
                totalPosts++;
                totalLikes += array(post, "_liked_by").size();
            }
        }
        for (JsonObject comment : comments.values()) {
            if (username.equals(string(comment, "name"))) {
                totalComments++;
                totalLikes += array(comment, "_liked_by").size();
            }
        }
        view.addProperty("total_posts", totalPosts);
        view.addProperty("total_comments", totalComments);
        view.addProperty("total_likes", totalLikes);
        view.addProperty("is_me", username.equals(viewer));
        view.remove("is_admin");
        view.remove("email");
        view.remove("mobile");
        return view;
    }

    /** The author fields every post, comment and message carries. */
    void addAuthor(JsonObject view, String username) {
        JsonObject user = users.get(username);
        view.addProperty("name", username);
        if (user == null) {
            return;
        }
        copyIfPresent(user, view, "id", "user_id");
        view.addProperty("profile", profileName(username));
        copyIfPresent(user, view, "display_name", "display_name");
        copyIfPresent(user, view, "display_name_extension", "display_name_extension");
        copyIfPresent(user, view, "avatar", "avatar");
    }

    JsonObject streamView(JsonObject stream, String viewer) {
        JsonObject view = publicCopy(stream);
        JsonObject seedSelf = stream.has("self") ? stream.getAsJsonObject("self") : new JsonObject();
        JsonObject self = new JsonObject();
        self.addProperty("subscribed", contains(array(stream, "_subscribers"), viewer));
        List<String> permissions = new ArrayList<>();
        if (seedSelf.has("permissions")) {
            permissions.addAll(strings(seedSelf.getAsJsonArray("permissions")));
        } else if (!bool(stream, "read_only")) {
            permissions.add("write");
        }
        if (isStreamAdmin(stream, viewer) && !permissions.contains("admin")) {
            permissions.add("admin");
            if (!permissions.contains("write")) {
                permissions.add("write");
            }
        }
        self.add("permissions", realmStrings(permissions));
        self.addProperty("unread", unreadPosts(stream, viewer));
        view.add("self", self);
        return view;
    }

    boolean isStreamAdmin(JsonObject stream, String username) {
        return bool(user(username), "is_admin") || contains(array(stream, "_admins"), username);
    }

    boolean canWrite(JsonObject stream, String username) {
        JsonObject view = streamView(stream, username);
        return strings(view.getAsJsonObject("self").getAsJsonArray("permissions")).contains("write");
    }

    private int unreadPosts(JsonObject stream, String viewer) {
        JsonObject readAt = object(stream, "_read_at");
        Date since = readAt.has(viewer) ? parseDate(readAt.get(viewer).getAsString()) : null;
        int unread = 0;
        for (JsonObject post : posts.values()) {
            if (post.get("streamid").getAsInt() == stream.get("id").getAsInt()
                    && "published".equals(postStatus(post))
                    && !viewer.equals(string(post, "name"))
                    && (since == null || dateOf(post, "created").after(since))) {
                unread++;
            }
        }
        return unread;
    }

    static String postStatus(JsonObject post) {
        return post.has("status") ? string(post, "status") : "published";
    }

    JsonObject postView(JsonObject post, String viewer) {
        JsonObject view = publicCopy(post);
        addAuthor(view, string(post, "name"));
        JsonArray likedBy = array(post, "_liked_by");
        view.addProperty("like_count", likedBy.size());
        view.addProperty("liked_by_user", contains(likedBy, viewer));
        int commentCount = 0;
        for (JsonObject comment : comments.values()) {
            if (comment.get("postid").getAsInt() == post.get("id").getAsInt()) {
                commentCount++;
            }
        }
        view.addProperty("comment_count", commentCount);
        view.addProperty("subscribed_by_user", contains(array(post, "_subscribers"), viewer));
        boolean own = viewer.equals(string(post, "name"));
        view.addProperty("posted_by_user", own);
        view.addProperty("reported_by_user", contains(array(post, "_reported_by"), viewer));
        view.addProperty("reportable", !own);
        view.addProperty("status", postStatus(post));
        addMentionDetails(view, string(post, "title"), string(post, "text"));
        JsonObject votes = object(post, "_votes");
        view.addProperty("voted", votes.has(viewer));
        view.addProperty("vote_count", votes.entrySet().size());
        JsonArray options = new JsonArray();
        for (JsonElement element : array(post, "options")) {
            JsonObject option = copy(element).getAsJsonObject();
            int votesForOption = 0;
            for (Entry<String, JsonElement> vote : votes.entrySet()) {
                if (vote.getValue().getAsInt() == option.get("id").getAsInt()) {
                    votesForOption++;
                }
            }
            option.addProperty("vote_count", votesForOption);
            options.add(option);
        }
        view.add("options", options);
        view.add("labels", realmStrings(strings(array(post, "labels"))));
        return view;
    }

    JsonObject commentView(JsonObject comment, String viewer) {
        JsonObject view = publicCopy(comment);
        addAuthor(view, string(comment, "name"));
        JsonArray likedBy = array(comment, "_liked_by");
        view.addProperty("like_count", likedBy.size());
        view.addProperty("liked_by_user", contains(likedBy, viewer));
        boolean own = viewer.equals(string(comment, "name"));
        view.addProperty("posted_by_user", own);
        view.addProperty("reported_by_user", contains(array(comment, "_reported_by"), viewer));
        view.addProperty("reportable", !own);
        addMentionDetails(view, string(comment, "text"));
        return view;
    }

    /** "mention_details": the display name of each known user the texts mention as @username. */
    void addMentionDetails(JsonObject view, String... texts) {
        JsonArray details = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (String text : texts) {
            Matcher matcher = MENTION.matcher(text == null ? "" : text);
            while (matcher.find()) {
                String username = matcher.group(1);
                if (users.containsKey(username) && seen.add(username)) {
                    JsonObject detail = new JsonObject();
                    detail.addProperty("key", username);
                    detail.addProperty("detail", displayName(username));
                    details.add(detail);
                }
            }
        }
        view.add("mention_details", details);
    }

    /** Members of a conversation: [{"name": ..., "role": "admin"|"member"}]. */
    static JsonArray members(JsonObject conversation) {
        if (!conversation.has("_members")) {
            conversation.add("_members", new JsonArray());
        }
        return conversation.getAsJsonArray("_members");
    }

    static JsonObject member(JsonObject conversation, String username) {
        for (JsonElement element : members(conversation)) {
            if (username.equals(string(element.getAsJsonObject(), "name"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The per-user state of a conversation: folder, unread, muted_until. */
    static JsonObject memberState(JsonObject conversation, String username) {
        JsonObject states = object(conversation, "_state");
        if (!states.has(username)) {
            JsonObject state = new JsonObject();
            state.addProperty("folder", "inbox");
            state.addProperty("unread", 0);
            states.add(username, state);
        }
        return states.getAsJsonObject(username);
    }

    String otherMember(JsonObject conversation, String viewer) {
        for (JsonElement element : members(conversation)) {
            String name = string(element.getAsJsonObject(), "name");
            if (!name.equals(viewer)) {
                return name;
            }
        }
        return null;
    }

    static boolean isOneOnOne(JsonObject conversation) {
        return "one_on_one".equals(string(conversation, "conversation_type"));
    }

    JsonObject conversationView(JsonObject conversation, String viewer) {
        JsonObject view = publicCopy(conversation);
        if (!view.has("conversation_type")) {
            view.addProperty("conversation_type", "group");
        }
        if (isOneOnOne(conversation)) {
            String other = otherMember(conversation, viewer);
            JsonObject otherUser = other == null ? null : users.get(other);
            if (otherUser != null) {
                view.addProperty("name", otherUser.has("display_name") ? string(otherUser, "display_name") : other);
                view.addProperty("profile", profileName(other));
                copyIfPresent(otherUser, view, "avatar", "avatar");
            }
        }
        JsonObject last = null;
        for (JsonObject message : messages.values()) {
            if (message.get("conversation_id").getAsInt() == conversation.get("id").getAsInt()
                    && (last == null || !dateOf(message, "created").before(dateOf(last, "created")))) {
                last = message;
            }
        }
        if (last != null) {
            view.addProperty("snippet", string(last, "text"));
            if (!view.has("modified") || dateOf(last, "created").after(dateOf(view, "modified"))) {
                view.add("modified", last.get("created"));
            }
        }
        JsonObject state = memberState(conversation, viewer);
        view.addProperty("folder", string(state, "folder"));
        view.addProperty("unread", state.get("unread").getAsInt());
        Date mutedUntil = state.has("muted_until") ? parseDate(string(state, "muted_until")) : null;
        view.addProperty("muted", mutedUntil != null && mutedUntil.after(new Date()));
        view.add("muted_until", mutedUntil == null ? JsonNull.INSTANCE : new JsonPrimitive(formatDate(mutedUntil)));
        JsonObject member = member(conversation, viewer);
        view.addProperty("is_admin", member != null && "admin".equals(string(member, "role")));
        return view;
    }

    JsonObject messageView(JsonObject message) {
        JsonObject view = publicCopy(message);
        addAuthor(view, string(message, "name"));
        return view;
    }

    /** A GroupMember: {"user": {...}, "role": ...}. */
    JsonObject groupMemberView(JsonObject member) {
        String username = string(member, "name");
        JsonObject user = users.get(username);
        JsonObject memberUser = new JsonObject();
        memberUser.addProperty("name", username);
        if (user != null) {
            copyIfPresent(user, memberUser, "id", "id");
            copyIfPresent(user, memberUser, "email", "email");
            memberUser.addProperty("profile", profileName(username));
            copyIfPresent(user, memberUser, "avatar", "avatar");
            copyIfPresent(user, memberUser, "display_name", "display_name");
            copyIfPresent(user, memberUser, "display_name_extension", "display_name_extension");
            if (user.has("first_name")) {
                copyIfPresent(user, memberUser, "first_name", "display_name_short");
            } else {
                copyIfPresent(user, memberUser, "display_name", "display_name_short");
            }
        }
        JsonObject view = new JsonObject();
        view.add("user", memberUser);
        view.add("role", member.get("role"));
        return view;
    }

    /** Adds a notification for a user (not for the one who caused it). */
    void notify(String recipient, String actor, String text, String dataType, int dataId, int postId) {
        if (recipient.equals(actor) || !users.containsKey(recipient)) {
            return;
        }
        JsonObject notification = new JsonObject();
        int id = newId();
        notification.addProperty("id", id);
        notification.addProperty("text", text);
        JsonObject actorUser = users.get(actor);
        if (actorUser != null) {
            copyIfPresent(actorUser, notification, "avatar", "avatar");
            notification.addProperty("profile", profileName(actor));
        }
        notification.addProperty("created", now());
        notification.addProperty("opened", false);
        notification.addProperty("post_id", postId);
        notification.addProperty("data_type", dataType);
        notification.addProperty("data_id", dataId);
        notification.addProperty("_for", recipient);
        touch(notification);
        notifications.put(id, notification);
    }

    String displayName(String username) {
        JsonObject user = users.get(username);
        return user != null && user.has("display_name") ? string(user, "display_name") : username;
    }

    // ---- JSON helpers ----

    /** Marks an object changed now, for sync?after=. */
    static void touch(JsonObject object) {
        object.addProperty("_changed", System.currentTimeMillis());
    }

    static boolean changedAfter(JsonObject object, Date after) {
        if (object.has("_changed")) {
            return object.get("_changed").getAsLong() > after.getTime();
        }
        for (String key : new String[]{"edited", "modified", "created"}) {
            if (object.has(key) && !object.get(key).isJsonNull()) {
                return dateOf(object, key).after(after);
            }
        }
        return false;
    }

    static List<JsonObject> objects(JsonObject parent, String key) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : array(parent, key)) {
            result.add(element.getAsJsonObject());
        }
        return result;
    }

    /** The array under key, created empty (and stored) when absent. */
    static JsonArray array(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            JsonArray array = new JsonArray();
            object.add(key, array);
            return array;
        }
        return element.getAsJsonArray();
    }

    /** The object under key, created empty (and stored) when absent. */
    static JsonObject object(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            JsonObject created = new JsonObject();
            object.add(key, created);
            return created;
        }
        return element.getAsJsonObject();
    }

    static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    static boolean bool(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && !element.isJsonNull() && element.getAsBoolean();
    }

    static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (value.equals(element.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Adds or removes value from a set kept as a JSON array. */
    static void setMember(JsonArray array, String value, boolean present) {
        for (int i = array.size() - 1; i >= 0; i--) {
            if (value.equals(array.get(i).getAsString())) {
                if (present) {
                    return;
                }
                array.remove(i);
            }
        }
        if (present) {
            array.add(new JsonPrimitive(value));
        }
    }

    /** Strings from an array of plain strings or of {"string": ...} objects. */
    static List<String> strings(JsonArray array) {
        List<String> result = new ArrayList<>();
        if (array == null) {
            return result;
        }
        for (JsonElement element : array) {
            if (element.isJsonObject()) {
                result.add(string(element.getAsJsonObject(), REALM_STRING_FIELD));
            } else if (!element.isJsonNull()) {
                result.add(element.getAsString());
            }
        }
        return result;
    }

    /** A string list in the shape the app's RealmString lists read: [{"string": ...}]. */
    static JsonArray realmStrings(Collection<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            JsonObject wrapped = new JsonObject();
            wrapped.addProperty(REALM_STRING_FIELD, value);
            array.add(wrapped);
        }
        return array;
    }

    /** A deep copy (Gson 2.7 has no public deepCopy). */
    static JsonElement copy(JsonElement element) {
        return new JsonParser().parse(element.toString());
    }

    private static void copyIfPresent(JsonObject from, JsonObject to, String fromKey, String toKey) {
        if (from.has(fromKey)) {
            to.add(toKey, copy(from.get(fromKey)));
        }
    }

    // ---- dates: ISO 8601 in UTC, "2017-03-01T09:05:00" ----

    static String now() {
        return formatDate(new Date());
    }

    static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Parses "yyyy-MM-ddTHH:mm:ss" with optional fraction and zone (UTC without one).
     */
    static Date parseDate(String text) {
        Matcher matcher = ISO_DATE.matcher(text.trim());
        if (!matcher.matches()) {
            throw new HttpError(400, "Not a date: " + text);
        }
        String zone = matcher.group(4);
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(zone == null || zone.equals("Z") ? "UTC" : "GMT" + zone));
        try {
            Date date = format.parse(matcher.group(1) + "T" + matcher.group(2));
            if (matcher.group(3) != null) {
                date = new Date(date.getTime() + Integer.parseInt((matcher.group(3) + "00").substring(0, 3)));
            }
            return date;
        } catch (ParseException e) {
            throw new HttpError(400, "Not a date: " + text);
        }
    }

    /** The date under key; objects without one sort as oldest. */
    static Date dateOf(JsonObject object, String key) {
        String text = string(object, key);
        return text == null ? new Date(0) : parseDate(text);
    }

    /** Newest first by the given date key, then by id. */
    static Comparator<JsonObject> newestFirst(final String dateKey) {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int byDate = dateOf(b, dateKey).compareTo(dateOf(a, dateKey));
                return byDate != 0 ? byDate : Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt());
            }
        };
    }
}
