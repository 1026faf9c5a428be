/*
 * Stand-in for the SDK server (sign-in and billing), which can't be had here: an HTTPS server on 127.0.0.1,
 * certified for api.sdk-host.example by server.p12 (which the app trusts), behind a CONNECT proxy at port()
 * (https.proxyHost/Port). Users, tokens, orders and role reports stay in memory; orders stay unpaid unless
 * payOrders(true) was called.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SdkServer {
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> userKeys = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final HttpsServer server;
    private final ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private volatile boolean payOrders;

    public SdkServer() throws Exception {
        char[] password = "sdkserver".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/sdkserver/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX");
        kmf.init(keys, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
        new Thread(this::tunnel).start();
    }

    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
    }

    /** The proxy: answers each CONNECT and joins its tunnel to the HTTPS server. */
    private void tunnel() {
        try {
            while (true) {
                Socket client = proxy.accept();
                InputStream in = client.getInputStream();
                for (int c, last = 0; (c = in.read()) != -1 && !(c == '\n' && last == '\n'); ) {
                    last = c == '\r' ? last : c;
                }
                client.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
                Socket https = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                pipe(in, https.getOutputStream());
                pipe(https.getInputStream(), client.getOutputStream());
            }
        } catch (IOException stopped) {
        }
    }

    private static void pipe(InputStream in, OutputStream out) {
        new Thread(() -> {
            try (in; out) {
                in.transferTo(out);
            } catch (IOException hungUp) {
            }
        }).start();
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
                return reply(1, "", "template", "default");
            case "user/getuserforandroid":
                return reply(1, "", "guid", q.get("uid"));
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
