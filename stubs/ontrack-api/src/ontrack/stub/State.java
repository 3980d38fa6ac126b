/*
 * Stands in for the data behind the fleet REST API (the service every call of
 * apk.drivers.remote.services.OnTrackApi goes to), which cannot be had here: drivers, sessions,
 * tasks, conversations, files, navigation-start records and daily eco-driving data, in memory,
 * loaded from seed.json. Field names are the JSON keys the app's models read.
 */
package ontrack.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class State {

    public static final class Driver {
        public long id;
        public long clientId;
        public String username;
        public String password;
        public String firstName;
        public String lastName;
    }

    public static final class LatLong {
        public double latitude;
        public double longitude;
    }

    public static final class Address {
        public String country, countryCode, county, region, locality, street, houseNumber, zip;
    }

    public static final class Waypoint {
        public long id;
        public LatLong coordinate;
        public Instant arrivalPlannedAt;
        public Instant visitedAt;
        public Address address;
        public String notes;
    }

    /** Leg i runs from waypoint i to waypoint i + 1 through the via points [lat, lng]. */
    public static final class Leg {
        public long id;
        public List<double[]> via = new ArrayList<>();
        public transient String shape;
        public transient long distance;
        public transient long duration;
    }

    public static final class Task {
        public long id;
        public long driverId;
        public String title;
        public String notes;
        public Instant arrivalDatetime;
        public Long currentLegId;
        public String state;
        public JsonObject routingParams;
        public JsonArray restpoints = new JsonArray();
        public List<Waypoint> waypoints;
        public List<Leg> legs;
    }

    public static final class Metadata {
        public String mimeType;
    }

    public static final class FileInfo {
        public String fileId;
        public String contentType;
        public Metadata metadata;
        public String name;
    }

    public static final class StoredFile {
        public FileInfo info;
        public byte[] bytes;
    }

    public static final class Message {
        public Long id;
        public Long conversationId;
        public String senderName;
        public String text;
        public Instant datetime;
        public String state;
        public List<FileInfo> files = new ArrayList<>();
        public String senderType;
    }

    public static final class Conversation {
        public long id;
        public long driverId;
        public List<Message> messages = new ArrayList<>();
    }

    public static final class NavigationStart {
        public final long taskId;
        public final long waypointId;
        public final boolean navigationStarted;
        public final Instant at;

        NavigationStart(long taskId, long waypointId, boolean navigationStarted, Instant at) {
            this.taskId = taskId;
            this.waypointId = waypointId;
            this.navigationStarted = navigationStarted;
            this.at = at;
        }
    }

    /** One driver's raw eco figures for one UTC day, daysAgo days before the server started. */
    static final class EcoDay {
        long driverId;
        int daysAgo;
        Map<String, Double> data;
        transient Instant start;
    }

    private static final class SeedFile {
        String fileId;
        String base64;
    }

    private static final class Seed {
        List<Driver> drivers;
        List<Task> tasks;
        List<SeedFile> files;
        List<Conversation> conversations;
        List<EcoDay> eco;
    }

    static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** Leg durations assume this average truck speed. */
    static final double TRUCK_KMH = 60.0;

    final Map<Long, Driver> drivers = new LinkedHashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    final Map<Long, Task> tasks = new LinkedHashMap<>();
    final Map<Long, Conversation> conversations = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();
    final List<NavigationStart> navigationStarts = new ArrayList<>();
    final List<EcoDay> eco = new ArrayList<>();
    long nextMessageId = 1;
    long nextConversationId = 1;

    public Map<Long, Task> tasks() {
        return tasks;
    }

    public Map<Long, Conversation> conversations() {
        return conversations;
    }

    public Map<String, StoredFile> files() {
        return files;
    }

    public List<NavigationStart> navigationStarts() {
        return navigationStarts;
    }

    /** Numbers in the seed's date fields are minutes relative to start; strings are ISO dates. */
    static State load(Path seedPath, Instant start) throws IOException {
        Seed seed;
        try (Reader reader = Files.newBufferedReader(seedPath, StandardCharsets.UTF_8)) {
            seed = gson(start.truncatedTo(ChronoUnit.MINUTES)).fromJson(reader, Seed.class);
        }
        State state = new State();
        for (Driver d : seed.drivers) state.drivers.put(d.id, d);
        for (Task t : seed.tasks) {
            if (t.legs.size() != t.waypoints.size() - 1) {
                throw new IllegalStateException("task " + t.id + " needs one leg fewer than waypoints");
            }
            for (int i = 0; i < t.legs.size(); i++) {
                measure(t.legs.get(i), t.waypoints.get(i).coordinate, t.waypoints.get(i + 1).coordinate);
            }
            state.tasks.put(t.id, t);
        }
        for (SeedFile f : seed.files) state.store(f.fileId, Base64.getDecoder().decode(f.base64));
        for (Conversation c : seed.conversations) {
            for (Message m : c.messages) {
                m.conversationId = c.id;
                m.files = state.resolve(m.files);
                state.nextMessageId = Math.max(state.nextMessageId, m.id + 1);
            }
            state.conversations.put(c.id, c);
            state.nextConversationId = Math.max(state.nextConversationId, c.id + 1);
        }
        Instant today = start.truncatedTo(ChronoUnit.DAYS);
        for (EcoDay day : seed.eco) {
            day.start = today.minus(Duration.ofDays(day.daysAgo));
            state.eco.add(day);
        }
        return state;
    }

    /** Encodes the leg's shape and computes its length (m) and driving time (s). */
    private static void measure(Leg leg, LatLong from, LatLong to) {
        List<double[]> points = new ArrayList<>();
        points.add(new double[]{from.latitude, from.longitude});
        points.addAll(leg.via);
        points.add(new double[]{to.latitude, to.longitude});
        double meters = 0;
        for (int i = 1; i < points.size(); i++) meters += haversine(points.get(i - 1), points.get(i));
        leg.shape = FlexiblePolyline.encode(points, 5);
        leg.distance = Math.round(meters);
        leg.duration = Math.round(meters / (TRUCK_KMH / 3.6));
    }

    private static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }

    /** Keeps the bytes under fileId, naming them by the id and the type read from their first bytes. */
    StoredFile store(String fileId, byte[] bytes) {
        String[] type = sniff(bytes);
        StoredFile file = new StoredFile();
        file.bytes = bytes;
        file.info = new FileInfo();
        file.info.fileId = fileId;
        file.info.contentType = type[0];
        file.info.metadata = new Metadata();
        file.info.metadata.mimeType = type[0];
        file.info.name = fileId + "." + type[1];
        files.put(fileId, file);
        return file;
    }

    /** Replaces file references by the stored files' descriptions; an unknown fileId is refused. */
    List<FileInfo> resolve(List<FileInfo> refs) {
        List<FileInfo> out = new ArrayList<>();
        if (refs == null) return out;
        for (FileInfo ref : refs) {
            StoredFile f = ref == null ? null : files.get(ref.fileId);
            if (f == null) throw new IllegalArgumentException("unknown file " + (ref == null ? null : ref.fileId));
            out.add(f.info);
        }
        return out;
    }

    private static String[] sniff(byte[] b) {
        if (starts(b, 0xFF, 0xD8, 0xFF)) return new String[]{"image/jpeg", "jpg"};
        if (starts(b, 0x89, 'P', 'N', 'G')) return new String[]{"image/png", "png"};
        if (starts(b, 'G', 'I', 'F', '8')) return new String[]{"image/gif", "gif"};
        if (starts(b, '%', 'P', 'D', 'F')) return new String[]{"application/pdf", "pdf"};
        return new String[]{"application/octet-stream", "bin"};
    }

    private static boolean starts(byte[] b, int... magic) {
        if (b.length < magic.length) return false;
        for (int i = 0; i < magic.length; i++) if ((b[i] & 0xFF) != magic[i]) return false;
        return true;
    }

    /** Dates go out as ISO-8601 UTC with millis; with a base, a number read is minutes from it. */
    static Gson gson(Instant base) {
        return new GsonBuilder().serializeNulls().disableHtmlEscaping().registerTypeAdapter(Instant.class, new TypeAdapter<Instant>() {
            @Override
            public void write(JsonWriter out, Instant value) throws IOException {
                if (value == null) out.nullValue();
                else out.value(ISO.format(value));
            }

            @Override
            public Instant read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                if (base != null && in.peek() == JsonToken.NUMBER) return base.plus(Duration.ofMinutes(in.nextLong()));
                return parseInstant(in.nextString());
            }
        }).create();
    }

    /** Reads ISO-8601 with an offset or Z (as Joda's DateTime.toString() writes), or without one as UTC. */
    static Instant parseInstant(String text) {
        try {
            return OffsetDateTime.parse(text.trim(), DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant();
        } catch (DateTimeParseException e) {
            return LocalDateTime.parse(text.trim(), DateTimeFormatter.ISO_LOCAL_DATE_TIME).toInstant(ZoneOffset.UTC);
        }
    }
}
