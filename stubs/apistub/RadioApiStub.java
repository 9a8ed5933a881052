/*
 * Stand-in for the radio API server (api-pick.php, plus the /uploads/ images) and for the IP
 * locator (locateip.php). It listens on 127.0.0.1 only and answers from a JSON data file, doing
 * real filtering, paging and searching over that data. Used for local runs and tests.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class RadioApiStub {

    /** Number of calls per api-pick method name (plus "getIPLocation" and "uploads"). */
    private final Map<String, Integer> calls = new ConcurrentHashMap<>();
    /** One line per logAction / markRadioAsFailed / markRadioAsSuccess call and per getSessionID call with a subtoken, in arrival order. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** Radio id -> number of accepted markRadioAsFailed / markRadioAsSuccess calls. */
    public final Map<Long, Integer> failedMarks = new ConcurrentHashMap<>();
    public final Map<Long, Integer> successMarks = new ConcurrentHashMap<>();

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final byte[] PNG = solidPng(16, 16, 0x3F51B5);

    private final HttpServer server;
    private final JsonObject data;
    private final String apiKey;
    private final Map<Long, JsonObject> countries = new HashMap<>();
    private final Map<Long, JsonObject> states = new HashMap<>();
    private final Map<Long, JsonObject> cities = new HashMap<>();
    private final Map<Long, String> genres = new HashMap<>();

    private RadioApiStub(int port, JsonObject data) throws IOException {
        this.data = data;
        this.apiKey = str(data, "api_key");
        index(data, "countries", countries);
        index(data, "states", states);
        index(data, "cities", cities);
        for (JsonElement g : arr(data, "genres")) {
            genres.put(num(g.getAsJsonObject(), "id"), str(g.getAsJsonObject(), "name"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "radio-api-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the given port (0 = any free port) with the data file named by -Dapistub.data. */
    public static RadioApiStub start(int port) {
        try {
            return new RadioApiStub(port, loadData(System.getProperty("apistub.data", "stubs/apistub/data.json")));
        } catch (IOException e) {
            throw new IllegalStateException("cannot start radio API stand-in: " + e, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Test-only: the live data (e.g. ip_table, session); a test that alters it must restore it. */
    public JsonObject data() {
        return data;
    }

    /** Calls seen so far for one method name. */
    public int count(String method) {
        return calls.getOrDefault(method, 0);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        RadioApiStub stub = start(port);
        System.out.println("RadioApiStub listening on " + stub.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- loading

    /** Reads the file if it exists, else the same path as a class path resource "apistub/data.json". */
    private static JsonObject loadData(String dataPath) throws IOException {
        Path p = Paths.get(dataPath);
        if (Files.isRegularFile(p)) {
            try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        }
        InputStream in = RadioApiStub.class.getResourceAsStream("/apistub/data.json");
        if (in == null) throw new IOException("data file not found: " + p.toAbsolutePath());
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private static void index(JsonObject data, String key, Map<Long, JsonObject> into) {
        for (JsonElement e : arr(data, key)) into.put(num(e.getAsJsonObject(), "id"), e.getAsJsonObject());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.contains("/uploads/")) {
                calls.merge("uploads", 1, Integer::sum);
                send(ex, 200, "image/png", PNG);
            } else if (path.endsWith("locateip.php")) {
                sendJson(ex, locateIp(ex, q));
            } else if (path.endsWith("api-pick.php")) {
                sendJson(ex, apiPick(q));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            sendJson(ex, reply(500, "server error: " + e, new JsonArray()));
        } finally {
            ex.close();
        }
    }

    private JsonObject apiPick(Map<String, String> q) {
        String method = q.getOrDefault("method", "");
        calls.merge(method, 1, Integer::sum);
        if (method.equals("logAction")) {
            log.add("logAction actionid=" + q.getOrDefault("actionid", "") + " currentid=" + q.getOrDefault("currentid", "")
                    + " params=" + q.getOrDefault("params", "") + " adsid=" + q.getOrDefault("adsid", ""));
            return ok(new JsonArray());
        }
        switch (method) {
            case "getRadios": case "getRadiosByCity": case "getCountriesData": case "getStatesData":
            case "getLocationData": case "getRemoteConfigs": case "getThemes": case "getSessionID":
            case "markRadioAsFailed": case "markRadioAsSuccess":
                break;
            default:
                return reply(400, "unknown method", new JsonArray());
        }
        if (apiKey == null || !apiKey.equals(q.get("api_key"))) {
            return reply(401, "invalid api key", new JsonArray());
        }
        switch (method) {
            case "getRadios": return getRadios(q);
            case "getRadiosByCity": return getRadiosByCity(q);
            case "getCountriesData": return getCountries(q);
            case "getStatesData": return getStates(q);
            case "getLocationData": return getLocation(q);
            case "getRemoteConfigs": return ok(single(data.getAsJsonObject("remote_config")));
            case "getThemes": return getThemes(q);
            case "getSessionID": return getSession(q);
            default: return markRadio(method, q);
        }
    }

    // ---------------------------------------------------------------- methods

    /**
     * Filters: genre_id (> 0) on the radio's genre id; state and city on the radio's state/city
     * name (case-insensitive equality); q as a case-insensitive substring of name or tags.
     * country: when state or city is also given, it must equal the radio's country name or iso
     * code (case-insensitive). When country comes alone, the app is doing a free-text search and
     * puts the text there, so it also matches when the text is contained, case-insensitively, in
     * the radio's name, tags, city name or state name. Radios come back in data order.
     */
    private JsonObject getRadios(Map<String, String> q) {
        long genreId = longParam(q, "genre_id", 0);
        String country = q.getOrDefault("country", "");
        String state = q.getOrDefault("state", "");
        String city = q.getOrDefault("city", "");
        String text = q.getOrDefault("q", "");
        boolean freeText = state.isEmpty() && city.isEmpty();
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(data, "radios")) {
            JsonObject r = radioJson(e.getAsJsonObject());
            if (genreId > 0 && num(r, "genre_id") != genreId) continue;
            if (!country.isEmpty()) {
                JsonObject c = countryOfCity(num(r, "city_id"));
                boolean match = eq(str(r, "country"), country) || (c != null && eq(str(c, "iso_code"), country));
                if (!match && freeText) {
                    match = has(str(r, "name"), country) || has(str(r, "tags"), country)
                            || has(str(r, "city"), country) || has(str(r, "state"), country);
                }
                if (!match) continue;
            }
            if (!state.isEmpty() && !eq(str(r, "state"), state)) continue;
            if (!city.isEmpty() && !eq(str(r, "city"), city)) continue;
            if (!text.isEmpty() && !has(str(r, "name"), text) && !has(str(r, "tags"), text)) continue;
            out.add(r);
        }
        return ok(page(out, q));
    }

    /** Radios of the cities in state_id, filtered by q, sorted by city id (stable), then paged. */
    private JsonObject getRadiosByCity(Map<String, String> q) {
        long stateId = longParam(q, "state_id", 0);
        String text = q.getOrDefault("q", "");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(data, "radios")) {
            JsonObject r = radioJson(e.getAsJsonObject());
            JsonObject c = cities.get(num(r, "city_id"));
            if (stateId > 0 && (c == null || num(c, "state_id") != stateId)) continue;
            if (!text.isEmpty() && !has(str(r, "name"), text) && !has(str(r, "tags"), text)) continue;
            out.add(r);
        }
        out.sort(Comparator.comparingLong(r -> num(r, "city_id")));
        return ok(page(out, q));
    }

    private JsonObject getCountries(Map<String, String> q) {
        String text = q.getOrDefault("q", "");
        return ok(page(filter(arr(data, "countries"), c -> text.isEmpty() || has(str(c, "name"), text)), q));
    }

    private JsonObject getStates(Map<String, String> q) {
        long countryId = longParam(q, "country_id", 0);
        return ok(page(filter(arr(data, "states"), s -> countryId <= 0 || num(s, "country_id") == countryId), q));
    }

    private JsonObject getThemes(Map<String, String> q) {
        long appType = longParam(q, "app_type", 0);
        return ok(page(filter(arr(data, "themes"), t -> appType <= 0 || num(t, "app_type") == appType), q));
    }

    /**
     * Country by iso code (404 when unknown); state by name within it (id 0 and empty name when
     * unknown); city by name within the found state, or within the whole country when the state
     * is unknown (id 0 and the given name when unknown).
     */
    private JsonObject getLocation(Map<String, String> q) {
        String iso = q.getOrDefault("iso_code", "");
        String stateName = q.getOrDefault("state_name", "");
        String cityName = q.getOrDefault("city_name", "");
        JsonObject country = null;
        for (JsonElement e : arr(data, "countries")) {
            if (eq(str(e.getAsJsonObject(), "iso_code"), iso)) country = e.getAsJsonObject();
        }
        if (country == null || iso.isEmpty()) return reply(404, "not found", new JsonArray());
        long countryId = num(country, "id");
        JsonObject state = null;
        for (JsonObject s : states.values()) {
            if (num(s, "country_id") == countryId && eq(str(s, "name"), stateName)) state = s;
        }
        JsonObject city = null;
        for (JsonElement e : arr(data, "cities")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject cs = states.get(num(c, "state_id"));
            boolean inArea = state != null ? num(c, "state_id") == num(state, "id")
                    : cs != null && num(cs, "country_id") == countryId;
            if (inArea && eq(str(c, "name"), cityName)) { city = c; break; }
        }
        JsonObject item = new JsonObject();
        item.addProperty("country_id", countryId);
        item.addProperty("country_name", str(country, "name"));
        item.addProperty("state_id", state == null ? 0 : num(state, "id"));
        item.addProperty("state_name", state == null ? "" : str(state, "name"));
        item.addProperty("city_id", city == null ? 0 : num(city, "id"));
        item.addProperty("city_name", city == null ? cityName : str(city, "name"));
        return ok(single(item));
    }

    /** The data file's session; a non-empty currentid is echoed back as the session id. */
    private JsonObject getSession(Map<String, String> q) {
        JsonObject s = data.getAsJsonObject("session").deepCopy();
        String current = q.getOrDefault("currentid", "");
        if (q.containsKey("subtoken")) log.add("getSessionID subtoken=" + q.get("subtoken"));
        if (!current.isEmpty()) s.addProperty("sessionid", current);
        return ok(single(s));
    }

    private JsonObject markRadio(String method, Map<String, String> q) {
        long id = longParam(q, "radioid", 0);
        boolean exists = false;
        for (JsonElement e : arr(data, "radios")) {
            if (num(e.getAsJsonObject(), "id") == id) exists = true;
        }
        if (!exists) return reply(404, "not found", new JsonArray());
        (method.equals("markRadioAsFailed") ? failedMarks : successMarks).merge(id, 1, Integer::sum);
        log.add(method + " radioid=" + id);
        return ok(new JsonArray());
    }

    /** locateip.php: looks up the caller's own address in the data file's ip_table. */
    private JsonObject locateIp(HttpExchange ex, Map<String, String> q) {
        JsonObject out = new JsonObject();
        JsonArray datas = new JsonArray();
        out.add("datas", datas);
        if (!"getIPLocation".equals(q.get("method"))) return out;
        calls.merge("getIPLocation", 1, Integer::sum);
        String caller = ex.getRemoteAddress().getAddress().getHostAddress();
        JsonObject table = data.getAsJsonObject("ip_table");
        if (table != null && table.has(caller)) datas.add(table.getAsJsonObject(caller).deepCopy());
        return out;
    }

    // ---------------------------------------------------------------- helpers

    /** A reply radio: the data row plus genre name and country/state/city names resolved by city_id. */
    private JsonObject radioJson(JsonObject row) {
        JsonObject r = new JsonObject();
        long cityId = num(row, "city_id");
        JsonObject city = cities.get(cityId);
        JsonObject state = city == null ? null : states.get(num(city, "state_id"));
        JsonObject country = state == null ? null : countries.get(num(state, "country_id"));
        r.addProperty("id", num(row, "id"));
        r.addProperty("name", str(row, "name"));
        r.addProperty("image", str(row, "image"));
        r.addProperty("link", str(row, "link"));
        r.addProperty("tags", str(row, "tags"));
        r.addProperty("genre", genres.getOrDefault(num(row, "genre_id"), ""));
        r.addProperty("genre_id", num(row, "genre_id"));
        r.addProperty("am", str(row, "am"));
        r.addProperty("fm", str(row, "fm"));
        r.addProperty("description", str(row, "description"));
        r.addProperty("subtitle", str(row, "subtitle"));
        r.addProperty("country", country == null ? "" : str(country, "name"));
        r.addProperty("state", state == null ? "" : str(state, "name"));
        r.addProperty("city", city == null ? "" : str(city, "name"));
        r.addProperty("city_id", cityId);
        return r;
    }

    private JsonObject countryOfCity(long cityId) {
        JsonObject city = cities.get(cityId);
        JsonObject state = city == null ? null : states.get(num(city, "state_id"));
        return state == null ? null : countries.get(num(state, "country_id"));
    }

    private static List<JsonObject> filter(JsonArray rows, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : rows) if (keep.test(e.getAsJsonObject())) out.add(e.getAsJsonObject().deepCopy());
        return out;
    }

    /** offset (default 0) and limit (absent, 0 or negative = no limit). */
    private static JsonArray page(List<JsonObject> rows, Map<String, String> q) {
        long offset = Math.max(0, longParam(q, "offset", 0));
        long limit = longParam(q, "limit", 0);
        JsonArray out = new JsonArray();
        for (long i = offset; i < rows.size() && (limit <= 0 || i < offset + limit); i++) out.add(rows.get((int) i));
        return out;
    }

    private static JsonArray single(JsonObject item) {
        JsonArray a = new JsonArray();
        if (item != null) a.add(item.deepCopy());
        return a;
    }

    private static JsonObject ok(JsonArray items) {
        return reply(200, "ok", items);
    }

    private static JsonObject reply(int code, String message, JsonArray items) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", items);
        return o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eqAt = part.indexOf('=');
            String k = eqAt < 0 ? part : part.substring(0, eqAt);
            String v = eqAt < 0 ? "" : part.substring(eqAt + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static long longParam(Map<String, String> q, String key, long def) {
        String v = q.get(key);
        if (v == null || v.isEmpty()) return def;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonArray a = o.getAsJsonArray(key);
        return a == null ? new JsonArray() : a;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static boolean eq(String a, String b) {
        return a.equalsIgnoreCase(b);
    }

    private static boolean has(String haystack, String needle) {
        return haystack.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }

    private static void sendJson(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A width x height PNG of one RGB colour, encoded by hand (no desktop/AWT classes needed). */
    private static byte[] solidPng(int width, int height, int rgb) {
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0}; // 8-bit RGB
        putInt(ihdr, 0, width);
        putInt(ihdr, 4, height);
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] len = new byte[4];
        putInt(len, 0, body.length);
        out.writeBytes(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(t);
        out.writeBytes(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.writeBytes(c);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }
}
