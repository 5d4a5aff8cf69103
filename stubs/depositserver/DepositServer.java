/*
 * Stand-in for the game's deposit server (a game's server is not rebuilt here). It listens on a
 * free port of 127.0.0.1 and answers a form POST on each of NetworkHelper's three paths with
 * {"code":100} for an order id (from the posted signedData) that it has not seen before, and
 * {"code":101} for one already deposited. Point the app at it with
 * System.setProperty(NetworkHelper.SERVER_URL_PROPERTY, server.getBaseUrl()).
 */
package depositserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DepositServer {
    private static final String[] PATHS = {"/deposit/ack", "/deposit/promotion", "/deposit/point"};

    private final HttpServer server;
    private final Set<String> depositedOrderIds = ConcurrentHashMap.newKeySet();

    public DepositServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (String path : PATHS) {
            server.createContext(path, this::handle);
        }
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String orderId = orderIdOf(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] answer;
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod()) || orderId == null) {
            status = 400;
            answer = new byte[0];
        } else {
            int code = depositedOrderIds.add(orderId) ? 100 : 101;
            answer = ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The orderId of the form's signedData, or null when there is none. */
    private static String orderIdOf(String form) {
        for (String pair : form.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2 && keyValue[0].equals("signedData")) {
                try {
                    return new JSONObject(URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8)).optString("orderId", null);
                } catch (JSONException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
