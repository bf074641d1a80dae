// Stand-in for the tenant server: a small in-memory HTTP server answering the api/2/ endpoints that
// the app's REST services call, started from a seed data file. It keeps what it is sent and returns it.
package ch.beekeeper.standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Listens on the loopback address. The app reaches it through its tenant domain (ending in
 * ".bkpr.link", so the app uses http on the default port 80), which a hosts file given to the
 * JVM (-Djdk.net.hosts.file) maps to the loopback address.
 *
 * <pre>
 *   java -cp ... ch.beekeeper.standin.server.StandInServer 80 seed.json
 *   StandInServer server = StandInServer.start(80, seedFile); ... server.stop();
 * </pre>
 */
public class StandInServer {

    static final String API_PREFIX = "/api/2/";

    private final HttpServer httpServer;
    private final ExecutorService executor;
    private final Store store;
    private final RealtimeRoutes realtime;

    private StandInServer(HttpServer httpServer, ExecutorService executor, Store store, RealtimeRoutes realtime) {
        this.httpServer = httpServer;
        this.executor = executor;
        this.store = store;
        this.realtime = realtime;
    }

    public static StandInServer start(int port, File seedFile) throws IOException {
        Store store = Store.load(seedFile);
        RealtimeRoutes realtime = RealtimeRoutes.start(store);
        // Binds only the loopback address, so unlike the real tenant server, which serves devices
        // over the network, this one answers only clients on the same machine.
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "stand-in-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        httpServer.setExecutor(executor);
        httpServer.createContext("/", new Dispatcher(store, realtime));
        httpServer.start();
        return new StandInServer(httpServer, executor, store, realtime);
    }

    public void stop() {
        httpServer.stop(0);
        executor.shutdownNow();
        realtime.stop();
    }

    /** The PubNub side, which publishes the changes this server keeps (see RealtimeRoutes). */
    public RealtimeRoutes getRealtime() {
        return realtime;
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    /**
     * The tenant's address as the app sees it, e.g. "http://acme.bkpr.link/" (the port is named
     * only when it is not 80).
     */
    public String getBaseUrl() {
        int port = getPort();
        return "http://" + store.getDomain() + (port == 80 ? "" : ":" + port) + "/";
    }

    public String getApiUrl() {
        return getBaseUrl() + API_PREFIX.substring(1);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: StandInServer <port> <seed.json>");
            System.exit(2);
        }
        StandInServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Stand-in tenant server listening on port " + server.getPort() + " for " + server.getApiUrl());
    }

    private static class Dispatcher implements HttpHandler {

        private final Store store;
        private final RealtimeRoutes realtime;
        private final Routes[] apiRoutes;
        private final FileRoutes fileRoutes;

        Dispatcher(Store store, RealtimeRoutes realtime) {
            this.store = store;
            this.realtime = realtime;
            this.fileRoutes = new FileRoutes(store);
            this.apiRoutes = new Routes[]{
                    new StreamRoutes(store),
                    new ChatRoutes(store),
                    new AccountRoutes(store),
                    fileRoutes
            };
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                Reply reply;
                try {
                    reply = dispatch(exchange);
                } catch (HttpError e) {
                    reply = Reply.error(e.status, e.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = Reply.error(500, String.valueOf(e));
                }
                send(exchange, reply);
            } finally {
                exchange.close();
            }
        }

        private Reply dispatch(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getRawPath();
            if (!path.startsWith(API_PREFIX)) {
                // Uploaded files and the video upload target are fetched without the app's token.
                Request request = Request.read(exchange, path.substring(1), null);
                Reply reply = fileRoutes.handlePublic(request);
                if (reply == null) {
                    throw new HttpError(404, "Not found: " + path);
                }
                return reply;
            }
            String username = store.userForToken(Request.authorizationToken(exchange));
            if (username == null) {
                throw new HttpError(401, "Invalid or missing token");
            }
            Request request = Request.read(exchange, path.substring(API_PREFIX.length()), username);
            for (Routes routes : apiRoutes) {
                Object result;
                synchronized (store) {
                    result = routes.handle(request);
                }
                if (result != Routes.NOT_HANDLED) {
                    if (!request.method.equals("GET")) {
                        realtime.publishChanges();
                    }
                    if (result instanceof Reply) {
                        return (Reply) result;
                    }
                    return result == null ? Reply.noContent() : Reply.json(200, (JsonElement) result);
                }
            }
            throw new HttpError(404, "No endpoint " + request.method + " " + path);
        }

        private static void send(HttpExchange exchange, Reply reply) throws IOException {
            if (reply.contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            }
            if (reply.body == null) {
                exchange.sendResponseHeaders(reply.status, -1);
                return;
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        }
    }

    /**
     * A route group: returns a JsonElement (200), null (204), a Reply, or NOT_HANDLED when the
     * request is none of its endpoints. Runs while holding the store's lock.
     */
    abstract static class Routes {

        static final Object NOT_HANDLED = new Object();

        final Store store;

        Routes(Store store) {
            this.store = store;
        }

        abstract Object handle(Request request) throws IOException;
    }

    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonElement element) {
            return new Reply(status, "application/json; charset=utf-8", element.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply noContent() {
            return new Reply(204, null, null);
        }

        static Reply error(int status, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("error", message);
            return json(status, error);
        }
    }

    /**
     * A refused request: answered with the status and {"error": message}.
     */
    static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static boolean matches(List<String> segments, String... pattern) {
        if (segments.size() != pattern.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(segments.get(i))) {
                return false;
            }
        }
        return true;
    }
}
