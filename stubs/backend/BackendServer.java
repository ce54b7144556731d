// Stand-in for the Telverel backend API (no server of it can be had here): a small working HTTP
// server under /api/v1/ with every endpoint of core/data/API.kt. All answers come from a data file
// of contacts and their apps (contacts.json) and from the state kept in memory: registration
// requests with random 4-digit codes that it "sends" by printing them, code checks with an
// attempt limit, device lists and push status per contactId, link checks by cookie, chat info and
// chat delivery receipts. Success bodies are {"status":"success","data":...}; errors are
// {"status":"error","code":CODE,"message":TEXT}, and 400s use the BadRequestResponse shape
// {"status":"error","code":"BAD_REQUEST","message":{"isError":true,"code":CODE,"msg":TEXT}}.
// Run: java -cp <out>:gson-2.10.1.jar backend.BackendServer [port=8080] [data file]
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {
    /** Wrong codes answered 401 per request; every try after that is answered 403. */
    public static final int MAX_ATTEMPTS = 3;

    private static final Gson GSON = new Gson();
    private final JsonArray contacts;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Request> requests = new HashMap<>();
    private String lastRequestId;
    private String lastCode;
    private final Map<Integer, JsonArray> devices = new HashMap<>();
    private int nextDeviceId = 1;
    private final Map<Integer, Boolean> pushAllowed = new HashMap<>();
    private final List<JsonObject> chatDeliveries = new ArrayList<>();

    private static final class Request {
        final JsonObject contact;
        final String code;
        int wrong;

        Request(JsonObject contact, String code) {
            this.contact = contact;
            this.code = code;
        }
    }

    /** An answer other than 200: status and body. */
    private static final class Fail extends RuntimeException {
        final int status;
        final JsonObject body;

        Fail(int status, JsonObject body) {
            super(body.toString(), null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    /** Loads the data file and binds to the loopback address; port 0 takes a free port. */
    public BackendServer(String dataFile, int port) throws IOException {
        contacts = JsonParser.parseString(Files.readString(Paths.get(dataFile)))
                .getAsJsonObject().getAsJsonArray("contacts");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port() + "/api/v1/";
    }

    /** The code of a pending registration request, or null once verified or when unknown. */
    public synchronized String codeFor(String requestId) {
        Request r = requests.get(requestId);
        return r == null ? null : r.code;
    }

    public synchronized String lastCode() {
        return lastCode;
    }

    public synchronized String lastRequestId() {
        return lastRequestId;
    }

    /** The contact's registered devices as PushKeyInfo JSON (id, push_key, device_type, browser_type). */
    public synchronized JsonArray devices(int contactId) {
        return devices.getOrDefault(contactId, new JsonArray()).deepCopy();
    }

    /** True after accepted, false after denied, null when the contact never reported. */
    public synchronized Boolean pushAllowed(int contactId) {
        return pushAllowed.get(contactId);
    }

    /** Every ChatDeliveryBody received, in order ({"contactId":..., "senderCCId":...}). */
    public synchronized List<JsonObject> chatDeliveries() {
        List<JsonObject> copy = new ArrayList<>();
        chatDeliveries.forEach(d -> copy.add(d.deepCopy()));
        return copy;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String data = args.length > 1 ? args[1] : "stubs/backend/contacts.json";
        BackendServer backend = new BackendServer(data, port);
        backend.start();
        System.out.println("[backend] serving " + data + " at " + backend.baseUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject body;
        try {
            body = new JsonObject();
            body.addProperty("status", "success");
            body.add("data", route(ex));
        } catch (Fail f) {
            status = f.status;
            body = f.body;
        } catch (RuntimeException e) {
            status = 500;
            body = error("INTERNAL_ERROR", String.valueOf(e));
        }
        System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(HttpExchange ex) throws IOException {
        String[] s = ex.getRequestURI().getPath().substring("/api/v1/".length()).split("/");
        String method = ex.getRequestMethod();
        String first = s[0];
        if (first.equals("device") && s.length == 2 && s[1].equals("register")) {
            need(method, "PUT");
            return register(body(ex));
        }
        if (first.equals("device") && s.length == 3 && s[2].equals("verify")) {
            need(method, "PUT");
            return verify(s[1], body(ex));
        }
        if (first.equals("device") && s.length == 2) {
            int contactId = authorize(ex, s[1]);
            if (method.equals("GET")) {
                return devices.getOrDefault(contactId, new JsonArray()).deepCopy();
            }
            need(method, "PUT");
            return changeDevices(contactId, body(ex));
        }
        if (first.equals("device") && s.length == 5 && s[2].equals("register-action")
                && s[3].equals("system") && (s[4].equals("accepted") || s[4].equals("denied"))) {
            need(method, "PUT");
            int contactId = authorize(ex, s[1]);
            JsonObject data = object(body(ex), "data");
            if (data == null || text(data, "pushKey") == null) {
                throw badRequest("MISSING_PUSH_KEY", "data.pushKey is required");
            }
            pushAllowed.put(contactId, s[4].equals("accepted"));
            return new JsonArray();
        }
        if (first.equals("viewer") && s.length == 4 && s[1].equals("stripped")) {
            need(method, "GET");
            return verifyLink(ex.getRequestHeaders().getFirst("Cookie"), s[2], s[3]);
        }
        if (first.equals("chat") && s.length == 2 && s[1].equals("delivered")) {
            need(method, "POST");
            JsonObject b = body(ex);
            String contactId = text(b, "contactId");
            if (contactId == null || text(b, "senderCCId") == null) {
                throw badRequest("MISSING_FIELD", "contactId and senderCCId are required");
            }
            authorize(ex, contactId);
            chatDeliveries.add(b);
            return new JsonArray();
        }
        if (first.equals("chat") && s.length == 2) {
            need(method, "GET");
            return appEntry(authorize(ex, s[1])).getAsJsonArray("chat").deepCopy();
        }
        throw new Fail(404, error("NOT_FOUND", "No such endpoint"));
    }

    /** PUT device/register: {"phone_number"|"email": ..., "type": "PHONE"|"EMAIL"} -> [{"requestId"}]. */
    private JsonElement register(JsonObject b) {
        String type = text(b, "type");
        String field = "PHONE".equals(type) ? "phone_number" : "EMAIL".equals(type) ? "email" : null;
        if (field == null) {
            throw badRequest("INVALID_TYPE", "type must be PHONE or EMAIL");
        }
        String input = text(b, field);
        if (input == null || !(field.equals("email") ? input.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
                : input.matches("\\+?[0-9][0-9 ()-]{5,}"))) {
            throw badRequest(field.equals("email") ? "INVALID_EMAIL" : "INVALID_PHONE_NUMBER",
                    field + " is missing or malformed");
        }
        JsonObject contact = null;
        for (JsonElement c : contacts) {
            String known = text(c.getAsJsonObject(), field);
            if (known != null && normalize(known).equals(normalize(input))) {
                contact = c.getAsJsonObject();
                break;
            }
        }
        if (contact == null) {
            throw new Fail(404, error("CONTACT_NOT_FOUND", "No contact with this "
                    + (field.equals("email") ? "e-mail address" : "phone number")));
        }
        String id = UUID.randomUUID().toString();
        String code = String.format("%04d", random.nextInt(10000));
        requests.put(id, new Request(contact, code));
        lastRequestId = id;
        lastCode = code;
        System.out.println("[backend] code for " + input + ": " + code + " (request " + id + ")");
        JsonObject response = new JsonObject();
        response.addProperty("requestId", id);
        JsonArray list = new JsonArray();
        list.add(response);
        return list;
    }

    /** PUT device/{regId}/verify: {"code"} -> the contact's apps (TelverelApp JSON). */
    private JsonElement verify(String regId, JsonObject b) {
        Request r = requests.get(regId);
        if (r == null) {
            throw new Fail(404, error("REQUEST_NOT_FOUND", "No registration request " + regId));
        }
        String code = text(b, "code");
        if (code == null) {
            throw badRequest("MISSING_CODE", "code is required");
        }
        if (r.wrong >= MAX_ATTEMPTS) {
            throw new Fail(403, error("AUTH_ATTEMPTS_EXCEEDED", "Too many attempts, request a new code"));
        }
        if (!code.equals(r.code)) {
            r.wrong++;
            throw new Fail(401, error("INVALID_CODE", "Wrong verification code"));
        }
        requests.remove(regId);
        JsonArray apps = new JsonArray();
        for (JsonElement entry : r.contact.getAsJsonArray("apps")) {
            apps.add(entry.getAsJsonObject().getAsJsonObject("app").deepCopy());
        }
        return apps;
    }

    /** PUT device/{contactId}: {"add":[...]}, {"update":[{id,push_key}]} or {"remove":[{id,push_key}]}. */
    private JsonElement changeDevices(int contactId, JsonObject b) {
        JsonArray list = devices.computeIfAbsent(contactId, k -> new JsonArray());
        if (b.get("add") instanceof JsonArray add) {
            for (JsonElement e : add) {
                JsonObject info = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                if (text(info, "push_key") == null) {
                    throw badRequest("MISSING_PUSH_KEY", "push_key is required");
                }
                JsonObject device = new JsonObject();
                device.addProperty("id", nextDeviceId++);
                device.addProperty("push_key", text(info, "push_key"));
                device.addProperty("device_type", text(info, "device_type"));
                device.addProperty("browser_type", text(info, "browser_type"));
                list.add(device);
            }
        } else if (b.get("update") instanceof JsonArray update) {
            for (JsonElement e : update) {
                JsonObject device = device(list, e);
                if (text(e.getAsJsonObject(), "push_key") == null) {
                    throw badRequest("MISSING_PUSH_KEY", "push_key is required");
                }
                device.addProperty("push_key", text(e.getAsJsonObject(), "push_key"));
            }
        } else if (b.get("remove") instanceof JsonArray remove) {
            for (JsonElement e : remove) {
                list.remove(device(list, e));
            }
        } else {
            throw badRequest("INVALID_BODY", "one of add, update or remove is required");
        }
        return list.deepCopy();
    }

    private JsonObject device(JsonArray list, JsonElement entry) {
        if (!entry.isJsonObject() || text(entry.getAsJsonObject(), "id") == null) {
            throw badRequest("MISSING_ID", "id is required");
        }
        String id = text(entry.getAsJsonObject(), "id");
        for (JsonElement d : list) {
            if (text(d.getAsJsonObject(), "id").equals(id)) {
                return d.getAsJsonObject();
            }
        }
        throw new Fail(404, error("DEVICE_NOT_FOUND", "No device " + id));
    }

    /** GET viewer/stripped/{p1}/{p2}: the app whose messageLink has these segments, checked by cookie. */
    private JsonElement verifyLink(String cookieHeader, String part1, String part2) {
        for (JsonElement c : contacts) {
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("apps")) {
                JsonObject app = e.getAsJsonObject().getAsJsonObject("app");
                String[] link = text(app, "messageLink").replaceAll("^/+", "").split("/");
                if (link.length < 2 || !link[0].equals(part1) || !link[1].equals(part2)) {
                    continue;
                }
                String cookie = text(app, "contactAuthCookieKey") + "=" + text(app, "contactAuthCookieValue");
                boolean sent = false;
                for (String pair : cookieHeader == null ? new String[0] : cookieHeader.split(";")) {
                    sent |= pair.trim().equals(cookie);
                }
                if (!sent) {
                    throw new Fail(401, error("UNAUTHORIZED", "Cookie does not match this link"));
                }
                JsonObject settings = new JsonObject();
                settings.addProperty("type", text(e.getAsJsonObject(), "linkType"));
                JsonObject response = new JsonObject();
                response.add("settings", settings);
                return response;
            }
        }
        throw new Fail(404, error("LINK_NOT_FOUND", "No link " + part1 + "/" + part2));
    }

    /** Checks the auth-code header against the app with this contactId; returns the id. */
    private int authorize(HttpExchange ex, String contactIdText) {
        String authCode = ex.getRequestHeaders().getFirst("auth-code");
        if (authCode == null) {
            throw new Fail(401, error("UNAUTHORIZED", "auth-code header is required"));
        }
        int contactId;
        try {
            contactId = Integer.parseInt(contactIdText);
        } catch (NumberFormatException e) {
            throw new Fail(404, error("CONTACT_NOT_FOUND", "No contact " + contactIdText));
        }
        if (!authCode.equals(text(appEntry(contactId).getAsJsonObject("app"), "contactAuthCode"))) {
            throw new Fail(401, error("UNAUTHORIZED", "Wrong auth-code"));
        }
        return contactId;
    }

    /** The data file's entry {linkType, chat, app} whose app has this contactId. */
    private JsonObject appEntry(int contactId) {
        for (JsonElement c : contacts) {
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("apps")) {
                if (e.getAsJsonObject().getAsJsonObject("app").get("contactId").getAsInt() == contactId) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new Fail(404, error("CONTACT_NOT_FOUND", "No contact " + contactId));
    }

    private static void need(String method, String expected) {
        if (!method.equals(expected)) {
            throw new Fail(405, error("METHOD_NOT_ALLOWED", method + " is not allowed here"));
        }
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw badRequest("INVALID_JSON", "The body must be a JSON object");
        }
    }

    private static JsonObject object(JsonObject o, String name) {
        return o.get(name) instanceof JsonObject value ? value : null;
    }

    /** A primitive member as text (numbers too), else null. */
    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static String normalize(String input) {
        return input.replaceAll("[\\s()-]", "").toLowerCase();
    }

    private static JsonObject error(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static Fail badRequest(String code, String msg) {
        JsonObject message = new JsonObject();
        message.addProperty("isError", true);
        message.addProperty("code", code);
        message.addProperty("msg", msg);
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("code", "BAD_REQUEST");
        o.add("message", message);
        return new Fail(400, o);
    }
}
