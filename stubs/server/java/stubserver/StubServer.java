// Stand-in for the app's web service: answers every path the app's queries and loaders post to,
// computing each answer from the request and the JSON files in its data folder.
package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StubServer {

    static final String SALT = "DEVICE_SALT_PLACEHOLDER";
    static final String API = "/Services/MobileApp/";
    static final int PAGE_SIZE = 5;

    private final HttpServer server;
    private final File dataDir;
    private final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).disableHtmlEscaping().create();
    private final Random random = new Random();
    private final AtomicInteger nextId = new AtomicInteger(1000);

    // State kept while the server runs, per device (device id) or per game user.
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    private final Map<String, Set<Integer>> favourites = new ConcurrentHashMap<String, Set<Integer>>();
    private final Map<String, Set<String>> readMessages = new ConcurrentHashMap<String, Set<String>>();
    private final Map<String, String> loyaltySessions = new ConcurrentHashMap<String, String>();
    private final Map<String, String> pushIds = new ConcurrentHashMap<String, String>();
    private final Map<String, List<String>> beaconDetections = new ConcurrentHashMap<String, List<String>>();
    private final Map<String, Integer> trackedActions = new ConcurrentHashMap<String, Integer>();
    private final Map<String, Integer> gameUserIds = new ConcurrentHashMap<String, Integer>();
    private final Map<Integer, JsonObject> gameUsers = new ConcurrentHashMap<Integer, JsonObject>();
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return start(port, new File("stubs/server/data"));
    }

    public static StubServer start(int port, File dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** How many requests the path has had. */
    public int hits(String path) {
        AtomicInteger n = hits.get(path);
        return n == null ? 0 : n.get();
    }

    /** The favourite station ids the server keeps for the device. */
    public Set<Integer> getFavourites(String deviceId) {
        return favourites.getOrDefault(deviceId, new HashSet<Integer>());
    }

    public void stop() {
        server.stop(0);
    }

    /** The push token a device registered, or null once cleared or never set. */
    public String pushId(String device) {
        return pushIds.get(device);
    }

    /** The beacons a device reported, as "UUID:major:minor" in the order received. */
    public List<String> beaconDetections(String device) {
        return beaconDetections.getOrDefault(device, new ArrayList<String>());
    }

    /** How often the devices tracked the action type (TrackAction). */
    public int getTrackedActions(int actionType) {
        int n = 0;
        for (Map.Entry<String, Integer> e : trackedActions.entrySet()) if (e.getKey().endsWith("/" + actionType)) n += e.getValue();
        return n;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port, new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("Stub web service on http://127.0.0.1:" + s.getPort());
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            String body = new String(readAll(ex), StandardCharsets.UTF_8);
            if (path.startsWith("/Images/")) {
                send(ex, 200, "image/png", image(path, query(ex.getRequestURI().getRawQuery())));
            } else if (path.equals("/Loyalty/Account")) {
                send(ex, 200, "text/html; charset=UTF-8", accountPage(body).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".ashx") && (!path.toLowerCase().startsWith("/sdservices/") || path.contains("Feedback")) || path.startsWith("/Loyalty/")) {
                send(ex, 200, "text/html; charset=UTF-8", page(path, query(ex.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(API) && !isLegacy(path)) {
                send(ex, 200, "application/json; charset=UTF-8", gson.toJson(absolute(api(ex, path, body), ex, false)).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=UTF-8", gson.toJson(absolute(legacy(ex, path, body), ex, false)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = ex.getRequestBody().read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        OutputStream os = ex.getResponseBody();
        os.write(data);
        os.close();
    }

    /**
     * Links the app opens or downloads as given (members named *Url, and those in *Urls) get this
     * server's address; FeatureGroupImage stays a path, as the app adds the host to it.
     */
    private static JsonElement absolute(JsonElement e, HttpExchange ex, boolean links) {
        if (e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) absolute(c, ex, links);
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
            JsonElement v = m.getValue();
            if ((links || m.getKey().endsWith("Url")) && v.isJsonPrimitive() && v.getAsString().startsWith("/")) m.setValue(new JsonPrimitive("http://" + ex.getRequestHeaders().getFirst("Host") + v.getAsString()));
            else absolute(v, ex, m.getKey().endsWith("Urls"));
        }
        return e;
    }

    private static boolean isLegacy(String path) {
        return path.startsWith(API + "Games/") && !path.equals(API + "Games/Authenticate") && !path.startsWith(API + "Games/PopBubble/Init") && !path.startsWith(API + "Games/PopBubble/Card");
    }

    /** Device id from the app header "<network>/<version>/<deviceId>", else from the body. */
    private static String deviceOf(HttpExchange ex, JsonObject req) {
        String h = ex.getRequestHeaders().getFirst("HTTP_X_OPENSTORE_APP");
        if (h != null && h.lastIndexOf('/') >= 0) return h.substring(h.lastIndexOf('/') + 1);
        return str(req, "DeviceId", "");
    }

    private boolean signed(HttpExchange ex, String deviceId, String body) {
        String token = tokens.get(deviceId);
        String given = ex.getRequestHeaders().getFirst("X-OpenStore-Auth");
        return given != null && given.trim().equals(hmac((token == null ? "" : token) + SALT, body));
    }

    static String hmac(String key, String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
            return Base64.getEncoder().encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonElement data(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private static JsonObject envelope(int responseCode, int errorCode, String message, JsonObject payload) {
        JsonObject o = new JsonObject();
        o.addProperty("ResponseCode", responseCode);
        o.addProperty("ErrorCode", errorCode);
        o.addProperty("Message", message);
        o.add("Payload", payload == null ? JsonNull.INSTANCE : payload);
        return o;
    }

    private static JsonObject ok(JsonObject payload, String message) {
        return envelope(1, 0, message, payload);
    }

    private static JsonObject fail(int errorCode, String message) {
        return envelope(0, errorCode, message, null);
    }

    // ---------------------------------------------------------------- JSON API (envelope)

    private JsonObject api(HttpExchange ex, String path, String body) throws IOException {
        JsonObject req = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        String p = path.substring(API.length());
        if (p.equals("Init")) return init(req);
        String dev = deviceOf(ex, req);
        if (!signed(ex, dev, body)) return fail(5, "The request signature is not valid.");
        switch (p) {
            case "Stores/List": return stationList(dev, req);
            case "Stores/Detail": return stationDetail(dev, req);
            case "Stores/Favourite": return favourite(dev, req);
            case "Stores/FoodMenu": return foodMenu(req);
            case "Promotions/SearchResults": return promotions(dev, req);
            case "Promotions/MarkAsOpened": return ok(new JsonObject(), "");
            case "Loyalty/Init": return loyalty(dev, req, false);
            case "Loyalty/Login": return loyalty(dev, req, true);
            case "Loyalty/AccountDetails": return loyalty(dev, req, false);
            case "Loyalty/Logout": loyaltySessions.remove(dev); return ok(new JsonObject(), "You are signed out.");
            case "Messages/Count": return withCount(dev, new JsonObject());
            case "Messages/ListAndCount": return messageList(dev);
            case "Messages/Details": return messageDetails(dev, req);
            case "Messages/MarkAsOpened": case "Messages/Delete": return markMessages(dev, req);
            case "Configurations/Strings": return strings(req);
            case "Slides/Screen": return slidesScreen(dev, req.has("ScreenId") ? req.get("ScreenId").getAsInt() : 0);
            case "Slides/Home": case "Slides/ScheduleIds": return slidesScreen(dev, 0);
            case "ProcessScannedBarcode": return scanned(req);
            case "TrackAction": {
                String key = dev + "/" + num(req, "ActionType");
                trackedActions.merge(key, 1, Integer::sum);
                return ok(new JsonObject(), "");
            }
            case "Beacons/SubmitDetection":
                beaconDetections.computeIfAbsent(dev, k -> new java.util.concurrent.CopyOnWriteArrayList<String>())
                        .add(str(req, "ProximityUuid", "") + ":" + num(req, "Major") + ":" + num(req, "Minor"));
                return ok(new JsonObject(), "");
            case "Notifications/AndroidRegistrationIdSet":
                pushIds.put(dev, str(req, "AndroidRegistrationId", ""));
                return ok(new JsonObject(), "");
            case "Notifications/AndroidRegistrationIdClear":
                pushIds.remove(dev);
                return ok(new JsonObject(), "");
            case "Games/Authenticate": return gamesAuthenticate(req);
            case "Games/PopBubble/Init": return popBubbleInit(req);
            case "Games/PopBubble/Card": return popBubbleCard(req);
            default: return fail(4, "Unknown service " + p);
        }
    }

    private JsonObject init(JsonObject req) throws IOException {
        JsonObject config = data("config.json").getAsJsonObject();
        String dev = str(req, "DeviceId", "");
        if (dev.isEmpty() || dev.equals("0")) dev = String.valueOf(500000 + nextId.incrementAndGet());
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(dev, token);
        JsonObject langs = config.getAsJsonObject("Languages");
        String lang = str(req, "LanguageCode", "en");
        if (!langs.has(lang)) lang = "en";

        JsonObject p = config.getAsJsonObject("Init").deepCopy();
        p.addProperty("RequestToken", token);
        p.addProperty("DeviceId", dev);
        p.addProperty("AppliedLanguageCode", lang);
        p.addProperty("Action", String.valueOf(num(config, "Action")));
        p.addProperty("ActionMessage", str(config, "ActionMessage", ""));
        p.addProperty("ActionAppStoreLinkEnabled", config.has("ActionAppStoreLinkEnabled") && config.get("ActionAppStoreLinkEnabled").getAsBoolean());
        if (req.has("FavoritesList") && req.get("FavoritesList").isJsonArray() && !favourites.containsKey(dev)) {
            favourites.put(dev, ints(req.getAsJsonArray("FavoritesList")));
        }
        p.add("MessageCount", messageCount(dev));
        p.add("Slides", slides(0));
        JsonObject c = new JsonObject();
        c.add("Strings", stringsConfig(config, lang));
        c.add("Styles", group(config.getAsJsonObject("Styles"), false));
        JsonObject settings = config.getAsJsonObject("Settings").deepCopy();
        settings.getAsJsonObject("Data").add("Languages", languages(langs));
        c.add("Settings", group(settings, false));
        c.add("Fonts", group(config.getAsJsonObject("Fonts"), false));
        c.add("ExternalSettings", group(config.getAsJsonObject("ExternalSettings"), false));
        p.add("MobileAppConfigurations", c);
        return ok(p, "");
    }

    /** {"Version":v,"Data":{key:value}} -> [{Version, BrandId:0, Data:[{Keys:[key],Value}]}]; strings become labels. */
    private static JsonArray group(JsonObject g, boolean labels) {
        JsonArray data = new JsonArray();
        for (Map.Entry<String, JsonElement> e : g.getAsJsonObject("Data").entrySet()) {
            JsonObject d = new JsonObject();
            JsonArray keys = new JsonArray();
            keys.add(e.getKey());
            d.add("Keys", keys);
            JsonElement value = e.getValue();
            if (labels) {
                JsonObject label = new JsonObject();
                label.add("Text", value);
                value = label;
            }
            d.add("Value", value);
            data.add(d);
        }
        JsonObject cfg = new JsonObject();
        cfg.addProperty("Version", num(g, "Version"));
        cfg.addProperty("BrandId", 0);
        cfg.add("Data", data);
        JsonArray list = new JsonArray();
        list.add(cfg);
        return list;
    }

    private static JsonArray stringsConfig(JsonObject config, String lang) {
        JsonObject all = config.getAsJsonObject("Strings");
        JsonObject merged = all.getAsJsonObject("en").deepCopy();
        for (Map.Entry<String, JsonElement> e : all.getAsJsonObject(lang).entrySet()) merged.add(e.getKey(), e.getValue());
        JsonObject g = new JsonObject();
        g.addProperty("Version", num(config.getAsJsonObject("Languages").getAsJsonObject(lang), "TranslationVersionNumber"));
        g.add("Data", merged);
        return group(g, true);
    }

    private static JsonObject languages(JsonObject langs) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> e : langs.entrySet()) {
            JsonObject l = new JsonObject();
            l.addProperty("LanguageCode", e.getKey());
            l.add("LanguageCodeDisplayName", e.getValue().getAsJsonObject().get("Name"));
            l.addProperty("IsDefault", e.getKey().equals("en"));
            l.add("TranslationVersionNumber", e.getValue().getAsJsonObject().get("TranslationVersionNumber"));
            list.add(l);
        }
        JsonObject o = new JsonObject();
        o.addProperty("DefaultLanguage", "en");
        o.add("SupportedLanguages", list);
        return o;
    }

    private JsonObject strings(JsonObject req) throws IOException {
        JsonObject config = data("config.json").getAsJsonObject();
        String lang = str(req, "LanguageCode", "en");
        if (!config.getAsJsonObject("Languages").has(lang)) return fail(3, "Language " + lang + " is not supported.");
        JsonObject p = new JsonObject();
        p.add("Strings", stringsConfig(config, lang));
        return ok(p, "");
    }

    // ---------------------------------------------------------------- stations

    private JsonObject stationList(String dev, JsonObject req) throws IOException {
        int type = num(req, "RequestListType");
        int brand = num(req, "BrandId"), fuel = num(req, "AmenityFuelFilter");
        Set<Integer> amenities = req.has("AmenityFilter") && req.get("AmenityFilter").isJsonArray() ? ints(req.getAsJsonArray("AmenityFilter")) : new HashSet<Integer>();
        Set<Integer> only = null;
        if (type == 4) only = req.has("StationList") && req.get("StationList").isJsonArray() ? ints(req.getAsJsonArray("StationList")) : favourites.getOrDefault(dev, new HashSet<Integer>());
        if (type == 11) only = promotedStations();
        String text = type == 3 || type == 4 || type == 11 ? "" : str(req, "SearchString", "").trim().toLowerCase();
        double lat = dbl(req, "DeviceLatitude"), lon = dbl(req, "DeviceLongitude");

        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : data("stations.json").getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            if (only != null && !only.contains(num(s, "Id"))) continue;
            if (brand > 0 && num(s, "BrandId") != brand) continue;
            if (!amenities.isEmpty() && !ints(s.getAsJsonArray("FeatureIds")).containsAll(amenities)) continue;
            if (fuel > 0 && !hasPrice(s, fuel)) continue;
            String hay = (str(s, "Name", "") + " " + str(s, "Address", "") + " " + str(s, "City", "") + " " + str(s, "Zip", "")).toLowerCase();
            if (!text.isEmpty() && !hay.contains(text)) continue;
            found.add(s);
        }
        if (lat == 0 && lon == 0 && !found.isEmpty()) {
            lat = dbl(found.get(0), "Latitude");
            lon = dbl(found.get(0), "Longitude");
        }
        final double clat = lat, clon = lon;
        found.sort((a, b) -> Double.compare(distance(clat, clon, a), distance(clat, clon, b)));

        int page = Math.max(1, num(req, "PageNumber"));
        JsonArray stations = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) stations.add(station(dev, found.get(i), clat, clon));
        JsonObject p = new JsonObject();
        p.add("Stations", stations);
        JsonObject center = new JsonObject();
        center.addProperty("Latitude", clat);
        center.addProperty("Longitude", clon);
        center.addProperty("ZoomLevel", 12);
        p.add("Center", center);
        p.add("PriceDisclaimer", disclaimer());
        JsonObject group = new JsonObject();
        group.addProperty("FeatureGroupImage", "/Images/Amenities.png");
        group.addProperty("ImageHeight", 32);
        JsonArray map = new JsonArray();
        for (int id : amenityIds()) map.add(id);
        group.add("FeatureGroupMap", map);
        p.add("ImageFeatureGroup", group);
        JsonObject paging = new JsonObject();
        paging.addProperty("PageNumber", page);
        paging.addProperty("PageSize", PAGE_SIZE);
        paging.addProperty("MaxRecords", found.size());
        p.add("Paging", paging);
        return ok(p, found.isEmpty() ? "No stations match your search." : "");
    }

    /** The price type alone drops no station: a station shows whatever prices it posts, or none. */
    private static boolean hasPrice(JsonObject s, int fuel) {
        for (JsonElement e : s.getAsJsonArray("Prices")) if (e.getAsJsonArray().get(0).getAsInt() == fuel) return true;
        return false;
    }

    private List<Integer> amenityIds() throws IOException {
        List<Integer> ids = new ArrayList<Integer>();
        JsonObject groups = data("config.json").getAsJsonObject().getAsJsonObject("Init").getAsJsonObject("FilterGroups");
        for (JsonElement g : groups.getAsJsonArray("Amenities"))
            for (JsonElement f : g.getAsJsonObject().getAsJsonArray("Filters")) ids.add(num(f.getAsJsonObject(), "FeatureId"));
        return ids;
    }

    private Map<Integer, String> filterNames(String group) throws IOException {
        Map<Integer, String> names = new HashMap<Integer, String>();
        JsonObject g = data("config.json").getAsJsonObject().getAsJsonObject("Init").getAsJsonObject("FilterGroups").getAsJsonObject(group);
        for (JsonElement f : g.getAsJsonArray("Filters")) names.put(num(f.getAsJsonObject(), "FeatureId"), str(f.getAsJsonObject(), "DisplayName", ""));
        return names;
    }

    private static JsonArray disclaimer() {
        JsonArray a = new JsonArray();
        a.add("Prices are reported by the stations and may change without notice.");
        return a;
    }

    private JsonObject station(String dev, JsonObject s, double lat, double lon) throws IOException {
        JsonObject o = s.deepCopy();
        o.remove("Prices");
        o.remove("Colour");
        int id = num(s, "Id");
        o.addProperty("Distance", Math.round(distance(lat, lon, s) * 10) / 10.0);
        o.addProperty("IsFavourite", favourites.getOrDefault(dev, new HashSet<Integer>()).contains(id));
        Map<Integer, String> fuels = filterNames("FuelTypes");
        JsonArray prices = new JsonArray();
        JsonArray priceTypes = new JsonArray();
        Set<Integer> seen = new HashSet<Integer>();
        for (JsonElement e : s.getAsJsonArray("Prices")) {
            JsonArray pr = e.getAsJsonArray();
            JsonObject price = new JsonObject();
            price.addProperty("FuelType", pr.get(0).getAsInt());
            price.addProperty("PriceType", pr.get(1).getAsInt());
            price.addProperty("Price", pr.get(2).getAsDouble());
            price.addProperty("FuelName", fuels.get(pr.get(0).getAsInt()));
            price.addProperty("InCentsPerLiter", false);
            price.addProperty("SuperScriptAmount", "9");
            prices.add(price);
            if (seen.add(pr.get(1).getAsInt())) priceTypes.add(pr.get(1).getAsInt());
        }
        o.add("Prices", prices);
        o.add("PriceTypes", priceTypes);
        if (s.has("Menus")) {
            JsonArray menus = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("Menus")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                m.remove("Sections");
                m.remove("Items");
                m.addProperty("StationId", id);
                menus.add(m);
            }
            o.add("Menus", menus);
        }
        JsonObject photo = new JsonObject();
        photo.addProperty("Url", "/Images/Station/" + id + ".png");
        photo.addProperty("IsMain", true);
        JsonArray photos = new JsonArray();
        photos.add(photo);
        o.add("Photos", photos);
        return o;
    }

    /** Kilometres between the point and the station (haversine). */
    private static double distance(double lat, double lon, JsonObject s) {
        double la = Math.toRadians(dbl(s, "Latitude") - lat), lo = Math.toRadians(dbl(s, "Longitude") - lon);
        double h = Math.pow(Math.sin(la / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(dbl(s, "Latitude"))) * Math.pow(Math.sin(lo / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private JsonObject stationDetail(String dev, JsonObject req) throws IOException {
        int id = num(req, "StationId");
        for (JsonElement e : data("stations.json").getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            if (num(s, "Id") != id) continue;
            double lat = dbl(req, "DeviceLatitude"), lon = dbl(req, "DeviceLongitude");
            JsonObject p = station(dev, s, lat == 0 && lon == 0 ? dbl(s, "Latitude") : lat, lat == 0 && lon == 0 ? dbl(s, "Longitude") : lon);
            p.add("PriceDisclaimer", disclaimer());
            if (!p.has("Menus")) p.add("Menus", new JsonArray());
            return ok(p, "");
        }
        return fail(3, "The station could not be found.");
    }

    /** The content of the station's menu: its sections, or its items when it has none. */
    private JsonObject foodMenu(JsonObject req) throws IOException {
        for (JsonElement e : data("stations.json").getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            if (num(s, "Id") != num(req, "StationId") || !s.has("Menus")) continue;
            for (JsonElement m : s.getAsJsonArray("Menus")) {
                if (num(m.getAsJsonObject(), "MenuId") != num(req, "MenuId")) continue;
                JsonObject p = m.getAsJsonObject().deepCopy();
                p.addProperty("StationId", num(s, "Id"));
                return ok(p, "");
            }
        }
        return fail(3, "The menu could not be found.");
    }

    private JsonObject favourite(String dev, JsonObject req) {
        Set<Integer> set = favourites.computeIfAbsent(dev, k -> ConcurrentHashMap.newKeySet());
        for (String key : new String[] {"FavoritesList", "StationList"}) {
            if (req.has(key) && req.get(key).isJsonArray()) {
                set.clear();
                set.addAll(ints(req.getAsJsonArray(key)));
            }
        }
        if (req.has("StationId")) {
            boolean add = !req.has("Add") || req.get("Add").getAsBoolean();
            if (add) set.add(num(req, "StationId")); else set.remove(num(req, "StationId"));
        }
        JsonObject p = new JsonObject();
        JsonArray list = new JsonArray();
        for (int id : set) list.add(id);
        p.add("FavoritesList", list);
        return ok(p, "");
    }

    // ---------------------------------------------------------------- promotions and messages

    private Set<Integer> promotedStations() throws IOException {
        Set<Integer> ids = new HashSet<Integer>();
        for (JsonElement e : data("stations.json").getAsJsonArray())
            if (!promotionsFor(ints(new JsonArray()), num(e.getAsJsonObject(), "Id")).isEmpty()) ids.add(num(e.getAsJsonObject(), "Id"));
        return ids;
    }

    private List<JsonObject> promotionsFor(Set<Integer> stationIds, int station) throws IOException {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : data("promotions.json").getAsJsonArray()) {
            JsonObject pr = e.getAsJsonObject();
            Set<Integer> at = ints(pr.getAsJsonArray("StationIds"));
            if (station > 0 && !at.contains(station)) continue;
            if (!stationIds.isEmpty() && !at.isEmpty() && java.util.Collections.disjoint(at, stationIds)) continue;
            list.add(pr);
        }
        return list;
    }

    private JsonObject promotions(String dev, JsonObject req) throws IOException {
        Set<Integer> ids = req.has("StationIds") && req.get("StationIds").isJsonArray() ? ints(req.getAsJsonArray("StationIds")) : new HashSet<Integer>();
        JsonArray deals = new JsonArray(), coupons = new JsonArray();
        for (JsonObject pr : promotionsFor(ids, 0)) {
            JsonObject o = pr.deepCopy();
            boolean coupon = pr.has("CouponCode");
            o.remove("Colour");
            o.addProperty("PromoType", num(req, "PromoType"));
            o.addProperty("ImageUrl", "/Images/" + (coupon ? "Coupon/" : "Deal/") + num(pr, "PromotionId") + ".png");
            (coupon ? coupons : deals).add(o);
        }
        JsonObject p = new JsonObject();
        p.add("Deals", deals);
        p.add("Coupons", coupons);
        return withCount(dev, p);
    }

    private JsonObject messageCount(String dev) throws IOException {
        Set<String> read = readMessages.getOrDefault(dev, new HashSet<String>());
        int unread = 0;
        long latest = 1;
        for (JsonElement e : data("messages.json").getAsJsonArray()) {
            if (!read.contains(str(e.getAsJsonObject(), "CampaignGuid", ""))) unread++;
            latest = Math.max(latest, e.getAsJsonObject().get("Timestamp").getAsLong());
        }
        JsonObject c = new JsonObject();
        c.addProperty("TimestampTicks", latest + read.size());
        c.addProperty("UnreadMessageCount", unread);
        c.addProperty("NewPromotionCount", data("promotions.json").getAsJsonArray().size());
        return c;
    }

    private JsonObject withCount(String dev, JsonObject p) throws IOException {
        p.add("MessageCount", messageCount(dev));
        return ok(p, "");
    }

    private JsonObject messageList(String dev) throws IOException {
        Set<String> read = readMessages.getOrDefault(dev, new HashSet<String>());
        JsonArray list = new JsonArray();
        for (JsonElement e : data("messages.json").getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("IsOpened", read.contains(str(m, "CampaignGuid", "")));
            list.add(m);
        }
        JsonObject p = new JsonObject();
        p.add("Messages", list);
        return withCount(dev, p);
    }

    private JsonObject messageDetails(String dev, JsonObject req) throws IOException {
        String guid = str(req, "CampaignGuid", "");
        for (JsonElement e : data("messages.json").getAsJsonArray()) {
            if (!guid.equals(str(e.getAsJsonObject(), "CampaignGuid", ""))) continue;
            readMessages.computeIfAbsent(dev, k -> ConcurrentHashMap.newKeySet()).add(guid);
            JsonObject p = new JsonObject();
            p.add("Message", e);
            return withCount(dev, p);
        }
        return fail(3, "The message could not be found.");
    }

    private JsonObject markMessages(String dev, JsonObject req) throws IOException {
        Set<String> read = readMessages.computeIfAbsent(dev, k -> ConcurrentHashMap.newKeySet());
        if (req.has("CampaignGuids")) for (JsonElement e : req.getAsJsonArray("CampaignGuids")) read.add(e.getAsString());
        if (req.has("CampaignGuid")) read.add(str(req, "CampaignGuid", ""));
        return withCount(dev, new JsonObject());
    }

    // ---------------------------------------------------------------- slides

    private JsonObject slides(int screen) throws IOException {
        JsonObject d = data("slides.json").getAsJsonObject();
        JsonObject out = new JsonObject();
        out.add("SlideStyles", d.get("SlideStyles"));
        out.add("SlideTemplateIds", d.get("SlideTemplateIds"));
        JsonArray list = new JsonArray();
        JsonElement src = d.getAsJsonObject("Screens").get(String.valueOf(screen));
        for (JsonElement e : src == null ? new JsonArray() : src.getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            JsonObject slide = new JsonObject();
            slide.add("SlideScheduleId", s.get("SlideScheduleId"));
            slide.add("Dependencies", s.get("Dependencies"));
            JsonObject image = new JsonObject();
            image.addProperty("ItemType", 3);
            image.addProperty("ImageUrl", "/Images/Slide/" + num(s, "SlideScheduleId") + ".png");
            JsonObject label = new JsonObject();
            label.addProperty("ItemType", 4);
            label.add("Text", s.get("Title"));
            JsonArray items = new JsonArray();
            items.add(image);
            items.add(label);
            // The tappable part: a cell opens its section, its Url or its slide screen.
            JsonObject cell = new JsonObject();
            cell.addProperty("ItemType", 2);
            cell.add("AppSectionId", s.get("Section"));
            cell.add("Url", s.get("Url"));
            cell.add("SlideScreenId", s.get("SlideScreenId"));
            cell.add("SlideScreenTitle", s.get("SlideScreenTitle"));
            cell.add("Items", items);
            JsonArray cells = new JsonArray();
            cells.add(cell);
            JsonObject root = new JsonObject();
            root.addProperty("ItemType", 1);
            root.add("Items", cells);
            slide.add("RootLayout", root);
            list.add(slide);
        }
        out.add("Slides", list);
        return out;
    }

    private JsonObject slidesScreen(String dev, int id) throws IOException {
        if (!data("slides.json").getAsJsonObject().getAsJsonObject("Screens").has(String.valueOf(id))) return fail(3, "There is no slide screen " + id + ".");
        JsonObject p = new JsonObject();
        p.add("Slides", slides(id));
        return withCount(dev, p);
    }

    // ---------------------------------------------------------------- loyalty

    private JsonObject account(String member) throws IOException {
        for (JsonElement e : data("accounts.json").getAsJsonArray())
            if (str(e.getAsJsonObject(), "MemberNumber", "").equals(member)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject loyalty(String dev, JsonObject req, boolean login) throws IOException {
        String member = str(req, "MemberNumber", "");
        boolean session = member.isEmpty() || member.equals("-1");
        if (session) {
            if (login) return fail(3, "Please enter your card number.");
            if (!loyaltySessions.containsKey(dev)) return ok(new JsonObject(), "");
            member = loyaltySessions.get(dev);
        }
        JsonObject a = account(member);
        if (a == null || !session && !str(a, "Pin", "").equals(str(req, "PinNumber", ""))) {
            loyaltySessions.remove(dev);
            return fail(3, "The card number or PIN is not correct.");
        }
        if (!session && a.has("Password2") && !str(a, "Password2", "").equals(str(req, "Password2", ""))) return fail(3, "The second password is not correct.");
        loyaltySessions.put(dev, member);
        JsonObject details = new JsonObject();
        details.addProperty("MemberNumber", member);
        details.addProperty("Name", str(a, "Name", ""));
        details.addProperty("HasPerGallonDiscount", dbl(a, "PerGallonDiscount") > 0);
        details.addProperty("PerGallonDiscount", dbl(a, "PerGallonDiscount"));
        details.addProperty("HasPointsBalance", a.has("PointsBalance"));
        details.addProperty("PointsBalance", str(a, "PointsBalance", ""));
        details.add("AccountFields", rows(a, "Name", "MemberNumber", "PointsBalance"));
        JsonObject p = new JsonObject();
        p.add("AccountDetails", details);
        JsonArray transactions = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("Transactions")) {
            JsonObject t = new JsonObject();
            t.add("Title", e.getAsJsonObject().get("Title"));
            t.add("Rows", rows(e.getAsJsonObject(), "Date", "Amount"));
            transactions.add(t);
        }
        JsonObject tx = new JsonObject();
        tx.add("Transactions", transactions);
        p.add("TransactionsCollection", tx);
        JsonObject web = new JsonObject();
        web.addProperty("Title", "Account history");
        web.addProperty("Url", "/Loyalty/Account");
        web.addProperty("HttpMethod", 1);
        web.addProperty("ShowTitleBar", true);
        JsonArray webs = new JsonArray();
        webs.add(web);
        JsonObject wc = new JsonObject();
        wc.add("WebviewDescriptions", webs);
        p.add("WebviewDescriptionsCollection", wc);
        return ok(p, login ? "Welcome, " + str(a, "Name", member) + "." : "");
    }

    /** One Row {Fields:[{Name,Value}]} per key of the object. */
    private static JsonArray rows(JsonObject o, String... keys) {
        JsonArray rows = new JsonArray();
        for (String k : keys) {
            JsonObject f = new JsonObject();
            f.addProperty("Name", k);
            f.addProperty("Value", str(o, k, ""));
            JsonArray fields = new JsonArray();
            fields.add(f);
            JsonObject row = new JsonObject();
            row.add("Fields", fields);
            rows.add(row);
        }
        return rows;
    }

    private JsonObject scanned(JsonObject req) throws IOException {
        String code = str(req, "ScannedBarcodeCode", "").trim();
        JsonObject games = data("games.json").getAsJsonObject();
        JsonObject user = gameUsers.get(num(req, "GameUserId"));
        if (games.getAsJsonObject("CreditCodes").has(code)) {
            if (user == null) return fail(3, "Sign in to the games to redeem this code.");
            return ok(new JsonObject(), redeem(user, games, code));
        }
        for (JsonElement e : data("promotions.json").getAsJsonArray())
            if (code.equals(str(e.getAsJsonObject(), "CouponCode", ""))) return ok(new JsonObject(), "Coupon: " + str(e.getAsJsonObject(), "Title", ""));
        return fail(3, "This code (" + str(req, "ScannedBarcodeType", "?") + ") is not recognised.");
    }

    // ---------------------------------------------------------------- games

    private JsonObject gamesAuthenticate(JsonObject req) throws IOException {
        String name = str(req, "Username", ""), password = str(req, "Password", "");
        int type = num(req, "LoginType");
        if (name.isEmpty() || password.isEmpty()) return fail(3, "Please sign in first.");
        if (type == 1 || type == 5 || type == 6) {
            JsonObject a = account(name);
            if (a == null || !(str(a, "Pin", "").equals(password) || password.length() > 16)) return fail(3, "Your rewards card could not be verified.");
        } else if (type == 2 && !password.equals("pass")) {
            return fail(3, "Wrong test password.");
        }
        String key = type + ":" + name;
        boolean known = gameUserIds.containsKey(key);
        int id = gameUserIds.computeIfAbsent(key, k -> nextId.incrementAndGet());
        user(id, data("games.json").getAsJsonObject()).addProperty("Name", name);
        JsonObject p = new JsonObject();
        p.addProperty("GameUserId", id);
        return ok(p, known ? "Welcome back!" : "Welcome! You have been given free credits.");
    }

    private JsonObject user(int id, JsonObject games) {
        return gameUsers.computeIfAbsent(id, k -> {
            JsonObject u = new JsonObject();
            u.addProperty("Credits", num(games, "StartCredits"));
            u.addProperty("CardsPlayed", 0);
            u.addProperty("CreditsWon", 0);
            u.addProperty("PrizesWon", 0);
            u.addProperty("TermsVersion", 0);
            return u;
        });
    }

    private JsonObject popBubbleInit(JsonObject req) throws IOException {
        JsonObject games = data("games.json").getAsJsonObject();
        int id = num(req, "GameUserId");
        if (!gameUsers.containsKey(id)) return fail(3, "Please sign in to play.");
        JsonObject u = user(id, games);
        int width = Math.max(16, num(req, "PrizeImageWidth"));
        JsonArray prizes = new JsonArray();
        for (JsonElement e : games.getAsJsonArray("Prizes")) {
            JsonObject pr = e.getAsJsonObject().deepCopy();
            pr.remove("Colour");
            pr.addProperty("PrizeImageUrl", "/Images/Prize/" + num(pr, "Slot") + ".png?width=" + width);
            pr.addProperty("PromoImageUrl", "/Images/PrizePromo/" + num(pr, "Slot") + ".png");
            prizes.add(pr);
        }
        JsonObject p = new JsonObject();
        p.addProperty("BaseCredits", num(u, "Credits"));
        p.addProperty("PrizeSetId", num(games, "PrizeSetId"));
        p.add("Prizes", prizes);
        p.addProperty("HelpWebViewUrl", "/Help.ashx");
        p.addProperty("TermsAndConditionsWebViewUrl", "/TermsAndConditions.ashx");
        p.addProperty("TermsAndConditionsVersion", num(games, "TermsVersion"));
        p.addProperty("TermsAndConditionsStatus", num(u, "TermsVersion") == num(games, "TermsVersion") ? 2 : 1);
        return ok(p, "");
    }

    private JsonObject popBubbleCard(JsonObject req) throws IOException {
        JsonObject games = data("games.json").getAsJsonObject();
        int id = num(req, "GameUserId");
        if (!gameUsers.containsKey(id)) return fail(3, "Please sign in to play.");
        JsonObject u = user(id, games);
        int cost = num(games, "CardCost"), credits = num(u, "Credits");
        JsonObject p = new JsonObject();
        if (num(req, "PrizeSetId") != num(games, "PrizeSetId") || credits < cost) {
            p.addProperty("PlayOutcome", 3);
            p.addProperty("PlayOutcomeMessageTitle", "Cannot play");
            p.addProperty("PlayOutcomeMessage", credits < cost ? "You need " + cost + " credits to play." : "The prizes have changed. Please restart the game.");
            return ok(p, "");
        }
        int slot = 0, award = 0;
        JsonArray prizes = games.getAsJsonArray("Prizes");
        if (random.nextDouble() < dbl(games, "PrizeChance")) slot = num(prizes.get(random.nextInt(prizes.size())).getAsJsonObject(), "Slot");
        else if (random.nextDouble() < dbl(games, "WinChance")) {
            JsonArray wins = games.getAsJsonArray("CreditWins");
            award = wins.get(random.nextInt(wins.size())).getAsInt();
        }
        credits = credits - cost + award;
        u.addProperty("Credits", credits);
        u.addProperty("CardsPlayed", num(u, "CardsPlayed") + 1);
        u.addProperty("CreditsWon", num(u, "CreditsWon") + award);
        u.addProperty("PrizesWon", num(u, "PrizesWon") + (slot > 0 ? 1 : 0));
        p.addProperty("PlayOutcome", slot > 0 ? 2 : 1);
        p.addProperty("AwardedCredits", award);
        p.addProperty("AwardedPrizeSlot", slot);
        p.addProperty("Credits", credits);
        p.addProperty("PrizeSlot", slot);
        p.addProperty("NumberOfPops", 3);
        p.addProperty("AskForLeaderBoardName", award > 0 && !u.has("LeaderName"));
        // Nine bubbles in reveal order: a win fills the first three; the losing ones never show three alike.
        List<Integer> others = new ArrayList<Integer>();
        for (JsonElement e : games.getAsJsonArray("CreditWins")) if (e.getAsInt() != award) others.add(e.getAsInt());
        boolean won = award > 0 || slot > 0;
        JsonArray bubbles = new JsonArray();
        for (int i = 0; i < 9; i++) {
            JsonObject b = new JsonObject();
            int j = won ? i - 3 : i;
            boolean win = won && i < 3;
            b.addProperty("Credits", win ? award : j < 3 ? 0 : others.get((j - 3) / 2 % others.size()));
            b.addProperty("PrizeSlot", win ? slot : j < 3 ? 1 + j % prizes.size() : 0);
            bubbles.add(b);
        }
        p.add("Bubbles", bubbles);
        return ok(p, "");
    }

    private String redeem(JsonObject user, JsonObject games, String code) {
        Set<String> used = new HashSet<String>(java.util.Arrays.asList(str(user, "UsedCodes", "").split(",")));
        if (used.contains(code)) return "This code has already been used.";
        int add = games.getAsJsonObject("CreditCodes").get(code).getAsInt();
        user.addProperty("Credits", num(user, "Credits") + add);
        user.addProperty("UsedCodes", str(user, "UsedCodes", "") + "," + code);
        return "You earned " + add + " credits.";
    }

    // ---------------------------------------------------------------- legacy loader endpoints (flat JSON)

    private JsonObject legacy(HttpExchange ex, String path, String body) throws IOException {
        Map<String, String> in = query(ex.getRequestURI().getRawQuery());
        JsonObject jsonBody = null;
        if (body.trim().startsWith("{")) {
            jsonBody = JsonParser.parseString(body).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : jsonBody.entrySet()) in.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        } else {
            in.putAll(query(body));
        }
        JsonObject out = new JsonObject();
        if (ex.getRequestMethod().equals("POST") && !signed(ex, deviceOf(ex, jsonBody == null ? new JsonObject() : jsonBody), body)) {
            out.addProperty("ErrorCode", 5);
            return out;
        }
        JsonObject games = data("games.json").getAsJsonObject();
        String id = in.containsKey("GameUserId") ? in.get("GameUserId") : in.getOrDefault("UserId", "-1");
        JsonObject u = gameUsers.get((int) Double.parseDouble(id.isEmpty() ? "-1" : id));
        String p = path.startsWith(API) ? path.substring(API.length()) : path;
        if (p.startsWith("Games/") && !p.endsWith("PrizeAndCreditLegend") && !p.equals("Games/ActivePrizes") && !p.equals("Games/LeaderBoard") && u == null) {
            out.addProperty("ErrorCode", 3);
            dialog(out, "Games", "Please sign in to play.");
            return out;
        }
        switch (p) {
            case "Games/VegasEffect/PrizeAndCreditLegend": case "Games/PopBubble/PrizeAndCreditLegend": case "Games/ActivePrizes": {
                JsonArray list = new JsonArray();
                for (JsonElement e : games.getAsJsonArray("Prizes")) {
                    JsonObject pr = e.getAsJsonObject().deepCopy();
                    pr.remove("Colour");
                    pr.addProperty("PrizeImageUrl", "/Images/Prize/" + num(pr, "Slot") + ".png");
                    pr.addProperty("PromoImageUrl", "/Images/PrizePromo/" + num(pr, "Slot") + ".png");
                    pr.addProperty("EndDateString", "12/31/2030");
                    pr.addProperty("Bet1Credits", num(games, "CardCost"));
                    pr.addProperty("Bet2Credits", 2 * num(games, "CardCost"));
                    list.add(pr);
                }
                out.add("Prizes", list);
                break;
            }
            case "Games/HomeScreen": case "Games/VegasEffect/Init":
                out.addProperty("Credits", num(u, "Credits"));
                out.addProperty("Bet1Credits", num(games, "CardCost"));
                out.addProperty("Bet2Credits", 2 * num(games, "CardCost"));
                out.add("Reels", games.get("Reels"));
                out.addProperty("TermsAndConditionsStatus", num(u, "TermsVersion") == num(games, "TermsVersion") ? 2 : 1);
                break;
            case "Games/VegasEffect/Spin": {
                int bet = Math.max(1, Math.min(2, (int) Double.parseDouble(in.getOrDefault("Bet", "1"))));
                int cost = bet * num(games, "CardCost");
                if (num(u, "Credits") < cost) {
                    out.addProperty("ErrorCode", 3);
                    dialog(out, "Spin", "You need " + cost + " credits to spin.");
                    break;
                }
                JsonArray reels = games.getAsJsonArray("Reels"), shown = new JsonArray();
                boolean win = random.nextDouble() < dbl(games, "WinChance");
                int first = random.nextInt(reels.size());
                for (int i = 0; i < 3; i++) shown.add(reels.get(win ? first : (first + i) % reels.size()));
                int award = win ? cost * (2 + first) : 0;
                u.addProperty("Credits", num(u, "Credits") - cost + award);
                u.addProperty("CardsPlayed", num(u, "CardsPlayed") + 1);
                u.addProperty("CreditsWon", num(u, "CreditsWon") + award);
                out.add("Reels", shown);
                out.addProperty("AwardedCredits", award);
                out.addProperty("Credits", num(u, "Credits"));
                break;
            }
            case "Games/UserStatistics":
                for (String k : new String[] {"Credits", "CardsPlayed", "CreditsWon", "PrizesWon"}) out.addProperty(k, num(u, k));
                break;
            case "Games/LeaderBoard": {
                List<JsonObject> all = new ArrayList<JsonObject>(gameUsers.values());
                all.sort((a, b) -> num(b, "CreditsWon") - num(a, "CreditsWon"));
                JsonArray leaders = new JsonArray();
                for (int i = 0; i < Math.min(10, all.size()); i++) {
                    JsonObject l = new JsonObject();
                    l.addProperty("Rank", i + 1);
                    l.addProperty("Name", str(all.get(i), "LeaderName", "Player"));
                    l.addProperty("CreditsWon", num(all.get(i), "CreditsWon"));
                    leaders.add(l);
                }
                out.add("Leaders", leaders);
                break;
            }
            case "Games/SetLeaderBoardName":
                u.addProperty("LeaderName", in.getOrDefault("Name", "Player"));
                break;
            case "Games/AgreeToTermsAndConditions":
                u.addProperty("TermsVersion", num(games, "TermsVersion"));
                break;
            case "Games/RedeemCreditCode": {
                String code = in.getOrDefault("Code", "").trim().toUpperCase();
                if (!games.getAsJsonObject("CreditCodes").has(code)) {
                    out.addProperty("ErrorCode", 3);
                    dialog(out, "Code", "This code is not valid.");
                } else {
                    dialog(out, "Code", redeem(u, games, code));
                    out.addProperty("Credits", num(u, "Credits"));
                }
                break;
            }
            case "/sdservices/MobileAutoComplete.ashx": {
                String t = in.getOrDefault("text", in.getOrDefault("q", "")).toLowerCase();
                JsonArray hits = new JsonArray();
                for (JsonElement e : data("stations.json").getAsJsonArray())
                    for (String k : new String[] {"City", "Zip", "Name"})
                        if (!t.isEmpty() && str(e.getAsJsonObject(), k, "").toLowerCase().startsWith(t) && !hits.contains(e.getAsJsonObject().get(k))) hits.add(e.getAsJsonObject().get(k));
                out.add("Results", hits);
                break;
            }
            default:
                out.addProperty("ErrorCode", 4);
                dialog(out, "Error", "Unknown service " + path);
                return out;
        }
        if (!out.has("ErrorCode")) out.addProperty("ErrorCode", 0);
        out.addProperty("ResponseCode", num(out, "ErrorCode") == 0 ? 1 : 0);
        return out;
    }

    private static void dialog(JsonObject out, String title, String text) {
        JsonObject d = new JsonObject();
        d.addProperty("Title", title);
        d.addProperty("Text", text);
        d.addProperty("YesText", "OK");
        d.addProperty("NoText", "");
        out.add("Dialog", d);
        out.addProperty("Message", text);
    }

    // ---------------------------------------------------------------- pages and images

    private String page(String path, Map<String, String> q) throws IOException {
        if (path.equals("/Games/SocialNetworkLogin.ashx"))
            return "<html><body><h2>Sign in to play</h2><p><a href=\"?SocialNetworkId=1\">Network 1</a></p><p><a href=\"?SocialNetworkId=2\">Network 2</a></p>"
                    + "<p><a href=\"?NoThanks=1\">No thanks</a></p></body></html>";
        String title = path.contains("Terms") ? "Terms and conditions" : path.contains("Help") ? "Help" : path.contains("Feedback") ? "Feedback" : path.contains("CheckIn") ? "Check in" : "Rewards";
        String station = "";
        for (JsonElement e : data("stations.json").getAsJsonArray())
            if (String.valueOf(num(e.getAsJsonObject(), "Id")).equals(q.get("StationId"))) station = "<p>" + str(e.getAsJsonObject(), "Name", "") + ", " + str(e.getAsJsonObject(), "Address", "") + "</p>";
        return "<html><body><h2>" + title + "</h2>" + station + "<p>Page " + path + " of the stand-in service.</p></body></html>";
    }

    /** The page of the account whose card, PIN and second password are posted: its details and history. */
    private String accountPage(String body) throws IOException {
        JsonObject req = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        JsonObject a = account(str(req, "MemberNumber", ""));
        if (a == null || !str(a, "Pin", "").equals(str(req, "PinNumber", "")) || a.has("Password2") && !str(a, "Password2", "").equals(str(req, "Password2", "")))
            return "<html><body><h2>Account</h2><p>Sign in with your rewards card to see your account.</p></body></html>";
        StringBuilder h = new StringBuilder("<html><body><h2>" + str(a, "Name", "") + "</h2><p>Card " + str(a, "MemberNumber", "") + "</p>");
        if (a.has("PointsBalance")) h.append("<p>Points: ").append(str(a, "PointsBalance", "")).append("</p>");
        if (dbl(a, "PerGallonDiscount") > 0) h.append(String.format("<p>Discount: $%.2f per gallon</p>", dbl(a, "PerGallonDiscount")));
        h.append("<h3>History</h3><table>");
        for (JsonElement e : a.getAsJsonArray("Transactions")) {
            JsonObject t = e.getAsJsonObject();
            h.append("<tr><td>").append(str(t, "Date", "")).append("</td><td>").append(str(t, "Title", "")).append("</td><td>$").append(str(t, "Amount", "")).append("</td></tr>");
        }
        if (a.getAsJsonArray("Transactions").size() == 0) h.append("<tr><td>No purchases yet.</td></tr>");
        return h.append("</table></body></html>").toString();
    }

    private byte[] image(String path, Map<String, String> q) throws IOException {
        int h = Integer.parseInt(q.getOrDefault("height", "0")), w = Integer.parseInt(q.getOrDefault("width", "0"));
        String[] parts = path.replace(".png", "").split("/");
        BufferedImage img;
        if (path.startsWith("/Images/Amenities")) {
            List<Integer> ids = amenityIds();
            h = h > 0 ? h : 32;
            img = new BufferedImage(h * ids.size(), h, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < ids.size(); i++) fill(img, i * h, h, Color.getHSBColor(i / (float) ids.size(), 0.6f, 0.8f));
        } else {
            boolean icon = path.startsWith("/Images/Icon/");
            w = w > 0 ? w : icon ? 32 : 240;
            h = h > 0 ? h : icon ? w : w * 2 / 3;
            img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            fill(img, 0, w, colour(parts.length > 3 ? parts[2] : "", parts[parts.length - 1]));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void fill(BufferedImage img, int x0, int width, Color c) {
        for (int x = x0; x < x0 + width; x++)
            for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, c.getRGB());
    }

    /** The colour the data gives the station, promotion or prize, else one derived from the name. */
    private Color colour(String kind, String id) throws IOException {
        JsonArray list = kind.equals("Station") ? data("stations.json").getAsJsonArray() : kind.equals("Deal") || kind.equals("Coupon") ? data("promotions.json").getAsJsonArray()
                : kind.startsWith("Prize") ? data("games.json").getAsJsonObject().getAsJsonArray("Prizes") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (id.equals(String.valueOf(num(o, o.has("Slot") ? "Slot" : o.has("PromotionId") ? "PromotionId" : "Id")))) return new Color(Integer.parseInt(str(o, "Colour", "888888"), 16));
        }
        return Color.getHSBColor(((kind + id).hashCode() & 0xff) / 255f, 0.5f, 0.85f);
    }

    // ---------------------------------------------------------------- small helpers

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            try {
                if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return m;
    }

    private static String str(JsonObject o, String key, String def) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    private static int num(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? (int) o.get(key).getAsDouble() : 0;
    }

    private static double dbl(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    private static Set<Integer> ints(JsonArray a) {
        Set<Integer> s = new HashSet<Integer>();
        for (JsonElement e : a) s.add(e.getAsInt());
        return s;
    }
}
