// Stand-in for the app's own backend server (not in the tree): a small HTTP server on loopback that
// answers the paths the app calls, from the state those calls create. Each request to a user path
// must carry the Authorization and X-User-Id headers the app's NetworkHeaders adds.
//   POST /user/v2/updateTuyaUid              {tuyaUid, userId}   -> links the device-SDK account
//   POST /push/v1/tuya/user/token/update     TokenRequest        -> stores the push token by uuid
//   POST /push/v1/tuya/user/token/remove     TokenRequest        -> removes it
//   POST /feeds/sts/sls-authorization        {project, logStore} -> temporary keys for the log project
//        this server is configured for (slsProject/slsLogStore), valid slsCredentialSeconds; no login
//        needed (the app asks at start); each issued set is kept in slsCredentials by its key id
package hho.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BackendStandIn {
    /** userId -> the device-SDK uid linked to it. */
    public final Map<Long, String> tuyaUids = new ConcurrentHashMap<>();
    /** device uuid -> the push token request stored for it. */
    public final Map<String, JSONObject> pushTokens = new ConcurrentHashMap<>();

    /** The log project and logstore this server hands out keys for, and how long the keys live. */
    public volatile String slsProject = "project-p-app-log";
    public volatile String slsLogStore = "logstore-p-app-log";
    public volatile long slsCredentialSeconds = 3600;
    /** access key id -> the credentials issued under it (with project, logStore, expiration). */
    public final Map<String, JSONObject> slsCredentials = new ConcurrentHashMap<>();

    private final HttpServer server;

    private BackendStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free loopback port; baseUrl() is where the app must point. */
    public static BackendStandIn start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        BackendStandIn backend = new BackendStandIn(server);
        server.createContext("/", backend::handle);
        server.start();
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String userId = exchange.getRequestHeaders().getFirst("X-User-Id");
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "method not allowed");
                return;
            }
            if ("/feeds/sts/sls-authorization".equals(path)) {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (!slsProject.equals(request.optString("project")) || !slsLogStore.equals(request.optString("logStore"))) {
                    reply(exchange, 403, "no log project " + request.optString("project") + "/" + request.optString("logStore"));
                    return;
                }
                reply(exchange, 200, null, issueSlsCredentials());
                return;
            }
            if (auth == null || auth.isEmpty() || userId == null || userId.isEmpty()) {
                reply(exchange, 401, "not logged in");
                return;
            }
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            switch (path) {
                case "/user/v2/updateTuyaUid":
                    if (body.optLong("userId") != Long.parseLong(userId)) {
                        reply(exchange, 403, "userId is not the caller's");
                        return;
                    }
                    tuyaUids.put(body.getLong("userId"), body.getString("tuyaUid"));
                    reply(exchange, 200, null);
                    return;
                case "/push/v1/tuya/user/token/update":
                    pushTokens.put(body.getString("uuid"), body);
                    reply(exchange, 200, null);
                    return;
                case "/push/v1/tuya/user/token/remove":
                    pushTokens.remove(body.getString("uuid"));
                    reply(exchange, 200, null);
                    return;
                default:
                    reply(exchange, 404, "no such path " + path);
            }
        } catch (RuntimeException | org.json.JSONException e) {
            reply(exchange, 400, String.valueOf(e.getMessage()));
        }
    }

    private JSONObject issueSlsCredentials() throws org.json.JSONException {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject credentials = new JSONObject()
                .put("accessKeyId", "STS." + UUID.randomUUID().toString().replace("-", ""))
                .put("accessKeySecret", UUID.randomUUID().toString().replace("-", ""))
                .put("securityToken", UUID.randomUUID().toString())
                .put("project", slsProject)
                .put("logStore", slsLogStore)
                .put("expiration", utc.format(new Date(System.currentTimeMillis() + slsCredentialSeconds * 1000)));
        slsCredentials.put(credentials.getString("accessKeyId"), credentials);
        return credentials;
    }

    private static void reply(HttpExchange exchange, int status, String error) throws IOException {
        reply(exchange, status, error, null);
    }

    private static void reply(HttpExchange exchange, int status, String error, JSONObject data) throws IOException {
        JSONObject json = new JSONObject();
        try {
            json.put("code", status == 200 ? 0 : status);
            json.put("success", status == 200);
            json.put("msg", error);
            json.putOpt("data", data);
        } catch (org.json.JSONException ignored) {
            // keys are fixed strings
        }
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
