// Stand-in for the app's backend call-status endpoint, which can't be had here: a small HTTP server on this
// machine's loopback that answers GET ?call_id=ID with the status JSON it was given for that call (404 when
// none was given, 401 when the Authorization header differs from the one it was told to expect).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StatusServer {

    public final Map<String, String> statuses = new ConcurrentHashMap<>();
    public volatile String authorization;
    public final HttpServer server;

    public StatusServer() throws IOException {
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.server.createContext("/status", this::answer);
        this.server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + this.server.getAddress().getPort() + "/status";
    }

    public void stop() {
        this.server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String callId = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("call_id=")) {
                callId = URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8);
            }
        }
        String status = callId == null ? null : this.statuses.get(callId);
        int code = this.authorization != null && !this.authorization.equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 401 : status == null ? 404 : 200;
        byte[] body = (code == 200 ? status : "{}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }
}
