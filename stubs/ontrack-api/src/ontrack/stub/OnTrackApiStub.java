/*
 * Stands in for the fleet REST API (every call of apk.drivers.remote.services.OnTrackApi), which
 * cannot be had here: an HTTP server on 127.0.0.1 over the in-memory State loaded from seed.json.
 * It checks credentials and bearer tokens, filters and pages tasks, changes task states, records
 * visited waypoints and navigation starts, stores messages and files and sums eco-driving data.
 */
package ontrack.stub;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OnTrackApiStub {
    private static final String FILES = "file-service/v20160906/buckets/message-service/files";
    private static final Set<String> TASK_STATES = Set.of("NEW", "IN_PROGRESS", "CANCELED", "COMPLETED");
    private static final Set<String> FINISHED = Set.of("CANCELED", "COMPLETED");

    private final State state;
    private final HttpServer server;
    private final Gson gson = State.gson(null);

    private OnTrackApiStub(State state, HttpServer server) {
        this.state = state;
        this.server = server;
    }

    /** Port 0 takes a free port. */
    public static OnTrackApiStub start(int port, Path seed) throws IOException {
        State state = State.load(seed, Instant.now());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        OnTrackApiStub stub = new OnTrackApiStub(state, server);
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    /** Arguments: port [seed path, default stubs/ontrack-api/seed.json]. Runs until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Path.of(args.length > 1 ? args[1] : "stubs/ontrack-api/seed.json");
        OnTrackApiStub stub = start(port, seed);
        System.out.println("OnTrack API stand-in listening on " + stub.baseUrl());
        Thread.currentThread().join();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public State state() {
        return state;
    }

    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final class Request {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        byte[] body;
        Matcher matcher;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getRawPath().replaceFirst("^/+", "");
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    // A literal '+' is kept: it is a date's offset sign here, never a space.
                    query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
                }
            }
            this.body = exchange.getRequestBody().readAllBytes();
        }

        boolean is(String method, String pattern) {
            if (!this.method.equals(method)) return false;
            matcher = Pattern.compile(pattern).matcher(path);
            return matcher.matches();
        }

        long id(int group) {
            return Long.parseLong(matcher.group(group));
        }

        JsonObject json() {
            JsonElement e = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e == null || !e.isJsonObject()) throw new Fail(400, "a JSON object body is needed");
            return e.getAsJsonObject();
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            synchronized (state) {
                reply = route(request);
            }
        } catch (Fail f) {
            reply = error(f.status, f.getMessage());
        } catch (RuntimeException e) {
            reply = error(400, "bad request: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.body == null) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private Reply route(Request r) {
        if (r.is("POST", "api/v20161114/sessions")) return login(r.json());
        if (r.is("DELETE", "api/v20161114/sessions/([^/]+)")) return logout(r.matcher.group(1));
        // Open: the app's chat hands this URL to the system downloader, which sends no token.
        if (r.is("GET", FILES + "/([^/]+)")) return download(r.matcher.group(1));
        State.Driver d = driverOf(r.exchange.getRequestHeaders().getFirst("Authorization"));
        if (r.is("GET", "driver-service/v20160426/drivers/current")) {
            return json(obj("id", d.id, "firstName", d.firstName, "lastName", d.lastName, "clientId", d.clientId));
        }
        if (r.is("POST", "driver-task-service/v20200105/tasks/find")) return findTasks(d, r.json());
        if (r.is("GET", "api/v20200907/task/(\\d+)")) return json(taskJson(task(d, r.id(1))));
        if (r.is("PUT", "driver-task-service/v20200105/tasks/(\\d+)/state")) return changeState(task(d, r.id(1)), r.json());
        if (r.is("PUT", "driver-task-service/v20200217/tasks/(\\d+)/waypoints/(\\d+)")) {
            return completeWaypoint(task(d, r.id(1)), r.id(2), r.json());
        }
        if (r.is("PUT", "api/v20201006/tasks/(\\d+)/waypoints/(\\d+)/statistics")) {
            return navigationStarted(task(d, r.id(1)), r.id(2), r.json());
        }
        if (r.is("GET", "driver-task-service/v20200105/tasks/(\\d+)/navigation-data")) return directions(task(d, r.id(1)));
        if (r.is("POST", "message-service/v20160822/conversations")) return conversation(d);
        if (r.is("GET", "message-service/v20160822/conversations/(\\d+)/messages")) {
            return messages(conversation(d, r.id(1)), r.query.get("fromDatetime"));
        }
        if (r.is("POST", "message-service/v20160822/conversations/(\\d+)/messages")) {
            return sendMessage(d, conversation(d, r.id(1)), r.body);
        }
        if (r.is("POST", "message-service/v20201111/conversations/(\\d+)/seen")) return seen(conversation(d, r.id(1)));
        if (r.is("POST", "message-service/v20201111/conversations/(\\d+)/message/(\\d+)/delivered")) {
            return delivered(conversation(d, r.id(1)), r.id(2));
        }
        if (r.is("POST", FILES)) return upload(r.body);
        if (r.is("GET", "ecodriving-report-service/v20160602/reports/driver-periods")) return eco(d, r.query);
        throw new Fail(404, "no such endpoint: " + r.method + " " + r.path);
    }

    // ---- sessions ----

    private Reply login(JsonObject body) {
        String clientId = str(body, "clientId");
        String username = str(body, "username");
        String password = str(body, "password");
        State.Driver driver = state.drivers.values().stream()
                .filter(d -> String.valueOf(d.clientId).equals(clientId) && d.username.equals(username)
                        && d.password.equals(password))
                .findFirst().orElseThrow(() -> new Fail(401, "wrong client id, user name or password"));
        String token = UUID.randomUUID().toString();
        state.sessions.put(token, driver.id);
        return json(obj("token", token, "user", obj("clientId", driver.clientId, "username", driver.username,
                "mappings", obj("driverId", driver.id))));
    }

    private Reply logout(String token) {
        if (state.sessions.remove(token) == null) throw new Fail(401, "no live session for this token");
        return noContent();
    }

    private State.Driver driverOf(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            throw new Fail(401, "an Authorization: Bearer <token> header is needed");
        }
        Long driverId = state.sessions.get(authorization.substring(7).trim());
        if (driverId == null) throw new Fail(401, "no live session for this token");
        return state.drivers.get(driverId);
    }

    // ---- tasks ----

    private State.Task task(State.Driver d, long taskId) {
        State.Task t = state.tasks.get(taskId);
        if (t == null || t.driverId != d.id) throw new Fail(404, "no task " + taskId + " for this driver");
        return t;
    }

    private Reply findTasks(State.Driver d, JsonObject body) {
        Set<String> states = new HashSet<>();
        for (JsonElement e : array(body, "states")) {
            if (!TASK_STATES.contains(e.getAsString())) throw new Fail(400, "unknown task state " + e);
            states.add(e.getAsString());
        }
        Set<Long> driverIds = new HashSet<>();
        for (JsonElement e : array(body, "driverIds")) driverIds.add(e.getAsLong());
        List<State.Task> hits = new ArrayList<>();
        for (State.Task t : state.tasks.values()) {
            if (t.driverId == d.id && (states.isEmpty() || states.contains(t.state))
                    && (driverIds.isEmpty() || driverIds.contains(t.driverId))) {
                hits.add(t);
            }
        }
        hits.sort(Comparator.comparing((State.Task t) -> arrival(t), Comparator.nullsLast(Comparator.naturalOrder()))
                .thenComparingLong(t -> t.id));
        int page = 0;
        int size = Math.max(hits.size(), 1);
        if (body.has("pageDescriptor") && !body.get("pageDescriptor").isJsonNull()) {
            JsonObject pd = body.getAsJsonObject("pageDescriptor");
            page = pd.get("page").getAsInt();
            size = pd.get("size").getAsInt();
            if (page < 0 || size < 1) throw new Fail(400, "page must be >= 0 and size >= 1");
        }
        int from = (int) Math.min((long) page * size, hits.size());
        int to = Math.min(from + size, hits.size());
        List<Object> items = new ArrayList<>();
        Instant now = Instant.now();
        for (State.Task t : hits.subList(from, to)) {
            Instant eta = eta(t, now);
            Instant planned = t.arrivalDatetime != null ? t.arrivalDatetime : t.waypoints.get(t.waypoints.size() - 1).arrivalPlannedAt;
            Long lateness = eta == null || planned == null ? null : Math.max(0, Duration.between(planned, eta).getSeconds());
            items.add(obj("id", t.id, "title", t.title, "arrivalDatetime", t.arrivalDatetime, "eta", eta,
                    "lateness", lateness, "state", t.state, "waypoints", t.waypoints,
                    "route", obj("duration", sum(t, true), "distance", sum(t, false))));
        }
        return json(obj("token", to < hits.size() ? page + 1 : null, "items", items));
    }

    private static Instant arrival(State.Task t) {
        return t.arrivalDatetime != null ? t.arrivalDatetime : t.waypoints.get(0).arrivalPlannedAt;
    }

    /** Now plus the driving time of the legs whose end is not visited yet; none for a finished task. */
    private static Instant eta(State.Task t, Instant now) {
        if (FINISHED.contains(t.state)) return null;
        long seconds = 0;
        for (int i = 0; i < t.legs.size(); i++) {
            if (t.waypoints.get(i + 1).visitedAt == null) seconds += t.legs.get(i).duration;
        }
        return now.plusSeconds(seconds);
    }

    private static long sum(State.Task t, boolean duration) {
        return t.legs.stream().mapToLong(l -> duration ? l.duration : l.distance).sum();
    }

    /** The same JSON is read as the app's TaskModel and as its domain Task. */
    private static Map<String, Object> taskJson(State.Task t) {
        List<Object> legs = new ArrayList<>();
        for (int i = 0; i < t.legs.size(); i++) {
            State.Leg l = t.legs.get(i);
            legs.add(obj("id", l.id, "start", t.waypoints.get(i), "end", t.waypoints.get(i + 1),
                    "shape", shape(l), "duration", l.duration, "distance", l.distance));
        }
        return obj("id", t.id, "title", t.title, "notes", t.notes, "arrivalDatetime", t.arrivalDatetime,
                "currentLegId", t.currentLegId, "state", t.state,
                "route", obj("legs", legs, "restpoints", t.restpoints, "duration", sum(t, true),
                        "distance", sum(t, false), "routingParams", t.routingParams));
    }

    private static Map<String, Object> shape(State.Leg l) {
        return obj("data", l.shape, "type", "FLEXIBLE_POLYLINE");
    }

    private Reply changeState(State.Task t, JsonObject body) {
        String next = str(body, "state");
        if (!TASK_STATES.contains(next)) throw new Fail(400, "unknown task state " + next);
        if (!next.equals(t.state) && FINISHED.contains(t.state)) {
            throw new Fail(409, "task " + t.id + " is already " + t.state);
        }
        t.state = next;
        return noContent();
    }

    private Reply completeWaypoint(State.Task t, long waypointId, JsonObject body) {
        int i = waypointIndex(t, waypointId);
        Instant visitedAt = State.parseInstant(str(body, "visitedAt"));
        if (FINISHED.contains(t.state)) throw new Fail(409, "task " + t.id + " is already " + t.state);
        State.Waypoint w = t.waypoints.get(i);
        if (w.visitedAt != null) throw new Fail(409, "waypoint " + waypointId + " is already visited");
        w.visitedAt = visitedAt;
        if (i == t.waypoints.size() - 1) {
            t.currentLegId = t.legs.get(t.legs.size() - 1).id;
            t.state = "COMPLETED";
        } else {
            t.currentLegId = t.legs.get(i).id;
            if (t.state.equals("NEW")) t.state = "IN_PROGRESS";
        }
        return noContent();
    }

    private static int waypointIndex(State.Task t, long waypointId) {
        for (int i = 0; i < t.waypoints.size(); i++) if (t.waypoints.get(i).id == waypointId) return i;
        throw new Fail(404, "no waypoint " + waypointId + " in task " + t.id);
    }

    private Reply navigationStarted(State.Task t, long waypointId, JsonObject body) {
        waypointIndex(t, waypointId);
        boolean started = !body.has("navigationStarted") || body.get("navigationStarted").getAsBoolean();
        state.navigationStarts.add(new State.NavigationStart(t.id, waypointId, started, Instant.now()));
        return noContent();
    }

    private Reply directions(State.Task t) {
        List<Object> legs = new ArrayList<>();
        for (State.Leg l : t.legs) legs.add(obj("legId", l.id, "shape", shape(l)));
        return json(obj("taskId", t.id, "legs", legs));
    }

    // ---- chat and files ----

    /** The driver's conversation; one is opened for a driver who has none. */
    private Reply conversation(State.Driver d) {
        State.Conversation c = state.conversations.values().stream()
                .filter(x -> x.driverId == d.id).findFirst().orElse(null);
        if (c == null) {
            c = new State.Conversation();
            c.id = state.nextConversationId++;
            c.driverId = d.id;
            state.conversations.put(c.id, c);
        }
        List<State.Message> newestFirst = newestFirst(c.messages);
        return json(obj("id", c.id, "lastMessage", newestFirst.isEmpty() ? null : newestFirst.get(0)));
    }

    private State.Conversation conversation(State.Driver d, long id) {
        State.Conversation c = state.conversations.get(id);
        if (c == null || c.driverId != d.id) throw new Fail(404, "no conversation " + id + " for this driver");
        return c;
    }

    private static List<State.Message> newestFirst(List<State.Message> messages) {
        List<State.Message> out = new ArrayList<>(messages);
        out.sort(Comparator.comparing((State.Message m) -> m.datetime).thenComparingLong(m -> m.id).reversed());
        return out;
    }

    /** Messages after fromDatetime (all without it), newest first. */
    private Reply messages(State.Conversation c, String fromDatetime) {
        Instant from = fromDatetime == null || fromDatetime.isEmpty() ? null : State.parseInstant(fromDatetime);
        List<State.Message> items = new ArrayList<>();
        for (State.Message m : newestFirst(c.messages)) if (from == null || m.datetime.isAfter(from)) items.add(m);
        return json(obj("items", items));
    }

    private Reply sendMessage(State.Driver d, State.Conversation c, byte[] body) {
        State.Message in = gson.fromJson(new String(body, StandardCharsets.UTF_8), State.Message.class);
        if (in == null) throw new Fail(400, "a message body is needed");
        State.Message m = new State.Message();
        m.files = state.resolve(in.files);
        if ((in.text == null || in.text.isBlank()) && m.files.isEmpty()) throw new Fail(400, "a message needs text or files");
        m.id = state.nextMessageId++;
        m.conversationId = c.id;
        m.senderName = in.senderName == null || in.senderName.isBlank() ? d.firstName + " " + d.lastName : in.senderName;
        m.text = in.text;
        m.datetime = in.datetime != null ? in.datetime : Instant.now();
        m.senderType = "DRIVER";
        m.state = "DELIVERED";
        c.messages.add(m);
        return json(m);
    }

    private Reply seen(State.Conversation c) {
        for (State.Message m : c.messages) {
            if (m.senderType.equals("DISPATCHER") && (m.state.equals("NEW") || m.state.equals("DELIVERED"))) m.state = "SEEN";
        }
        return noContent();
    }

    private Reply delivered(State.Conversation c, long messageId) {
        State.Message m = c.messages.stream().filter(x -> x.id == messageId).findFirst()
                .orElseThrow(() -> new Fail(404, "no message " + messageId + " in conversation " + c.id));
        if (m.state.equals("NEW")) m.state = "DELIVERED";
        return noContent();
    }

    private Reply upload(byte[] bytes) {
        if (bytes.length == 0) throw new Fail(400, "the file is empty");
        return json(state.store(UUID.randomUUID().toString(), bytes).info);
    }

    private Reply download(String fileId) {
        State.StoredFile f = state.files.get(fileId);
        if (f == null) throw new Fail(404, "no file " + fileId);
        return new Reply(200, f.info.contentType, f.bytes);
    }

    // ---- eco-driving ----

    /**
     * Days overlapping [fromDatetime, toDatetime] are summed; each counts in the period of
     * splitByHours hours holding its first instant inside the range. Without fromDatetime the range
     * starts at the driver's first day, without toDatetime it ends now.
     */
    private Reply eco(State.Driver d, Map<String, String> q) {
        long driverId = q.containsKey("driverId") ? Long.parseLong(q.get("driverId")) : d.id;
        if (driverId != d.id) throw new Fail(403, "only the signed-in driver's report can be read");
        List<State.EcoDay> days = new ArrayList<>();
        for (State.EcoDay day : state.eco) if (day.driverId == d.id) days.add(day);
        Instant to = q.containsKey("toDatetime") ? State.parseInstant(q.get("toDatetime")) : Instant.now();
        Instant from = q.containsKey("fromDatetime") ? State.parseInstant(q.get("fromDatetime"))
                : days.stream().map(x -> x.start).min(Comparator.naturalOrder()).orElse(to);
        if (to.isBefore(from)) throw new Fail(400, "toDatetime is before fromDatetime");
        long hours = q.containsKey("splitByHours") ? Long.parseLong(q.get("splitByHours")) : 0;
        if (q.containsKey("splitByHours") && hours < 1) throw new Fail(400, "splitByHours must be >= 1");
        Duration step = hours > 0 ? Duration.ofHours(hours) : Duration.between(from, to);
        List<Instant> starts = new ArrayList<>();
        Instant s = from;
        do {
            starts.add(s);
            s = s.plus(step);
        } while (!step.isZero() && s.isBefore(to));
        List<Map<String, Double>> sums = new ArrayList<>();
        for (int i = 0; i < starts.size(); i++) sums.add(new HashMap<>());
        Map<String, Double> total = new HashMap<>();
        for (State.EcoDay day : days) {
            if (!day.start.plus(Duration.ofDays(1)).isAfter(from) || day.start.isAfter(to)) continue;
            Instant first = day.start.isAfter(from) ? day.start : from;
            int k = step.isZero() ? 0 : (int) Math.min(Duration.between(from, first).toMillis() / step.toMillis(), starts.size() - 1);
            add(sums.get(k), day.data);
            add(total, day.data);
        }
        List<Object> periods = new ArrayList<>();
        for (int i = 0; i < starts.size(); i++) {
            Instant end = i + 1 < starts.size() ? starts.get(i + 1) : to;
            periods.add(obj("fromDatetime", starts.get(i), "toDatetime", end, "data", ecoData(sums.get(i))));
        }
        return json(obj("drivers", List.of(obj("id", d.id, "name", d.firstName + " " + d.lastName, "periods", periods)),
                "summary", obj("data", ecoData(total))));
    }

    private static void add(Map<String, Double> sum, Map<String, Double> day) {
        day.forEach((k, v) -> sum.merge(k, v, k.startsWith("maximum") ? Math::max : Double::sum));
    }

    /** Raw sums (km, s, l, counts) and the rates and shares derived from them, to two decimals. */
    private static Map<String, Object> ecoData(Map<String, Double> s) {
        double km = s.getOrDefault("distance", 0.0);
        double driving = s.getOrDefault("drivingDuration", 0.0);
        double idling = s.getOrDefault("idlingDuration", 0.0);
        double fuel = s.getOrDefault("fuelConsumedCount", 0.0);
        double wasted = s.getOrDefault("wastedFuelCount", 0.0);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("averageSpeed", ratio(km, driving / 3600));
        out.put("cruiseControlPercentage", ratio(100 * s.getOrDefault("cruiseControlDuration", 0.0), driving));
        for (String count : List.of("dangerousDrivingPoint", "extremeBrakingEvent", "harshAccelerationEvent",
                "harshBrakingEvent", "normalBrakingEvent")) {
            double n = s.getOrDefault(count + "Count", 0.0);
            out.put(count + "Count", n);
            out.put(count + "Rate", ratio(100 * n, km));
        }
        // The app reads the braking figures under both spellings.
        out.put("harshBreakingEventCount", out.get("harshBrakingEventCount"));
        out.put("harshBreakingEventRate", out.get("harshBrakingEventRate"));
        out.put("normalBreakingEventCount", out.get("normalBrakingEventCount"));
        out.put("normalBreakingEventRate", out.get("normalBrakingEventRate"));
        out.put("distance", ratio(km, 1));
        out.put("drivingDuration", driving);
        out.put("excessIdlingPercentage", ratio(100 * s.getOrDefault("excessIdlingDuration", 0.0), idling));
        out.put("fuelConsumedCount", ratio(fuel, 1));
        out.put("fuelConsumptionRate", ratio(100 * fuel, km));
        out.put("fuelWastingRate", ratio(100 * wasted, km));
        out.put("idlingDuration", idling);
        out.put("maximumRpm", s.get("maximumRpm"));
        out.put("maximumSpeed", s.get("maximumSpeed"));
        out.put("overspeedingDuration", s.getOrDefault("overspeedingDuration", 0.0));
        out.put("overspeedingPercentage", ratio(100 * s.getOrDefault("overspeedingDuration", 0.0), driving));
        out.put("rpmInRedBandPercentage", ratio(100 * s.getOrDefault("rpmInRedBandDuration", 0.0), driving));
        out.put("wastedFuelCount", ratio(wasted, 1));
        out.put("wastedFuelPercentage", ratio(100 * wasted, fuel));
        return out;
    }

    /** a / b to two decimals; none when b is 0. */
    private static Double ratio(double a, double b) {
        return b == 0 ? null : Math.round(a / b * 100) / 100.0;
    }

    // ---- helpers ----

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) throw new Fail(400, key + " is missing");
        return e.getAsString();
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? new JsonArray() : e.getAsJsonArray();
    }

    private Reply json(Object body) {
        return new Reply(200, "application/json;charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply noContent() {
        return new Reply(204, "application/json;charset=UTF-8", null);
    }

    private Reply error(int status, String message) {
        return new Reply(status, "application/json;charset=UTF-8",
                gson.toJson(obj("status", status, "message", message)).getBytes(StandardCharsets.UTF_8));
    }
}
