// Stand-in for the tenant server: conversations (folders, create, rename, group image, members,
// admins, leave, mute, archive, read/unread) and their messages of the api/2/ endpoints.
package ch.beekeeper.standin.server;

import ch.beekeeper.standin.server.StandInServer.HttpError;
import ch.beekeeper.standin.server.StandInServer.Routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class ChatRoutes extends Routes {

    private static final int DEFAULT_CONVERSATIONS_LIMIT = 40;
    private static final int DEFAULT_MESSAGES_LIMIT = 30;
    private static final long HOUR_MILLIS = 60L * 60 * 1000;

    ChatRoutes(Store store) {
        super(store);
    }

    @Override
    Object handle(Request r) {
        String me = r.username;
        if (r.is("GET", "conversations")) {
            return listConversations(r);
        }
        if (r.is("POST", "conversations")) {
            return createGroup(r);
        }
        if (r.is("GET", "conversations", "by_user", "*")) {
            return store.conversationView(oneOnOneWith(me, r.segment(2)), me);
        }
        if (r.is("GET", "conversations", "*")) {
            return store.conversationView(conversation(r), me);
        }
        if (r.is("PUT", "conversations", "*")) {
            return update(r, conversation(r));
        }
        if (r.is("POST", "conversations", "*", "leave")) {
            JsonObject conversation = conversation(r);
            removeMember(conversation, me);
            return null;
        }
        if (r.is("POST", "conversations", "*", "mute")) {
            JsonObject conversation = conversation(r);
            JsonObject body = r.json();
            long hours = body.has("hours") ? body.get("hours").getAsLong() : 0;
            if (hours <= 0) {
                throw new HttpError(400, "hours must be positive");
            }
            JsonObject state = Store.memberState(conversation, me);
            state.addProperty("muted_until", Store.formatDate(new Date(System.currentTimeMillis() + hours * HOUR_MILLIS)));
            Store.touch(conversation);
            return store.conversationView(conversation, me);
        }
        if (r.is("DELETE", "conversations", "*", "mute")) {
            JsonObject conversation = conversation(r);
            Store.memberState(conversation, me).remove("muted_until");
            Store.touch(conversation);
            return store.conversationView(conversation, me);
        }
        if (r.is("GET", "conversations", "*", "members")) {
            JsonObject conversation = conversation(r);
            int offset = r.queryInt("offset", 0);
            int limit = r.queryInt("limit", 20);
            JsonArray members = Store.members(conversation);
            JsonArray result = new JsonArray();
            for (int i = offset; i < members.size() && i < offset + limit; i++) {
                result.add(store.groupMemberView(members.get(i).getAsJsonObject()));
            }
            return result;
        }
        if (r.is("PUT", "conversations", "*", "members", "*")) {
            return putMember(r, conversation(r));
        }
        if (r.is("DELETE", "conversations", "*", "members", "*")) {
            JsonObject conversation = conversation(r);
            String username = Store.string(store.userByIdOrName(r.segment(3)), "name");
            if (!username.equals(me)) {
                requireAdmin(conversation, me);
            }
            if (Store.member(conversation, username) == null) {
                throw new HttpError(404, username + " is no member");
            }
            removeMember(conversation, username);
            return null;
        }
        if (r.is("POST", "conversations", "*", "archive") || r.is("DELETE", "conversations", "*", "archive")) {
            JsonObject conversation = conversation(r);
            Store.memberState(conversation, me).addProperty("folder", r.method.equals("POST") ? "archive" : "inbox");
            Store.touch(conversation);
            return store.conversationView(conversation, me);
        }
        if (r.is("POST", "conversations", "*", "archive_all") || r.is("DELETE", "conversations", "*", "archive_all")) {
            for (JsonObject conversation : selection(r.segment(1), me)) {
                Store.memberState(conversation, me).addProperty("folder", r.method.equals("POST") ? "archive" : "inbox");
                Store.touch(conversation);
            }
            return null;
        }
        if (r.is("POST", "conversations", "*", "read_all") || r.is("DELETE", "conversations", "*", "read_all")) {
            for (JsonObject conversation : selection(r.segment(1), me)) {
                JsonObject state = Store.memberState(conversation, me);
                if (r.method.equals("POST")) {
                    state.addProperty("unread", 0);
                } else if (state.get("unread").getAsInt() == 0) {
                    state.addProperty("unread", 1);
                }
                Store.touch(conversation);
            }
            return null;
        }
        if (r.is("POST", "conversations", "*", "read")) {
            JsonObject conversation = conversation(r);
            Store.memberState(conversation, me).addProperty("unread", 0);
            Store.touch(conversation);
            return null;
        }
        if (r.is("GET", "conversations", "*", "messages")) {
            return listMessages(r, conversation(r));
        }
        if (r.is("POST", "conversations", "*", "messages")) {
            return sendMessage(r, conversation(r));
        }
        return NOT_HANDLED;
    }

    /** A conversation by the path id that the signed-in user is a member of. */
    private JsonObject conversation(Request r) {
        JsonObject conversation = Store.find(store.conversations, r.intSegment(1), "conversation");
        if (Store.member(conversation, r.username) == null) {
            throw new HttpError(404, "No conversation " + r.segment(1));
        }
        return conversation;
    }

    /** The folder name ("inbox", "archive") or comma-separated ids of a bulk action. */
    private List<JsonObject> selection(String folderOrIds, String me) {
        List<JsonObject> result = new ArrayList<>();
        if (folderOrIds.equals("inbox") || folderOrIds.equals("archive")) {
            for (JsonObject conversation : store.conversations.values()) {
                if (Store.member(conversation, me) != null
                        && folderOrIds.equals(Store.string(Store.memberState(conversation, me), "folder"))) {
                    result.add(conversation);
                }
            }
            return result;
        }
        for (String id : folderOrIds.split(",")) {
            try {
                JsonObject conversation = Store.find(store.conversations, Integer.parseInt(id.trim()), "conversation");
                if (Store.member(conversation, me) == null) {
                    throw new HttpError(404, "No conversation " + id);
                }
                result.add(conversation);
            } catch (NumberFormatException e) {
                throw new HttpError(400, "Neither a folder nor conversation ids: " + folderOrIds);
            }
        }
        return result;
    }

    private JsonArray listConversations(Request r) {
        String me = r.username;
        String folder = r.query("folder") == null ? "inbox" : r.query("folder");
        int limit = r.queryInt("limit", DEFAULT_CONVERSATIONS_LIMIT);
        Date before = r.query("before") == null ? null : Store.parseDate(r.query("before"));
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject conversation : store.conversations.values()) {
            if (Store.member(conversation, me) == null) {
                continue;
            }
            JsonObject view = store.conversationView(conversation, me);
            if (!folder.equals(Store.string(view, "folder"))) {
                continue;
            }
            if (before != null && !Store.dateOf(view, "modified").before(before)) {
                continue;
            }
            views.add(view);
        }
        Collections.sort(views, Store.newestFirst("modified"));
        JsonArray result = new JsonArray();
        for (JsonObject view : views.subList(0, Math.min(limit, views.size()))) {
            result.add(view);
        }
        return result;
    }

    /** The one-on-one conversation of two users, started when there is none yet. */
    private JsonObject oneOnOneWith(String me, String otherName) {
        String other = Store.string(store.userByIdOrName(otherName), "name");
        if (other.equals(me)) {
            throw new HttpError(400, "No conversation with oneself");
        }
        for (JsonObject conversation : store.conversations.values()) {
            if (Store.isOneOnOne(conversation) && Store.member(conversation, me) != null
                    && Store.member(conversation, other) != null) {
                return conversation;
            }
        }
        JsonObject conversation = newConversation("one_on_one", null);
        addMember(conversation, me, "member");
        addMember(conversation, other, "member");
        return conversation;
    }

    private JsonObject createGroup(Request r) {
        String me = r.username;
        JsonObject body = r.json();
        List<String> usernames = Store.strings(body.has("usernames") && body.get("usernames").isJsonArray()
                ? body.getAsJsonArray("usernames") : new JsonArray());
        if (usernames.isEmpty()) {
            throw new HttpError(400, "A group needs members");
        }
        for (String username : usernames) {
            store.user(username);
        }
        JsonObject conversation = newConversation("group", Store.string(body, "name"));
        if (body.has("group_image") && !body.get("group_image").isJsonNull()) {
            setGroupImage(conversation, body.get("group_image").getAsInt());
        }
        addMember(conversation, me, "admin");
        for (String username : usernames) {
            if (!username.equals(me)) {
                addMember(conversation, username, "member");
            }
        }
        return store.conversationView(conversation, me);
    }

    private JsonObject newConversation(String type, String name) {
        JsonObject conversation = new JsonObject();
        int id = store.newId();
        conversation.addProperty("id", id);
        conversation.addProperty("conversation_type", type);
        if (name != null) {
            conversation.addProperty("name", name);
        }
        conversation.addProperty("modified", Store.now());
        conversation.add("_members", new JsonArray());
        Store.touch(conversation);
        store.conversations.put(id, conversation);
        return conversation;
    }

    private void addMember(JsonObject conversation, String username, String role) {
        JsonObject member = new JsonObject();
        member.addProperty("name", username);
        member.addProperty("role", role);
        Store.members(conversation).add(member);
        Store.memberState(conversation, username);
        Store.touch(conversation);
    }

    private void removeMember(JsonObject conversation, String username) {
        JsonArray members = Store.members(conversation);
        for (int i = members.size() - 1; i >= 0; i--) {
            if (username.equals(Store.string(members.get(i).getAsJsonObject(), "name"))) {
                members.remove(i);
            }
        }
        Store.object(conversation, "_state").remove(username);
        Store.touch(conversation);
    }

    private void requireAdmin(JsonObject conversation, String username) {
        JsonObject member = Store.member(conversation, username);
        if (member == null || !"admin".equals(Store.string(member, "role"))) {
            throw new HttpError(403, "Only group admins can do this");
        }
    }

    /** Rename ({"name"}) or new group image ({"group_image": medium id}). */
    private JsonObject update(Request r, JsonObject conversation) {
        if (Store.isOneOnOne(conversation)) {
            throw new HttpError(400, "A one-on-one conversation cannot be changed");
        }
        requireAdmin(conversation, r.username);
        JsonObject body = r.json();
        if (body.has("name")) {
            String name = Store.string(body, "name");
            if (name == null || name.trim().isEmpty()) {
                throw new HttpError(400, "The name must not be empty");
            }
            conversation.addProperty("name", name.trim());
        }
        if (body.has("group_image") && !body.get("group_image").isJsonNull()) {
            setGroupImage(conversation, body.get("group_image").getAsInt());
        }
        Store.touch(conversation);
        return store.conversationView(conversation, r.username);
    }

    private void setGroupImage(JsonObject conversation, int mediumId) {
        JsonObject medium = Store.find(store.media, mediumId, "medium");
        conversation.add("avatar", medium.get("url"));
    }

    /** No body: add the user as member. A GroupMember body: change the member's role. */
    private JsonObject putMember(Request r, JsonObject conversation) {
        requireAdmin(conversation, r.username);
        String username = Store.string(store.userByIdOrName(r.segment(3)), "name");
        JsonObject body = r.json();
        JsonObject member = Store.member(conversation, username);
        if (body.has("role")) {
            if (member == null) {
                throw new HttpError(404, username + " is no member");
            }
            member.addProperty("role", Store.string(body, "role"));
            Store.touch(conversation);
        } else if (member == null) {
            addMember(conversation, username, "member");
            member = Store.member(conversation, username);
        }
        return store.groupMemberView(member);
    }

    /** Newest first up to limit; before= pages to messages created before that date. */
    private JsonArray listMessages(Request r, JsonObject conversation) {
        int limit = r.queryInt("limit", DEFAULT_MESSAGES_LIMIT);
        Date before = r.query("before") == null ? null : Store.parseDate(r.query("before"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject message : store.messages.values()) {
            if (message.get("conversation_id").getAsInt() == conversation.get("id").getAsInt()
                    && (before == null || Store.dateOf(message, "created").before(before))) {
                list.add(message);
            }
        }
        Collections.sort(list, Store.newestFirst("created"));
        JsonArray result = new JsonArray();
        for (JsonObject message : list.subList(0, Math.min(limit, list.size()))) {
            result.add(store.messageView(message));
        }
        return result;
    }

    private JsonObject sendMessage(Request r, JsonObject conversation) {
        String me = r.username;
        JsonObject body = r.json();
        String uuid = Store.string(body, "uuid");
        int conversationId = conversation.get("id").getAsInt();
        if (uuid != null) {
            for (JsonObject message : store.messages.values()) {
                if (uuid.equals(Store.string(message, "uuid")) && message.get("conversation_id").getAsInt() == conversationId) {
                    return store.messageView(message);
                }
            }
        }
        String text = Store.string(body, "text");
        boolean hasAttachment = nonEmpty(body, "photos") || nonEmpty(body, "files");
        if ((text == null || text.trim().isEmpty()) && !hasAttachment && !nonEmpty(body, "addons")) {
            throw new HttpError(400, "A message needs text or an attachment");
        }
        JsonObject message = new JsonObject();
        int id = store.newId();
        message.addProperty("id", id);
        message.addProperty("conversation_id", conversationId);
        message.addProperty("name", me);
        message.addProperty("text", text == null ? "" : text);
        message.addProperty("created", Store.now());
        message.add("message_type", body.get("message_type"));
        message.add("uuid", body.get("uuid"));
        message.add("photos", attachments(body, "photos"));
        message.add("files", attachments(body, "files"));
        if (body.has("addons")) {
            message.add("addons", body.get("addons"));
        }
        store.messages.put(id, message);

        conversation.addProperty("modified", Store.string(message, "created"));
        // The message brings the conversation back to the others' inboxes; the sender's stays
        // where the sender put it (a bot's answer option may send and archive at once).
        for (JsonElement element : Store.members(conversation)) {
            String member = Store.string(element.getAsJsonObject(), "name");
            JsonObject state = Store.memberState(conversation, member);
            if (!member.equals(me)) {
                state.addProperty("folder", "inbox");
                state.addProperty("unread", state.get("unread").getAsInt() + 1);
            }
        }
        Store.touch(conversation);
        return store.messageView(message);
    }

    /** The sent photos or files, each replaced by the stored upload of the same id when known. */
    private JsonArray attachments(JsonObject body, String key) {
        JsonArray result = new JsonArray();
        if (!nonEmpty(body, key)) {
            return result;
        }
        for (JsonElement element : body.getAsJsonArray(key)) {
            JsonObject sent = element.getAsJsonObject();
            JsonObject stored = sent.has("id") ? store.media.get(sent.get("id").getAsInt()) : null;
            JsonObject attachment = Store.publicCopy(stored != null ? stored : sent);
            attachment.remove("localVersion");
            attachment.remove("progress");
            result.add(attachment);
        }
        return result;
    }

    private static boolean nonEmpty(JsonObject body, String key) {
        return body.has(key) && body.get(key).isJsonArray() && body.getAsJsonArray(key).size() > 0;
    }
}
