package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend (UparkingConst.DOMAIN + "<dir>_api/<Name>.php"), which can't be had here: a plain
 * HTTP server on the JDK's com.sun.net.httpserver with in-memory state. Data only the backend has comes from the seed
 * file (stubs/backend-seed.json, or the system property uparking.backend.seed). Every path maps to one handler that
 * gets the JSON body (plus query parameters and multipart parts) and returns the reply; the areas register theirs in Members, Search, ...
 * Runs inside the app's JVM (start(0)) or on its own (main, prints the port). The URL handler stubs.net.https.Handler
 * sends the app's https hosts here through the system property uparking.backend.port.
 */
public class Backend {
    public interface Endpoint { JsonObject handle(JsonObject q) throws Exception; }

    static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();
    static HttpServer server;
    /** The seed file as read at the last reset; a test may change it (e.g. versions.android.version). */
    public static JsonObject seed;
    /** Members by member_id; a member's "token" is the one its last login issued. */
    static final Map<String, JsonObject> members = new HashMap<>();
    static final List<JsonObject> plots = new ArrayList<>();
    static final Map<String, Integer> ids = new HashMap<>();

    static {
        on("select_api/GetVersion.php", q -> {
            JsonObject v = seed.getAsJsonObject("versions").getAsJsonObject(s(q, "device"));
            if (v == null) return fail("SCID0000010001", "查詢失敗", "不支援的裝置");
            return put(ok(), v);
        });
        on("select_api/GetTime.php", q -> {
            JsonObject r = ok();
            r.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return r;
        });
        Members.register();
        Search.register();
        Vehicles.register();
        FileLogs.register();
        Stores.register();
        AndroidAuto.register();
        Bookings.register();
        Lots.register();
        Payments.register();
        Extras.register();
        Account.register();
        Records.register();
    }

    static void on(String path, Endpoint e) { ENDPOINTS.put(path, e); }

    /** Starts the server once (port 0: any free port), sets uparking.backend.port and returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            reset();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", Backend::serve);
            server.start();
            System.setProperty("uparking.backend.port", String.valueOf(server.getAddress().getPort()));
        }
        return server.getAddress().getPort();
    }

    /** Forgets all state and reads the seed again. */
    public static synchronized void reset() throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(System.getProperty("uparking.backend.seed", "stubs/backend-seed.json")), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        members.clear();
        ids.clear();
        countIds(seed);
        Members.reset();
        Vehicles.reset();
        FileLogs.reset();
        plots.clear();
        for (JsonElement p : seed.getAsJsonArray("plots")) plots.add(p.getAsJsonObject().deepCopy());
        AndroidAuto.reset();
        Bookings.reset();
    }

    /** The last SMS code the stand-in "sent" to cellphone (null if none), as a test reads it. */
    public static synchronized String smsCode(String cellphone) { return Members.sms.get(cellphone); }

    public static void main(String[] args) throws IOException {
        System.out.println("backend listening on port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    static synchronized void serve(HttpExchange x) throws IOException {
        String[] parts = x.getRequestURI().getPath().split("/+");
        String path = parts.length < 2 ? "" : parts[parts.length - 2] + "/" + parts[parts.length - 1];
        JsonObject q = new JsonObject();
        byte[] raw = x.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8), type = x.getRequestHeaders().getFirst("Content-Type");
        if (body.trim().startsWith("{")) q = JsonParser.parseString(body).getAsJsonObject();
        if (type != null && type.startsWith("multipart/form-data")) parts(new String(raw, StandardCharsets.ISO_8859_1), type.replaceAll(".*boundary=", ""), q);
        if (x.getRequestURI().getRawQuery() != null)
            for (String kv : x.getRequestURI().getRawQuery().split("&"))
                q.addProperty(URLDecoder.decode(kv.replaceAll("=.*", ""), "UTF-8"), URLDecoder.decode(kv.replaceAll("^[^=]*=?", ""), "UTF-8"));
        System.out.println("backend: " + x.getRequestMethod() + " " + path + " " + q);
        byte[] file = FileLogs.file(path);
        if (file != null) {
            x.sendResponseHeaders(200, file.length);
            x.getResponseBody().write(file);
            x.close();
            return;
        }
        Endpoint e = ENDPOINTS.get(path);
        JsonObject reply;
        int status = 200;
        if (e == null) {
            status = 404;
            reply = fail("SCID0000000404", "查無此功能", path);
        } else {
            try {
                reply = e.handle(q);
            } catch (Fail f) {
                reply = f.reply;
            } catch (Exception ex) {
                ex.printStackTrace();
                status = 500;
                reply = fail("SCID0000000500", "系統錯誤", String.valueOf(ex));
            }
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(status, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    /**
     * The parts of a multipart/form-data body (read as ISO-8859-1, one char a byte) into q, leniently: a part without
     * headers (as an empty first part) is skipped; a file part goes in as its bytes in Base64.
     */
    static void parts(String body, String boundary, JsonObject q) {
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) continue;
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            q.addProperty(name.group(1), part.substring(0, head).contains("filename=") ? Base64.getEncoder().encodeToString(bytes) : new String(bytes, StandardCharsets.UTF_8));
        }
    }

    // ---- the reply envelope: result, systemCode, title, description always present ----

    static JsonObject reply(String result, String systemCode, String title, String description) {
        JsonObject r = new JsonObject();
        r.addProperty("result", result);
        r.addProperty("systemCode", systemCode);
        r.addProperty("title", title);
        r.addProperty("description", description);
        return r;
    }

    static JsonObject ok() { return reply("1", "", "成功", ""); }

    static JsonObject fail(String systemCode, String title, String description) { return reply("0", systemCode, title, description); }

    /** "Query OK but no data", as list endpoints answer. */
    static JsonObject none() { return reply("2", "", "查詢成功", "查無資料"); }

    /** Copies every key of from into to (deep copies) and returns to. */
    static JsonObject put(JsonObject to, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) to.add(e.getKey(), e.getValue().deepCopy());
        return to;
    }

    static JsonObject put(JsonObject to, String key, JsonElement value) {
        to.add(key, value);
        return to;
    }

    /** Thrown by a handler to answer with reply, e.g. the token check. */
    static class Fail extends RuntimeException {
        final JsonObject reply;
        Fail(JsonObject reply) { this.reply = reply; }
    }

    /** The member whose token q carries; else the handler answers SCID0000000009 (token does not match). */
    static JsonObject member(JsonObject q) {
        String token = s(q, "token");
        for (JsonObject m : members.values()) if (!token.isEmpty() && token.equals(s(m, "token"))) return m;
        throw new Fail(fail("SCID0000000009", "登入逾時", "請重新登入"));
    }

    /** For calls a guest may make: null without a token, else the member (or SCID0000000009). */
    static JsonObject guestOrMember(JsonObject q) { return s(q, "token").isEmpty() ? null : member(q); }

    /** A new id: prefix and a 10-digit serial (the app parses the tail of BKLD.../BRID... ids as an int). */
    static String newId(String prefix) {
        ids.merge(prefix, 1, Integer::sum);
        return String.format("%s%010d", prefix, ids.get(prefix));
    }

    /** Moves the serials past the ids the seed holds. */
    static void countIds(JsonElement e) {
        if (e.isJsonObject()) for (JsonElement v : e.getAsJsonObject().asMap().values()) countIds(v);
        if (e.isJsonArray()) for (JsonElement v : e.getAsJsonArray()) countIds(v);
        if (e.isJsonPrimitive() && e.getAsString().matches("[A-Z]{4}\\d{10}"))
            ids.merge(e.getAsString().substring(0, 4), Integer.parseInt(e.getAsString().substring(4)), Math::max);
    }

    /** The string value of key ("" when absent or null). */
    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The number value of key (NaN when absent or not a number). */
    static double d(JsonObject o, String key) {
        try { return Double.parseDouble(s(o, key)); } catch (NumberFormatException e) { return Double.NaN; }
    }

    static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }
}
