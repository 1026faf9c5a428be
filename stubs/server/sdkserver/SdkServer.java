/*
 * Stand-in for the SDK server (sign-in and billing), which can't be had here: one HTTP server on
 * 127.0.0.1 that the app reaches through the http.proxyHost/http.proxyPort settings. It keeps users,
 * tokens, orders and role reports in memory. An order stays unpaid unless payOrders(true) was called.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkServer {
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> userKeys = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final HttpServer server;
    private volatile boolean payOrders;

    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Billing: while set, each new order is taken as paid. */
    public void payOrders(boolean paid) {
        payOrders = paid;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        byte[] body = new JSONObject(answer(q.getOrDefault("r", ""), q)).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String route, Map<String, String> q) {
        boolean live = tokens.containsKey(q.getOrDefault("access_token", ""));
        switch (route) {
            case "game/setting":
                return has(q, "game_id", "package_id") ? reply(1, "", "template", "default") : reply(0, "missing game_id or package_id");
            case "user/getuserforandroid":
                return has(q, "session", "uid") ? reply(1, "", "guid", q.get("uid")) : reply(0, "missing session or uid");
            case "auth/Authorize": {
                String user = q.getOrDefault("username", "");
                if (!passwords.containsKey(user) && "true".equals(q.get("auto_register")) && !user.isEmpty()) {
                    passwords.put(user, q.getOrDefault("password", ""));
                    userKeys.put(user, UUID.randomUUID().toString());
                }
                if (!q.getOrDefault("password", "").equals(passwords.get(user))) {
                    return reply(0, "wrong username or password");
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                return reply(1, "", "access_token", token, "gameuserkey", userKeys.get(user));
            }
            case "order/orderCreate": {
                if (!live) {
                    return reply(0, "invalid access_token");
                }
                String orderNo = UUID.randomUUID().toString();
                q.put("paid", String.valueOf(payOrders));
                orders.put(orderNo, q);
                return reply(1, "", "order_no", orderNo);
            }
            case "order/check": {
                Map<String, String> order = orders.get(q.getOrDefault("order_no", ""));
                if (order == null || !order.get("access_token").equals(q.get("access_token"))) {
                    return reply(2, "unknown order");
                }
                return reply("true".equals(order.get("paid")) ? 1 : 0, "");
            }
            case "pay/upGradeGameRoles":
                if (!live) {
                    return reply(0, "invalid access_token");
                }
                reports.add(q);
                return reply(1, "");
            default:
                return reply(0, "unknown route " + route);
        }
    }

    private static boolean has(Map<String, String> q, String a, String b) {
        return !q.getOrDefault(a, "").isEmpty() && !q.getOrDefault(b, "").isEmpty();
    }

    private static Map<String, Object> reply(int code, String message, String... result) {
        Map<String, Object> fields = new HashMap<>();
        for (int i = 0; i < result.length; i += 2) {
            fields.put(result[i], result[i + 1]);
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        answer.put("result", fields);
        return answer;
    }
}
