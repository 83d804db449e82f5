package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SDK's server and the customer-service server, which can't be had here, on a free
 * loopback port. Customer service: POST /cs/msg?token=T adds a message for T, GET /cs/unread?token=T
 * answers {"unread": n}, GET /cs?token=T serves the page and marks T's messages read. SDK:
 * GET /sdk/collect_res?size=N, GET /sdk/game_res_urls?urls=a,b and GET /sdk/user_center.
 */
public class ServerStandIn {
    private static final String[] RESOURCES = {"ui_atlas.png", "level_01.json", "bgm_title.ogg",
            "font_main.ttf", "bricks.png"};
    private final HttpServer server;
    private final Map<String, Integer> unreadByToken = new HashMap<>();

    public ServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        String token = query.getOrDefault("token", "");
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        switch (route) {
            case "POST /cs/msg":
                unreadByToken.merge(token, 1, Integer::sum);
                reply(exchange, 200, "ok");
                break;
            case "GET /cs/unread":
                JsonObject unread = new JsonObject();
                unread.addProperty("unread", unreadByToken.getOrDefault(token, 0));
                reply(exchange, 200, unread.toString());
                break;
            case "GET /cs":
                unreadByToken.remove(token);
                reply(exchange, 200, "<html><body><h1>Customer service</h1></body></html>");
                break;
            case "GET /sdk/collect_res":
                String size = query.getOrDefault("size", "");
                if (!size.matches("0*[1-9][0-9]{0,8}")) {
                    reply(exchange, 400, "size must be a positive number");
                    break;
                }
                int count = Math.min(Integer.parseInt(size), RESOURCES.length);
                reply(exchange, 200, new Gson().toJson(Arrays.copyOf(RESOURCES, count)));
                break;
            case "GET /sdk/game_res_urls":
                String urls = query.getOrDefault("urls", "");
                if (urls.isEmpty()) {
                    reply(exchange, 400, "urls must not be empty");
                    break;
                }
                JsonObject resUrls = new JsonObject();
                for (String name : urls.split(",")) {
                    resUrls.addProperty(name, baseUrl() + "/res/" + name);
                }
                reply(exchange, 200, resUrls.toString());
                break;
            case "GET /sdk/user_center":
                reply(exchange, 200, "<html><body><h1>User center</h1></body></html>");
                break;
            default:
                reply(exchange, 404, "not found");
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
