package pelravex.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the PelraVex API server, which can't be had here: a small HTTP server on this
 * machine's loopback. POST user/authenticate with the secret it was started with answers a new
 * random token and the data-flow switches (network usage on); another secret gets 401. Every other
 * POST needs a token it issued, is stored as received under its path and answered 200, with one
 * printed line (path, batch id, item count). GET of a path answers what was stored there, as a
 * JSON array. Start: PelraVexApiServer PORT SECRET (see README).
 */
public final class PelraVexApiServer {
    private final HttpServer server;
    private final String secret;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();

    public PelraVexApiServer(int port, String secret) throws IOException {
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts serving and returns the port (a free one when 0 was given). */
    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The bodies stored under path, in the order they came. */
    public List<String> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, Collections.emptyList()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (exchange.getRequestMethod().equals("GET")) {
            JsonArray stored = new JsonArray();
            received(path).forEach(item -> stored.add(JsonParser.parseString(item)));
            answer(exchange, 200, stored.toString());
        } else if (path.equals("user/authenticate")) {
            JsonElement given = JsonParser.parseString(body).getAsJsonObject().get("secret");
            if (given == null || !given.getAsString().equals(secret)) {
                System.out.println(path + " refused");
                answer(exchange, 401, "{}");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            System.out.println(path + " token issued");
            answer(exchange, 200, "{\"token\":\"" + token + "\",\"flows\":{\"networkUsage\":true}}");
        } else {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
                System.out.println(path + " refused: no token issued here");
                answer(exchange, 401, "{}");
                return;
            }
            received.computeIfAbsent(path, key -> Collections.synchronizedList(new ArrayList<>())).add(body);
            JsonObject batch = JsonParser.parseString(body).getAsJsonObject();
            JsonElement items = batch.get("items");
            System.out.println(path + " batch " + batch.get("id") + " items " + (items == null ? 0 : items.getAsJsonArray().size()));
            answer(exchange, 200, "{}");
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        PelraVexApiServer server = new PelraVexApiServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("PelraVex API stand-in on 127.0.0.1:" + server.start());
    }
}
