/*
 * Stand-in for the SDK's init-log server (http://sdk-log.example:8100/game/addInitLog): a tiny HTTP
 * server on 127.0.0.1:8100 that logs each posted form, keeps it in received, and answers "ok". The
 * name sdk-log.example reaches it through the hosts file stubs/hosts given to the JVM as
 * -Djdk.net.hosts.file; the start and the tests start it beside the app.
 */
package sdklog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class InitLogServer {
    public static final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server = null;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8100), 0);
        server.createContext("/game/addInitLog", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = new TreeMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            received.add(form);
            System.out.println("[init-log server] addInitLog " + form);
            byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }
}
