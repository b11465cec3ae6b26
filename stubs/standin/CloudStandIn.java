// Stands in for the vendor's cloud (open API, data API) and its sign-in service, plus the MQTT
// broker its app-info reply names. Plain HTTP and TCP on 127.0.0.1, everything held in memory.
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.IConfig;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudStandIn {
    /** Header names the SDK's HTTP layer puts the app key and secret under. */
    public static final String HEADER_APP_KEY = "x-app-key";
    public static final String HEADER_APP_SECRET = "x-app-secret";

    private static final String API = "/api/v1/";
    private static final long TOKEN_LIFE_S = 3600;
    /** ISO-8601 in UTC with milliseconds, e.g. 2024-05-01T10:00:00.123Z. */
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** Data collections on the data API and their sync entity codes. */
    private static final Map<String, Integer> ENTITY = Map.of(
            "device", 1, "group", 2, "location", 3, "schedule", 5, "groupmember", 9,
            "smart", 11, "smarttrigger", 12, "smartcmd", 13, "linking", 20);
    private static final int ENTITY_USER_EXTRA = 10;
    /** Each collection's name in the events the SDK gets: E + this + C, U or D. */
    private static final Map<String, String> EVENT = Map.of(
            "device", "D", "group", "G", "location", "L", "schedule", "SC", "groupmember", "MG",
            "smart", "SM", "smarttrigger", "STE", "smartcmd", "SMC", "linking", "LIE");
    /** Element id of a whole home in commands; no device or group gets it. */
    private static final int HOME_ELEMENT = 49152;
    /** MQTT host prefix; also the user's endpoint and the first part of the SDK's topics. */
    private static final String MQTT_ENDPOINT = "127";

    private final SecureRandom random = new SecureRandom();
    private final String partnerId;
    private final String authApiKey;
    private final Map<String, String> apps = new HashMap<>();
    private final Map<String, User> usersByName = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Map<String, Token> loginTokens = new HashMap<>();
    private final List<JSONObject> products = new ArrayList<>();
    /** productId -> latest firmware version, as the firmware path answers */
    private final Map<String, String> latestFirmware = new HashMap<>();
    /** The IR remote library: {"uuid","mfr","rid","type","keys":{"<key>":"<hex data>"}} each */
    private final List<JSONObject> irLibrary = new ArrayList<>();
    /** Tokens the voice assistant's home graph gives out (/ga/homegraph) */
    private final Map<String, Token> assistantTokens = new HashMap<>();

    private HttpServer http;
    private ExecutorService executor;
    private Server broker;
    private int mqttPort;

    private static final class User {
        final String userId = UUID.randomUUID().toString();
        final String username;
        String password;
        /** Pending sign-up verification or password reset code, as a mail would carry it. */
        String code;
        /** collection name -> uuid -> record, in insertion order */
        final Map<String, Map<String, JSONObject>> records = new HashMap<>();
        /** "entity:entityId" -> syncinfo row */
        final Map<String, JSONObject> sync = new LinkedHashMap<>();
        JSONObject extraInfo;
        /** Last device eid or group element id given out; both come from this one counter. */
        int lastElementId;
        /** Last smart id (smid) given out. */
        int lastSmartId;
        /** device uuid -> the state body last posted to state/update */
        final Map<String, JSONObject> states = new HashMap<>();
        /** vendor (e.g. "ezviz") -> the user's account info there: expireTime, accessToken, accountId, appKey */
        final Map<String, JSONObject> vendorInfo = new HashMap<>();

        User(String username, String password) {
            this.username = username;
            this.password = password;
        }

        Map<String, JSONObject> coll(String name) {
            return records.computeIfAbsent(name, k -> new LinkedHashMap<>());
        }
    }

    private record Token(String userId, long expiresAtMs) {
    }

    private record Reply(int status, String body) {
    }

    /** A cloud configuration kept under a code until it expires. */
    private record CloudCode(String userId, JSONObject config, String verifyId, long expiresAtMs) {
    }

    /** upper-cased code -> what cloudconfig/generate kept */
    private final Map<String, CloudCode> cloudCodes = new HashMap<>();
    /** phone (a username) -> the partner OTP sent to it */
    private final Map<String, String> otps = new HashMap<>();

    /** @param partnerId the partner this cloud serves, named in baseinfo and appinfo replies */
    public CloudStandIn(String partnerId) {
        this.partnerId = partnerId;
        this.authApiKey = randomHex(16);
    }

    /** Registers an app key and its secret; baseinfo answers 403 for any other pair. */
    public synchronized CloudStandIn addApp(String appKey, String appSecret) {
        apps.put(appKey, appSecret);
        return this;
    }

    public synchronized void start() throws IOException {
        mqttPort = freePort();
        Properties props = new Properties();
        props.setProperty(IConfig.HOST_PROPERTY_NAME, "127.0.0.1");
        props.setProperty(IConfig.PORT_PROPERTY_NAME, Integer.toString(mqttPort));
        props.setProperty(IConfig.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
        props.setProperty(IConfig.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
        props.setProperty(IConfig.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        props.setProperty(IConfig.ENABLE_TELEMETRY_NAME, "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(props));

        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-standin");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
        if (broker != null) {
            broker.stopServer();
            broker = null;
        }
    }

    /** e.g. http://127.0.0.1:P, the value for the system property cloud.url */
    public synchronized String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** e.g. tcp://127.0.0.1:Q, the embedded broker */
    public synchronized String mqttUrl() {
        return "tcp://127.0.0.1:" + mqttPort;
    }

    /** The pending sign-up verification or reset code of the user, or null. */
    public synchronized String lastResetCode(String username) {
        User u = usersByName.get(username);
        return u != null ? u.code : null;
    }

    /** A login token for the user, as a partner service would hand out for a custom-token sign-in. */
    public synchronized String issueLoginToken(String username) {
        User u = usersByName.get(username);
        return u != null ? newToken(loginTokens, u) : null;
    }

    /** The partner OTP last sent to the phone, as its text message would carry it, or null. */
    public synchronized String lastOtp(String phone) {
        return otps.get(phone);
    }

    /** Adds a product model (JSON object) to the catalogue that projectproduct/list answers. */
    public synchronized void addProductModel(String json) {
        products.add(new JSONObject(json));
    }

    /**
     * Stores a record of a collection (e.g. "device", "location") for the user as an add would,
     * ids assigned, with its sync row but no event: the next sign-in sync pulls it. Returns a copy.
     */
    public synchronized JSONObject putRecord(String username, String kind, String json) {
        User u = usersByName.get(username);
        return new JSONObject(store(u, kind, new JSONObject(json)).toString());
    }

    /**
     * Plays a device that joins the cloud with a code from cloudconfig/generate: adds it, as
     * device/add would, to the home (and room and label) of the code's config with desc = the code,
     * and publishes EDC. Returns the stored device, or null for an unknown or expired code.
     */
    public synchronized JSONObject joinWithCode(String code, String deviceJson) {
        CloudCode c = cloudCode(code);
        if (c == null) {
            return null;
        }
        JSONObject d = new JSONObject(deviceJson).put("desc", code)
                .put("locationId", c.config().optString("locationId"))
                .put("label", c.config().optString("deviceLabel", new JSONObject(deviceJson).optString("label")))
                .put("groupId", c.config().optString("deviceGroupId", null));
        User u = usersById.get(c.userId());
        return new JSONObject(publish(u, "device", "C", store(u, "device", d), "").toString());
    }

    private CloudCode cloudCode(String code) {
        CloudCode c = code == null ? null : cloudCodes.get(code.toUpperCase());
        return c != null && c.expiresAtMs() >= System.currentTimeMillis() ? c : null;
    }

    /**
     * Plays another app's change to a record of the user: merges the fields of json into it (new
     * updatedAt) or, with json null, removes it. Its sync row follows; its event (fromid
     * "other-app") is published only when event is set. Returns a copy, or null for no such record.
     */
    public synchronized JSONObject changeRecord(String username, String kind, String uuid, String json, boolean event) {
        User u = usersByName.get(username);
        JSONObject r = json == null ? u.coll(kind).remove(uuid) : u.coll(kind).get(uuid);
        if (r == null) {
            return null;
        }
        if (json == null) {
            u.sync.remove(ENTITY.get(kind) + ":" + uuid);
        } else {
            JSONObject b = new JSONObject(json);
            for (String key : b.keySet()) {
                r.put(key, b.get(key));
            }
            r.put("updatedAt", now());
            touchSync(u, ENTITY.get(kind), uuid, r.getString("updatedAt"));
        }
        if (event) {
            publish(u, kind, json == null ? "D" : "U", r, "other-app");
        }
        return new JSONObject(r.toString());
    }

    /** The state body last posted to state/update for the user's device, or null. */
    public synchronized JSONObject deviceState(String username, String uuid) {
        return usersByName.get(username).states.get(uuid);
    }

    /** Sets the latest firmware version the firmware path answers for a product. */
    public synchronized void setLatestFirmware(String productId, String version) {
        latestFirmware.put(productId, version);
    }

    /** Sets the user's account info at a camera vendor (JSON: expireTime ms, accessToken, accountId, appKey). */
    public synchronized void setVendorInfo(String username, String vendor, String infoJson) {
        usersByName.get(username).vendorInfo.put(vendor, new JSONObject(infoJson));
    }

    /** Adds a remote to the IR library: its key codes as {"<key>":"<hex data>"}. Returns its uuid. */
    public synchronized String addIrLibrary(int mfr, int rid, int type, String keysJson) {
        String uuid = UUID.randomUUID().toString();
        irLibrary.add(new JSONObject().put("uuid", uuid).put("mfr", mfr).put("rid", rid).put("type", type)
                .put("keys", new JSONObject(keysJson)));
        return uuid;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            Object body = readBody(ex);
            synchronized (this) {
                reply = path.startsWith(API)
                        ? route(ex.getRequestMethod(), path.substring(API.length()), query, ex.getRequestHeaders(), body)
                        : path.equals("/api/cloudconfig/getVerLatestName") ? latestFirmware(obj(body))
                        : path.equals("/ga/homegraph") ? homegraphToken(ex.getRequestHeaders())
                        : path.startsWith("/v1/agentUsers/") && ex.getRequestMethod().equals("DELETE")
                                ? deleteAgentUser(ex.getRequestHeaders(), path.substring("/v1/agentUsers/".length()))
                        : error(404, "no such path " + path);
            }
        } catch (Exception e) {
            reply = error(400, String.valueOf(e.getMessage()));
        }
        byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status(), bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Object readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String s = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            return s.isEmpty() ? null : new JSONTokener(s).nextValue();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private Reply route(String method, String path, Map<String, String> query, Headers h, Object body) {
        switch (path) {
            case "appsdk/get/baseinfo":
                return baseInfo(h);
            case "authen/signup":
                return signUp(h, obj(body));
            case "authen/signin":
                return signIn(h, obj(body));
            case "authen/exchangetoken":
                return exchangeToken(h);
            case "authen/sendemail_reset":
                return sendReset(h, obj(body));
            case "authen/verify":
                return verify(h, obj(body));
            case "cloudconfig/get": {
                CloudCode c = cloudCode(obj(body).optString("code"));
                return c != null ? ok(new JSONObject().put("config", c.config())) : error(404, "no such code");
            }
            case "client/get-otp":
                return requestOtp(obj(body));
            case "client/verify-otp":
                return verifyOtp(obj(body));
            default:
                break;
        }
        User u = bearer(h);
        if (u == null) {
            return error(401, "unknown or expired token");
        }
        if (path.startsWith("irremote/")) {
            return irRemote(u, path.split("/"), body);
        }
        if (path.startsWith("linking/refreshtoken/")) {
            return refreshLinking(u, path.substring("linking/refreshtoken/".length()));
        }
        switch (path) {
            case "appsdk/get/appinfo":
                return knownApp(h) ? appInfo(u) : error(403, "unknown app key");
            case "authen/token/custom":
                return ok(new JSONObject().put("token", newToken(loginTokens, u)));
            case "cloudconfig/generate": {
                JSONObject b = obj(body);
                String code = newCode();
                cloudCodes.put(code, new CloudCode(u.userId, b.getJSONObject("config"), b.optString("verifyId"),
                        System.currentTimeMillis() + b.optLong("expireIn", 60) * 1000));
                return ok(new JSONObject().put("code", code));
            }
            case "syncinfo/get":
                return ok(new JSONArray(u.sync.values()));
            case "syncinfo/recheck": {
                // answers the rows of the list the cloud still has
                JSONArray still = new JSONArray();
                for (Object o : body instanceof JSONArray list ? list : new JSONArray()) {
                    JSONObject row = u.sync.get(((JSONObject) o).optInt("entity") + ":" + ((JSONObject) o).optString("entityId"));
                    if (row != null) {
                        still.put(row);
                    }
                }
                return ok(still);
            }
            case "user/extrainfo":
                return ok(u.extraInfo);
            case "user/extrainfo/ezviz": {
                JSONObject info = u.vendorInfo.get("ezviz");
                return info != null ? ok(new JSONObject().put("info", info)) : error(404, "no ezviz account");
            }
            case "user/extrainfo/remove":
                u.extraInfo.getJSONObject("extraInfo").remove(obj(body).optString("key"));
                u.extraInfo.put("updatedAt", now());
                touchSync(u, ENTITY_USER_EXTRA, u.userId, u.extraInfo.getString("updatedAt"));
                return ok(u.extraInfo);
            case "device/addezviz":
                return addEzviz(u, obj(body), query.get("fromid"));
            case "device/addir":
                return addIr(u, obj(body), query.get("fromid"));
            case "linking/add/oauth/authcode":
                return addLinking(u, obj(body), query.get("fromid"));
            case "linking/spotify/sync-credentials":
                return syncCredentials(u, obj(body));
            case "location/getmeshaddr": {
                // the address after the highest one the home's devices use (srcAddr, elementIds)
                String home = obj(body).optString("uuidLoc");
                if (!u.coll("location").containsKey(home)) return error(404, "location not found");
                int last = 0;
                for (JSONObject d : u.coll("device").values()) {
                    if (!home.equals(d.optString("locationId"))) continue;
                    last = Math.max(last, d.optInt("srcAddr"));
                    JSONArray elements = d.optJSONArray("elementIds");
                    for (int i = 0; elements != null && i < elements.length(); i++) last = Math.max(last, elements.optInt(i));
                }
                return ok(new JSONObject().put("meshAddr", last + 1));
            }
            case "projectproduct/list":
            case "projectproduct/list/development":
                return ok(new JSONArray(products));
            default:
                if (path.startsWith("state/update/")) {
                    // state/update/<home>/<device uuid>
                    u.states.put(path.split("/")[3], obj(body));
                    return ok(new JSONObject());
                }
                return collection(u, method, path.split("/"), query.get("fromid"), body);
        }
    }

    // ---- open API: app and auth ----

    private boolean knownApp(Headers h) {
        String key = h.getFirst(HEADER_APP_KEY);
        return key != null && apps.containsKey(key) && apps.get(key).equals(h.getFirst(HEADER_APP_SECRET));
    }

    private Reply baseInfo(Headers h) {
        if (!knownApp(h)) {
            return error(403, "unknown app key");
        }
        return ok(new JSONObject()
                .put("appSdkVer", "1")
                .put("partnerId", partnerId)
                .put("apiEndpoints", new JSONArray().put(new JSONObject().put("url", url() + API))));
    }

    /**
     * The SDK builds its MQTT address as ssl://endpoint.url:port, so endpoint "127" and url "0.0.1"
     * name this broker's host and port (served as plain tcp).
     */
    private Reply appInfo(User u) {
        JSONObject host = new JSONObject()
                .put("url", "0.0.1")
                .put("endpoint", MQTT_ENDPOINT)
                .put("mqttCert", pem("mqtt " + mqttUrl()))
                .put("port", mqttPort);
        return ok(new JSONObject()
                .put("userId", u.userId)
                .put("authApiKey", authApiKey)
                .put("partnerId", partnerId)
                .put("httpsCert", pem("https " + url()))
                .put("mqttHosts", new JSONArray().put(host))
                .put("productVersion", Integer.toString(products.size())));
    }

    /** No TLS is served, so the certificate fields carry only the PEM-framed address they stand for. */
    private static String pem(String text) {
        return "-----BEGIN CERTIFICATE-----\n"
                + java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))
                + "\n-----END CERTIFICATE-----";
    }

    private Reply signUp(Headers h, JSONObject b) {
        if (!knownApp(h)) {
            return error(403, "unknown app key");
        }
        String name = b.optString("username", "");
        String pwd = b.optString("password", "");
        if (name.isEmpty() || pwd.isEmpty()) {
            return new Reply(400, new JSONObject().put("success", false).put("message", "username and password required").toString());
        }
        if (usersByName.containsKey(name)) {
            // an existing user is answered in the reply's success flag, not with an HTTP error
            return ok(new JSONObject().put("success", false).put("message", "user exists"));
        }
        User u = new User(name, pwd);
        u.code = newCode();
        String now = now();
        u.extraInfo = new JSONObject()
                .put("userId", u.userId).put("uuid", u.userId).put("endpoint", MQTT_ENDPOINT)
                .put("extraInfo", new JSONObject()).put("syncId", u.userId)
                .put("createdAt", now).put("updatedAt", now);
        touchSync(u, ENTITY_USER_EXTRA, u.userId, now);
        usersByName.put(name, u);
        usersById.put(u.userId, u);
        return ok(new JSONObject().put("success", true));
    }

    private Reply signIn(Headers h, JSONObject b) {
        if (!knownApp(h)) {
            return error(403, "unknown app key");
        }
        User u = usersByName.get(b.optString("username"));
        if (u == null || !u.password.equals(b.optString("password"))) {
            return error(401, "wrong username or password");
        }
        return tokens(u);
    }

    private Reply exchangeToken(Headers h) {
        if (!knownApp(h)) {
            return error(403, "unknown app key");
        }
        String grant = h.getFirst("x-granttype");
        Map<String, Token> from = "CUSTOM_TOKEN".equals(grant) ? loginTokens
                : "REFRESH_TOKEN".equals(grant) ? refreshTokens : null;
        if (from == null) {
            return error(400, "unknown grant type " + grant);
        }
        User u = valid(from, h.getFirst("x-token"));
        if (u == null) {
            return error(401, "unknown or expired token");
        }
        if (from == refreshTokens) {
            refreshTokens.remove(h.getFirst("x-token"));
        }
        return tokens(u);
    }

    private Reply sendReset(Headers h, JSONObject b) {
        if (!knownApp(h)) {
            return error(403, "unknown app key");
        }
        User u = usersByName.get(b.optString("email"));
        if (u == null) {
            return error(404, "user not found");
        }
        u.code = newCode();
        return ok(new JSONObject().put("success", true));
    }

    /** With newpassword: reset the password; without: the sign-up code verifies the account. Either way, sign in. */
    private Reply verify(Headers h, JSONObject b) {
        if (!knownApp(h)) {
            return error(403, "unknown app key");
        }
        String code = b.optString("code", "");
        for (User u : usersByName.values()) {
            if (u.code != null && u.code.equalsIgnoreCase(code)) {
                u.code = null;
                if (b.has("newpassword") && !b.isNull("newpassword")) {
                    u.password = b.getString("newpassword");
                }
                return tokens(u);
            }
        }
        return error(400, "invalid code");
    }

    /** The partner's get-otp: keeps a 6-digit code for a known user's phone. */
    private Reply requestOtp(JSONObject b) {
        String phone = b.optString("phone");
        if (!usersByName.containsKey(phone)) {
            return error(404, "user not found");
        }
        otps.put(phone, String.format("%06d", random.nextInt(1_000_000)));
        return ok(new JSONObject().put("success", true));
    }

    /** The partner's verify-otp: the right code gives a login token that authen/exchangetoken takes. */
    private Reply verifyOtp(JSONObject b) {
        String phone = b.optString("phone");
        if (!b.optString("otp_code").equals(otps.get(phone))) {
            return error(400, "invalid otp");
        }
        otps.remove(phone);
        return ok(new JSONObject().put("loginToken", newToken(loginTokens, usersByName.get(phone))));
    }

    private Reply tokens(User u) {
        return ok(new JSONObject()
                .put("access_token", newToken(accessTokens, u))
                .put("refresh_token", newToken(refreshTokens, u))
                .put("token_type", "Bearer")
                .put("expires_in", TOKEN_LIFE_S));
    }

    private String newToken(Map<String, Token> map, User u) {
        String t = randomHex(24);
        map.put(t, new Token(u.userId, System.currentTimeMillis() + TOKEN_LIFE_S * 1000));
        return t;
    }

    private User valid(Map<String, Token> map, String token) {
        Token t = token != null ? map.get(token) : null;
        if (t == null || t.expiresAtMs() < System.currentTimeMillis()) {
            return null;
        }
        return usersById.get(t.userId());
    }

    private User bearer(Headers h) {
        String auth = h.getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        return valid(accessTokens, auth.substring(7).trim());
    }

    // ---- data API: records per user and collection ----

    /**
     * The user's records per collection: GET kind/get (or getAll) lists them, which the sign-in sync
     * pulls; GET kind/get/<id> reads one; POST kind/add, kind/update and kind/delete write them,
     * each write keeping the record's sync row and publishing its event on the user's evt topic.
     */
    private Reply collection(User u, String method, String[] p, String fromId, Object body) {
        if (p.length < 2 || !ENTITY.containsKey(p[0])) {
            return error(404, "no such path");
        }
        String kind = p[0];
        Map<String, JSONObject> coll = u.coll(kind);
        if ("GET".equals(method)) {
            if (p.length == 2 && (p[1].equals("get") || p[1].equals("getAll"))) {
                return ok(new JSONArray(coll.values()));
            }
            if (p.length == 3 && p[1].equals("get")) {
                JSONObject r = coll.get(p[2]);
                return r != null ? ok(r) : error(404, kind + " not found");
            }
            return error(404, "no such path");
        }
        switch (p.length == 2 ? p[1] : "") {
            case "add":
                if (body instanceof JSONArray list) {
                    JSONArray added = new JSONArray();
                    for (int i = 0; i < list.length(); i++) {
                        added.put(publish(u, kind, "C", store(u, kind, list.getJSONObject(i)), fromId));
                    }
                    return ok(added);
                }
                return ok(publish(u, kind, "C", store(u, kind, obj(body)), fromId));
            case "update": {
                JSONObject b = obj(body);
                JSONObject r = coll.get(b.optString("uuid"));
                if (r == null) {
                    // groupmember/update also adds
                    return kind.equals("groupmember") ? ok(publish(u, kind, "U", store(u, kind, b), fromId))
                            : error(404, kind + " not found");
                }
                for (String key : b.keySet()) {
                    Object v = b.get(key);
                    // the SDK posts unset ints as 0; a smart's update is a rename, so only its label
                    if (!(v instanceof Number n && n.doubleValue() == 0) && (!kind.equals("smart") || key.equals("label"))) {
                        r.put(key, v);
                    }
                }
                r.put("updatedAt", now());
                touchSync(u, ENTITY.get(kind), r.getString("uuid"), r.getString("updatedAt"));
                return ok(publish(u, kind, "U", r, fromId));
            }
            case "delete": {
                String uuid = obj(body).optString("uuid");
                JSONObject r = coll.remove(uuid);
                if (r == null) {
                    return error(kind.equals("device") ? 400 : 404, kind + " not found");
                }
                u.sync.remove(ENTITY.get(kind) + ":" + uuid);
                publish(u, kind, "D", r, fromId);
                return ok(new JSONObject());
            }
            default:
                return error(404, "no such path");
        }
    }

    /** Stores a new record: uuid (32 hex for devices), a device eid or group element id, times. */
    private JSONObject store(User u, String kind, JSONObject r) {
        if (r.optString("uuid", "").isEmpty()) {
            r.put("uuid", kind.equals("device") ? randomHex(16) : UUID.randomUUID().toString());
        }
        String idKey = kind.equals("device") ? "eid" : kind.equals("group") ? "elementId" : null;
        if (idKey != null && r.optInt(idKey) == 0) {
            if (++u.lastElementId == HOME_ELEMENT) {
                u.lastElementId++;
            }
            r.put(idKey, u.lastElementId);
        }
        if (kind.equals("device")) {
            r.put("partnerId", partnerId);
        }
        if (kind.equals("smart") && r.optInt("smid") == 0) {
            r.put("smid", ++u.lastSmartId);
        }
        String now = now();
        r.put("userId", u.userId).put("createdAt", now).put("updatedAt", now);
        u.coll(kind).put(r.getString("uuid"), r);
        touchSync(u, ENTITY.get(kind), r.getString("uuid"), now);
        return r;
    }

    /** Publishes {"event","id","fromid"} on the user's evt topic through the embedded broker. */
    private JSONObject publish(User u, String kind, String change, JSONObject r, String fromId) {
        String event = new JSONObject().put("event", "E" + EVENT.get(kind) + change)
                .put("id", r.getString("uuid")).put("fromid", fromId == null ? "" : fromId).toString();
        broker.internalPublish(MqttMessageBuilders.publish()
                .topicName(MQTT_ENDPOINT + "/" + partnerId + "/usr/" + u.userId + "/evt")
                .qos(MqttQoS.AT_MOST_ONCE).retained(false)
                .payload(Unpooled.copiedBuffer(event.getBytes(StandardCharsets.UTF_8))).build(), "cloud-standin");
        return r;
    }

    /** Body {"path":"<productId>/rev<n>"}: answers text whose fourth '/' part is the latest version. */
    private Reply latestFirmware(JSONObject b) {
        String productId = b.optString("path").split("/")[0];
        String latest = latestFirmware.get(productId);
        if (latest == null) {
            return error(404, "no firmware for " + productId);
        }
        String[] parts = latest.split("\\.");
        return new Reply(200, "fw/" + productId + "/rev" + parts[parts.length - 1] + "/" + latest);
    }

    /** Stores the camera of an add at the vendor: the account must be the user's, its info not expired. */
    private Reply addEzviz(User u, JSONObject b, String fromId) {
        JSONObject info = u.vendorInfo.get("ezviz");
        if (info == null || !info.optString("accountId").equals(b.optString("accountId"))
                || info.optLong("expireTime") < System.currentTimeMillis()) {
            return error(403, "not the user's ezviz account");
        }
        if (b.optString("deviceSerial").isEmpty() || !b.has("device")) {
            return error(400, "deviceSerial and device required");
        }
        return ok(publish(u, "device", "C", store(u, "device", b.getJSONObject("device")), fromId));
    }

    /** Stores an IR device and, under its uuid, the user's IR remote with the learned keys. */
    private Reply addIr(User u, JSONObject b, String fromId) {
        JSONObject d = store(u, "device", b.getJSONObject("device"));
        JSONArray infos = d.optJSONArray("productInfos");
        JSONObject data = new JSONObject();
        JSONArray keys = new JSONArray();
        JSONArray list = b.optJSONArray("keys");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject k = list.getJSONObject(i);
            data.put(Integer.toString(k.getInt("key")), new JSONObject().put("uuid", d.getString("uuid"))
                    .put("key", k.getInt("key")).put("ird", k.optString("ird")).put("userId", u.userId));
            keys.put(k.getInt("key"));
        }
        u.coll("irremote").put(d.getString("uuid"), new JSONObject().put("uuid", d.getString("uuid"))
                .put("mfr", infos != null ? infos.optInt(0) : 0).put("type", infos != null ? infos.optInt(1) : 0)
                .put("rid", Integer.parseInt(d.optString("nwkAddr", "0"), 16)).put("keys", keys)
                .put("userId", u.userId).put("createdAt", d.getString("createdAt")).put("updatedAt", d.getString("updatedAt")));
        u.coll("irdata").put(d.getString("uuid"), data);
        return ok(publish(u, "device", "C", d, fromId));
    }

    /**
     * The IR library (getdefault/{mfr}/{rid}/{type}: its key data; getinfo/{mfr}/{rid}[/{type}]: its
     * remotes with their keys as hex) and the user's IR remotes (getall, get/<uuid>, delete).
     */
    private Reply irRemote(User u, String[] p, Object body) {
        if (p.length == 5 && p[1].equals("getdefault")) {
            JSONObject out = new JSONObject();
            for (JSONObject lib : irLibrary) {
                if (lib.getInt("mfr") == Integer.parseInt(p[2]) && lib.getInt("rid") == Integer.parseInt(p[3])
                        && lib.getInt("type") == Integer.parseInt(p[4])) {
                    for (String k : lib.getJSONObject("keys").keySet()) {
                        out.put(k, new JSONObject().put("uuid", lib.getString("uuid")).put("key", Integer.parseInt(k))
                                .put("ird", lib.getJSONObject("keys").getString(k)));
                    }
                }
            }
            return ok(out);
        }
        if ((p.length == 4 || p.length == 5) && p[1].equals("getinfo")) {
            JSONObject out = new JSONObject();
            for (JSONObject lib : irLibrary) {
                if (lib.getInt("mfr") == Integer.parseInt(p[2]) && lib.getInt("rid") == Integer.parseInt(p[3])
                        && (p.length == 4 || lib.getInt("type") == Integer.parseInt(p[4]))) {
                    StringBuilder codes = new StringBuilder();
                    for (String k : lib.getJSONObject("keys").keySet()) {
                        codes.append(String.format("%04x", Integer.parseInt(k)));
                    }
                    out.put(Integer.toString(out.length()), new JSONObject().put("uuid", lib.getString("uuid"))
                            .put("rid", lib.getInt("rid")).put("type", lib.getInt("type")).put("ircs", codes.toString()));
                }
            }
            return ok(out);
        }
        if (p.length == 2 && p[1].equals("getall")) {
            return ok(new JSONArray(u.coll("irremote").values()));
        }
        if (p.length == 3 && p[1].equals("get")) {
            JSONObject data = u.coll("irdata").get(p[2]);
            return data != null ? ok(data) : error(404, "IR remote not found");
        }
        if (p.length == 2 && p[1].equals("delete")) {
            String uuid = obj(body).optString("uuid");
            u.coll("irdata").remove(uuid);
            return u.coll("irremote").remove(uuid) != null ? ok(new JSONObject()) : error(404, "IR remote not found");
        }
        return error(404, "no such path");
    }

    /** A linking made from a service's OAuth code: the service's account and an access token for it. */
    private Reply addLinking(User u, JSONObject b, String fromId) {
        String code = b.optString("authCode", "");
        if (code.isEmpty()) {
            return error(400, "authCode required");
        }
        JSONObject linking = new JSONObject().put("service", b.opt("service"))
                .put("linkingInfo", new JSONObject().put("id", "account-" + code).put("accessToken", randomHex(16)));
        return ok(publish(u, "linking", "C", store(u, "linking", linking), fromId));
    }

    /** A new access token for the linking's service account. */
    private Reply refreshLinking(User u, String id) {
        JSONObject linking = u.coll("linking").get(id);
        if (linking == null) {
            return error(404, "linking not found");
        }
        linking.getJSONObject("linkingInfo").put("accessToken", randomHex(16));
        return ok(linking.getJSONObject("linkingInfo"));
    }

    /** Body {linkingId, credentials[, deviceId]}: keeps the credentials on the linking and links the device. */
    private Reply syncCredentials(User u, JSONObject b) {
        JSONObject linking = u.coll("linking").get(b.optString("linkingId"));
        if (linking == null) {
            return error(404, "linking not found");
        }
        linking.put("extraInfo", new JSONObject().put("credentials", b.optString("credentials")));
        JSONObject device = u.coll("device").get(b.optString("deviceId"));
        if (device != null) {
            device.put("linkId", linking.getString("uuid"));
        }
        return ok(new JSONObject().put("success", true));
    }

    /** The assistant's home-graph token, for the user of the bearer token. */
    private Reply homegraphToken(Headers h) {
        User u = bearer(h);
        if (u == null) {
            return error(401, "unknown or expired token");
        }
        return ok(new JSONObject().put("access_token", newToken(assistantTokens, u))
                .put("expires_in", TOKEN_LIFE_S).put("token_type", "Bearer"));
    }

    /** Agent user <userId>-<target>: known while the user's extra info holds the target. */
    private Reply deleteAgentUser(Headers h, String agentUser) {
        String auth = h.getFirst("Authorization");
        User u = auth != null && auth.startsWith("Bearer ") ? valid(assistantTokens, auth.substring(7)) : null;
        if (u == null) {
            return error(401, "unknown or expired token");
        }
        if (!agentUser.startsWith(u.userId + "-")) {
            return error(403, "not the user's agent user");
        }
        return u.extraInfo.getJSONObject("extraInfo").has(agentUser.substring(u.userId.length() + 1))
                ? ok(new JSONObject()) : error(404, "agent user not found");
    }

    private static void touchSync(User u, int entity, String entityId, String updatedAt) {
        u.sync.put(entity + ":" + entityId, new JSONObject()
                .put("entityId", entityId).put("entity", entity)
                .put("updatedAt", updatedAt).put("timeSync", System.currentTimeMillis()));
    }

    // ---- helpers ----

    private static JSONObject obj(Object body) {
        return body instanceof JSONObject o ? o : new JSONObject();
    }

    private static Reply ok(Object json) {
        return new Reply(200, json == null ? "{}" : json.toString());
    }

    private static Reply error(int status, String message) {
        return new Reply(status, new JSONObject().put("message", message).toString());
    }

    private static String now() {
        return TIME.format(Instant.now());
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private String newCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }
}
