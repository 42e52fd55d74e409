/*
 * Stand-in for the SDK's REST API server, which can't be had here. It serves, in memory, the paths
 * that Device names and WebServicesHelper, MessageActivity and CarnivalStreamActivity call: devices
 * and their tags and custom attributes, sessions, locations, and the messages of a messages file,
 * with read state per device. Every request authenticates with HTTP basic auth whose user is the
 * app key; devices are kept per app key.
 *
 * Start: mvn -q compile exec:java@api-server -Dapi.port=8080 -Dapi.messages=stubs/messages.json
 * and point the host app at it with Global.setBaseURL("http://127.0.0.1:8080").
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {

    private static final Pattern DEVICE_PATH = Pattern.compile("/v5/devices/([^/]+?)(\\.json|/.*)");
    private static final Pattern MESSAGE_REQUEST =
            Pattern.compile("(GET /messages/([^/]+?)\\.(json|html))|(POST /messages/([^/]+?)/mark_as_read\\.json)");
    private static final Pattern NOTIFICATION_REQUEST = Pattern.compile("GET /notifications/([^/]+)/message\\.json");

    /** What the server keeps of one device. */
    private static final class DeviceState {
        final JSONObject device;
        final JSONArray events = new JSONArray();
        final JSONArray customEvents = new JSONArray();
        final JSONArray locations = new JSONArray();
        final Set<String> read = new HashSet<>();
        final Set<String> shownInApp = new HashSet<>();

        DeviceState(JSONObject device) {
            this.device = device;
        }
    }

    /** A reply: status, content type and body. */
    private static final class Reply {
        final int status;
        final String type;
        final String body;
        Integer unreadCount;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JSONObject body) {
            return new Reply(status, "application/json", body.toString());
        }

        static Reply html(String body, int unreadCount) {
            Reply reply = new Reply(200, "text/html; charset=utf-8", body);
            reply.unreadCount = unreadCount;
            return reply;
        }

        static Reply notFound() {
            return new Reply(404, "application/json", "{\"error\":\"not found\"}");
        }
    }

    private final List<JSONObject> messages = new ArrayList<>();
    private final Map<String, Map<String, DeviceState>> devicesByAppKey = new HashMap<>();

    ApiServer(JSONArray messages) throws JSONException {
        for (int i = 0; i < messages.length(); i++) {
            this.messages.add(messages.getJSONObject(i));
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String file = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        final ApiServer api = new ApiServer(new JSONObject(file).getJSONArray("messages"));

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> api.handle(exchange));
        server.start();
        System.out.println("API stand-in on http://127.0.0.1:" + port + " with " + api.messages.size() + " messages");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        String appKey = appKey(exchange.getRequestHeaders().getFirst("Authorization"));
        if (appKey == null) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"api\"");
            reply = new Reply(401, "application/json", "{\"error\":\"app key required\"}");
        } else {
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply = route(appKey, exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body);
            } catch (JSONException e) {
                reply = new Reply(400, "application/json", JSONObject.quote(e.getMessage()));
            }
        }

        if (reply.unreadCount != null) {
            exchange.getResponseHeaders().set("X-CARNIVAL-UNREAD-COUNT", reply.unreadCount.toString());
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The user of a basic auth header, or null when there is none. */
    private static String appKey(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = credentials.indexOf(':');
        String user = colon < 0 ? credentials : credentials.substring(0, colon);
        return user.isEmpty() ? null : user;
    }

    Reply route(String appKey, String method, String path, String body) throws JSONException {
        Map<String, DeviceState> devices = devicesByAppKey.computeIfAbsent(appKey, key -> new HashMap<>());

        if (method.equals("POST") && path.equals("/v5/devices.json")) {
            JSONObject device = new JSONObject(body).getJSONObject("device");
            device.put("id", UUID.randomUUID().toString());
            DeviceState state = new DeviceState(normalised(device));
            devices.put(device.getString("id"), state);
            return Reply.json(201, new JSONObject().put("device", state.device));
        }

        Matcher matcher = DEVICE_PATH.matcher(path);
        DeviceState state = matcher.matches() ? devices.get(matcher.group(1)) : null;
        if (state == null) {
            return Reply.notFound();
        }
        String rest = matcher.group(2);
        String request = method + " " + rest;

        if (request.equals("GET .json")) {
            return Reply.json(200, new JSONObject().put("device", state.device));
        }
        if (request.equals("PUT .json")) {
            JSONObject sent = new JSONObject(body).getJSONObject("device");
            for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("id")) {
                    state.device.put(key, sent.get(key));
                }
            }
            normalised(state.device);
            return Reply.json(200, new JSONObject().put("device", state.device));
        }
        if (request.equals("POST /sessions.json")) {
            JSONObject session = new JSONObject(body).getJSONObject("session");
            appendAll(state.events, session.optJSONArray("events"));
            appendAll(state.customEvents, session.optJSONArray("custom_events"));
            return Reply.json(201, new JSONObject()
                    .put("events", state.events.length())
                    .put("custom_events", state.customEvents.length()));
        }
        if (request.equals("POST /locations.json")) {
            JSONObject location = new JSONObject(body).getJSONObject("location");
            state.locations.put(location);
            return Reply.json(201, new JSONObject().put("location", location));
        }
        if (request.equals("GET /messages.json")) {
            return Reply.json(200, new JSONObject()
                    .put("messages", new JSONArray(messages))
                    .put("unread_count", unreadCount(state)));
        }
        if (request.equals("GET /messages/unread_count.json")) {
            return Reply.json(200, new JSONObject().put("unread_count", unreadCount(state)));
        }
        if (request.equals("GET /messages/in_app_message.json")) {
            JSONObject next = null;
            for (JSONObject message : messages) {
                if (message.optBoolean("in_app") && state.shownInApp.add(message.getString("id"))) {
                    next = message;
                    break;
                }
            }
            return Reply.json(200, new JSONObject()
                    .put("unread_count", unreadCount(state))
                    .put("message", next == null ? JSONObject.NULL : next));
        }
        if (request.equals("GET /messages.html")) {
            StringBuilder page = new StringBuilder("<html><body><h1>Messages</h1><ul>");
            for (JSONObject message : messages) {
                String id = message.getString("id");
                page.append("<li><a href=\"/v5/devices/").append(matcher.group(1)).append("/messages/")
                        .append(escape(id)).append(".html?type=").append(escape(message.optString("type")))
                        .append("\">").append(escape(message.optString("title"))).append("</a>")
                        .append(state.read.contains(id) ? "" : " (new)").append("</li>");
            }
            return Reply.html(page.append("</ul></body></html>").toString(), unreadCount(state));
        }

        Matcher messageRequest = MESSAGE_REQUEST.matcher(request);
        Matcher notificationRequest = NOTIFICATION_REQUEST.matcher(request);
        if (messageRequest.matches()) {
            boolean get = messageRequest.group(1) != null;
            JSONObject message = message(get ? messageRequest.group(2) : messageRequest.group(5));
            if (message == null) {
                return Reply.notFound();
            }
            if (get && messageRequest.group(3).equals("json")) {
                return Reply.json(200, new JSONObject().put("message", message));
            }
            state.read.add(message.getString("id"));
            if (get) {
                return Reply.html("<html><body><h1>" + escape(message.optString("title")) + "</h1><p>"
                        + escape(message.optString("text")) + "</p></body></html>", unreadCount(state));
            }
            return Reply.json(200, new JSONObject().put("unread_count", unreadCount(state)));
        }
        if (notificationRequest.matches()) {
            JSONObject message = messageOfNotification(notificationRequest.group(1));
            return Reply.json(200, new JSONObject().put("message", message == null ? JSONObject.NULL : message));
        }
        return Reply.notFound();
    }

    /** Gives a device the "tags" array and "custom" object that the SDK reads. */
    private static JSONObject normalised(JSONObject device) throws JSONException {
        if (device.optJSONArray("tags") == null) {
            device.put("tags", new JSONArray());
        }
        if (device.optJSONObject("custom") == null) {
            device.put("custom", new JSONObject());
        }
        return device;
    }

    private static void appendAll(JSONArray to, JSONArray from) throws JSONException {
        for (int i = 0; from != null && i < from.length(); i++) {
            to.put(from.get(i));
        }
    }

    private int unreadCount(DeviceState state) throws JSONException {
        int unread = 0;
        for (JSONObject message : messages) {
            if (!state.read.contains(message.getString("id"))) {
                unread++;
            }
        }
        return unread;
    }

    private JSONObject message(String id) throws JSONException {
        for (JSONObject message : messages) {
            if (message.getString("id").equals(id)) {
                return message;
            }
        }
        return null;
    }

    /** The message that carries the notification id. */
    private JSONObject messageOfNotification(String notificationId) throws JSONException {
        for (JSONObject message : messages) {
            JSONArray notifications = message.optJSONArray("notifications");
            for (int i = 0; notifications != null && i < notifications.length(); i++) {
                if (notifications.getJSONObject(i).optString("id").equals(notificationId)) {
                    return message;
                }
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
