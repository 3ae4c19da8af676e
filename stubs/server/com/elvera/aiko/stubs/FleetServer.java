/*
 * Plain stand-in for the fleet server. The real one logs users in, lists their groups and vehicles,
 * serves tracks and live positions, and commands vehicles (remote ignition lock, route sharing);
 * it cannot be had here. This one listens on 127.0.0.1 and answers the app's appv2 calls from a
 * JSON data file (stubs/server/fleet-data.json, whose "_conventions" entry describes it) plus its
 * own in-memory state: live tokens, ignition locks and route shares.
 *
 * Run alone: java -cp gson.jar:<classes> com.elvera.aiko.stubs.FleetServer [port [dataFile]]
 */
package com.elvera.aiko.stubs;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.concurrent.*;

public final class FleetServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> vehicles = new LinkedHashMap<>();
    // token -> login
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    // vehicle state
    private final Map<Integer, Boolean> locks = new ConcurrentHashMap<>();
    private final Map<Integer, Long> lockTs = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> shares = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> sharesWs = new ConcurrentHashMap<>();
    // login -> push id sent at the last sign-in
    private final Map<String, String> pushIds = new ConcurrentHashMap<>();

    private FleetServer(int port, JsonObject data) throws IOException {
        for (JsonElement u : data.getAsJsonArray("users")) {
            users.put(u.getAsJsonObject().get("login").getAsString(), u.getAsJsonObject());
        }
        for (JsonElement g : data.getAsJsonArray("groups")) {
            groups.put(g.getAsJsonObject().get("groupId").getAsString(), g.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("vehicles")) {
            JsonObject v = e.getAsJsonObject();
            int vid = v.get("vehicleId").getAsInt();
            vehicles.put(vid, v);
            locks.put(vid, v.has("ignitionLock") && v.get("ignitionLock").getAsBoolean());
            lockTs.put(vid, 0L);
            shares.put(vid, v.has("share") ? v.get("share").getAsInt() : 0);
            sharesWs.put(vid, v.has("shareWs") ? v.get("shareWs").getAsInt() : 0);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "fleet-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static FleetServer start(int port, Path dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        return new FleetServer(port, JsonParser.parseString(text).getAsJsonObject());
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Test helpers: the kept state of a vehicle, and token expiry. */
    public boolean ignitionLock(int vid) { return locks.getOrDefault(vid, false); }

    public int shares(int vid) { return shares.getOrDefault(vid, 0); }

    // Replies wait while held, like a slow network, so a screen is laid out before they arrive.
    private volatile java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(0);

    public void hold() { gate = new java.util.concurrent.CountDownLatch(1); }

    public void release() { gate.countDown(); }

    public String pushId(String login) { return pushIds.get(login); }

    public void expireAccessTokens() { accessTokens.clear(); }

    public void expireRefreshTokens() { refreshTokens.clear(); }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server/fleet-data.json");
        FleetServer server = start(port, file);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP ------------------------------------------------------------------------------

    private static final class Reply {
        final int status;
        final JsonElement body;
        Reply(int status, JsonElement body) { this.status = status; this.body = body; }
    }

    private static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return new Reply(status, o);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            gate.await();
            reply = route(ex);
        } catch (RuntimeException | InterruptedException e) {
            reply = error(400, String.valueOf(e.getMessage()));
        }
        byte[] out = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        System.out.println("fleet-server: " + ex.getRequestMethod() + " "
                + ex.getRequestURI().getRawPath() + " -> " + reply.status);
    }

    private Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        // The raw path: a path with an encoded slip such as "shareroute%20" matches nothing.
        String[] p = ex.getRequestURI().getRawPath().replaceFirst("^/", "").split("/", -1);
        if (p.length < 2 || !p[0].equals("appv2")) return error(404, "not found");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";

        if (p.length == 3 && p[1].equals("auth") && p[2].equals("login")) {
            return method.equals("POST") ? login(readJson(ex)) : error(405, "method");
        }
        if (p.length == 3 && p[1].equals("auth") && p[2].equals("token")) {
            if (!method.equals("GET")) return error(405, "method");
            String login = refreshTokens.get(bearer);
            if (login == null) return error(401, "refresh token not valid");
            JsonObject o = new JsonObject();
            o.addProperty("accessToken", newToken(accessTokens, "at-", login));
            return new Reply(200, o);
        }
        String login = accessTokens.get(bearer);
        if (login == null) return error(401, "access token not valid");
        JsonObject user = users.get(login);
        long now = System.currentTimeMillis() / 1000;

        if (p.length == 2 && p[1].equals("groups")) {
            return method.equals("GET") ? new Reply(200, groupsOf(user, now)) : error(405, "method");
        }
        if (p.length != 4 || !p[1].equals("vehicles")) return error(404, "not found");
        int vid;
        try {
            vid = Integer.parseInt(p[2]);
        } catch (NumberFormatException e) {
            return error(404, "no such vehicle");
        }
        if (!vehicleIdsOf(user).contains(vid)) return error(404, "no such vehicle");
        JsonObject v = vehicles.get(vid);
        switch (p[3] + " " + method) {
            case "tracks GET": {
                // No track starting in the asked range (a day without routes, or no track record
                // at all: no "tracks" in the data) is answered null.
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                long from = Long.parseLong(q.getOrDefault("from_ts", "x"));
                long to = Long.parseLong(q.getOrDefault("to_ts", "x"));
                JsonArray list = new JsonArray();
                for (JsonObject t : tracksOf(v, now)) {
                    long start = t.get("startTs").getAsLong();
                    if (start >= from && start <= to) list.add(t);
                }
                return new Reply(200, list.size() == 0 ? JsonNull.INSTANCE : list);
            }
            case "trackrealtime GET":
                return new Reply(200, realTime(v, now));
            case "ignitionlock PUT": {
                JsonObject body = readJson(ex);
                if (!body.has("ignitionLock") || body.get("ignitionLock").isJsonNull()) {
                    return error(400, "ignitionLock missing");
                }
                locks.put(vid, body.get("ignitionLock").getAsBoolean());
                lockTs.put(vid, now);
                JsonObject o = new JsonObject();
                o.addProperty("ignitionLock", locks.get(vid));
                return new Reply(200, o);
            }
            case "shareroute POST": {
                JsonObject body = readJson(ex);
                if (!body.has("duration") || body.get("duration").getAsLong() <= 0) {
                    return error(400, "duration missing");
                }
                shares.merge(vid, 1, Integer::sum);
                JsonObject o = new JsonObject();
                o.addProperty("url", baseUrl() + "share/" + vid + "/"
                        + UUID.randomUUID().toString().substring(0, 8));
                return new Reply(200, o);
            }
            case "shareroute GET":
                return new Reply(200, sharesOf(vid));
            case "shareroute DELETE":
                shares.put(vid, 0);
                sharesWs.put(vid, 0);
                return new Reply(200, sharesOf(vid));
            default:
                return error(404, "not found");
        }
    }

    private Reply login(JsonObject body) {
        JsonObject user = null;
        String pass = null;
        try {
            user = users.get(body.get("login").getAsString());
            // Android's Base64.DEFAULT ends with "\n" (and wraps long values): drop whitespace.
            String b64 = body.get("pass").getAsString().replaceAll("\\s", "");
            pass = new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            // missing, null or not Base64: rejected below
        }
        if (user == null || pass == null || !pass.equals(user.get("password").getAsString())) {
            return error(401, "wrong login or password");
        }
        String login = user.get("login").getAsString();
        pushIds.put(login, body.has("pushId") ? body.get("pushId").getAsString() : "");
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", newToken(accessTokens, "at-", login));
        o.addProperty("refreshToken", newToken(refreshTokens, "rt-", login));
        return new Reply(200, o);
    }

    private static String newToken(Map<String, String> tokens, String prefix, String login) {
        String token = prefix + UUID.randomUUID();
        tokens.put(token, login);
        return token;
    }

    private static JsonObject readJson(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            return new JsonObject();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    // ---- answers from the data ----------------------------------------------------------------

    private List<JsonObject> groupsOfUser(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement gid : user.getAsJsonArray("groups")) {
            JsonObject g = groups.get(gid.getAsString());
            if (g != null) list.add(g);
        }
        return list;
    }

    private List<Integer> vehicleIdsOf(JsonObject user) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject g : groupsOfUser(user)) {
            for (JsonElement vid : g.getAsJsonArray("vehicles")) ids.add(vid.getAsInt());
        }
        return ids;
    }

    private JsonArray groupsOf(JsonObject user, long now) {
        JsonArray out = new JsonArray();
        for (JsonObject g : groupsOfUser(user)) {
            JsonObject o = g.deepCopy();
            JsonArray vs = new JsonArray();
            for (JsonElement vid : g.getAsJsonArray("vehicles")) {
                JsonObject v = vehicleJson(vehicles.get(vid.getAsInt()), now);
                v.addProperty("color", g.get("color").getAsString());
                vs.add(v);
            }
            o.add("vehicles", vs);
            o.addProperty("visible", false);
            o.add("subgroups", new JsonArray());
            out.add(o);
        }
        return out;
    }

    /** The vehicle as the app reads it: xAgoS keys become xTs epoch seconds, lat/lng from pos. */
    private JsonObject vehicleJson(JsonObject v, long now) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : v.entrySet()) {
            String key = e.getKey();
            if (key.equals("tracks") || key.equals("ignitionLock") || key.startsWith("share")) continue;
            if (key.endsWith("AgoS")) {
                String name = key.substring(0, key.length() - 4) + "Ts";
                o.addProperty(name, now - e.getValue().getAsLong());
                // Vehicle reads "odoTS", VehicleRealTrack reads "odoTs": both are sent.
                if (name.equals("odoTs")) o.addProperty("odoTS", now - e.getValue().getAsLong());
            } else {
                o.add(key, e.getValue().deepCopy());
            }
        }
        JsonArray pos = v.getAsJsonArray("pos");
        o.add("lat", pos.get(0));
        o.add("lng", pos.get(1));
        o.addProperty("visible", false);
        return o;
    }

    /** Colour of the first group (in data-file order) that holds the vehicle. */
    private String colorOf(int vid) {
        for (JsonObject g : groups.values()) {
            for (JsonElement id : g.getAsJsonArray("vehicles")) {
                if (id.getAsInt() == vid) return g.get("color").getAsString();
            }
        }
        return "gray";
    }

    private JsonObject realTime(JsonObject v, long now) {
        int vid = v.get("vehicleId").getAsInt();
        JsonObject o = vehicleJson(v, now);
        o.addProperty("color", colorOf(vid));
        for (String k : new String[] {"overSpeeding", "overStationary", "overMoving", "overIdle"}) {
            if (!o.has(k)) o.addProperty(k, false);
        }
        o.addProperty("ignitionLock", locks.get(vid));
        o.addProperty("ignitionLocked", locks.get(vid));
        o.addProperty("ignitionLockedTs", lockTs.get(vid));
        List<JsonObject> tracks = tracksOf(v, now);
        if (v.get("intrack").getAsBoolean() && !tracks.isEmpty()) {
            o.add("track", tracks.get(tracks.size() - 1).get("track"));
        } else {
            // stopped: a one-point track at the current position
            JsonArray row = new JsonArray();
            row.add(String.valueOf(o.get("posTs").getAsLong()));
            row.add(o.get("lat").getAsString());
            row.add(o.get("lng").getAsString());
            row.add("0");
            row.add(o.get("altitude").getAsString());
            JsonArray route = new JsonArray();
            route.add(row);
            long odo = (long) v.get("odo").getAsDouble();
            o.add("track", track(route, 0, 0, odo, odo));
        }
        return o;
    }

    /** The vehicle's tracks as DeviceTrack objects, oldest first (see "_conventions"). */
    private List<JsonObject> tracksOf(JsonObject v, long now) {
        ZoneId zone = ZoneId.systemDefault();
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : v.has("tracks") ? v.getAsJsonArray("tracks") : new JsonArray()) {
            JsonObject t = e.getAsJsonObject();
            long start = t.has("startAgoS") ? now - t.get("startAgoS").getAsLong()
                    : LocalDate.now(zone).plusDays(t.get("day").getAsLong()).atStartOfDay(zone)
                            .toEpochSecond() + t.get("startS").getAsLong();
            JsonArray route = new JsonArray();
            double distance = 0, maxSpeed = 0;
            long last = 0;
            JsonArray prev = null;
            for (JsonElement pe : t.getAsJsonArray("points")) {
                JsonArray pt = pe.getAsJsonArray();
                JsonArray row = new JsonArray();
                last = pt.get(0).getAsLong();
                row.add(String.valueOf(start + last));
                for (int i = 1; i < 5; i++) row.add(pt.get(i).getAsString());
                route.add(row);
                if (prev != null) distance += metres(prev, pt);
                maxSpeed = Math.max(maxSpeed, pt.get(3).getAsDouble());
                prev = pt;
            }
            JsonObject d = new JsonObject();
            d.addProperty("trackId", t.get("trackId").getAsInt());
            d.addProperty("startTs", start);
            d.addProperty("endTs", start + last);
            d.addProperty("distance", Math.round(distance));
            d.addProperty("driverName", t.get("driverName").getAsString());
            double avg = last > 0 ? Math.round(distance / last * 36) / 10.0 : 0;
            d.add("track", track(route, avg, maxSpeed, 0, 0));
            out.add(d);
        }
        out.sort((a, b) -> Long.compare(a.get("startTs").getAsLong(), b.get("startTs").getAsLong()));
        // Odometers counted back from the vehicle's odo, where its last track ends.
        long odo = (long) v.get("odo").getAsDouble();
        for (int i = out.size() - 1; i >= 0; i--) {
            JsonObject odoJson = out.get(i).getAsJsonObject("track").getAsJsonObject("odo");
            odoJson.addProperty("end", odo);
            odo -= out.get(i).get("distance").getAsLong();
            odoJson.addProperty("start", odo);
        }
        return out;
    }

    private static JsonObject track(JsonArray route, double avg, double max, long odoStart, long odoEnd) {
        JsonObject gps = new JsonObject();
        gps.addProperty("avg_spd", avg);
        gps.addProperty("max_spd", max);
        JsonObject odo = new JsonObject();
        odo.addProperty("start", odoStart);
        odo.addProperty("end", odoEnd);
        JsonObject t = new JsonObject();
        t.add("route", route);
        t.add("gps", gps);
        t.add("odo", odo);
        return t;
    }

    /** Great-circle distance in metres between two points [_, lat, lng, ...]. */
    private static double metres(JsonArray a, JsonArray b) {
        double la1 = Math.toRadians(a.get(1).getAsDouble()), la2 = Math.toRadians(b.get(1).getAsDouble());
        double dLa = la2 - la1, dLo = Math.toRadians(b.get(2).getAsDouble() - a.get(2).getAsDouble());
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private JsonObject sharesOf(int vid) {
        JsonObject o = new JsonObject();
        o.addProperty("share", shares.get(vid));
        o.addProperty("shareWs", sharesWs.get(vid));
        return o;
    }
}
