// Stand-in for the tenant server: users, profiles, tenant config, status, sync, notifications,
// devices, navigation extensions and logout of the api/2/ endpoints.
package ch.beekeeper.standin.server;

import ch.beekeeper.standin.server.StandInServer.HttpError;
import ch.beekeeper.standin.server.StandInServer.Routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class AccountRoutes extends Routes {

    private static final int SUGGESTION_LIMIT = 10;
    private static final int ACTIVITY_LIMIT = 10;
    /**
     * The User fields a PUT users/me may change; id and is_admin stay the server's. A renamed user
     * stays filed under the seed's name, which tokens, posts and chats refer to, and her profile
     * takes the new name.
     */
    private static final String[] EDITABLE_USER_FIELDS = {"name", "display_name", "email", "mobile", "avatar"};

    AccountRoutes(Store store) {
        super(store);
    }

    @Override
    Object handle(Request r) {
        String me = r.username;
        if (r.is("GET", "users", "me")) {
            return store.userView(me);
        }
        if (r.is("PUT", "users", "me")) {
            return updateUser(me, r.json());
        }
        if (r.is("PUT", "users", "me", "password")) {
            JsonObject body = r.json();
            JsonObject user = store.user(me);
            String oldPassword = Store.string(body, "old_password");
            String newPassword = Store.string(body, "new_password");
            if (oldPassword == null || !oldPassword.equals(Store.string(user, "_password"))) {
                throw new HttpError(400, "The current password is wrong");
            }
            if (newPassword == null || newPassword.isEmpty()) {
                throw new HttpError(400, "The new password must not be empty");
            }
            user.addProperty("_password", newPassword);
            return null;
        }
        if (r.is("GET", "users", "*")) {
            for (Map.Entry<String, JsonObject> user : store.users.entrySet()) {
                if (r.segment(1).equals(Store.string(user.getValue(), "id"))) {
                    return store.userView(user.getKey());
                }
            }
            throw new HttpError(404, "No user " + r.segment(1));
        }
        if (r.is("GET", "profiles")) {
            return listProfiles(r);
        }
        if (r.is("GET", "profiles", "suggest")) {
            return suggestProfiles(r.query("q"));
        }
        if (r.is("GET", "profiles", "*")) {
            return profile(r.segment(1), me);
        }
        if (r.is("GET", "config")) {
            return store.config;
        }
        if (r.is("GET", "status")) {
            return status(me);
        }
        if (r.is("GET", "sync")) {
            return sync(r, me);
        }
        if (r.is("GET", "notifications")) {
            return listNotifications(r);
        }
        if (r.is("POST", "notifications", "opened")) {
            for (JsonObject notification : store.notifications.values()) {
                if (me.equals(Store.string(notification, "_for")) && !Store.bool(notification, "opened")) {
                    notification.addProperty("opened", true);
                    Store.touch(notification);
                }
            }
            return null;
        }
        if (r.is("PUT", "devices")) {
            JsonObject device = r.json();
            String id = Store.string(device, "id");
            if (id == null || Store.string(device, "token") == null) {
                throw new HttpError(400, "A device needs an id and a token");
            }
            device.addProperty("_user", me);
            store.devices.put(id, device);
            return null;
        }
        if (r.is("GET", "extensions")) {
            JsonArray result = new JsonArray();
            for (JsonObject extension : store.extensions) {
                result.add(Store.publicCopy(extension));
            }
            return result;
        }
        if (r.is("POST", "logout")) {
            Iterator<Map.Entry<String, String>> tokens = store.tokens.entrySet().iterator();
            String token = null;
            while (tokens.hasNext()) {
                Map.Entry<String, String> entry = tokens.next();
                if (entry.getValue().equals(me) && entry.getKey().equals(r.token)) {
                    token = entry.getKey();
                    tokens.remove();
                }
            }
            String deviceId = r.query("deviceid");
            if (deviceId != null) {
                store.devices.remove(deviceId);
            }
            JsonObject result = new JsonObject();
            result.addProperty("token", token);
            return result;
        }
        return NOT_HANDLED;
    }

    private JsonObject updateUser(String me, JsonObject body) {
        JsonObject user = store.user(me);
        String email = Store.string(body, "email");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new HttpError(400, "Not a valid e-mail address: " + email);
        }
        for (String field : EDITABLE_USER_FIELDS) {
            if (body.has(field)) {
                user.add(field, body.get(field));
            }
        }
        if (body.has("name")) {
            user.add("profile", body.get("name"));
        }
        if (body.has("custom_fields") && body.get("custom_fields").isJsonArray()) {
            JsonArray stored = Store.array(user, "custom_fields");
            for (JsonElement element : body.getAsJsonArray("custom_fields")) {
                JsonObject sent = element.getAsJsonObject();
                String key = Store.string(sent, "key");
                for (JsonElement storedElement : stored) {
                    JsonObject field = storedElement.getAsJsonObject();
                    if (key != null && key.equals(Store.string(field, "key"))) {
                        if (field.has("editable") && !Store.bool(field, "editable")) {
                            throw new HttpError(403, "The field " + key + " cannot be edited");
                        }
                        field.add("value", sent.has("value") ? sent.get("value") : JsonNull.INSTANCE);
                    }
                }
            }
        }
        Store.touch(user);
        return store.userView(me);
    }

    private JsonObject profile(String profileName, String me) {
        String username = null;
        for (Map.Entry<String, JsonObject> user : store.users.entrySet()) {
            if (profileName.equals(Store.string(user.getValue(), "profile")) || profileName.equals(Store.string(user.getValue(), "name"))) {
                username = user.getKey();
                break;
            }
        }
        if (username == null) {
            throw new HttpError(404, "No profile " + profileName);
        }
        JsonObject wrapper = new JsonObject();
        wrapper.add("user", store.profileView(username, me));
        JsonObject self = new JsonObject();
        self.addProperty("is_me", username.equals(me));
        self.addProperty("is_managed_by_me", Store.contains(Store.array(store.user(me), "_manages"), username));
        wrapper.add("self", self);
        List<Date> dates = new ArrayList<>();
        for (JsonObject post : store.posts.values()) {
            if (username.equals(Store.string(post, "name")) && "published".equals(Store.postStatus(post))) {
                dates.add(Store.dateOf(post, "created"));
            }
        }
        for (JsonObject comment : store.comments.values()) {
            if (username.equals(Store.string(comment, "name"))) {
                dates.add(Store.dateOf(comment, "created"));
            }
        }
        Collections.sort(dates, Collections.<Date>reverseOrder());
        JsonArray activities = new JsonArray();
        for (Date date : dates.subList(0, Math.min(ACTIVITY_LIMIT, dates.size()))) {
            JsonObject activity = new JsonObject();
            activity.addProperty("created", Store.formatDate(date));
            activities.add(activity);
        }
        wrapper.add("activities", activities);
        return wrapper;
    }

    /** By display name; q matches name or display name; bots only with include_bots=true. */
    private JsonArray listProfiles(Request r) {
        int offset = r.queryInt("offset", 0);
        int limit = r.queryInt("limit", 40);
        boolean includeBots = "true".equals(r.query("include_bots"));
        List<String> names = matchingUsers(r.query("q"), includeBots);
        JsonArray result = new JsonArray();
        for (int i = offset; i < names.size() && i < offset + limit; i++) {
            result.add(store.profileView(names.get(i), r.username));
        }
        return result;
    }

    private JsonArray suggestProfiles(String query) {
        JsonArray result = new JsonArray();
        for (String username : matchingUsers(query, false)) {
            if (result.size() == SUGGESTION_LIMIT) {
                break;
            }
            JsonObject user = store.user(username);
            JsonObject suggestion = new JsonObject();
            suggestion.addProperty("key", username);
            suggestion.addProperty("value", store.displayName(username));
            suggestion.add("extension", user.get("display_name_extension"));
            suggestion.add("avatar", user.get("avatar"));
            result.add(suggestion);
        }
        return result;
    }

    private List<String> matchingUsers(String query, boolean includeBots) {
        String needle = query == null ? null : query.trim().toLowerCase(Locale.ROOT);
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, JsonObject> user : store.users.entrySet()) {
            if (Store.bool(user.getValue(), "_bot") && !includeBots) {
                continue;
            }
            String name = Store.string(user.getValue(), "name");
            String displayName = store.displayName(user.getKey());
            if (needle == null || name.toLowerCase(Locale.ROOT).contains(needle)
                    || displayName.toLowerCase(Locale.ROOT).contains(needle)) {
                names.add(user.getKey());
            }
        }
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return store.displayName(a).compareToIgnoreCase(store.displayName(b));
            }
        });
        return names;
    }

    private JsonObject status(String me) {
        JsonObject result = Store.publicCopy(store.status);
        result.addProperty("id", 1);
        int unopened = 0;
        for (JsonObject notification : store.notifications.values()) {
            if (me.equals(Store.string(notification, "_for")) && !Store.bool(notification, "opened")) {
                unopened++;
            }
        }
        int unreadMessages = 0;
        for (JsonObject conversation : store.conversations.values()) {
            if (Store.member(conversation, me) != null) {
                unreadMessages += Store.memberState(conversation, me).get("unread").getAsInt();
            }
        }
        result.addProperty("notifications", unopened);
        result.addProperty("unread_messages", unreadMessages);
        return result;
    }

    /** What changed after the given date: posts, comments, notifications and conversations. */
    private JsonObject sync(Request r, String me) {
        Date after = r.query("after") == null ? new Date(0) : Store.parseDate(r.query("after"));
        JsonObject result = new JsonObject();
        result.addProperty("id", 1);
        result.addProperty("synced_at", Store.now());
        JsonArray posts = new JsonArray();
        for (JsonObject post : store.posts.values()) {
            boolean visible = "published".equals(Store.postStatus(post)) || me.equals(Store.string(post, "name"));
            if (visible && Store.changedAfter(post, after)) {
                posts.add(store.postView(post, me));
            }
        }
        result.add("posts", posts);
        JsonArray comments = new JsonArray();
        for (JsonObject comment : store.comments.values()) {
            if (Store.changedAfter(comment, after)) {
                comments.add(store.commentView(comment, me));
            }
        }
        result.add("comments", comments);
        JsonArray notifications = new JsonArray();
        for (JsonObject notification : store.notifications.values()) {
            if (me.equals(Store.string(notification, "_for")) && Store.changedAfter(notification, after)) {
                notifications.add(Store.publicCopy(notification));
            }
        }
        result.add("notifications", notifications);
        JsonArray conversations = new JsonArray();
        for (JsonObject conversation : store.conversations.values()) {
            if (Store.member(conversation, me) != null && Store.changedAfter(conversation, after)) {
                conversations.add(store.conversationView(conversation, me));
            }
        }
        result.add("conversations", conversations);
        JsonObject user = store.user(me);
        // Every user has a private realtime channel; one the seed doesn't give is made on first sync.
        if (!user.has("_channel_credentials")) {
            user.add("_channel_credentials", Store.channelCredentials("user-" + me));
        }
        result.add("channel_credentials", user.get("_channel_credentials"));
        return result;
    }

    /** Newest first up to limit; before= pages to older ones. */
    private JsonArray listNotifications(Request r) {
        int limit = r.queryInt("limit", 15);
        Date before = r.query("before") == null ? null : Store.parseDate(r.query("before"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject notification : store.notifications.values()) {
            if (r.username.equals(Store.string(notification, "_for"))
                    && (before == null || Store.dateOf(notification, "created").before(before))) {
                list.add(notification);
            }
        }
        Collections.sort(list, Store.newestFirst("created"));
        JsonArray result = new JsonArray();
        for (JsonObject notification : list.subList(0, Math.min(limit, list.size()))) {
            result.add(Store.publicCopy(notification));
        }
        return result;
    }
}
