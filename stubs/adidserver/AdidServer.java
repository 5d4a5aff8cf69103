/*
 * Stand-in for the ad-id log server (a server that can't be had here). It listens on a free port of
 * 127.0.0.1 and answers a form POST on /advt/newadid that carries uid and adid with 200, logging
 * each of the form's fields as "name=value" under the tag AdidServer; any other request gets 400.
 * Point the app at it with System.setProperty("jp.valdefen.adid.url", server.getUrl()).
 */
package adidserver;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdidServer {
    private static final String TAG = "AdidServer";
    private static final String PATH = "/advt/newadid";

    private final HttpServer server;

    public AdidServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        boolean accepted = "POST".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().equals(PATH)
                && form.containsKey("uid") && form.containsKey("adid");
        if (accepted) {
            for (Map.Entry<String, String> field : form.entrySet()) {
                Log.d(TAG, field.getKey() + "=" + field.getValue());
            }
        }
        exchange.sendResponseHeaders(accepted ? 200 : 400, -1);
        exchange.close();
    }
}
