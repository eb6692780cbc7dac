// Stand-in for the Aliyun OSS object storage server (the service behind the fixed endpoint the app's
// OSS module names): a small HTTP server on loopback that keeps the uploaded objects in memory, so a
// download returns what was uploaded. The served OSS SDK reaches it with an IP endpoint, so requests
// come path-style, /<bucket>/<key>. Signatures are not checked.
//   PUT    /<bucket>/<key>   stores the body                      -> 200, ETag
//   GET    /<bucket>/<key>   the object                           -> 200, or 404 NoSuchKey
//   HEAD   /<bucket>/<key>   the object's headers                 -> 200, or 404 (no body)
//   DELETE /<bucket>/<key>   removes it (also when it is missing) -> 204
// Errors carry OSS's XML body (Error/Code/Message/RequestId/HostId), which the SDK turns into a
// ServiceException with that code.
package aliyun.oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class OssStandIn {
    /** An object as stored: its bytes and the content type it was uploaded with. */
    public static final class StoredObject {
        public final byte[] content;
        public final String contentType;
        public final String etag;

        StoredObject(byte[] content, String contentType) {
            this.content = content;
            this.contentType = contentType;
            this.etag = md5Hex(content);
        }
    }

    /** "bucket/key" -> the object. */
    public final Map<String, StoredObject> objects = new ConcurrentHashMap<>();

    private final HttpServer server;

    private OssStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free loopback port; endpoint() is where the app must point. */
    public static OssStandIn start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        OssStandIn oss = new OssStandIn(server);
        server.createContext("/", oss::handle);
        server.start();
        return oss;
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        exchange.getResponseHeaders().set("x-oss-request-id", requestId);
        try {
            String path = exchange.getRequestURI().getPath();
            int slash = path.indexOf('/', 1);
            // A request that names no object gets 400 here. OSS itself serves bucket requests,
            // such as listing a bucket.
            if (slash < 0 || slash == path.length() - 1) {
                error(exchange, 400, "InvalidArgument", "Only object requests are served.", requestId);
                return;
            }
            String name = path.substring(1);
            StoredObject object;
            switch (exchange.getRequestMethod()) {
                case "PUT":
                    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                    object = new StoredObject(exchange.getRequestBody().readAllBytes(),
                            contentType == null ? "application/octet-stream" : contentType);
                    objects.put(name, object);
                    exchange.getResponseHeaders().set("ETag", "\"" + object.etag + "\"");
                    exchange.sendResponseHeaders(200, -1);
                    return;
                case "GET":
                case "HEAD":
                    object = objects.get(name);
                    if (object == null) {
                        error(exchange, 404, "NoSuchKey", "The specified key does not exist.", requestId);
                        return;
                    }
                    exchange.getResponseHeaders().set("ETag", "\"" + object.etag + "\"");
                    exchange.getResponseHeaders().set("Content-Type", object.contentType);
                    if ("HEAD".equals(exchange.getRequestMethod())) {
                        exchange.getResponseHeaders().set("Content-Length", String.valueOf(object.content.length));
                        exchange.sendResponseHeaders(200, -1);
                        return;
                    }
                    // Range headers are ignored: the whole object always comes back with 200,
                    // whereas OSS answers a range request with 206.
                    exchange.sendResponseHeaders(200, object.content.length == 0 ? -1 : object.content.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(object.content);
                    }
                    return;
                case "DELETE":
                    objects.remove(name);
                    exchange.sendResponseHeaders(204, -1);
                    return;
                default:
                    // POST, which OSS uses for multipart and append uploads, gets 405 here.
                    error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.", requestId);
            }
        } finally {
            exchange.close();
        }
    }

    /** OSS's error reply; a HEAD reply carries no body, only the status. */
    private static void error(HttpExchange exchange, int status, String code, String message, String requestId) throws IOException {
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n</Error>\n")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5Hex(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
