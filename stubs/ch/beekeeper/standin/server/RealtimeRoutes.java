// Stand-in for the PubNub network that the app's realtime service (PubNub 3.7.4) subscribes to: an
// HTTPS server on the loopback address for PubNub's host names, answering the library's subscribe
// long-polls with the changes the stand-in tenant server keeps, each encrypted with its channel's key.
package ch.beekeeper.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * After each change the tenant server keeps, publishChanges() compares what it would publish with
 * what it published before and puts the difference on the channels: posts and comments on their
 * stream's channel (the stream's "channel_credentials"), messages, conversations and notifications
 * on each concerned user's channel (the "channel_credentials" that sync hands the user). A message
 * is {"action": "create"|"update"|"delete", "type": ..., "data": {...}} (delete: "id" instead of
 * "data"), sent as Base64 of a random 16-byte IV followed by its AES/CBC/PKCS5 cipher text.
 *
 * <p>PubNub's URLs: https://pubsub-1.pubnub.com/subscribe/{sub key}/{channel,...}/0/{timetoken};
 * timetoken 0 is answered at once with [[], "now"], any other waits until something newer is
 * published on one of the channels and gets [[message, ...], "newest timetoken", "channel,..."]
 * (one channel per message). The host names must lead to the loopback address (hosts file), and
 * the client must trust {@link #certificate()}, the certificate made when the first server starts.
 */
public class RealtimeRoutes implements HttpHandler {

    static final int PORT = 443;
    /** Names the certificate is made for: the library's first origin, and the others it picks. */
    private static final String CERTIFICATE_NAMES = "dns:pubsub.pubnub.com,dns:pubsub-1.pubnub.com,dns:*.pubnub.com";
    private static final String PASSWORD = "standin";
    private static final long LONG_POLL_MILLIS = 240000;

    private static KeyStore keyStore;

    private final Store store;
    private final HttpsServer server;
    private final ExecutorService executor;

    /** Published messages in timetoken order. */
    private final List<Published> log = new ArrayList<>();
    private long lastTimetoken;
    /** Channels named in a subscribe call that was answered. */
    private final Set<String> subscribed = new HashSet<>();

    /** What was last published per object ("post:11", "conversation:21:anna", ...). */
    private final Map<String, String> published = new HashMap<>();

    private static class Published {
        final long timetoken;
        final String channel;
        final String message;

        Published(long timetoken, String channel, String message) {
            this.timetoken = timetoken;
            this.channel = channel;
            this.message = message;
        }
    }

    private RealtimeRoutes(Store store, HttpsServer server, ExecutorService executor) {
        this.store = store;
        this.server = server;
        this.executor = executor;
    }

    static RealtimeRoutes start(Store store) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        try {
            // The JVM's first TLS provider: under Robolectric that can be Conscrypt, which leaves the
            // JDK's own TLS classes unusable once it provides their EC parameters.
            SSLContext context = SSLContext.getInstance("TLS");
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore(), PASSWORD.toCharArray());
            context.init(keys.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(context));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "stand-in-realtime");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        RealtimeRoutes routes = new RealtimeRoutes(store, server, executor);
        synchronized (store) {
            // What the server holds at the start was never "published": clients load it by REST.
            routes.changes();
        }
        server.createContext("/", routes);
        server.start();
        return routes;
    }

    void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The certificate the server presents, for the client to trust (made once per JVM with the
     * JDK's keytool, for the PubNub host names).
     */
    public static X509Certificate certificate() throws IOException {
        try {
            return (X509Certificate) keyStore().getCertificate("pubnub");
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static synchronized KeyStore keyStore() throws IOException, GeneralSecurityException {
        if (keyStore == null) {
            File file = File.createTempFile("standin-pubnub", ".p12");
            file.delete();
            file.deleteOnExit();
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "pubnub", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "2", "-dname", "CN=pubsub.pubnub.com", "-ext", "san=" + CERTIFICATE_NAMES,
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
            try {
                if (process.waitFor() != 0) {
                    throw new IOException("keytool failed: " + output);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, PASSWORD.toCharArray());
            }
            file.delete();
            keyStore = store;
        }
        return keyStore;
    }

    /** Whether a subscribe call naming the channel was answered (the client listens from then on). */
    public synchronized boolean isSubscribed(String channel) {
        return subscribed.contains(channel);
    }

    // ---- publishing ----

    /** Publishes what changed since the last call; called after each change request. */
    void publishChanges() {
        List<String[]> messages;
        synchronized (store) {
            messages = changes();
        }
        for (String[] message : messages) {
            publish(message[0], message[1]);
        }
    }

    /** Puts a message on a channel as it is, as PubNub's publish call does. */
    public synchronized void publish(String channel, String message) {
        // Always newer than any timetoken handed out before.
        lastTimetoken = Math.max(lastTimetoken + 1, System.currentTimeMillis() * 10000);
        log.add(new Published(lastTimetoken, channel, message));
        notifyAll();
    }

    /** The encrypted messages [channel, text] for everything that differs from what was published. */
    private List<String[]> changes() {
        List<String[]> messages = new ArrayList<>();
        Set<String> present = new HashSet<>();
        for (JsonObject post : store.posts.values()) {
            JsonObject stream = store.streams.get(post.get("streamid").getAsInt());
            if (stream != null && "published".equals(Store.postStatus(post))) {
                JsonObject view = withoutViewerFields(store.postView(post, ""));
                change(messages, present, "post:" + post.get("id"), stream, "post", view);
            }
        }
        for (JsonObject comment : store.comments.values()) {
            JsonObject post = store.posts.get(comment.get("postid").getAsInt());
            JsonObject stream = post == null ? null : store.streams.get(post.get("streamid").getAsInt());
            if (stream != null && "published".equals(Store.postStatus(post))) {
                JsonObject view = withoutViewerFields(store.commentView(comment, ""));
                change(messages, present, "comment:" + comment.get("id"), stream, "comment", view);
            }
        }
        for (JsonObject conversation : store.conversations.values()) {
            for (JsonElement member : Store.members(conversation)) {
                String name = Store.string(member.getAsJsonObject(), "name");
                JsonObject user = store.users.get(name);
                if (user != null) {
                    change(messages, present, "conversation:" + conversation.get("id") + ":" + name, user,
                            "conversation", store.conversationView(conversation, name));
                }
            }
        }
        for (JsonObject message : store.messages.values()) {
            JsonObject conversation = store.conversations.get(message.get("conversation_id").getAsInt());
            if (conversation != null) {
                for (JsonElement member : Store.members(conversation)) {
                    String name = Store.string(member.getAsJsonObject(), "name");
                    JsonObject user = store.users.get(name);
                    if (user != null) {
                        change(messages, present, "message:" + message.get("id") + ":" + name, user, "message",
                                store.messageView(message));
                    }
                }
            }
        }
        for (JsonObject notification : store.notifications.values()) {
            JsonObject user = store.users.get(Store.string(notification, "_for"));
            if (user != null) {
                change(messages, present, "notification:" + notification.get("id"), user, "notification",
                        Store.publicCopy(notification));
            }
        }
        for (String key : new ArrayList<>(published.keySet())) {
            if (!present.contains(key)) {
                String[] parts = published.remove(key).split("\n", 3);
                JsonObject delete = new JsonObject();
                delete.addProperty("action", "delete");
                delete.addProperty("type", key.substring(0, key.indexOf(':')));
                delete.addProperty("id", Long.parseLong(key.split(":")[1]));
                messages.add(new String[]{parts[0], encrypt(parts[1], delete)});
            }
        }
        return messages;
    }

    /**
     * Publishes a create (first seen) or update (changed) of the object on the channel of holder
     * (a stream or a user, through its channel credentials).
     */
    private void change(List<String[]> messages, Set<String> present, String key, JsonObject holder, String type,
                        JsonObject view) {
        JsonObject credentials = holder.has("channel_credentials") ? holder.getAsJsonObject("channel_credentials")
                : holder.getAsJsonObject("_channel_credentials");
        if (credentials == null) {
            return;
        }
        present.add(key);
        String channel = Store.string(credentials, "channel");
        String channelKey = Store.string(credentials, "key");
        String text = view.toString();
        String before = published.put(key, channel + "\n" + channelKey + "\n" + text);
        if (before != null && before.endsWith("\n" + text)) {
            return;
        }
        JsonObject event = new JsonObject();
        event.addProperty("action", before == null ? "create" : "update");
        event.addProperty("type", type);
        event.add("data", view);
        messages.add(new String[]{channel, encrypt(channelKey, event)});
    }

    /** Drops what depends on who reads it, so an update keeps each reader's own values. */
    private static JsonObject withoutViewerFields(JsonObject view) {
        for (String key : new String[]{"liked_by_user", "subscribed_by_user", "posted_by_user", "reported_by_user",
                "reportable", "voted"}) {
            view.remove(key);
        }
        return view;
    }

    /** Base64 of a random 16-byte IV followed by the AES/CBC/PKCS5 cipher text of the UTF-8 JSON. */
    static String encrypt(String encodedKey, JsonObject event) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(encodedKey), "AES"),
                    new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(event.toString().getBytes(StandardCharsets.UTF_8));
            byte[] message = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, message, iv.length, encrypted.length);
            return Base64.getEncoder().encodeToString(message);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the PubNub endpoints ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            List<String> segments = new ArrayList<>();
            for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
                segments.add(URLDecoder.decode(segment, "UTF-8"));
            }
            String first = segments.size() > 1 ? segments.get(1) : "";
            JsonElement answer;
            if (first.equals("subscribe") && segments.size() >= 6) {
                List<String> channels = Arrays.asList(segments.get(3).split(","));
                answer = subscribe(channels, segments.get(5));
            } else if (first.equals("time")) {
                JsonArray time = new JsonArray();
                time.add(new JsonPrimitive(now()));
                answer = time;
            } else if (first.equals("v2") && segments.contains("presence")) {
                // leave and heartbeat: nobody here asks who is present.
                JsonObject ok = new JsonObject();
                ok.addProperty("status", 200);
                ok.addProperty("message", "OK");
                ok.addProperty("service", "Presence");
                answer = ok;
            } else {
                send(exchange, 404, "{\"status\": 404, \"error\": true, \"message\": \"Not found\"}");
                return;
            }
            send(exchange, 200, answer.toString());
        } catch (InterruptedException e) {
            // The server stops.
        } finally {
            exchange.close();
        }
    }

    private synchronized JsonArray subscribe(List<String> channels, String timetoken) throws InterruptedException {
        subscribed.addAll(channels);
        JsonArray answer = new JsonArray();
        JsonArray messages = new JsonArray();
        answer.add(messages);
        if (timetoken.equals("0")) {
            answer.add(new JsonPrimitive(String.valueOf(now())));
            return answer;
        }
        long after = Long.parseLong(timetoken);
        long end = System.currentTimeMillis() + LONG_POLL_MILLIS;
        List<Published> found = newer(channels, after);
        while (found.isEmpty() && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
            found = newer(channels, after);
        }
        if (found.isEmpty()) {
            answer.add(new JsonPrimitive(timetoken));
            return answer;
        }
        StringBuilder names = new StringBuilder();
        for (Published message : found) {
            messages.add(new JsonPrimitive(message.message));
            names.append(names.length() == 0 ? "" : ",").append(message.channel);
        }
        answer.add(new JsonPrimitive(String.valueOf(found.get(found.size() - 1).timetoken)));
        answer.add(new JsonPrimitive(names.toString()));
        return answer;
    }

    private List<Published> newer(List<String> channels, long after) {
        List<Published> result = new ArrayList<>();
        for (Published message : log) {
            if (message.timetoken > after && channels.contains(message.channel)) {
                result.add(message);
            }
        }
        return result;
    }

    /** The current timetoken (tenths of microseconds), which later messages lie after. */
    private synchronized long now() {
        lastTimetoken = Math.max(lastTimetoken, System.currentTimeMillis() * 10000);
        return lastTimetoken;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/javascript; charset=\"UTF-8\"");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
